package me.onehome.app.common.wheelView;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Defines the interface for an adapter which can be used to provide the wheel items within a
 * wheel view. Instances of this class are used by View subclasses to get the
 * layout of all wheel items. 
 *
 */
public interface WheelViewAdapter {
	
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     */
	public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     */
	public void unregisterDataSetObserver(DataSetObserver observer);
	
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Get a View that displays the data at the specified position in the data set. You can either
	 * create a View manually or inflate it from an XML layout file.
	 * @param index the item index
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	
	/**
	 * Get a View that displays an empty wheel item placed before the first or after
	 * the last wheel item.
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item View
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
}

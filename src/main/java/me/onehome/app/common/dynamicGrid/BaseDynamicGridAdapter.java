package me.onehome.app.common.dynamicGrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter base for DynamicGridView. It keeps its own copy of the items; subclasses supply
 * getView. add and remove leave notifyDataSetChanged to the caller.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {
    private Context mContext;
    private List<Object> mItems = new ArrayList<Object>();
    private int mColumnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        mItems.addAll(items);
        mColumnCount = columnCount;
    }

    public Context getContext() {
        return mContext;
    }

    public List<Object> getItems() {
        return mItems;
    }

    public void add(Object item) {
        mItems.add(item);
    }

    public void remove(Object item) {
        mItems.remove(item);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        mItems.add(newPosition, mItems.remove(originalPosition));
        notifyDataSetChanged();
    }

    @Override
    public boolean canReorder(int position) {
        return true;
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }
}

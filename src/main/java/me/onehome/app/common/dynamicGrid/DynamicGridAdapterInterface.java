package me.onehome.app.common.dynamicGrid;

/**
 * Contract a dynamic grid uses to reorder items and read its column count.
 */
public interface DynamicGridAdapterInterface {

    /**
     * reorder items
     */
    public void reorderItems(int originalPosition, int newPosition);

    /**
     * prevent an item from being reordered or dragged
     */
    public boolean canReorder(int position);

    /**
     * number of columns
     */
    public int getColumnCount();
}

/*
 * Gives one list row its index key, phone prefix and display text.
 */
package me.onehome.app.common.select_country.widget;

public interface ContactItemInterface {
    public String getItemForIndex();
    public String getPhonePrefixNum();
    public  String getDisplayInfo();
}

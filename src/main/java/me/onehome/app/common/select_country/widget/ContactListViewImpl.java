package me.onehome.app.common.select_country.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The country list. Fast scrolling, the adapter and item clicks are plain ListView behaviour.
 */
public class ContactListViewImpl extends ListView {
    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package me.onehome.app.common.select_country.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Sorts the given list in place by its index key, so positions in the caller's list match the
 * rows, and inflates the row layout for populateDataForRow to fill.
 */
public class ContactListAdapter extends ArrayAdapter<ContactItemInterface> {
    private int resource;

    public ContactListAdapter(Context _context, int _resource, List<ContactItemInterface> _items) {
        super(_context, _resource, _items);
        resource = _resource;
        Collections.sort(_items, new ContactItemComparator());
    }

    public void populateDataForRow(View parentView, ContactItemInterface item, int position) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        populateDataForRow(view, getItem(position), position);
        return view;
    }
}

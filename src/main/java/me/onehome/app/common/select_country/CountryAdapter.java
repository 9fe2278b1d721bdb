/*
 * Fills each row of a country list with the item's display name and its phone prefix. Row clicks
 * are reported by position to the hosting context, provided that context implements the nested
 * listener interface.
 */
package me.onehome.app.common.select_country;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.common.select_country.widget.ContactItemInterface;
import me.onehome.app.common.select_country.widget.ContactListAdapter;

public class CountryAdapter extends ContactListAdapter {
    public CountryAdapter(Context _context, int _resource, List<ContactItemInterface> _items) {
        super(_context, _resource, _items);

        // The listener is taken only from the context, only here; if the context does not
        // implement the interface, clicks are ignored.
        if (_context instanceof OnCountryClickListener)
            this.listener = (OnCountryClickListener) _context;
    }

    OnCountryClickListener listener;

    public interface OnCountryClickListener {
        public void onCountryClick(int position);
    }

    @Override
    public void populateDataForRow(View parentView, ContactItemInterface item, final int position) {
        View infoView = parentView.findViewById(R.id.infoRowContainer);
        TextView phonePrefixNum = (TextView) parentView.findViewById(R.id.tv_phonePrefixNum);

        TextView nameView = (TextView) infoView.findViewById(R.id.cityName);
        nameView.setText(item.getDisplayInfo());

        // Leading zeros are stripped before the plus sign is added, so "0086" shows as "+86".
        String phonePrefixNumStr =  item.getPhonePrefixNum().replaceFirst("^0*", "");
        phonePrefixNum.setText("+" + phonePrefixNumStr);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCountryClick(position);
                }
            }
        });
    }

}

package me.onehome.app.common.select_country.widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface>{

	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
		// Whenever either index key is null, lhs is reported as smaller.
		if (lhs.getItemForIndex() != null && rhs.getItemForIndex() != null)
			return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
		else 
			return -1;
	}

}

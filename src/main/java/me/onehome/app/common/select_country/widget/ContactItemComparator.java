package me.onehome.app.common.select_country.widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface>{

	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
		// A null index key sorts before any other key; two null keys are equal.
		if (lhs.getItemForIndex() != null && rhs.getItemForIndex() != null)
			return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
		else 
			return lhs.getItemForIndex() != null ? 1 : rhs.getItemForIndex() != null ? -1 : 0;
	}

}

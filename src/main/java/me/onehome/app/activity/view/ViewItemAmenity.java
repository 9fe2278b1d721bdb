/*
 * A grid cell that shows one amenity's icon. initView stores the item and sets the image to its
 * enabled icon.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.widget.ImageView;

import me.onehome.app.R;
import me.onehome.app.bean.BeanHouseAmenities;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.gv_item_accessory)
public class ViewItemAmenity extends ViewItemBase {

	protected boolean	editable;

	protected BeanHouseAmenities.AmenityItem	item;

	@ViewById ImageView	iv_onoff;

	public ViewItemAmenity(Activity context) {
		super(context);
	}

	public void initView(BeanHouseAmenities.AmenityItem item) {

		this.item = item;

		setItem();
	}

	void setItem() {
		// Uses the enabled icon only; the editable field plays no part in what is shown.
		iv_onoff.setImageResource(item.iconEnable);
	}

}

/*
 * Filter screen that collects house search criteria and returns them to the screen that opened it.
 * Dates come back from the calendar screen under request 200, and amenities from the amenities
 * screen under request 100. onActivityResult keeps both in fields, together with the views that
 * show them. The house-type radio group, the guest, bedroom, bed and toilet counters, the price
 * range and the keyword box are read only when bt_filtrate packs everything into the result intent
 * and finishes. tv_reset restores the same defaults that init and initAddAndSubView set up.
 */
package me.onehome.app.activity.browse;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.hm.ActivityHmDetailAmenities_;
import me.onehome.app.activity.order.ActivityOrderCalendarDetail_;
import me.onehome.app.bean.BeanHouseAmenities;
import me.onehome.app.common.AddAndSubView;
import me.onehome.app.common.rang_seek_bar.RangeSeekBar;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_browse_house_filter)
public class ActivityBrowseHouseFilter extends ActivityBase {
    @Extra
    String keyWord;

    @ViewById
    LinearLayout bt_filtrate;
    @ViewById
    RadioGroup bar_radio;
    @ViewById
    RadioButton rb_whole;
    @ViewById
    AddAndSubView aas_num_guest;
    @ViewById
    AddAndSubView aas_num_bed_room;
    @ViewById
    AddAndSubView aas_num_bed;
    @ViewById
    AddAndSubView aas_num_toilet;
    @ViewById
    RangeSeekBar rs_price_range;
    @ViewById
    LinearLayout ll_select_amenities;
    @ViewById
    LinearLayout ll_amenities;
    @ViewById
    ScrollView sv_filter;
    @ViewById
    TextView tv_in_house;
    @ViewById
    TextView tv_out_house;
    @ViewById
    EditText et_keywords;

    public static final int RS_PRICE_BAR_MIN_VALUE = 0;
    public static final int RS_PRICE_BAR_MAX_VALUE = 5000;
    /**
     * Current amenity selection; it is replaced whole by the amenities screen result and sent as
     * its getString form when filtering.
     */
    BeanHouseAmenities amenities;
    /**
     * Null until the calendar returns a date; null means no date, so the date extras are left out
     * of the result.
     */
    String startDateStr;
    String endDateStr;

    @Click
    void backtrack() {
        finish();
    }

    @AfterViews
    void init() {
        // A fresh empty object, so fl_select_amenities and bt_filtrate have a non-null selection
        // before the user picks anything.
        amenities = new BeanHouseAmenities();
        initAddAndSubView();
        et_keywords.setText(keyWord);
        rs_price_range.setCurrency(Utils.getCurrencyByTypeNum(Utils.getCurrentCurrencyType()).symbol);
        // The bar's range comes from Utils, together with the symbol of the current currency.
        rs_price_range.setRangeValues(Utils.getRangMinValue(), Utils.getRangMaxValue());
        sv_filter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a touch-down while the keyword box has focus, focus moves to the filter
                // button, which is made focusable first so requestFocus can take it. Returning
                // false lets the scroll view still handle the touch, so scrolling keeps working.
                if (event.getAction() == MotionEvent.ACTION_DOWN && et_keywords.isFocused() && v.getId() != R.id.et_keywords) {
                    et_keywords.clearFocus();
                    bt_filtrate.setFocusable(true);
                    bt_filtrate.setFocusableInTouchMode(true);
                    bt_filtrate.requestFocus();
                }
                return false;
            }
        });
    }

    @Click
    void tv_reset() {
        // Nulling the dates makes bt_filtrate omit them and makes the calendar receive empty
        // strings again.
        startDateStr = null;
        endDateStr = null;
        tv_in_house.setText("选择日期");
        tv_out_house.setText("选择日期");
        bar_radio.clearCheck();
        // Guests go back to 1, while the room, bed and toilet counters go back to the "不限" text,
        // as in initAddAndSubView.
        aas_num_guest.setInitValue(1);
        rs_price_range.resetSelectedValues();
        // Removing the icons and swapping visibility brings back the placeholder row;
        // amenities.reset() then clears the selection object itself.
        ll_amenities.removeAllViews();
        ll_select_amenities.setVisibility(View.VISIBLE);
        ll_amenities.setVisibility(View.GONE);
        amenities.reset();
        aas_num_bed_room.setInitValue("不限");
        aas_num_bed.setInitValue("不限");
        aas_num_toilet.setInitValue("不限");
        et_keywords.setText("");
    }

    @Click
    void ll_select_date() {
        et_keywords.clearFocus();

        Intent intent = new Intent(this, ActivityOrderCalendarDetail_.class);
        // The calendar gets houseId -1 and empty strings for dates not yet chosen, never null. Its
        // answer arrives in onActivityResult under request 200.
        intent.putExtra("houseId", -1);
        if (startDateStr == null) {
            intent.putExtra("startDateStr", "");
        } else {
            intent.putExtra("startDateStr", startDateStr);
        }
        if (endDateStr == null) {
            intent.putExtra("endDateStr", "");
        } else {
            intent.putExtra("endDateStr", endDateStr);
        }
        startActivityForResult(intent, 200);
    }

    @Click
    void fl_select_amenities() {
        et_keywords.clearFocus();
        Intent it = new Intent(this, ActivityHmDetailAmenities_.class);
        // The current selection is sent with editable true so the user can change it; the edited
        // object returns under request 100.
        it.putExtra("amenities", amenities);
        it.putExtra("editable", true);
        startActivityForResult(it, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the current dates and amenities untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                amenities = (BeanHouseAmenities) data.getSerializableExtra("amenities");
                // A null result or an empty getString means nothing was selected, so the
                // placeholder shows. Otherwise the icons are rebuilt from scratch after
                // removeAllViews, so repeated selections do not pile up.
                if (amenities == null || amenities.getString().equals("")) {
                    ll_select_amenities.setVisibility(View.VISIBLE);
                    ll_amenities.setVisibility(View.GONE);
                } else {
                    ll_select_amenities.setVisibility(View.GONE);
                    ll_amenities.setVisibility(View.VISIBLE);
                    ll_amenities.removeAllViews();
                    addAmenitiesImg(amenities.items);
                }
            } else if (requestCode == 200) {
                // The keys read here, "startDate" and "endDate", differ from the "startDateStr"
                // and "endDateStr" keys sent to the calendar.
                startDateStr = data.getStringExtra("startDate");
                endDateStr = data.getStringExtra("endDate");
                tv_in_house.setText(startDateStr);
                tv_out_house.setText(endDateStr);
            }
        }
    }

    /**
     * 添加显示的图标到界面中
     */
    protected void addAmenitiesImg(List<BeanHouseAmenities.AmenityItem> amenityItemList) {
        // One weighted LayoutParams instance is shared by every icon, so the icons split the row
        // evenly.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1f;
        // size counts every enabled item, including those past the fourth, so the overflow label
        // can show the rest. For example, 6 enabled items give 4 icons and then "+2". Disabled
        // items are skipped entirely.
        int size = 0;
        for (BeanHouseAmenities.AmenityItem amenityItem : amenityItemList) {
            if (amenityItem.isEnable) {
                size++;
                if (size > 4) {
                    continue;
                }
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(amenityItem.iconEnable);
                ll_amenities.addView(imageView);
            }
        }
        if (size > 4) {
            TextView textView = new TextView(this);
            // The overflow label gets weight 0.5 against the icons' 1, so it takes a narrower
            // share of the row.
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
            textView.setLayoutParams(layoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setTextColor(Color.RED);
            textView.setText("+" + (size - 4));
            ll_amenities.addView(textView);
        }
    }

    /**
     * 获取房屋、私屋、合屋的类型序号
     *
     * @return 房屋、私屋、合屋的类型序号
     */
    protected int getHouseType() {
        // Returns 0 when no button is checked, for example after tv_reset calls clearCheck;
        // otherwise whole gives 1, single gives 2 and share gives 3.
        int type = 0;
        switch (bar_radio.getCheckedRadioButtonId()) {
            case R.id.rb_whole:
                type = 1;
                break;
            case R.id.rb_single:
                type = 2;
                break;
            case R.id.rb_share:
                type = 3;
                break;
            default:
                break;
        }
        return type;
    }

    @Click
    void bt_filtrate() {
        int houseType = getHouseType();

        int guestNum = aas_num_guest.getIntValue();
        // The selected values are cast to Integer, so the bar must be set up with Integer values
        // or these casts throw.
        int minPrice = (Integer) rs_price_range.getSelectedMinValue();
        int maxPrice = (Integer) rs_price_range.getSelectedMaxValue();
        String amenitiesStr = amenities.getString();
        int bedroomNum = aas_num_bed_room.getIntValue();
        int bedNum = aas_num_bed.getIntValue();
        int toilet = aas_num_toilet.getIntValue();
        String keywords = et_keywords.getText().toString();

        Intent intent = new Intent();
        // Dates are added only when set, so the receiver can tell that no date was chosen by the
        // missing extra.
        if (startDateStr != null) {
            intent.putExtra("startDateStr", startDateStr);
        }
        if (endDateStr != null) {

            intent.putExtra("endDateStr", endDateStr);
        }
        intent.putExtra("houseType", houseType);
        intent.putExtra("guestNum", guestNum);
        intent.putExtra("minPrice", minPrice);
        intent.putExtra("maxPrice", maxPrice);
        // Amenities leave this screen as their string form, not as the BeanHouseAmenities object.
        intent.putExtra("amenities", amenitiesStr);
        intent.putExtra("bedroomNum", bedroomNum);
        intent.putExtra("bedNum", bedNum);
        intent.putExtra("toiletNum", toilet);
        intent.putExtra("keywords", keywords);

        // The extras go back to the activity that started this one for a result, and finish closes
        // the screen.
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * The bedroom, bed and toilet counters start at "不限". Each counter's subListener puts "不限"
     * back when subtracting reaches 0, so 0 is shown as no limit. Adding needs no handling.
     */
    protected void initAddAndSubView() {
        aas_num_bed_room.setInitValue("不限");
        aas_num_bed.setInitValue("不限");
        aas_num_toilet.setInitValue("不限");
        aas_num_bed_room.setListener(new AddAndSubView.addAndSubListener() {
            @Override
            public void addListener(int value) {

            }

            @Override
            public void subListener(int value) {
                if (value == 0) {
                    aas_num_bed_room.setValue("不限");
                }
            }
        });

        aas_num_bed.setListener(new AddAndSubView.addAndSubListener() {
            @Override
            public void addListener(int value) {

            }

            @Override
            public void subListener(int value) {
                if (value == 0) {
                    aas_num_bed.setValue("不限");
                }
            }
        });

        aas_num_toilet.setListener(new AddAndSubView.addAndSubListener() {
            @Override
            public void addListener(int value) {

            }

            @Override
            public void subListener(int value) {
                if (value == 0) {
                    aas_num_toilet.setValue("不限");
                }
            }
        });
    }
}

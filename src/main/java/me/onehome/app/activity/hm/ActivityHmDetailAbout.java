/*
 * Shows a house's check-in time, check-out time and minimum stay from houseExtra and lets the user
 * change them. init creates the shared HH:mm dateFormat that every picker handler and parseTime
 * use, and hides the confirm button and the row arrows when editable is false. Pickers write
 * straight into houseExtra and its label, and tv_ok returns the bean under "houseExtra" with
 * RESULT_OK.
 */
package me.onehome.app.activity.hm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.DialogFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hm_detail_about)
public class ActivityHmDetailAbout extends ActivityBase {

    @ViewById ImageView iv_time_check_in_arrow, iv_time_check_out_arrow, iv_min_nights_arrow;
    @ViewById TextView tv_ok, tv_time_check_in, tv_time_check_out, tv_min_nights;

    @Extra BeanHouseV2 houseExtra;
    @Extra boolean editable;

    SimpleDateFormat dateFormat;

    @Click void backtrack() {
        finish();
    }

    @AfterViews void init() {
        if( ! editable ) {
            tv_ok.setVisibility(View.GONE);
            iv_time_check_in_arrow.setVisibility(View.GONE);
            iv_time_check_out_arrow.setVisibility(View.GONE);
            iv_min_nights_arrow.setVisibility(View.GONE);
        }

        // HH is the 24-hour clock, so 2:30 pm shows as "14:30"; parsing "14:30" gives that time on
        // 1 January 1970 in the default zone.
        dateFormat = new SimpleDateFormat("HH:mm");
        tv_time_check_in.setText(dateFormat.format(houseExtra.timeCheckin));
        tv_time_check_out.setText(dateFormat.format(houseExtra.timeCheckout));
        // Appending "" turns the int into text, e.g. 2 becomes "2"; setText(int) would take the
        // number as a resource id.
        tv_min_nights.setText(houseExtra.minNights + "");

    }

    @Click void tv_ok() {
        Intent intent = new Intent();
        intent.putExtra("houseExtra", houseExtra);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Click void ll_time_check_in() {
        Dialog dialog = DialogFactory.selectTimeDialog(ActivityHmDetailAbout.this, new DialogFactory.Calendarlistener() {
            @Override
            public void getCalendarlistener(String s) {
                // parseTime yields null when s does not match HH:mm.
                houseExtra.timeCheckin = parseTime(s);
                tv_time_check_in.setText(dateFormat.format(houseExtra.timeCheckin));
            }
        }, dateFormat.format(houseExtra.timeCheckin));
        // The factory may return null, and then no dialog is shown.
        if(dialog !=null){
            dialog.show();}
    }

    @Click void ll_time_check_out() {
        Dialog dialog = DialogFactory.selectTimeDialog(ActivityHmDetailAbout.this, new DialogFactory.Calendarlistener() {
            @Override
            public void getCalendarlistener(String s) {
                houseExtra.timeCheckout = parseTime(s);
                tv_time_check_out.setText(dateFormat.format(houseExtra.timeCheckout));
            }
        }, dateFormat.format(houseExtra.timeCheckout));
        if(dialog !=null){
            dialog.show();}
    }

    @Click void ll_min_nights() {
        // One slot shorter than the resource array: 5 entries give 4 choices, taken from indexes 1
        // to 4; the resource needs at least one entry or the size would be -1.
        String[] shortestday = new String[getResources().getStringArray(R.array.house_day_cancel).length-1];

        // skip the first entry of the resource array
        for(int i = 0; i < shortestday.length; i++){
            shortestday[i] = getResources().getStringArray(R.array.house_day_cancel)[i+1];
        }

        Dialog dialog = DialogFactory.createDialog(ActivityHmDetailAbout.this, shortestday, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the trimmed array, one below the resource index; the text must
                // parse as an integer or Integer.valueOf throws NumberFormatException.
                houseExtra.minNights = Integer.valueOf(shortestday[which]);

                tv_min_nights.setText(houseExtra.minNights + "");
            }
        });
        dialog.show();

    }

    /**
     * ParseException is caught and printed here, so the listener never sees an exception.
     */
    protected Date parseTime(String datestring) {
        Date date = null;
        try {
            date = dateFormat.parse(datestring);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}

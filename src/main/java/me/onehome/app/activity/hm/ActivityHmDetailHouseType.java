/*
 * Lets the user pick one of 26 house types for the houseExtra bean. Each ll_house_type_* handler
 * writes its own code, 1 to 26, into houseType, adds the "houseType" marker to attrList if it is
 * missing, and calls nextStep. nextStep either returns the bean to the caller or, inside the
 * creation flow marked by creationTag, passes it on to the location step. ac_menu_show_click swaps
 * the show-more control for the ac_menu_more section.
 */
package me.onehome.app.activity.hm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.bean.BeanHouseV2;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_hm_detail_room_type)
public class ActivityHmDetailHouseType  extends ActivityBase {
    @ViewById LinearLayout ac_menu_more, ac_menu_showmore; //page elements more and less;

    /**
     * The same bean object is changed in place and then sent on, so the receiver gets all earlier
     * fields together with the new type.
     */
    @Extra BeanHouseV2 houseExtra;
    /**
     * Set only by a caller running the creation flow; null means the choice goes back to the
     * caller through setResult.
     */
    @Extra String creationTag;

    @Click  void backtrack() {
        finish();
    }

    /**
     * One-way: shows the ac_menu_more section and removes the trigger, and no shown code hides the
     * section again.
     */
    @Click void ac_menu_show_click() {
        ac_menu_more.setVisibility(View.VISIBLE);
        ac_menu_showmore.setVisibility(View.GONE);
    }



    @Click void ll_house_type_apartment() {
        // Worked example: with attrList ["price"], tapping this row sets houseType 1 and attrList
        // becomes ["price", "houseType"].
        houseExtra.houseType = 1;
        // The contains check keeps a single "houseType" entry even when the user picks several
        // times.
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_villa() {
        // Same pattern with code 2; picking villa after apartment leaves attrList unchanged and
        // only overwrites the code.
        houseExtra.houseType = 2;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_bed_breakfast() {
        houseExtra.houseType = 3;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_loft() {
        houseExtra.houseType = 4;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_terrace() {
        houseExtra.houseType = 5;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_Condominium() {
        houseExtra.houseType = 6;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_wooden() {
        houseExtra.houseType = 7;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_village() {
        houseExtra.houseType = 8;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_castle() {
        houseExtra.houseType = 9;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_dorm() {
        // Codes follow the order of the handlers, so this tenth row stores 10; a new type needs an
        // unused code and a view id matching its method name.
        houseExtra.houseType = 10;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_tree() {
        houseExtra.houseType = 11;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_ship() {
        houseExtra.houseType = 12;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_plane() {
        houseExtra.houseType = 13;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_limousine() {
        houseExtra.houseType = 14;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_calotte() {
        houseExtra.houseType = 15;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_light() {
        houseExtra.houseType = 16;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_ger() {
        houseExtra.houseType = 17;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_cone() {
        houseExtra.houseType = 18;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_cave() {
        houseExtra.houseType = 19;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_island() {
        houseExtra.houseType = 20;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_herd() {
        houseExtra.houseType = 21;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_soil() {
        houseExtra.houseType = 22;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_cabin() {
        houseExtra.houseType = 23;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_train() {
        houseExtra.houseType = 24;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_tent() {
        houseExtra.houseType = 25;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    @Click void ll_house_type_others() {
        // The last choice stores 26, the highest code written here.
        houseExtra.houseType = 26;
        if ( !houseExtra.attrList.contains("houseType") ){
            houseExtra.attrList.add("houseType");
        }
        nextStep();
    }

    // without a creation tag the choice is returned to the caller, otherwise the creation flow continues
    void nextStep() {
        // The check is only for null, so any tag value counts as the creation flow.
        if ( creationTag == null) {
            Intent intent = new Intent();
            // The caller reads the updated bean from the "houseExtra" extra of the result intent.
            intent.putExtra("houseExtra", houseExtra);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // The generated ActivityHmDetailLocation_ class is the one to start, since
            // AndroidAnnotations does its injection in that subclass.
            Intent it = new Intent(this, ActivityHmDetailLocation_.class);
            it.putExtra("houseExtra", houseExtra);
            // The next step always gets "on", whatever tag arrived here.
            it.putExtra("creationTag", "on");
            // This activity is not finished, so going back from the location step returns here and
            // another type can be picked.
            startActivity(it);
        }
    }
}

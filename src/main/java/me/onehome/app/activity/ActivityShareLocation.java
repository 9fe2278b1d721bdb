/*
 * Lets the user pick a country, province, city and district in cascade, and returns the edited
 * user on confirm. Tapping a level runs a @Background fetch from ApiLocation, keyed by the id of
 * the level above. A @UiThread method then shows the fetched list in a dialog from DialogFactory.
 * Choosing an item stores it in the matching m*Data field and in userExtra, then opens the next
 * level's dialog at once. The m*List fields must still hold the list the open dialog was built
 * from, because the click listener maps the chosen position straight into them.
 */
package me.onehome.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.api.ApiLocation;
import me.onehome.app.bean.BeanUser;
import me.onehome.app.common.DialogFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_share_location)
public class ActivityShareLocation extends ActivityBase{

    @ViewById
    TextView tv_select_country;
    @ViewById
    TextView tv_select_province;
    @ViewById
    TextView tv_select_city;
    @ViewById
    TextView tv_select_district;

    /**
     * The item currently picked at each level. Its id keys the next level's fetch, and the
     * background fetches read these fields off the UI thread.
     */
    private ApiLocation.ApiLocationData mCountryData;
    private ApiLocation.ApiLocationData mProvinceData;
    private ApiLocation.ApiLocationData mCityData;
    private ApiLocation.ApiLocationData mDistrictData;

    /**
     * The list last fetched for each level. MyDialogOnClickListener uses a dialog position
     * directly as an index into these lists.
     */
    private List<ApiLocation.ApiLocationData> mCountryList;
    private List<ApiLocation.ApiLocationData> mProvinceList;
    private List<ApiLocation.ApiLocationData> mCityList;
    private List<ApiLocation.ApiLocationData> mDistrictList;

    /**
     * When this is non-null, init skips loading the user's saved location into the views and data
     * fields.
     */
    @Extra
    String creationTag;
    /**
     * The user whose location fields this screen edits in place. It is sent back on confirm under
     * TAG_EXTRA_USER.
     */
    @Extra
    BeanUser userExtra;

    public static final String TAG_EXTRA_USER = "userExtra";

    @Click
    void backtrack(){
        // Finishes without calling setResult, so the caller gets no result Intent.
        finish();
    }

    @Click
    void tv_confirm(){
        Intent intent = new Intent();
        // Returns userExtra with every pick and cancel from this screen applied. A cleared level
        // comes back with id 0 and an empty name.
        intent.putExtra(TAG_EXTRA_USER, userExtra);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @AfterViews
    void init(){
        // Fresh objects for every level, so the parent checks in the fetch methods see a non-null
        // object even before any pick.
        mCountryData = new ApiLocation.ApiLocationData();
        mProvinceData = new ApiLocation.ApiLocationData();
        mCityData = new ApiLocation.ApiLocationData();
        mDistrictData = new ApiLocation.ApiLocationData();
        //更新UI
        if (creationTag==null){
            // The names are copied from userExtra, and the ids the lower lists are fetched by, so
            // lists fetched before a fresh pick belong to the user's saved levels.
            mCountryData.chnName = userExtra.countryName;
            mProvinceData.chnName = userExtra.provinceName;
            mCityData.chnName = userExtra.cityName;
            mDistrictData.chnName = userExtra.districtName;
            mCountryData.id = userExtra.countryId;
            mProvinceData.id = userExtra.provinceId;
            mCityData.id = userExtra.cityId;

            // An id of 0 means the level is unset, so its hint is shown instead of a name. For
            // example, a user with only a country saved sees the country name plus the province,
            // city and district hints.
            if (userExtra.countryId == 0) {
                tv_select_country.setHint("国家");
            } else {
                tv_select_country.setText(mCountryData.chnName);
            }

            if (userExtra.provinceId == 0) {
                tv_select_province.setHint("省份");
            } else {
                tv_select_province.setText(mProvinceData.chnName);
            }

            if (userExtra.cityId == 0) {
                tv_select_city.setHint("城市");
            } else {
                tv_select_city.setText(mCityData.chnName);
            }

            if (userExtra.districtId == 0) {
                tv_select_district.setHint("区/县");
            } else {
                tv_select_district.setText(mDistrictData.chnName);
            }
        }
    }

    @Click
    void tv_select_country(){
        // Each tap fetches the list again; nothing is cached between taps.
        getCountryList();
    }

    @Background
    void getCountryList(){
        mCountryList = ApiLocation.getInstance().getCountryList();

        // Passing the list to the @UiThread method posts the dialog creation to the main thread.
        upDateCountryList(mCountryList);
    }

    @UiThread
    void upDateCountryList(List<ApiLocation.ApiLocationData> mCountryList){
        Dialog dlg = DialogFactory.createDialog(this,mCountryList,
                new MyDialogOnClickListener(MyDialogOnClickListener.TAG_COUNTRY));
        // Cancelling clears this level and every level below it, in the views, the picked data and
        // userExtra. This keeps a child from outliving its parent.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tv_select_country.setText("");
                tv_select_province.setText("");
                tv_select_city.setText("");
                tv_select_district.setText("");
                mCountryData = mProvinceData = mCityData = new ApiLocation.ApiLocationData();
                userExtra.countryId = 0;
                userExtra.countryName = "";
                userExtra.provinceId = 0;
                userExtra.provinceName = "";
                userExtra.cityId = 0;
                userExtra.cityName = "";
                userExtra.districtId = 0;
                userExtra.districtName = "";
            }
        });

        dlg.show();
    }

    @Click
    void tv_select_province(){
        getProvinceList();
    }

    @Background
    void getProvinceList(){
        // If mCountryData is null, the fetch is skipped and no dialog opens.
        if (mCountryData != null) {
            // Uses the last country picked in this screen, or the user's saved one if none was
            // picked yet.
            mProvinceList = ApiLocation.getInstance().getProvinceList(mCountryData.id);
            upDateProvinceList(mProvinceList);
        }
    }

    @UiThread
    void upDateProvinceList(List<ApiLocation.ApiLocationData> mProvinceList){
        Dialog dlg = DialogFactory.createDialog(this,mProvinceList,
                new MyDialogOnClickListener(MyDialogOnClickListener.TAG_PROVINCE));
        // Same clearing as the country dialog, starting at the province; the country pick stays.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tv_select_province.setText("");
                tv_select_city.setText("");
                tv_select_district.setText("");
                mProvinceData = mCityData = new ApiLocation.ApiLocationData();
                userExtra.provinceId = 0;
                userExtra.provinceName = "";
                userExtra.cityId = 0;
                userExtra.cityName = "";
                userExtra.districtId = 0;
                userExtra.districtName = "";
            }
        });

        dlg.show();
    }

    @Click
    void tv_select_city(){
        getCityList();
    }

    @Background
    void getCityList(){
        // No fetch and no dialog when mProvinceData is null.
        if (mProvinceData!=null){
            mCityList = ApiLocation.getInstance().getCityList(mProvinceData.id);
            upDateCityList(mCityList);
        }
    }

    @UiThread
    void upDateCityList(List<ApiLocation.ApiLocationData> mCityList){

        Dialog dlg = DialogFactory.createDialog(this, mCityList,
                new MyDialogOnClickListener(MyDialogOnClickListener.TAG_CITY));
        // Cancelling clears the city and district, while the country and province picks stay.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tv_select_city.setText("");
                tv_select_district.setText("");
                mCityData = new ApiLocation.ApiLocationData();
                userExtra.cityId = 0;
                userExtra.cityName = "";
                userExtra.districtId = 0;
                userExtra.districtName = "";
            }
        });
        dlg.show();
    }

    @Click
    void tv_select_district(){
        getDistrictList();
    }

    @Background
    void getDistrictList(){
        // The district list is keyed by the picked city's id; a null city opens nothing.
        if (mCityData!=null){
            mDistrictList = ApiLocation.getInstance().getDistrictList(mCityData.id);
            upDateDistrictList(mDistrictList);
        }
    }

    @UiThread
    void upDateDistrictList(List<ApiLocation.ApiLocationData> mDistrictList){

        Dialog dlg = DialogFactory.createDialog(this, mDistrictList,
                new MyDialogOnClickListener(MyDialogOnClickListener.TAG_DIST));
        // Only the district is cleared, since no level lies below it.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tv_select_district.setText("");
                userExtra.districtId = 0;
                userExtra.districtName = "";
            }
        });

        dlg.show();
    }

    /**
     * Starts the generated ActivityShareLocation_ for a result. A null creationTag shows the
     * user's saved location; any non-null value starts with empty fields.
     */
    public static void startShareSeleDist(Activity activity, int reqCode, BeanUser user, String creationTag) {
        Intent intent = new Intent(activity, ActivityShareLocation_.class);
        intent.putExtra("creationTag", creationTag);
        intent.putExtra("userExtra", user);
        activity.startActivityForResult(intent, reqCode);
    }


    /**
     * Click handler shared by the four dialogs. The tag fixed at construction says which level a
     * click belongs to.
     */
    class MyDialogOnClickListener implements DialogInterface.OnClickListener{

        public static final String TAG_COUNTRY = "tag_country";
        public static final String TAG_PROVINCE = "tag_province";
        public static final String TAG_CITY = "tag_city";
        public static final String TAG_DIST = "tag_dist";

        String mDiaLogTag;
        MyDialogOnClickListener(String dialogTag){
            mDiaLogTag = dialogTag;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Compares references, which match because each listener is built with one of these
            // constants itself.
            if(mDiaLogTag == TAG_COUNTRY){
                // The dialog position doubles as the index into mCountryList, the list the dialog
                // was built from.
                mCountryData = mCountryList.get(which);
                Log.e("ActivityShareLocation", "国家:" +mCountryData.chnName);
                tv_select_country.setText(mCountryData.chnName);
                userExtra.countryId = mCountryData.id;
                userExtra.countryName = mCountryData.chnName;
                // Restores the hints below this level, then calls tv_select_province, which
                // fetches provinces for the new country just as a tap would.
                tv_select_province.setHint("省份");
                tv_select_city.setHint("城市");
                tv_select_district.setHint("区/县");
                tv_select_province();
            } else if (mDiaLogTag == TAG_PROVINCE) {
                // Same pattern one level down: store the pick, update userExtra, then open the
                // city dialog.
                mProvinceData = mProvinceList.get(which);
                Log.e("ActivityShareLocation", "省份:" +mProvinceData.chnName);
                tv_select_province.setText(mProvinceData.chnName);
                userExtra.provinceId = mProvinceData.id;
                userExtra.provinceName = mProvinceData.chnName;
                tv_select_city.setHint("城市");
                tv_select_district.setHint("区/县");
                tv_select_city();
            } else if (mDiaLogTag == TAG_CITY) {
                // Picking a city opens the district dialog for that city's id.
                mCityData = mCityList.get(which);
                Log.e("ActivityShareLocation", "城市:" +mCityData.chnName);
                tv_select_city.setText(mCityData.chnName);
                userExtra.cityId = mCityData.id;
                userExtra.cityName = mCityData.chnName;
                tv_select_district.setHint("区/县");
                tv_select_district();
            } else if (mDiaLogTag == TAG_DIST) {
                // Last level: the pick is stored and nothing further opens.
                mDistrictData = mDistrictList.get(which);
                Log.e("ActivityShareLocation", "区县:" +mDistrictData.chnName);
                userExtra.districtId = mDistrictData.id;
                userExtra.districtName = mDistrictData.chnName;
                tv_select_district.setText(mDistrictData.chnName);
            }
        }
    }

}

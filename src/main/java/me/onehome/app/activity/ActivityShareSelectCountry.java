/*
 * Lists countries with their phone prefixes and returns the chosen one's prefix to the caller
 * under "country_number". init first takes the locally cached list from Utils, then starts a
 * background fetch from ApiLocation that replaces it when the server returns a non-empty list. The
 * UI-thread update saves the list back to the cache and rebuilds the adapter. A row tap and the
 * adapter's own name-area callback both end in onCountryClick.
 */
package me.onehome.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.api.ApiLocation;
import me.onehome.app.common.select_country.CountryAdapter;
import me.onehome.app.common.select_country.widget.ContactItemInterface;
import me.onehome.app.common.select_country.widget.ContactListViewImpl;
import me.onehome.app.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_share_select_country)
public class ActivityShareSelectCountry extends ActivityBase implements CountryAdapter.OnCountryClickListener{

    @ViewById
    ContactListViewImpl lv_country;
    CountryAdapter countryAdapter;
    List<ContactItemInterface> mCountryList = new ArrayList<>();

    @Click
    void backtrack(){
        finish();
    }

    @AfterViews
    void init(){
        lv_country.setFastScrollEnabled(true);
        //先从本地缓存中拿数据
        mCountryList = Utils.getCountryList();
        //从服务器中拿数据,并更新
        getCountryList();

    }
    @Background
    void getCountryList(){
        ApiLocation apiLocation = ApiLocation.getInstance();
        List<ContactItemInterface> list = apiLocation.getCountryListForSelectPhonePre();
        // A null or empty result from the fetch keeps the cached list.
        if (list!=null && list.size()>0){
            mCountryList = list;
        }
        // Called in both cases, so the adapter is still built when only the cached list is
        // available.
        updateList();
    }

    @UiThread
    void updateList(){

        // Only a non-empty list is written back, so an empty list never replaces the cache.
        if (mCountryList!=null&&mCountryList.size()>0){
            //更换本地数据
            Utils.saveCountryList(mCountryList);
        }
        // A new adapter is built on each update, and the item listener is attached again after it.
        countryAdapter = new CountryAdapter(this, R.layout.lv_item_country, mCountryList);
        lv_country.setAdapter(countryAdapter);
        //选择国家
        //国家的回调
        lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCountryClick(position);
            }
        });


    }

    // A row's name area has its own click listener (CountryAdapter), which calls this.
    @Override
    public void onCountryClick(int position) {
        Intent intent = new Intent();
        // The position indexes mCountryList, the same list the current adapter was built from.
        intent.putExtra("country_number", mCountryList.get(position).getPhonePrefixNum());
        setResult(RESULT_OK, intent);
        finish();
    }
}

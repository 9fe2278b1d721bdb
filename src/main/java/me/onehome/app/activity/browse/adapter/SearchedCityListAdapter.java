/*
 * Lists place search results, optionally headed by one row that shows the typed keyword itself.
 * setData sets the places and the keyword together, and getCount and getView both shift by one row
 * when a keyword is present.
 */
package me.onehome.app.activity.browse.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.onehome.app.activity.view.ViewItemCity;
import me.onehome.app.activity.view.ViewItemCity_;
import me.onehome.app.api.ApiHouse;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class SearchedCityListAdapter extends BaseAdapter {

    @RootContext
    Activity context;

    /**
     * Both stay null until setData is called; a null keyword means there is no extra first row.
     */
    private List<ApiHouse.Place> searchedPlaceList = null;
    private String keyword = null;

    public void setData(List<ApiHouse.Place> data,String keyword) {
        this.searchedPlaceList = data;
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        // For example, keyword "ab" with 3 places gives 4 rows, while no keyword and a null list
        // gives 0.
        int count=0;
        if(keyword != null){
            count++;
        }
        if(searchedPlaceList != null){
            count += searchedPlaceList.size();
        }
        return count;
    }



    @Override
    public Object getItem(int position) {
        return searchedPlaceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewItemCity v;
        if (convertView == null) {
            // A recycled row view is reused when one is given, then re-initialised below with this
            // row's content.
            v = ViewItemCity_.build(context);
        } else {
            v = (ViewItemCity) convertView;
        }
        // the first row shows the typed keyword, if any, the rest the found places
        if(keyword != null && position == 0){
            v.initView(keyword);
        }else{
            // After a keyword row places are offset by one, so row 1 shows place 0 and row n shows
            // place n-1.
            v.initView(searchedPlaceList.get(keyword != null ? position-1 : position));
        }

        return v;
    }
}

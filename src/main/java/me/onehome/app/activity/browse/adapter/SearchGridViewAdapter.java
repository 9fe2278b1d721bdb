/*
 * Fills a grid with hot-place buttons, one per place, each labelled with the place name. A tap
 * starts a place search with that place's name, id and level when the network is up. Otherwise it
 * shows a no-network screen titled with the name. The list arrives through setHotPlaceList and may
 * still be null before that call.
 */
package me.onehome.app.activity.browse.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.browse.ActivityBrowseSearchResult;
import me.onehome.app.activity.browse.ActivityBrowseSearchResult_;
import me.onehome.app.api.ApiHouse;
import me.onehome.app.util.AppUtil;

import org.androidannotations.annotations.EBean;

@EBean
public class SearchGridViewAdapter extends BaseAdapter {
    Context context;
    List<ApiHouse.Place> hotPlaceList;
    public static int currentIndex = 0;

    public SearchGridViewAdapter(Context context)
    {
        this.context = context;
    }

    public void setHotPlaceList(List<ApiHouse.Place> hotPlaceList){
        this.hotPlaceList = hotPlaceList;
    }
    @Override
    public Object getItem(int position) {
        return hotPlaceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of failing.
        return hotPlaceList == null ? 0:hotPlaceList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for every row, and convertView is ignored.
        View view = View.inflate(context, R.layout.gv_search, null);

        Button bt_search_city = (Button) view.findViewById(R.id.gv_hot_ciyt_btn);
        bt_search_city.setText(hotPlaceList.get(position).name);
        // position is final so the listener can still read the place it was built for when the tap
        // comes later.
        bt_search_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, not when the button is drawn.
                if(AppUtil.networkCheck()){
                    Intent intent = new Intent(context,ActivityBrowseSearchResult_.class);
                    intent.putExtra("searchTitle",hotPlaceList.get(position).name);
                    intent.putExtra("searchId",hotPlaceList.get(position).id);
                    intent.putExtra("searchLevel",hotPlaceList.get(position).level);
                    // Tells the result screen to search by place; searchId and searchLevel
                    // identify which place to search.
                    intent.putExtra("searchType",ActivityBrowseSearchResult.SEARCH_TYPE_BY_PLACE);
                    context.startActivity(intent);
                }else{
                    ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context,hotPlaceList.get(position).name);
                }
            }
        });
        return view;

    }
}

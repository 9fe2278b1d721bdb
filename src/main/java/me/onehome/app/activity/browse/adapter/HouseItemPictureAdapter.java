/*
 * Pages a house's photos in a ViewPager, one inflated image view per photo. instantiateItem
 * inflates the page layout, loads the photo at a size chosen by screen class, sets a tap handler
 * that opens the house's browse screen (or a no-network screen when offline), and attaches the
 * page to the container. destroyItem detaches it again. The page view itself is the key object
 * returned to the pager, which is why isViewFromObject compares by identity.
 */
package me.onehome.app.activity.browse.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityShareNoNetwork;
import me.onehome.app.activity.browse.ActivityBrowseHouse_;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.util.AppUtil;

public class HouseItemPictureAdapter extends PagerAdapter {
    ImageView iv_house_picture;
    Context context;
    List<BeanHouseV2.BeanHousePhoto> housePhotoList;
    /**
     * Sent as the "id" extra so the browse screen opens the house these photos belong to.
     */
    int houseId = 0;
    public HouseItemPictureAdapter(Context context, List<BeanHouseV2.BeanHousePhoto> housePhotoList, int houseId) {
        this.context = context;
        this.housePhotoList = housePhotoList;
        this.houseId = houseId;
    }
    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return housePhotoList == null ? 0: housePhotoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object){
        return view == object;
    }



    @Override
    public Object instantiateItem(ViewGroup container,final int position){

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_house_picture,null);
        iv_house_picture = (ImageView) view.findViewById(R.id.iv_house_picture);
        // 1080p screens get the "xxlarge" rendition and all others get "xlarge"; both are appended
        // to the same image host prefix.
        if(AppUtil.is1080P(context)){
            ImageLoader.getInstance().displayImage("http://image.photohost.example/"+housePhotoList.get(position).getUrl("xxlarge"), iv_house_picture);
        }else{
            ImageLoader.getInstance().displayImage("http://image.photohost.example/"+housePhotoList.get(position).getUrl("xlarge"), iv_house_picture);
        }
        iv_house_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked when the tap happens, not when the page is built, so a
                // page built while online still leads to the no-network screen if the connection
                // has dropped.
                if(AppUtil.networkCheck()) {
                    Intent intent = new Intent(context, ActivityBrowseHouse_.class);
                    intent.putExtra("id", houseId);
                    intent.putExtra("isOwnerBrowse", false);
                    context.startActivity(intent);
                }else{
                    ActivityShareNoNetwork.startNoShareNoNetWorkActivity(context,"房源详情");
                }
            }
        });
        // The pager only shows what instantiateItem attaches, so the page must be added to the
        // container here.
        container.addView(view);

        return view;
    }


    @Override
    public void destroyItem(ViewGroup container,int position,Object object){
        Log.e("destroyItem",position+"个");
        // The object is the view that instantiateItem returned, so the cast holds.
        container.removeView((View)object);
    }

}

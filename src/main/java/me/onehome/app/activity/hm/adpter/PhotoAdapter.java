/*
 * Pages through house photos, building one FragmentPhoto per position from listPhotos. getItem
 * also records in mainPicturePosition the last built page whose photo has isMain equal to 1, and
 * flags that fragment to show its cover tag.
 */
package me.onehome.app.activity.hm.adpter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.activity.hm.fragment.FragmentPhoto;
import me.onehome.app.bean.BeanHouseV2;

public class PhotoAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = PhotoAdapter.class.getSimpleName();
    public List<BeanHouseV2.BeanHousePhoto> listPhotos = new ArrayList<BeanHouseV2.BeanHousePhoto>();
    /**
     * Stays -1 until a main photo's page is built; it follows pages as they are created, not a
     * scan of the whole list.
     */
    public int mainPicturePosition = -1;

    public PhotoAdapter(FragmentManager fm, List<BeanHouseV2.BeanHousePhoto> list) {
        super(fm);
        listPhotos = list;
    }

    @Override
    public FragmentPhoto getItem(int position) {
        FragmentPhoto fragmentPhoto = FragmentPhoto.newInstance(position, listPhotos.get(position));
        Log.w(TAG, "当前加载第" + position + "个图片");
        Log.w("PhotoAdapter", "I am in PhotoAdater::getItem()!");
        if (listPhotos.get(position).isMain == 1) {
            mainPicturePosition = position;
            fragmentPhoto.setIsMainPicture(true);
        }
        return fragmentPhoto;

    }

    @Override
    public int getCount() {
        return listPhotos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = listPhotos.indexOf(object);

        // An object not found in listPhotos gives POSITION_NONE, which tells the pager to remove
        // that page and rebuild it on the next notifyDataSetChanged.
        if (index < 0)
            index = POSITION_NONE;

        return index;
    }


}

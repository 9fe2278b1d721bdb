/*
 * Feeds a ViewPager with one HousePictureFragment per photo. Each fragment gets its index, its
 * photo and the whole list, so a tap can open the full gallery at that position.
 * FragmentStatePagerAdapter keeps only nearby fragments alive and recreates the others through
 * getItem.
 */
package me.onehome.app.activity.browse.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.activity.browse.fragment.HousePictureFragment;
import me.onehome.app.bean.BeanHouseV2;

public class HousePictureListAdapter extends FragmentStatePagerAdapter {
    public List<BeanHouseV2.BeanHousePhoto> housePhotoList = new ArrayList<BeanHouseV2.BeanHousePhoto>();

    public HousePictureListAdapter(FragmentManager fm,List<BeanHouseV2.BeanHousePhoto> housePhotoList) {
        super(fm);
        this.housePhotoList = housePhotoList;
    }

    @Override
    public Fragment getItem(int index) {
        return HousePictureFragment.newInstance(index,housePhotoList.get(index),housePhotoList);
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return housePhotoList == null ? 0:housePhotoList.size();
    }
}

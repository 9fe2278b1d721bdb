/*
 * Shows a full-screen pager of house photos that opens at a given index and keeps a count and a
 * 1-based current index in step. The starter puts the photo list in the Intent. init builds a
 * FragmentStatePagerAdapter over the list, with one PhotoFragment per page, and each fragment
 * receives its photo through its arguments Bundle. A page first shows a small image, then loads a
 * larger one sized to the screen and swaps it in when it arrives.
 */
package me.onehome.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.util.AppUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;

@EActivity(R.layout.activity_share_photo)
public class ActivitySharePhoto extends ActivityBase {

    @ViewById
    ViewPager vp_photos;
    @ViewById
    TextView tv_photo_count;
    @ViewById
    TextView tv_photo_index;
    @Extra
    ArrayList<BeanHouseV2.BeanHousePhoto> housePhotoList;
    @Extra
    int curPosition;
    public static final String TAG = ActivitySharePhoto.class.getSimpleName();

    public static void startSharePhotoActivity(Context context, List<BeanHouseV2.BeanHousePhoto> housePhotoList, int curPosition) {
        Intent intent = new Intent(context, ActivitySharePhoto_.class);
        // The list passed in must implement Serializable, or this cast throws; the receiving
        // @Extra field is typed as an ArrayList.
        intent.putExtra("housePhotoList", (Serializable) housePhotoList);
        intent.putExtra("curPosition", curPosition);
        context.startActivity(intent);
    }

    @AfterViews
    void init() {
        // A missing or empty list leaves the pager without an adapter and the counters untouched.
        if (housePhotoList != null && housePhotoList.size() > 0) {
            tv_photo_count.setText(housePhotoList.size() + "");
            vp_photos.setAdapter(new PictureListAdapter(getSupportFragmentManager(), housePhotoList));
            // 更新图片索引 UI
            tv_photo_index.setText((curPosition + 1) + "");
            // Runs after setAdapter, because the pager needs pages to move to.
            vp_photos.setCurrentItem(curPosition, true);
            // 监听滑动图片改变索引
            vp_photos.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Follows swipes: landing on position 2 shows 3.
                    tv_photo_index.setText((position + 1) + "");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Click
    void iv_photo_close() {
        finish();
    }

    /**
     * Pager adapter over the photo list. FragmentStatePagerAdapter can drop off-screen fragments
     * and keep only their saved state, so each page must be able to rebuild itself from its
     * arguments.
     */
    class PictureListAdapter extends FragmentStatePagerAdapter {

        public List<BeanHouseV2.BeanHousePhoto> housePhotoList = new ArrayList<BeanHouseV2.BeanHousePhoto>();

        public PictureListAdapter(FragmentManager fm, List<BeanHouseV2.BeanHousePhoto> housePhotoList) {
            super(fm);
            this.housePhotoList = housePhotoList;
        }

        @Override
        public Fragment getItem(int position) {
            return PhotoFragment.newInstance(housePhotoList.get(position));
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return housePhotoList == null ? 0 : housePhotoList.size();
        }

    }

    public static class PhotoFragment extends Fragment {

        public static final String CSTRHOUSEPHOTO = "housePhoto";

        private BeanHouseV2.BeanHousePhoto housePhoto;

        PhotoView pv_house_photo;

        TextView tv_photo_desc;

        FrameLayout view = null;

        Context context;

        /**
         * The photo goes into the arguments Bundle rather than a field, so a fragment that the
         * system recreates still has it.
         */
        public static PhotoFragment newInstance(BeanHouseV2.BeanHousePhoto housePhoto) {
            PhotoFragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putSerializable(CSTRHOUSEPHOTO, housePhoto);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The activity is kept as the context for the screen-size check in onCreateView.
            context = activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                housePhoto = (BeanHouseV2.BeanHousePhoto) getArguments().getSerializable(CSTRHOUSEPHOTO);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The layout is inflated once per fragment instance. Later calls reuse the same view
            // and only reload the images and text.
            if (view == null) {
                view = (FrameLayout) inflater.inflate(R.layout.fragment_browse_photo, null);
                pv_house_photo = (PhotoView) view.findViewById(R.id.pv_house_photo);
                tv_photo_desc = (TextView) view.findViewById(R.id.tv_photo_desc);
            }
            //载入缩略图
            ImageLoader.getInstance().displayImage("http://image.app.example/" +
                    housePhoto.getUrl("small"), pv_house_photo);
            //载入高清图
            String picUrl;
            // Screens that AppUtil reports as 1080p get the xxlarge size; all others get xlarge.
            // Both are appended to the same image host prefix as the thumbnail.
            if (AppUtil.is1080P(context)) {
                picUrl = housePhoto.getUrl("xxlarge");
            } else {
                picUrl = housePhoto.getUrl("xlarge");
            }
            // loadImage fetches a bitmap without binding it to a view; the listener below places
            // the bitmap itself.
            ImageLoader.getInstance().loadImage("http://image.app.example/" +
                    picUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Cancels any thumbnail task still running on this view, so a late small image
                    // cannot replace the large one.
                    ImageLoader.getInstance().cancelDisplayTask(pv_house_photo);
                    Log.w(TAG, "高清图片加载成功");
                    pv_house_photo.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            // A null or empty description sets empty text, which also clears text left on a reused
            // view.
            if (housePhoto.description != null && !housePhoto.description.equals("")) {
                tv_photo_desc.setText(housePhoto.description);
            } else {
                tv_photo_desc.setText("");
            }


            return view;
        }
    }

}

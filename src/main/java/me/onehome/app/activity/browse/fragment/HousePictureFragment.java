/*
 * Shows one house photo in a pager page and, when tapped, opens the photo share gallery at this
 * photo's index. newInstance stores the index and the photo in the fragment arguments so they
 * survive recreation, while the full photo list goes into a static field that every instance
 * reads. onCreate reads the arguments back before the views are injected. init then sets the tap
 * handler and loads the image at a size chosen by screen class.
 */
package me.onehome.app.activity.browse.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivitySharePhoto;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.util.AppUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_house_picture)
public class HousePictureFragment extends Fragment {

    public static final String CSTRPOSITION = "position";
    public static final String CSTRHOUSEPHOTO = "housePhoto";
    /**
     * Static, so it holds the list from the latest newInstance call and is shared by all
     * instances; it is not saved in the arguments.
     */
    static List<BeanHouseV2.BeanHousePhoto> mHousePhotoList;
    private int  position;
    private BeanHouseV2.BeanHousePhoto housePhoto;
    @ViewById
    ImageView iv_house_picture;
    public static HousePictureFragment newInstance(int position,BeanHouseV2.BeanHousePhoto housePhoto,List<BeanHouseV2.BeanHousePhoto> housePhotoList) {
        mHousePhotoList = housePhotoList;
        // The underscore subclass is instantiated so that the layout and the ViewById field get
        // filled in.
        HousePictureFragment fragment = new HousePictureFragment_();
        Bundle args = new Bundle();
        args.putInt(CSTRPOSITION, position);
        args.putSerializable(CSTRHOUSEPHOTO,housePhoto);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, position stays 0 and housePhoto stays null.
        if (getArguments() != null) {
            position = getArguments().getInt(CSTRPOSITION);
            housePhoto = (BeanHouseV2.BeanHousePhoto)getArguments().getSerializable(CSTRHOUSEPHOTO);

        }
    }

    /**
     * Runs after iv_house_picture is bound, so the field is set here.
     */
    @AfterViews
    void init(){
        iv_house_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery over the shared list, starting at this fragment's position.
                ActivitySharePhoto.startSharePhotoActivity(getActivity(),mHousePhotoList,position);
            }
        });

        Log.e("HousePicture","housePhotoUrl:http://image.photohost.example/"+housePhoto.getUrl("xxlarge"));
        // Uses the same size rule as the pager adapter: "xxlarge" on 1080p screens and "xlarge" on
        // all others.
        if(AppUtil.is1080P(getActivity())){
            ImageLoader.getInstance().displayImage("http://image.photohost.example/"+housePhoto.getUrl("xxlarge"), iv_house_picture);
        }else{
            ImageLoader.getInstance().displayImage("http://image.photohost.example/"+housePhoto.getUrl("xlarge"), iv_house_picture);
        }

    }
}

/*
 * Shows one house photo as a pager page, with its description and a cover tag for the main
 * picture. newInstance stores the position and photo in the argument Bundle and onCreate reads
 * them back. The AndroidAnnotations subclass then binds the views and runs init, which loads the
 * image and fills the text. setIsMainPicture must be called before the views are built, because
 * init reads the flag only once. The host activity must implement OnFragmentInteractionListener,
 * or attaching throws.
 */
package me.onehome.app.activity.hm.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityShareEditText;
import me.onehome.app.bean.BeanHouseV2;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentPhoto.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
@EFragment(R.layout.fragment_fragment_photo)
public class FragmentPhoto extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_POSTION = "postion";
    private static final String ARG_HOUSE_PHOTO = "housePhoto";

    private String mTitle;
    private int mPostion;
    private BeanHouseV2.BeanHousePhoto mHousePhoto;

    private OnFragmentInteractionListener mListener;

    private Activity mActivity;

    /**
     * Read only in init; after the views exist, only showCover or hideCover changes the tag.
     */
    private boolean isMainPicture = false;

    @ViewById
    ImageView iv_house_image;

    @ViewById
    TextView tv_house_image_des;

    @ViewById
    ImageView iv_house_image_cover_tag;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FragmentPhoto.
     */
    public static FragmentPhoto newInstance(int pos, BeanHouseV2.BeanHousePhoto housePhoto) {
        // FragmentPhoto_ is the subclass AndroidAnnotations produces for @EFragment; a plain
        // FragmentPhoto would leave the @ViewById fields unbound and init never run.
        FragmentPhoto fragment = new FragmentPhoto_();
        Bundle args = new Bundle();
        args.putInt(ARG_POSTION, pos);
        // The photo travels as a Serializable, so the pager can recreate the fragment from its
        // arguments after a state restore.
        args.putSerializable(ARG_HOUSE_PHOTO, housePhoto);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the same keys as newInstance for an existing fragment; onCreate reads them, so the call
     * only takes effect before the fragment is created.
     */
    public void setArgs(int pos, BeanHouseV2.BeanHousePhoto housePhoto) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSTION, pos);
        args.putSerializable(ARG_HOUSE_PHOTO, housePhoto);
        setArguments(args);
    }

    public FragmentPhoto() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are expected, because init and the description click both dereference
        // mHousePhoto.
        if (getArguments() != null) {
            mPostion = getArguments().getInt(ARG_POSTION);
            mHousePhoto = (BeanHouseV2.BeanHousePhoto) getArguments().getSerializable(ARG_HOUSE_PHOTO);
        }
    }

    @Click
    void tv_house_image_des() {
        // Opens the text editor with the current description, title and submit label, passing
        // REQUEST_EDIT_HOUSE_PHOTO_DESC both as the request code and as the last argument.
        ActivityShareEditText.startShareEditText(mActivity, REQUEST_EDIT_HOUSE_PHOTO_DESC, mHousePhoto.description, STR_PHOTO_DESC, STR_SUBMIT, 10, 20 ,REQUEST_EDIT_HOUSE_PHOTO_DESC );
    }

    @AfterViews
    void init() {
        Log.w("FragmentPhoto", "I am in FragmentPhoto::init()!");
        ImageLoader.getInstance().displayImage("http://image.photohost.example/" + mHousePhoto.getUrl("xxlarge"), iv_house_image);
        displayImage(mHousePhoto.getUrl("xxlarge"), iv_house_image);
        // A null description becomes an empty string, so later reads such as the edit click never
        // see null. Null and empty both show the edit prompt instead of text.
        if (mHousePhoto.description == null || mHousePhoto.description.equals("")) {
            if (mHousePhoto.description == null) mHousePhoto.description =  "";
            tv_house_image_des.setText("编辑图片描述");
        } else {
            tv_house_image_des.setText(mHousePhoto.description);
        }

        if (isMainPicture) {
            showCover();
        } else {
            hideCover();
        }

    }

    public void setIsMainPicture(boolean isMainPicture) {
        this.isMainPicture = isMainPicture;
    }

    /**
     * Prefixes the relative path with the image host and hands it to the shared ImageLoader
     * instance.
     */
    public void displayImage(String uri, final ImageView imageView) {
        Log.e("FragmentPhoto", "photoUrl:" + uri);
        ImageLoader.getInstance().displayImage("http://image.photohost.example/" + uri, imageView);
    }

    public void showCover() {
        iv_house_image_cover_tag.setVisibility(View.VISIBLE);
    }

    public void hideCover() {
        iv_house_image_cover_tag.setVisibility(View.GONE);
    }



    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivity = activity;
            // The cast fails for a host without the listener and is rethrown with a message naming
            // the interface; mActivity is kept for starting the description editor.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops onButtonPressed from calling back into a detached activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Request code and labels used when tv_house_image_des opens the description editor.
     */
    public static final int REQUEST_EDIT_HOUSE_PHOTO_DESC =  100; //编辑描述
    public final static String STR_PHOTO_DESC =  "照片描述"; //编辑描述
    public final static String STR_SUBMIT =  "提交"; //编辑描述
    public void setPhotoDesc(String desc) {

    }

    public void showUploadProgress(int pre){

    }
}

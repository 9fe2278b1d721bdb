package me.onehome.app.common.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo, picks an image, and crops it in CropImageActivity:
 * new Crop(source).output(uri).asSquare().start(activity), result under REQUEST_CROP with
 * RESULT_OK (getOutput) or RESULT_ERROR (getError).
 */
public class Crop {
    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;
    private static final int REQUEST_TAKE_PHOTO = 8908;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_ERROR = "error";

    private Intent cropIntent;

    public Crop(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_ASPECT_X, 1);
        cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * Opens the camera, which writes the photo to getPhotoUri(); the result comes under 8908.
     */
    public static void takePhoto(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri());
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public static Uri getPhotoUri() {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "onehome_photo.jpg"));
    }

    public static Uri getCropUri() {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "onehome_crop.jpg"));
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}

/*
 * Shows remote images, builds image-server URLs, and prepares a picked photo for upload. Relative
 * paths get the image host in front, while URLs from getImageUrl already carry it. For upload, a
 * CompressOptions carries the source Uri in. compressFromUri decodes it downscaled, rotatePhoto
 * can straighten the bitmap from the EXIF tag of a path from getFilePath, and compressFile writes
 * the JPEG to the cache directory and records it in the same CompressOptions.
 */
package me.onehome.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.onehome.app.OneHomeGlobals;

/**
 * 图片加载与压缩
 */
public class ImageLoaderUtil {

	/** 图片服务器 */
	private static final String IMAGE_HOST = "http://image.photohost.example/";

	/** 压缩后图片的最大边长 */
	private static final int MAX_SIZE = 1280;

	/**
	 * Carries one upload through the steps: compressFromUri reads uri, and compressFile sets both
	 * file fields to the one JPEG it writes.
	 */
	public static class CompressOptions {
		public Uri uri;
		/** 压缩后的文件, destFile 与 compressedFile 相同 */
		public File destFile;
		public File compressedFile;
	}

	/** 相对地址 (get.php?...) 加上图片服务器 */
	public static void displayImage(String url, ImageView imageView) {
		// Any string containing :// is taken as absolute and passed on unchanged, as is null.
		if (url != null && !url.contains("://")) {
			url = IMAGE_HOST + url;
		}
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static String getHeadUrl(String pn, String size) {
		return getImageUrl(pn, OneHomeGlobals.imgUserHeader, size);
	}

	public static String getHousePictureUrl(String pn, String size) {
		return getImageUrl(pn, OneHomeGlobals.imgHouser, size);
	}

	private static String getImageUrl(String pn, int pt, String size) {
		return IMAGE_HOST + "get.php?pn=" + pn + "&pt=" + pt + "&st=" + size;
	}

	/** 按比例缩小读入图片, 最大边长约 MAX_SIZE */
	public static Bitmap compressFromUri(Context context, CompressOptions options) {
		ContentResolver cr = context.getContentResolver();
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = cr.openInputStream(options.uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();

			int size = Math.max(opts.outWidth, opts.outHeight);
			int sample = 1;
			// Doubles the sample until the longer side fits. A 4000x3000 photo gives 2000, still
			// above 1280, then 1000, so sample 4 and a bitmap of about 1000x750.
			while (size / sample > MAX_SIZE) {
				sample *= 2;
			}
			// The stream from the bounds pass is used up, so the real decode opens the Uri again
			// with the chosen sample size.
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			in = cr.openInputStream(options.uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Uri 转文件路径 */
	public static String getFilePath(Context context, Uri uri) {
		// A file Uri carries the path directly. Other Uris are looked up in the media store's DATA
		// column, giving null when the query returns no cursor or no rows.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		if (cursor.moveToFirst()) {
			path = cursor.getString(0);
		}
		cursor.close();
		return path;
	}

	/** 按照 EXIF 方向旋转图片 */
	public static Bitmap rotatePhoto(String path, Bitmap bitmap) {
		int degrees;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are handled; any other orientation tag, and any
			// failure reading EXIF data, returns the input bitmap itself.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			} else {
				return bitmap;
			}
		} catch (Exception e) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 压缩为 JPEG 写入缓存目录, 设置 destFile 和 compressedFile */
	public static void compressFile(CompressOptions options, Bitmap bitmap) {
		// The millisecond timestamp gives each upload its own file name, unless two fall in the
		// same millisecond.
		File file = new File(StorageUtils.getCacheDirectory(OneHomeGlobals.context),
				"upload_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The fields are assigned after the try, so they name the file whether or not the JPEG
		// write succeeded.
		options.destFile = file;
		options.compressedFile = file;
	}
}

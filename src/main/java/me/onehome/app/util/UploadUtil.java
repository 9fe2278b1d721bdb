/*
 * Builds a dialog click listener for the Crop photo flow: item 0 takes a photo, item 1 picks an
 * image from the gallery, and any other index does nothing.
 */
package me.onehome.app.util;

import android.app.Activity;
import android.content.DialogInterface;

import me.onehome.app.common.crop.Crop;

/**
 * 上传文件 调用系统或者 打开裁剪
 */

public class UploadUtil {
	public static DialogInterface.OnClickListener getOnClickListener(
			final Activity activity, final int captureFlag,
			final int sdcardFlag,final boolean crop,final boolean hasParent) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.gc();
				switch (which) {
				case 0:
					
					Crop.takePhoto(activity);		
					break;
				case 1:
					Crop.pickImage(activity);	
					break;
				}
			}
		};

	}
}

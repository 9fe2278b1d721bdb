/*
 * Sets up process-wide state once when the app process starts: it publishes the application
 * Context through getAppContext and OneHomeGlobals.context, starts logging before the classes
 * named in the note below need it, then configures the shared ImageLoader singleton that image
 * views load through.
 */
package me.onehome.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import me.onehome.app.util.helper.LogHelper;

public class OneHomeApplication extends Application {

	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		OneHomeGlobals.context = appContext;
		// log4j 必须先于 HttpUtils_2 / ApiUpload / DBUtils / DataHelper 初始化
		LogHelper.init(this);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// The memory cache takes 15% of the app's available memory, and the disk cache is 50 ×
		// 1024 × 1024 = 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.memoryCacheSizePercentage(15)
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
	}
}

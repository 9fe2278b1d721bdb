/*
 * Runs the app outside the test suite, starting the server itself since it does not extend
 * AppTestBase. After launching the splash, it follows each started activity in turn, giving every
 * screen up to 4 seconds to start the next one. The last screen's view tree is printed and drawn
 * with native graphics, so the PNG holds real pixels.
 */
package me.onehome.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import me.onehome.app.activity.ActivitySplash_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the replacement server, launches the launcher activity,
 * follows the activities it starts, prints what the screen it lands on shows and writes a
 * picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppDriver.startServer();
		System.out.println("replacement server on 127.0.0.1:" + AppDriver.server.port());
		Activity screen = AppDriver.launch(ActivitySplash_.class, new Intent());
		while (true) {
			System.out.println("screen: " + screen.getClass().getSimpleName());
			final Activity from = screen;
			// A screen that starts nothing within 4000 ms counts as the last, so the walk ends
			// even when the final screen stays put.
			long end = System.currentTimeMillis() + 4000;
			AppDriver.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
			// The wait ends on either condition, so this check tells a started activity apart from
			// a deadline that passed.
			if (shadowOf(from).peekNextStartedActivity() == null) {
				break;
			}
			screen = AppDriver.next(from);
		}
		View root = screen.getWindow().getDecorView();
		for (String text : AppDriver.texts(root)) {
			System.out.println("  " + text);
		}
		// A view that has never been measured and laid out has zero size and draws nothing, so the
		// tree is fixed at exactly 480 by 800 pixels first.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or FileOutputStream throws.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}
}

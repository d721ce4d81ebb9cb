/*
 * Starts the backend and the app and prints the menu titles and the home screen's texts. It then
 * draws the window's decor view into an ARGB_8888 bitmap and writes it as PNG to
 * target/screenshot.png; NATIVE graphics mode makes that drawing produce real pixels.
 */
package au.com.calmerio.cafpg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import au.com.calmerio.cafpg.menu.MenuItem;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the backend stand-in, then HSMenuActivity in Robolectric. Prints the menu and the
 * home screen's texts and saves a screenshot as target/screenshot.png.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		System.out.println("Backend stand-in at " + Host.backend().baseUrl());
		HSMenuActivity activity = Host.start();
		System.out.println("Menu:");
		for (MenuItem item : activity.getMenuItems()) {
			System.out.println("  " + item.getTitle());
		}
		System.out.println("Home screen:");
		for (String text : Ui.texts(activity.app.findViewById(R.id.menuBanner))) {
			System.out.println("  " + text);
		}
		View window = activity.getWindow().getDecorView();
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		// The path is relative to the working directory, and the target folder must already exist
		// or the stream fails to open.
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}

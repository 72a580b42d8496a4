/*
 * Walks the launch path once in Robolectric's native graphics mode, which lets save draw real
 * pixels into its bitmaps. Timing comes from the main looper's fake clock, except where await
 * polls with real sleeps.
 */
package com.veldavo.yildiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.veldavo.yildiz.activities.SplashPage;
import com.veldavo.yildiz.activities.TebYildizMain;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the replacement servers run, the application and the launcher screen start, the
 * splash delay passes and the home screen it asks for opens; each screen is saved as a PNG under
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

	@Test
	public void splashOpensHomeScreen() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DefaultApplication);
		// The application's start must already have set the device id before any activity is
		// built.
		assertNotNull(DefaultApplication.deviceId);

		SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
		save(splash, "splash");
		// Moves the main looper's fake clock 2.5 s ahead and runs what was posted for that span,
		// so the splash delay must be shorter than this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TebYildizMain.class.getName(), next.getComponent().getClassName());

		// Built from the splash's own intent, so any extras the splash put there reach the home
		// screen.
		TebYildizMain home = Robolectric.buildActivity(TebYildizMain.class, next).setup().get();
		await("the home screen", () -> home.findViewById(R.id.ll_piyasalar).isShown());
		save(home, "home");
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so a root that was never laid out gives a
		// 1x1 image instead of an exception.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

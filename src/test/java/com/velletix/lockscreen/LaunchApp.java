/*
 * Finds the launch activity through the package manager rather than by name, and builds it through
 * its lifecycle with setup. It then draws the window's decor view into a bitmap of the view's
 * size; NATIVE graphics mode makes that drawing real pixels. The PNG path is relative to the
 * working directory, and its absolute form is printed.
 */
package com.velletix.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host: Robolectric launches the manifest's MAIN/LAUNCHER activity and the
 * screen is saved as a PNG. Run with: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launch component is not an Activity.
		Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		View screen = Robolectric.buildActivity(activityClass, launcher).setup().get().getWindow().getDecorView();
		// createBitmap throws for a zero width or height, so the decor view must already be laid
		// out by setup.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/launch.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen of " + activityClass.getName() + " saved to " + file);
	}
}

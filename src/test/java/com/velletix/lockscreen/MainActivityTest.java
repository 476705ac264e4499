/*
 * Drives MainActivity end to end under Robolectric: draws a pattern, toggles the lock and option
 * boxes, picks a background picture, then builds a second activity to check which box states it
 * restores. Every saved value is read back from the "SettingPreference" shared preferences, while
 * service starts, stops and picker results come from the activity's shadow.
 */
package com.velletix.lockscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;

import com.velletix.apps.skulllock.R;
import com.velletix.internal.Point2;
import com.velletix.internal.widget.PatternGestures;
import com.velletix.lock.screen.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void savesThePatternTheBoxesAndThePickedPicture() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences("SettingPreference", 0);

		PatternGestures.draw(activity.findViewById(R.id.pattern), LockScreenServiceTest.SAVED);
		// The drawn cells are stored as comma-joined pairs separated by semicolons.
		assertEquals("0,0;1,0;2,0;2,1", prefs.getString("Pattern", null));

		CheckBox lock = (CheckBox) activity.findViewById(R.id.lock_on);
		// The first click checks the box, so the preference turns true and MainService is started;
		// the second click below reverses both.
		lock.performClick();
		assertTrue(prefs.getBoolean("check_box", false));
		assertEquals(MainService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		lock.performClick();
		assertFalse(prefs.getBoolean("check_box", true));
		assertEquals(MainService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		((CheckBox) activity.findViewById(R.id.pin_on_status)).performClick();
		((CheckBox) activity.findViewById(R.id.show_date_time)).performClick();

		activity.findViewById(R.id.pick_background).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://pictures/1");
		byte[] picture = {1, 2, 3, 4};
		// Registering the stream lets the activity read these four bytes when it opens the picked
		// Uri.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// BACKGROUND holds a file path, so matching the file's bytes shows the picture was copied
		// into a file rather than only its Uri kept.
		assertArrayEquals(picture, Files.readAllBytes(new File(prefs.getString("BACKGROUND", "")).toPath()));

		// The new activity shares the same preferences, so its boxes reflect what the clicks above
		// saved; lock_on ends unchecked after its two clicks.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.lock_on)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.pin_on_status)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.show_date_time)).isChecked());
	}
}

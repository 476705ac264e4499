/*
 * Runs LockScreenService on the settings each test writes to SettingPreference. It finds the
 * overlay the service adds through the shadow window manager and drives it with touches, clock
 * steps and call states. setUp turns the lock on and saves a four-cell pattern written as SAVED
 * serializes, so drawing SAVED unlocks. window idles the main looper and expects exactly one added
 * view.
 */
package com.velletix.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velletix.apps.skulllock.R;
import com.velletix.internal.Point2;
import com.velletix.internal.widget.LockPatternView;
import com.velletix.internal.widget.PatternGestures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
	/**
	 * Top row left to right, then down to the middle of the right column: the same cells as the
	 * Pattern string in setUp.
	 */
	static final Point2[] SAVED = {new Point2(0, 0), new Point2(1, 0), new Point2(2, 0), new Point2(2, 1)};
	private Application app;
	private TelephonyManager telephony;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// commit rather than apply, so the values are stored before the service is created.
		app.getSharedPreferences("SettingPreference", 0).edit().putBoolean("check_box", true).putString("Pattern", "0,0;1,0;2,0;2,1").commit();
	}

	@Test
	public void aWrongPatternIsClearedASecondLaterAndTheSavedOneUnlocks() {
		ServiceController<LockScreenService> controller = Robolectric.buildService(LockScreenService.class).create();
		View root = window();
		// The test swipes from x 10 to 200 before drawing; the second test shows that this leaves
		// the flipper on page 0.
		swipe(root, 10, 200);
		LockPatternView pattern = (LockPatternView) root.findViewById(R.id.pattern);

		// A two-cell pattern that is not the saved one stays complete until it is cleared a second
		// later, and the service does not stop.
		PatternGestures.draw(pattern, new Point2(0, 0), new Point2(1, 1));
		assertTrue(pattern.isPatternComplete());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(pattern.isPatternComplete());
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());

		// The saved pattern makes the service stop itself; destroying it then leaves no window.
		PatternGestures.draw(pattern, SAVED);
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		assertTrue(windows().isEmpty());
	}

	@Test
	public void theOverlayShowsThePictureTheTickingClockAndTheAnimations() throws Exception {
		File picture = new File(app.getFilesDir(), "picture.png");
		// A 1280 x 1880 picture, which the test expects decoded at a quarter of each side, 320 x
		// 470, as a sample size of 4 gives.
		ImageIO.write(new BufferedImage(1280, 1880, BufferedImage.TYPE_INT_RGB), "png", picture);
		app.getSharedPreferences("SettingPreference", 0).edit().putString("BACKGROUND", picture.getPath()).commit();
		Robolectric.buildService(LockScreenService.class).create();
		View root = window();

		Bitmap background = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.layout_parent)).getDrawable()).getBitmap();
		assertEquals(Arrays.asList(320, 470), Arrays.asList(background.getWidth(), background.getHeight()));
		TextView time = (TextView) root.findViewById(R.id.hourMinute);
		// The clock text is blanked so that the check one second later proves the service wrote it
		// again.
		time.setText("");
		// The current frames of the two background animations are kept so the test can see them
		// move on after a second.
		Drawable heart = root.findViewById(R.id.heart_image).getBackground().getCurrent();
		Drawable highlight = root.findViewById(R.id.highlight).getBackground().getCurrent();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The time is expected as twelve-hour hours and minutes with AM or PM in upper case, and
		// the date as weekday, month, day and year.
		assertEquals(DateFormat.format("hh:mm a", Calendar.getInstance()).toString().toUpperCase(), time.getText().toString());
		assertEquals(DateFormat.format("EEE, MMM dd, yyyy", Calendar.getInstance()), ((TextView) root.findViewById(R.id.fullDate)).getText().toString());
		assertNotEquals(heart, root.findViewById(R.id.heart_image).getBackground().getCurrent());
		assertNotEquals(highlight, root.findViewById(R.id.highlight).getBackground().getCurrent());

		ViewFlipper flipper = (ViewFlipper) root.findViewById(R.id.flipper);
		// Swiping across the clock left to right shows page 0, and right to left shows page 1.
		swipe(root, 10, 200);
		assertEquals(0, flipper.getDisplayedChild());
		swipe(root, 200, 10);
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void aMissingPictureFallsBackToAWallAndTheClockCanBeHidden() {
		// A path with no file behind it, and the clock setting off.
		app.getSharedPreferences("SettingPreference", 0).edit().putString("BACKGROUND", "/missing.png").putBoolean("KEY_SHOW_DATE_TIME", false).commit();
		Robolectric.buildService(LockScreenService.class).create();
		View root = window();

		int wall = shadowOf(((ImageView) root.findViewById(R.id.layout_parent)).getDrawable()).getCreatedFromResId();
		// In place of the picture, one of five wall drawables is expected.
		assertTrue(Arrays.asList(R.drawable.wall0, R.drawable.wall1, R.drawable.wall2, R.drawable.wall3, R.drawable.wall4).contains(wall));
		assertEquals(View.GONE, root.findViewById(R.id.hourMinute).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.fullDate).getVisibility());
	}

	@Test
	public void ringingHidesTheOverlayUntilIdle() {
		Robolectric.buildService(LockScreenService.class).create();
		View root = window();
		// Ringing hides the whole overlay, and idle shows it again.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(View.GONE, root.getVisibility());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(View.VISIBLE, root.getVisibility());
	}

	@Test
	public void withTheLockOffOrNoPatternTheServiceStopsAtOnce() {
		app.getSharedPreferences("SettingPreference", 0).edit().putBoolean("check_box", false).commit();
		// Only create runs, so the service must stop itself during creation.
		assertTrue(shadowOf(Robolectric.buildService(LockScreenService.class).create().get()).isStoppedBySelf());
		app.getSharedPreferences("SettingPreference", 0).edit().putBoolean("check_box", true).remove("Pattern").commit();
		assertTrue(shadowOf(Robolectric.buildService(LockScreenService.class).create().get()).isStoppedBySelf());
		// Neither case may leave a window added.
		assertTrue(windows().isEmpty());
	}

	/** FeedbackBuilder is instrumented so that the time it reads is Robolectric's clock. */
	@Test
	@Config(instrumentedPackages = "com.velletix.feedback")
	public void theSeventeenthUnlockADayAfterTheFirstAsksForFeedback() {
		// Sixteen unlocks, each a create and destroy, two hours apart, so the next one comes 32
		// hours after the first.
		for (int i = 1; i <= 16; i++) {
			Robolectric.buildService(LockScreenService.class).create().destroy();
			ShadowSystemClock.advanceBy(Duration.ofHours(2));
		}
		// Closing during a call starts nothing; by the test's name, this close is not one of the
		// counted unlocks.
		ServiceController<LockScreenService> duringCall = Robolectric.buildService(LockScreenService.class).create();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		duringCall.destroy();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(app).getNextStartedService());

		// The seventeenth counted unlock starts FeedbackService.
		Robolectric.buildService(LockScreenService.class).create().destroy();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FeedbackService.class.getName(), started.getComponent().getClassName());
		// The started intent is handed to FeedbackService and one start command is run.
		FeedbackService feedback = Robolectric.buildService(FeedbackService.class, started).create().startCommand(0, 1).get();
		Notification prompt = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(FeedbackService.NOTIFICATION_ID);
		assertEquals(app.getString(R.string.feedback_message), shadowOf(prompt).getContentText());
		Intent store = shadowOf(prompt.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from the package name.
		assertEquals("market://details?id=com.velletix.apps.skulllock", store.getDataString());
		assertTrue(shadowOf(feedback).isStoppedBySelf());
	}

	private View window() {
		// Idling runs the work the service posted, so the overlay is added before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		List<View> views = windows();
		assertEquals(1, views.size());
		return views.get(0);
	}

	private List<View> windows() {
		// The shadow window manager lists the views added to it and not yet removed.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** Swipes across the clock, where no child takes the touches. */
	private static void swipe(View root, float fromX, float toX) {
		long time = SystemClock.uptimeMillis();
		// Only a down and an up, 20 ms apart at y 20, with no moves between.
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 20, 0));
		// Idling runs the work the touch posted before the page is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

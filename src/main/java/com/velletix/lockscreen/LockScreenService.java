/*
 * Shows a full-screen lock overlay through WindowManager and removes it once the drawn pattern
 * matches the string saved under "Pattern". onCreate stops at once unless locking is enabled and a
 * pattern exists. Otherwise it inflates the layout, goes foreground, wires up the pattern
 * listener, background, animations, clock and swipe handling, adds the overlay, and listens for
 * calls. The call listener hides the overlay while ringing and shows it again when idle. A match
 * calls stopSelf, and onDestroy then removes the overlay and listeners and may start a feedback
 * service.
 */
package com.velletix.lockscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velletix.apps.skulllock.R;
import com.velletix.feedback.FeedbackBuilder;
import com.velletix.feedback.FeedbackTrigger;
import com.velletix.internal.Point2;
import com.velletix.internal.widget.LockPatternView;
import com.velletix.internal.widget.PatternSerializer;
import com.velletix.util.BitmapUtils;
import com.velletix.util.DebugLog;
import com.velletix.util.ScreenUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class LockScreenService extends Service implements View.OnTouchListener {

	LockPatternView patternView;
	SharedPreferences prefs;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Time is 12-hour with an upper-cased marker, so "09:05 pm" shows as "09:05 PM"; the date
	 * shows weekday, month, day and year.
	 */
	private void updateClock() {
		date = Calendar.getInstance().getTime();
		timeFormat = "hh:mm a";
		hourMinuteView.setText(DateFormat.format(timeFormat, date).toString().toUpperCase());
		dateFormat = "EEE, MMM dd, yyyy";
		fullDateView.setText(DateFormat.format(dateFormat, date));
	}

	Date date;
	String timeFormat, dateFormat;
	Handler clockHandler = new Handler();
	Runnable clockUpdater;
	TextView hourMinuteView, fullDateView;
	private boolean visible = false;
	Handler handler = new Handler();

	/**
	 * Registered in onCreate and unregistered in onDestroy; rootView is null when onCreate
	 * returned early, so each branch checks it.
	 */
	class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			DebugLog.d("onCallStateChanged " + state);
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// After going off-hook, onDestroy will not start the feedback service for this
				// lock session.
				showFeedback = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (rootView != null) {
					heartAnimation.stop();
					rootView.setVisibility(View.GONE);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Exceptions while restoring the overlay are swallowed.
				try {
					if (rootView != null) {
						rootView.setVisibility(View.VISIBLE);
						heartAnimation.run();
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * onCreate does not run again for a service already running, so each extra start only resets
	 * the flipper to child 1.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (flipper != null) {
			flipper.setDisplayedChild(1);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	WindowManager.LayoutParams layoutParams;
	CallStateListener callListener;
	boolean showFeedback = true;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
		// Stops without an overlay. rootView, clockUpdater and callListener stay null, so the null
		// checks in onDestroy skip them, and showFeedback false skips the feedback prompt.
		if (!prefs.getBoolean("check_box", false) || TextUtils.isEmpty(prefs.getString("Pattern", ""))) {
			showFeedback = false;
			stopSelf();
			return;
		}
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = LayoutInflater.from(this);
		rootView = (ViewGroup) inflater.inflate(R.layout.activity_lock, null);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentText("Locked").setOngoing(true);
		startForeground(10002, mBuilder.build());
		patternView = (LockPatternView) rootView.findViewById(R.id.pattern);
		patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternDetected(List<Point2> pattern) {
				// A match stops the service, which removes the overlay. A mismatch clears the
				// drawing after one second.
				String paternString = PatternSerializer.serialize(pattern);
				String savedPaterm = prefs.getString("Pattern", "");
				if (paternString != null && paternString.equals(savedPaterm)) {
					stopSelf();
				} else {
					clockHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Clears only if the pattern is still complete, so a new attempt begun
							// within that second is kept.
							if (patternView.isPatternComplete()) {
								patternView.clearPattern();
								patternView.invalidate();
							}
						}
					}, 1000);
				}
			}
		});
		setBackground();
		startHeartAnimation();
		startHighlightAnimation();
		flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
		flipper.setDisplayedChild(1);
		rootView.setOnTouchListener(this);
		hourMinuteView = (TextView) rootView.findViewById(R.id.hourMinute);
		fullDateView = (TextView) rootView.findViewById(R.id.fullDate);
		if (prefs.getBoolean("KEY_SHOW_DATE_TIME", true)) {
			// Reschedules itself at the next whole second of uptime, e.g. now 12345 gives next
			// 13000. It runs until onDestroy removes its callbacks.
			clockUpdater = new Runnable() {
				@Override
				public void run() {
					updateClock();
					long now = SystemClock.uptimeMillis();
					long next = now + (1000 - now % 1000);
					clockHandler.postAtTime(clockUpdater, next);
				}
			};
			// The first update runs at once so the clock is never blank.
			clockUpdater.run();

		} else {
			hourMinuteView.setVisibility(View.GONE);
			fullDateView.setVisibility(View.GONE);
		}
		callListener = new CallStateListener();
		patternView.setPracticeMode(true);
		// A full-screen TYPE_SYSTEM_ERROR window with no layout limits, so the overlay covers the
		// whole display above normal app windows.
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.RGBA_8888);
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.x = 0;
		layoutParams.y = 0;
		windowManager.addView(rootView, layoutParams);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Call listening starts only after the overlay is added, because the listener toggles
		// rootView.
		tm.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			return false;
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			DebugLog.d("111111111");
			if (touchDownX < x) {
				DebugLog.d("22222222");
				if (flipper.getDisplayedChild() == 0)
					return false;
				flipper.setInAnimation(this, R.anim.in_from_left);
				flipper.setOutAnimation(this, R.anim.out_to_right);
				flipper.showNext();
			}

			if (touchDownX > x) {
				if (flipper.getDisplayedChild() != 1) {
					flipper.setInAnimation(this, R.anim.in_from_right);
					flipper.setOutAnimation(this, R.anim.out_to_left);
					flipper.showPrevious();
				}
			}
			break;
		}
		return false;
	}

	private WindowManager windowManager;
	private ViewGroup rootView;
	private ViewFlipper flipper;
	private float touchDownX;

	/**
	 * Uses the image at the "BACKGROUND" path, decoded to screen size, when that file exists; a
	 * decode failure logs and leaves the view empty. Otherwise it picks wall0 to wall4 at random.
	 */
	private void setBackground() {
		String path = prefs.getString("BACKGROUND", "");
		if (!TextUtils.isEmpty(path)) {
			Point point = ScreenUtils.getScreenSize(this);
			File file = new File(path);
			if (file.exists()) {
				try {
					((ImageView) rootView.findViewById(R.id.layout_parent)).setImageBitmap(BitmapUtils.decodeSampledBitmap(path, point.x, point.y));
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
		int rand = new Random().nextInt(5);
		int resourceId = getResources().getIdentifier("wall" + rand, "drawable", getPackageName());
		DebugLog.d("resourceId " + resourceId);
		((ImageView) rootView.findViewById(R.id.layout_parent)).setImageResource(resourceId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rootView != null) {
			try {
				// Removal errors, such as the view no longer being attached, are ignored.
				windowManager.removeView(rootView);
			} catch (Exception e) {
			}
		}
		if (clockUpdater != null) {
			clockHandler.removeCallbacks(clockUpdater);
		}
		if (callListener != null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			tm.listen(callListener, PhoneStateListener.LISTEN_NONE);
		}
		// The feedback check is configured with a one-day interval, threshold 17 and an
		// incremental trigger; it runs only when showFeedback is still true.
		if (showFeedback && FeedbackBuilder.with(this).setInterval(24L * 60 * 60 * 1000).setThreshold(17).setTrigger(FeedbackTrigger.INCREMENTAL).shouldShow()) {
			Intent i = new Intent(this, FeedbackService.class);
			startService(i);
		}
		// Also removes the "Locked" notification posted in onCreate.
		stopForeground(true);
	}

	AnimationDrawable heartAnimation;

	/**
	 * Loads 25 frames named "anim_01" plus 1 to 25, so "anim_011" to "anim_0125", at 100 ms each,
	 * a 2.5-second loop.
	 */
	private void startHeartAnimation() {

		ImageView heartImage = (ImageView) rootView.findViewById(R.id.heart_image);
		heartAnimation = new AnimationDrawable();

		Drawable[] resources = new Drawable[25];
		for (int i = 0; i < 25; i++) {
			resources[i] = ContextCompat.getDrawable(this, getResources().getIdentifier("anim_01" + (i + 1), "drawable", getPackageName()));
			heartAnimation.addFrame(resources[i], 100);
		}

		heartAnimation.setOneShot(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			heartImage.setBackground(heartAnimation);
		} else {
			heartImage.setBackgroundDrawable(heartAnimation);
		}
		heartAnimation.run();
	}

	/**
	 * Frames t1 to t9 show for 200 ms and t10 holds for 2000 ms, so one loop lasts 3.8 seconds.
	 */
	private void startHighlightAnimation() {

		ImageView highlight = (ImageView) rootView.findViewById(R.id.highlight);
		AnimationDrawable highlightAnimation = new AnimationDrawable();

		Drawable[] resources = new Drawable[10];
		for (int i = 0; i < 10; i++) {
			resources[i] = ContextCompat.getDrawable(this, getResources().getIdentifier("t" + (i + 1), "drawable", getPackageName()));
			if (i < 9)
				highlightAnimation.addFrame(resources[i], 200);
			else
				highlightAnimation.addFrame(resources[i], 2000);
		}

		highlightAnimation.setOneShot(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			highlight.setBackground(highlightAnimation);
		} else {
			highlight.setBackgroundDrawable(highlightAnimation);
		}
		highlightAnimation.run();
	}
}

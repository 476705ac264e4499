/*
 * A long-running service that watches screen and call state for the lock screen. onCreate
 * registers a ScreenStateReceiver for screen on/off broadcasts and publishes itself through the
 * static instance. It also records call state in callState, which ScreenStateReceiver reads before
 * starting the lock screen. onDestroy undoes these registrations. On API 17 and below it runs in
 * the foreground with an empty notification.
 */
package com.velletix.lock.screen;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velletix.util.DebugLog;
import com.velletix.util.PhoneCallStateListener;

public class MainService extends Service {

	private ScreenStateReceiver screenReceiver;
	/**
	 * Set in onCreate; getInstance returns null before the service has been created.
	 */
	private static MainService instance;
	private SharedPreferences prefs = null;

	public static MainService getInstance() {
		return instance;
	}

	public enum CallState {
		STATE_NORMAL, STATE_OUTGOING, STATE_INCOMMING
	}

	/**
	 * ScreenStateReceiver starts the lock screen on screen-off only while this is STATE_NORMAL.
	 */
	public CallState callState = CallState.STATE_NORMAL;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		DebugLog.d("CREAETE SERVICE");
		super.onCreate();
		prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenStateReceiver();
		registerReceiver(screenReceiver, filter);
		instance = this;
		DebugLog.d("LockScreen startedd");
		// Ringing gives STATE_INCOMMING and off-hook gives STATE_OUTGOING; every other callback
		// resets to STATE_NORMAL.
		phoneListener = new PhoneCallStateListener() {
			@Override
			public void onRinging() {
				callState = CallState.STATE_INCOMMING;
			}

			@Override
			public void onOffHook() {
				callState = CallState.STATE_OUTGOING;
			}

			@Override
			public void onCallEnded() {
				callState = CallState.STATE_NORMAL;
			}

			@Override
			public void onIdle() {
				callState = CallState.STATE_NORMAL;
			}

			@Override
			public void onRingingDismissed() {
				callState = CallState.STATE_NORMAL;
			}
		};
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Only on API 17 or lower does the service go foreground, and onDestroy checks the same
		// condition before stopping it.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
			startForeground(1000, notification);
		}
	}

	@Override
	public void onDestroy() {
		DebugLog.d("onDestroy SERVICE ");
		if (screenReceiver == null) {
			DebugLog.d("screenStateReceiver null cmnr");
		}
		unregisterReceiver(screenReceiver);
		// Cancels any alarm registered with alarmIntent, if one exists.
		if (alarmIntent != null) {
			AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarms.cancel(alarmIntent);
		}
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			stopForeground(true);
		}
		if (phoneListener != null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	PendingIntent alarmIntent;
	private PhoneCallStateListener phoneListener;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after it is killed; the intent, which
		// may then be null, is ignored.
		return START_STICKY;
	}
}

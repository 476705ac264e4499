/*
 * Handles a package broadcast only when its data names this app's own package. With "check_box"
 * set, it starts MainService, and it starts the lock-screen service only if the screen is off at
 * that moment. With "Pin_on_status" set, it reposts the same ongoing notification as BootComRece,
 * with the same id, so no duplicate appears.
 */
package com.velletix.lock.screen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.velletix.apps.skulllock.R;
import com.velletix.lockscreen.LockScreenService;
import com.velletix.lockscreen.MainActivity;

public class OnUpgradeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The data string must equal "package:" plus this package name exactly; a null intent,
		// null data or any other package returns at once.
		if (intent == null) {
			return;
		} else {
			String appData = intent.getDataString();
			if (appData == null || !appData.equals("package:" + context.getPackageName())) {
				return;
			}
		}
		if (context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).getBoolean("check_box", false)) {
			Intent mainIntent = new Intent(context, MainService.class);
			context.startService(mainIntent);
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// isScreenOn is used below API 20 and isInteractive from API 20 on.
			boolean isScreenOn = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? pm.isScreenOn() : pm.isInteractive();
			// With the screen on, locking waits for the next screen-off, which the receiver
			// registered by MainService handles.
			if (!isScreenOn) {
				Intent serviceIntent = new Intent(context, LockScreenService.class);
				context.startService(serviceIntent);
			}
		}
		if (context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).getBoolean("Pin_on_status", false)) {
			Intent mainApp = new Intent(context.getApplicationContext(), MainActivity.class);
			PendingIntent resultIntent = PendingIntent.getActivity(context.getApplicationContext(), 62, mainApp, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext()).setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(context.getString(R.string.app_name));
			mBuilder.setContentText(context.getString(R.string.notification_message));
			mBuilder.setAutoCancel(false).setOngoing(true).setContentIntent(resultIntent);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(2711, mBuilder.build());
		}
	}
}

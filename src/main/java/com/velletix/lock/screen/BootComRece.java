/*
 * Reads two flags from the "SettingPreference" store when a broadcast arrives. If "check_box" is
 * set, it starts the lock-screen overlay service and MainService. If "Pin_on_status" is set, it
 * posts an ongoing notification that opens MainActivity. The two checks are independent, so either
 * action, both or neither can happen.
 */
package com.velletix.lock.screen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.velletix.apps.skulllock.R;
import com.velletix.lockscreen.LockScreenService;
import com.velletix.lockscreen.MainActivity;

public class BootComRece extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
		if (prefs.getBoolean("check_box", false)) {
			Intent serviceIntent = new Intent(context, LockScreenService.class);
			context.startService(serviceIntent);
			Intent mainIntent = new Intent(context, MainService.class);
			context.startService(mainIntent);
		}
		// Notification id 2711 and request code 62 match OnUpgradeReceiver, so posting again
		// replaces the notification rather than adding a second one.
		if (context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).getBoolean("Pin_on_status", false)) {
			Intent mainApp = new Intent(context.getApplicationContext(), MainActivity.class);

			PendingIntent resultIntent = PendingIntent.getActivity(context.getApplicationContext(), 62, mainApp, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext()).setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(context.getString(R.string.app_name));
			mBuilder.setContentText(context.getString(R.string.notification_message));
			// Ongoing keeps the user from swiping it away, and no auto-cancel keeps it after a
			// tap.
			mBuilder.setAutoCancel(false).setOngoing(true).setContentIntent(resultIntent);

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(2711, mBuilder.build());
		}
	}
}

/*
 * Started without binding, it builds one notification for each start command and then stops
 * itself. The notification id is fixed, so a repeat start replaces the earlier prompt rather than
 * adding another.
 */
package com.velletix.lockscreen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.velletix.apps.skulllock.R;

/**
 * Posts the feedback prompt, whose tap opens the app's store page, then stops.
 */
public class FeedbackService extends Service {
	static final int NOTIFICATION_ID = 2712;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		// FLAG_UPDATE_CURRENT lets a repeat start reuse the pending intent with the current store
		// intent.
		PendingIntent storeIntent = PendingIntent.getActivity(this, 63, store, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(getString(R.string.feedback_message));
		// Auto-cancel removes the prompt once it is tapped.
		builder.setAutoCancel(true).setContentIntent(storeIntent);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
		stopSelf();
		// START_NOT_STICKY keeps the system from restarting the service after it is killed; it has
		// already stopped itself.
		return START_NOT_STICKY;
	}
}

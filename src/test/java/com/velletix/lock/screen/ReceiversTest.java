/*
 * Checks the receivers for boot and for a package replace. The settings go into shared preferences
 * beforehand; afterwards the test reads the services that were started and the pinned
 * notification, looked up by id through the shadow notification manager.
 */
package com.velletix.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import com.velletix.apps.skulllock.R;
import com.velletix.lockscreen.LockScreenService;
import com.velletix.lockscreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootStartsBothServicesAndPinsTheNotificationOnlyWhenSet() {
		// With lock and pin off, boot starts no service and posts nothing.
		settings(false, false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, shadowOf(notifications()).size());

		// With both on, boot starts LockScreenService and then MainService, in that order, and
		// pins the notification.
		settings(true, true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertStarted(LockScreenService.class);
		assertStarted(MainService.class);
		assertPinned();
	}

	@Test
	public void upgradeOfThisPackageRestartsMainServiceAndLocksOnlyWithTheScreenOff() throws Exception {
		settings(true, true);
		// The replace of another package starts nothing; the two direct calls hand
		// OnUpgradeReceiver an intent without data and a null intent, and neither may start a
		// service or post anything.
		deliver("package:com.example.other");
		new OnUpgradeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));
		new OnUpgradeReceiver().onReceive(app, null);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(0, shadowOf(notifications()).size());

		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		// With the screen interactive, only MainService restarts and the notification is pinned
		// again.
		shadowOf(power).setIsInteractive(true);
		deliver("package:" + app.getPackageName());
		assertStarted(MainService.class);
		assertNull(shadowOf(app).getNextStartedService());
		assertPinned();

		// With the screen off, MainService and then LockScreenService are started.
		shadowOf(power).setIsInteractive(false);
		deliver("package:" + app.getPackageName());
		assertStarted(MainService.class);
		assertStarted(LockScreenService.class);
	}

	private void settings(boolean lock, boolean pin) {
		// Mode 0 is MODE_PRIVATE; commit stores the values synchronously, so the receivers read
		// them.
		app.getSharedPreferences("SettingPreference", 0).edit().putBoolean("check_box", lock).putBoolean("Pin_on_status", pin).commit();
	}

	/**
	 * Robolectric registers manifest receivers with their actions only, so a broadcast with data
	 * reaches none; this resolves them through the manifest and delivers as the system does.
	 */
	private void deliver(String data) throws Exception {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse(data));
		// Class.forName and newInstance need a public no-argument constructor on each matched
		// receiver.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	private void assertStarted(Class<?> service) {
		assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private void assertPinned() {
		// The pinned notification must be under id 2711, ongoing, titled with the app name and
		// open MainActivity when tapped.
		Notification pinned = shadowOf(notifications()).getNotification(2711);
		assertEquals(app.getString(R.string.app_name), shadowOf(pinned).getContentTitle());
		assertEquals(app.getString(R.string.notification_message), shadowOf(pinned).getContentText());
		assertTrue((pinned.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(pinned.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}

/*
 * On screen-off, starts the lock-screen service if MainService reports no call, and tracks screen
 * state in the static screenOn flag. A screen-on after a recorded screen-off only resets the flag.
 * A screen-on while the flag is already true also starts the service.
 */
package com.velletix.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velletix.lockscreen.LockScreenService;

public class ScreenStateReceiver extends BroadcastReceiver {

	/**
	 * Static, so it outlives each receiver instance; it starts true, so the first screen-on seen
	 * also launches the lock screen.
	 */
	public static boolean screenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			screenOn = false;
			// getInstance must already return the running service here.
			if (MainService.getInstance().callState == MainService.CallState.STATE_NORMAL) {
				Intent serviceIntent = new Intent(context, LockScreenService.class);
				context.startService(serviceIntent);
			}
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			if (!screenOn) {
				screenOn = true;
			} else {
				Intent serviceIntent = new Intent(context, LockScreenService.class);
				context.startService(serviceIntent);
			}
		}
	}
}

/*
 * Checks how MainService reacts to screen broadcasts under each call state, and how
 * PhoneCallStateListener names the idle state. A lock shows as the next started service intent.
 * Reading it removes it from Robolectric's queue, so a null means nothing was started since the
 * last check.
 */
package com.velletix.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.velletix.lockscreen.LockScreenService;
import com.velletix.util.PhoneCallStateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
	private Application app;
	private TelephonyManager telephony;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// screenOn is a static field, so it is set here to keep one test's screen state from
		// carrying into the next.
		ScreenStateReceiver.screenOn = true;
	}

	@Test
	public void screenOffLocksExceptDuringACall() {
		ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();

		// With no call, screen off starts LockScreenService and screen on starts nothing.
		screen(Intent.ACTION_SCREEN_OFF);
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		screen(Intent.ACTION_SCREEN_ON);
		assertNull(shadowOf(app).getNextStartedService());

		// While ringing and while off-hook, screen off starts no lock.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		screen(Intent.ACTION_SCREEN_OFF);
		screen(Intent.ACTION_SCREEN_ON);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		screen(Intent.ACTION_SCREEN_OFF);
		screen(Intent.ACTION_SCREEN_ON);
		assertNull(shadowOf(app).getNextStartedService());

		// Back to idle, screen off locks again.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		screen(Intent.ACTION_SCREEN_OFF);
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		screen(Intent.ACTION_SCREEN_ON);

		// After destroy, the test expects a new call state to leave callState at STATE_NORMAL and
		// screen off to start nothing.
		controller.destroy();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(MainService.CallState.STATE_NORMAL, controller.get().callState);
		screen(Intent.ACTION_SCREEN_OFF);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void idleIsToldApartByWhatCameBeforeIt() {
		final List<String> events = new ArrayList<String>();
		PhoneCallStateListener listener = new PhoneCallStateListener() {
			@Override
			public void onRinging() {
				events.add("ringing");
			}

			@Override
			public void onOffHook() {
				events.add("offHook");
			}

			@Override
			public void onCallEnded() {
				events.add("ended");
			}

			@Override
			public void onIdle() {
				events.add("idle");
			}

			@Override
			public void onRingingDismissed() {
				events.add("dismissed");
			}
		};
		// A first IDLE with nothing before it is plain idle. RINGING then IDLE is dismissed.
		// RINGING, OFFHOOK, IDLE ends a call, as does OFFHOOK then IDLE. The last IDLE is plain
		// again because the IDLE before it reset both flags.
		int[] states = {TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE,
				TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE,
				TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_IDLE};
		for (int state : states) {
			listener.onCallStateChanged(state, "");
		}
		assertEquals(Arrays.asList("idle", "ringing", "dismissed", "ringing", "offHook", "ended", "offHook", "ended", "idle"), events);
	}

	/**
	 * The broadcast is delivered on the main looper, so the looper is idled before the test checks
	 * for a started service.
	 */
	private void screen(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}
}

package com.velletix.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Turns the raw call states into call events. IDLE is told apart by what came since the last
 * IDLE: an off-hook means a call ended, ringing alone means it was dismissed.
 */
public abstract class PhoneCallStateListener extends PhoneStateListener {
	private boolean rang;
	private boolean offHook;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			rang = true;
			onRinging();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			offHook = true;
			onOffHook();
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			if (offHook) {
				onCallEnded();
			} else if (rang) {
				onRingingDismissed();
			} else {
				onIdle();
			}
			rang = false;
			offHook = false;
			break;
		default:
			break;
		}
	}

	public abstract void onRinging();

	public abstract void onOffHook();

	public abstract void onCallEnded();

	public abstract void onIdle();

	public abstract void onRingingDismissed();
}

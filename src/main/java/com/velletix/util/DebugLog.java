/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.velletix.util;

import android.util.Log;

public class DebugLog {
	private static final String TAG = "SkullLock";

	public static void d(String message) {
		Log.d(TAG, message);
	}
}

package com.velletix.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides when to ask for feedback. The count and the time it started are kept in a preference
 * file of their own.
 */
public class FeedbackBuilder {
	private final SharedPreferences prefs;
	private long interval;
	private int threshold;
	private FeedbackTrigger trigger;

	private FeedbackBuilder(Context context) {
		prefs = context.getSharedPreferences("FeedbackPreference", Context.MODE_PRIVATE);
	}

	public static FeedbackBuilder with(Context context) {
		return new FeedbackBuilder(context);
	}

	public FeedbackBuilder setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public FeedbackBuilder setThreshold(int threshold) {
		this.threshold = threshold;
		return this;
	}

	public FeedbackBuilder setTrigger(FeedbackTrigger trigger) {
		this.trigger = trigger;
		return this;
	}

	/**
	 * INCREMENTAL counts this call. Yes once the count has reached the threshold and the interval
	 * has passed since the first counted call or the last yes; a yes starts both again.
	 */
	public boolean shouldShow() {
		if (trigger != FeedbackTrigger.INCREMENTAL) {
			return false;
		}
		long now = System.currentTimeMillis();
		int count = prefs.getInt("count", 0) + 1;
		long since = prefs.getLong("since", now);
		boolean show = count >= threshold && now - since >= interval;
		if (show) {
			count = 0;
			since = now;
		}
		prefs.edit().putInt("count", count).putLong("since", since).apply();
		return show;
	}
}

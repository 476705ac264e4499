/*
 * Checks FeedbackBuilder against Robolectric's clock and its shared preferences. These keep their
 * values across builders within a test, so each fresh builder continues the same count.
 */
package com.velletix.feedback;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FeedbackBuilder is instrumented so that the time it reads is Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velletix.feedback")
public class FeedbackBuilderTest {

	/**
	 * Threshold 3, interval 24 h. Call one counts 1 and starts the clock. After 24 h, calls two
	 * and three reach count 3 and say yes, which resets. Three calls 23 h later reach counts 3 to
	 * 5 but not the interval; an hour more gives count 6 and yes.
	 */
	@Test
	public void asksOnceBothTheCountAndTheIntervalAreReachedThenStartsAgain() {
		List<Boolean> answers = new ArrayList<Boolean>();
		answers.add(shouldShow());
		ShadowSystemClock.advanceBy(Duration.ofHours(24));
		answers.add(shouldShow());
		answers.add(shouldShow());
		answers.add(shouldShow());
		answers.add(shouldShow());
		ShadowSystemClock.advanceBy(Duration.ofHours(23));
		answers.add(shouldShow());
		answers.add(shouldShow());
		answers.add(shouldShow());
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		answers.add(shouldShow());
		assertEquals(Arrays.asList(false, false, true, false, false, false, false, false, true), answers);
	}

	@Test
	public void withoutTheIncrementalTriggerItNeverAsks() {
		// The trigger is left unset, so shouldShow returns false before it reads the count, even
		// with threshold 1.
		assertEquals(false, FeedbackBuilder.with(RuntimeEnvironment.getApplication()).setThreshold(1).shouldShow());
	}

	private static boolean shouldShow() {
		// The interval is 24 hours in milliseconds.
		return FeedbackBuilder.with(RuntimeEnvironment.getApplication()).setInterval(24L * 60 * 60 * 1000).setThreshold(3)
				.setTrigger(FeedbackTrigger.INCREMENTAL).shouldShow();
	}
}

package com.velletix.feedback;

public enum FeedbackTrigger {
	/** Counts each check; asks once the count reaches the threshold and the interval has passed. */
	INCREMENTAL
}

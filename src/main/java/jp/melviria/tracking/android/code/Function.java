package jp.melviria.tracking.android.code;

/**
 * Ordinals follow declaration order: track is 0 and information is 4.
 */
public enum Function {

	// Function
	track,		// State.
	event,		// Event.
	virgin,		// Virgin.
	course,		// Course.
	information; // Information.
}

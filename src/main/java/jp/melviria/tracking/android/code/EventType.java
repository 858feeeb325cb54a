package jp.melviria.tracking.android.code;

/**
 * Ordinals follow declaration order: start is 0 and courseRemove is 4.
 */
public enum EventType {

	// Start event type data.
	start,			// Connect.
	custom,			// Command.
	courseAdd,		// Course add.
	courseChange,	// Course change.
	courseRemove,		// Course remove.
}

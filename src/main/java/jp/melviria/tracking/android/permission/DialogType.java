package jp.melviria.tracking.android.permission;

/**
 * Selects the dialog PermissionProxy shows, and null shows none.
 */
public enum DialogType {

	// General dialog.
	button,
	
	// Checked dialog.
	checkbox;
}

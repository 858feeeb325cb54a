package jp.melviria.tracking.android.permission;

/**
 * Preference keys shared by both dialogs, Status and PermissionProxy.
 */
public abstract class AbstractDialog {
	
	// Show dialog flag. 
	public static final String SHOW_FLG = "showedDialog";
	
	// Transmission flag.
	public static final String SEND_DATA = "sendData";
}

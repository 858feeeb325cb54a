/*
 * Builds a new snapshot of consent state on each getInstance call, from the manifest title key and
 * the shared preferences named by the access code. The setters change only that snapshot and never
 * the stored preferences.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.melviria.tracking.android.Reference;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Logger;

public class Status {

	// Send Flag.
	private boolean send = true;
	
	// Dialog flag.
	private boolean showDialog = false;

	public final boolean isSend() {
		return send;
	}

	public final void setSend(boolean send) {
		this.send = send;
	}

	public final boolean isShowDialog() {
		return showDialog;
	}

	public final void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	/**
	 * Get the status off a dialog.
	 * @param context
	 * @return Status.
	 */
	public static final Status getInstance(Context context) {
		// Instance.
		Status status = new Status();
		
		// There are three outcomes. With no title, no consent dialog is set up, so sending is
		// allowed and no dialog is shown. With a title, the stored flags are used, and before any
		// answer they default to send false and show true. A failed package lookup sets both to
		// false.
		try {
			// Shared Preferences.
			SharedPreferences sp = context.getSharedPreferences(Reference.getAccessCode(context), Context.MODE_PRIVATE);
			// Application Information.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			// Get a title.
			String title = appInfo.metaData.getString(MetaData.alertTitle.getText());

			// Title judge.
			if(title == null || title.equals("")) {
				// debug.
				Logger.debug("SDK don't find Title ", null);
				
				// Set-update.
				status.setSend(true);
				status.setShowDialog(false);
			}else {
				// Set-update.
				status.setSend(sp.getBoolean(AbstractDialog.SEND_DATA, false));
				status.setShowDialog(sp.getBoolean(AbstractDialog.SHOW_FLG, true));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Set-update.
			status.setSend(false);
			status.setShowDialog(false);
		}
		return status;
	}
}

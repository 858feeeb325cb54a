package jp.melviria.tracking.android.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import jp.melviria.tracking.android.BrowserInterceptor;
import jp.melviria.tracking.android.Reference;

/**
 * repair sets SHOW_FLG back to true before setup, so the dialog returns after an earlier choice.
 * Without a meta-data title it still stays hidden.
 */
public class PermissionProxy {

	/**
	 * The initial set-up.
	 * @param type
	 * @param activity
	 * @param interceptor
	 */
	public final void setup(DialogType type, Activity activity, BrowserInterceptor interceptor) {
		// General dialog.
		if(DialogType.button.equals(type)) {
			// equals is called on the constant, so a null type falls through and shows nothing.
			ButtonDialog dialog = new ButtonDialog();
			dialog.show(activity, interceptor);
		}
		// Checked dialog.
		else if(DialogType.checkbox.equals(type)) {
			ChecBoxDialog dialog = new ChecBoxDialog();
			dialog.show(activity, interceptor);
		}
	}
	
	/**
	 * Repair.
	 * @param type
	 * @param activity
	 * @param interceptor
	 */
	public final void repair(DialogType type, Activity activity, BrowserInterceptor interceptor) {
		// Application Content.
		final Context context = activity.getApplicationContext();
		// Get Shared Preferences.
		final SharedPreferences sp = context.getSharedPreferences(Reference.getAccessCode(context), Activity.MODE_PRIVATE);

		// Show dialog ON flag.
		sp.edit().putBoolean(AbstractDialog.SHOW_FLG, true).commit();
		
		// setup.
		setup(type, activity, interceptor);
	}

	/**
	 * Get the status.
	 * @param context
	 * @return Status.
	 */
	public static final Status getStatus(Context context) {
		// A new Status is built from the stored flags on every call, and nothing is cached.
		return Status.getInstance(context);
	}
}

/*
 * Shows a yes/no consent dialog when the stored status asks for one, and saves the answer in
 * shared preferences named by the access code. Either button clears the show flag. Only the
 * positive button sets the send flag to true and starts tracking at once. If the package lookup
 * fails, the stack trace is printed and no dialog appears.
 */
package jp.melviria.tracking.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.BrowserInterceptor;
import jp.melviria.tracking.android.Reference;

public class ButtonDialog extends AbstractDialog {

	/**
	 * The activity is the dialog's window context, while the preferences and the track call use
	 * its application context.
	 */
	public final void show(final Activity activity, final BrowserInterceptor interceptor) {
		try {
			// Application Content.
			final Context context = activity.getApplicationContext();
			// Get Shared Preferences.
			final SharedPreferences sp = context.getSharedPreferences(Reference.getAccessCode(context), Activity.MODE_PRIVATE);
			// Get Status.
			Status status = Status.getInstance(context);

			// Status judge.
			if(status.isShowDialog()) {
				// ButtonItem.
				ButtonItem items = new ButtonItem(context);
				
				// AlertDialog.Builder.
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

				// Set title.
				dialog.setTitle(items.getTitle());

				// LinearLayout.
				LinearLayout linearLayout = new LinearLayout(activity);
				linearLayout.setOrientation(LinearLayout.VERTICAL);

				// TextView for description.
				TextView textView = new TextView(activity);
				textView.setText(items.getDescription());
				// The description is drawn in white at 17 sp, with 10 px of padding on the left
				// and right and 1 px on the top and bottom.
				textView.setTextSize(17.0f);
				textView.setPadding(10, 1, 10, 1);
				textView.setTextColor(Color.WHITE);
				
				// Layout.
				linearLayout.addView(textView);

				// Set View.
				dialog.setView(linearLayout);
				// Positive Button.
				dialog.setPositiveButton(items.getPositiveButtonName(), new DialogInterface.OnClickListener() {
					// Each flag is saved by its own commit, and track runs only after both commits
					// have returned.
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Show dialog OFF flag.
						sp.edit().putBoolean(AbstractDialog.SHOW_FLG, false).commit();
						// SendData flag.
						sp.edit().putBoolean(AbstractDialog.SEND_DATA, true).commit();
						
						// Start a track function.
						AdStoreConnector.track(context, interceptor);
					}
				});
				// Negative Button.
				dialog.setNegativeButton(items.getNegativeButtonName(), new DialogInterface.OnClickListener() {
					// Declining also records the answer, so later calls show nothing until repair
					// sets the show flag back to true.
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Show dialog OFF flag.
						sp.edit().putBoolean(AbstractDialog.SHOW_FLG, false).commit();
						// SendData flag.
						sp.edit().putBoolean(AbstractDialog.SEND_DATA, false).commit();
					}
				});
				// Show
				dialog.show();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

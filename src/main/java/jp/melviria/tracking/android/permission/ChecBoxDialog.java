/*
 * Shows a consent dialog with a description, a deny checkbox and a single close button when the
 * stored status asks for one. The checkbox state is kept in the selection field. On close, the
 * show flag is cleared and the send flag is set to the opposite of that state, so an unchecked box
 * lets data be sent and starts tracking at once. There is no negative button or cancel listener,
 * so closing the dialog any other way writes nothing.
 */
package jp.melviria.tracking.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.BrowserInterceptor;
import jp.melviria.tracking.android.Reference;
import jp.melviria.tracking.android.utils.Logger;

public class ChecBoxDialog extends AbstractDialog {

	// DenySelection.
	private boolean selection = false;

	/**
	 * Selection starts false, so a user who never touches the checkbox is treated as allowing data
	 * to be sent.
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
				// ChecBoxItem.
				ChecBoxItem items = new ChecBoxItem(context);
				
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
				textView.setTextSize(17.0f);
				textView.setPadding(10, 1, 10, 1);
				textView.setTextColor(Color.WHITE);
				
				// Check box.
				CheckBox checkBox = new CheckBox(activity);
				checkBox.setText(items.getDenySelection());
				checkBox.setTextSize(16.0f);
				checkBox.setTextColor(Color.WHITE);
				// The listener copies the checked state into the outer field because the close
				// handler reads that field later instead of reading the checkbox.
				checkBox.setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener() {
					@Override
					public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						 selection = isChecked;
					}
				});

				// Layout.
				linearLayout.addView(textView);
				linearLayout.addView(checkBox);

				// Set View.
				dialog.setView(linearLayout);
				// Positive Button.
				dialog.setPositiveButton(items.getPositiveButtonName(), new DialogInterface.OnClickListener() {
					// Example: leaving the box unchecked writes SEND_DATA true and calls track,
					// while ticking it writes false and skips track. SHOW_FLG becomes false in
					// both cases.
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// debug.
						Logger.debug("DenySelection", String.valueOf(selection));
						// Show dialog OFF flag.
						sp.edit().putBoolean(AbstractDialog.SHOW_FLG, false).commit();

						// Check box judge.
						if(selection) {
							// SendData flag.
							sp.edit().putBoolean(AbstractDialog.SEND_DATA, false).commit();
						}else {
							// SendData flag.
							sp.edit().putBoolean(AbstractDialog.SEND_DATA, true).commit();
							// Start a track function.
							AdStoreConnector.track(context, interceptor);
						}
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

/*
 * Key listener for the auth dialog; onKey always returns false, so every key event keeps the
 * dialog's default handling.
 */
package com.pelsatro.darksaint;

import android.content.DialogInterface;
import android.view.KeyEvent;

class AuthDialogKeyListener implements DialogInterface.OnKeyListener {

	final ShowAuthDialog outer;

	AuthDialogKeyListener(final ShowAuthDialog outer) {
		this.outer = outer;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
}

package com.pelsatro.darksaint;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DarkSaint$12$1 implements DialogInterface.OnKeyListener {

	final DarkSaint$12 outer;

	DarkSaint$12$1(final DarkSaint$12 this$1) {
		this.outer = this$1;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
}

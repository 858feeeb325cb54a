package com.pelsatro.darksaint;

import android.content.DialogInterface;

class DarkSaint$6 implements DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{
		DarkSaint.handler.post(new DarkSaint$6$1(this));
	}
}

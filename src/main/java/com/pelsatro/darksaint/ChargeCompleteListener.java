/*
 * Dialog click handler that, for any button, posts a new SendChargeResult task to DarkSaint's
 * shared handler.
 */
package com.pelsatro.darksaint;

import android.content.DialogInterface;

class ChargeCompleteListener implements DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{
		DarkSaint.handler.post(new SendChargeResult(this));
	}
}

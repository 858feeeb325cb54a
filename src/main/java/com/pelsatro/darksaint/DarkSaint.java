package com.pelsatro.darksaint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import jp.melviria.tracking.android.AdStoreConnector;

public class DarkSaint extends Activity
{
	static final String PRIVACY_POLICY_URL = "https://www.pelsatro.example/privacy.html";
	/**
	 * The request code for the billing activity; onActivityResult does not check it, so any result
	 * is treated as a billing result.
	 */
	static final int REQUEST_BILLING = 1;

	enum PurchaseType { purchase, restore }

	/**
	 * Set in onCreate; the static buttons and billing calls all go through it, so none of them
	 * work before the activity exists.
	 */
	static DarkSaint s_instance;
	static Handler handler;
	/**
	 * Set by buyItem or restoreItems before billing starts; onActivityResult reads it to tell a
	 * purchase from a restore.
	 */
	static PurchaseType purchaseType = PurchaseType.purchase;

	// the store's product ids: items by tier (< 10), heroes by tier - 10
	static final String[] itemcode = { "darksaint.item01", "darksaint.item02", "darksaint.item03" };
	static final String[] herocode = { "darksaint.hero01", "darksaint.hero02" };
	// the bought heroes, a bit each (herocode[0]: 1, herocode[1]: 2), read by the game
	static int unlockhero = 0;

	static
	{
		// Must be loaded before nativeChargeResult or any other native method is called.
		System.loadLibrary("game");
	}

	/**
	 * 1 for a completed charge, 0 for a failed or canceled one.
	 */
	static native void nativeChargeResult(int result);

	// 同意: send the device information
	static final DialogInterface.OnClickListener btnPaladinAuth = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			AdStoreConnector.track(s_instance.getApplicationContext());
		}
	};

	// 個人情報取扱い方針: show the privacy policy, then ask again
	static final DialogInterface.OnClickListener btnPaladinPop = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			s_instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL)));
			// The dialog closes on any button, so it is shown again after the policy page opens.
			handler.post(new ShowAuthDialog());
		}
	};

	// キャンセル: send nothing
	static final DialogInterface.OnClickListener btnNotAuth = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		s_instance = this;
		handler = new Handler();
		setContentView(R.layout.game_demo);
		// Posted, so the dialog is shown from the handler's queue after onCreate returns.
		handler.post(new ShowAuthDialog());
	}

	// called by the game: buy an item (tier < 10) or a hero (tier >= 10)
	public static void buyItem(int tier)
	{
		purchaseType = PurchaseType.purchase;
		startBilling(tier);
	}

	// called by the game: restore the bought heroes
	public static void restoreItems()
	{
		purchaseType = PurchaseType.restore;
		// Tier 10 is herocode[0]'s tier; purchaseType, not the tier, marks this as a restore.
		startBilling(10);
	}

	private static void startBilling(int tier)
	{
		Intent intent = new Intent(s_instance, PaladinInAppBilling.class);
		intent.putExtra("ItemTier", tier);
		s_instance.startActivityForResult(intent, REQUEST_BILLING);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK sends 0 to the game, for a purchase and for a restore
		// alike.
		if (resultCode != RESULT_OK)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					nativeChargeResult(0);
				}
			});
		}
		else if (purchaseType == PurchaseType.purchase)
		{
			// A restore ending OK shows nothing here, because restoreComplete shows the dialog for
			// it.
			showChargeDialog();
		}
	}

	// the restore ended: the game reads unlockhero
	static void restoreComplete()
	{
		showChargeDialog();
	}

	private static void showChargeDialog()
	{
		// Only the OK button sends a result; closing the dialog any other way tells the game
		// nothing.
		new AlertDialog.Builder(s_instance)
			.setTitle("決済完了")
			.setMessage("処理が完了しました。")
			.setPositiveButton("OK", new ChargeCompleteListener())
			.show();
	}
}

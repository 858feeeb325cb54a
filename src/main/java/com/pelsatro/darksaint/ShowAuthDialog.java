/*
 * Runnable that builds and shows an auth consent dialog on DarkSaint.s_instance, with three
 * buttons whose clicks go to DarkSaint's btnPaladinPop, btnPaladinAuth and btnNotAuth listeners.
 */
package com.pelsatro.darksaint;

import android.app.AlertDialog;

class ShowAuthDialog implements Runnable
{
	public void run()
	{
		new AlertDialog.Builder(DarkSaint.s_instance)
			.setTitle("ゲーム認証")
			.setIcon(R.drawable.icon)
			.setMessage("ゲーム認証案内\n正常で安全な決済処理のため\n機器情報をサーバーに転送いたします。\n認証をご利用にならないと\nゲームが正常に動作しない場合があります。\n\n認証に同意しますか？")
			.setOnKeyListener(new AuthDialogKeyListener(this))
			.setPositiveButton("個人情報取扱い方針", DarkSaint.btnPaladinPop)
			.setNeutralButton("同意", DarkSaint.btnPaladinAuth)
			.setNegativeButton("キャンセル", DarkSaint.btnNotAuth)
			.show();
	}
}

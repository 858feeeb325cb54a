/*
 * Base for classes that open the device browser on an encrypted tracking URL. It reads the app's
 * own manifest meta-data for the browser kind and the redirect URL. It builds a URL on the
 * Function.virgin endpoint whose PARAM_AES value encrypts the device id, the access code and an
 * optional redirect. That URL is launched with an ACTION_VIEW intent in a new task. Subclasses
 * check isOpen, call openBrowserVirgin and record the OPEN_FLG preference themselves.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import jp.melviria.tracking.android.code.Function;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Crypto;
import jp.melviria.tracking.android.utils.Encoder;

/**
 * 広告のトラッキングをするためのクラス。 <br />
 */
public abstract class Virgin {
	
	/**
	 * isOpen matches these constant names against the meta-data browser setting with valueOf.
	 */
	protected enum Browser {refferer, activity}; 
	
	/**
	 * SharedPreferences key that subclasses use to record that the browser has been opened.
	 */
	protected static final String OPEN_FLG = "OpenedBrowser";

    /**
     * Returns false only when the package lookup fails. Missing meta-data or a setting that is not
     * a Browser constant name makes valueOf or getString throw an unchecked exception that is not
     * caught here.
     */
    protected final boolean isOpen(Context context, Browser browser) {
        boolean isAct = false;
        try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String kind = applicationInfo.metaData.getString(MetaData.blowser.getText());
			isAct = Browser.valueOf(kind).equals(browser);  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return isAct;
    }

	/**
	 * Opens the meta-data redirect URL directly, with no tracking URL and no encrypted parameters.
	 */
	protected void openApp(Context context) {
        try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String redirectUrl = applicationInfo.metaData.getString(MetaData.RedirectUrl.getText());
			this.openBrowser(context, redirectUrl);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
	}

    /**
     * Non-final variant that omits the redirect, so the tracking URL has no "r" parameter.
     */
    protected void openBrowserVirgin(Context context) {
        this.openBrowser(context, this.createReference(context, null).getUrl());
    }

    protected final void openBrowserVirgin(Context context, String redirectUrl) {
        this.openBrowser(context, this.createReference(context, redirectUrl).getUrl());
    }

    /**
     * Receives the full URL to open. FLAG_ACTIVITY_NEW_TASK lets startActivity run from a
     * non-Activity Context. If no installed app handles the URL, startActivity throws
     * ActivityNotFoundException.
     */
    private void openBrowser(Context context, String redirectUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(redirectUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

	/**
     * 端末IDとアクセスコードを暗号化したパラメータとして付けた送信情報を作成する
     * @param activity コンテキスト
     * @param redirectUrl リダイレクト先（nullの場合は付けない）
     * @return Reference
     */
	private Reference createReference(Context activity, String redirectUrl) {
            Reference reference = new Reference(Reference.API_URL + Function.virgin);
            Reference referenceEncrypt = new Reference();
            // Short keys u, a and r exist only inside the encrypted payload; a null redirect adds
            // no "r" key at all.
            referenceEncrypt.addQueryParameter("u", Reference.getDeviceId(activity));
            referenceEncrypt.addQueryParameter("a", Reference.getAccessCode(activity));
            if (redirectUrl != null) {
            	referenceEncrypt.addQueryParameter("r", redirectUrl);
            }
			// Uses the same encrypt-then-encode steps as Rest.createReference, so the URL has the
			// form API_URL + virgin + ?xa=<encoded ciphertext>.
			String encrypted   = Crypto.encryptAesWithBase64(referenceEncrypt.getQueryString());
			String encoded     = Encoder.encode(encrypted);
            reference.addQueryParameter(Rest.PARAM_AES, encoded);
        return reference;
    }
}

/*
 * Sends a "session" request with an empty parameter map through SdkUtil.send each time
 * startSession is called.
 */
package net.jalnedor.appdriver.sdk;

import java.util.LinkedHashMap;

import net.jalnedor.appdriver.sdk.compress.SdkUtil;

// セッションのログを送る
public final class AppDriverLogIntentServiceClient
{
	private AppDriverLogIntentServiceClient()
	{
	}

	// このアプリと端末のセッション開始を送る
	public static void startSession()
	{
		SdkUtil.send("session", new LinkedHashMap<String, String>());
	}
}

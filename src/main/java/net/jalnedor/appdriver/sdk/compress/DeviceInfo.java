/*
 * Holds the SDK's process-wide static state: the context, app key, environment, tracking flags,
 * opt-out and user/device ids, app version, operator names, a root flag and the deep-link prefix.
 * init must run first, because getHashedDeviceId and readManifestScheme both read context, and
 * TrackerThread reads DeviceInfo.context directly. Calling setTrackingConfig before init with a
 * non-null scheme stops init from scanning the manifest for a deep-link prefix. setUserId can
 * override the id that getDeviceId would otherwise take from the hashed telephony id.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DeviceInfo
{
	/**
	 * Set only by init; every method here that touches the system needs it non-null.
	 */
	public static Context context = null;
	public static String appKey = "";
	static int trackingFlags = 0;
	public static int environment = 0;
	public static boolean rooted = false;

	/**
	 * When this is left null, TrackerThread.processTrackingFiles builds records but skips sending
	 * each of them.
	 */
	static Boolean trackingEnabled = null;

	static private Boolean optedOut = false;
	static String userId;

	// Device Specific Data
	public static String appVersion = "";
	static String networkOperator = "";
	static String simOperator = "";
	/**
	 * Either supplied by setTrackingConfig or built by readManifestScheme during init, and only
	 * when it is still null at that point.
	 */
	static String deepLinkPrefix = null;
	static private String deviceId = null;
	static private String hashedDeviceId = null;

	/**
	 * Lazily falls back to the hashed telephony id; after a non-null setUserId, that user id is
	 * returned instead.
	 */
	static String getDeviceId()
	{
		if (deviceId == null)
			{
				deviceId = getHashedDeviceId();
			}
		return deviceId;
	}

	// AndroidManifest.xmlの<data>からscheme://host/を組み立てる
	private static void readManifestScheme()
	{
		String scheme = null;
		String host = null;

		try
			{
				Context c = context
						.createPackageContext(context.getPackageName(), 0);
				XmlResourceParser xml = c.getAssets().openXmlResourceParser(
						"AndroidManifest.xml");
				int eventType = xml.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
					{
						if (eventType == XmlPullParser.START_TAG)
							{
								if ("data".equals(xml.getName()))
									{
										for (int i = 0; i < xml
												.getAttributeCount(); i++)
											{
												if (xml.getAttributeName(i)
														.equals("scheme"))
													{
														scheme = xml
																.getAttributeValue(i);
													}
												else if (xml.getAttributeName(i)
														.equals("host"))
													{
														host = xml
																.getAttributeValue(i);
													}
												// Logs each attribute of a data tag, whether or not
												// it is scheme or host.
												SdkUtil.logDebug("attr",
														xml.getAttributeName(i));
												SdkUtil.logDebug("attr",
														xml.getAttributeValue(i));
											}
									}
							}
						eventType = xml.next();
					}
			}
		catch (PackageManager.NameNotFoundException e)
			{
			}
		catch (IOException e)
			{
			}
		catch (XmlPullParserException e)
			{
			}
		if (scheme != null)
			{
				if (host == null)
					{
						host = "undefined";
					}

				deepLinkPrefix = scheme + "://" + host + "/";
			}
	}

	/**
	 * Only has its scheme effect when called before init, because init reads the manifest only
	 * while deepLinkPrefix is still null.
	 */
	public static void setTrackingConfig(int flags, String deepLinkingScheme)
	{
		trackingFlags = flags;
		deepLinkPrefix = deepLinkingScheme;
	}

	/**
	 * Runs in this order: stores the arguments, reads the version, reads the operator names,
	 * checks for root, then resolves the deep-link prefix.
	 */
	public static void init(
			int env,
			String key,
			Context outerContext)
	{
		environment = env;
		appKey = key;

		context = outerContext;

		PackageInfo pInfo;
		try
		{
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			/* メタデータ取得 */
			if(pInfo.versionName != null) {
				// With versionName "1.2" and versionCode 5, this gives "1.2-5".
				appVersion = new StringBuilder(pInfo.versionName).append("-")
						.append(pInfo.versionCode).toString();
			}
			else{
				appVersion = "not defined";
			}
		}
		catch (NullPointerException e){}
		catch (PackageManager.NameNotFoundException e){}

		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Both operator names are passed through SdkUtil.nullToEmpty before they stay in the
		// static fields.
		networkOperator = tManager.getNetworkOperatorName();
		networkOperator = SdkUtil.nullToEmpty(networkOperator);
		simOperator = tManager.getSimOperatorName();
		simOperator = SdkUtil.nullToEmpty(simOperator);

		// busyboxでsuが見つかればroot化端末とみなす
		try
			{
				Runtime.getRuntime().exec("busybox");
				// Reads only the first character of the command's output: any character marks the
				// device as rooted. read returns -1 on empty output, which keeps rooted false, and
				// an IOException leaves it false as well.
				Process p = Runtime.getRuntime().exec("busybox which su");
				BufferedReader stdin = new BufferedReader(
						new InputStreamReader(p.getInputStream()));
				int idx = stdin.read();
				if (idx > 0)
					{
						rooted = true;
					}
			}
		catch (IOException e)
			{
			}
		if (deepLinkPrefix == null)
			{
				readManifestScheme();
			}
	}

	public static void setLoggingEnabled(Boolean flag)
	{
		SdkUtil.setLoggingEnabled(flag);
	}

	/**
	 * A null id makes a fresh user id and leaves deviceId alone. A non-null id replaces both
	 * fields, so getDeviceId returns it from then on.
	 */
	public static void setUserId(String newUserId)
	{
		if (newUserId == null)
			{
				userId = SdkUtil.createUserId();
			}
		else
			{
				deviceId = newUserId;
				userId = newUserId;
			}
	}

	static boolean isOptedOut()
	{
		return optedOut;
	}

	/**
	 * Cached after the first call. An empty telephony id is stored as "" without hashing, and
	 * because that is not null it is never looked up again.
	 */
	public static String getHashedDeviceId()
	{
		if (hashedDeviceId == null)
			{
				TelephonyManager tManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String tmpDevId = SdkUtil.nullToEmpty(tManager.getDeviceId());
				// device_idをハッシュ化する
				if (!tmpDevId.equals(""))
					{
						hashedDeviceId = SdkUtil.hash(tmpDevId);
					}
				else
					{
						hashedDeviceId = tmpDevId;
					}
			}
		return hashedDeviceId;
	}

	public static void setSandboxMode(Boolean b)
	{
		SdkUtil.setSandboxMode(b);
	}

	/**
	 * Read back through isOptedOut.
	 */
	public static void setOptedOut(Boolean flag)
	{
		optedOut = flag;
	}
}

/*
 * Shared SDK helpers: reading the app's private files, logging gated by a flag, SHA-256 hex
 * hashing, and posting form-encoded requests to the tracking server. Logging and sandbox mode are
 * static flags, set through setLoggingEnabled and setSandboxMode; sandboxMode picks both the
 * environment parameter and the default base URL in send. isActive calls send with only the common
 * parameters and stores the answer in DeviceInfo.trackingEnabled. readFile, isActive and send all
 * read DeviceInfo, so it must be set up before they are called.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

// SDK共通の処理（ファイル、ログ、サーバーとの通信）
public final class SdkUtil
{
	/**
	 * Milliseconds, used in send for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	private static boolean loggingEnabled = false;
	private static boolean sandboxMode = false;

	private SdkUtil()
	{
	}

	// アプリのファイルの内容（読めなければnull）
	static String readFile(String name)
	{
		try
			{
				// A missing file raises FileNotFoundException, an IOException, so the caller gets
				// null rather than an exception.
				InputStream in = DeviceInfo.context.openFileInput(name);
				try
					{
						return new String(readAll(in), "UTF-8");
					}
				finally
					{
						in.close();
					}
			}
		catch (IOException e)
			{
				return null;
			}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The loop ends at -1 (end of stream), and the whole stream is buffered in memory.
		while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
		return out.toByteArray();
	}

	static void logDebug(String tag, String message)
	{
		if (loggingEnabled)
			{
				Log.d(tag, message);
			}
	}

	static void logInfo(String tag, String message)
	{
		if (loggingEnabled)
			{
				Log.i(tag, message);
			}
	}

	static void logError(String tag, String message, Exception e)
	{
		if (loggingEnabled)
			{
				Log.e(tag, message, e);
			}
	}

	/**
	 * The flag must not be null: unboxing a null Boolean throws NullPointerException.
	 */
	static void setLoggingEnabled(Boolean flag)
	{
		loggingEnabled = flag;
	}

	static String nullToEmpty(String s)
	{
		return s == null ? "" : s;
	}

	static String createUserId()
	{
		return UUID.randomUUID().toString();
	}

	// SHA-256の16進数
	static String hash(String s)
	{
		try
			{
				StringBuilder hex = new StringBuilder();
				// The 32-byte digest gives 64 lowercase hex characters; %02x maps a negative byte
				// to its unsigned value, so the byte -1 becomes "ff".
				for (byte b : MessageDigest.getInstance("SHA-256").digest(
						s.getBytes("UTF-8")))
					{
						hex.append(String.format("%02x", b));
					}
				return hex.toString();
			}
		catch (NoSuchAlgorithmException e)
			{
				// SHA-256 and UTF-8 are both required on every Java platform, so these wrappers
				// are not expected to fire.
				throw new RuntimeException(e);
			}
		catch (IOException e)
			{
				throw new RuntimeException(e);
			}
	}

	static void setSandboxMode(Boolean b)
	{
		sandboxMode = b;
	}

	static String getEnvironment()
	{
		return sandboxMode ? "sandbox" : "production";
	}

	// サーバーにこのアプリキーのトラッキングが有効か問い合わせる（答えがなければtrackingEnabledはnullのまま）
	static boolean isActive()
	{
		if (DeviceInfo.context == null)
			{
				return false;
			}
		String status = send("status", new LinkedHashMap<String, String>());
		// A three-way result: null when send failed, TRUE only for the exact trimmed answer "on",
		// FALSE for any other answer. Only FALSE makes this method return false, so a failed
		// request still counts as active; for example "off" returns false and no answer returns
		// true.
		DeviceInfo.trackingEnabled = status == null ? null : Boolean
				.valueOf("on".equals(status));
		return !Boolean.FALSE.equals(DeviceInfo.trackingEnabled);
	}

	// アプリキー、端末ID、ユーザーID、アプリのバージョン、環境を付けてサーバーへ送る。失敗した場合はnull
	public static String send(String function, Map<String, String> params)
	{
		// The caller's map is changed in place, and these keys overwrite any the caller set; a
		// null device or user id is sent as an empty value.
		params.put("app_key", DeviceInfo.appKey);
		params.put("device_id", nullToEmpty(DeviceInfo.getDeviceId()));
		params.put("user_id", nullToEmpty(DeviceInfo.userId));
		params.put("app_version", DeviceInfo.appVersion);
		params.put("environment", getEnvironment());
		// The system property appdriver.url overrides the base; function is appended directly, so
		// the base must end with a slash.
		String base = System.getProperty("appdriver.url",
				sandboxMode ? "https://sandbox.appdriver.example/"
						: "https://api.appdriver.example/");
		try
			{
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : params.entrySet())
					{
						// Builds key=value pairs joined by '&'; only the values are URL-encoded (a
						// space becomes '+'), and the pair order follows the map's iteration
						// order.
						body.append(body.length() == 0 ? "" : "&")
								.append(e.getKey()).append('=')
								.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
				HttpURLConnection connection = (HttpURLConnection) new URL(
						base + function).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				// Turning on output makes HttpURLConnection send the body as a POST.
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				// getInputStream throws an IOException for an HTTP error status, so error answers
				// also end as null.
				InputStream in = connection.getInputStream();
				try
					{
						// Trimming drops a trailing newline, so "on\n" still matches in isActive.
						return new String(readAll(in), "UTF-8").trim();
					}
				finally
					{
						in.close();
					}
			}
		catch (IOException e)
			{
				logError("AppDriverSdkUtil", "failed to send " + function, e);
				return null;
			}
	}
}

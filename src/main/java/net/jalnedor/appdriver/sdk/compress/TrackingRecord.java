/*
 * Holds one tracking event as JSON, filled in by the constructors. save writes it with a timestamp
 * to a private file named from a hash of its identity. send posts the fields and device details
 * through SdkUtil.send. On an answer, send deletes that file, keeps any redirect URL and marks
 * once-only events in the preferences that isSent reads.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// トラッキングデータ1件。送るまではappdriver_..._incomplete_dataファイルに残る
final class TrackingRecord
{
	private static final String SENT_PREFERENCES = "appdriver_sent";

	String fileName;
	String previousUrl;
	String redirectUrl;
	private final JSONObject json = new JSONObject();

	// GYRO起動
	TrackingRecord(int trackingMode)
	{
		this(trackingMode, 0, "");
	}

	TrackingRecord(int trackingMode, String advertisement)
	{
		this(trackingMode, 0, advertisement);
	}

	TrackingRecord(int trackingMode, String advertisement, String requirement)
	{
		this(trackingMode, 0, advertisement);
		put("requirement", requirement);
	}

	TrackingRecord(int trackingMode, int kind, String advertisement)
	{
		put("tracking_mode", trackingMode);
		put("advertisement_type", kind);
		put("advertisement", advertisement);
	}

	// 購入
	TrackingRecord(
			int trackingMode,
			int kind,
			String productName,
			String transactionName,
			float price,
			int quantity,
			String priceCurrency,
			String category,
			String date)
	{
		// The product name is stored both as advertisement and as production, and only
		// advertisement counts toward identity.
		this(trackingMode, kind, productName);
		put("production", productName);
		put("transaction", transactionName);
		put("price", price);
		put("quantity", quantity);
		put("price_currency", priceCurrency);
		put("category", category);
		put("date", date);
	}

	private void put(String key, Object value)
	{
		try
			{
				json.put(key, value);
			}
		catch (JSONException e)
			{
				// JSONObject.put rejects non-finite numbers, so a NaN price surfaces here as an
				// unchecked exception that names the key.
				throw new IllegalArgumentException(key, e);
			}
	}

	// 同じ内容の記録は同じファイルになる
	private String identity()
	{
		// Absent keys read as 0 or empty, so a record with mode 1, type 0, advertisement ad1 and
		// nothing else gives 1/0/ad1//.
		return json.optInt("tracking_mode") + "/"
				+ json.optInt("advertisement_type") + "/"
				+ json.optString("advertisement") + "/"
				+ json.optString("requirement") + "/"
				+ json.optString("transaction");
	}

	// 購入以外のCVは端末ごとに一度だけ送る
	private boolean isOnce()
	{
		// Mode 1 with type 0 is once-only; mode 1 with type 1, and any other mode, is not.
		return json.optInt("tracking_mode") == 1
				&& json.optInt("advertisement_type") != 1;
	}

	private SharedPreferences sent()
	{
		return DeviceInfo.context.getSharedPreferences(SENT_PREFERENCES,
				Context.MODE_PRIVATE);
	}

	private String incompleteFileName()
	{
		// Equal identities give equal file names, so saving a repeated event overwrites the
		// earlier unsent file.
		return "appdriver_" + SdkUtil.hash(identity()) + "_incomplete_data";
	}

	final void save()
	{
		fileName = incompleteFileName();
		try
			{
				// The copy keeps the timestamp in the file only, out of identity and the sent
				// parameters.
				JSONObject record = new JSONObject(json.toString());
				record.put("timestamp", (int) (System.currentTimeMillis() / 1000));
				OutputStream out = DeviceInfo.context.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				try
					{
						out.write(record.toString().getBytes("UTF-8"));
					}
				finally
					{
						out.close();
					}
			}
		catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
		catch (IOException e)
			{
				SdkUtil.logError("AppDriverTrackingRecord", "failed to save", e);
			}
	}

	final void enqueue()
	{
		save();
	}

	// 送れたら未完のファイルを消し、返ってきたリダイレクト先を残す
	final void send()
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();)
			{
				String key = keys.next();
				params.put(key, json.opt(key).toString());
			}
		params.put("network_operator", DeviceInfo.networkOperator);
		params.put("sim_operator", DeviceInfo.simOperator);
		params.put("rooted", String.valueOf(DeviceInfo.rooted));
		params.put("previous_url", SdkUtil.nullToEmpty(previousUrl));
		String answer = SdkUtil.send("record", params);
		// A null answer leaves the file and the sent marks unchanged.
		if (answer == null)
			{
				return;
			}
		redirectUrl = answer.length() > 0 ? answer : null;
		DeviceInfo.context.deleteFile(incompleteFileName());
		if (isOnce())
			{
				sent().edit().putBoolean(identity(), true).commit();
			}
	}

	final boolean isSent()
	{
		// A record that is not once-only never counts as sent.
		return isOnce() && sent().getBoolean(identity(), false);
	}

	final boolean isSkipped()
	{
		return DeviceInfo.isOptedOut();
	}
}

/*
 * Runs one tracking job, picked by the constructor through mode: 1 is launch, 2 is a named custom
 * event, 3 is a kind-based event and 4 is a purchase. Nothing happens unless SdkUtil.isActive.
 * processRecord saves a record and feeds it to processTrackingFiles, and the launch job replays
 * leftover incomplete files through the same method. processTrackingFiles rebuilds each record
 * from JSON and sends the unsent ones. It then posts a browser launch through handler for the last
 * redirect URL returned. DeviceInfo.init must already have run, since DeviceInfo.context is used
 * here.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.jalnedor.appdriver.sdk.AppDriverLogIntentServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

// トラッキングデータを処理するスレッド
public final class TrackerThread extends Thread
{
	/**
	 * Bit flags read only in mode 1: bit 2 queues a TrackingRecord(2), bit 1 queues a named
	 * record, and bit 4 starts a log session.
	 */
	private int flags;
	private int mode;
	/**
	 * Package-private because LaunchBrowserRunnable reads it; while it is null, no browser is ever
	 * opened.
	 */
	Context context;
	private Handler handler;
	private String trackingName;
	private String secondaryName;
	private int kind;
	private String productName;
	private String transactionName;
	private float price;
	private int quantity;
	private String priceCurrency;

	/**
	 * Custom event with a single name, and one of the two constructors that can open a browser.
	 */
	public TrackerThread(Context c, Handler h, String tName)
	{
		this.context = c;
		this.handler = h;
		this.trackingName = tName;
		mode = 2;
	}

	/**
	 * Launch job; a null tName becomes "install" in run.
	 */
	public TrackerThread(Context c, Handler h, int _flags, String tName)
	{
		this.context = c;
		this.handler = h;
		this.flags = _flags;
		this.trackingName = tName;
		mode = 1;
	}

	/**
	 * Sets neither context nor handler, so this job never opens a browser.
	 */
	public TrackerThread(int inKind, String tName)
	{
		kind = inKind;
		trackingName = tName;
		mode = 3;
	}

	/**
	 * Context stays null here, so a redirect from this event is not opened.
	 */
	public TrackerThread(
			Handler h,
			String customEventGroup,
			String customEventName)
	{
		this.handler = h;
		this.trackingName = customEventGroup;
		this.secondaryName = customEventName;
		mode = 2;
	}

	/**
	 * Purchase job; like mode 3 it has no context, so no browser is opened.
	 */
	public TrackerThread(
			String productName,
			String transactionName,
			float price,
			int quantity,
			String priceCurrency)
	{
		this.productName = productName;
		this.transactionName = transactionName;
		this.price = price;
		this.quantity = quantity;
		this.priceCurrency = priceCurrency;
		mode = 4;
	}

	/**
	 * url keeps the last non-null redirect across files, and mode-1 records plus unknown mode-2
	 * kinds receive it as previousUrl. For files A, B and C where sending A yields x and sending C
	 * yields y, both B and C get previousUrl x, and the browser finally opens y.
	 */
	private void processTrackingFiles(List<File> files)
	{
		String url = null;
		for (File f : files)
			{
				String line = SdkUtil.readFile(f.getName());
				if (line != null)
					{
						String tmp_url;

						try
							{
								JSONObject json = new JSONObject(line);

								int tracking_mode = json
										.getInt("tracking_mode");
								TrackingRecord data = null;
								String advertisment_type = json
										.getString("advertisement");
								String requirement_type;
								// The requirement key is optional and picks the three-argument
								// record constructor.
								if (json.has("requirement"))
									{
										requirement_type = json
												.getString("requirement");
									}
								else
									{
										requirement_type = null;
									}
								int kind = json
										.getInt("advertisement_type");

								if (tracking_mode == 1)
									{
										switch (kind)
											{
											case 1:
												String trans_name = json
														.getString("transaction");
												String prod_name = json
														.getString("production");
												float price = (float) json
														.getDouble("price");
												int quantity = json
														.getInt("quantity");
												String price_cur = json
														.getString("price_currency");
												String category = "commodity";
												String date = json
														.getString("date");
												data = new TrackingRecord(
														tracking_mode,
														kind,
														prod_name,
														trans_name,
														price,
														quantity,
														price_cur,
														category,
														date);
												break;
											default:
												if (requirement_type != null)
													{
														data = new TrackingRecord(
																tracking_mode,
																advertisment_type,
																requirement_type);
													}
												else
													{
														data = new TrackingRecord(
																tracking_mode,
																advertisment_type);
													}
												break;
											}
										data.previousUrl = url;
									}
								else if (tracking_mode == 2)
									{
										// In the sandbox environment, mode-2 files are skipped
										// entirely: nothing is sent and url does not change.
										if (SdkUtil.getEnvironment().equals("sandbox"))
											{
												SdkUtil.logDebug("AppDriverTrackerThread", "GYRO don't support sandbox");
												continue;
											}
										switch (kind)
											{
											case 1:
												data = new TrackingRecord(
														tracking_mode,
														kind,
														advertisment_type);
												break;
											case 2:
												data = new TrackingRecord(
														tracking_mode,
														kind,
														advertisment_type);
												break;
											case 3:
												String trans_name = json
														.getString("transaction");
												String prod_name = json
														.getString("production");
												float price = (float) json
														.getDouble("price");
												int quantity = json
														.getInt("quantity");
												String price_cur = json
														.getString("price_currency");
												String category = "commodity";
												String date = json
														.getString("date");
												data = new TrackingRecord(
														tracking_mode,
														kind,
														prod_name,
														trans_name,
														price,
														quantity,
														price_cur,
														category,
														date);
												break;
											// Unknown kinds fall back to the same record that
											// launch flag 2 queues.
											default:
												data = new TrackingRecord(2);
												data.previousUrl = url;
												break;
											}
									}
								// The record is still built, which validates the JSON, but it is
								// not sent.
								if (DeviceInfo.trackingEnabled == null)
									{
										continue;
									}
								// Only a fresh send can produce a redirect; records that were
								// already sent or were skipped contribute no URL.
								if (data.isSent())
									{
										tmp_url = null;
									}
								else if (data.isSkipped())
									{
										tmp_url = null;
									}
								else
									{
										data.send();
										tmp_url = data.redirectUrl;
									}
							}
						catch (JSONException e)
							{
								// A missing or mistyped key lands here; that file contributes no
								// URL, and the loop goes on to the next file.
								SdkUtil.logError("AppDriverTrackerThread",
										"falied to parse json", e);
								tmp_url = null;
							}
						if (tmp_url != null)
							{
								url = tmp_url;
							}
					}
			}
		// At most one browser launch per call, for the last redirect, and only when a context
		// exists.
		if (url != null)
			{
				if (context != null)
					{
						SdkUtil.logInfo("AppDriverTrackerThread", "launch browser:" + url);
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

						if (context instanceof Activity)
							{
								// NO_HISTORY keeps the page off the back stack when an Activity
								// starts it; other contexts need NEW_TASK, because Android
								// requires it when starting an activity from outside an Activity.
								i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							}
						else
							{
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
						handler.post(new LaunchBrowserRunnable(this, i));
					}
			}
	}

	/**
	 * save writes the record under data.fileName in the app's files directory, and that single
	 * file is then sent the same way as the replayed files.
	 */
	private void processRecord(TrackingRecord data)
	{
		data.save();

		File f = DeviceInfo.context.getFileStreamPath(data.fileName);
		List<File> files = new ArrayList<File>();
		files.add(f);
		processTrackingFiles(files);
	}

	@Override
	public final void run()
	{
		if (SdkUtil.isActive())
			{
				// launch
				if (mode == 1)
					{
						if (trackingName == null)
							{
								trackingName = "install";
							}
						if ((flags & 2) == 2)
							{
								TrackingRecord data = new TrackingRecord(2);
								data.enqueue();
							}
						if ((flags & 1) == 1)
							{
								TrackingRecord data = new TrackingRecord(
										1,
										trackingName);
								data.enqueue();
							}
						if ((flags & 4) == 4)
							{

								AppDriverLogIntentServiceClient
										.startSession();
							}
						// 立ち上がったら未完のトラッキングデータを処理する。
						FilenameFilter filenameFilter = new IncompleteDataFilter(
								this);
						// Leftover files are sent oldest first, so previousUrl chaining follows
						// the order in which they were recorded.
						List<File> files = Arrays.asList(DeviceInfo.context
								.getFilesDir().listFiles(filenameFilter));

						Collections.sort(files, new TimestampComparator(this));
						processTrackingFiles(files);
					}
				// custom event
				else if (mode == 2)
					{
						// Both null and empty secondary names produce the single-name record.
						if (secondaryName == null
								|| "".equals(secondaryName))
							{

								TrackingRecord data = new TrackingRecord(
										1,
										trackingName);
								processRecord(data);
							}
						else
							{

								TrackingRecord data = new TrackingRecord(
										1,
										trackingName, secondaryName);
								processRecord(data);
							}
					}
				else if (mode == 3)
					{

						TrackingRecord data = new TrackingRecord(
								2, kind,
								trackingName);
						processRecord(data);
					}

				// purchase event
				else if (mode == 4)
					{
						// Yields a timestamp with a numeric zone offset, such as "yyyy-MM-dd
						// HH:mm:ss +0900" filled in; both records below share it.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss Z");
						String date = sdf.format(new Date());

						// A purchase is recorded twice, first as a mode-2 kind-3 record and then
						// as a mode-1 kind-1 record, matching the two purchase branches in
						// processTrackingFiles.
						TrackingRecord data = new TrackingRecord(
								2,
								3,
								productName, transactionName, price, quantity,
								priceCurrency,
								"commodity", date);
						processRecord(data);

						data = new TrackingRecord(
								1,
								1,
								productName, transactionName, price, quantity,
								priceCurrency,
								"commodity", date);
						processRecord(data);
					}
			}

	}

}

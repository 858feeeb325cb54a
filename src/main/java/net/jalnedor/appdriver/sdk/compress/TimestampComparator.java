/*
 * Sorts saved tracking files in ascending order of the integer timestamp inside each file's JSON.
 * The files are read by name through SdkUtil.readFile. The constructor argument is unused.
 */
package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

final class TimestampComparator implements Comparator<File>
{

	TimestampComparator(TrackerThread trackerThread)
	{
	}

	// timestampの昇順に並べる
	private static int compareTimestamps(File f1, File f2)
	{
		// Stays 0 for equal timestamps and also when either file fails to read or parse, so such
		// pairs count as equal.
		int rt = 0;
		try
			{
				JSONObject r1 = new JSONObject(SdkUtil.readFile(f1.getName()));
				JSONObject r2 = new JSONObject(SdkUtil.readFile(f2.getName()));
				if (r1.getInt("timestamp") > r2
						.getInt("timestamp"))
					{
						rt = 1;
					}
				else if (r1.getInt("timestamp") < r2
						.getInt("timestamp"))
					{
						rt = -1;
					}
			}
		catch (JSONException e)
			{
			}
		catch (NullPointerException e)
			{
			}
		return rt;
	}

	@Override
	public final int compare(File o1, File o2)
	{
		return compareTimestamps(o1, o2);
	}

}

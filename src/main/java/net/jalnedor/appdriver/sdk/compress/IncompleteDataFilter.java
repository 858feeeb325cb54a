/*
 * A filename filter that accepts only whole names matching the incomplete-data pattern; its
 * constructor argument is ignored.
 */
package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.io.FilenameFilter;

final class IncompleteDataFilter implements FilenameFilter
{
	IncompleteDataFilter(TrackerThread trackerThread)
	{
	}

	@Override
	public final boolean accept(File dir, String name)
	{
		return name.matches("appdriver_.*incomplete_data");
	}
}

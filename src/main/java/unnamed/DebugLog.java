/*
 * Collects timestamped debug messages in one static string until disable is called, after which
 * messages are dropped.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DebugLog
{
	private static String log = "";	
	private static boolean isIncluded = true;
	
	public static void logMessage(String message)
	{
		if (isIncluded) {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			Date date = cal.getTime();
			// Each entry is wrapped in hash marks and followed by the current date in the default
			// time zone.
			log += "\n########"+message+"#######    "+date+"\n";
		}
	}
	
	// Always turns logging off; the flag is ignored.
	public static void disable(boolean debugMode) {
		isIncluded = false;
	}
}

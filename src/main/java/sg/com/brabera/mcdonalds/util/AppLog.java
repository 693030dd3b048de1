/*
 * Writes a debug log line tagged with the caller class's simple name.
 */
package sg.com.brabera.mcdonalds.util;

import android.util.Log;

public class AppLog {

	public static void log(Class<?> source, String text) {
		Log.d(source.getSimpleName(), text);
	}
}

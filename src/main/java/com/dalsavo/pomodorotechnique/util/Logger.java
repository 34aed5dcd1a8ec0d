/*
 * Writes info logs only when AppConfig.debug is true; otherwise drops them.
 */
package com.dalsavo.pomodorotechnique.util;

import android.util.Log;

public class Logger {
	public static void logInfo(String tag, String info) {
		if (AppConfig.debug) {
			Log.i(tag, info);
		}
	}
}

package com.dalsavo.pomodorotechnique.util;

public class AppConfig {
	/**
	 * Logger.logInfo writes only while this is true.
	 */
	public static boolean debug = false;
}

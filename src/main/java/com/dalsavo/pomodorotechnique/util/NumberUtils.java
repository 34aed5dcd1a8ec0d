/*
 * Parses an int, returning 0 for null, empty or malformed text, indistinguishable from a real 0.
 */
package com.dalsavo.pomodorotechnique.util;

import android.text.TextUtils;

public class NumberUtils {

	public static int parseIntSafe(String source) {
		int result = 0;
		if (!TextUtils.isEmpty(source)) {
			try {
				result = Integer.parseInt(source);
			} catch (NumberFormatException e) {
				
			}
		}
		return result;
	}
	
}

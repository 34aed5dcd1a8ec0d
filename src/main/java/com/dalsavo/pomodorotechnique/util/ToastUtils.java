/*
 * Shows messages through one shared Toast, which init must create before any show. A different
 * message is dropped while the previous toast's estimated time has not passed. The same message is
 * shown again and restarts the window.
 */
package com.dalsavo.pomodorotechnique.util;

import android.content.Context;
import android.widget.Toast;

import com.dalsavo.pomodorotechnique.GApplication;

/**
 * 内部复用同一个Toast实例显示消息
 */
public class ToastUtils {
	private static Toast toast = null;
	
	public static void init(Context context) {
		if (toast == null) {
			toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
		}
	}
	
	public static void showToastResource(int id){
		showToast(GApplication.instance.getString(id));
	}
	
	private static String lastMessage = "";
	private static long lastShowTime = 0;
	private static long lastDuration = 0;
	
	public static void showToast(String message) {
		showToastInternal(message, Toast.LENGTH_LONG);
	}
	
	private static void showToastInternal(String message, int duration){
		if (message == null) return;
		if (System.currentTimeMillis() - lastShowTime < lastDuration
				&& !lastMessage.equals(message)) return;
		toast.setText(message);
		toast.setDuration(duration);
		toast.show();
		lastMessage = message;
		lastShowTime = System.currentTimeMillis();
		// Toast durations are flags, not milliseconds, so they are mapped to approximate times:
		// 3500 for long, 2000 for short.
		lastDuration = duration == Toast.LENGTH_LONG ? 3500 : 2000;
	}
}

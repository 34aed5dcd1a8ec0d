/*
 * Shows a message by resolving its string resource, storing the text on the activity under key
 * "031" and opening DialogActivity as a separate page.
 */
package com.dalsavo.pomodorotechnique.util;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.dalsavo.pomodorotechnique.BaseActivity;
import com.dalsavo.pomodorotechnique.ui.DialogActivity;

@SuppressLint("NewApi")
public class DialogUtils {
	/**
	 * 显示一个简单提示对话框
	 */
	public static void showDialog(BaseActivity baseActivity, int msgId) {
		showDialogWithListener(baseActivity, msgId, true, dismissListener);
	}
	
	/**
	 * 显示一个简单提示对话框
	 */
	public static void showDialogWithListener(BaseActivity baseActivity, int msgId, boolean cancelable, DialogInterface.OnClickListener listener) {
		// The message is resolved to text here, so the page receives a string rather than a
		// resource id.
		baseActivity.putData("031", baseActivity.getString(msgId));
		baseActivity.openPage(DialogActivity.class);
	}
	
	/**
	 * Shared listener that only dismisses the dialog it was clicked in.
	 */
	public static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
}

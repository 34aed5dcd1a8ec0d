/*
 * Provides helpers for trimmed TextView text and for darkening or lightening a color. It also
 * reads screen dimensions from a DisplayMetrics cached in a static field, refreshed when the
 * Context's class differs from the cached one.
 */
package com.dalsavo.pomodorotechnique.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class ScreenUtils {

	private static DisplayMetrics displayMetrics = null;
	
	/** 缓存的displayMetrics所属Context的类 */
    private static Class cachedContextClass;
    
	/**
	 * 获取TextView的文本
	 * @return 去除首尾空白后的文本内容
	 */
	public static String getTrimmedText(TextView editText){
		return editText.getText().toString().trim();
	}
	
	/**
	 * 更改颜色的深浅度，返回的颜色为不透明
	 * @param factor 小于1代表变深,大于1代表变浅
	 */
	public static int scaleColor(int color, float factor) {
		// Alpha is dropped and the result forced opaque: 0x80804020 with factor 0.5 gives channels
		// 0x40, 0x20, 0x10, so 0xff402010; Math.min caps lightened channels at 255.
		int red = (color & 0x00ff0000) >> 16;
		int green = (color & 0x0000ff00) >> 8;
		int blue = color & 0x000000ff;
		red = Math.min(255, (int) (red * factor));
		green = Math.min(255, (int) (green * factor));
		blue = Math.min(255, (int) (blue * factor));
		color = 0xff000000 + (red << 16) + (green << 8) + blue;
		return color;
	}
	
	public static int getShortSide(Context context){
		// The null check comes first so cachedContextClass is never dereferenced before the cache
		// is filled.
		if (displayMetrics == null ||  !cachedContextClass.equals(context.getClass()) ) {
			displayMetrics = context.getResources().getDisplayMetrics();
			cachedContextClass = context.getClass();
		}
		// Orientation does not matter: 1080 by 1920 and 1920 by 1080 both give 1080.
		int shortSide = displayMetrics.widthPixels > displayMetrics.heightPixels ?
				displayMetrics.heightPixels : displayMetrics.widthPixels;
		return shortSide;
	}
	
	public static int getLongSide(Context context){
		if (displayMetrics == null ||  !cachedContextClass.equals(context.getClass()) ) {
			displayMetrics = context.getResources().getDisplayMetrics();
			cachedContextClass = context.getClass();
		}
		int longSide = displayMetrics.widthPixels > displayMetrics.heightPixels ?
				displayMetrics.widthPixels : displayMetrics.heightPixels;
		return longSide;
	}
	
	public static float getDensity(Context context){
		if (displayMetrics == null ||  !cachedContextClass.equals(context.getClass()) ) {
			displayMetrics = context.getResources().getDisplayMetrics();
			cachedContextClass = context.getClass();
		}
		float density = context.getResources().getDisplayMetrics().density;
		return density;
	}
}

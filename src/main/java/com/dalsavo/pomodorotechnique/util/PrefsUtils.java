/*
 * Reads and writes key-value pairs in one private SharedPreferences file named by preferencesName,
 * fetching it anew on each call. Reads return a default when the key is absent, and writes use
 * commit, which saves before returning. Objects are stored as Base64 text of their Java
 * serialization. loadObject reverses saveObject and returns null when a key is absent or decoding
 * fails.
 */
package com.dalsavo.pomodorotechnique.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

/**
 * 存储键值对的类，使用sharedPreferences作为存储载体
 */
public class PrefsUtils {
	
	/**
	 * Every method reads this one name, so changing it leaves previously saved values in a file
	 * nothing reads.
	 */
	private static String preferencesName = "Constant";
	
	/**
	 * 获取存储的字符串
	 * @return 如果不存在则返回空字符串
	 */
	public static String getString2(Context context, String key){
		SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	
	/**
	 * 获取存储的布尔型
	 * @return 如果不存在返回false
	 */
	public static boolean getBoolean2(Context context, String key){
		return getBooleanOrDefault(context, key, false);
	}
	
	public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue){
		SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defaultValue);
	}
	
	/**
	 * 获取存储的整型
	 * @param defaultValue 当值不存在时返回的默认值
	 */
	public static int getInt2(Context context, String key, int defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		return preferences.getInt(key, defaultValue);
	}
	
	public static void saveString(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putString(key, value); 
		editor.commit();
	}
	
	public static void saveBoolean(Context context, String key, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit(); 
		editor.putBoolean(key, value); 
		editor.commit();
	}
	
	/**
	 * 保存一个对象，参数类必须实现Serializable接口
	 * @param value 必须实现Serializable接口的类的实例，否则调用此方法后无影响
	 */
	public static void saveObject(Context context, String key, Object value) {
		SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit(); 
		// A null string removes the key in SharedPreferences, so loadObject later sees the empty
		// default and returns null.
		if (value == null) {
			editor.putString(key, null);
			editor.commit();
		} else {
			// A value that is not Serializable throws NotSerializableException, an IOException, so
			// it is caught and nothing is written.
			try {
				ByteArrayOutputStream boas = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(boas);
				oos.writeObject(value);// 把对象写到oos中
				byte[] byteArray = boas.toByteArray();
				// Base64 turns the binary stream into text a string preference can hold; decode in
				// loadObject uses the same DEFAULT flags.
				String valueStr = new String(Base64.encode(byteArray, Base64.DEFAULT));
				editor.putString(key, valueStr);
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The cast to T is unchecked, so a stored object of another type fails with ClassCastException
	 * at the caller's assignment, not here.
	 */
	public static <T extends Object> T loadObject(Context context, String key) {
		T obj = null;
		SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		try {
			String dataStr = preferences.getString(key, "");
			if (dataStr.length() != 0) {
				byte[] b = Base64.decode(dataStr, Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				ObjectInputStream ois = new ObjectInputStream(bais);
				obj = (T) ois.readObject();// 再把对象强制转换后返回
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static void saveInt(Context context, String key, int value){
		SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
}

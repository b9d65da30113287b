/*
 * Static helpers keep a PIN string, a failed-try counter and a photo Uri in one private
 * SharedPreferences file named private_message_pin, alongside a fixed map from setting keys to
 * small integer groups. Each call reopens that file through the given Context, so the methods
 * share state only through its stored keys. Writers use commit(), which writes synchronously, and
 * report true unless an exception is thrown.
 */
package com.teltario.privatepin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class PrivatePreferenceManager {

	/**
	 * Public and mutable, filled once by the static block below; four profile keys all map to 4,
	 * so a value does not identify a single key.
	 */
	public static final HashMap<String,Integer> PRIVATE_SETTINGS_MAP = new HashMap<String,Integer>();
	
	private static final String TAG = PrivatePreferenceManager.class.getSimpleName();
	
	static {
		PRIVATE_SETTINGS_MAP.put("key_always_block_calls", 1);
		PRIVATE_SETTINGS_MAP.put("key_hide_caller_number", 2);
		PRIVATE_SETTINGS_MAP.put("key_custom_profile_switch", 3);
		PRIVATE_SETTINGS_MAP.put("key_custom_profile_name", 4);
		PRIVATE_SETTINGS_MAP.put("key_custom_profile_photo", 4);
		PRIVATE_SETTINGS_MAP.put("key_custom_profile_phone", 4);
		PRIVATE_SETTINGS_MAP.put("key_custom_profile_phone_category", 4);
	}
	
	/**
	 * Any stored string counts as a set PIN; only an absent key gives false.
	 */
	public static boolean isPinSet(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("private_message_pin", Context.MODE_PRIVATE);
		String encryptedPin = sp.getString("key_private_pin", null);
		if (encryptedPin != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean setPin(Context context, String pin) {
		
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences("private_message_pin", Context.MODE_PRIVATE);
		try {
			// The string is stored exactly as passed; nothing here transforms it.
			sp.edit().putString("key_private_pin", pin).commit();
			result = true;
		} catch (Exception e) {
			Log.d(TAG, "Failed to set private pin...");
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns null until setPin has stored a value.
	 */
	public static String getPin(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("private_message_pin", Context.MODE_PRIVATE);
		String encryptedPin = sp.getString("key_private_pin", null);
		
		return encryptedPin;
	}
	
	public static boolean increaseTryCount(Context context) {
		
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences("private_message_pin", Context.MODE_PRIVATE);
		// An absent count reads as 0, so the first call stores 1; after three calls with no reset
		// the stored count is 3.
		int tryCount = sp.getInt("key_try_count", 0);
		try {
			sp.edit().putInt("key_try_count", tryCount + 1).commit();
			result = true;
		} catch (Exception e) {
			Log.d(TAG, "Failed to increase try count...");
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static boolean resetTryCount(Context context) {
		
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences("private_message_pin", Context.MODE_PRIVATE);
		try {
			// Stores 0 rather than removing the key; getTryCount reads either case as 0.
			sp.edit().putInt("key_try_count", 0).commit();
			result = true;
		} catch (Exception e) {
			Log.d(TAG, "Failed to increase try count...");
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static int getTryCount(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("private_message_pin", Context.MODE_PRIVATE);
		return sp.getInt("key_try_count", 0);
	}
	
	public static boolean updateTakePictureUri(Context context, Uri value) {
		
		boolean result = false;
		SharedPreferences sp = context.getSharedPreferences("private_message_pin", Context.MODE_PRIVATE);
		try {
			// A null Uri removes the key, so getTakePictureUri then returns null.
			if (value != null) {
				sp.edit().putString("key_taken_photo_uri", value.toString()).commit();
			} else {
				sp.edit().remove("key_taken_photo_uri").commit();
			}
			result = true;
		} catch (Exception e) {
			Log.d(TAG, "Failed to insert the taken photo uri...");
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static Uri getTakePictureUri(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("private_message_pin", Context.MODE_PRIVATE);
		String uriStr = sp.getString("key_taken_photo_uri", null);
		if (uriStr != null) {
			// Rebuilds the Uri from the toString() form written by updateTakePictureUri.
			return Uri.parse(uriStr);
		} else {
			return null;
		}
	}
}

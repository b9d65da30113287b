package com.teltario.privatepin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.mms.util.MmsLog;

import java.util.HashMap;

public class PinPrefs
{
  private static final String TAG = PinPrefs.class.getSimpleName();
  private static final String PREFS_NAME = "private_message_pin";
  private static final String KEY_PRIVATE_PIN = "key_private_pin";
  private static final String KEY_TRY_COUNT = "key_try_count";
  private static final String KEY_TAKEN_PHOTO_URI = "key_taken_photo_uri";

  public static final String PRI_CAT_SWITCH = "key_custom_profile_switch";
  public static final String PRI_CAT_PHOTO = "key_custom_profile_photo";
  private static final String PRI_CAT_NAME = "key_custom_profile_name";
  private static final String PRI_CAT_PHONE = "key_custom_profile_phone";
  private static final String PRI_CAT_PHONE_CAT = "key_custom_profile_phone_category";
  private static final String KEY_ALWAYS_BLOCK_CALLS = "key_always_block_calls";
  private static final String KEY_HIDE_CALLER_NUMBER = "key_hide_caller_number";

  public static final HashMap<String, Integer> keyCategories = new HashMap<String, Integer>();
  static
  {
    keyCategories.put(KEY_ALWAYS_BLOCK_CALLS, 1);
    keyCategories.put(KEY_HIDE_CALLER_NUMBER, 2);
    keyCategories.put(PRI_CAT_SWITCH, 3);
    keyCategories.put(PRI_CAT_NAME, 4);
    keyCategories.put(PRI_CAT_PHOTO, 4);
    keyCategories.put(PRI_CAT_PHONE, 4);
    keyCategories.put(PRI_CAT_PHONE_CAT, 4);
  }

  /**
   * Saves the pin to the preferences.
   *
   * @param context, current context.
   * @param pin, pin string to save.
   * @return true if save success, false if failed.
   * @see #getPin(android.content.Context)
   */
  public static boolean savePin(Context context, String pin) {
      boolean result = false;

      SharedPreferences prefs = context.getSharedPreferences(
              PREFS_NAME, Context.MODE_PRIVATE);
      try {
          prefs.edit().putString(KEY_PRIVATE_PIN, pin).commit();
          result = true;
      } catch (Exception e) {
          MmsLog.d(TAG, "Failed to set private pin...");
          e.printStackTrace();
      }

      return result;
  }

  /**
   * Increase the try count.
   *
   * @param context, current context.
   * @return true if success, false if not.
   * @see #getTryCount(android.content.Context)
   */
  public static boolean increaseTryCount(Context context) {
      boolean result = false;

      SharedPreferences prefs = context.getSharedPreferences(
              PREFS_NAME, Context.MODE_PRIVATE);
      int count = prefs.getInt(KEY_TRY_COUNT, 0);
      try {
          prefs.edit().putInt(KEY_TRY_COUNT, ++count).commit();
          result = true;
      } catch (Exception e) {
          MmsLog.d(TAG, "Failed to increase try count...");
          e.printStackTrace();
      }

      return result;
  }

  /*
   * Reset the try count to 0.
   *
   */
  public static boolean resetTryCount(Context context) {
      boolean result = false;

      SharedPreferences prefs = context.getSharedPreferences(
              PREFS_NAME, Context.MODE_PRIVATE);
      try {
          prefs.edit().putInt(KEY_TRY_COUNT, 0).commit();
          result = true;
      } catch (Exception e) {
          MmsLog.d(TAG, "Failed to increase try count...");
          e.printStackTrace();
      }

      return result;
  }

  /**
   * Gets the try count saved in the preferences.
   *
   * @param context, current context.
   * @return integer of the try count.
   * @see #increaseTryCount(android.content.Context)
   */
  public static int getTryCount(Context context) {
      SharedPreferences prefs = context.getSharedPreferences(
              PREFS_NAME, Context.MODE_PRIVATE);
      return prefs.getInt(KEY_TRY_COUNT, 0);
  }

  public static Uri getTakenPhotoUri(Context context)
  {
    Uri uri = null;

    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String uriValue = prefs.getString(KEY_TAKEN_PHOTO_URI, null);
    if (uriValue != null)
      uri = Uri.parse(uriValue);
    return uri;
  }

  public static boolean saveTakenPhotoUri(Context context, Uri uri)
  {
    boolean result = false;

    SharedPreferences prefs = context.getSharedPreferences(
           PREFS_NAME, Context.MODE_PRIVATE);
    try
    {
      SharedPreferences.Editor editor = prefs.edit();
      if(uri == null)
        editor.remove(KEY_TAKEN_PHOTO_URI).commit();
      else
        editor.putString(KEY_TAKEN_PHOTO_URI, uri.toString()).commit();

      result = true;
    }
    catch (Exception e)
    {
      MmsLog.d(TAG, "Failed to insert the taken photo uri...");
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Checks if the pin has been set.
   *
   * @param context, current context.
   * @return true if pin exists, false if not.
   */
  public static boolean hasPin(Context context) {
      SharedPreferences prefs = context.getSharedPreferences(
              PREFS_NAME, Context.MODE_PRIVATE);
      return prefs.getString(KEY_PRIVATE_PIN, null) != null;
  }

  /**
   * Gets the pin saved in preference
   *
   * @param context, current context.
   * @return pin string.
   * @see #savePin(android.content.Context,String)
   */
  public static String getPin(Context context) {
      SharedPreferences prefs = context.getSharedPreferences(
              PREFS_NAME, Context.MODE_PRIVATE);
      return prefs.getString(KEY_PRIVATE_PIN, null);
  }
}

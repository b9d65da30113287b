/*
 * Finds the name of a system setting that switches analytics on by reading a static field of
 * Settings.System through reflection, then reads that setting or watches its URI. If the field
 * cannot be resolved, the key stays null. In that case reading always returns false and
 * registration does nothing, so analytics stay off.
 */
package com.android.mms.analytics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.android.mms.util.MmsLog;

import java.lang.reflect.Field;

public class AnalyticsSettings {
    private static String analyticsSettingKey = null;

    static {
        // Every failure is only logged and leaves the key null.
        try {
            Class<?> clazz = Class.forName("android.provider.Settings$System");
            Field field = clazz.getField("ASUS_ANALYTICS");
            // The field is static, so the object argument to get is ignored.
            analyticsSettingKey = (String) field.get(String.class);
        } catch (IllegalArgumentException e) {
            MmsLog.e("AnalyticsReflectionUtility", "settings caught IllegalArgumentException ", e);
        } catch (IllegalAccessException e) {
            MmsLog.e("AnalyticsReflectionUtility", "settings caught IllegalAccessException ", e);
        } catch (NoSuchFieldException e) {
            MmsLog.e("AnalyticsReflectionUtility", "settings caught NoSuchFieldException ", e);
        } catch (ClassNotFoundException e) {
            MmsLog.e("AnalyticsReflectionUtility", "settings caught ClassNotFoundException ", e);
        } catch (Exception e) {
            MmsLog.e("AnalyticsReflectionUtility", "settings caught Exception ", e);
        }
    }

    public static boolean getEnableAsusAnalytics(Context context) {
        if (analyticsSettingKey != null) {
            // Only the value 1 counts as enabled; a missing setting falls back to 0 and so reads
            // as disabled.
            return ( Settings.System.getInt(context.getContentResolver(), analyticsSettingKey, 0) == 1);
        }
        return false;
    }

    public static void registerContentObserver(Context context,
            ContentObserver contentObserver) {
        if (analyticsSettingKey != null && context != null) {
            Uri uri = Settings.System.getUriFor(analyticsSettingKey);
            ContentResolver resolver = context.getContentResolver();

            // Passing false for descendants means only this exact setting URI triggers the
            // observer.
            resolver.registerContentObserver(uri, false, contentObserver);
        }
    }

    public static void unregisterContentObserver(Context context,
            ContentObserver contentObserver) {
        ContentResolver resolver = context.getContentResolver();
        resolver.unregisterContentObserver(contentObserver);
    }
}

package com.android.mms.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Runtime permission checks. Without the required permissions the app starts no messaging
 * component and the screens hand over to PermissionCheckActivity.
 */
public class PermissionUtils {
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE };

    // Runtime permissions came with Android M; before that everything is granted at install.
    public static boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOverlayPermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // CarrierConfigManager, whose values the MMS config merges in, exists from Android M on.
    public static boolean hasSystemCarrierConfig() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String[] getUngrantedPermissions(Context context, String[] permissions) {
        ArrayList<String> ungranted = new ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                ungranted.add(permission);
            }
        }
        return ungranted.toArray(new String[ungranted.size()]);
    }

    public static boolean hasRequiredPermissions(Context context) {
        return getUngrantedPermissions(context, REQUIRED_PERMISSIONS).length == 0;
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    // The private group takes a photo of whoever enters a wrong PIN and stores it.
    public static boolean hasPrivatePinPermission(Context context) {
        return hasCameraPermission(context);
    }

    public static boolean hasPrivatePinDataPermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}

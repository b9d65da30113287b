package com.android.mms;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The host's part before the app starts. Robolectric creates this class in place of MmsApp (its
 * Test<Application> rule), so it runs first in the start and in every test: as on a phone where the
 * app is the default SMS app, that role is set, the permissions of the manifest are granted and the
 * phone's media provider app is installed. The device is the emulator (brand "Android").
 * MmsApp.onCreate then runs unchanged.
 */
public class TestMmsApp extends MmsApp {
    @Override
    public void onCreate() {
        ShadowSystemProperties.override("ro.product.brand", "Android");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(getPackageName());
        PackageInfo media = new PackageInfo();
        media.packageName = "com.android.providers.media";
        shadowOf(getPackageManager()).installPackage(media);
        try {
            shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

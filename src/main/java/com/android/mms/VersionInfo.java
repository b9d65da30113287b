/*
 * Carries a package's version name and code, copied from a PackageInfo, falling back to "not
 * available" and -1 when that PackageInfo is null, as PackageVersionManager.getVersionInfo passes
 * it after a failed lookup.
 */
package com.android.mms;

import android.content.pm.PackageInfo;

public class VersionInfo {
    int mVersionCode;
    String mVersionName;
    final PackageVersionManager manager;
    
    public String getVersionName() {
        return mVersionName;
    }
    
    public int getVersionCode() {
        return mVersionCode;
    }
    
    public VersionInfo(PackageVersionManager manager, PackageInfo pack) {

       
        super();
        this.manager = manager;
        mVersionName = "not available";
        mVersionCode = -1;
        if (pack != null) {
         
            mVersionName = pack.versionName;
            mVersionCode = pack.versionCode;
        }
    }
}

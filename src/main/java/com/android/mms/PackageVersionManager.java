/*
 * Keeps one process-wide instance that looks up the version name and code of four packages: this
 * app, a contacts package, a launcher package and the cell broadcast receiver. init() calls
 * refreshVersion for indices 0 to 3. Each call asks the PackageManager through getVersionInfo,
 * stores the result in a static field and logs it. The getters only return those statics, so each
 * yields null until init() or the matching refreshVersion has run. A package that cannot be found
 * still yields a VersionInfo, holding the fallback values.
 */
package com.android.mms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.android.mms.util.MmsLog;

public class PackageVersionManager {
    private static PackageVersionManager sInstance = null;
    /**
     * Set only by the constructor, so it keeps the context from the first getInstance call for the
     * life of the process.
     */
    private static Context mContext;
    /**
     * This and the three fields below are static, so every caller sees the values from the latest
     * refreshVersion for that index.
     */
    private static VersionInfo sCurrentInfo;
    private static VersionInfo sContactsInfo;
    private static VersionInfo sLauncherInfo;
    private static VersionInfo sCellBroadcastInfo;
    
    private void logVersion(String s, VersionInfo v) {
        MmsLog.debug("PackageVersionManager", new StringBuilder().append("pkg name = ").append(s).append(", versionName = ").append(v.mVersionName).append(", versionCode = ").append(v.mVersionCode).toString());
    }
    
    public VersionInfo getContactsInfo() {
        return sContactsInfo;
    }
    
    public VersionInfo getCurrentInfo() {
        return sCurrentInfo;
    }
    
    public VersionInfo getLauncherInfo() {
        return sLauncherInfo;
    }
    
    public VersionInfo getCellBroadcastInfo() {

        return sCellBroadcastInfo;
    }
    
    /**
     * Creates the instance on the first call only; a context passed on any later call is ignored.
     */
    public static PackageVersionManager getInstance(Context c) {

        if(sInstance == null)
        sInstance = new PackageVersionManager(c);
        return sInstance;
    }
    
    private PackageVersionManager(Context c) {
        super();
        mContext = c;
    }
    
    public void init() {
        this.refreshVersion(0);
        this.refreshVersion(1);
        this.refreshVersion(2);
        this.refreshVersion(3);
    }
    
    /**
     * A failed lookup, such as a package that is not installed, is logged and leaves p null. The
     * returned VersionInfo then carries "not available" and -1 instead of an exception reaching
     * the caller.
     */
    public VersionInfo getVersionInfo(String s) {
        PackageInfo p = null;
        
        try {
             p = mContext.getPackageManager().getPackageInfo(s, 0);
        }catch (Exception e) {
                MmsLog.error("PackageVersionManager", new StringBuilder().append("Fail to get app version, pkgName = ").append(s).toString());
            }
    
   
        VersionInfo versionInfo = new VersionInfo(this, p);
        return versionInfo;
    
    }
    
    /**
     * count selects the package: 0 is this app's own package, 1 contacts, 2 launcher and 3 the
     * cell broadcast receiver. Any other value logs a warning and returns without changing a
     * field.
     */
    public void refreshVersion(int count) {
        String s = null;
        VersionInfo v = null;

        MmsLog.debug("PackageVersionManager", new StringBuilder().append("[refreshVersion] pkg = ").append(count).toString());
     
        switch (count) {
            case 0: {
                
                // Reads the package name at run time, so index 0 always describes the running app.
                String s2 = mContext.getPackageName();
                sCurrentInfo = null;
                sCurrentInfo = this.getVersionInfo(s2);
                s = s2;
                v = sCurrentInfo;
                break;
            }
            case 1: {
                s = "com.teltario.contacts";
                sContactsInfo = this.getVersionInfo(s);
                v = sContactsInfo;
                break;
            }
            
            case 2: {
                s = "com.teltario.launcher";
                sLauncherInfo = this.getVersionInfo(s);
                v = sLauncherInfo;
                break;
            }
            
            case 3: {
                s = "com.android.cellbroadcastreceiver";
                sCellBroadcastInfo = this.getVersionInfo(s);
                v = sCellBroadcastInfo;
                break;
            }
            default: {
                MmsLog.warn("PackageVersionManager", "[refreshVersion] unsupported package");
                return;
            }
              
        }
        
        // Every matched case sets v from getVersionInfo, which always returns a new object, so
        // indices 0 to 3 are logged whenever s is non-empty.
        if (v != null && !TextUtils.isEmpty(((CharSequence)s))) {
            this.logVersion(s, v);
        }
    }
}

/*
 * Loads typefaces from the assets of one installed package on a background thread and reports
 * whether any were found.
 */
package com.android.mms.ui.fonts;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;

class FontPackageLoadTask extends AsyncTask<Void, Void, Boolean> {
	final String packageName;
	final FontPackageScanner scanner;

	FontPackageLoadTask(FontPackageScanner fontScanner, String pack_name) {
		scanner = fontScanner;
		packageName = pack_name;
	}

	/**
	 * The package's resources are read and searched first through sourceDir, for packages with the
	 * prefix below, and then through publicSourceDir.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;

		try {
			ApplicationInfo appInfo = scanner.mPackageManager
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Resources res;
			String publicSourceDir = appInfo.publicSourceDir;

			// Monotype font packages are first read through their sourceDir
			if (this.packageName.startsWith("com.monotype.android.font.")) {
				// The original publicSourceDir is saved above and put back before the second
				// attempt.
				appInfo.publicSourceDir = appInfo.sourceDir;
				res = scanner.mPackageManager.getResourcesForApplication(appInfo);

				synchronized (scanner.typefaces) {
					// The lock serializes access to the typeface collection shared by every task
					// of this scanner.
					result |= scanner.typefaces.findTypefaces(res.getAssets(), packageName);
				}

				// A hit here ends the task with true; a miss falls through to the normal path.
				if (result) {
					return Boolean.valueOf(result);
				}
			}

			appInfo.publicSourceDir = publicSourceDir;
			res = scanner.mPackageManager.getResourcesForApplication(appInfo);

			synchronized (scanner.typefaces) {
				result = scanner.typefaces.addTypefaces(res.getAssets(), packageName);
			}
		} catch (Exception e) {
			// Any failure, including an unknown package name from getApplicationInfo, leaves the
			// result false.
			e.printStackTrace();
		}

		return Boolean.valueOf(result);
	}
}

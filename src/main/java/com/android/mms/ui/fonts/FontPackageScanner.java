package com.android.mms.ui.fonts;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The font manager of FontManagerService: scans the installed font packages
 * ("com.monotype.android.font.*") on a worker thread, one FontPackageLoadTask per package, and
 * keeps the fonts found after the system default.
 */
class FontPackageScanner {
	private static final String FONT_PACKAGE_PREFIX = "com.monotype.android.font.";

	final PackageManager mPackageManager;
	final Typefaces typefaces = new Typefaces();
	final List<Font> fonts = Collections.synchronizedList(new ArrayList<Font>());
	private final FontManagerService service;
	private volatile boolean scanning;
	private volatile boolean loaded;

	FontPackageScanner(FontManagerService service) {
		this.service = service;
		mPackageManager = service.getPackageManager();
		fonts.add(new Font("", "", "default", service.getString(R.string.font_style_default), false, 0));
	}

	Font getFont(int index) {
		return index >= 0 && index < fonts.size() ? fonts.get(index) : null;
	}

	String getFontName(int index) {
		Font font = getFont(index);
		return font == null ? null : font.getFileName();
	}

	/**
	 * scheme 0 looks the value up among the package names, any other among the font names.
	 */
	boolean isFontInstalled(int scheme, String value) {
		synchronized (fonts) {
			for (Font font : fonts) {
				if (value.equals(scheme == 0 ? font.getPackageName() : font.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	void updateFonts(List<Font> updateFonts) {
		synchronized (fonts) {
			fonts.clear();
			fonts.addAll(updateFonts);
		}
	}

	boolean isScanning() {
		return scanning;
	}

	boolean isLoaded() {
		return loaded;
	}

	void stopScanning() {
		scanning = false;
	}

	void rescan() {
		stopScanning();
		startScanning();
	}

	void startScanning() {
		if (scanning) {
			return;
		}
		scanning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				scan();
			}
		}, "FontPackageScanner").start();
	}

	private void scan() {
		service.notifyCallbacks(0, null);
		List<String> packages = new ArrayList<String>();
		for (PackageInfo info : mPackageManager.getInstalledPackages(0)) {
			if (info.packageName.startsWith(FONT_PACKAGE_PREFIX)) {
				packages.add(info.packageName);
			}
		}
		synchronized (typefaces) {
			typefaces.found.clear();
		}
		int loadedPackages = 0;
		for (int i = 0; i < packages.size() && scanning; i++) {
			try {
				if (new FontPackageLoadTask(this, packages.get(i))
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get()) {
					loadedPackages++;
				}
			} catch (Exception e) {
				MmsLog.w("FontPackageScanner", "loading " + packages.get(i) + " failed", e);
			}
			service.notifyCallbacks(1, new String[] { String.valueOf((i + 1) * 100 / packages.size()),
					packages.get(i), String.valueOf(loadedPackages) });
		}
		synchronized (typefaces) {
			synchronized (fonts) {
				fonts.subList(1, fonts.size()).clear();
				fonts.addAll(typefaces.found);
			}
		}
		loaded = true;
		scanning = false;
		service.notifyCallbacks(2, null);
	}

	/**
	 * The typefaces found during a scan: font files (.ttf, .otf) in a package's assets.
	 */
	static class Typefaces {
		final List<Font> found = new ArrayList<Font>();

		/** Font packages of the FlipFont kind keep their files in assets/fonts. */
		boolean findTypefaces(AssetManager assets, String packageName) {
			return add(assets, packageName, "fonts");
		}

		boolean addTypefaces(AssetManager assets, String packageName) {
			return add(assets, packageName, "fonts") || add(assets, packageName, "");
		}

		private boolean add(AssetManager assets, String packageName, String dir) {
			boolean added = false;
			try {
				for (String file : assets.list(dir)) {
					if (file.endsWith(".ttf") || file.endsWith(".otf")) {
						String name = file.substring(0, file.length() - 4);
						found.add(new Font(packageName, dir.isEmpty() ? file : dir + "/" + file,
								name, name, true, found.size() + 1));
						added = true;
					}
				}
			} catch (IOException e) {
				MmsLog.w("FontPackageScanner", "no assets in " + packageName, e);
			}
			return added;
		}
	}
}

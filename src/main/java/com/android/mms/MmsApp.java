/*
 * Application object that sets up process-wide messaging state at start and holds state and
 * helpers shared by activities. onCreate records itself as the static instance, picks pad or phone
 * screen mode from screen size, registers a country listener and creates the two memory caches. It
 * runs initMessaging and the background template load only when the required permissions are held,
 * then loads theme colors. Static fields keep screen mode, draft and selected thread ids and
 * composer flags for the whole process behind logging getters and setters. Theme helpers read one
 * customized color from shared preferences, fall back to resource colors, and match it against
 * themeColors to choose a status bar color and a theme style.
 */
package com.android.mms;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.drm.DrmManagerClient;
import android.graphics.Color;
import android.location.Country;
import android.location.CountryDetector;
import android.location.CountryListener;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.mms.analytics.AnalyticsObserver;
import com.android.mms.analytics.AnalyticsSettings;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.drm.DrmUtils;
import com.android.mms.media.ConfigChangeHandler;
import com.android.mms.model.RestrictionDialog;
import com.android.mms.observer.BlockCheckObserver;
import com.android.mms.transaction.MmsSystemEventReceiver;
import com.android.mms.transaction.SmsReceiver;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.ui.MessageListAdapter;
import com.android.mms.ui.RecentContactsManager;
import com.android.mms.util.AttachmentHelper;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.ImsiCache;
import com.android.mms.util.MemoryCacheManager;
import com.android.mms.util.MessageSettingsStore;
import com.android.mms.util.MmsDownloadManager;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PackageChangeReceiver;
import com.android.mms.util.PermissionUtils;
import com.android.mms.util.SecondaryCacheManager;
import com.teltario.message.R;

import java.util.Locale;

public class MmsApp extends Application {
	/**
	 * Created in onCreate before any permission check, so onLowMemory can always forward to it and
	 * to the secondary cache.
	 */
	private MemoryCacheManager cacheManager;

	private SecondaryCacheManager secondaryCacheManager;

	private DrmManagerClient drmManager;

	/**
	 * Most recent RestrictionDialog made by createComposerModel; null before the first call.
	 */
	private RestrictionDialog composerModel;

	private TelephonyManager mTelephonyManager;

	private CountryDetector countryDetector;
	/**
	 * Written by CountryChangeListener on the main looper and filled lazily by getCountryIso;
	 * stays null until a country is known.
	 */
	String countryIso;

	private CountryListener countryListener;
	/**
	 * Set in onCreate; getInstance returns null before then.
	 */
	private static MmsApp instance = null;
	/**
	 * Registered in initMessaging only when block support was detected.
	 */
	private static BlockCheckObserver mmsContentObserver;

	private static AnalyticsObserver settingsObserver;

	public static boolean featureEnabled = true;

	// this variable is used to record last screen state
	public static int lastScreen = 0;
	// this variable is used to record now screen state
	public static int nowScreen = 0;

	/**
	 * These thread ids and the flags below are process-wide statics that keep their values until a
	 * setter runs or the process restarts; onCreate resets only the two screen fields.
	 */
	public static long draftThreadId = 0;

	// records the selected thread id when sending a dds sms
	public static long selectedThreadId = 0;

	// this variable is used to mark the Activity which is being selected as
	// Default SMS Application is or not
	public static boolean isDDS = false;
	// this variable is used to mark isSaving thread is Saving or not
	// if isSaving == true, means be pending thread is saving message
	// if isSaving == false, means be pending thread message is save complete
	public static boolean isSaving = false;
	/* whether the new message composer is chosen */
	public static boolean isNewComposer = false;

	public static boolean isScreenLarge = false;

	/**
	 * Read once, when the class is initialized.
	 */
	public static int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * Filled from resources by loadThemeResources, so getSmsAccentTable returns null before
	 * onCreate has run it.
	 */
	private static String[] smsAccentTable = null;

	public static String[] getSmsAccentTable() {
		return smsAccentTable;
	}

	/**
	 * True only for API level 21 exactly; level 22 returns false.
	 */
	public static boolean isAndroidLollipop() {
		// Check Android Lollipop or not.
		return sdkVersion == 21;
	}

	/**
	 * Eight color resources, one per theme. loadThemeResources reads indexes 0 to 7 one by one, so
	 * a new entry also needs a matching line there; the theme style names use the same index.
	 */
	private static final int[] themeColorResIds = {
			com.teltario.message.R.color.asus_message_statusbar_color_theme_0,
			com.teltario.message.R.color.asus_message_statusbar_color_theme_1,
			com.teltario.message.R.color.asus_message_statusbar_color_theme_2,
			com.teltario.message.R.color.asus_message_statusbar_color_theme_3,
			com.teltario.message.R.color.asus_message_statusbar_color_theme_4,
			com.teltario.message.R.color.asus_message_statusbar_color_theme_5,
			com.teltario.message.R.color.asus_message_statusbar_color_theme_6,
			com.teltario.message.R.color.asus_message_statusbar_color_theme_7 };
	/**
	 * Resolved colors in the same order as themeColorResIds, and null until loadThemeResources
	 * runs. Positions in this array are the theme indexes returned by getThemeIndex and used by
	 * applyCustomTheme.
	 */
	public static int[] themeColors = null;

	// Adds one custom tab per title; the tab at highlightIndex gets a gray title.
	public static void addActionBarTabs(Activity activity, int tabLayoutId,
			int titleLayoutId, String[] titles,
			ActionBar.TabListener[] listeners, int highlightIndex) {
		// Returns without adding any tab when an argument is null.
		if (activity == null || titles == null || listeners == null) {
			return;
		}

		ActionBar actionBar = activity.getActionBar();
		// Tab i pairs titles[i] with listeners[i], so differing lengths or a missing action bar
		// add nothing.
		if (actionBar == null || titles.length != listeners.length) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(activity);
		int actionBarHeight = getActionBarHeight(activity);

		for (int index = 0; index < titles.length; index++) {
			// Inflated without a parent, so layout params on the layout's root are not applied;
			// the minimum height makes each tab as tall as the action bar.
			View tabView = inflater.inflate(tabLayoutId, null);
			tabView.setMinimumHeight(actionBarHeight);

			// The inflated children are discarded and replaced by one title view; a tab root that
			// is not a ViewGroup is added with no title. A highlightIndex outside 0 to length-1,
			// such as -1, highlights no tab.
			if (tabView instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) tabView;
				group.removeAllViews();
				TextView title = (TextView) inflater.inflate(titleLayoutId,
						null);
				title.setText(titles[index]);
				if (index == highlightIndex) {
					title.setTextColor(Color.GRAY);
				}
				group.addView(title);
			}

			// Tabs are appended after any existing ones, so a second call adds a second set.
			actionBar.addTab(actionBar.newTab().setCustomView(tabView)
					.setTabListener(listeners[index]));
		}
	}

	// Replaces the titles of the existing custom tabs.
	public static void updateActionBarTabs(Activity activity,
			int titleLayoutId, String[] titles, int highlightIndex) {
		if (activity == null || titles == null) {
			return;
		}

		ActionBar actionBar = activity.getActionBar();
		// Works only when the bar already has exactly one tab per title, as left by
		// addActionBarTabs; tab listeners are not changed.
		if (actionBar == null || titles.length != actionBar.getTabCount()) {
			return;
		}

		int actionBarHeight = getActionBarHeight(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);

		for (int index = 0; index < titles.length; index++) {
			// Reuses each tab's custom view and rebuilds its title as addActionBarTabs does, so
			// passing a new highlightIndex moves the gray title.
			View tabView = actionBar.getTabAt(index).getCustomView();
			tabView.setMinimumHeight(actionBarHeight);

			if (tabView instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) tabView;
				group.removeAllViews();
				TextView title = (TextView) inflater.inflate(titleLayoutId,
						null);
				title.setText(titles[index]);
				if (index == highlightIndex) {
					title.setTextColor(Color.GRAY);
				}
				group.addView(title);
			}
		}
	}

	/**
	 * No range check: values other than 0, 1 and 2 are stored and log with an empty label.
	 */
	public static void setLastScreen(int act) {
		MmsLog.d("MmsApp", "setLastScreen=" + describeScreen(act));
		lastScreen = act;
	}

	public static void setNowScreen(int act) {
		MmsLog.d("MmsApp", "setNowScreen=" + describeScreen(act));
		nowScreen = act;
	}

	/**
	 * Values 0, 1 and 2 get a label that starts with '=', so setNowScreen(2) logs
	 * "setNowScreen==2, Pad Mode"; any other value gives an empty string.
	 */
	public static String describeScreen(int screenType) {
		String screenTypeDesc = "";

		switch (screenType) {
		case 0:
			screenTypeDesc += "=0, DDS initial, first start Message";
			break;
		case 1:
			screenTypeDesc += "=1, Phone Mode";
			break;
		case 2:
			screenTypeDesc += "=2, Pad Mode";
			break;
		}
		return screenTypeDesc;
	}

	public static void setDraftThreadId(long threadId) {
		MmsLog.d("MmsApp", "setDraftThreadId=" + threadId);
		draftThreadId = threadId;
	}

	/***
	 * Used to set the selected thread ID.
	 */
	public static void setSelectedThreadId(long threadId) {

		MmsLog.d("MmsApp", "setSelectedThreadId=" + threadId);
		selectedThreadId = threadId;

	}

	/**
	 * Registers MmsSystemEventReceiver first, then sends the inactive-message action as an
	 * explicit broadcast to SmsReceiver in this package, so only that receiver gets it.
	 */
	private void sendInactiveMessageBroadcast() {
		MmsSystemEventReceiver.register(this);

		Intent pduIntent = new Intent(
				"com.android.mms.transaction.SEND_INACTIVE_MESSAGE", null, this,
				SmsReceiver.class);

		sendBroadcast(pduIntent);
	}

	/**
	 * Returns the instance stored by onCreate, or null if called before onCreate.
	 */
	public static synchronized MmsApp getInstance() {
		return instance;
	}

	public static MmsApp getApplication() {
		return getInstance();
	}

	// The landscape SMIL layouts (text left or right) are not offered.
	public static boolean sSupportSmilLandscape = false;

	public static long getTimestamp() {
		return System.currentTimeMillis();
	}

	// List rows are drawn as cards on the large-screen (pad) list only.
	public static boolean isCardStyle(Context context) {
		return isLargeScreen(context);
	}

	/**
	 * Index of the customized theme color in themeColors, or -1 for the default color; callers
	 * compare it to notice a theme change.
	 */
	public static int getThemeIndex(Context context) {
		// Example: with the stored preference equal to themeColors[3] this returns 3. With no
		// stored color, the default status bar resource color is compared instead and gives -1
		// unless it equals one of the eight; a null themeColors also gives -1.
		int color = getStatusBarColorForContext(context);
		for (int index = 0; themeColors != null && index < themeColors.length; index++) {
			if (themeColors[index] == color) {
				return index;
			}
		}
		return -1;
	}

	public static int getLastScreen() {
		MmsLog.d("MmsApp", "getLastScreen=" + describeScreen(lastScreen));
		return lastScreen;
	}

	public static int getNowScreen() {
		return getNowScreenValue(false);
	}

	public static int getNowScreenValue(boolean isAdapter) {
		MmsLog.d("MmsApp", "getNowScreen=" + describeScreen(nowScreen));

		return nowScreen;
	}

	// this function is used to get the value of isDDS
	public static boolean getIsDDS() {
		MmsLog.d("MmsApp", "getIsDDS=" + isDDS);

		return isDDS;
	}

	public static boolean getIsSaving() {
		MmsLog.d("MmsApp", "getIsSaving=" + isSaving);
		return isSaving;
	}

	// this function is used to set the value of isDDS
	public static void setIsDDS(boolean isDDSPara) {
		MmsLog.d("MmsApp", "setIsDDS=" + isDDSPara);
		isDDS = isDDSPara;
	}

	// this function is used to set the value of isSaving
	public static void setIsSaving(boolean isSavingPara) {
		MmsLog.d("MmsApp", "setIsSaving=" + isSavingPara);
		isSaving = isSavingPara;
	}

	public static long getDraftThreadId() {
		MmsLog.d("MmsApp", "getDraftThreadId=" + draftThreadId);
		return draftThreadId;
	}

	public static void setIsNewComposer(boolean method) {
		MmsLog.d("MmsApp", "setIsNewComposer=" + method);
		isNewComposer = method;
	}

	// this function is used to get value of isNewComposer
	public static boolean getIsNewComposer() {
		MmsLog.d("MmsApp", "getIsNewComposer=" + isNewComposer);
		return isNewComposer;
	}

	private long lastMessageTime = 0;

	/**
	 * The previous dialog is dismissed only while it is waiting for a response and has a dialog;
	 * the model is replaced in every case.
	 */
	public RestrictionDialog createComposerModel(int action, long threadId) {
		if (composerModel != null && composerModel.isWaitingResponse()
				&& composerModel.getDialog() != null) {
			composerModel.getDialog().dismiss();
		}

		composerModel = new RestrictionDialog(action, threadId);

		return composerModel;
	}

	public MemoryCacheManager getCacheManager() {
		return cacheManager;
	}

	public SecondaryCacheManager getSecondaryCacheManager() {
		return secondaryCacheManager;
	}

	private SearchRecentSuggestions recentSuggestions;

	public SearchRecentSuggestions getRecentSuggestions() {
		return recentSuggestions;
	}

	public String getCountryIso() {
		// detect the country iso only once;
		if (null == countryIso) {
			// If detectCountry returns null, countryIso stays null and the next call tries again;
			// once set, whether here or by CountryChangeListener, it is returned as is.
			Country countryCode = countryDetector.detectCountry();

			if (countryCode != null) {
				countryIso = countryCode.getCountryIso();
				MmsLog.d("MmsApp", "country iso = " + countryIso);
			}
		}

		return countryIso;
	}

	public DrmManagerClient getDrmManager() {
		// XXX this isn't thread-safe. If two threads call getDrmManager at the
		// same time, each of them may create its own client.
		if (drmManager == null) {
			drmManager = new DrmManagerClient(getApplicationContext());
		}

		return drmManager;
	}

	public RestrictionDialog getComposerModel() {
		return composerModel != null ? composerModel : null;
	}

	// Loads the text templates on a background thread.
	public void startTextTemplateInit() {
		// Each call starts a new thread; onCreate calls this only when the permissions are held.
		new Thread(new TextTemplateInitTask(this), "initTextTemplate").start();
	}

	public TelephonyManager getTelephonyManager() {
		// Fetched from the application context on first use and cached in the field afterwards.
		if (mTelephonyManager == null) {
			mTelephonyManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return mTelephonyManager;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Same permission check that guards initMessaging, where ConfigChangeHandler.init is
		// called, so changes are not forwarded while those permissions are missing.
		if (PermissionUtils.hasRequiredPermissions(getApplicationContext())) {
			ConfigChangeHandler.getInstance().onConfigurationChanged(newConfig);
		}
	}

	public static boolean isLargeScreen(Context context) {
		Configuration config = context.getResources().getConfiguration();
		// Masks out the size bits of screenLayout; only XLARGE (4) passes, so a LARGE (3) screen
		// counts as phone mode in onCreate.
		return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	public void onCreate() {
		Context context = getApplicationContext();
		super.onCreate();

		MmsConfig.refreshLogSettings();

		// Logs every thread-policy violation on the main thread, such as disk or network access,
		// without crashing.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll().penaltyLog().build());

		// Set before the steps below, so any getInstance call they reach returns this object.
		instance = this;

		// 2 marks pad mode and 1 phone mode, matching describeScreen.
		if (isLargeScreen(instance)) {
			lastScreen = 2;
			nowScreen = 2;
		} else {
			lastScreen = 1;
			nowScreen = 1;
		}

		// With readAgain false, defaults from the preferences XML are applied only the first time
		// and do not overwrite values the user has set.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		countryDetector = (CountryDetector) getSystemService(Context.COUNTRY_DETECTOR);

		countryListener = new CountryChangeListener(this);
		// Callbacks arrive on the main looper; onTerminate removes this listener.
		countryDetector.addCountryListener(countryListener, getMainLooper());

		cacheManager = new MemoryCacheManager(context);
		secondaryCacheManager = new SecondaryCacheManager(context);

		// Without the permissions, initMessaging and the template load are left for later, while
		// the caches above and the theme resources below are set up either way.
		if (PermissionUtils.hasRequiredPermissions(context)) {
			initMessaging();
			startTextTemplateInit();
		}
		// Runs whatever the permission state, so the accent table and themeColors are filled once
		// onCreate returns.
		loadThemeResources();
	}

	/**
	 * The messaging components but the text templates, which need the required permissions: run
	 * by onCreate when they are held, else by PermissionCheckActivity once they are granted.
	 */
	public void initMessaging() {
			MmsConfig.init(this);
			Contact.init(this);
			RecentContactsManager.getInstance().init(this);
			BusyStateManager.init(this);
			ImsiCache.init(this);
			Conversation.init(this);

			MmsDownloadManager.init(this);
			DrmUtils.clearDrmDataAsync(this);
			ConfigChangeHandler.init(this);
			AttachmentHelper.init(this);
			TransactionHelper.init(this);
			MessageListAdapter.init(this);

			// observe block call mms
			if (MessageFeatures.isBlockSupported()) {
				mmsContentObserver = new BlockCheckObserver(this);
				// notifyForDescendants true makes the observer fire for changes to any URI under
				// the MMS content URI, not only the root.
				getContentResolver().registerContentObserver(Telephony.Mms.CONTENT_URI,
						true, mmsContentObserver);
			}

			// Figure out if it's 1st launch ever or 1st launch after upgrade
			if (MmsConfig.needsDefaultSettings(this)) {
				MmsConfig.initDefaultValues(this);
			}

			sendInactiveMessageBroadcast();

			// Registered only when detectDeviceCompatibility set the flag; onTerminate unregisters
			// under the same check, so the two stay paired.
			if (MessageFeatures.isDeviceCompatible()) {
				settingsObserver = new AnalyticsObserver(new Handler(), this);
				AnalyticsSettings.registerContentObserver(this,
						settingsObserver);
			}

			// Upgrade settings after important default values are set
			MessageSettingsStore.upgradeSettings(this);

			// Package broadcasts reach only receivers registered at run time.
			IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
			// Package-changed intents carry a package: data URI, so without this scheme the filter
			// would match none of them.
			packageFilter.addDataScheme("package");
			registerReceiver(new PackageChangeReceiver(), packageFilter);
	}

	private void loadThemeResources() {
		smsAccentTable = getResources().getStringArray(R.array.sms_accent_table);

		// initialization themeColors
		Resources res = getResources();
		// Resolves the ids in order, so themeColors[i] is the color of themeColorResIds[i].
		MmsApp.themeColors = new int[] { res.getColor(themeColorResIds[0]),
				res.getColor(themeColorResIds[1]),
				res.getColor(themeColorResIds[2]),
				res.getColor(themeColorResIds[3]),
				res.getColor(themeColorResIds[4]),
				res.getColor(themeColorResIds[5]),
				res.getColor(themeColorResIds[6]),
				res.getColor(themeColorResIds[7]) };
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Both caches exist here because onCreate creates them before the permission check.
		cacheManager.onLowMemory();
		secondaryCacheManager.onLowMemory();
	}

	@Override
	public void onTerminate() {
		DrmUtils.clearDrmDataAsync(this);
		// Removes the listener added in onCreate.
		countryDetector.removeCountryListener(countryListener);

		if (MessageFeatures.isDeviceCompatible()) {
			AnalyticsSettings.unregisterContentObserver(this,
					settingsObserver);
		}
	}

	public static void applyStatusBarAndTitle(Activity instance) {
		// The theme is applied first, then the status bar color and title color; a failure in the
		// color steps is caught below.
		applyCustomTheme(instance);

		try {
			int color = getStatusBarColor(instance);
			Window window = instance.getWindow();
			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared
			// for setStatusBarColor to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(color);
			ActionBar bar = instance.getActionBar();
			String color_HTML;
			int actionbarTitleColor;

			if (bar != null && bar.getTitle() != null) {
				actionbarTitleColor = getActionBarTitleColor(instance);
				// Formats the title color as "#RRGGBB" without alpha: 0xFF3366CC gives "#3366CC".
				// The title is then wrapped in a font tag with that color.
				color_HTML = String
						.format(Locale.US,
								"#%06X",
								(0xFFFFFF & Color.argb(0, Color
										.red(actionbarTitleColor), Color
										.green(actionbarTitleColor), Color
										.blue(actionbarTitleColor))));
				instance.setTitle(Html.fromHtml("<font color=\""
						+ color_HTML + "\">" + bar.getTitle().toString()
						+ "</font>"));
			}
		} catch (Exception e) {
			// An exception in the color steps is logged and does not reach the caller.
			MmsLog.e("MmsApp", "setStatusBarColor failed: " + e.toString());
			e.printStackTrace();
		}
	}

	public static void applyDialogStatusBar(Activity instance, Dialog dialog) {
		// Same theme and status bar steps as applyStatusBarAndTitle, but the color goes to the
		// dialog's window while the theme still goes to the activity.
		applyCustomTheme(instance);

		try {
			int color = getStatusBarColor(instance);
			Window window = dialog.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(color);
		} catch (Exception e) {
			MmsLog.e("MmsApp", "setStatusBarColor failed: " + e.toString());
			e.printStackTrace();
		}
	}

	public static int getStatusBarColor(Activity instance) {
		int color = -1;

		try {
			SharedPreferences prefs = instance.getSharedPreferences(
					"com.teltario.message_preferences",
					Context.MODE_PRIVATE);
			// -1 marks an unset preference, so a stored -1, opaque white 0xFFFFFFFF, is also
			// treated as unset and replaced by the default color.
			color = prefs.getInt("pref_key_customized_theme_color", -1);

			if (color == -1) {
				color = instance.getResources().getColor(
						R.color.asus_message_status_bar_color);
			}
		} catch (Exception e) {
			// On any failure, for example a stored value that is not an int, the default resource
			// color is returned.
			MmsLog.e("MmsApp", "getStatusBarColor failed: " + e.toString());
			e.printStackTrace();
			color = instance.getResources().getColor(
					R.color.asus_message_status_bar_color);
		}

		return color;
	}

	/**
	 * Same lookup and fallback as getStatusBarColor for any Context, so it works without an
	 * activity, as in getThemeIndex.
	 */
	public static int getStatusBarColorForContext(Context context) {
		int color = -1;

		try {
			SharedPreferences prefs = context.getSharedPreferences(
					"com.teltario.message_preferences",
					Context.MODE_PRIVATE);
			color = prefs.getInt("pref_key_customized_theme_color", -1);

			if (color == -1) {
				color = context.getResources().getColor(
						R.color.asus_message_status_bar_color);
			}
		} catch (Exception e) {
			MmsLog.e("MmsApp", "getStatusBarColor failed: " + e.toString());
			e.printStackTrace();
			color = context.getResources().getColor(
					R.color.asus_message_status_bar_color);
		}

		return color;
	}

	public static int getActionBarTitleColor(Activity instance) {
		int color = -1;
		try {
			SharedPreferences prefs = instance.getSharedPreferences(
					"com.teltario.message_preferences",
					Context.MODE_PRIVATE);
			// Reads the same preference key as the status bar getters, so one customized color
			// sets both; only the default color differs.
			color = prefs.getInt("pref_key_customized_theme_color", -1);

			if (color == -1) {
				color = instance.getResources().getColor(
						R.color.asus_message_textcolor_actionbar_title);
			}
		} catch (Exception e) {
			MmsLog.e("MmsApp", "getActionBarTitleColor failed: " + e.toString());
			e.printStackTrace();
			color = instance.getResources().getColor(
					R.color.asus_message_textcolor_actionbar_title);
		}

		return color;
	}

	/**
	 * Context version of getActionBarTitleColor, with the same key and fallback.
	 */
	public static int getActionBarTitleColorForContext(Context context) {
		int color = -1;

		try {
			SharedPreferences prefs = context.getSharedPreferences(
					"com.teltario.message_preferences",
					Context.MODE_PRIVATE);
			color = prefs.getInt("pref_key_customized_theme_color", -1);

			if (color == -1) {
				color = context.getResources().getColor(
						R.color.asus_message_textcolor_actionbar_title);
			}
		} catch (Exception e) {
			MmsLog.e("MmsApp", "getActionBarTitleColor failed: " + e.toString());
			e.printStackTrace();
			color = context.getResources().getColor(
					R.color.asus_message_textcolor_actionbar_title);
		}

		return color;
	}

	public static int getActionBarHeight(Activity activity) {
		int actionBarHeight = 0;

		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			TypedValue tarValue = new TypedValue();
			// Resolves the theme's actionBarSize attribute to a dimension resource and converts it
			// to pixels; the result stays 0 when the activity has no action bar.
			activity.getBaseContext().getTheme()
					.resolveAttribute(android.R.attr.actionBarSize, tarValue, true);

			actionBarHeight = activity.getResources()
					.getDimensionPixelSize(tarValue.resourceId);
		}

		return actionBarHeight;
	}

	public static int getStatusBarHeight(Activity activity) {
		// The status bar height is only reported for the default display
		int result = 0;
		boolean isSecondaryDisplay = false;
		Display display = activity.getWindowManager().getDefaultDisplay();
		// A display other than the default leaves the result at 0.
		if (display != null && display.getDisplayId() != Display.DEFAULT_DISPLAY)
		{
			isSecondaryDisplay = true;
		}

		if(!isSecondaryDisplay){
			Resources res = activity.getResources();

			// getIdentifier returns 0 when the dimension does not exist; the result then stays 0
			// and an error is logged.
			int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = res.getDimensionPixelSize(resourceId);
			}
			else {
				MmsLog.e("MmsApp","res.getIdentifier(\"status_bar_height\", \"dimen\", \"android\") <= 0");
			}
		}

		return result;
	}

	// Applies the theme style matching the customized status bar color, or
	// the base theme style when no color style matches.
	private static void applyCustomTheme(Activity instance) {
		try {
			if (instance == null || instance.getTheme() == null) {
				return;
			}

			String themeName;

			TypedValue mainThemeName = new TypedValue();
			// Reads the base style name from the theme's themeName attribute.
			instance.getTheme().resolveAttribute(R.attr.themeName,
					mainThemeName, true);

			if (mainThemeName != null
					&& mainThemeName.coerceToString() != null) {
				themeName = mainThemeName.coerceToString().toString();
				int color = -1;
				int styleRes = 0;

				// Finds the index of the stored status bar color in themeColors; color stays -1
				// when none matches.
				for (int index = 0; index < themeColors.length; index++) {
					if (getStatusBarColor(instance) == themeColors[index]) {
						color = index;
						break;
					}
				}

				styleRes = instance
						.getResources()
						.getIdentifier(themeName, "style",
								instance.getPackageName());

				// With no matching color, only the base style is applied, if it exists.
				if (color < 0) {
					if (styleRes != 0) {
						instance.setTheme(styleRes);
					}
					return;
				}

				// Example: themeName "Base" and a color at index 3 look up style "Base.Theme_3";
				// if that style does not exist, the base style is applied instead.
				StringBuilder sb = new StringBuilder(themeName);
				sb.append(".Theme_").append(String.valueOf(color));
				themeName = sb.toString();

				int colorStyleRes = instance
						.getResources()
						.getIdentifier(themeName, "style",
								instance.getPackageName());

				if (colorStyleRes != 0) {
					instance.setTheme(colorStyleRes);
				} else if (styleRes != 0) {
					instance.setTheme(styleRes);
				}
			}
		} catch (Exception e) {
			// Errors are only logged here and not rethrown.
			MmsLog.e("MmsApp", "setCustomThemeColor() failed: " + e.toString());
		}
	}

	/**
	 * Logs all shared screen, thread and composer state under the caller's tag.
	 */
	public static void logScreenState(String instanceID) {
		MmsLog.d(instanceID, "mNowScreen=" + describeScreen(nowScreen));
		MmsLog.d(instanceID, "mLastScreen=" + describeScreen(lastScreen));
		MmsLog.d(instanceID, "mSelectedThreadId=" + selectedThreadId);
		MmsLog.d(instanceID, "mDraftThreadId=" + draftThreadId);
		MmsLog.d(instanceID, "sIsDDS=" + isDDS);
		MmsLog.d(instanceID, "isSaving=" + isSaving);
		MmsLog.d(instanceID, "sIsNewComposer=" + isNewComposer);
	}
}

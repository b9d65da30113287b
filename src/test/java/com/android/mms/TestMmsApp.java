package com.android.mms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Country;
import android.location.ICountryDetector;
import android.location.ICountryListener;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.mms.data.WorkingMessage;
import com.android.mms.transaction.SmsReceiverService;
import com.android.mms.transaction.TransactionHelper;
import com.google.android.mms.util.PduCache;
import com.teltario.hoststubs.BlockListProvider;
import com.teltario.hoststubs.CallerIdProvider;
import com.teltario.providers.telephony.DualSimDatabaseHelper;
import com.teltario.providers.telephony.TelephonyProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part before the app starts. Robolectric creates this class in place of MmsApp (its
 * Test<Application> rule), so it runs first in the start and in every test: the phone's providers
 * (stubs/) and its country detector are in place, the start's messages stand in its store, and, as
 * on a phone where the app is the default SMS app, that role is set, the permissions of the
 * manifest are granted and the phone's media provider app is installed. The device is the emulator
 * (brand "Android"). MmsApp.onCreate then runs unchanged.
 *
 * Robolectric runs the tests of a class in one JVM, each with a new app, new providers and new
 * files; after each test this class ends the app's process as far as the next test can tell (see
 * afterTest).
 */
public class TestMmsApp extends MmsApp implements TestLifecycleApplication {
    /** The threads of the JVM and of Robolectric, there before the first app started. */
    private static final Set<Thread> HOST_THREADS = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

    @Override
    public void onCreate() {
        // The phone's own providers (the stand-ins of stubs/), there before any app starts; they
        // belong to the phone, not to this app's manifest.
        Robolectric.setupContentProvider(TelephonyProvider.class, "sms;mms;mms-sms;private-mms-sms");
        Robolectric.setupContentProvider(BlockListProvider.class, "blocklist");
        Robolectric.setupContentProvider(CallerIdProvider.class,
                "com.teltario.asuscallerid;com.teltario.asuscontactscallerid");
        // A phone's country detector always answers a country, the locale's at least.
        ShadowServiceManager.addBinderService(Context.COUNTRY_DETECTOR, ICountryDetector.class,
                new ICountryDetector.Stub() {
                    @Override
                    public Country detectCountry() {
                        return new Country(Locale.getDefault().getCountry(), Country.COUNTRY_SOURCE_LOCALE);
                    }

                    @Override
                    public void addCountryListener(ICountryListener listener) {
                    }

                    @Override
                    public void removeCountryListener(ICountryListener listener) {
                    }
                });
        try {
            storeMessages(System.getProperty("messages"));
        } catch (IOException | ParseException e) {
            throw new IllegalStateException(e);
        }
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

    /**
     * The messages the phone's store holds before the start (-Dmessages=FILE, README): one a line,
     * box TAB address TAB date TAB body; box inbox, sent, draft, outbox, failed or queued; date in
     * ms or yyyy-MM-dd HH:mm.
     */
    private static void storeMessages(String file) throws IOException, ParseException {
        if (file == null || file.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(new File(file).toPath())) {
            String[] f = line.split("\t", 4);
            if (f.length < 4) continue;
            TestPhone.sms(f[0], f[1], f[2].matches("\\d+") ? Long.parseLong(f[2])
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(f[2]).getTime(), f[3]);
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The end of the test is the end of the app's process. First the work the app started (its
     * threads, AsyncTasks, query workers and what they post to the main thread) runs to its end
     * while this test's providers and files are in place: left running, it would write into the
     * next test's store, or, as Robolectric makes a provider on first use for the app current
     * then, bind the next test's provider to this test's files. Then the app's static state
     * becomes what a new process has.
     */
    @Override
    public void afterTest(Method method) {
        finishBackgroundWork();
        try {
            resetStatics();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main thread until the app's threads have ended or wait idle in a pool or looper. */
    private static void finishBackgroundWork() {
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Thread> busy = busyThreads();
            quiet = busy.isEmpty() ? quiet + 1 : 0;
            if (!busy.isEmpty() && System.currentTimeMillis() > end) {
                StringBuilder b = new StringBuilder("The app's work did not end:");
                for (Thread t : busy) {
                    b.append("\n").append(t).append(' ').append(t.getState());
                    for (StackTraceElement e : t.getStackTrace()) {
                        b.append("\n\tat ").append(e);
                    }
                }
                throw new AssertionError(b.toString());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's threads that run or are about to run: all but the idle pool workers and loopers. */
    private static List<Thread> busyThreads() {
        List<Thread> busy = new ArrayList<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || HOST_THREADS.contains(t) || !t.isAlive()) {
                continue;
            }
            boolean waiting = t.getState() == Thread.State.WAITING || t.getState() == Thread.State.TIMED_WAITING;
            // A thread without the app's code or Android's task classes on its stack (an idle
            // pool worker, the JVM's threads, the renderer's native thread) runs nothing of the
            // app.
            boolean app = false, idle = false;
            for (StackTraceElement f : e.getValue()) {
                String c = f.getClassName();
                app |= c.startsWith("com.android.mms.") || c.startsWith("com.teltario.")
                        || c.startsWith("com.google.android.mms.") || c.startsWith("android.os.AsyncTask")
                        || c.startsWith("android.content.AsyncQueryHandler");
                idle |= waiting && c.equals("android.os.MessageQueue") && f.getMethodName().equals("next");
            }
            if (app && !idle) {
                busy.add(t);
            }
        }
        return busy;
    }

    /**
     * What a new process would not have: the objects made on first use for this test's app (they
     * hold its context, preferences, database, package manager or notification manager, and the
     * phone's SMS service of this test), the caches of the store's rows (the next store numbers
     * its threads, messages and MMS from 1 again), the listeners of this test's screens and the
     * marks that screens and services left.
     */
    private static void resetStatics() throws ReflectiveOperationException {
        SQLiteOpenHelper dualSim = ReflectionHelpers.getStaticField(DualSimDatabaseHelper.class, "instance");
        if (dualSim != null) {
            dualSim.close();
        }
        for (String[] f : new String[][] {
                { "com.teltario.providers.telephony.DualSimDatabaseHelper", "instance" },
                { "com.android.mms.ui.TemplateStore", "sInstance" },
                { "com.teltario.pdu.MessageMoveHelper", "sInstance" },
                { "com.android.mms.PackageVersionManager", "sInstance" },
                { "com.android.mms.transaction.WapPushMessage", "mInstance" },
                { "com.android.mms.ui.RecentContactsManager", "instance" },
                { "android.telephony.TelephonyManager", "sISms" },
                { "com.android.mms.ui.ComposeMessageActivity", "sRecipientsCache" },
                { "com.android.mms.data.Contact", "sMe" },
                { "com.android.mms.data.Conversation", "newUnreadCounts" } }) {
            ReflectionHelpers.setStaticField(Class.forName(f[0]), f[1], null);
        }
        PduCache.getInstance().purgeAll();
        // Robolectric keeps the default SmsManager, and what its shadow recorded as sent.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        sms.clearLastSentMultipartTextMessageParams();
        sms.clearLastSentDataMessageParams();
        sms.clearLastSentMultimediaMessageParams();
        sms.clearLastDownloadedMultimediaMessageParams();
        for (String[] f : new String[][] {
                { "com.android.mms.data.Contact", "sCache", "sListeners" },
                { "com.android.mms.data.Conversation", "unreadMessagesCounts" },
                { "com.android.mms.data.CallerIdHelper", "blockedItems", "pendingItems" },
                { "com.android.mms.ui.RecentContactsManager", "recentContacts" },
                { "com.android.mms.transaction.mmsservice.MmsResultDispatcher", "sentListeners", "downloadListeners" },
                { "com.android.mms.ui.IccCardStatusReceiver", "listeners" },
                { "com.android.mms.ui.ComposeNewMessage", "activeListeners" },
                { "com.android.mms.notification.ConversationListNotificationItem", "sListeners" } }) {
            for (int i = 1; i < f.length; i++) {
                clear(ReflectionHelpers.getStaticField(Class.forName(f[0]), f[i]));
            }
        }
        for (String cache : new String[] { "MainConversationCache", "ConversationCache" }) {
            clear(ReflectionHelpers.getField(ReflectionHelpers.getStaticField(
                    Class.forName("com.android.mms.data." + cache), "sInstance"), "conversations"));
        }
        draftThreadId = 0;
        selectedThreadId = 0;
        isDDS = false;
        isSaving = false;
        isNewComposer = false;
        WorkingMessage.mSendingThreadId = -1;
        WorkingMessage.mSubId = 0;
        SmsReceiverService.sIsInitialized = false;
        SmsReceiverService.isRestoringMessages = false;
        TransactionHelper.setCurrentlyDisplayedThreadId(-2);
    }

    private static void clear(Object collection) {
        if (collection instanceof Map) {
            ((Map<?, ?>) collection).clear();
        } else {
            ((Collection<?>) collection).clear();
        }
    }
}

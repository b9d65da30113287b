package com.android.mms.ui;

import static com.android.mms.TestPhone.idle;
import static com.android.mms.TestPhone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.mms.util.DoItLaterService;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** "Reply later": a thread handed to the do-it-later task app, and back. */
@RunWith(RobolectricTestRunner.class)
public class DoItLaterTest {
    private static final String ACTION_LATER = "com.teltario.task.intent.ACTION_LATER";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The contacts app as the host: one contact, Alice, at 5552468. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sort) {
            if (!uri.getPath().startsWith("/phone_lookup/5552468")) {
                return null;
            }
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] { 7L, "Alice", 0 });
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContentValues v = new ContentValues();
        v.put("address", "5552468");
        v.put("date", 1000L);
        v.put("body", "call me");
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    /** The task app installed: its receiver of ACTION_LATER. */
    private void installTaskApp() {
        ComponentName receiver = new ComponentName("com.teltario.task", "com.teltario.task.LaterReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(ACTION_LATER));
    }

    private ConversationList startList() throws Exception {
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        return list;
    }

    /** The items of the first thread's context menu. */
    private static ListView contextMenu(ConversationList list) throws Exception {
        ListView lv = list.getListView();
        lv.showContextMenuForChild(lv.getChildAt(0));
        idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static int indexOf(ListView items, String title) {
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    private static View overlay() {
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class));
        for (View v : wm.getViews()) {
            if ("ScreenshotAnimation".equals(((WindowManager.LayoutParams) v.getLayoutParams()).getTitle())) {
                return v;
            }
        }
        return null;
    }

    /** "Reply later" on the first thread, with its screenshot overlay; returns the ACTION_LATER broadcasts sent. */
    private List<Intent> replyLater() throws Exception {
        ConversationList list = startList();
        ListView items = contextMenu(list);
        int item = indexOf(items, list.getString(R.string.reply_later));
        items.performItemClick(items.getChildAt(item), item, items.getItemIdAtPosition(item));
        View overlay = overlay();
        assertNotNull(overlay);
        idle();
        assertEquals(null, overlay());

        Intent service = shadowOf(app).getNextStartedService();
        while (!DoItLaterService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildIntentService(DoItLaterService.class, service).create().handleIntent();
        List<Intent> later = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (ACTION_LATER.equals(sent.getAction())) {
                later.add(sent);
            }
        }
        return later;
    }

    @Test
    public void replyLaterHandsTheThreadToTheTaskAppWhichOpensItAgain() throws Exception {
        installTaskApp();
        List<Intent> sent = replyLater();
        assertEquals(1, sent.size());
        Intent later = sent.get(0);
        assertEquals("com.teltario.task", later.getComponent().getPackageName());
        assertEquals("Alice", later.getStringExtra("extra_later_title"));
        assertEquals("5552468", later.getStringExtra("extra_later_subtitle"));
        assertEquals("call me", later.getStringExtra("extra_later_description"));

        Intent callback = later.getParcelableExtra("extra_later_callback");
        ResolveInfo handler = app.getPackageManager().resolveActivity(callback, 0);
        assertEquals(ComposeMessageActivity.class.getName(), handler.activityInfo.name);
        ComposeMessageActivity thread = Robolectric.buildActivity(ComposeMessageActivity.class,
                callback.setClassName(app, handler.activityInfo.name)).setup().get();
        idle();
        ListView history = (ListView) thread.findViewById(R.id.history);
        assertEquals(1, history.getAdapter().getCount());
        assertTrue(texts(history).contains("call me"));
    }

    @Test
    public void anotherAppsReceiverOfTheLaterActionGetsNoTask() throws Exception {
        installTaskApp();
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Receiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter(ACTION_LATER));
        List<Intent> sent = replyLater();
        assertEquals(1, sent.size());
        assertEquals("com.teltario.task", sent.get(0).getComponent().getPackageName());
    }

    @Test
    public void withoutTheTaskAppNoLaterItemIsOffered() throws Exception {
        ConversationList list = startList();
        ListView items = contextMenu(list);
        assertTrue(indexOf(items, list.getString(R.string.menu_delete)) >= 0);
        assertEquals(-1, indexOf(items, list.getString(R.string.reply_later)));
        assertEquals(-1, indexOf(items, list.getString(R.string.edit_later)));
    }
}

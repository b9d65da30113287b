package com.android.mms.ui;

import static com.android.mms.TestPhone.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Threads;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.data.Conversation;
import com.teltario.message.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Search: the threads whose SMS or MMS text holds the typed word, from the list's search screen. */
@RunWith(RobolectricTestRunner.class)
public class FilterSearchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private long smsThread, otherThread, mmsThread;

    /** Three threads: an SMS "hello world", an SMS "nothing here" and an MMS whose text says hello. */
    @Before
    public void threeThreads() {
        smsThread = sms("5551234", 1000, "hello world");
        otherThread = sms("5559999", 2000, "nothing here");
        mmsThread = Threads.getOrCreateThreadId(app, "5557777");
        ContentValues pdu = new ContentValues();
        pdu.put("thread_id", mmsThread);
        pdu.put("msg_box", 1);
        pdu.put("m_type", 132);
        pdu.put("date", 3);
        Uri mms = app.getContentResolver().insert(Uri.parse("content://mms"), pdu);
        ContentValues part = new ContentValues();
        part.put("ct", "text/plain");
        part.put("text", "Say Hello by MMS");
        app.getContentResolver().insert(Uri.withAppendedPath(mms, "part"), part);
    }

    private long sms(String address, long date, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", date);
        v.put("body", body);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        return Threads.getOrCreateThreadId(app, address);
    }

    private int count(String selection) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private FilterSearchFragment search(String query) throws Exception {
        FilterSearchActivity activity = Robolectric.buildActivity(FilterSearchActivity.class,
                new Intent().putExtra("com.android.mms.ui.FilterSearchActivity.launchedFrom", 1))
                .setup().get();
        idle();
        FilterSearchFragment fragment = (FilterSearchFragment) activity.getFragmentManager()
                .findFragmentByTag("FILTER_SEARCH_FRAGMENT");
        fragment.searchView.setQuery(query, false);
        idle();
        return fragment;
    }

    private static Set<Long> listed(FilterSearchFragment fragment) {
        Set<Long> ids = new HashSet<Long>();
        ListView lv = fragment.getListView();
        for (int i = 0; i < lv.getCount(); i++) {
            ids.add(lv.getItemIdAtPosition(i));
        }
        return ids;
    }

    /** The texts under v that carry a highlight (a background colour span), each followed by '|'. */
    private static String marked(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned t = (Spanned) ((TextView) v).getText();
            for (BackgroundColorSpan span : t.getSpans(0, t.length(), BackgroundColorSpan.class)) {
                b.append(t.subSequence(t.getSpanStart(span), t.getSpanEnd(span))).append('|');
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(marked(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Long-presses the first row and picks the context menu item titled titleId. */
    private static void contextItem(FilterSearchFragment fragment, int titleId) throws Exception {
        ListView lv = fragment.getListView();
        lv.showContextMenuForChild(lv.getChildAt(0));
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(fragment.getString(titleId))) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no context item " + fragment.getString(titleId));
    }

    @Test
    public void typingAWordListsTheThreadsWhoseMessagesHoldIt() throws Exception {
        FilterSearchFragment fragment = search("hello");
        Set<Long> expected = new HashSet<Long>();
        expected.add(smsThread);
        expected.add(mmsThread);
        assertEquals(expected, listed(fragment));
        assertEquals("hello", ((ConversationListAdapter) fragment.getListAdapter()).getFilterText());
    }

    @Test
    public void typingANumberListsTheThreadsWithThatRecipient() throws Exception {
        assertEquals(Collections.singleton(mmsThread), listed(search("5557")));
    }

    @Test
    public void aSearchIntentAppliesItsQuery() throws Exception {
        FilterSearchFragment fragment = search("");
        ((FilterSearchActivity) fragment.getActivity()).onNewIntent(
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "world"));
        idle();
        assertEquals(Collections.singleton(smsThread), listed(fragment));
    }

    @Test
    public void tappingAResultOpensItInComposeWithTheMatchHighlighted() throws Exception {
        FilterSearchFragment fragment = search("world");
        ListView lv = fragment.getListView();
        assertEquals(1, lv.getCount());
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        Intent open = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Conversation.threadUri(smsThread, false), open.getData());
        assertEquals("world", open.getStringExtra(
                "com.android.mms.ui.ComposeMessageActivity.highlightFilterQuery"));
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, open)
                .setup().get();
        idle();
        assertEquals("world|", marked(compose.messageListView));
    }

    @Test
    public void deleteFromTheResultContextMenu() throws Exception {
        FilterSearchFragment fragment = search("world");
        contextItem(fragment, R.string.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count("thread_id=" + smsThread));
        assertEquals(1, count("thread_id=" + otherThread));
    }

    @Test
    public void blockFromTheResultContextMenu() throws Exception {
        FilterSearchFragment fragment = search("world");
        contextItem(fragment, R.string.menu_add_to_block_list);
        Intent block = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("com.teltario.app.CallGuardBlockAndTag", block.getAction());
        assertEquals(smsThread, block.getLongExtra("ASUS_CALLER_BLOCK_THREAD_ID", -1));
        assertEquals("5551234", block.getStringExtra("ASUS_CALLER_BLOCK_AND_TAG_NUMBER"));
    }

    /** Clearing the query raises no error and brings back the unfiltered list the screen starts with. */
    @Test
    public void clearingTheQueryListsEveryThreadAgain() throws Exception {
        FilterSearchFragment fragment = search("hello");
        fragment.searchView.setQuery("", false);
        idle();
        assertEquals(3, fragment.getListView().getCount());
        assertEquals(null, ((ConversationListAdapter) fragment.getListAdapter()).getFilterText());
    }
}

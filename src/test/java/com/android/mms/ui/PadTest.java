package com.android.mms.ui;

import static com.android.mms.TestPhone.messages;
import static com.android.mms.TestPhone.picture;
import static com.android.mms.TestPhone.tapCancel;
import static com.android.mms.TestPhone.runSmsSends;
import static com.android.mms.TestPhone.sms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.mms.model.SlideModel;
import com.teltario.message.R;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The large-screen list with its compose pane, and the new-message window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class PadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() throws InterruptedException {
        idleUntil(() -> true);
    }

    /**
     * Runs the main looper for two seconds, giving the pool threads time, and on until done holds
     * (at most 20 s).
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && (i < 20 || !done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    private static boolean shows(Activity a, String first) {
        return texts(a.findViewById(R.id.history)).startsWith(first + "|");
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return v.isShown() && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "|" : "";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The launcher's start on a large screen: the phone list hands off to the pad list. */
    private ConversationListPad openPad() throws Exception {
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ConversationListPad.class.getName(), next.getComponent().getClassName());
        ConversationListPad pad = Robolectric.buildActivity(ConversationListPad.class, next).setup().get();
        idle();
        return pad;
    }

    /** One thread, from 5551234 with this message, and the pad open on it in its pane. */
    private ConversationListPad padShowing(String body) throws Exception {
        sms("inbox", "5551234", 1000, body);
        ConversationListPad pad = openPad();
        idleUntil(() -> shows(pad, body));
        return pad;
    }

    private static ConversationListFragment listOf(ConversationListPad pad) {
        return (ConversationListFragment) pad.getFragmentManager()
                .findFragmentById(R.id.conversation_list_fragment);
    }

    private static ComposeMessageFragment composeOf(ConversationListPad pad) {
        return (ComposeMessageFragment) pad.getFragmentManager()
                .findFragmentById(R.id.compose_message_fragment);
    }

    private int count(String selection) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void launcherShowsBothPanes() throws Exception {
        sms("inbox", "5551234", 1000, "hello pad");
        ConversationListPad pad = openPad();
        assertEquals(1, listOf(pad).getListView().getCount());
        idleUntil(() -> shows(pad, "hello pad"));
        assertTrue(texts(pad.findViewById(R.id.history)), shows(pad, "hello pad"));
    }

    @Test
    public void tappingAThreadShowsItInTheRightPane() throws Exception {
        sms("inbox", "5551234", 1000, "older thread");
        sms("inbox", "5556789", 2000, "newer thread");
        ConversationListPad pad = openPad();
        idleUntil(() -> shows(pad, "newer thread"));
        assertTrue(texts(pad.findViewById(R.id.history)), shows(pad, "newer thread"));
        ListView lv = listOf(pad).getListView();
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        idleUntil(() -> shows(pad, "older thread"));
        assertTrue(texts(pad.findViewById(R.id.history)), shows(pad, "older thread"));
    }

    @Test
    public void copyTextInThePanePutsTheMessageOnTheClipboard() throws Exception {
        ConversationListPad pad = padShowing("copy me");
        ((ListView) pad.findViewById(R.id.history)).getChildAt(0).performLongClick();
        idle();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).equals(pad.getString(R.string.copy_message_text))) {
                items.performItemClick(null, i, i);
            }
        }
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sendingFromThePaneGoesThroughSmsManager() throws Exception {
        ConversationListPad pad = padShowing("hi");
        ((TextView) pad.findViewById(R.id.embedded_sms_text_editor)).setText("answer");
        idle();
        pad.findViewById(R.id.send_button_sms).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("5551234:answer|", runSmsSends(Activity.RESULT_OK));
        assertEquals("5551234:answer|", messages("sent", "address"));
    }

    @Test
    public void newMessageWindowSendsToATypedNumber() throws Exception {
        Intent intent = new Intent("android.intent.action.ComposeNewMessage")
                .setClassName("com.teltario.message", "com.android.mms.ui.ComposeNewMessage");
        ComposeNewMessage window = Robolectric.buildActivity(ComposeNewMessage.class, intent).setup().get();
        idle();
        ((TextView) window.findViewById(R.id.recipients_editor)).append("5550001,");
        idle();
        ((TextView) window.findViewById(R.id.embedded_sms_text_editor)).setText("new one");
        idle();
        window.findViewById(R.id.send_button_sms).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("5550001:new one|", runSmsSends(Activity.RESULT_OK));
        assertEquals("5550001:new one|", messages("sent", "address"));
        assertTrue(window.isFinishing());
    }

    @Test
    public void composeScreenOnALargeScreenHandsOffToThePadList() throws Exception {
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(app, ComposeMessageActivity.class)).create().get();
        assertTrue(compose.isFinishing());
        Intent next = shadowOf(compose).getNextStartedActivity();
        assertEquals(ConversationListPad.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "normal")
    public void padListOnAPhoneScreenHandsOffToThePhoneList() throws Exception {
        ConversationListPad pad = Robolectric.buildActivity(ConversationListPad.class,
                new Intent(Intent.ACTION_MAIN)).create().get();
        assertTrue(pad.isFinishing());
        assertEquals(ConversationList.class.getName(),
                shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAppsSendToOpensTheNewMessageWindowForItsNumber() throws Exception {
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5552222"))).create().get();
        ConversationListPad pad = Robolectric.buildActivity(ConversationListPad.class,
                shadowOf(compose).getNextStartedActivity()).setup().get();
        idleUntil(() -> shadowOf(pad).peekNextStartedActivity() != null);
        Intent next = shadowOf(pad).getNextStartedActivity();
        assertEquals(ComposeNewMessage.class.getName(), next.getComponent().getClassName());
        ComposeNewMessage window = Robolectric.buildActivity(ComposeNewMessage.class, next).setup().get();
        idle();
        ((TextView) window.findViewById(R.id.embedded_sms_text_editor)).setText("to you");
        idle();
        window.findViewById(R.id.send_button_sms).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("5552222:to you|", runSmsSends(Activity.RESULT_OK));
    }

    @Test
    public void markAllReadFromTheListMenu() throws Exception {
        sms("inbox", "5551234", 1000, "unread one");
        ConversationListPad pad = openPad();
        shadowOf(pad).clickMenuItem(R.id.asus_conversation_list_fragment_options_menu_mark_all_read);
        idleUntil(() -> count("read=0") == 0);
        assertEquals(0, count("read=0"));
    }

    @Test
    public void deleteInMultiSelectGraysTheComposePane() throws Exception {
        sms("inbox", "5551234", 1000, "first");
        sms("inbox", "5556789", 2000, "second");
        ConversationListPad pad = openPad();
        ConversationListFragment list = listOf(pad);
        idleUntil(() -> list.getListView().getCount() == 2);
        shadowOf(pad).clickMenuItem(R.id.asus_conversation_list_fragment_options_menu_delete_multiple_threads);
        idle();
        assertEquals(View.VISIBLE,
                pad.findViewById(R.id.conversation_list_activity_imageview_translucent_gray).getVisibility());
        ListView lv = list.getListView();
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        list.mActionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> messages("inbox", "address").equals("5551234:first|"));
        assertEquals("5551234:first|", messages("inbox", "address"));
        assertEquals(View.GONE,
                pad.findViewById(R.id.conversation_list_activity_imageview_translucent_gray).getVisibility());
    }

    @Test
    public void searchActionViewFiltersTheList() throws Exception {
        sms("inbox", "5551234", 1000, "apples");
        sms("inbox", "5556789", 2000, "pears");
        ConversationListPad pad = openPad();
        ConversationListFragment list = listOf(pad);
        idleUntil(() -> list.getListView().getCount() == 2);
        MenuItem search = list.optionsMenu.findItem(R.id.asus_conversation_list_fragment_options_menu_search);
        search.expandActionView();
        idle();
        ((SearchView) search.getActionView().findViewById(R.id.filter_search_action_bar_search_view))
                .setQuery("apples", false);
        idleUntil(() -> list.getListView().getCount() == 1);
        assertEquals(1, list.getListView().getCount());
        assertTrue(texts(list.getListView().getChildAt(0)).contains("apples"));
    }

    @Test
    public void draggingTheDivisionResizesThePanes() throws Exception {
        ConversationListPad pad = openPad();
        View division = pad.findViewById(R.id.division);
        division.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
        pad.lastThreadId = 0; // the press has lasted long enough to drag
        division.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_MOVE, 300, 10, 0));
        assertEquals(300, pad.findViewById(R.id.left_container).getLayoutParams().width);
    }

    @Test
    public void newMessageButtonOpensTheNewMessageWindow() throws Exception {
        ConversationListPad pad = openPad();
        pad.findViewById(R.id.conversation_new_message_view).performClick();
        Intent next = shadowOf(pad).getNextStartedActivity();
        assertEquals(ComposeNewMessage.class.getName(), next.getComponent().getClassName());
        assertEquals("android.intent.action.ComposeNewMessage", next.getAction());
    }

    @Test
    public void textLeftInThePaneIsADraftInTheDraftList() throws Exception {
        sms("inbox", "5551234", 1000, "older");
        sms("inbox", "5556789", 2000, "newer");
        ConversationListPad pad = openPad();
        idleUntil(() -> shows(pad, "newer"));
        ((TextView) pad.findViewById(R.id.embedded_sms_text_editor)).setText("unsent");
        ListView lv = listOf(pad).getListView();
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        idleUntil(() -> !messages("draft", "address").isEmpty());
        assertEquals(Telephony.Threads.getOrCreateThreadId(app, "5556789") + ":unsent|",
                messages("draft", "thread_id"));
        pad.invalidateOptionsMenu();
        assertTrue(listOf(pad).optionsMenu.findItem(
                R.id.asus_conversation_list_fragment_options_menu_draft_messages).isVisible());
        ConversationDraftListPad drafts = Robolectric.buildActivity(ConversationDraftListPad.class,
                new Intent(pad, ConversationDraftListPad.class)).setup().get();
        ListView draftList = listOf(drafts).getListView();
        idleUntil(() -> draftList.getCount() == 1);
        assertEquals(1, draftList.getCount());
        assertTrue(texts(draftList.getChildAt(0)).contains("unsent"));
    }

    @Test
    public void aDraftToTwoLeftUnchangedInThePaneIsKeptAsItWas() throws Exception {
        sms("inbox", "5556789", 1000, "other");
        ActivityController<ComposeNewMessage> window = Robolectric.buildActivity(ComposeNewMessage.class,
                new Intent("android.intent.action.ComposeNewMessage")
                        .setClassName("com.teltario.message", "com.android.mms.ui.ComposeNewMessage")).setup();
        idle();
        ((TextView) window.get().findViewById(R.id.recipients_editor)).append("5550001,");
        idle();
        ((TextView) window.get().findViewById(R.id.recipients_editor)).append("5550002,");
        idle();
        ((TextView) window.get().findViewById(R.id.embedded_sms_text_editor)).setText("unsent");
        idle();
        window.pause().stop().destroy();
        idleUntil(() -> !messages("draft", "address").isEmpty());
        String draft = messages("draft", "thread_id");
        assertTrue(draft, draft.endsWith(":unsent|"));
        // The pane opens on the draft; leaving it for the other thread keeps the draft where it was.
        ConversationListPad pad = openPad();
        idleUntil(() -> texts(pad.findViewById(R.id.compose_message_fragment)).contains("unsent|"));
        ListView lv = listOf(pad).getListView();
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        idle();
        assertEquals(draft, messages("draft", "thread_id"));
    }

    @Test
    public void twoSendsInARowFromThePaneAndThenADraft() throws Exception {
        sms("inbox", "6045550111", 1000, "one");
        sms("inbox", "6045550222", 2000, "two");
        ConversationListPad pad = openPad();
        idleUntil(() -> shows(pad, "two"));
        TextView editor = pad.findViewById(R.id.embedded_sms_text_editor);
        for (String text : new String[] { "first", "second" }) {
            editor.setText(text);
            idle();
            pad.findViewById(R.id.send_button_sms).performClick();
            idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
            assertEquals("6045550222:" + text + "|", runSmsSends(Activity.RESULT_OK));
            assertEquals("", editor.getText().toString());
        }
        assertEquals("6045550222:first|6045550222:second|", messages("sent", "address"));
        editor.setText("later");
        ListView lv = listOf(pad).getListView();
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        idleUntil(() -> !messages("draft", "address").isEmpty());
        assertEquals(Telephony.Threads.getOrCreateThreadId(app, "6045550222") + ":later|",
                messages("draft", "thread_id"));
    }

    /** Attaches a picture in the pane and waits until the first slide holds it. */
    private static SlideModel attachPicture(ConversationListPad pad, ComposeMessageFragment compose) throws Exception {
        ShadowActivity.IntentForResult pick = attach(pad, "Picture");
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        idleUntil(() -> compose.workingMessage.getSlideshow() != null
                && compose.workingMessage.getSlideshow().getSlide(0).hasImage());
        return compose.workingMessage.getSlideshow().getSlide(0);
    }

    /** The pane's "attach" action, then the item titled title; returns the picker started for the result. */
    private static ShadowActivity.IntentForResult attach(ConversationListPad pad, String title) throws Exception {
        shadowOf(pad).clickMenuItem(102);
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((AttachmentItem) items.getItemAtPosition(i)).getTitle().startsWith(title)) {
                items.performItemClick(null, i, i);
                return shadowOf(pad).getNextStartedActivityForResult();
            }
        }
        throw new AssertionError("no item " + title);
    }

    @Test
    public void backspaceInTheEmptySubjectOfThePaneDropsTheSubject() throws Exception {
        ConversationListPad pad = padShowing("hi");
        ComposeMessageFragment compose = composeOf(pad);
        shadowOf(pad).clickMenuItem(100);
        View subject = pad.findViewById(R.id.compose_subject);
        // The subject, even an empty one, makes the message an MMS.
        assertTrue(subject.isShown() && compose.workingMessage.hasMmsFlags());
        subject.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertFalse(subject.isShown() || compose.workingMessage.hasMmsFlags());
    }

    @Test
    public void thePaneAttachesAContactAsVCardAndAnEvent() throws Exception {
        ConversationListPad pad = padShowing("hi");
        ComposeMessageFragment compose = composeOf(pad);
        ShadowActivity.IntentForResult pick = attach(pad, "Contact (vCard");
        assertEquals(Intent.ACTION_PICK + " 106", pick.intent.getAction() + " " + pick.requestCode);
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(MmsAttachmentTest.file("two.vcf", MmsAttachmentTest.TWO_CONTACTS)));
        pick = attach(pad, "Event");
        assertEquals(Intent.ACTION_SEARCH + " 107", pick.intent.getAction() + " " + pick.requestCode);
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_STREAM, MmsAttachmentTest.file("meeting.vcs", MmsAttachmentTest.MEETING)));
        idleUntil(() -> compose.workingMessage.hasVCardAttachment() && compose.workingMessage.hasVCalendarAttachment());
        assertTrue(compose.workingMessage.hasVCardAttachment());
        assertTrue(compose.workingMessage.hasVCalendarAttachment());
    }

    @Test
    public void replacingThePanesPictureAsksForAPictureNotTheCamera() throws Exception {
        ConversationListPad pad = padShowing("hi");
        ComposeMessageFragment compose = composeOf(pad);
        View image = attachPicture(pad, compose).getImage().getView();
        image.requestFocus();
        image.showContextMenu();
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(pad.getString(R.string.replace))) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
            }
        }
        ShadowActivity.IntentForResult pick = shadowOf(pad).getNextStartedActivityForResult();
        Intent asked = Intent.ACTION_CHOOSER.equals(pick.intent.getAction())
                ? (Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT) : pick.intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/* #114", asked.getAction() + " " + asked.getType()
                + " #" + pick.requestCode);
    }

    @Test
    public void theRemoveControlsOfAPictureAndASoundInThePaneKeepTheText() throws Exception {
        ConversationListPad pad = padShowing("hi");
        ComposeMessageFragment compose = composeOf(pad);
        ((TextView) pad.findViewById(R.id.embedded_sms_text_editor)).setText("caption");
        SlideModel slide = attachPicture(pad, compose);
        tapCancel(slide.getImage().getView());
        idle();
        assertFalse(slide.hasImage());
        assertEquals("caption", slide.getText().getText());

        ShadowActivity.IntentForResult pick = attach(pad, "Audio");
        shadowOf(pad).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(
                RingtoneManager.EXTRA_RINGTONE_PICKED_URI, MmsAttachmentTest.file("clip.mp3", "ID3")));
        idleUntil(() -> slide.hasAudio());
        slide.getAudio().getView().findViewById(R.id.cancel_icon).performClick();
        idle();
        assertFalse(slide.hasAudio());
        assertEquals("caption", slide.getText().getText());
    }
}

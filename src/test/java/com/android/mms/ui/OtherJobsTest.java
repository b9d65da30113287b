package com.android.mms.ui;

import static com.android.mms.TestPhone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.teltario.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The smaller jobs: air window, default SMS app, EZ mode, help and feedback, analytics, the
 * screens' SIM and airplane receivers, the data-SIM dialog and the sound setting.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Uri sms(String box, String address, String body, int read) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", System.currentTimeMillis());
        v.put("body", body);
        v.put("read", read);
        return app.getContentResolver().insert(Uri.parse("content://sms/" + box), v);
    }

    private static int call(IBinder binder, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.teltario.airwindow.IAirWindowService");
        assertTrue(binder.transact(code, data, reply, 0));
        reply.readException();
        return reply.readInt();
    }

    @Test
    public void airWindowListsUnreadConversationsAndTellsItsHostWhereItIs() throws Exception {
        sms("inbox", "5551234", "unread one", 0);
        sms("inbox", "5556789", "read one", 1);
        MmsAirWindowService service = Robolectric.buildService(MmsAirWindowService.class).create().get();
        idle();
        assertEquals(1, service.adapter.getCount());
        assertEquals(View.VISIBLE, service.conversationWindow.getVisibility());
        View item = service.adapter.getView(0, null, null);
        assertEquals("unread one", ((TextView) item.findViewById(R.id.modern_quick_reply_message_text))
                .getText().toString());

        IBinder binder = service.onBind(new Intent(app, MmsAirWindowService.class));
        WindowManager.LayoutParams lp = service.getLayoutParams();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals("" + lp.x + lp.y + width + lp.height + 1 + 1,
                "" + call(binder, 1) + call(binder, 2) + call(binder, 3) + call(binder, 4)
                + call(binder, 5) + call(binder, 6));
        assertTrue(lp.height > 0);
    }

    @Test
    public void listAsksToBecomeTheDefaultSmsAppAndShowsTheFabOnceItIs() throws Exception {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.other");
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(99, ask.requestCode);
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.intent.getAction());
        assertEquals(app.getPackageName(), ask.intent.getStringExtra("package"));
        assertEquals(View.GONE, list.findViewById(R.id.conversation_new_message_view).getVisibility());

        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(list).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.conversation_new_message_view).getVisibility());
    }

    @Test
    public void ezModeListOpensTheSimpleComposeScreen() throws Exception {
        Settings.System.putInt(app.getContentResolver(), "ez_mode", 1);
        sms("inbox", "5551234", "hi", 1);
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        ListView lv = list.getListView();
        assertTrue(lv.getAdapter() instanceof EzModeConversationAdapter);
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(EzModeComposeMessageActivity.class.getName(), open.getComponent().getClassName());

        EzModeComposeMessageActivity compose = Robolectric.buildActivity(
                EzModeComposeMessageActivity.class, open).setup().get();
        idle();
        assertTrue(compose.messageListAdapter instanceof EzModeMessageAdapter);
        assertEquals(1, compose.messageListAdapter.getCount());
        assertFalse(compose.onPrepareOptionsMenu(new RoboMenu()));
    }

    /** Clicks the item of the list's options popup with the given id. */
    private static void optionsItem(ConversationList list, int id) throws Exception {
        list.mActionBarView.findViewById(R.id.menu_button).performClick();
        idle();
        ListAdapter items = list.mOptionsPopup.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemId(i) == id) {
                list.mOptionsPopup.performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no options item " + id);
    }

    @Test
    public void helpFeedbackAndZenUiFamilyOpenTheirSdks() throws Exception {
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        optionsItem(list, R.string.uf_sdk_feedback_and_help);
        optionsItem(list, R.id.action_zen_ui_family);
        app.sendBroadcast(new Intent().setClass(app, com.android.mms.util.UserVoiceReceiver.class));
        idle();
        assertEquals(2, ShadowLog.getLogsForTag("UserVoice").stream()
                .filter(l -> l.msg.startsWith("help and feedback portal")).count());
        assertEquals(1, ShadowLog.getLogsForTag("ZenUiFamily").size());
    }

    @Test
    public void groupMessageClicksAreCountedAndReportedOnceADay() throws Exception {
        MessagingPreferenceActivity settings = Robolectric.buildActivity(
                MessagingPreferenceActivity.class).setup().get();
        settings.findPreference("pref_key_mms_group_mms").performClick(settings.getPreferenceScreen());
        settings.findPreference("pref_key_mms_group_mms").performClick(settings.getPreferenceScreen());
        SharedPreferences counts = app.getSharedPreferences("PREF_MESSAGE_GOOGLEANALYTICS", 0);
        assertEquals(2, counts.getInt("Click_Settings_Mms_Group_Message_Counts", 0));
        assertEquals(1, counts.getInt("Click_Settings_Mms_Group_Message_User_Counts", 0));

        counts.edit().putLong("date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        MmsConfig.init(app);
        assertEquals(0, counts.getInt("Click_Settings_Mms_Group_Message_Counts", -1));
        assertEquals(2, counts.getInt("Click_Settings_Mms_Group_Message_User_Counts", 0));
    }

    @Test
    public void simAndAirplaneBroadcastsRefreshTheOpenComposeScreen() throws Exception {
        sms("inbox", "5551234", "hi", 1);
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"))).setup().get();
        idle();
        ((TextView) compose.findViewById(R.id.embedded_sms_text_editor)).setText("hello");
        idle();
        View send = compose.findViewById(R.id.send_button_sms);
        assertTrue(send.isEnabled());
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        idle();
        assertFalse(send.isEnabled());
        phone.setSimState(0, TelephonyManager.SIM_STATE_READY);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        idle();
        assertTrue(send.isEnabled());
    }

    @Test
    public void switchDataDialogClosesWhenTheDataSimHasChanged() throws Exception {
        SwitchDataAsyncDialogActivity screen = Robolectric.buildActivity(
                SwitchDataAsyncDialogActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        app.sendBroadcast(new Intent("android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED"));
        idle();
        assertTrue(screen.isFinishing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void soundSettingFollowsTheMediaProvider() throws Exception {
        String media = "com.android.providers.media";
        SharedPreferences prefs = app.getSharedPreferences("com.teltario.message_preferences", 0);
        app.getPackageManager().setApplicationEnabledSetting(media,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:" + media)));
        idle();
        assertFalse(prefs.getBoolean("pref_key_sound", true));
        app.getPackageManager().setApplicationEnabledSetting(media,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:" + media)));
        idle();
        assertTrue(prefs.getBoolean("pref_key_sound", false));
    }
}

package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.android.internal.telephony.ISms;
import com.android.mms.MmsApp;
import com.android.mms.TestPhone;
import com.android.mms.data.Conversation;
import com.android.mms.ui.fonts.Font;
import com.android.mms.ui.fonts.FontManagerService;
import com.android.mms.ui.settings.SettingsActivityBase;
import com.android.mms.util.MessageSettingsStore;
import com.android.mms.util.MmsDownloadManager;
import com.teltario.message.R;
import com.teltario.providers.telephony.SimCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

/** The settings screen and what the app reads back from each setting changed there. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private MessagingPreferenceActivity settings() throws Exception {
        return start(MessagingPreferenceActivity.class, new Intent(app, MessagingPreferenceActivity.class));
    }

    private static void click(PreferenceActivity screen, String key) throws Exception {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        idle();
    }

    private static void positive(AlertDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ConversationList list() throws Exception {
        return start(ConversationList.class, new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void opensFromTheListMenu() throws Exception {
        ConversationList list = list();
        list.mActionBarView.findViewById(R.id.menu_button).performClick();
        idle();
        ListView items = list.mOptionsPopup.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getAdapter().getItemId(i) == R.string.menu_preferences) {
                list.mOptionsPopup.performItemClick(i);
            }
        }
        idle();
        // The item was clicked (its "new" mark is gone); Robolectric does not record the
        // startActivityIfNeeded it makes, so the same intent is resolved and started here.
        assertEquals(0, MessageSettingsStore.getSetting("key_conversation_menu_item_settings"));
        Intent open = new Intent(list, MessagingPreferenceActivity.class);
        assertTrue(app.getPackageManager().resolveActivity(open, 0) != null);
        assertTrue(start(MessagingPreferenceActivity.class, open).findPreference("pref_key_signature") != null);
    }

    @Test
    public void signatureGoesIntoANewMessage() throws Exception {
        MessagingPreferenceActivity settings = settings();
        click(settings, "pref_key_signature");
        click(settings, "pref_key_signature_edit_text");
        EditTextPreference signature = settings.signatureEditTextPref;
        signature.getEditText().setText("-- Ann");
        positive((AlertDialog) signature.getDialog());

        ComposeMessageActivity compose = start(ComposeMessageActivity.class,
                new Intent(app, ComposeMessageActivity.class));
        assertTrue(compose.mTextEditor.getText().toString().contains("-- Ann"));
    }

    @Test
    public void themeColorColorsTheListBar() throws Exception {
        MessagingPreferenceActivity settings = settings();
        click(settings, "pref_key_theme_color");
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(830, pick.requestCode);
        MessageSetThemeColorActivity theme = start(MessageSetThemeColorActivity.class, pick.intent);
        click(theme, "pref_key_set_theme_color");
        AlertDialog dialog = (AlertDialog) ((DialogFragment) theme.getFragmentManager()
                .findFragmentByTag("ThemeColorDialogFragment")).getDialog();
        ((ViewGroup) dialog.findViewById(R.id.theme_color_grids)).getChildAt(3).performClick();
        positive(dialog);
        assertTrue(theme.isFinishing());

        assertEquals(MmsApp.themeColors[3], list().getWindow().getStatusBarColor());
    }

    @Test
    public void aNewThemeGivesTheSettingsTitleTheThemesTitleColor() throws Exception {
        MessagingPreferenceActivity settings = settings();
        click(settings, "pref_key_theme_color");
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, null);
        CharSequence title = settings.getTitle();
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(app.getColor(R.color.asus_message_textcolor_actionbar_title), spans[0].getForegroundColor());
    }

    @Test
    public void fontSizeScalesTheMessagesOfAThread() throws Exception {
        MessagingPreferenceActivity settings = settings();
        click(settings, "pref_key_message_fontsize");
        AlertDialog sizes = (AlertDialog) ((DialogPreference) settings.findPreference(
                "pref_key_message_fontsize")).getDialog();
        sizes.getListView().performItemClick(null, 3, 3);
        idle();

        TestPhone.sms("inbox", "5551234", 1000L, "big text");
        long thread = Telephony.Threads.getOrCreateThreadId(app, "5551234");
        float base = app.getResources().getDimensionPixelSize(R.dimen.asus_message_list_item_text_view_text_size);
        assertEquals(base * 1.3f, firstMessageText(thread).getTextSize(), 0.5f);
    }

    /** The text of the first message of a thread, as the thread's screen shows it. */
    private TextView firstMessageText(long thread) throws Exception {
        ComposeMessageActivity compose = start(ComposeMessageActivity.class,
                new Intent(app, ComposeMessageActivity.class).setData(Conversation.threadUri(thread, false)));
        return compose.messageListView.getChildAt(0).findViewById(R.id.text_view);
    }

    @Test
    public void autoRetrieveSettingReachesTheDownloadManager() throws Exception {
        MessagingPreferenceActivity settings = settings();
        assertTrue(MmsDownloadManager.getInstance().isAutoDownload());
        click(settings, "pref_key_mms_auto_retrieval");
        assertFalse(MmsDownloadManager.getInstance().isAutoDownload());
    }

    @Test
    public void autoRetrieveRowOpensEachSimsSettingWithTwoSims() throws Exception {
        TestPhone.twoSimCards();
        MessagingPreferenceActivity settings = settings();
        click(settings, "pref_key_mms_auto_retrieval");
        MmsDownloadManager downloads = MmsDownloadManager.getInstance();
        assertTrue(downloads.isAutoDownloadEnabled(0));

        SettingsActivityBase pages = start(SettingsActivityBase.class, shadowOf(settings).getNextStartedActivity());
        PreferenceFragment sim2 = (PreferenceFragment) page(pages, 1);
        sim2.findPreference("pref_key_mms_auto_retrieval_2").performClick(sim2.getPreferenceScreen());
        assertTrue(downloads.isAutoDownloadEnabled(0));
        assertFalse(downloads.isAutoDownloadEnabled(1));
        PreferenceFragment sim1 = (PreferenceFragment) page(pages, 0);
        sim1.findPreference("pref_key_mms_auto_retrieval").performClick(sim1.getPreferenceScreen());
        assertFalse(downloads.isAutoDownloadEnabled(0));
    }

    /** The page of a SIM on the two-SIM settings screen (slot 0 or 1). */
    private static Fragment page(SettingsActivityBase pages, int slot) {
        return pages.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + slot);
    }

    /** An SMS-DELIVER PDU as the network sends it (no SMSC), GSM 7-bit text. */
    private static byte[] deliverPdu(String address, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x04);
        pdu.write(address.length());
        byte[] oa = PhoneNumberUtils.numberToCalledPartyBCD(address, PhoneNumberUtils.BCD_EXTENDED_TYPE_EF_ADN);
        pdu.write(oa, 0, oa.length);
        pdu.write(0);
        pdu.write(0);
        pdu.write(new byte[] { 0x62, 0x10, 0x21, 0x21, 0x43, 0x65, 0x00 }, 0, 7);
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    @Test
    public void simMessagesAreListedAndCopiedToTheInbox() throws Exception {
        ShadowServiceManager.addBinderService("isms", ISms.class, new SimCard().service());
        SmsManager.getDefault().copyMessageToIcc(null, deliverPdu("5551234", "on the sim"),
                SmsManager.STATUS_ON_ICC_READ);

        MessagingPreferenceActivity settings = settings();
        click(settings, "pref_key_manage_sim_messages");
        ManageSimMessages sim = start(ManageSimMessages.class, shadowOf(settings).getNextStartedActivity());
        assertEquals(1, sim.listView.getCount());

        sim.listView.showContextMenuForChild(sim.listView.getChildAt(0));
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
        idle();
        positive((AlertDialog) ShadowDialog.getLatestDialog());

        Cursor inbox = app.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] { "address", "body" }, null, null, null);
        assertTrue(inbox.moveToFirst());
        assertEquals("5551234", inbox.getString(0));
        assertEquals("on the sim", inbox.getString(1));
        inbox.close();
    }

    @Test
    public void eachSimsMessagesAreListedOnItsPageWithTwoSims() throws Exception {
        ShadowServiceManager.addBinderService("isms", ISms.class, new SimCard().service());
        TestPhone.twoSimCards();
        for (int sub = 1; sub <= 2; sub++) {
            SmsManager.getSmsManagerForSubscriptionId(sub).copyMessageToIcc(null,
                    deliverPdu("555000" + sub, "on sim " + sub), SmsManager.STATUS_ON_ICC_READ);
        }

        MessagingPreferenceActivity settings = settings();
        click(settings, "pref_key_manage_sim_messages");
        SettingsActivityBase pages = start(SettingsActivityBase.class, shadowOf(settings).getNextStartedActivity());
        TestPhone.idle();
        for (int slot = 0; slot < 2; slot++) {
            ListView list = page(pages, slot).getView().findViewById(R.id.messages);
            assertEquals(1, list.getCount());
            assertTrue(TestPhone.texts(list).contains("on sim " + (slot + 1)));
        }
    }

    @Test
    public void chosenBackgroundShowsBehindTheList() throws Exception {
        MessagingPreferenceActivity settings = settings();
        click(settings, "pref_key_background");
        ComposeMessageBackgroundSettingsActivity background = start(
                ComposeMessageBackgroundSettingsActivity.class, shadowOf(settings).getNextStartedActivity());
        click(background, "pref_key_conversation_list_pick_image");
        Intent pick = shadowOf(background).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker crops the chosen image into the file the screen asked for.
        Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, file);
        }
        shadowOf(background).receiveResult(pick, Activity.RESULT_OK, new Intent());

        BitmapDrawable shown = (BitmapDrawable) list().getWindow().getDecorView().getBackground();
        assertEquals(90, shown.getBitmap().getWidth());
    }

    @Test
    public void chosenChatBackgroundShowsBehindTheThread() throws Exception {
        MessagingPreferenceActivity settings = settings();
        click(settings, "pref_key_background");
        ComposeMessageBackgroundSettingsActivity background = start(
                ComposeMessageBackgroundSettingsActivity.class, shadowOf(settings).getNextStartedActivity());
        click(background, "pref_key_conversation_pick_image");
        Intent pick = shadowOf(background).getNextStartedActivityForResult().intent;
        Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, file);
        }
        shadowOf(background).receiveResult(pick, Activity.RESULT_OK, new Intent());

        ComposeMessageActivity compose = start(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234")));
        assertEquals(90, ((BitmapDrawable) compose.getWindow().getDecorView().getBackground()).getBitmap().getWidth());
        // The thread's panel lets the picture through.
        assertEquals(0, ((ColorDrawable) compose.findViewById(R.id.compose_content).getBackground()).getColor());
    }

    /** Installs a font package as a font app does: an APK with its font file in assets/fonts. */
    private void installFontPackage(String name, String font) throws Exception {
        File apk = new File(app.getCacheDir(), name + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
                InputStream file = SettingsTest.class.getResourceAsStream("/fonts/" + font)) {
            zip.putNextEntry(new ZipEntry("assets/fonts/" + font));
            zip.write(file.readAllBytes());
        }
        PackageInfo info = new PackageInfo();
        info.packageName = "com.monotype.android.font." + name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        ShadowPackageManager.resources.put(info.packageName, new Resources(assets, null, null));
    }

    /** Picks the font of the given label in the settings' font dialog. */
    private void pickFont(String label) throws Exception {
        MessagingPreferenceActivity settings = settings();
        click(settings, "pref_key_font_style");
        ListView fonts = ((DialogFragment) settings.getFragmentManager().findFragmentByTag("FontStyleDialog"))
                .getDialog().findViewById(R.id.font_list);
        for (int i = 0; i < fonts.getCount(); i++) {
            if (((Font) fonts.getItemAtPosition(i)).getLabel().equals(label)) {
                fonts.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private String threadTypeface(long thread) throws Exception {
        return ((ShadowLegacyTypeface) Shadow.extract(firstMessageText(thread).getTypeface()))
                .getFontDescription().getFamilyName();
    }

    @Test
    public void pickedFontDrawsTheMessagesOfAThread() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FontManagerService.class),
                Robolectric.setupService(FontManagerService.class).onBind(null));
        installFontPackage("arvo", "Arvo-Bold.ttf");
        installFontPackage("slab", "ArbutusSlab-Regular.ttf");
        long thread = Telephony.Threads.getOrCreateThreadId(app, "5551234");
        TestPhone.sms("inbox", "5551234", 1000L, "in a new font");

        pickFont("ArbutusSlab-Regular");
        assertEquals("fonts/ArbutusSlab-Regular.ttf", threadTypeface(thread));
        pickFont(app.getString(R.string.font_style_default));
        assertFalse(threadTypeface(thread).contains("ArbutusSlab"));
    }
}

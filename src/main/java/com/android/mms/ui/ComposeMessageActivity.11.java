package com.android.mms.ui;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;
import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.analytics.PreferenceUtils;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.ContactList;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessage;
import com.android.mms.model.LayoutModel;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MmsDialogs;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.UserLeaveListener;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;
import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;

/**
 * Compose screen for one conversation; holds the working message and reacts to recipient, draft,
 * SIM, screen and user-leave callbacks.
 */
public class ComposeMessageActivity extends BaseActivity
        implements View.OnClickListener, Animation.AnimationListener,
        AdapterView.OnItemClickListener, RecipientsListener,
        ChipsChangeListener, ChipDeleteListener,
        DraftListener, ConversationListener, ItemCheckListener, ComposeCallback,
        SimStateListener, ScreenStateListener, UserLeaveListener {

    private static final String TAG = "ComposeMessageActivity";

    private String mPendingMimeType;
    private Uri mPendingAttachmentUri;

    private Bundle mPendingExtras;
    private boolean mPendingAttachmentCreateMode;
    private long audioSizeLimit;
    private long pendingAttachmentId;
    private Uri mPendingStreamUri;

    /**
     * Each request time is compared against the result time to detect a denial with no prompt.
     */
    private long cameraPermissionRequestTime;
    private long audioPermissionRequestTime;
    private long lastCameraPermissionTime;
    /**
     * Shared by request code 126 and the grouped storage codes.
     */
    long mLastPermissionRequestTime;

    protected boolean   editable;

    private boolean draftSaved;
    boolean mNeedsRefresh;
    private boolean draftPending;
    boolean mShowInputFocus = false;
    private boolean launchingActivity;
    private boolean exitingToContacts;

    private ProgressDialogController asyncTaskRunner;

    private static final String EXTRA_IDX_EXIT_ON_SENT                 = "exit_on_sent";
    private static final String EXTRA_IDX_FORWARDED_MESSAGE            = "forwarded_message";

    private static final String EXTRA_IDX_SELECTED_CONTACTS = "pickContactList";

    private static final String EXTRA_IDX_PRIVATE_MODE     = "private_message";

    protected MessageListView messageListView;
    public MessageListAdapter messageListAdapter;
    AttachmentEditor mAttachmentEditor;
    RecipientsEditor recipientsEditor;
    ComposeMessageHolder queryHandler;
    private PrepareQueryTask loadTask;
    FixGridLayout recipientsGrid;
    ComposerItemLayout composerLayout;
    EditText mTextEditor;
    WorkingMessage mWorkingMessage;    // The message currently being composed.
    private Menu optionsMenu;
    Conversation conversation;
    Uri mUri;
    boolean draftPersisted = false;
    boolean isActive = false;
    boolean isDestroying = false;
    boolean canForwardConversation = false;
    private boolean isDarkTheme = false;
    private boolean focusOnResume = false;
    private boolean exitOnSent;
    private boolean forwardedMessage;

    /**
     * Cancelled and cleared in onStop.
     */
    GroupSmsResendTask pendingTask = null;
    private IccCardStatusReceiver networkReceiver = null;
    private ActivityUpdateReceiver airplaneModeReceiver = null;
    boolean forceLeavePrivMode = false;
    private boolean needsReload = false;
    private boolean draftSavedOnStop = false;
    ContactList pickedContacts = null;

    /**
     * Starts at -1, compared against the status bar value in onResume.
     */
    private int cachedAppState = -1;

    final Handler mAttachmentHandler = new ComposeHandler(this);
    final Handler delayHandler = new ComposeMessageHandler(this);

    private final IntentFilter progressFilter = new IntentFilter("com.android.mms.PROGRESS_STATUS");
    private final BroadcastReceiver progressReceiver = new ProgressStatusReceiver(this);
    private final IntentFilter downloadFilter = new IntentFilter("com.teltario.message.download_finish");
    private final BroadcastReceiver closeReceiver = new DownloadFinishReceiver(this);
    final PartActionListener dialogCallback = new PartActionListenerImpl(this);

    boolean privateMode = false;

    Cursor mCursor = null;

    boolean backgrounded = false;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is rebuilt from scratch on each prepare, so items never accumulate across
        // calls.
        menu.clear();
        // Without all permissions the menu is shown empty.
        if (!PermissionUtils.hasRequiredPermissions(getApplicationContext())) {
            return true;
        }

        boolean isForwardMessage = getIntent().getBooleanExtra(EXTRA_IDX_FORWARDED_MESSAGE,
                false);
        // An exit-on-sent launch that is not a forward also gets an empty menu.
        if (exitOnSent && !isForwardMessage) {
            return true;
        }

        if (MmsConfig.isMmsEnabled() && editable) {
            if (MmsConfig.isDarkModeEnabled(this)) {
                menu.add(0, 2, 0, R.string.add_attachment).
                        setIcon(R.drawable.asus_w_ic_attachment).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(0, 2, 0, R.string.add_attachment).
                        setIcon(R.drawable.asus_message_ic_attachment).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        if (messageListView.getVisibility() == View.GONE && editable) {
            if (MmsConfig.isDarkModeEnabled(this)) {
                menu.add(0, 3, 0, R.string.discard).
                        setIcon(R.drawable.asus_w_ic_cancel).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(0, 3, 0, R.string.discard).
                        setIcon(R.drawable.asus_message_ic_cancel).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        boolean voiceCapable = MmsApp.getInstance().getTelephonyManager().isVoiceCapable();
        if (isSingleRecipient() && voiceCapable) {
            MenuItem item;
            if (MmsConfig.isDarkModeEnabled(this)) {
                item = menu.add(0, 5, 0, R.string.menu_call).
                        setIcon(R.drawable.asus_w_ic_call).setTitle(R.string.menu_call);
            } else {
                item = menu.add(0, 5, 0, R.string.menu_call).
                        setIcon(R.drawable.asus_message_ic_call).setTitle(R.string.menu_call);
            }
            if (!isRecipientsEditorVisible()) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        if (messageListView.getVisibility() == View.VISIBLE && editable) {
            menu.add(0, 47, 0, R.string.menu_delete_messages).
                    setIcon(R.drawable.ic_menu_trash_holo_dark);
        }

        if (messageListAdapter != null && messageListView.getVisibility() == View.VISIBLE && editable) {
            if (canForwardConversation) {
                menu.add(0, 54, 0,
                        R.string.menu_forward_sms_conversation);
            }

            if (!getIntent().getBooleanExtra("from_blocklist", false)
                    && !getIntent().getBooleanExtra("from_spamlist", false)
                    && MessageFeatures.isDeviceCompatible()) {
                menu.add(0, 56, 0, privateMode ? R.string.menu_move_msgs_to_general : R.string.menu_move_msgs_to_private);
            }
        }

        if (MmsConfig.isDarkModeEnabled(this)) {
            menu.add(0, 49, 0, R.string.menu_search).
                    setIcon(R.drawable.asus_w_ic_search);
        } else {
            menu.add(0, 49, 0, R.string.menu_search).
                    setIcon(R.drawable.asus_message_ic_search);
        }

        ContactList contacts = getRecipients();
        if (contacts.size() > 1 && editable) {
            menu.add(0, 8, 0, R.string.menu_send_to);
        }

        if (MmsConfig.isMmsEnabled() && editable &&
                (!MmsConfig.isATTSku() || MmsConfig.isGcfMode()) &&
                !isSubjectVisible()) {
            menu.add(0, 0, 0, R.string.add_subject).setIcon(
                    R.drawable.ic_menu_edit);
        }

        if ((recipientsEditor == null || !recipientsEditor.isFocused())
                && editable) {
            menu.add(0, 26, 0, R.string.menu_insert_smiley)
                    .setIcon(R.drawable.ic_menu_emoticons);
            menu.add(0, 37, 0, R.string.menu_insert_text_template).
                    setIcon(R.drawable.asus_ic_insert_text_template);
        }

        if (mWorkingMessage.isWorthSaving()
                && editable
                && recipientsGrid != null
                && recipientsGrid.accepts(mWorkingMessage.hasMmsFlags())) {
            menu.add(0, 52, 0, R.string.menu_save_as_draft);
        }

        if (editable) {

            // A null slideshow or composer layout throws here; slide items already added stay, the
            // rest are skipped and the error is logged.
            try {
                SlideshowModel slideShow = mWorkingMessage.getSlideshow();
                int slideIndex = composerLayout.getFocusedSlideIndex();

                if (mWorkingMessage.hasMmsFlags() && slideIndex >= 0 && slideIndex < slideShow.size()) {

                    // getIdentifier returns 0 when the platform lacks the icon, so the item falls
                    // back to text only.
                    int resId = Resources.getSystem().getIdentifier("ic_menu_play_clip", "drawable", "android");
                    if (resId != 0) {
                        menu.add(0, 42, 0, R.string.preview_slideshow)
                                .setIcon(resId);
                    } else {
                        menu.add(0, 42, 0, R.string.preview_slideshow);
                    }

                    menu.add(0, 43, 0, R.string.add_slide)
                            .setIcon(R.drawable.ic_menu_add_slide);

                    menu.add(0, 44, 0, R.string.remove_slide);

                    SlideModel focusSlideModel = slideShow.getSlide(slideIndex);
                    int duration = 0;
                    if (focusSlideModel != null) {
                        duration = focusSlideModel.getDuration();
                        // Duration is in milliseconds; integer division truncates, so 2500 shows
                        // as 2 sec.
                        duration = duration / 1000;
                        menu.add(0, 45, 0, getResources().getString(R.string.duration_sec, String.valueOf(duration)))
                                .setIcon(R.drawable.ic_menu_duration);
                    } else {
                        MmsLog.warn(TAG, "focusSlideModel == null");
                    }

                    LayoutModel layoutModel = slideShow.getLayout();

                    if (layoutModel != null) {
                        // Layout types other than 0 to 3 keep the bottom label.
                        int id = R.string.layout_bottom;

                        if (layoutModel.getLayoutType() == 1) {
                            id = R.string.layout_top;
                        } else if (layoutModel.getLayoutType() == 0) {
                            id = R.string.layout_bottom;
                        } else if (layoutModel.getLayoutType() == 2) {
                            id = R.string.layout_left;
                        } else if (layoutModel.getLayoutType() == 3) {
                            id = R.string.layout_right;
                        }
                        menu.add(0, 46, 0, id).setIcon(R.drawable.ic_menu_picture);
                    } else {
                        MmsLog.warn(TAG, "layoutModel == null");
                    }
                }
            } catch (NullPointerException e) {
                MmsLog.warn(TAG, e);
            }
        }

        addContactMenuItem(menu);

        if (MessageFeatures.isBlockSupported() &&
                MmsApp.getInstance().getTelephonyManager().isVoiceCapable() &&
                (contacts.size() == 1) && editable && !privateMode
                && MmsConfig.isPrimaryUser(MmsApp.getInstance().getBaseContext())) {
            // The block-list lookup runs as a task holding this menu, after the items above are
            // added.
            new BlockListMenuTask(this, contacts, menu).execute();
        }

        if (DoItLater.isSupported(this) && contacts.size() >= 1 && !privateMode) {
            menu.add(0, 53, 0, R.string.reply_later);
        }

        menu.add(0, 31, 0, R.string.menu_preferences).
            setIcon(android.R.drawable.ic_menu_preferences);
        // Keeps the last built menu for later updates.
        optionsMenu = menu;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Context context = getApplicationContext();
        MmsLog.debug(TAG, "requestCode= " + requestCode);
        // Codes 128 and 127 replay the attachment saved before the request, using the pending
        // fields.
        if (requestCode == 128) {
            addAttachment(mPendingMimeType, mPendingAttachmentUri);
        } else if (requestCode == 127) {
            addAttachmentsFromExtras(mPendingExtras, mPendingMimeType);
        } else if (requestCode == 126) {
            if (PermissionUtils.hasStoragePermission(context)) {
                MessageUtils.launchCameraIntent(this, 100);
            } else {
                // A denial arriving under 250 ms after the request is taken as one where no prompt
                // was shown, so the app's settings page is opened instead.
                if (SystemClock.elapsedRealtime() - mLastPermissionRequestTime < 250L) {
                    // launch system settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        } else if (requestCode == 101) {
            if (PermissionUtils.hasCameraPermission(context) && PermissionUtils.hasStoragePermission(context)) {
                MessageUtils.launchVideoCapture(this, 101);
            } else {
                if (SystemClock.elapsedRealtime() - cameraPermissionRequestTime < 250L) {
                    // launch system settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        } else if (requestCode == 103) {
            if (PermissionUtils.hasCameraPermission(context) && PermissionUtils.hasStoragePermission(context)) {
                MessageUtils.launchImageCapture(this, 103, pendingAttachmentId);
            } else {
                if (SystemClock.elapsedRealtime() - lastCameraPermissionTime < 250L) {
                    // launch system settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        } else if (requestCode == 105) {
            if (PermissionUtils.hasStoragePermission(context)) {
                MessageUtils.launchAudioPicker(this, 105, audioSizeLimit);
            } else {
                if (SystemClock.elapsedRealtime() - audioPermissionRequestTime < 250L) {
                    // launch system settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        } else if (requestCode == 99
                || requestCode == 104
                || requestCode == 107
                || requestCode == 100
                || requestCode == 106
                || requestCode == 97
                || requestCode == 98){
                if (PermissionUtils.hasStoragePermission(context)) {
                    if (requestCode == 99) {
                        //nothing to do
                    } else if (requestCode == 104) {
                        MessageUtils.launchVideoPicker(this, 104);
                    } else if (requestCode == 107) {
                        MessageUtils.launchContactPicker(this, 107);
                    } else if (requestCode == 100) {
                        MessageUtils.launchAudioRecorder(this, 100);
                    } else if (requestCode == 106) {
                        MessageUtils.launchRingtonePicker(this, 106);
                    } else if (requestCode == 98) {
                        ComposeUriSaveClickListener saveListener = new ComposeUriSaveClickListener(this, mUri);
                        ComposeUriOpenClickListener openListener = new ComposeUriOpenClickListener(this, mUri);
                        MmsDialogs.showDialogUnlessBlocked(this, getResources().getString(R.string.dialog_share_contact_as_vcard_content), saveListener, openListener);
                    } else {
                        MessageUtils.handlePendingAttachment(this, mPendingStreamUri,
                                mPendingAttachmentCreateMode, getNowScreenValueOrMode(), mWorkingMessage,
                                mAttachmentHandler, dialogCallback);
                    }
                } else {
                    // Grouped codes share mLastPermissionRequestTime; only 99 shows a toast, and
                    // only when settings were not opened.
                    if (SystemClock.elapsedRealtime() - mLastPermissionRequestTime < 250L) {
                        // launch system settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } else if (requestCode == 99) {
                        Toast.makeText(this, R.string.copy_to_sdcard_fail, Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    @Override
    protected void onRestart() {
        MmsLog.verbose(TAG, "onReStart");
        super.onRestart();

        hideBottomPanel();
        // Reads as (no recipients and a draft exists) or needsReload; either one drops the SMS
        // draft and resets the flag.
        if (getRecipientCount() == 0 && conversation.hasDraft() || needsReload) {
            mWorkingMessage.deleteSmsDraft(conversation);
            // The thread id is cleared only for an SMS-only draft on an existing thread; MMS
            // drafts keep it.
            if (conversation.getThreadId() > 0 && !mWorkingMessage.hasMmsFlags()) {
                conversation.clearThreadId();
            }
            needsReload = false;
        }

        // A discarded message is restored if still worth saving. If recipients were entered in the
        // editor the user goes to the list; otherwise the draft is reloaded and rebound.
        if (mWorkingMessage.isDiscarded()) {
            if (mWorkingMessage.isWorthSaving()) {
                MmsLog.debug(TAG, "onRestart: mWorkingMessage.unDiscard()");
                mWorkingMessage.unDiscard();
                checkConversationMatch();
            } else if (isRecipientsEditorVisible() && getRecipientCount() > 0) {
                MmsLog.debug(TAG, "onRestart: goToConversationList");
                goToConversationList(false);
            } else {
                MmsLog.debug(TAG, "onRestart: loadDraft");
                loadDraft();
                mWorkingMessage.setConversation(conversation);
                mAttachmentEditor.bindWorkingMessage(mWorkingMessage);
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    protected void onResume() {
        MmsLog.verbose(TAG, "onResume");
        super.onResume();

        // Set on every resume and cleared by startActivityForResult, so onUserLeaveHint exits
        // private mode unless this activity launched the one taking over.
        forceLeavePrivMode = true;

        // Recreate if the bubble font style has changed.
        String bubbleStyle = PreferenceUtils.getString("com.teltario.message_preferences", "BubbleOfFontStyle", null);
        // A null style means none is stored and never forces a recreate.
        if (bubbleStyle != null && !bubbleStyle.equals(MessageUtils.getBubbleFontStyle())) {
            // Recreate compose message activity.
            recreate();
            // Returning right after recreate keeps receivers from being registered on the instance
            // being torn down.
            return;
        } else {
            // If theme has changed, recreate compose activity.
            if (MmsConfig.isDarkModeEnabled(this)) {
                if (!isDarkTheme) {
                    // Recreate compose message activity.
                    recreate();
                    return;
                }
            } else {
                if (isDarkTheme) {
                    // Recreate compose message activity.
                    recreate();
                    return;
                }
            }

            // cachedAppState starts at -1; any mismatch with the current status bar value
            // recreates the activity.
            if (cachedAppState != MmsApp.getStatusBarColor(this)) {
                recreate();
                return;
            }
        }
        updateBackground(true);

        if (asyncTaskRunner != null && !isDestroying) {
            asyncTaskRunner.dismissProgress();
        }

        // New receiver objects are made on each resume; the same SIM receiver is registered for
        // both SIM state actions.
        networkReceiver = new IccCardStatusReceiver(this);
        networkReceiver.addListener(this);
        registerReceiver(networkReceiver, new IntentFilter(
                "android.intent.action.SIM_STATE_CHANGED"));
        registerReceiver(networkReceiver, new IntentFilter(
                "com.pekall.intent.SIM_STATE_CHANGED2"));
        airplaneModeReceiver = new ActivityUpdateReceiver(this);
        registerReceiver(airplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));

        registerReceiver(closeReceiver,downloadFilter);

        disableBlockListMode();
        MmsLog.debug(TAG, "update title, mConversation=" + conversation.toString()
                + " \nmConversation count="
                + conversation.getMessageCount()
                + ", block count= " + conversation.getBlockMessageCount()
                + " hasDraft=" + conversation.hasDraft());
        delayHandler.postDelayed(new ContactListRefreshRunnable(this), 100);
        draftSaved = true;

        isActive = true;
        refreshThreadIdIfRunning();
        if (!draftPersisted) {
            conversation.markAsRead(privateMode);
        }

        initSendButtons();
        MmsApp.applyStatusBarAndTitle(this);

        updateSendButtons();
        if (focusOnResume)
            mTextEditor.requestFocus();

        // Blank text is reset to empty, or to the preset text when presets are on and editing is
        // not enabled. Non-blank text is cleared only when presets are off and
        // shouldClearDraftText agrees.
        if (mWorkingMessage.getText() != null && mWorkingMessage.getText().toString().trim().length() != 0) {
            if (!MessageUtils.isPresetTextEnabled(this)
                    && MessageUtils.shouldClearDraftText(this, mWorkingMessage.getText().toString())) {
                mWorkingMessage.setText("");
                mTextEditor.setText(mWorkingMessage.getText());
            }
        } else {
            if (MessageUtils.isPresetTextEnabled(this) && !isEditingEnabled()) {
                mWorkingMessage.setText(MessageUtils.getPresetText(this));
            } else {
                mWorkingMessage.setText("");
                mTextEditor.setText(mWorkingMessage.getText());
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        MmsLog.debug(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // The key is written even when null, so it is always present in the bundle.
        if (pickedContacts != null) {
            outState.putString(EXTRA_IDX_SELECTED_CONTACTS, pickedContacts.serialize());
        } else {
            outState.putString(EXTRA_IDX_SELECTED_CONTACTS, null);
        }
        outState.putString("recipients", getRecipients().serialize());
        // Editor contacts are saved only while the editor is visible and the grid accepts the
        // message type.
        if (isRecipientsEditorVisible() && recipientsGrid.accepts(mWorkingMessage.hasMmsFlags())) {
            outState.putString("recipients_in_editor", recipientsGrid.getContacts().serialize());
        }

        mWorkingMessage.saveState(outState);

        // These flags are stored only when true; an absent key reads back as false.
        if (exitOnSent)
            outState.putBoolean(EXTRA_IDX_EXIT_ON_SENT, exitOnSent);
        if (forwardedMessage)
            outState.putBoolean(EXTRA_IDX_FORWARDED_MESSAGE, forwardedMessage);
        if (privateMode) {
            outState.putBoolean(EXTRA_IDX_PRIVATE_MODE, privateMode);
        }
    }

    @Override
    protected void onStart() {
        int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        MmsLog.verbose(TAG, "onStart");
        super.onStart();

        // When shouldBlockSend() returns false the activity finishes before registering receivers
        // or loading messages.
        if (!shouldBlockSend()) {
            finish();
            return;
        }
        // Editability follows editingAllowed; the menu is rebuilt because its items depend on it.
        if (editingAllowed != editable) {
            editable = editingAllowed;
            // invalidate mms menu item
            invalidateOptionsMenu();
        }

        backgrounded = false;
        registerReceiver(progressReceiver, progressFilter);
        BusyStateManager.getInstance().dump();
        // tryAcquire runs only when a thread id exists. The keyboard stays visible only for a
        // thread that acquires the busy state. With no thread it adjusts without a visibility
        // state only when recent contacts exist, and a thread that fails to acquire hides it.
        if (conversation.getThreadId() <= 0 || !BusyStateManager.getInstance().tryAcquire(false, conversation.getThreadId())) {
            if (conversation.getThreadId() <= 0) {
                if (RecentContactsManager.getInstance().hasRecentContacts()) {
                    softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                }
            } else {
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
            }
        }
        getWindow().setSoftInputMode(softInputMode);

        mNeedsRefresh = false;
        loadMessagesAndDraft(1);
        mWorkingMessage.flushRecipients();
        Intent intent = getIntent();
        // The stored intent loses its stream extra, so later getIntent() calls no longer see the
        // shared stream.
        intent.removeExtra(Intent.EXTRA_STREAM);
        setIntent(intent);
        setupActionBar();

        restoreFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MmsLog.verbose(TAG, "onStop");

        backgrounded = true;

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        if (queryHandler != null) {
            // Both outstanding query tokens are cancelled so no results arrive after stop.
            queryHandler.cancelOperation(9527);
            queryHandler.cancelOperation(9600);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (conversation != null) {
            if (!draftPersisted) {
                conversation.setMarkAsReadBlocked(false, privateMode);
            }
        }
        unbindMessageItems();

        if (messageListAdapter != null) {
            Cursor cursor = messageListAdapter.getCursor();
            // The adapter cursor is closed, then detached, so the adapter never holds a closed
            // cursor.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            messageListAdapter.changeCursor(null);
            messageListAdapter.cancelBackgroundLoading();
        }

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }

        MmsLog.debug(TAG, "save draft");
        // The draft is saved on every stop unless the flag is already set.
        if (!draftSavedOnStop) {
            saveDraft(true);
            draftSavedOnStop = false;
        }
        draftPending = true;

        if (progressReceiver != null) {
            // If onStart finished early, before registering this receiver, unregistering throws
            // IllegalArgumentException; it is logged so onStop can carry on.
            try
            {
                unregisterReceiver(progressReceiver);
            } catch (IllegalArgumentException e) {
                MmsLog.error(TAG, "IllegalArgumentException", e);
            }
        }

        if (MmsApp.isLargeScreen(this)) {
            MmsApp.setNowScreen(2);
        } else {
            MmsApp.setNowScreen(1);
        }
        // When the now-screen is 2 and the last screen is 1 or 2, DDS is set and the last screen
        // becomes 1.
        if ((MmsApp.getNowScreen() == 2 && MmsApp.getLastScreen() == 2)
                || (MmsApp.getNowScreen() == 2 && MmsApp.getLastScreen() == 1)) {
            MmsApp.setIsDDS(true);
            MmsApp.setLastScreen(1);
        }

        // For recent contacts.
        if (MmsConfig.isRecentContactsEnabled(this)) {
            // Saved on a background thread so onStop does not block on it.
            new Thread(new DraftSaveRunnable(this)).start();
        }

        // The input focus state at stop decides whether onResume refocuses the text editor.
        focusOnResume = mShowInputFocus;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        MmsLog.debug(TAG, "onUserLeaveHint() mPrivMode = " + privateMode + ", mForceLeavePrivMode = " + forceLeavePrivMode);
        // Only private mode is closed on leave, and only when no launched activity cleared
        // forceLeavePrivMode.
        if (privateMode && forceLeavePrivMode) {
            sendBroadcast(new Intent("com.teltario.message.action.userleave"));
            finish();
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // A width of -7 is ignored; the update is posted to the UI thread whichever thread reports
        // the size.
        if (w != -7) {
            runOnUiThread(new UpdateViewRunnable(this, h));
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Plain startActivity passes a negative code, so only result-returning launches set these
        // flags and keep private mode open.
        if (requestCode >= 0) {
            launchingActivity = true;
            hideRecentContactView();

            // Disable for launching start activity which may be untrusted.
            forceLeavePrivMode = false;
        }

        // The keyboard is hidden when leaving for contacts, except for a quick-contact launch.
        if (exitingToContacts && !"android.provider.action.QUICK_CONTACT".equals(intent.getAction())) {
            hideSoftKeyboard();
        }

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * True when any MMS part is image, video, audio, DRM, vCard or vCalendar. A body that fails to
     * load, or has no parts, gives false.
     */
    protected boolean hasCopyableContent(long msgId) {
        boolean haveSomethingToCopyToSDCard = false;
        PduBody body;
        try {
            final Uri textUri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId);
            body = SlideshowModel.loadPduBody(this, textUri);
        } catch (MmsException e) {
            MmsLog.error(TAG, "haveSomethingToCopyToSDCard can't load pdu body: " + msgId);
            body = null;
        }

        if (body != null) {
            final int partNum = body.getPartsNum();
            for (int i = 0; i < partNum; i++) {
                PduPart part = body.getPart(i);
                // The content type bytes are decoded with the default charset before matching.
                String type = new String(part.getContentType());
                MmsLog.debug(TAG, "[CMA] haveSomethingToCopyToSDCard: part[" + i + "] contentType=" + type);
                if (ContentType.isImageType(type) || ContentType.isVideoType(type)
                    || ContentType.isAudioType(type) || ContentType.getAudioTypes().contains(type)
                    || ContentType.isDrmType(type)
                    || "text/x-vCard".equalsIgnoreCase(type)
                    || "text/x-vCalendar".equalsIgnoreCase(type)) {
                    haveSomethingToCopyToSDCard = true;
                    break;
                }
            }
        }
        return haveSomethingToCopyToSDCard;
    }
}

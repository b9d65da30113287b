package com.android.mms.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.android.mms.ExceedMessageSizeException;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ResolutionException;
import com.android.mms.UnsupportContentTypeException;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.model.LayoutModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.DoItLaterUtils;
import com.android.mms.util.MmsDialogs;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.teltario.doitlater.DoItLater;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Compose screen fragment. Receivers and listeners are registered in onResume and released in
 * onPause; the progress receiver is registered in onStart and released in onStop, where the draft
 * is also saved.
 */
public class ComposeMessageFragment extends Fragment implements View.OnClickListener,
        Animation.AnimationListener, RecipientsListener, ChipsChangeListener, ChipDeleteListener,
        DraftListener, ConversationListener, ItemCheckListener, ComposeCallback, ComposeObserver {

    private static final String TAG = "ComposeMessageFragment";

    private final static int MENU_VIEW_CONTACT = 12;
    private final static int MENU_INSERT_SMILEY = 26;
    private final static int MENU_START_INTENT = 27;
    private final static int MENU_TEXT_TEMPLATES = 37;
    private final static int MENU_PREVIEW_SLIDESHOW = 42;
    private final static int MENU_ADD_SLIDE = 43;
    private final static int MENU_REMOVE_SLIDE = 44;
    private final static int MENU_SLIDE_DURATION = 45;
    private final static int MENU_SLIDE_LAYOUT = 46;
    private final static int MENU_DISCARD = 52;
    private final static int MENU_DO_IT_LATER = 53;
    private final static int MENU_SELECT_SIM = 100;
    private final static int MENU_ADD_ATTACHMENT = 102;
    private final static int MENU_CLEAR_ATTACHMENTS = 103;
    private final static int MENU_SEND = 104;
    private final static int MENU_CALL_RECIPIENT = 105;
    private final static int MENU_DEBUG_DUMP = 108;
    private final static int MENU_SEND_TO = 111;
    private final static int MENU_BLOCK_NUMBER = 115;

    protected EditText textEditor;
    protected ComposerItemLayout composerLayout;
    AttachmentEditor attachmentEditor;
    MessageListView messageList;
    public MessageListAdapter messageListAdapter;
    private long recordSoundRequestTime;
    private long videoSizeLimit;
    private long soundSizeLimit;
    private boolean isRunning;
    boolean pendingStart;
    private boolean draftSaved;
    private boolean smsEnabled;
    boolean discardDraft;
    Intent contactIntent;
    private ProgressDialogController recipientDialog;
    private long takeVideoRequestTime;
    private long permissionRequestTime;
    private long takePictureRequestTime;
    protected FixGridLayout chipsLayout;
    MessageLoader queryHandler;
    private PrepareBackgroundQueryTask backgroundQueryTask;
    private boolean exitOnSent;
    ImageButton sendButton;
    ImageButton attachButton2;
    ImageButton emoticonButton;
    protected WorkingMessagePad workingMessage;
    private long newConversationTime;
    Conversation conversation;
    private boolean emptyWithSignature = false;
    int savedScrollPosition = -1;
    private Intent mIntent = null;
    protected Menu mOptionsMenu = null;
    private final IntentFilter mProgressFilter = new IntentFilter("com.android.mms.PROGRESS_STATUS");
    GroupSmsResendTask2 contactLoader = null;
    int contextMenuPage = -1;
    int anchorIndex = -1;
    private SimStateReceiver simStateReceiver = null;
    private AirplaneModeReceiver airplaneModeReceiver = null;
    boolean activeReading = false;
    private StateListDrawable sendButtonSelector = null;
    private StateListDrawable attachButtonSelector = null;
    private StateListDrawable emoticonButtonSelector = null;
    private StateListDrawable extraButtonSelector = null;
    private int themeIndex = -1;
    final Handler uiHandler = new UiHandler(this);
    private final BroadcastReceiver progressReceiver = new ProgressStatusReceiver(this);

    /**
     * Falls back to super only when detached; once an activity is present, every item id returns
     * true, unknown ones too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();
        if (activity == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case MENU_VIEW_CONTACT: {
                ContactList recipients = getRecipients();
                // Opens the contact only for exactly one recipient that exists in the contacts
                // database.
                if (recipients.size() == 1 && recipients.get(0).existsInDatabase()) {
                    Uri contactUri = recipients.get(0).getUri();
                    Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(intent);
                }
                break;
            }
            case MENU_INSERT_SMILEY:
                showSmileyMenu();
                break;
            case MENU_START_INTENT:
                contactIntent = item.getIntent();
                // The overridden startActivityForResult passes this intent to onResultIntent
                // before starting it.
                startActivityForResult(contactIntent, 110);
                break;
            case MENU_TEXT_TEMPLATES: {
                if (TemplateStore.getInstance().getTemplates().size() > 0) {
                    showTextTemplateMenu();
                    break;
                }
                // No templates yet, so open the template editor instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.teltario.message", "com.android.mms.ui.TextTemplatesEditorActivity");
                startActivity(intent);
                break;
            }
            case MENU_PREVIEW_SLIDESHOW: {
                if (workingMessage != null) {
                    SlideshowModel slideShow = workingMessage.getSlideshow();
                    int currentSlide = composerLayout.getFocusedSlideIndex();
                    // Needs an MMS message and a focused slide in [0, size). A message with a URI
                    // is viewed directly; otherwise the work runs behind the recipient progress
                    // dialog.
                    if (workingMessage.requiresMms() && currentSlide >= 0 && currentSlide < slideShow.size()) {
                        if (workingMessage.getMessageUri() != null) {
                            MessageUtils.viewMmsMessageAttachment(activity, workingMessage.getMessageUri(), slideShow,
                                    getRecipientDialog());
                            break;
                        }
                        getRecipientDialog().runWithProgress(new ComposeRefreshRunnable(this), new SaveDraftRunnable(this),
                                com.teltario.message.R.string.building_slideshow_title);
                        break;
                    }
                    MmsLog.warn(TAG, "Unexpected value: mWorkingMessage.requiresMms() == " + workingMessage.requiresMms());
                    MmsLog.warn(TAG, "Unexpected value: focusSlideIndex == " + currentSlide);
                    MmsLog.warn(TAG, "Unexpected value: slideshowModel.size() == " + slideShow.size());
                    break;
                }
                MmsLog.warn(TAG, "MENU_PREVIEW_SLIDESHOW mWorkingMessage was null");
                break;
            }
            case MENU_ADD_SLIDE:
                try {
                    SlideshowModel slideShow = workingMessage.getSlideshow();
                    int currentSlide = composerLayout.getFocusedSlideIndex();
                    if (workingMessage.requiresMms() && currentSlide >= 0 && currentSlide < slideShow.size()) {
                        // The new slide goes right after the focused one: focus at slide 2 inserts
                        // at index 3.
                        int ret = workingMessage.setAttachmentAt(7, null, true, currentSlide + 1);
                        MessageUtils.handleAttachmentResult(getActivity(), ret, com.teltario.message.R.string.type_slide);
                        break;
                    }
                    MmsLog.warn(TAG, "Unexpected value: mWorkingMessage.requiresMms() == " + workingMessage.requiresMms());
                    MmsLog.warn(TAG, "Unexpected value: focusSlideIndex == " + currentSlide);
                    MmsLog.warn(TAG, "Unexpected value: slideshowModel.size() == " + slideShow.size());
                    break;
                } catch (NullPointerException e) {
                    MmsLog.warn(TAG, e);
                    break;
                }
            case MENU_REMOVE_SLIDE: {
                int curSlideNum = composerLayout.getFocusedSlideIndex();
                int curSlideType = composerLayout.getFocusedAttachmentType();
                anchorIndex = composerLayout.getContainerVisibility();
                // anchorIndex and contextMenuPage are fields, so this case leaves them holding the
                // last focused values. In the last branch the container visibility is passed as
                // the third argument of removeAttachment.
                if (curSlideType == -1 && anchorIndex == 0) {
                    removeFocusedAttachment();
                } else if (curSlideNum >= 0 && curSlideType != -1 && curSlideType != 7 && curSlideType != 0) {
                    workingMessage.removeAttachment(true, curSlideNum, curSlideType);
                } else {
                    contextMenuPage = composerLayout.getFocusedSlideIndex();
                    anchorIndex = composerLayout.getContainerVisibility();
                    workingMessage.removeAttachment(true, contextMenuPage, anchorIndex);
                }
                MmsLog.debug(TAG, "MENU_REMOVE_SLIDE");
                break;
            }
            case MENU_SLIDE_DURATION: {
                // Each link is checked in order so the slide index below is only tested against a
                // real slideshow; it must be in [0, size).
                if (workingMessage == null) {
                    MmsLog.warn(TAG, "Unexpected value: mWorkingMessage == null");
                    break;
                }
                if (!workingMessage.requiresMms()) {
                    MmsLog.warn(TAG, "mWorkingMessage.requiresMms() == false");
                    break;
                }
                SlideshowModel slideShow = workingMessage.getSlideshow();
                if (slideShow == null) {
                    MmsLog.warn(TAG, "Unexpected value: slideshowModel == null");
                    break;
                }
                if (composerLayout == null) {
                    MmsLog.warn(TAG, "Unexpected value: mMmsComposerEditor == null");
                    break;
                }
                int currentSlide = composerLayout.getFocusedSlideIndex();
                if (currentSlide >= 0 && currentSlide < slideShow.size()) {
                    MmsDialogs.showSlideDurationDialog(activity, slideShow, currentSlide);
                    break;
                }
                MmsLog.warn(TAG, "Unexpected value: focusSlideIndex == " + currentSlide);
                break;
            }
            case MENU_SLIDE_LAYOUT: {
                if (workingMessage == null) {
                    MmsLog.warn(TAG, "Unexpected value: mWorkingMessage == null");
                    break;
                }
                if (!workingMessage.requiresMms()) {
                    MmsLog.warn(TAG, "mWorkingMessage.requiresMms() == false");
                    break;
                }
                SlideshowModel slideShow = workingMessage.getSlideshow();
                if (slideShow == null) {
                    MmsLog.warn(TAG, "Unexpected value: slideshowModel == null");
                    break;
                }
                if (composerLayout == null) {
                    MmsLog.warn(TAG, "Unexpected value: mMmsComposerEditor == null");
                    break;
                }
                int currentSlide = composerLayout.getFocusedSlideIndex();
                if (currentSlide >= 0 && currentSlide < slideShow.size()) {
                    LayoutModel layoutModel = slideShow.getLayout();
                    // The layout dialog also needs the slideshow's layout model.
                    if (layoutModel == null) {
                        MmsLog.warn(TAG, "Unexpected value: layoutModel == null");
                        break;
                    }
                    MmsDialogs.showLayoutDialog(activity, layoutModel);
                    break;
                }
                MmsLog.warn(TAG, "Unexpected value: focusSlideIndex == " + currentSlide);
                break;
            }
            case MENU_DISCARD:
                // The flag is set before saveDraft runs. Only the full-screen fragment finishes
                // its activity; an embedded one stays.
                discardDraft = true;
                saveDraft(false, false);
                if (this instanceof FullScreenComposeFragment && !activity.isFinishing()) {
                    activity.finish();
                }
                break;
            case MENU_DO_IT_LATER:
                // Needs the feature to be available and at least one recipient.
                if (DoItLater.isSupported(activity) && getRecipients().size() >= 1) {
                    DoItLaterUtils.replyLater(activity, conversation);
                }
                break;
            case MENU_SELECT_SIM:
                toggleSimSend();
                break;
            case MENU_ADD_ATTACHMENT:
                showAddAttachmentDialog(false);
                break;
            case MENU_CLEAR_ATTACHMENTS:
                workingMessage.clearAttachments();
                break;
            case MENU_SEND:
                if (canSendMessage()) {
                    sendMessage();
                }
                break;
            case MENU_CALL_RECIPIENT:
                callSingleRecipient();
                break;
            case MENU_DEBUG_DUMP:
                workingMessage.dump();
                Conversation.dump();
                MmsLog.init(activity);
                break;
            case MENU_SEND_TO: {
                ArrayList<HashMap<String, String>> arrayTemp =
                        MessageUtils.buildRecipientList(new ArrayList<HashMap<String, String>>(), getRecipients());
                MessageUtils.showSendToDialog(getString(com.teltario.message.R.string.menu_send_to), arrayTemp, getActivity());
                break;
            }
            case MENU_BLOCK_NUMBER: {
                ContactList recipients = getRecipients();
                // Blocking applies only with exactly one recipient.
                if (recipients.size() == 1) {
                    BlockListUtils.blockNumber(getActivity(), recipients.get(0), conversation.getThreadId());
                }
                break;
            }
            case android.R.id.home:
                // Going up first runs the draft check.
                runAfterDraftCheck(new HomeUpRunnable(this));
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        MmsLog.verbose(TAG, "onPause");
        super.onPause();
        // Receivers registered in onResume are released and nulled, so a pause without a resume
        // never unregisters twice.
        if (simStateReceiver != null) {
            getActivity().unregisterReceiver(simStateReceiver);
            simStateReceiver = null;
        }
        if (airplaneModeReceiver != null) {
            getActivity().unregisterReceiver(airplaneModeReceiver);
            airplaneModeReceiver = null;
        }
        MmsLog.verbose(TAG, "onPause: setCurrentlyDisplayedThreadId: -2");
        TransactionHelper.setCurrentlyDisplayedThreadId(-2L);
        unregisterContactListener();
        ComposeNewMessage.unregisterFragment(this);
        if (recipientDialog != null) {
            recipientDialog.clearPendingProgressDialog();
        }
        // Remember whether the list was scrolled to the bottom so that it can be restored there.
        if (messageListAdapter != null
                && messageList.getLastVisiblePosition() >= messageListAdapter.getCount() - 1) {
            savedScrollPosition = Integer.MAX_VALUE;
        } else {
            savedScrollPosition = messageList.getFirstVisiblePosition();
        }
        MmsLog.verbose(TAG, "onPause: mSavedScrollPosition=" + savedScrollPosition);
        conversation.setActive(false);
        isRunning = false;
        if (sendButtonSelector != null) {
            sendButtonSelector = null;
        }
        if (attachButtonSelector != null) {
            attachButtonSelector = null;
        }
        if (emoticonButtonSelector != null) {
            emoticonButtonSelector = null;
        }
        if (extraButtonSelector != null) {
            extraButtonSelector = null;
        }
        // Set only when the editor text is blank or whitespace and signatures are on.
        if (textEditor.getText().toString().trim().length() == 0
                && MessageUtils.isSignatureEnabled(getActivity())) {
            emptyWithSignature = true;
        } else {
            emptyWithSignature = false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MmsLog.verbose(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
        // The menu is kept even when updateMenu is skipped for ConversationDraftListPad.
        mOptionsMenu = menu;
        if (!(getActivity() instanceof ConversationDraftListPad)) {
            updateMenu(menu);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Context applicationContext = getActivity().getApplicationContext();
        // A denial that comes back within 250 ms was not shown to the user, so the app settings are opened.
        if (requestCode == 124) {
            if (PermissionUtils.hasStoragePermission(applicationContext)) {
                // 124 needs only storage and, once granted, starts the image-or-video picker with
                // request code 100.
                MessageUtils.selectImageOrVideo(getActivity(), 100);
            } else if (SystemClock.elapsedRealtime() - permissionRequestTime < 250L) {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getActivity().getPackageName())));
            }
        } else if (requestCode == 101) {
            // Picture and video capture need both camera and storage permission.
            if (PermissionUtils.hasCameraPermission(applicationContext)
                    && PermissionUtils.hasStoragePermission(applicationContext)) {
                MessageUtils.capturePicture(getActivity(), 101);
            } else if (SystemClock.elapsedRealtime() - takePictureRequestTime < 250L) {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getActivity().getPackageName())));
            }
        } else if (requestCode == 103) {
            if (PermissionUtils.hasCameraPermission(applicationContext)
                    && PermissionUtils.hasStoragePermission(applicationContext)) {
                MessageUtils.recordVideo(getActivity(), 103, videoSizeLimit);
            } else if (SystemClock.elapsedRealtime() - takeVideoRequestTime < 250L) {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getActivity().getPackageName())));
            }
        } else if (requestCode == 105) {
            if (PermissionUtils.hasStoragePermission(applicationContext)) {
                MessageUtils.recordSound(getActivity(), 105, soundSizeLimit);
            } else if (SystemClock.elapsedRealtime() - recordSoundRequestTime < 250L) {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getActivity().getPackageName())));
            }
        } else if (requestCode == 99 || requestCode == 104 || requestCode == 107 || requestCode == 100
                || requestCode == 106) {
            if (grantResults[0] == 0) {}
            if (PermissionUtils.hasStoragePermission(applicationContext)) {
                // 99 starts nothing when granted; when denied outside the 250 ms window it shows
                // the copy-to-sdcard failure toast. 106 is the final else below.
                if (requestCode != 99) {
                    if (requestCode == 104) {
                        MessageUtils.selectAudio(getActivity(), 104);
                    } else if (requestCode == 107) {
                        MessageUtils.selectVcard(getActivity(), 107);
                    } else if (requestCode == 100) {
                        MessageUtils.selectImage(getActivity(), 100);
                    } else {
                        MessageUtils.selectCalendarEvent(getActivity(), 106);
                    }
                }
            } else if (SystemClock.elapsedRealtime() - permissionRequestTime < 250L) {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getActivity().getPackageName())));
            } else if (requestCode == 99) {
                Toast.makeText(getActivity(), com.teltario.message.R.string.copy_to_sdcard_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Not a fragment framework callback; the host calls it directly.
     */
    public void onRestart() {
        MmsLog.verbose(TAG, "onRestart,this come from ConversationListPad.onRestart()");
        initResourceRefs();
        // A new conversation with no recipients gets a fresh timestamp each restart.
        if (getRecipientCount() == 0 && conversation.isNew()) {
            newConversationTime = MmsApp.getTimestamp();
        }
        // A discarded message comes back if it is worth saving; otherwise the draft is reloaded,
        // but only while the recipient editor is hidden.
        if (workingMessage.isDiscarded()) {
            if (workingMessage.isWorthSaving()) {
                MmsLog.verbose(TAG, "onRestart: mWorkingMessage.unDiscard()");
                workingMessage.unDiscard();
            } else if (!isRecipientsVisible()) {
                MmsLog.verbose(TAG, "onRestart: loadDraft");
                loadDraft();
                workingMessage.setConversation(conversation);
                attachmentEditor.update(workingMessage);
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onResume() {
        MmsLog.verbose(TAG, "onResume");
        super.onResume();
        // One receiver listens to two SIM actions. onPause unregisters it and nulls the field, so
        // each resume creates a new one.
        simStateReceiver = new SimStateReceiver(getActivity());
        getActivity().registerReceiver(simStateReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        getActivity().registerReceiver(simStateReceiver, new IntentFilter("com.pekall.intent.SIM_STATE_CHANGED2"));
        airplaneModeReceiver = new AirplaneModeReceiver(getActivity());
        getActivity().registerReceiver(airplaneModeReceiver, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
        registerContactListener();
        ComposeNewMessage.registerFragment(this);
        MmsLog.verbose(TAG, "update title, mConversation=" + conversation.toString());
        // The title refresh is posted 100 ms later, not run inline.
        uiHandler.postDelayed(new TitleUpdateRunnable(this), 100L);
        isRunning = true;
        setupSendButtonLabels();
        conversation.setActive(activeReading);
        applyThemeColors();
        boolean smsEnabledNow = MmsConfig.isSmsEnabled(getActivity());
        MmsLog.debug(TAG, "onResume mIsSmsEnabled:" + smsEnabled + ", MmsConfig.isSmsEnable:" + smsEnabledNow);
        // onStart already copies this flag, so a change is seen here only if it happened after
        // onStart, such as while paused but not stopped.
        if (smsEnabled != smsEnabledNow) {
            smsEnabled = smsEnabledNow;
            onSmsEnabledChanged();
        }
        updateComposeViews();
        configureSoftInput();
        // Reset the adapter when the theme changed so that the recycled item views are rebuilt.
        if (themeIndex != MmsApp.getThemeIndex(getActivity())) {
            themeIndex = MmsApp.getThemeIndex(getActivity());
            if (messageList != null && messageListAdapter != null) {
                try {
                    messageList.setAdapter(messageListAdapter);
                } catch (Exception e) {
                    MmsLog.error(TAG, "mMsgListView clears recycler failed: " + e.toString());
                    e.printStackTrace();
                }
            }
        }
        // Signature rules: non-blank text equal to the signature is cleared once signatures are
        // off; blank text gets the signature when it is on and nothing was shared; otherwise the
        // text is emptied.
        if (workingMessage.getText() != null && workingMessage.getText().toString().trim().length() != 0) {
            if (!MessageUtils.isSignatureEnabled(getActivity())
                    && MessageUtils.isSignature(getActivity(), workingMessage.getText().toString())) {
                workingMessage.setText("");
                textEditor.setText(workingMessage.getText());
            }
        } else if (MessageUtils.isSignatureEnabled(getActivity()) && !hasSharedContent()) {
            workingMessage.setText(MessageUtils.getSignature(getActivity()));
        } else {
            workingMessage.setText("");
            textEditor.setText(workingMessage.getText());
        }
        if (sendButton != null) {
            sendButton.getHeight();
            // LayoutParams take raw pixels, so each button is 48 by 48 pixels whatever the screen
            // density.
            sendButton.setLayoutParams(new LinearLayout.LayoutParams(48, 48));
            attachButton2.setLayoutParams(new LinearLayout.LayoutParams(48, 48));
            emoticonButton.setLayoutParams(new LinearLayout.LayoutParams(48, 48));
        }
        // Applied last, so a quick dialog text overrides the signature handling above. Only the
        // working message is set here, not the editor.
        String quickText = getIntent().getStringExtra("quick_dialog_text");
        if (!TextUtils.isEmpty(quickText) && textEditor != null) {
            workingMessage.setText(quickText);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        MmsLog.debug(TAG, "onSaveInstanceState");
        if (chipsLayout != null && getActivity() instanceof ComposeMessageActivity) {
            String recipients = chipsLayout.getContactList().serialize().trim();
            MmsLog.debug(TAG, "recipients = " + recipients);
            // A trailing separator is trimmed, so "a;b;" becomes "a;b". The chip text is used only
            // when the resolved recipients hold no numbers.
            if (recipients.endsWith(";")) {
                recipients = recipients.substring(0, recipients.lastIndexOf(";"));
            }
            if (recipients != null) {
                MmsLog.debug(TAG, "recipients = " + recipients);
                if (getRecipients().getNumbers(true).length == 0) {
                    bundle.putString("recipients", recipients);
                } else {
                    bundle.putString("recipients", getRecipients().serialize());
                }
            }
        } else {
            // For other hosts, errors are swallowed so the working message is still written below.
            try {
                if (conversation != null && getRecipients() != null) {
                    bundle.putString("recipients", getRecipients().serialize());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            workingMessage.writeStateToBundle(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // exit_on_sent is written only when true; an absent key stands for false.
        if (exitOnSent) {
            bundle.putBoolean("exit_on_sent", exitOnSent);
        }
        if (getActivity() instanceof ComposeMessageActivity) {
            Intent intent = getActivity().getIntent();
            if (intent == null) {
                intent = new Intent();
            }
            // replaceExtras swaps out every extra, so the activity's intent then carries exactly
            // the saved state and nothing it held before.
            intent.replaceExtras(bundle);
            getActivity().setIntent(intent);
            MmsLog.debug(TAG, "outState:" + bundle);
        }
    }

    @Override
    public void onStart() {
        MmsLog.verbose(TAG, "onStart");
        super.onStart();
        if (getActivity() != null) {
            boolean smsEnabledNow = MmsConfig.isSmsEnabled(getActivity());
            if (smsEnabledNow != smsEnabled) {
                smsEnabled = smsEnabledNow;
                getActivity().invalidateOptionsMenu();
            }
        }
        // Paired with the unregister in onStop.
        getActivity().registerReceiver(progressReceiver, mProgressFilter);
        initComposeViews();
        // Cleared before loading starts.
        pendingStart = false;
        loadMessagesAndDraft(1);
        workingMessage.refresh();
        MmsLog.verbose(TAG, "update title, mConversation=" + conversation.toString());
        updateTitle(conversation.getRecipients());
        Intent intent = getIntent();
        // The shared stream extra is dropped after the first start so later starts do not see it
        // again; the edited intent is stored on this fragment, not on the activity.
        intent.removeExtra("android.intent.extra.STREAM");
        setIntent(intent);
        onStartCompleted();
    }

    @Override
    public void onStop() {
        MmsLog.verbose(TAG, "onStop");
        super.onStop();
        if (queryHandler != null) {
            queryHandler.cancelOperation(9527);
        }
        if (backgroundQueryTask != null) {
            backgroundQueryTask.cancel(true);
        }
        if (contactLoader != null) {
            contactLoader.cancel(true);
            contactLoader = null;
        }
        if (conversation != null) {
            conversation.update(false, activeReading);
        }
        // The cursor is closed first and the adapter then detached from it, so no closed cursor
        // stays bound to the list.
        if (messageListAdapter != null) {
            Cursor cursor = messageListAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            messageListAdapter.changeCursor(null);
            messageListAdapter.cancelBackgroundLoading();
        }
        if (sendButton != null) {
            // Sending is disabled while stopped.
            sendButton.setEnabled(false);
        }
        MmsLog.verbose(TAG, "save draft");
        // Every save failure maps to an add-attachment error code: unsupported type -3, too large
        // -2, resolution -4, anything else -1. draftSaved is still set and onDraftSaved still
        // called after a failure.
        prepareDraftSave();
        try {
            saveDraft(true, false);
        } catch (UnsupportContentTypeException e) {
            handleAddAttachmentError(-3, workingMessage.getAttachmentType(), false);
            e.printStackTrace();
            onSaveDraftFailed();
        } catch (ExceedMessageSizeException e) {
            handleAddAttachmentError(-2, workingMessage.getAttachmentType(), false);
            e.printStackTrace();
            onSaveDraftFailed();
        } catch (ResolutionException e) {
            handleAddAttachmentError(-4, workingMessage.getAttachmentType(), false);
            e.printStackTrace();
            onSaveDraftFailed();
        } catch (Exception e) {
            handleAddAttachmentError(-1, workingMessage.getAttachmentType(), false);
            e.printStackTrace();
            onSaveDraftFailed();
        }
        draftSaved = true;
        onDraftSaved();
        MmsLog.debug(TAG, "finish saved");
        if (getActivity() != null && progressReceiver != null) {
            // Android throws IllegalArgumentException for a receiver that is not registered; that
            // is logged instead of ending onStop.
            try {
                getActivity().unregisterReceiver(progressReceiver);
            } catch (IllegalArgumentException e) {
                MmsLog.error(TAG, "IllegalArgumentException", e);
            }
        }
        if (MmsConfig.isStopTaskEnabled(getActivity())) {
            // The stop task runs on its own thread, off the main thread.
            new Thread(new StopTaskRunnable(this)).start();
        }
    }

    @Override
    public void onAttachmentChanged(int result, int attachmentType) {
        // A result of -7 is ignored. Other results are posted to the UI thread, and skipped when
        // the fragment is detached.
        if (result != -7) {
            if (getActivity() == null) {
                MmsLog.warn(TAG, "getActivity() is null, skip onAttachmentChanged");
            } else {
                getActivity().runOnUiThread(new AttachmentChangedRunnable(this, attachmentType));
            }
        }
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // onResultIntent sees the intent before the activity is started.
        onResultIntent(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }
}

package com.android.mms.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.Conversation;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessage;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.AddressUtils;
import com.android.mms.util.DoItLaterHelper;
import com.android.mms.util.MmsDialogs;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.UserLeaveListener;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;
import com.google.android.mms.MmsException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Compose screen for one conversation. It implements chip, draft, conversation, SIM, screen-state
 * and user-leave callbacks so that all of them reach this activity.
 */
public class ComposeMessageActivity extends BaseActivity
        implements View.OnClickListener, Animation.AnimationListener,
        AdapterView.OnItemClickListener, RecipientsListener, ChipsChangeListener,
        ChipDeleteListener, DraftListener, ConversationListener,
        ItemCheckListener, ComposeCallback, SimStateListener, ScreenStateListener, UserLeaveListener {
    ComposeMessageEditScrollView composeScrollView;
    protected MessageListView messageListView;
    public MessageListAdapter messageListAdapter;

    private CheckBox mAllSelectionCheckBox;
    private LinearLayout bottomPanel;

    RecipientsEditor recipientsEditor;

    // Views
    ComposerItemLayout composerLayout;
    EditText mTextEditor;
    TextView mTextCounter;
    View mAttachmentContainer;
    AttachmentEditor mAttachmentEditor;
    FixGridLayout recipientsGrid;

    private ImageView bottomPanelView;
    private HeightAnimation fadeAnimation;

    // WorkingMessage and states
    Conversation conversation;
    WorkingMessage mWorkingMessage; // The message currently being composed.
    boolean mHasPendingSend;
    long mLastPermissionRequestTime;
    private int mPendingSlideIndex;

    private boolean mShouldLoadState;
    private boolean draftPending;
    private boolean exitOnSent;

    private boolean exitingToContacts;
    protected boolean editable;

    boolean isLandscape;

    /**
     * The sms_sim1 button stands in for all four. Layouts without it get no dual-SIM listeners or
     * operator labels.
     */
    private void initSendButtons() {
        if (findViewById(R.id.send_button_sms_sim1) != null) {
            findViewById(R.id.send_button_sms_sim1).setOnClickListener(this);
            findViewById(R.id.send_button_sms_sim2).setOnClickListener(this);
            findViewById(R.id.send_button_mms_sim1).setOnClickListener(this);
            findViewById(R.id.send_button_mms_sim2).setOnClickListener(this);
            ((TextView)findViewById(R.id.send_button_sms_sim1_operation_name)).setText(MessageUtils.getSimOperatorName(0));
            ((TextView)findViewById(R.id.send_button_sms_sim2_operation_name)).setText(MessageUtils.getSimOperatorName(1));
            ((TextView)findViewById(R.id.send_button_mms_sim1_operation_name)).setText(MessageUtils.getSimOperatorName(0));
            ((TextView)findViewById(R.id.send_button_mms_sim2_operation_name)).setText(MessageUtils.getSimOperatorName(1));
        }
    }

    /**
     * With no MMS URI but saving enabled, a slideshow is built from the current text instead of
     * loaded.
     */
    private void initComposer() {
        if (mWorkingMessage.getMmsUri() == null && mWorkingMessage.isSaveEnabled()) {
            MmsLog.warn("ComposeMessageActivity", "mWorkingMessage.getMmsUri() was null!");
            convertToMmsForEmail();
        } else {
            try {
                SlideshowModel slideshow = composerLayout.loadSlideshow(mWorkingMessage.getMmsUri(), mWorkingMessage.getSlideshow());
                mWorkingMessage.setSlideshow(slideshow);
                showComposerViews();
                updateMmsSize();
                updateSendButtons();
            } catch (Exception e) {
                MmsLog.error("ComposeMessageActivity", "compose, Editor init failed");
            }
        }
    }

    /**
     * setTextKeepState can throw. The plain setText fallback keeps the text but not the editor
     * state.
     */
    private void restoreSmsText() {
        CharSequence charSequence = mWorkingMessage.getText();
        if (charSequence != null) {
            try {
                mTextEditor.setTextKeepState(charSequence.toString());
            } catch (RuntimeException ex) {
                MmsLog.error("ComposeMessageActivity", "mSmsComposerEditor.setTextKeepState error", ex);
                mTextEditor.setText(charSequence.toString());
            }
        }
        // Runs even when there was no text. The slideshow is then dropped only if the message is
        // still enabled.
        updateSendMode(false);
        //if mms type exist, remove it
        if (mWorkingMessage.getSlideshow() != null && mWorkingMessage.isEnabled()) {
            mWorkingMessage.setSlideshow((SlideshowModel) null);
        }
    }

    /**
     * Does nothing without a composer layout. On MmsException the slideshow and views are left
     * unchanged.
     */
    final void convertToMmsForEmail() {
        if (composerLayout != null) {
            try {
                SlideshowModel slideshow = composerLayout.convertToSlideshow(mWorkingMessage.getSlideshow(), mWorkingMessage.getText());
                mWorkingMessage.setSlideshow(slideshow);
                showComposerViews();
                updateMmsSize();
                updateSendButtons();
            } catch (MmsException ex) {
                ex.printStackTrace();
                MmsLog.error("ComposeMessageActivity", "intialMms convert to MMS by Email address cause error!");
            }
        }
    }

    /** Function to convert back to SMS */
    final void clearMmsAndRestoreText() {
        CharSequence text = mWorkingMessage.getText();
        SlideshowModel slideshow = mWorkingMessage.getSlideshow();
        if (slideshow != null) {
            // Resources are released before the parts are removed and the slideshow is detached.
            slideshow.releaseResources();
            slideshow.removeAll(null);
            mWorkingMessage.setSlideshow((SlideshowModel) null);
        }
        // restore to the old message without medium
        if (text != null) {
            mTextEditor.setText(text);
            if (MessageUtils.isRightToLeft(this, mTextEditor.getText().toString())) {
                mTextEditor.setSelection(0);
            }
            // When there is text, the caret ends after it. For example, 12 characters give
            // selection 12.
            if (text.length() > 0) mTextEditor.setSelection(text.length());
        }
        updateSendMode(true);
    }

    /**
     * Replaces the plain text editor with the composer layout. Focus moves only when no recipient
     * is being typed, so recipient entry is not interrupted.
     */
    private void showComposerViews() {
        composerLayout.setVisibility(View.VISIBLE);
        composeScrollView.setVisibility(View.VISIBLE);
        mTextEditor.setVisibility(View.GONE);
        if (recipientsEditor == null || recipientsEditor.hasFocus() == false) {
            composerLayout.requestFocus();
        }

        // The bottom panel and its animation exist only for conversations that already have
        // messages. The animation is created once and reused.
        if (conversation.getMessageCount() > 0) {
            if (bottomPanelView != null) {
                bottomPanelView.setVisibility(View.VISIBLE);
                bottomPanelView.setOnClickListener(this);
            }
            if (fadeAnimation == null) {
                fadeAnimation = new HeightAnimation(bottomPanel);
                fadeAnimation.setAnimationListener(this);
            }
        }
        // Starting to compose requires MMS to be enabled, an editable screen, and that the SKU
        // check is off or GCF mode is on.
        if (MmsConfig.isMmsEnabled() && editable) {
            if (!MmsConfig.isATTSku() || MmsConfig.isGcfMode()) {
                startComposing(false);
            }
        }

        ViewGroup.LayoutParams layoutParams = mTextCounter.getLayoutParams();
        // The counter sits flush when the list has items. Otherwise it gets the top margin from
        // resources.
        if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
            if(messageListAdapter.getCount() > 0) {
                ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = 0;
            } else {
                ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = (int)getResources().getDimension(R.dimen.asus_compose_message_activity_text_counter_margin_top);
            }
            mTextCounter.setLayoutParams(layoutParams);
        }
    }

    final void launchPickRequest() {
        startMsgListQuery(9527);
    }

    /**
     * Builds the adapter once. Later calls do nothing while an adapter exists.
     */
    private void setupMessageList() {
        if(messageListAdapter == null) {
            String highlightString = getIntent().getStringExtra("highlight");
            // The highlight is quoted, so regex characters match literally, and anchored at a word
            // start, ignoring case. For example, "a.b" matches only the literal text "a.b" at the
            // start of a word.
            Pattern highlight = highlightString == null
                ? null
                : Pattern.compile("\\b" + Pattern.quote(highlightString), Pattern.CASE_INSENSITIVE);

            createMessageListAdapter(highlight);
            messageListAdapter.setOnItemChangeListener(mMessageItemListener);
            messageListAdapter.setHandler(delayHandler);

            String filter = getIntent().getStringExtra("com.android.mms.ui.ComposeMessageActivity.highlightFilterQuery");
            messageListAdapter.setHighlightFilter(filter);
            messageListView.setAdapter(messageListAdapter);

            // With no conversation the list counts as non-empty. It is hidden when there are no
            // messages or when exitOnSent is set.
            boolean isEmpty = conversation != null ? conversation.getMessageCount() == 0 : false;
            messageListView.setVisibility(exitOnSent || isEmpty ? View.GONE : View.VISIBLE);
            messageListView.setItemsCanFocus(true);
            messageListView.setOnItemLongClickListener(new ItemLongClickListener(this));

            if (conversation.getRecipients().size() > 1) {
                // With more than one recipient, a recipients scroll is posted after 1000 ms.
                mHandler.postDelayed(new RecipientsScrollRunnable(this), 1000L);
            }
        }
    }

    /**
     * Returns false and keeps the current message when it is worth saving, so unsaved input is not
     * replaced by the stored draft. The composer is still prepared in that case.
     */
    final boolean loadDraft() {
        if (mWorkingMessage != null && mWorkingMessage.isWorthSaving()) {
            MmsLog.warn("ComposeMessageActivity", "CMA.loadDraft: called with non-empty working message, bail");
            prepareComposerLayout(false);
            return false;
        }

        MmsLog.debug("ComposeMessageActivity", "CMA.loadDraft");
        // This replaces mWorkingMessage. DraftLoadedRunnable is passed as the completion callback.
        mWorkingMessage = WorkingMessage.loadDraft(this, conversation, new DraftLoadedRunnable(this));
        mWorkingMessage.setConversation(conversation);
        drawBottomPanel();

        return true;
    }

    /**
     * Sending needs 1 to getRecipientLimit() recipients, an editable screen and some content. For
     * example, with a limit of 20, 21 recipients returns false even with text.
     */
    final boolean canSendMessage() {
        int recipientCount = getRecipientCount();
        return (recipientCount > 0
                && recipientCount <= MmsConfig.getRecipientLimit()
                && editable
                && (mWorkingMessage.hasAttachment()
                    || mWorkingMessage.hasText()
                    || mWorkingMessage.hasSubject()
                    || mWorkingMessage.hasSimpleSlideshowText()));
    }

    private void hideKeyboardIfNeeded() {
        if (mWorkingMessage.hasMmsFlags()) {
            MessageUtils.hideKeyboard(this);
        }
    }

    /**
     * While the editor is visible, this counts chips plus typed entries not yet turned into chips.
     * For example, 2 chips and 1 typed number give 3.
     */
    private int getRecipientCount() {
        return isRecipientsEditorVisible() ? recipientsGrid.getChildCount() + recipientsEditor.getInputRecipientCount() : getRecipients().size();
    }

    /**
     * The old working message releases its conversation before it is replaced. A fresh message is
     * prefilled with the signature when signatures are enabled.
     */
    final void resetMessage() {
        MmsLog.debug("ComposeMessageActivity", "resetMessage");
        // Clear edit elements
        mAttachmentEditor.reset();
        mAttachmentContainer.setVisibility(View.GONE);
        updateSubjectField(false);

        // Make a fresh WorkingMessage
        mWorkingMessage.clearConversation(conversation, false);
        mWorkingMessage = WorkingMessage.create(this);
        mWorkingMessage.setConversation(conversation);

        if (MessageUtils.isSignatureEnabled(this)) {
            mWorkingMessage.setText(MessageUtils.getSignature(this));
        }

        hideRecipientsEditor();
        drawBottomPanel();
        prepareComposerLayout(true);
        updateSendButtons();

        if (isLandscape) {
            hideSoftKeyboard();
        }

        // Clears the pending slide and pending send left by the discarded message.
        mPendingSlideIndex = 0;
        mHasPendingSend = false;

        invalidateOptionsMenu();
    }

    //for Background
    private boolean clearBackgroundPref(Context context, boolean removeNeeded) {
        boolean removed = false;
        SharedPreferences prefs = context.getSharedPreferences("PREF_MESSAGE_BACKGROUND",Context.MODE_PRIVATE);
        if(removeNeeded == false || prefs.getBoolean(ComposeMessageBackgroundSettingsActivity.getBackgroundPrefKey(context), false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(ComposeMessageBackgroundSettingsActivity.getBackgroundPrefKey(context), false);
            editor.commit();
            removed = true;
        }
        return removed;
    }

    /**
     * ImportFinishedTask runs after import. Export has no follow-up task.
     */
    final void importMessages(final Uri uri) {
        getTaskRunner().runWithProgress(new ImportMessagesTask(this, uri), new ImportFinishedTask(this),
                R.string.backup_processing);
    }

    private void exportMessages(final Uri uri) {
        getTaskRunner().runWithProgress(new ExportMessagesTask(this, uri), null, R.string.backup_processing);
    }

    private void handleVCalSelected(Uri uri) {
        MmsLog.debug("ComposeMessageActivity", "MMS_vCal_Select" + uri.toString());
        mWorkingMessage.setVCalendarAttachment2(5, uri);
    }

    private boolean isThreadInvalid(long threadId) {
        return isAudioMimeType(getDrmMimeType(threadId));
    }

    Handler mHandler = new ComposeUiHandler(this);

    final Handler delayHandler = new ComposeMessageHandler(this);

    /**
     * The text is shown as a long toast. A non-negative id adds the message address. A negative id
     * uses the generic SMS text.
     */
    void showUndeliveredDialog(long msgId) {
        String body = "";
        if (msgId >= 0) {
            String address = MessageUtils.getMessageAddress(this, msgId);
            body = getString(R.string.undelivered_msg_dialog_body, address);
        } else {
            body = getString(R.string.undelivered_sms_dialog_body);
        }
        Toast.makeText(this, body, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAttachmentStateChanged(final boolean isAttached) {
        runOnUiThread(new AttachmentStateRunnable(this, isAttached));
    }

    @Override
    public void onSendingStateChanged(final boolean sending) {
        runOnUiThread(new SendingStateRunnable(this, sending));
    }

    @Override
    public void onChipDeleted(View v) {
        if (recipientsGrid != null) {
            recipientsGrid.removeView(v);
            pickedContacts = recipientsGrid.getContactList();
        }
    }

    /**
     * When opened from the draft list and not forced, this only finishes, returning to the caller.
     * Otherwise the list is opened with CLEAR_TOP. In both cases this activity finishes.
     */
    protected void goToConversationList2(boolean force) {
        MmsLog.debug("ComposeMessageActivity", "goToConversationList() launch_source = " + getIntent().getStringExtra("launch_source") + ", ezMode = "
        + force);
        if (force || !"ConversationDraftList".equals(getIntent().getStringExtra("launch_source"))){
            Intent intent = new Intent(this, MessageUtils.getConversationListClass(this));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Unknown action codes are ignored.
     */
    protected void onMessageItemAction(int action, MessageItem mi) {
        switch(action) {
        case 14:
            backupMessage(mi);
            break;

        case 16:
            forceLeavePrivMode = false;
            MessageUtils.addToCalendar(this,
                    ContentUris.withAppendedId(privateMode ? MessageUtils.PRIVATE_MMS_URI : Telephony.Mms.CONTENT_URI, mi.messageId),
                    null, getTaskRunner());
            break;

        case 17:
            // Group SMS with more than one recipient passes true for per-recipient details.
            if (getRecipients() != null && getRecipients().size() > 1 && mi.isSms()) {
                showMessageDetails(mi.messageId, mi.type, true);
            } else {
                showMessageDetails(mi.messageId, mi.type, false);
            }
            break;

        case 18:
            {
                DeleteMessageClickListener deleteListener = new DeleteMessageClickListener(this, mi);
                int resID = mi.isLocked()
                            ? R.string.confirm_delete_locked_message
                            : R.string.confirm_delete_message;
                MmsDialogs.showTwoButtonDialog(this, getResources().getString(resID), deleteListener, null);
            }
            break;

        case 20:
            {
                // Assumes at least one recipient, since it reads the first.
                String to = getRecipients().get(0).getNumber();
                showDeliveryReport(mi.messageId, mi.type, to);
            }
            break;

        case 21:
            openMessageItem(mi);
            break;

        case 24:
            copyToClipboard(mi.serviceCenter);
            break;

        case 25:
            // Without storage permission, this only requests it with code 99 and records the
            // request time. The copy is not performed.
            if (PermissionUtils.hasStoragePermission(getApplicationContext())) {
                Toast.makeText(this, (copyMedia(mi.messageId) ?
                        R.string.copy_to_sdcard_success :
                        R.string.copy_to_sdcard_fail),
                        Toast.LENGTH_SHORT).show();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 99);
                mLastPermissionRequestTime=SystemClock.elapsedRealtime();
            }
            break;

        case 27:
            // Runs only when mPendingIntentIndex is within contextIntents.
            if (contextIntents != null && contextIntents.size() > mPendingIntentIndex) {
                try {
                    startActivityForResult(contextIntents.get(mPendingIntentIndex), 110);
                } catch (ActivityNotFoundException e) {
                    MmsLog.error("ComposeMessageActivity", "ActivityNotFoundException for contact");
                    Toast.makeText(this, getResources().getString(R.string.later_action_no_apps),
                            Toast.LENGTH_LONG).show();
                }
            }
            break;

        // Case 28 passes true and case 29 passes false. Group SMS uses the group variant.
        case 28:
            if (getRecipients() != null && getRecipients().size() > 1 && mi.isSms()) {
                lockGroupSmsMessage(mi, true);
            } else {
                lockMessage(mi, true);
            }
            break;

        case 29:
            if (getRecipients() != null && getRecipients().size() > 1 && mi.isSms()) {
                lockGroupSmsMessage(mi, false);
            } else {
                lockMessage(mi, false);
            }
            break;

        case 30:
            Toast.makeText(this, getSavedRingtoneMessageId(mi.messageId, copyToDrmProvider(mi.messageId)),
                    Toast.LENGTH_SHORT).show();
            break;

        case 33:
            {
                ContactList list = AddressUtils.getRecipientContacts(getApplication(), mi.getUri());
                ArrayList<HashMap<String, String>> menuItemList =
                        MessageUtils.fillContactItems(new ArrayList<HashMap<String, String>>(), list);
                MessageUtils.showContactMenu(getString(R.string.menu_reply_to), menuItemList, ComposeMessageActivity.this);
            }
            break;

        case 34:
            {
                ContactList list = AddressUtils.getRecipientContacts(getApplication(), mi.getUri());
                MessageUtils.addToContacts(this, list.getNumbers());
                list.clear();
            }
            break;

        case 35:
            startSelectMode();
            break;

        case 36:
            shareMessageItem(mi);
            break;

        case 37:
            // The service center is copied only when it is non-empty. copyToPhone runs in either
            // case.
            if (!TextUtils.isEmpty(mi.serviceCenter)) {
                copyToClipboard(mi.serviceCenter);
            }
            copyToPhone(mi);
            break;

        case 48:
            executeMessageItemTask(mi, 1);
            break;

        case 53:
            if (DoItLater.isSupported(this)) {
                DoItLaterHelper.startDoItLaterTask(
                        this,
                        getRecipients(),
                        mi.serviceCenter,
                        mi.subId,
                        mi.getUri());
            }
            break;

        case 55:
            // Needs SIM slot 0 enabled and a non-empty mi.serviceCenter.
            if (MessageUtils.isSimEnabled(0) && !TextUtils.isEmpty(mi.serviceCenter)) {
                DeleteMessageClickListener reportListener = new DeleteMessageClickListener(this, mi);
                MmsDialogs.showOptionDialog(this,
                        getResources().getString(R.string.dialog_report_as_spam_content),
                        reportListener, null);

                // The report SMS is sent right after the dialog is shown, not from its button. Its
                // body is mi.serviceCenter.
                SmsManager.getDefault().sendTextMessage("7726", null, mi.serviceCenter, null, null);
                MmsLog.verbose("ComposeMessageActivity", "Report as spam body= " + mi.serviceCenter);
            } else {
                Toast.makeText(this, R.string.cannot_send_message, Toast.LENGTH_SHORT).show();
                MmsLog.error("ComposeMessageActivity", "Fail to report as spam, simEenabled= "
                        + MessageUtils.isSimEnabled(0) + ", body= "
                        + mi.serviceCenter);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Does nothing without an action bar. Either icon view may be missing. The dark overlay image
     * is applied whatever visibility is requested.
     */
    protected void setActionBarIconVisibility(ActionBar mActionBar, int visible) {
        if(mActionBar != null) {
            ImageView imageView = (ImageView) findViewById(R.id.compose_message_activity_action_bar_icon);
            ImageView imageView2 = (ImageView) findViewById(R.id.compose_message_acitivty_action_bar_overlay_icon);
            if(imageView != null) {
                imageView.setVisibility(visible);
            }
            if(imageView2 != null) {
                imageView2.setVisibility(visible);
                if (MmsConfig.isDarkModeEnabled(this)) {
                    imageView2.setImageResource(R.drawable.asus_message_phone_message_picture_dark);
                }
            }
        }
    }

    protected void setOneLineTitle(ActionBar mActionBar, String title) {
        mActionBar.setCustomView(R.layout.compose_message_activity_action_bar_one_line_title_custom_view);
        TextView textView = (TextView)mActionBar.getCustomView().findViewById(R.id.compose_message_activity_action_bar_one_line_title_custom_view_title);
        textView.setText(title);
        textView.setTextColor(MmsApp.getActionBarTitleColor(this));
    }

    /**
     * The subtitle uses the number, then the subject, then the address. The count is appended only
     * when positive. For example, "555" with 3 recipients gives "555 (3)".
     */
    protected void setTwoLineTitle(ActionBar mActionBar, String name, String number, int numberOfRecipients, String subject, String address) {
        mActionBar.setCustomView(R.layout.compose_message_activity_action_bar_two_line_title_custom_view);
        TextView titleTextView = (TextView)mActionBar.getCustomView().findViewById(R.id.compose_message_activity_action_bar_two_line_title_custom_view_title);
        titleTextView.setText(name);
        titleTextView.setTextColor(MmsApp.getActionBarTitleColor(this));

        TextView subtitleTextView = (TextView)mActionBar.getCustomView().findViewById(R.id.compose_message_activity_action_bar_two_line_title_custom_view_subtitle);
        String titleStr = "";
        if(!TextUtils.isEmpty(number)) {
            titleStr = titleStr + number;
            if(numberOfRecipients > 0) {
                titleStr = titleStr + " (" + numberOfRecipients + ")";
            }
        } else if(!TextUtils.isEmpty(subject)) {
            titleStr = titleStr + subject;
        } else {
            titleStr = titleStr + address;
        }
        subtitleTextView.setText(titleStr);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int actionType) {
        super.onDialogPositiveClick(dialog, actionType);
        // When exitOnSent is set, confirming the dialog also closes the screen.
        if(exitOnSent) {
            finish();
        }
    }

    /**
     * The chip is updated on the UI thread only when the updated contact is among the grid's
     * chips.
     */
    @Override
    public void onUpdate(final Contact contact) {
        delayHandler.post(new ContactUpdatedRunnable(this));
        MmsLog.debug("ComposeMessageActivity", "[CMA] onUpdate contact updated: " + contact);

        postDelayedRefresh();
        if (recipientsGrid != null &&
                recipientsGrid.getContactList().containsContact(contact)) {
            runOnUiThread(new RecipientChipUpdater(this, contact));
        }
    }

    /**
     * Sets up the screen. The empty working message must exist before initActivityState, because
     * the saved or intent state is read into it.
     */
    public void initialize(Bundle savedInstanceState, long originalThreadId) {
        // Create a new empty working message.
        mWorkingMessage = WorkingMessage.create(this);

        // Read parameters or previously saved state of this activity.
        initActivityState(savedInstanceState);

        if (originalThreadId != 0L && originalThreadId == conversation.getThreadId()) {
            MmsLog.log("ComposeMessageActivity.initialize:" +
                    "  threadId didn't change from: " + originalThreadId, this);
        }

        MmsLog.debug("ComposeMessageActivity", "savedInstanceState = " + savedInstanceState
                + " intent = " + getIntent()
                + " mConversation = " + conversation);
        // search undelivery sms
        if (processTransactionIntent(getIntent(), this)) {
            showUndeliveredDialog(getMessageDate(null));
        }

        handleIntentTransaction(getIntent(), this);

        setupMessageList();

        mShouldLoadState = true;
        draftPending = true;

        mWorkingMessage.setConversation(conversation);
        // Share or URI content is loaded only on a fresh start with no saved state. When either
        // succeeds, both the draft load and the state load are skipped so the loaded content is
        // not overwritten.
        if (savedInstanceState == null &&
                (handleShareIntent() || loadMessageFromUri())) {
            draftPending = false;
            mShouldLoadState = false;
        }

        mWorkingMessage.setConversation(conversation);
        // The recipients editor is hidden in both branches. It is initialized only for a new
        // thread or one with no recipients.
        if (conversation.getThreadId() > 0 && getRecipientCount() != 0) {
            hideRecipientsEditor();
        } else {
            hideRecipientsEditor();
            initRecipientsEditor();
        }
        updateSendButtons();
        refreshAttachmentState(false);
        // While a draft is pending, the bottom panel and composer layout are not prepared here.
        // Otherwise they are prepared now.
        if (!draftPending) {
            drawBottomPanel();
            MmsLog.debug("ComposeMessageActivity", "!mShouldLoadDraft prepare ComposerLayout");
            prepareComposerLayout(false);
        }

        if (mWorkingMessage.hasVCardAttachment()) {
            mAttachmentEditor.showVCardParts(mImageContextMenuListener, mWorkingMessage.getVCardParts());
        }
        if (mWorkingMessage.hasVCalendarAttachment()) {
            mAttachmentEditor.showVCalendarParts(mVideoContextMenuListener, mWorkingMessage.getVCalendarParts());
        }

        MmsLog.debug("ComposeMessageActivity", "mIsKeyboardOpen:" + exitingToContacts);
        updateEditorFocus();

        // Any conversation with more than one recipient is treated as a group.
        messageListAdapter.setGroupConversation(conversation.getRecipients().size()>1 ? true : false);
    }

    @Override
    public void onCheckedChanged(CheckableRelativeLayout layout, boolean checked) {
        switch (layout.getId()) {
            case R.id.compose_message_activity_checkablerelativelayout_all_selection_bar:
                mAllSelectionCheckBox.setChecked(checked);
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors the contacts in recipientsGrid after a chip is deleted.
     */
    ContactList pickedContacts = null;

    final View.OnCreateContextMenuListener mImageContextMenuListener = new MessageContextMenuCreator(this);

    final View.OnCreateContextMenuListener mVideoContextMenuListener = new AttachmentContextMenuCreator(this);

    boolean forceLeavePrivMode = false;

    ArrayList<Intent> contextIntents = null;
    /**
     * Index into contextIntents that action 27 launches.
     */
    int mPendingIntentIndex = 0;

    boolean privateMode = false;
    private final ItemChangeListener mMessageItemListener = new ComposeItemChangeListener(this);
}

package com.android.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageButton;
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
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.AddressUtils;
import com.android.mms.util.DoItLaterHelper;
import com.android.mms.util.MmsDialogs;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;
import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ComposeMessageFragment extends Fragment
        implements View.OnClickListener,
        Animation.AnimationListener, RecipientsListener,
        ChipsChangeListener, ChipDeleteListener,
        DraftListener, ConversationListener, ItemCheckListener, ComposeCallback, ComposeObserver {

    // Attachment editor's (view) handle
    AttachmentEditor attachmentEditor;

    public MessageListAdapter messageListAdapter;

    private CheckableRelativeLayout allSelectionBar;
    private CheckBox allSelectionCheckBox;

    boolean dirty;
    boolean mStarted;

    /**
     * True while the draft still has to be loaded. initComposer clears it when a send or forwarded
     * intent has already filled the message.
     */
    private boolean draftCheckPending;
    private boolean composeEnabled;

    protected boolean isKeyboardOpen;
    boolean isLandscape;

    long pendingMessageId;
    boolean isMessageLocked;

    private long fileSize;

    protected FixGridLayout chipsLayout;

    ConversationQueryHandler queryHandler;

    ImageButton sendButton;
    ImageButton attachButton;
    ImageButton emoticonButton;

    protected WorkingMessagePad workingMessage;

    Conversation conversation;

    ActionMode mActionMode = null;
    private boolean isSearching = false;

    private Intent mIntent = null;

    boolean privateMode = false;

    final Handler draftHandler = new FragmentMessageItemHandler(this);

    /**
     * Rebuilt on every showMessageOptions. Menu action 27 launches the entry at mSlideshowIndex.
     */
    ArrayList<Intent> mSlideshowIntents = null;
    int mSlideshowIndex = 0;

    final View.OnCreateContextMenuListener primaryAttachmentMenuListener = new PrimaryAttachmentMenuListener(this);
    final View.OnCreateContextMenuListener secondaryAttachmentMenuListener = new SecondaryAttachmentMenuListener(this);

    /**
     * Deletes the whole thread, not only the draft, and only when every condition holds. The
     * working message must have no content and be discarded. The host must be a ComposeHost whose
     * conversation list fragment and its async handler exist. The thread must hold no messages
     * apart from blocked ones: for example, 3 messages with 3 blocked counts as empty. Any
     * exception is only printed, so callers never see a failure from this step.
     */
    private void removeRedundantDraft() {
        try {
            if (this.workingMessage.hasNoContent()
                    && this.workingMessage.isDiscarded()
                    && this.getActivity() instanceof ComposeHost)
            {
                ConversationListFragment f = (ConversationListFragment) this.getActivity().getFragmentManager().findFragmentById(R.id.conversation_list_fragment);
                if (f != null && f.getAsyncHandler() != null && conversation != null
                        && (this.conversation.getMessageCount() - this.conversation.getBlockMessageCount()) == 0)
                {
                    // The thread id is read only after ensureThreadId, so the delete request and
                    // the log line both use the id that call leaves in place.
                    this.conversation.ensureThreadId();
                    MmsLog.debug("ComposeMessageFragment", "Remove redundant draft thread:" + this.conversation.getThreadId());
                    ArrayList<Long> threadIds = new ArrayList<Long>();
                    threadIds.add(this.conversation.getThreadId());
                    Conversation.startDeleteThreads(f.getAsyncHandler(), 1803, true, threadIds);
                }
            }
        } catch (Exception aE) {
            aE.printStackTrace();
        }

    }

    /**
     * Only VIEW, SEND, SENDTO and SEND_MULTIPLE with unsaved changes clear the thread id. A null
     * action matches none of them, because equals is called on the constant.
     */
    private void handleOutsideIntent() {
        final String action = this.getIntent().getAction();
        if (("android.intent.action.VIEW".equals(action)
                || "android.intent.action.SEND".equals(action)
                || "android.intent.action.SENDTO".equals(action)
                || "android.intent.action.SEND_MULTIPLE".equals(action)) && this.workingMessage.hasUnsavedChanges()) {
            MmsLog.debug("ComposeMessageFragment", "We create by an outside intent message");
            this.conversation.clearThreadId();
        }
    }

    /**
     * MMS is chosen whenever the working message requires it; otherwise the draft is saved as SMS.
     */
    private void saveDraft() {
        if (this.workingMessage.requiresMms()) {
            this.workingMessage.saveAsMms(this.conversation);
        } else {
            this.workingMessage.saveAsSms(this.conversation);
        }
    }

    /**
     * Thread id 0 is passed and the address goes in the extras. Menu action 33 builds the same
     * extras for reply-all.
     */
    final void openThreadForAddress(final Context context, final String address) {
        final Intent intent = new Intent();
        intent.putExtra("exit_on_sent", true);
        intent.putExtra("forwarded_message", true);
        intent.putExtra("address", address);
        this.openThread(0L, intent);
    }

    final void saveAttachment(Uri uri) {
        this.getRecipientDialog().runWithProgress(new SaveAttachmentRunnable(this, uri), new ApplySubjectRunnable(this), R.string.backup_processing);
    }

    private void copyAttachmentsToSdcard(Uri uri) {
        this.getRecipientDialog().runWithProgress(new AttachUriRunnable(this, uri), null, R.string.backup_processing);
    }

    /**
     * @param messageId
     * @return true if msg has something to copy to sdcard
     */
    private boolean haveSomethingToCopyToSDCard(long messageId) {
        PduBody body;
        try {
            body = SlideshowModel.getPduBody(getActivity(), ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, messageId));
        } catch (final MmsException e) {
            MmsLog.error("ComposeMessageFragment", "haveSomethingToCopyToSDCard can't load pdu body: " + messageId);
            body = null;
        }
        if (body != null) {
            final int partNum = body.getPartsNum();

            for (int i = 0; i < partNum; i++) {
                final PduPart part = body.getPart(i);
                // The content type bytes are decoded with the platform default charset.
                final String type = new String(part.getContentType());

                MmsLog.verbose("ComposeMessageFragment", "[CMA] haveSomethingToCopyToSDCard: part[" + i + "] contentType=" + type);

                if (ContentType.isImageType(type) || ContentType.isVideoType(type) || ContentType.isAudioType(type)
                        || ContentType.getAudioTypes().contains(type) || ContentType.isDrmType(type)
                        || "text/x-vCard".equalsIgnoreCase(type) || "text/x-vCalendar".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void selectVCalendar(Uri uri) {
        MmsLog.verbose("ComposeMessageFragment", "MMS_vCal_Select" + uri.toString());
        workingMessage.addAttachment(5, uri);
    }

    /**
     * True only when the message's DRM MIME type is an audio type. This gates the ringtone-save
     * entry, id 30.
     */
    private boolean canCopyToSdcard(long messageId) {
        final String drmType = getDrmMimeType(messageId);
        return isAudioType(drmType);
    }

    /**
     * A negative date selects the message without a timestamp. Zero and above are formatted into
     * the text. The text is shown as a long toast.
     */
    void showUndeliveredDialog(final long date) {
        final String title = date >= 0L ? getString(R.string.undelivered_msg_dialog_body, MessageUtils.formatTimeStamp(getActivity(), date)) : getString(R.string.undelivered_sms_dialog_body);
        Toast.makeText(this.getActivity(), title, Toast.LENGTH_LONG).show();
    }

    /**
     * The order matters here. The current draft is saved while the conversation is still the old
     * one, before mIntent is cleared and the new thread id is written into the intent. Chips are
     * removed before initComposer so recipients of the previous thread are not kept. mStarted is
     * reset before messages and draft are loaded.
     */
    public void switchToThread(final long threadId) {
        this.bindPendingConversation();
        this.dirty = false;
        this.saveDraft(true, false);
        this.draftCheckPending = true;
        this.mIntent = null;
        this.getIntent().putExtra("thread_id", threadId);

        if (this.chipsLayout != null) {
            this.chipsLayout.removeAllViews();
        }

        this.initComposer(null, threadId);
        this.updateTitle(this.conversation.getRecipients());
        this.updateRecipientHint(this.conversation.getRecipients());
        this.mStarted = false;
        this.loadMessagesAndDraft(1);
        this.isSearching = false;
    }

    /**
     * The work is posted to the UI thread. When the fragment has no activity, the change is only
     * logged.
     */
    @Override
    public void onAttachmentStateChanged(boolean call) {

        if (getActivity() == null) {
            MmsLog.debug("ComposeMessageFragment", "getActivity() == null, skip onProtocolChanged");
        } else {
            getActivity().runOnUiThread(new ActivityStateRunnable(this, call));
        }

    }

    /**
     * Also skipped while the activity is finishing or destroyed, so no runnable is posted to a
     * dying activity.
     */
    @Override
    public void onSendingStateChanged(boolean changeing) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        getActivity().runOnUiThread(new MessageSentRunnable2(this));
    }

    @Override
    public void removeChipView(final View view) {
        if (this.chipsLayout != null) {
            this.chipsLayout.removeView(view);
        }
    }

    @Override
    public void onChipRemoved(final View view) {
        this.removeChipView(view);
    }

    // menuId is one of the ids put into the message options dialog
    protected void onMessageMenuAction(int menuId, MessageItem msgItem) {
        switch (menuId) {
            case 14: {
                editMessageItem(msgItem);
                drawBottomPanel();
            }
            break;
            case 16: {
                final Uri messageUri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgItem.messageId);
                MessageUtils.viewSlideshow(this.getActivity(), messageUri, null, this.getRecipientDialog());
            }
            break;
            case 17: {
                // The group form of details is used only for an SMS in a thread with more than one
                // recipient. Null recipients count as a single recipient. Cases 28 and 29 choose
                // between lockMessage2 and lockMessage by the same rule.
                if (this.getRecipients() == null || this.getRecipients().size() <= 1 || (!msgItem.isSms())) {
                    openMessageDetails(msgItem.messageId, msgItem.type, false);
                } else {
                    openMessageDetails(msgItem.messageId, msgItem.type, true);
                }
            }
            break;
            case 18: {
                final DeleteMessageListener listener = new DeleteMessageListener(this, msgItem);
                final String title = this.getResources().getString(msgItem.isLocked() ? R.string.confirm_delete_locked_message : R.string.confirm_delete_message);
                MmsDialogs.showTwoButtonDialog(getActivity(), title, listener, null);
            }
            break;
            case 20: {
                viewDeliveryReport(msgItem.messageId, msgItem.type);
            }
            break;
            case 21: {
                forwardItem(msgItem);
            }
            break;
            case 24: {
                copyToClipboard(msgItem.serviceCenter);
            }
            break;
            case 25: {
                // Without storage permission nothing is copied in this call; only the permission
                // request with code 99 is made.
                if (PermissionUtils.hasStoragePermission(getActivity().getApplicationContext())) {
                    final boolean succeeded = copyMediaParts(msgItem.messageId);

                    int resId = R.string.copy_to_sdcard_success;
                    if (!succeeded) {
                        resId = R.string.copy_to_sdcard_fail;
                    }
                    Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
                } else {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 99);
                    fileSize = SystemClock.elapsedRealtime();
                }
            }
            break;
            case 27: {
                // The index is checked against the list size, so an empty or shorter list launches
                // nothing.
                if (this.mSlideshowIntents != null && this.mSlideshowIntents.size() > this.mSlideshowIndex) {
                    this.startActivityForResult(this.mSlideshowIntents.get(this.mSlideshowIndex), 110);
                }
            }
            break;
            case 28: {
                if (this.getRecipients() != null && this.getRecipients().size() > 1 && (msgItem.isSms())) {
                    lockMessage2(msgItem, true);
                } else {
                    lockMessage(msgItem, true);
                }
            }
            break;
            case 29: {
                if (this.getRecipients() == null || this.getRecipients().size() <= 1 || (!msgItem.isSms())) {
                    lockMessage(msgItem, false);
                } else {
                    lockMessage2(msgItem, false);
                }
            }
            break;
            case 30: {
                final int resId = getSaveRingtoneMessageId(msgItem.messageId, copyToDrmProvider(msgItem.messageId));
                Toast.makeText(MmsApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
            }
            break;
            case 32: {
                final ContactList contactList = AddressUtils.getRecipientContacts(getActivity(), msgItem.getUri());
                final ArrayList<HashMap<String, String>> arrayList = MessageUtils.addContactEntries(new ArrayList<HashMap<String, String>>(), contactList);
                this.setActionBarTitleText(this.getString(R.string.menu_reply_to), arrayList, this.getActivity());
            }
            break;
            case 33: {
                final ContactList contactList2 = AddressUtils.getRecipientContacts(getActivity(), msgItem.getUri());
                final Intent intent2 = new Intent();
                intent2.putExtra("exit_on_sent", true);
                intent2.putExtra("forwarded_message", true);
                // The contact list is serialized into the extra before it is cleared, so clearing
                // does not change the address the intent carries.
                intent2.putExtra("address", contactList2.serialize());
                this.openThread(0L, intent2);
                contactList2.clear();
            }
            break;
            case 34: {
                this.launchMultiDeleteMessages2();
            }
            break;
            case 35: {
                startMessageTask(msgItem);
            }
            break;
            case 36: {
                if (!TextUtils.isEmpty(msgItem.serviceCenter)) {
                    copyToClipboard(msgItem.serviceCenter);
                }
                copyMedia(msgItem);
            }
            break;
            case 47: {
                copyToSim(msgItem, 1);
            }
            break;
            case 53: {
                Activity context = getActivity();
                // When the feature is unsupported, the break leaves the switch without starting a
                // task.
                if (!DoItLater.isSupported(context)) {
                    break;
                }

                DoItLaterHelper.startDoItLaterTask(context, getRecipients(), msgItem.serviceCenter, msgItem.subId, msgItem.getUri());
            }
            break;
            case 55: {
                // Requires SIM slot 0 to be enabled and a non-empty serviceCenter. Otherwise a
                // toast is shown and both values are logged.
                if (!MessageUtils.isSimEnabled(0) || TextUtils.isEmpty(msgItem.serviceCenter)) {
                    Toast.makeText(getActivity(), R.string.cannot_send_message, Toast.LENGTH_SHORT).show();
                    MmsLog.error("ComposeMessageFragment", "Fail to report as spam, simEenabled= " + MessageUtils.isSimEnabled(0) + ", body= " + msgItem.serviceCenter);
                    break;
                }
                final DeleteMessageListener listener = new DeleteMessageListener(this, msgItem);

                String Report_Spam_Message = getActivity().getResources().getString(R.string.dialog_report_as_spam_content);
                MmsDialogs.showOptionDialog(getActivity(), Report_Spam_Message, listener, null);
                SmsManager.getDefault().sendTextMessage("7726", null, msgItem.serviceCenter, null, null);
                MmsLog.verbose("ComposeMessageFragment", "Report as spam body= " + msgItem.serviceCenter);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Each call replaces the action bar's custom view before looking up the title.
     */
    protected void setOneLineTitle(final ActionBar actionBar, final String title) {
        actionBar.setCustomView(R.layout.compose_message_activity_action_bar_one_line_title_custom_view);
        final TextView titleView = (TextView) actionBar.getCustomView()
                .findViewById(R.id.compose_message_activity_action_bar_one_line_title_custom_view_title);
        titleView.setText(title);
        titleView.setTextColor(MmsApp.getActionBarTitleColor(getActivity()));
    }

    /**
     * The subtitle uses the name, with " (count)" added when count is above zero. Without a name
     * it uses the number, and otherwise the fallback. For example, name "Home" with count 2 gives
     * "Home (2)". A null fallback is shown as the text "null".
     */
    protected void setTwoLineTitle(final ActionBar actionBar, final String title, final String name, final int count,
            final String number, final String fallback) {
        actionBar.setCustomView(R.layout.compose_message_activity_action_bar_two_line_title_custom_view);
        final TextView titleView = (TextView) actionBar.getCustomView()
                .findViewById(R.id.compose_message_activity_action_bar_two_line_title_custom_view_title);
        titleView.setText(title);
        titleView.setTextColor(MmsApp.getActionBarTitleColor(getActivity()));
        final TextView subtitleView = (TextView) actionBar.getCustomView()
                .findViewById(R.id.compose_message_activity_action_bar_two_line_title_custom_view_subtitle);
        String subtitle;
        if (!TextUtils.isEmpty(name)) {
            subtitle = "" + name;
            if (count > 0) {
                subtitle = subtitle + " (" + count + ")";
            }
        } else if (!TextUtils.isEmpty(number)) {
            subtitle = "" + number;
        } else {
            subtitle = "" + fallback;
        }
        subtitleView.setText(subtitle);
    }

    /**
     * The working message is created before initState and before any intent handling, since
     * everything below reads or fills it. The send button starts disabled and gets its real state
     * only at updateSendButtonState. Only a fresh start (no saved state) whose send or forwarded
     * intent was handled skips the draft check and draws the bottom panel right away.
     */
    public void initComposer(final Bundle savedInstanceState, final long threadId) {
        this.workingMessage = WorkingMessagePad.create(this);
        this.initState(savedInstanceState);
        MmsLog.verbose("ComposeMessageFragment",
                "savedInstanceState = " + savedInstanceState + " intent = " + this.getIntent() + " mConversation = " + this.conversation);
        if (this.handleWapPushIntent(this.getIntent(), this.getActivity())) {
            this.showUndeliveredDialog(this.getMessageDate(null));
        }
        this.handleWapPush(this.getIntent(), this.getActivity());
        if (this.sendButton != null) {
            this.sendButton.setOnClickListener(this);
            this.sendButton.setEnabled(false);
        }
        if (this.attachButton != null) {
            this.attachButton.setOnClickListener(this);
        }
        if (this.emoticonButton != null) {
            this.emoticonButton.setOnClickListener(this);
        }
        this.initViews();
        this.allSelectionBar.setOnItemCheckListener(this);
        this.draftCheckPending = true;
        // handleForwardedMessage is called only when handleSendIntent returns false, because of
        // the short-circuit.
        if (savedInstanceState == null && (this.handleSendIntent() || this.handleForwardedMessage())) {
            this.draftCheckPending = false;
        }
        this.workingMessage.setConversation(this.conversation);
        // The recipient editor is hidden in both branches. Only a thread without an id (zero or
        // negative) also gets its editor initialized.
        if (this.conversation.getThreadId() <= 0L) {
            this.hideRecipientEditor();
            this.initRecipientsEditor();
        } else {
            this.hideRecipientEditor();
        }
        this.updateSendButtonState();
        this.drawTopPanel(false);
        if (!this.draftCheckPending) {
            this.drawBottomPanel();
            MmsLog.debug("ComposeMessageFragment", "!mShouldLoadDraft prepare ComposerLayout");
            this.prepareComposerLayout();
        }
        if (this.workingMessage.hasPrimaryAttachment()) {
            this.attachmentEditor.bindPrimaryAttachment(this.primaryAttachmentMenuListener, this.workingMessage.getPrimaryAttachment());
        }
        if (this.workingMessage.hasSecondaryAttachment()) {
            this.attachmentEditor.bindSecondaryAttachment(this.secondaryAttachmentMenuListener, this.workingMessage.getSecondaryAttachment());
        }
        final Configuration configuration = this.getResources().getConfiguration();
        // These compare against the Configuration constants: keyboardHidden 1 is
        // KEYBOARDHIDDEN_NO, and orientation 2 is ORIENTATION_LANDSCAPE.
        this.isKeyboardOpen = configuration.keyboardHidden == 1;
        this.isLandscape = configuration.orientation == 2;
        MmsLog.verbose("ComposeMessageFragment", "mIsKeyboardOpen:" + this.isKeyboardOpen);
        this.updateKeyboardState();
        MmsLog.verbose("ComposeMessageFragment", "update title, mConversation=" + this.conversation.toString());
        this.updateTitleView(this.conversation.getRecipients());
        // More than one recipient switches the adapter to group display.
        this.messageListAdapter.setGroupConversation(this.conversation.getRecipients().size() > 1);
    }

    protected void setViewText(final View view, final String text) {
        MessageUtils.setViewText(view, text);
    }

    /**
     * The adapter refresh goes through draftHandler. Chips are updated on the UI thread only when
     * the updated contact is one of them.
     */
    @Override
    public void onContactUpdated(final Contact aC) {
        this.draftHandler.post(new RefreshAdapterRunnable(this));
        MmsLog.verbose("ComposeMessageFragment", "[CMA] onUpdate contact updated: " + aC);
        this.scheduleTextCounterUpdate();

        if (this.chipsLayout != null && this.chipsLayout.getChipList().containsContact(aC)) {
            this.getActivity().runOnUiThread(new AddRecipientRunnable(this, aC));
        }
    }

    /**
     * Only the all-selection bar mirrors its state into the checkbox; other layouts are ignored.
     */
    @Override
    public void onItemCheckedChanged(final CheckableRelativeLayout layout, final boolean checked) {
        switch (layout.getId()) {
            case R.id.compose_message_fragment_checkablerelativelayout_all_selection_bar: {
                this.allSelectionCheckBox.setChecked(checked);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds two parallel lists: labels, and the action ids that onMessageMenuAction handles.
     * Entries at the same index belong together, so every label add must be paired with exactly
     * one id add, and the add order is the display order. A null item is logged and no dialog is
     * shown.
     */
    protected void showMessageOptions(final MessageItem messageItem) {
        if (messageItem == null) {
            MmsLog.error("ComposeMessageFragment", "msgItem is null");
            return;
        }

        final ArrayList<String> arrayList = new ArrayList<String>();
        final ArrayList<Integer> arrayList2 = new ArrayList<Integer>();
        this.mSlideshowIntents = new ArrayList<Intent>();
        // Intent-based entries come first and all carry id 27. The returned list replaces the one
        // created on the line above, and case 27 indexes into it.
        this.mSlideshowIntents = MessageUtils.addIntentMenuItems(this.getActivity(), arrayList, arrayList2, messageItem, 27);

        if (this.composeEnabled) {
            arrayList.add(this.getResources().getString(R.string.asus_menu_delete_message));
            arrayList2.add(18);
        }

        if (messageItem.isNotReadReport() && this.composeEnabled) {
            arrayList.add(this.getResources().getString(R.string.menu_forward));
            arrayList2.add(21);
        }

        if (messageItem.isSms()) {
            if (this.getRecipients().size() == 1 && (messageItem.boxType == 4 || messageItem.boxType == 5) && this.composeEnabled) {
                arrayList.add(this.getResources().getString(R.string.menu_edit));
                arrayList2.add(14);
            }

            arrayList.add(this.getResources().getString(R.string.copy_message_text));
            arrayList2.add(24);

            // With multiple SIMs there is one copy-to-SIM entry per ready slot: slot 0 maps to 35
            // and slot 1 to 47. With a single SIM only id 35 is offered, and only when an ICC card
            // is present. Both cases also need one recipient and boxType 1 or 2.
            if (MessageUtils.isMultiSimEnabled()) {
                if (messageItem.boxType == 1 || messageItem.boxType == 2) {
                    if (this.getRecipients().size() == 1) {
                        if (MessageUtils.isSimReady(0)) {
                            arrayList.add(ComposeMessageFragment.this.getResources().getString(R.string.menu_copy_to_sim) + "(" + MessageUtils.getSimName(0) + ")");
                            arrayList2.add(35);
                        }
                        if (MessageUtils.isSimReady(1)) {
                            arrayList.add(ComposeMessageFragment.this.getResources().getString(R.string.menu_copy_to_sim) + "(" + MessageUtils.getSimName(1) + ")");
                            arrayList2.add(47);
                        }
                    }
                }
            } else if ((messageItem.boxType == 1 || messageItem.boxType == 2) && MmsApp.getInstance().getTelephonyManager().hasIccCard() && this.getRecipients().size() == 1) {
                arrayList.add(ComposeMessageFragment.this.getResources().getString(R.string.menu_copy_to_sim));
                arrayList2.add(35);
            }
        }

        if (MmsConfig.isATTSku() && messageItem.isSms()) {
            arrayList.add(ComposeMessageFragment.this.getResources().getString(R.string.menu_report_as_spam));
            arrayList2.add(55);
        }

        if (messageItem.isMms()) {
            switch (messageItem.boxType) {
                case 1: {
                    if (AddressUtils.isGroupMmsMessage(getActivity(), messageItem.getUri())) {
                        arrayList.add(this.getResources().getString(R.string.menu_reply_to));
                        arrayList.add(this.getResources().getString(R.string.menu_reply_all));
                        arrayList2.add(32);
                        arrayList2.add(33);
                    }
                }
                break;
                case 4: {
                    if (this.getRecipients().size() == 1 && this.composeEnabled) {
                        arrayList.add(this.getResources().getString(R.string.menu_edit));
                        arrayList2.add(14);
                    }
                }
                break;
                default:
                    break;
            }

            // simIndex 0 adds no media entries. Values 1, 2, 4 and 5 may offer copy to SD card. Of
            // those, only 1 and 2 may also offer the slideshow. All other values also check for
            // copyable media and the ringtone-save entry.
            switch (messageItem.simIndex) {
                case 0:
                    break;
                case 1:
                case 2:
                case 4:
                case 5: {
                    if (haveSomethingToCopyToSDCard(messageItem.messageId)) {
                        arrayList.add(this.getResources().getString(R.string.copy_to_sdcard));
                        arrayList2.add(25);
                    }

                    if (messageItem.isNotReadReport() && (messageItem.simIndex == 1 || messageItem.simIndex == 2)) {
                        arrayList.add(this.getResources().getString(R.string.view_slideshow));
                        arrayList2.add(16);
                    }
                }
                break;

                default: {
                    if (haveSomethingToCopyToSDCard(messageItem.messageId)) {
                        arrayList.add(this.getResources().getString(R.string.copy_to_sdcard));
                        arrayList2.add(25);
                    }
                    if (messageItem.isNotReadReport() && hasCopyableMedia(messageItem.messageId)) {
                        arrayList.add(this.getResources().getString(R.string.view_slideshow));
                        arrayList2.add(16);
                    }

                    if (canCopyToSdcard(messageItem.messageId)) {
                        arrayList.add(this.getResources().getString(getSaveRingtoneStringId(messageItem.messageId)));
                        arrayList2.add(30);
                    }
                }
                break;
            }
        }

        // Lock and unlock exclude each other, and neither is offered when compose is disabled.
        if (messageItem.locked && this.composeEnabled) {
            arrayList.add(this.getResources().getString(R.string.menu_unlock));
            arrayList2.add(29);
        } else if (this.composeEnabled) {
            arrayList.add(this.getResources().getString(R.string.menu_lock));
            arrayList2.add(28);
        }

        arrayList.add(this.getResources().getString(R.string.view_message_details));
        arrayList2.add(17);

        // The delivery report entry also appears for read items, even when the delivery status is
        // NONE.
        if (messageItem.deliveryStatus != MessageItem.DeliveryStatus.NONE || messageItem.read) {
            arrayList.add(this.getResources().getString(R.string.view_delivery_report));
            arrayList2.add(20);
        }

        if (!privateMode) {
            if (DoItLater.isSupported(messageItem.mContext)) {
                arrayList.add(this.getResources().getString(R.string.reply_later));
                arrayList2.add(53);
            }
        }

        // Copies the labels into an array in list order, keeping each position aligned with its id
        // in arrayList2.
        final String[] arrayOfString = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            arrayOfString[i] = arrayList.get(i);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.message_options);
        builder.setItems(arrayOfString, new MessageOptionsClickListener(this, arrayList2, messageItem));
        builder.setOnDismissListener(new MessageOptionsDismissListener(this));
        builder.show();
    }

    /**
     * The pending message id and lock flag are reset before either path runs. MMS items are
     * refused when MMS is restricted.
     */
    public void showMessageDetailsOrForward(MessageItem msgItem, boolean menuForward) {
        this.pendingMessageId = 0L;
        this.isMessageLocked = false;
        if (msgItem.type.equals("mms") && MessageUtils.isMmsRestricted()) {
            MessageUtils.showMmsRestrictedNotice();
        } else {
            getRecipientDialog().runWithProgress(new ForwardMessageRunnable(this, msgItem, menuForward), new ForwardIntentRunnable2(this, msgItem), R.string.building_slideshow_title);
        }
    }

    @Override
    public void inflateSelectionMenu(final SelectionMode selectionMode, final Menu aF) {
        final MenuInflater menuInflater = this.getActivity().getMenuInflater();
        if (selectionMode instanceof SelectionModePrivate) {
            menuInflater.inflate(R.menu.conversation_multi_select_private_menu, aF);
        } else if (selectionMode instanceof SelectionModeNormal) {
            menuInflater.inflate(R.menu.conversation_multi_select_menu, aF);
        } else if (selectionMode instanceof SelectionModeForward) {
            menuInflater.inflate(R.menu.conversation_multi_select_forward_menu, aF);
        }
    }

    /**
     * Forward runs before the action mode is finished, while move finishes it first. An empty set
     * only finishes the mode. Unhandled ids return false.
     */
    @Override
    public boolean onSelectionMenuItem(final ActionMode actionMode, final MenuItem menuItem, final HashSet<MessageItem> hashSet) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.menu_no: {
                if (this.mActionMode != null) {
                    this.mActionMode.finish();
                }
            }
            break;
            case R.id.menu_forward: {
                if (hashSet.size() > 0) {
                    this.forwardMessages(hashSet);
                }

                if (this.mActionMode != null) {
                    this.mActionMode.finish();
                }
            }
            break;

            case R.id.menu_move: {
                if (this.mActionMode != null) {
                    this.mActionMode.finish();
                }
                if (hashSet.size() > 0) {
                    this.getRecipientDialog().runWithProgress(new RecipientCheckRunnable(this, hashSet), null, R.string.backup_processing);
                }
            }
            break;

            default:
                handled = false;
        }
        return handled;
    }

    /**
     * The dialog is shown only when at least one set is non-empty and the fragment is still
     * attached.
     */
    @Override
    public boolean onDeleteMenuItem(final ActionMode actionMode, final MenuItem menuItem, final HashSet<MessageItem> aF, final HashSet<MessageItem> aG) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.delete: {
                if (aF.size() > 0 || aG.size() > 0) {
                    final Activity activity = this.getActivity();
                    if (activity != null) {
                        MmsDialogs.showDeleteThreadDialog(activity, aF, aG, this.queryHandler, 9700, this.privateMode);
                    }
                }
            }
            break;
            default:
                handled = false;
        }
        return handled;
    }
}

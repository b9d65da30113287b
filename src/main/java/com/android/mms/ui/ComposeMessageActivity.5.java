package com.android.mms.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.ContentRestrictionException;
import com.android.mms.MmsConfig;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.model.AudioModel;
import com.android.mms.model.ImageModel;
import com.android.mms.model.MediaModel;
import com.android.mms.model.RestrictionDialog;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.model.VideoModel;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PhoneFormatterHelper;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.ScreenStateReceiver;
import com.android.mms.util.UserLeaveListener;
import com.android.mms.util.UserLeaveReceiver;
import com.teltario.message.R;
import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import java.util.ArrayList;
import java.util.Locale;

public class ComposeMessageActivity extends BaseActivity
        implements View.OnClickListener, Animation.AnimationListener,
        AdapterView.OnItemClickListener, RecipientsListener,ChipsChangeListener,ChipDeleteListener, DraftListener,
        ConversationListener,ItemCheckListener,ComposeCallback,SimStateListener,ScreenStateListener,UserLeaveListener{
    public MessageListAdapter messageListAdapter;
    protected MessageListView messageListView;
    private LinearLayout mComposeContent;
    ComposeMessageRecipientScrollView recipientChipsScrollView;
    // Chips of the recipients
    FixGridLayout recipientsGrid;
    // for recent contacts
    private GridView mRecentContactsGrid;
    private View mRecipientsPanel;
    // This view is the real Editor view that is an AutoCompleteTextView
    RecipientsEditor recipientsEditor;
    private ImageButton mRecipientsButton;
    // This view is the whole View that include AutoCompleteTextView and FixGridLayout
    ViewGroup recipientEditorGroup;
    // The counter for sms length
    TextView mTextCounter;
    private SelectionMode actionModeCallback;
    com.android.mms.data.Conversation conversation;
    com.android.mms.data.WorkingMessage mWorkingMessage;
    private String mRecipients;
    private Menu optionsMenu;
    private ImageView bottomPanelView;
    private boolean exitOnSent;
    private boolean forwardedMessage;
    private ScreenStateReceiver screenStateReceiver;
    private UserLeaveReceiver mmsReceiver;

    Handler mHandler = new ComposeRecipientHandler(this);
    ContactList pickedContacts = null;

    private final TextWatcher mRecipientsTextWatcher = new RecipientsWatcher(this);

    final Runnable pickResultTimeout = new PickResultTimeoutRunnable(this);
    boolean privateMode = false;

    /**
     * Restores the activity from saved state when a bundle is present; otherwise resolves the
     * conversation from the intent, in this order: thread id, data URI, then the address and
     * do-it-later extras.
     */
    private void initActivityState(Bundle bundle) {
        Intent intent = getIntent();
        if (bundle != null) {
            // On restore the intent is kept but its action is rewritten to ACTION_VIEW before
            // anything else reads it.
            setIntent(getIntent().setAction(Intent.ACTION_VIEW));
            String recipients = bundle.getString("recipients");
            pickedContacts = ContactList.getByNumbers(bundle.getString("pickContactList"), false, true);
            // When no recipients were saved, the text left in the recipients editor is used
            // instead, so a half-typed address still resolves a conversation.
            if (TextUtils.isEmpty(recipients)) {
                recipients = bundle.getString("recipients_in_editor", recipients);
            }
            MmsLog.debug("ComposeMessageActivity", "get mConversation by recipients " + recipients);
            privateMode = bundle.getBoolean("private_message", false);
            conversation = com.android.mms.data.Conversation.getByRecipients(ComposeMessageActivity.this,
                    ContactList.getByNumbers(recipients, false, true), false, privateMode);
            onConversationInitialized();
            exitOnSent = bundle.getBoolean("exit_on_sent", false);
            forwardedMessage = bundle.getBoolean("forwarded_message", false);
            // A null conversation counts as not empty, so the message list stays visible in that
            // case.
            boolean isEmptyThread = conversation != null ?
                    (conversation.getMessageCount() == 0) : false;
            if (exitOnSent || isEmptyThread) {
                messageListView.setVisibility(View.GONE);
            }
            // Keep the content in mWorkingMessage.
            mWorkingMessage.restoreState(bundle);
            mWorkingMessage.loadDraftState(conversation);
        } else {
            // If we have been passed a thread_id, use that to find our
            // conversation.
            long threadId = intent.getLongExtra("thread_id", 0);
            // Zero is the default for a missing extra, so only a positive thread id is used; it
            // takes precedence over any data URI.
            if (threadId > 0) {
                MmsLog.debug("ComposeMessageActivity", "get mConversation by threadId " + threadId);
                conversation = com.android.mms.data.Conversation.getByThreadId(this, threadId, false, false);
            } else {
                Uri intentData = intent.getData();
                MmsLog.debug("ComposeMessageActivity", "initActivityState intentData = " + intentData);
                if (intentData  != null) {
                    String scheme = intentData.toString();
                    // indexOf(...) == 0 is a prefix test. A private conversations URI forces
                    // private mode even when extra_is_private is also present.
                    if (scheme.indexOf("content://private-mms-sms/conversations/") == 0) {
                        privateMode = true;

                    } else if (intent.hasExtra("extra_is_private")) {
                        privateMode = intent.getBooleanExtra("extra_is_private", false);
                    } else if (scheme.indexOf("sms:") == 0
                            || scheme.indexOf("smsto:") == 0
                            || scheme.indexOf("mms:") == 0
                            || scheme.indexOf("mmsto:") == 0
                            || scheme.indexOf("tel:") == 0
                            || scheme.indexOf("mailto:") == 0) {
                        String intentUriRecipients = com.android.mms.data.Conversation.recipientsFromUri(intentData);

                        // Only a single recipient is checked against private contacts; an empty
                        // recipient string or one containing ';' always gives non-private mode.
                        if (!TextUtils.isEmpty(intentUriRecipients)
                                && !intentUriRecipients.contains(";")) {
                            privateMode = MessageUtils.isPrivateContact(this, intentUriRecipients);
                        } else {
                            privateMode = false;
                        }

                    } else {
                        privateMode = false;
                    }

                } else {
                    privateMode = false;
                }
                MmsLog.debug("ComposeMessageActivity", "initActivityState mPrivate = " + privateMode);
                if (intentData != null) {
                    MmsLog.debug("ComposeMessageActivity", "get mConversation by intentData " + intentData + "");
                    // try to get a conversation based on the data URI passed to our intent.
                    conversation = com.android.mms.data.Conversation.getByUri(this, intentData, false, privateMode);
                    // Over the recipient limit, the dialog is posted to the handler so it shows
                    // after initialization finishes, and the recipients are cleared so the
                    // conversation opens with none.
                    if (conversation.getRecipients().size() > MmsConfig.getRecipientLimit()) {
                        mHandler.post(new ShowDialogRunnable(this, conversation.getRecipients().size()));
                        conversation.getRecipients().clear();
                    }
                    // Takes the body from the data URI; an sms_body extra read further down
                    // replaces it.
                    mWorkingMessage.setText(this.getBodyFromMailto(intentData));
                } else {
                    // special intents
                    final String ACTION_DO_IT_LATER = "com.android.mms.ui.ConversationList.EXTRA_BOOLEAN_IS_OPENED_BY_DO_IT_LATER";
                    String address = intent.getStringExtra("address");
                    // for handling do it later notification
                    boolean isOpenedByDoItLater = intent.getBooleanExtra(ACTION_DO_IT_LATER, false);
                    if (isOpenedByDoItLater) {
                        MmsLog.debug("ComposeMessageActivity", "isOpenedByDoItLater, get mConversation by address " + address);
                        // A do-it-later conversation is looked up by address without the
                        // private-mode flag used by the other lookups.
                        conversation = com.android.mms.data.Conversation.getByDoItLater(
                                ComposeMessageActivity.this, ContactList.getByNumbers(address, false, true), false);
                    } else if (!TextUtils.isEmpty(address)) {
                        MmsLog.debug("ComposeMessageActivity", "get mConversation by address " + address);
                        conversation = com.android.mms.data.Conversation.getByRecipients(ComposeMessageActivity.this,
                                ContactList.getByNumbers(address, false, true), false, false);
                    } else {

                        MmsLog.debug("ComposeMessageActivity", "create new conversation");
                        conversation = com.android.mms.data.Conversation.createNew(ComposeMessageActivity.this);
                    }

                    if (isOpenedByDoItLater) {
                        boolean existentMessage = false;
                        final String ACTION_MSG_NOT_EXIST = "com.android.mms.ui.ConversationList.EXTRA_STRING_MESSAGE_URI";
                        if (conversation != null) {
                            // A message exists if any are visible (total minus hidden above zero)
                            // or any are hidden. Example: 5 messages, 5 hidden gives 0 visible,
                            // but hasHiddenMessages still makes this true.
                            existentMessage = ((conversation.getMessageCount() - conversation.getHiddenMessageCount() > 0) || conversation.hasHiddenMessages()) ? true : false;
                        }

                        // With messages present, the specific message URI is checked only when the
                        // extra carries one; with none present the not-exist toast is shown at
                        // once.
                        if (existentMessage) {
                            if (intent.hasExtra(ACTION_MSG_NOT_EXIST)) {
                                String messageUri = intent.getStringExtra(ACTION_MSG_NOT_EXIST);
                                checkMessageExists(Uri.parse(messageUri),R.string.msg_not_exist);
                            }
                        } else {
                            Toast.makeText(this,R.string.msg_not_exist, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
            // Runs after every lookup branch, so even a newly created conversation goes through
            // both callbacks before the flags below are read.
            onConversationInitialized();
            afterConversationInitialized();
            exitOnSent = intent.getBooleanExtra("exit_on_sent", false);
            forwardedMessage = intent.getBooleanExtra("forwarded_message", false);
            boolean isEmptyThread = conversation != null ?
                    (conversation.getMessageCount() == 0) : false;
            if (exitOnSent || isEmptyThread) {
                messageListView.setVisibility(View.GONE);
            }
            // An sms_body extra wins over text already in the working message; with neither, the
            // body starts empty.
            String body = "";
            if (intent.hasExtra("sms_body")) {
                body = intent.getStringExtra("sms_body");
            } else if (mWorkingMessage.getText() != null) {
                body = mWorkingMessage.getText().toString();
            }
            // The signature is appended on every fresh start, so an empty body becomes the
            // signature alone. The restore branch does not append it.
            if (MessageUtils.isAppendSignatureEnabled(this)) {
                body += MessageUtils.getSignatureText(this);
            }
            mWorkingMessage.setText(body);
            String subject = intent.getStringExtra("subject");
            String tempIntent = intent.getStringExtra("subject");
            // An empty subject extra is stored as null, not as an empty string.
            subject = TextUtils.isEmpty(tempIntent) ? null : subject;

            mWorkingMessage.setSubject(subject, false);
        }
    }

    /**
     * Zero contacts show the typed text or "new message" with no icon; one contact loads its
     * header on a pool thread; more show a spinner. A null list changes nothing, mRecipients
     * included.
     */
    private void updateActionBarTitle(ContactList contacts) {
        if (contacts == null) {
            return;
        }

        int size = contacts.size();
        int mAvatarWidthHeight = getResources().getDimensionPixelSize(R.dimen.avatar_width_height);
        ActionBar actionBar = getActionBar();
        switch (size) {
            case 0: {
                String recipient = "";
                if (recipientsEditor != null) {
                    recipient = recipientsEditor.getText().toString();
                }

                if (TextUtils.isEmpty(recipient)) {
                    recipient = getString(R.string.new_message);
                }
                if (actionBar != null) {
                    setOneLineTitle(actionBar, recipient);
                }
                setActionBarIconVisibility(actionBar, View.GONE);
                break;
            }
            case 1: {
                new ContactHeaderTask(this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        contacts.get(0), actionBar, mAvatarWidthHeight);
                break;
            }
            default: {
                RecipientSpinnerAdapter adapter =
                        new RecipientSpinnerAdapter(getApplicationContext(), contacts);
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                RecipientsSpinner spinner = (RecipientsSpinner) inflater.inflate(
                        R.layout.recipients_spinner, null);
                spinner.setAdapter(adapter);
                actionBar.setCustomView(spinner);
                break;
            }
        }
        // Reached for every size, so mRecipients always matches the last list shown in the title.
        mRecipients = contacts.serialize();
    }

    /**
     * Copies only image parts. Each image is saved and broadcast on its own, so a message with
     * three images sends three broadcasts. If the body fails to load, the error is logged and
     * nothing is copied.
     */
    private void copyMedia(MessageItem msgItem) {
        ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        PduBody pduBody = null;
        try {
            pduBody = SlideshowModel.loadPduBody(this, ContentUris.withAppendedId(
                    Telephony.Mms.CONTENT_URI, msgItem.messageId));
        } catch (MmsException e) {
            MmsLog.error("ComposeMessageActivity", "copyMedia can't load pdu body: " + msgItem.messageId);
        }
        if (pduBody != null) {
            int partNum = pduBody.getPartsNum();
            for (int i = 0; i < partNum; i++) {
                PduPart part = pduBody.getPart(i);
                if (ContentType.isImageType(new String(part.getContentType()))) {
                    MmsLog.debug("ComposeMessageActivity", "Part getDataUri()=" +
                            part.getDataUri().toString());

                    // The message id is passed as the name argument for the saved file; an empty
                    // path skips the broadcast for that part.
                    String filePath = MessageUtils.savePartToFile(part, String.valueOf(msgItem.messageId));
                    MmsLog.debug("ComposeMessageActivity", "Part filePath=" + filePath);

                    if (!TextUtils.isEmpty(filePath)) {
                        Intent intent = new Intent();
                        intent.setAction("com.teltario.provider.clipboard.copyimage");
                        intent.putExtra("file", filePath);
                        // The receiver is handed the file path with delete_after_copy set to true.
                        intent.putExtra("delete_after_copy", true);
                        sendBroadcast(intent);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the item must not be used and a dialog or error has already been shown.
     * The size limit applies in every mode, "free" included; an unset preference counts as "free".
     */
    final boolean checkCreationMode(MessageItem messageItem) {
        Context context = ComposeMessageActivity.this;
        boolean restricted = false;
        final String PREF_KEY_MMS_CREATION_MODE = "pref_key_mms_creation_mode";
        final String CTRLMODE_FREE = "free";
        final String CTRLMODE_WARNING = "warning";
        final String CTRLMODE_RESTRICTED = "restricted";
        String creationMode = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_MMS_CREATION_MODE, "free");
        MmsLog.debug("ComposeMessageActivity", "msgItem size=" + messageItem.messageSize + " Config Max size=" + MmsConfig.getMaxMessageSize());
        if (messageItem.messageSize > MmsConfig.getMaxMessageSize()) {
            MmsLog.warn("ComposeMessageActivity", "msgItem was large than max message size");
            handleAddAttachmentError(-2, messageItem.simIndex, true);
            restricted = true;
        } else if (creationMode.equalsIgnoreCase(CTRLMODE_FREE)) {

        } else {
            // Checking stops at the first media item that fails a restriction.
            try {
                int slideNum = messageItem.presentation.size();
                for (int i = 0; i < slideNum; i++) {
                    SlideModel slides = messageItem.presentation.getSlide(i);
                    for (int j = 0, n = slides.size(); j < n; j++) {
                        MediaModel media = slides.getMedia(j);
                        if (media instanceof ImageModel) {
                            ((ImageModel) media).checkContentRestriction();
                            ((ImageModel) media).checkResolution();
                        } else if (media instanceof AudioModel) {
                            ((AudioModel) media).checkContentRestriction();
                        } else if (media instanceof VideoModel) {
                            ((VideoModel) media).checkContentRestriction();
                        }
                    }
                }
            } catch (ContentRestrictionException e) {
                // Warning mode passes the item to the dialog, restricted mode passes null. Any
                // other mode value lets a failed check through with restricted left false.
                if (creationMode.equalsIgnoreCase(CTRLMODE_WARNING)) {
                    new RestrictionDialog(3).showMessageDialog(this, messageItem);
                    restricted = true;
                } else if (creationMode.equalsIgnoreCase(CTRLMODE_RESTRICTED)) {
                    new RestrictionDialog(4).showMessageDialog(this, null);
                    restricted = true;
                }
            } catch (Exception e) {
                MmsLog.error("ComposeMessageActivity", "Check Forward Creation Mode exception: " + e.getMessage());
            }
        }
        return restricted;
    }

    private int attachUriType2(Uri uri, boolean append) {
        // A null URI returns -1 without touching the working message.
        return uri != null ? mWorkingMessage.setAttachment(2, uri, append) : -1;
    }

    /**
     * Each case starts a picker whose result code (114 to 119) identifies the media type. Case 10
     * reuses 114, so its result is handled like a selected image.
     */
    private void launchAttachIntent(int requestCode, int simType, int friendAvailableSlotSize) {
        switch (requestCode) {
            case 0:
                MessageUtils.selectImage(this, 114);
                break;
            case 1:
                MessageUtils.capturePicture(this, 115);
                break;

            case 2:
                MessageUtils.selectVideo(this, 116);
                break;

            case 3:
                long sizeLimit = computeAttachmentSizeLimit(simType, friendAvailableSlotSize);
                // Video recording starts only with a positive size limit; otherwise a toast
                // explains the message is too big. Audio recording below makes no such check.
                if (sizeLimit > 0) {
                    MessageUtils.recordVideo(this, 117, sizeLimit);
                } else {
                    Toast.makeText(this, getString(R.string.message_too_big_for_video),
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case 4:
                MessageUtils.selectAudio(this, 118);
                break;
            case 5:
                MessageUtils.recordSound(this, 119,
                        computeAttachmentSizeLimit(simType, friendAvailableSlotSize));
                break;

            case 10:
                MessageUtils.pickImage(this, 114);
                break;
            default:
                break;
        }
    }

    private void openMessageItem(MessageItem message) {
        viewSlideshow(message, false);
    }

    private int attachUriType3(Uri uri, boolean append) {
        return uri != null ? mWorkingMessage.setAttachment(3, uri, append) : -1;
    }

    /**
     * A null intent is ignored and a missing UriData list is logged. In both cases no recipients
     * are added.
     */
    private void processPickResult(final Intent data) {
        if (data != null) {
            ArrayList<Uri> uris = data.getParcelableArrayListExtra("UriData");
            if (uris == null) {
                MmsLog.error("ComposeMessageActivity", "processPickResult uris is null, return");
                return;
            }

            // add a new check for limitation
            int recipientCount = uris.size() + getRecipientCount();
            int limit = MmsConfig.getRecipientLimit();
            MmsLog.debug("ComposeMessageActivity", "processPickResult recipientCount = " + recipientCount + ", recipientLimit = " + limit);
            // Integer.MAX_VALUE means there is no limit, so the comparison is skipped.
            if (limit != Integer.MAX_VALUE && recipientCount > limit) {
                MmsLog.error("ComposeMessageActivity", "processPickResult exceed recipientLimit");
                mHandler.post(new ShowDialogRunnable(this, recipientCount));
                uris.clear();
                return;
            }
            // The one-second timeout is queued on the handler before the worker thread starts.
            mHandler.postDelayed(pickResultTimeout, 1_000);
            new Thread(new ProcessPickResultRunnable(this, uris), "ComoseMessageActivity.processPickResult").start();

            return;
        }
    }

    private void processPickResultCompatible(Intent data) {
        if (data != null) {
            mHandler.postDelayed(pickResultTimeout, 1_000);
            new Thread(new ProcessPickResultCompatibleRunnable(this, data), "ComoseMessageActivity.processPickResultCompatible").start();
        }
    }

    final void onEmptyHook() {

    }

    private void clearSubject() {
        if (mTextCounter != null) {
            mTextCounter.setText("");
        }
        updateCharCounter("", 0, 0, 0);
    }

    final void showConvertToPictureToast() {
        Toast.makeText(ComposeMessageActivity.this,
                R.string.converting_to_picture_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * With the recipients editor hidden, the message is sent at once. Otherwise invalid entries
     * block sending: a mix of valid and invalid asks whether to try anyway, while all-invalid only
     * explains why it can't send.
     */
    final void checkRecipientsAndSend() {
        if (!isRecipientsEditorVisible()) {
            hideKeyboardIfNeeded();
            sendMessage(true);
            return;
        }

        final boolean hasMMSFlag = mWorkingMessage.hasMmsFlags();
        if (recipientsEditor.hasInvalidRecipient(hasMMSFlag)) {
            if (recipientsEditor.hasValidRecipient(hasMMSFlag)) {
                String invalidList = recipientsEditor.formatInvalidNumbers(hasMMSFlag);
                String alertMessage = getFormattedString(R.string.has_invalid_recipient, invalidList);
                new AlertDialog.Builder(ComposeMessageActivity.this).setTitle(alertMessage)
                        .setMessage(R.string.invalid_recipient_message)
                        .setPositiveButton(R.string.try_to_send, new ComposeDismissClickListener(this))
                        .setNegativeButton(R.string.no, new FocusDialogClickListener(this)).show();
            } else {
                new AlertDialog.Builder(ComposeMessageActivity.this).setTitle(R.string.cannot_send_message)
                        .setMessage(R.string.cannot_send_message_reason)
                        .setPositiveButton(R.string.yes, new FocusDialogClickListener(this)).show();
            }
        } else {

            hideKeyboardIfNeeded();
            ContactList recipientList = recipientsGrid.getContactList();
            String inputText = recipientsEditor.getText().toString();
            // Uncommitted text in the editor is turned into contacts and added to the chips' list.
            // Working recipients are updated only when such text exists, but mRecipients is
            // reserialized either way.
            if (inputText.length() > 0) {
                for (Contact item : recipientsEditor.constructContactsFromInput(false)) {
                    recipientList.add(item);
                }
                mWorkingMessage.setWorkingRecipients(recipientList.getNumbers());
            }
            mRecipients = recipientList.serialize();

            sendMessage(true);
        }
    }

    final void updateSendState() {
        // More than one recipient marks the adapter and subject flag as multi-recipient. An email
        // address in either the editor or the chips sets the MMS recipients flag.
        boolean multiRecipients = (getRecipientCount() > 1);
        messageListAdapter.setMultiRecipients(multiRecipients);
        mWorkingMessage.setSubjectFlag(multiRecipients, true);
        mWorkingMessage.updateRecipientsMmsFlag((recipientsEditor.containsEmail()
                || recipientsGrid.containsEmail()), true);
    }

    private void launchMultiDeleteMessages() {
        long threadId = conversation.getThreadId();
        Uri uri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
        MmsLog.debug("ComposeMessageActivity",
                "launchMultiDeleteMessages(): threadId=" + threadId + ", uri=" + uri);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.teltario.message", "com.android.mms.ui.DeleteMessagesInThreadActivity");
        intent.setData(uri);
        intent.putExtra("com.android.mms.ui.message_thread_id", threadId);
        startActivityForResult(intent, 112);
    }

    private void updateThemeBackground() {
        if (mComposeContent != null) {
            Resources res = getResources();
            // The dark theme uses flat colors; the light theme uses drawables for both the content
            // and the bottom panel.
            if (MmsConfig.isDarkTheme(this)) {
                if (mComposeContent != null) {
                    mComposeContent.setBackgroundColor(res.getColor(R.color.asus_compose_message_activity_background_dark));
                }
                if (bottomPanelView != null) {
                    bottomPanelView.setBackgroundColor(res.getColor(R.color.asus_compose_message_activity_bottom_panel_background_dark));
                }
            } else {
                if (mComposeContent != null) {
                    mComposeContent.setBackgroundResource(R.drawable.asus_message_compose_message_activity_background);
                }
                if (bottomPanelView != null) {
                    bottomPanelView.setBackgroundResource(R.drawable.asus_message_compose_message_activity_bottom_panel_background);
                }
            }
        }
    }

    /**
     * Does nothing if the editor is already visible. The current recipients are captured before
     * the views are created and loaded on a background thread.
     */
    final void initRecipientsEditor() {
        MmsLog.verbose("ComposeMessageActivity", "initRecipientsEditor");
        if (isRecipientsEditorVisible()) {
            MmsLog.verbose("ComposeMessageActivity", "RecipientsEditor is Visible, so return");
            return;
        }

        ContactList list = getRecipients();

        ViewStub stub = (ViewStub) findViewById(R.id.recipients_editor_stub);
        // A ViewStub inflates only once and is then removed from the layout, so a later call finds
        // no stub and reuses the views already inflated.
        if (stub != null) {
            View view = stub.inflate();
            recipientsEditor = (RecipientsEditor) view.findViewById(R.id.recipients_editor);
            mRecipientsButton = (ImageButton) view.findViewById(R.id.recipients_picker);
            recipientsGrid = (FixGridLayout) view.findViewById(R.id.recipient_chips_container);
            recipientsGrid.setChipsListener(this);
            recipientsEditor.setRecipientsListener(this);
            recipientChipsScrollView = (ComposeMessageRecipientScrollView) view.findViewById(R.id.recipient_chips_scroll_view);
            recipientEditorGroup = (ViewGroup) findViewById(R.id.recipient_editor_vg);
            recipientsGrid.setOnTouchListener(new ComposeTouchListener(this));
        } else {
            recipientsEditor = (RecipientsEditor) findViewById(R.id.recipients_editor);
            recipientsEditor.setVisibility(View.VISIBLE);
            mRecipientsButton = (ImageButton) findViewById(R.id.recipients_picker);
        }
        mRecipientsButton.setOnClickListener(this);

        if (MmsConfig.isDarkTheme(ComposeMessageActivity.this)) {
            mRecipientsButton.setImageResource(R.drawable.asus_icn_add_dark);
        }

        recipientsEditor.setLimitFilter(new RecipientLimitFilter(ComposeMessageActivity.this));

        Resources res = getResources();
        // In landscape the dropdown is cut to one item plus the background's padding. Example: 8px
        // top, 8px bottom and a 48px item give 64px.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recipientsEditor.setDropDownHeight(LayoutParams.WRAP_CONTENT);
        } else {
            final Drawable background = recipientsEditor.getDropDownBackground();
            Rect padding = new Rect();
            background.getPadding(padding);
            int height = padding.bottom + padding.top
                    + res.getDimensionPixelSize(R.dimen.mms_chips_recipient_dropdown_item_height);
            recipientsEditor.setDropDownHeight(height);
        }
        recipientsEditor.setAdapter(new RecipientChipAdapter(ComposeMessageActivity.this));

        new Thread(new InitRecipientsRunnable(this, list)).start();


        recipientsEditor.setContextMenuRunnable(new OpenContextMenuRunnable(this));

        recipientsEditor.addTextChangedListener(mRecipientsTextWatcher);
        recipientsEditor.setInputFocusRunnable(new InputFocusRunnable(this));
        recipientsEditor.setOnFocusChangeListener(new FocusLossListener(this));

        // Phone-number formatting is applied only for left-to-right locales.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_LTR) {
            PhoneFormatterHelper.apply(this, recipientsEditor);
        }
        mRecipientsPanel.setVisibility(View.VISIBLE);
        updateOptionsMenu();
        // The recent contacts grid is set up only when there is at least one recent contact.
        if (RecentContactsManager.getInstance().hasRecentContacts()) {
            mRecentContactsGrid = (GridView) findViewById(R.id.recent_contacts_container);
            mRecentContactsGrid.setAdapter(new RecentContactsAdapter(this));
            mRecentContactsGrid.setOnItemClickListener(this);
        }
    }

    /**
     * Item 5 is removed once there is not exactly one recipient; this method never adds it back.
     */
    private void updateOptionsMenu() {
        if (optionsMenu != null) {
            if (optionsMenu.findItem(5) != null
                    && !isSingleRecipient()) {
                optionsMenu.removeItem(5);
            }
        }
    }
    private void registerScreenStateReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateReceiver = new ScreenStateReceiver();
        screenStateReceiver.addListener(this);
        registerReceiver(screenStateReceiver, filter);
    }

    private void registerUserLeaveReceiver() {
        IntentFilter filter = new IntentFilter("com.teltario.message.action.userleave");
        mmsReceiver = new UserLeaveReceiver();
        mmsReceiver.addListener(this);
        registerReceiver(mmsReceiver, filter);
    }
    private void initSelectionModeNormal(){
        actionModeCallback = new SelectionModeNormal(this,messageListView,messageListAdapter,R.id.compose_message_activity_checkablerelativelayout_all_selection_bar,this);
    }
    private void initSelectionModeForward(){
        actionModeCallback = new SelectionModeForward(this,messageListView,messageListAdapter,R.id.compose_message_activity_checkablerelativelayout_all_selection_bar,this);
    }

    private void initSelectionModeDraft(){
        actionModeCallback = new SelectionModeDraft(this,messageListView,messageListAdapter,R.id.compose_message_activity_checkablerelativelayout_all_selection_bar,this);
    }
    private void updateBottomPanelVisibility() {
        // The panel stays shown while either the subject or the recipients editor is visible.
        boolean visible = (isSubjectVisible() || isRecipientsEditorVisible());
        mRecipientsPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    final void checkConversationMatch(){
        // A mismatch is only reported; neither reference is changed.
        if (mWorkingMessage.getConversation() != conversation) {
            MmsLog.reportError("ComposeMessageActivity: mWorkingMessage.mConversation=" + mWorkingMessage.getConversation() + ", " + "mConversation=" + conversation + ", MISMATCH!", this);
        }
    }

    final void refreshSendFailedNotification(){
        final long threadId = conversation.getThreadId();
        // A thread id of zero or less does nothing; otherwise the work runs on its own thread.
        if (threadId > 0) {
            new Thread(new DeleteThreadRunnable(this,threadId), "ComposeMessageActivity.updateSendFailedNotification").start();
        }
    }
}

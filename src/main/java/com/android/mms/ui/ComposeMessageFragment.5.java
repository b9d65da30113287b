package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.ContentRestrictionException;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.model.AudioModel;
import com.android.mms.model.ImageModel;
import com.android.mms.model.MediaModel;
import com.android.mms.model.RestrictionDialog;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.model.VideoModel;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.AttachmentHelper;
import com.android.mms.util.MmsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComposeMessageFragment extends Fragment
        implements View.OnClickListener, Animation.AnimationListener,
        RecipientsListener, ChipsChangeListener, ChipDeleteListener,
        DraftListener, ConversationListener, ItemCheckListener,
        ComposeCallback, ComposeObserver {

    //==========================================================
    // Constants
    //==========================================================

    static final String TAG = "ComposeMessageFragment";

    /**
     * The deletion activity returns its result with this code.
     */
    private static final int REQUEST_CODE_DELETE_ALL = 112;

    // Message posted to the handler to refresh the text counter
    private static final int ADD_ATTACHMENT_ITEM = 10001;

    /**
     * Reference to the View of the recipient Views.
     */
    protected RecipientsEditor recipientsEditor;
    protected ComposerItemLayout composerLayout;
    protected FixGridLayout chipsLayout;
    private ImageButton attachButton;
    RelativeLayout bottomBarLayout;
    private View attachmentPanel;

    /**
     * The view containing the subject editor. This can be null.
     */
    protected EditText subjectEditor;

    /**
     * The list view of messages in the conversation.
     */
    MessageListView messageList;

    /**
     * The text edit box of the conversation.
     */
    protected EditText textEditor;

    /**
     * Counter shown for the message size or the characters entered.
     */
    TextView textCounter;

    /**
     * Selection mode of the message list.
     */
    private SelectionMode actionModeCallback;

    /**
     * Receives the delayed runnable, the dialog runnables posted by the pick handling, and the
     * delayed ADD_ATTACHMENT_ITEM counter refresh.
     */
    Handler mHandler = new MessageSendHandler(this);

    /**
     * The adapter of the list which shows the conversation between two users.
     */
    public MessageListAdapter messageListAdapter;

    /**
     * The slide index chosen from the context menu.
     */
    int contextMenuPage = -1;

    /**
     * The working state of a message.
     */
    protected WorkingMessagePad workingMessage;

    ContentResolver mContentResolver;

    AttachmentEditor attachmentEditor;

    // The conversation identifier of this message.
    Conversation conversation;

    // Recipients used while the recipients editor is visible
    private ContactList editorRecipients;

    private RecipientsSpinner recipientsSpinner;
    private TextView recipientNameView;
    private TextView recipientNumberView;

    private AlertDialog pendingDialog;

    private String pendingSubject;

    private boolean isRunning;

    private boolean composeEnabled;

    protected boolean canCompose;

    private final Runnable delayedRunnable = new DelayedProgressRunnable(this);
    private final TextWatcher mRecipientsWatcher = new RecipientsTextWatcher(this);
    final View.OnCreateContextMenuListener attachmentMenuListener = new AttachmentMenuListener(this);
    final View.OnCreateContextMenuListener attachmentContextMenuListener = new AttachmentContextMenuListener(this);

    //==========================================================
    // Private methods
    //==========================================================

    private void showRecipients(ContactList recipients) {
        // The spinner is hidden first and shown again only for two or more recipients.
        recipientsSpinner.setVisibility(View.GONE);
        String text = "";
        String textNumber = "";
        switch (recipients.size()) {
            // With no recipients, the raw editor text is shown as the name.
            case 0:
                if (recipientsEditor != null) {
                    text = recipientsEditor.getText().toString();
                }
                break;
            case 1:
                text = recipients.get(0).getName();
                String number = recipients.get(0).getNumber();
                // The number line is filled only when the name differs from the number.
                if (!text.equals(number)) {
                    // If there is a name use it and put the number below, otherwise put the raw number
                    // below and leave the bottom line blank.
                    textNumber = PhoneNumberUtils.formatNumber(number, number, MmsApp.getInstance().getCountryIso());
                }
                break;
            default:
                if (getActivity() != null) {
                    // draw multiple drop down
                    RecipientSpinnerAdapter adapter = new RecipientSpinnerAdapter(getActivity(), recipients);
                    RecipientsSpinner spinner = (RecipientsSpinner) ((LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                com.teltario.message.R.layout.recipients_spinner, null);
                    recipientsSpinner.setAdapter(adapter);
                    recipientsSpinner.setVisibility(View.VISIBLE);
                }
                break;
        }
        recipientNameView.setText(text);
        // The number view is hidden whenever no number line was produced.
        if (textNumber.equals("")) {
            recipientNumberView.setVisibility(View.GONE);
        } else {
            recipientNumberView.setVisibility(View.VISIBLE);
        }
        recipientNumberView.setText(textNumber);
    }

    // Returns true when the message may not be forwarded in the current MMS creation mode.
    private boolean checkForwardCreationMode(MessageItem msgItem) {
        // The creation mode defaults to "free" when the preference is unset.
        String creationMode = PreferenceManager.getDefaultSharedPreferences(MmsApp.getInstance())
                .getString("pref_key_mms_creation_mode", "free");
        MmsLog.d(TAG, "msgItem size=" + msgItem.mMessageSize + " Config Max size=" + MmsConfig.getMaxMessageSize());
        boolean restricted;
        // The size check runs before the creation mode check, so an oversized message is blocked
        // in every mode, including "free". It reports error -2 through handleAddAttachmentError.
        if (msgItem.mMessageSize > MmsConfig.getMaxMessageSize()) {
            MmsLog.w(TAG, "msgItem was large than max message size");
            handleAddAttachmentError(-2, msgItem.mMessageType, true);
            restricted = true;
        } else if (creationMode.equalsIgnoreCase("free")) {
            restricted = false;
        } else {
            // Each media check throws ContentRestrictionException on the first violation, so later
            // media in the slideshow are not checked.
            try {
                int slideCount = msgItem.mSlideshow.size();
                for (int i = 0; i < slideCount; i++) {
                    SlideModel slide = msgItem.mSlideshow.getSlide(i);
                    int mediaCount = slide.size();
                    for (int j = 0; j < mediaCount; j++) {
                        MediaModel model = slide.getMedia(j);
                        if (model instanceof ImageModel) {
                            ((ImageModel) model).checkContentRestriction();
                            ((ImageModel) model).checkImageResolution();
                        } else if (model instanceof AudioModel) {
                            ((AudioModel) model).checkContentRestriction();
                        } else if (model instanceof VideoModel) {
                            ((VideoModel) model).checkContentRestriction();
                        }
                    }
                }
            } catch (ContentRestrictionException e) {
                // Only the "warning" and "restricted" modes return true here, and only while
                // attached to an activity. Any other mode, or a detached fragment, falls through
                // to "not restricted".
                if (getActivity() != null) {
                    if (creationMode.equalsIgnoreCase("warning")) {
                        new RestrictionDialog(3).show(getActivity(), msgItem);
                        return true;
                    }
                    if (creationMode.equalsIgnoreCase("restricted")) {
                        new RestrictionDialog(4).show(getActivity(), null);
                        return true;
                    }
                }
            } catch (Exception e) {
                MmsLog.e(TAG, "Check Forward Creation Mode exception: " + e.getMessage());
            }
            restricted = false;
        }
        return restricted;
    }

    /**
     * A null URI returns -1 without touching the working message.
     */
    private int addImage(Uri uri, boolean append) {
        int result;
        if (uri != null) {
            result = workingMessage.setAttachment(2, uri, append);
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Launches the attachment action for the given attachment type.
     */
    private void launchAttachmentAction(int attachmentType, int requestCode,
            int remainingSlotsForAttachments) {
        // Each attachment type launches with its own fixed request code, 114 to 119. Type 10
        // reuses 114, so its result is handled like a captured picture. requestCode only feeds the
        // size limit calculation.
        switch (attachmentType) {
            case 0:
                MessageUtils.capturePicture(getActivity(), 114);
                break;
            case 1:
                MessageUtils.selectVideo(getActivity(), 115);
                break;
            case 2:
                MessageUtils.selectImage(getActivity(), 116);
                break;
            case 3:
                long sizeLimit = computeAttachmentSizeLimit(requestCode, remainingSlotsForAttachments);
                // Video recording starts only when a positive size limit remains; otherwise a "too
                // big" toast is shown.
                if (sizeLimit > 0) {
                    MessageUtils.recordVideo(getActivity(), 117, sizeLimit);
                } else {
                    Toast.makeText(getActivity(),
                            getString(com.teltario.message.R.string.message_too_big_for_video), Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                MessageUtils.selectAudio(getActivity(), 118);
                break;
            case 5:
                long sizeLimits = computeAttachmentSizeLimit(requestCode, remainingSlotsForAttachments);
                MessageUtils.recordSound(getActivity(), 119, sizeLimits);
                break;
            case 10:
                MessageUtils.launchCamera(getActivity(), 114);
                break;
            default:
                break;
        }
    }

    private void handleMessageItem(MessageItem msgItem) {
        handleMessageItem(msgItem, false);
    }

    /**
     * Lazily creates the editor list, so the result is never null while the editor is visible.
     * Otherwise conversation must be non-null.
     */
    final ContactList getRecipients() {
        // If the recipients editor is visible, the conversation has
        // not really started yet; otherwise use the recipients
        // supplied by the conversation object.
        ContactList recipients;
        if (isRecipientsEditorVisible()) {
            if (editorRecipients == null) {
                editorRecipients = new ContactList();
            }
            recipients = editorRecipients;
        } else {
            recipients = conversation.getRecipients();
        }
        return recipients;
    }

    /**
     * A null URI returns -1 without touching the working message.
     */
    private int addVideo(Uri uri, boolean append) {
        int result;
        if (uri != null) {
            result = this.workingMessage.setAttachment(3, uri, append);
        } else {
            result = -1;
        }
        return result;
    }

    private void processPickResult(final Intent data) {
        // Null data or a missing "UriData" extra is ignored.
        if (data == null) {
            return;
        }

        ArrayList<Uri> uriList = data.getParcelableArrayListExtra("UriData");
        if (uriList == null) {
            MmsLog.e(TAG, "processPickResult uris is null, return");
            return;
        }
        // contacts list finished picking, compute all recipients count
        int recipientsCount = uriList.size() + getRecipientCount();
        int recipientLimit = MmsConfig.getRecipientLimit();
        MmsLog.d(TAG, "processPickResult recipientCount = " + recipientsCount
                + ", recipientLimit = " + recipientLimit);
        // Integer.MAX_VALUE means no limit, so the check is skipped.
        if (recipientLimit != Integer.MAX_VALUE && recipientsCount > recipientLimit) {
            // recipients count over mms recipients limit
            MmsLog.e(TAG, "processPickResult exceed recipientLimit");
            mHandler.post(new ShowDialogRunnable2(this, recipientsCount));
            // On overflow the picked URIs are discarded and none of them are added.
            uriList.clear();
            return;
        }

        // The delayed runnable is posted 1 s ahead, and the URIs are resolved on a separate thread
        // rather than on the UI thread.
        mHandler.postDelayed(delayedRunnable, 1000L);
        Thread pickThread = new Thread(new PickResultRunnable(this, uriList),
                "ComposeMessageFragment.processPickResult");
        pickThread.start();
    }

    private void editSmsMessageItem(MessageItem msgItem) {
        MmsLog.v(TAG, "editSmsMessageItem");

        // If this is the only message left apart from blocked ones, the thread id is cleared and
        // the current thread id is set to -2 before the row is deleted. The draft saved afterwards
        // is then not tied to the thread of the deleted message. The check and the clear run under
        // the conversation lock so they happen together.
        synchronized (conversation) {
            if (conversation.getMessageCount() - conversation.getBlockMessageCount() <= 1) {
                conversation.clearThreadId();
                TransactionHelper.setCurrentThreadId(-2L);
            }
        }

        // The SMS row is deleted first, and only then is its content put into the working message
        // and saved as a draft. Editing an SMS therefore replaces it rather than copying it.
        final Uri uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, msgItem.mMsgId);
        SqliteWrapper.delete(getActivity(), mContentResolver, uri, null, null);
        workingMessage.setText(msgItem.mServiceCenter);
        saveWorkingMessage();
    }

    private void processPickResultCompatible(final Intent data) {
        // The activity is checked first, then the data. Both early returns leave all state
        // unchanged.
        if (getActivity() == null) {
            MmsLog.e(TAG, "processPickResultCompatible activity == null, return");
            return;
        }

        if (data == null) {
            return;
        }
        // Same pattern as processPickResult: the delayed runnable is posted first, then the work
        // runs on its own thread.
        mHandler.postDelayed(delayedRunnable, 1000L);
        Thread myThread = new Thread(new PickResultCompatibleRunnable(this, data),
                "ComposeMessageFragment.processPickResultCompatible");
        myThread.start();
    }

    private void editMmsMessageItem(MessageItem msgItem) {
        MmsLog.v(TAG, "editMmsMessageItem");

        // openDraft may return null. In that case the working message, editors and draft are left
        // unchanged.
        WorkingMessagePad newDraft = WorkingMessagePad.openDraft(this, msgItem.getUri());
        if (newDraft != null) {
            workingMessage = newDraft;
            // The conversation is set before the attachment editor is updated and the draft saved,
            // so checkConversationMatch finds them equal.
            workingMessage.setConversation(conversation);
            updateAttachmentEditor(false);

            // The body of the item becomes the subject of the new draft, and the subject editor is
            // shown only when a subject resulted.
            workingMessage.setSubject(msgItem.mBody, false);

            if (workingMessage.hasSubject()) {
                setSubjectEditorVisible(true);
            }
            if (workingMessage.hasMediaAttachment()) {
                attachmentEditor.bindMediaAttachment(attachmentMenuListener, workingMessage.getMediaAttachment());
            }

            if (workingMessage.hasFileAttachment()) {
                attachmentEditor.bindFileAttachment(attachmentContextMenuListener, workingMessage.getFileAttachment());
            }

            saveWorkingMessage();
        }
    }

    private void resetTextCounter() {
        if (textCounter != null) {
            textCounter.setText("");
        }
        // Refreshes the counter as if the text were empty, with zero counts.
        updateCharCounter("", 0, 0, 0);
    }

    final void showConvertingToast() {
        Toast.makeText(getActivity(), com.teltario.message.R.string.converting_to_picture_message, Toast.LENGTH_SHORT)
        .show();
    }

    final void sendMessage() {
        handleOutsideIntent();
        // When the recipients editor is visible, invalid recipients block sending. A dialog offers
        // "try to send" if at least one recipient is valid, or only explains why sending is
        // impossible if none are.
        if (!isRecipientsEditorVisible()) {
            showMmsWarning();
            sendMessage(true);
        } else {
            boolean requiresMms = workingMessage.requiresMms();
            if (recipientsEditor.hasInvalidRecipient(requiresMms)) {
                if (recipientsEditor.hasValidRecipient(requiresMms)) {
                    String message = getFormattedString(com.teltario.message.R.string.has_invalid_recipient,
                                                   recipientsEditor.formatInvalidNumbers(requiresMms));

                    new AlertDialog.Builder(getActivity()).setTitle(message)
                    .setMessage(com.teltario.message.R.string.invalid_recipient_message)
                    .setPositiveButton(com.teltario.message.R.string.try_to_send,
                                       new ConfirmClickListener(this)).setNegativeButton(com.teltario.message.R.string.no,
                                       new FocusDismissListener(this)).show();
                } else {
                    new AlertDialog.Builder(getActivity()).setTitle(com.teltario.message.R.string.cannot_send_message)
                    .setMessage(com.teltario.message.R.string.cannot_send_message_reason).setPositiveButton(com.teltario.message.R.string.yes,
                            new FocusDismissListener(this)).show();
                }
            } else {
                showMmsWarning();
                ContactList expRecipient = chipsLayout.getRecipientList();

                String editorText = recipientsEditor.getText().toString();
                // Text still typed in the recipients editor, not yet turned into chips, is parsed
                // into contacts and added to the chip list. The working recipients are only
                // replaced when such text is present.
                if (editorText.length() > 0) {
                    List<Contact> contacts = recipientsEditor.constructContactsFromInput(false);
                    for (Contact contact : contacts) {
                        expRecipient.add(contact);
                    }
                    workingMessage.setWorkingRecipients(expRecipient.getNumbers());
                }
                pendingSubject = expRecipient.serialize();
                sendMessage(true);
            }
        }
    }

    /**
     * Updates the group and e-mail state of the working message from the current recipients.
     */
    final void updateMessageState() {
        // More than one recipient marks the message as a group conversation.
        boolean isGroupMms = getRecipientCount() > 1;

        this.messageListAdapter.setGroupConversation(isGroupMms);
        this.workingMessage.setHasMultipleRecipients(isGroupMms, true);
        this.workingMessage.setHasEmail(
                recipientsEditor.hasEmailRecipient() || chipsLayout.hasEmailRecipient(),
                true);
    }

    private void launchMultiDeleteMessages2() {
        long threadId = conversation.getThreadId();
        Uri mMsgUri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
        MmsLog.d(TAG, "launchMultiDeleteMessages(): threadId=" + threadId + ", uri=" + mMsgUri);
        // The result comes back to onActivityResult with REQUEST_CODE_DELETE_ALL. The thread id is
        // passed both as the data URI and as an extra.
        Intent deleteintent = new Intent("android.intent.action.MAIN");
        deleteintent.setClassName("com.teltario.message", "com.android.mms.ui.DeleteMessagesInThreadActivity");
        deleteintent.setData(mMsgUri);
        deleteintent.putExtra("com.android.mms.ui.message_thread_id", threadId);
        startActivityForResult(deleteintent, REQUEST_CODE_DELETE_ALL);
    }

    /**
     * The three selection modes share the same selection bar id. Whichever of these methods runs
     * last replaces actionModeCallback.
     */
    private void useSelectionPlain() {
        actionModeCallback = new PlainSelectionMode(getActivity(), messageList, messageListAdapter,
                com.teltario.message.R.id.compose_message_fragment_checkablerelativelayout_all_selection_bar, this);
    }

    private void useSelectionAlt() {
        actionModeCallback = new AlternateSelectionMode(getActivity(), messageList, messageListAdapter,
                com.teltario.message.R.id.compose_message_fragment_checkablerelativelayout_all_selection_bar, this);
    }

    private void useSelectionCheckable() {
        actionModeCallback = new CheckableSelectionMode(getActivity(), messageList, messageListAdapter,
                com.teltario.message.R.id.compose_message_fragment_checkablerelativelayout_all_selection_bar, this);
    }

    private void updateRecipientsVisibility() {
        boolean visible = isRecipientsEditorVisible();
        // The attachment panel follows the visibility of the recipients editor, and the bottom bar
        // is only changed while the editor is visible.
        attachmentPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            if (!isRecipientsEditorVisible() && !isSendButtonVisible()) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            } else {
                bottomBarLayout.setVisibility(View.GONE);
            }
        }
    }

    final void checkConversationMatch() {
        // This only logs the mismatch; it does not correct it.
        if (workingMessage.getConversation() != conversation) {
            MmsLog.logWarning(TAG + ": mWorkingMessage.mConversation="
                     + workingMessage.getConversation()
                     + ", mConversation=" + conversation + ", MISMATCH!", getActivity());
        }
    }

    final void updateSendFailedNotification() {
        final long threadId = conversation.getThreadId();
        // A thread id of 0 or less means no thread exists yet, so there is no notification to
        // update.
        if (threadId <= 0) {
            return;
        }

        Thread updateFailedNotifThread = new Thread(new SendFailedNotificationRunnable(this, threadId),
                "ComposeMessageFragment.updateSendFailedNotification");
        updateFailedNotifThread.start();
    }

    private void updateFocusableState() {
        // There are three states. When composing is disabled, every editor is made unfocusable
        // with a "not default app" hint. When canCompose is set, the editors are focusable.
        // Otherwise they are unfocusable with an "open keyboard" hint.
        if (!composeEnabled) {
            if (recipientsEditor != null) {
                recipientsEditor.setFocusable(false);
                recipientsEditor.setFocusableInTouchMode(false);
            }

            if (subjectEditor != null) {
                subjectEditor.setFocusable(false);
                subjectEditor.setFocusableInTouchMode(false);
            }
            if (textEditor != null) {
                textEditor.setFocusable(false);
                textEditor.setFocusableInTouchMode(false);
                textEditor.setHint(com.teltario.message.R.string.sending_disabled_not_default_app);
            }
        } else if (canCompose) {
            if (recipientsEditor != null) {
                recipientsEditor.setFocusableInTouchMode(true);
                recipientsEditor.setFocusable(true);
            }
            if (subjectEditor != null) {
                subjectEditor.setFocusableInTouchMode(true);
                subjectEditor.setFocusable(true);
            }
            if (textEditor != null) {
                textEditor.setFocusableInTouchMode(true);
                textEditor.setFocusable(true);
                textEditor.setHint(com.teltario.message.R.string.type_to_compose_text_enter_to_send);
            }
        } else {
            // View.setFocusable(false) also clears focusable-in-touch-mode, so this branch needs
            // no separate call.
            if (recipientsEditor != null) {
                recipientsEditor.setFocusable(false);
            }
            if (subjectEditor != null) {
                subjectEditor.setFocusable(false);
            }
            if (textEditor != null) {
                textEditor.setFocusable(false);
                textEditor.setHint(com.teltario.message.R.string.open_keyboard_to_compose_message);
            }
        }
    }

    private void hideRecipientEditor() {
        MmsLog.v(TAG, "hideRecipientEditor");
        if (recipientsEditor != null) {
            // The watcher is removed so text changes in the hidden editor are no longer handled.
            recipientsEditor.removeTextChangedListener(mRecipientsWatcher);
            recipientsEditor.setVisibility(View.GONE);
            attachButton.setVisibility(View.GONE);
            updateRecipientsVisibility();
        }
    }

    // Returns a file that does not exist yet, adding a counter to the name if needed.
    private File createUniqueFile(String subPath, String fileSuffix) {
        // Picks the first free name. If "a.jpg" exists, it tries "a_2.jpg", then "a_3.jpg", and so
        // on.
        File file = new File(subPath + "." + fileSuffix);
        int count = 2;
        while (file.exists()) {
            file = new File(subPath + "_" + count + "." + fileSuffix);
            count++;
        }
        return file;
    }

    private void showSmileyMenu() {
        // The smiley dialog is built once and cached in pendingDialog, so later calls reuse it.
        if (pendingDialog == null) {
            final int[] resIds = AttachmentHelper.DEFAULT_SMILEY_RES_IDS;
            final String[] smiledes = getResources().getStringArray(com.teltario.message.R.array.default_smiley_names);
            final String[] smileCodes = getResources().getStringArray(com.teltario.message.R.array.default_smiley_texts);
            int size = smiledes.length;
            List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
            // The three arrays are read in parallel by index, so resIds must be at least as long
            // as the name array.
            for (int i = 0; i < size; i++) {
                // skip smileys whose icon was already added
                boolean notExisted = true;
                // Deduplicates by icon: when several entries share an icon, only the first keeps
                // its name and text.
                for (int j = 0; j < i; j++) {
                    if (resIds[i] == resIds[j]) {
                        notExisted = false;
                        break;
                    }
                }
                if (notExisted == true) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("icon", resIds[i]);
                    map.put("name", smiledes[i]);
                    map.put("text", smileCodes[i]);
                    items.add(map);
                }
            }
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), items, com.teltario.message.R.layout.smiley_menu_item,
                    new String[]{"icon", "name", "text"},
                    new int[]{com.teltario.message.R.id.smiley_icon, com.teltario.message.R.id.smiley_name, com.teltario.message.R.id.smiley_text});
            adapter.setViewBinder(new DrawableViewBinder(this));

            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(getString(com.teltario.message.R.string.menu_insert_smiley));
            b.setCancelable(true);
            b.setAdapter(adapter, new HashMapItemClickListener(this, adapter));
            pendingDialog = b.create();
        }
        pendingDialog.show();
    }

    private void showTextTemplateMenu() {
        // Unlike the smiley menu, a new dialog is built on every call.
        String[] textTemplates = TemplateStore.getInstance().getTextTemplatesStringArray();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_1,
                textTemplates
                );
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(com.teltario.message.R.string.menu_insert_text_template));
        dialog.setCancelable(true);
        dialog.setAdapter(adapter, new ArrayItemClickListener(this, adapter));
        dialog.create().show();
    }

    private void registerContactListener() {
        // This must be paired with unregisterContactListener. While this fragment listens for
        // contact changes, ConversationListItem.updateContactEnabled stays false.
        ConversationListItem.updateContactEnabled = false;
        Contact.addListener(this);
    }

    private void unregisterContactListener() {
        // Restores the flag that registerContactListener cleared.
        ConversationListItem.updateContactEnabled = true;
        Contact.removeListener(this);
    }


    //==========================================================
    // Interface methods
    //==========================================================

    final void updateThreadIdIfRunning() {
        // The current thread id is published only while the fragment is running and has a
        // conversation.
        if (isRunning && conversation != null) {
            MmsLog.v(TAG, "updateThreadIdIfRunning: threadId: " + conversation.getThreadId());
            TransactionHelper.setCurrentThreadId(conversation.getThreadId());
        } else {
            MmsLog.v(TAG, "updateThreadIdIfRunning: mIsRunning: " + isRunning
                        + " mConversation: " + conversation);
        }
    }

    private int getContextMenuFocusPage() {
        int targetPage = 0;
        MmsLog.d(TAG, "getContextMenuFocusPage=" + contextMenuPage);
        // Only an index within -1 < page <= 20 is used; anything else, for example 25, gives page
        // 0.
        if (contextMenuPage != -1 && contextMenuPage <= 20) {
            targetPage = contextMenuPage;
        }
        return targetPage;
    }

    final int getMmsEditorFocusPage() {
        int targetPage = -1;
        if (composerLayout != null) {
            targetPage = composerLayout.getFocusSlideIndex();
        }
        // A missing, -1 or out-of-range focus index falls back to the last slide, for example 3
        // slides give page 2. An empty slideshow gives -1, which is clamped to 0, so the result is
        // always within 0..20.
        if (targetPage == -1 || targetPage > 20) {
            if (workingMessage != null
                    && workingMessage.getSlideshow() != null) {
                targetPage = workingMessage.getSlideshow().size() - 1;
            }
            if (targetPage < 0 || targetPage > 20) {
                targetPage = 0;
            }
            MmsLog.d(TAG, "getMmsEditorFocusPage=" + targetPage);
        } else {
            MmsLog.d(TAG, "getMmsEditorFocusPage=" + targetPage);
        }
        return targetPage;
    }

    private void updateMessageSizeCounter() {
        if (this.workingMessage.requiresMms()) {
            int totalMmsSize = 0;
            if (workingMessage.getSlideshow() != null) {
                MmsLog.d(TAG, "updateMmsSize: getTotalMessageSize: " + workingMessage.getSlideshow().getTotalMessageSize()
                        + ", getCurrentMessageSize: " + workingMessage.getSlideshow().getCurrentMessageSize());
                totalMmsSize = workingMessage.getSlideshow().getCurrentMessageSize();
            }
            MmsLog.d(TAG, "updateMmsSize: mms total size: " + totalMmsSize);
            // The size is raised to at least one unit, so the counter never shows 0. Integer
            // division truncates. With a unit of 1024 and a maximum of 307200, a 500-byte message
            // shows "MMS 1/300KB", and 2047 bytes also show 1.
            if (totalMmsSize <= MmsConfig.getMmsUnitKbSize()) {
                totalMmsSize = MmsConfig.getMmsUnitKbSize();
            }
            if (this.textCounter != null) {
                this.textCounter.setText("MMS " + totalMmsSize / MmsConfig.getMmsUnitKbSize() + "/"
                        + MmsConfig.getMaxMessageSize() / MmsConfig.getMmsUnitKbSize() + "KB");
                this.textCounter.setVisibility(View.VISIBLE);
                MmsLog.d(TAG, "final mTextCounter updateMmsSize size = " + totalMmsSize
                        / MmsConfig.getMmsUnitKbSize() + "KB/"
                        + MmsConfig.getMaxMessageSize() / MmsConfig.getMmsUnitKbSize() + "KB");
            }
        } else if (composerLayout != null && composerLayout.isShown()) {
            // Outside MMS, the character count comes from the composer layout when it is shown,
            // otherwise from the text editor.
            String messageBodyText = composerLayout.getText();
            if (null != messageBodyText) {
                updateCharCounter(messageBodyText, 0, 0, 0);
            }
        } else if (textEditor != null && textEditor.isShown()) {
            String messageBodyText = textEditor.getText().toString();
            if (null != messageBodyText) {
                updateCharCounter(messageBodyText, 0, 0, 0);
            }
        }
    }

    /**
     * Debounces counter refreshes. A pending refresh is dropped and a new one is posted 150 ms
     * later, so a burst of calls gives one refresh 150 ms after the last call.
     */
    final void scheduleTextCounterUpdate() {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = ADD_ATTACHMENT_ITEM;

            if (mHandler.hasMessages(ADD_ATTACHMENT_ITEM)) {
                mHandler.removeMessages(ADD_ATTACHMENT_ITEM);
            }

            mHandler.sendMessageDelayed(msg, 150L);
        }
    }

    final void removeSlide2() {
      MmsLog.d(TAG, "removeSlide()");
      try {
        SlideshowModel slideshowModel = workingMessage.getSlideshow();
        int focusSlideIndex = composerLayout.getFocusSlideIndex();
        MmsLog.d(TAG, "removeSlide() focusSlideIndex = " + focusSlideIndex);
        // The slide is removed only for an MMS whose focus index lies inside the slideshow. Any
        // other case, or any exception, is only logged.
        if (workingMessage.requiresMms() &&
            focusSlideIndex >= 0 &&
            focusSlideIndex < slideshowModel.size()
        ) {
          workingMessage.removeSlide(true, focusSlideIndex, 7);
        } else {
          MmsLog.w(TAG, "Unexpected value: mWorkingMessage.requiresMms() == " + workingMessage.requiresMms());
          MmsLog.w(TAG, "Unexpected value: focusSlideIndex == " + focusSlideIndex);
          MmsLog.w(TAG, "Unexpected value: slideshowModel.size() == " + slideshowModel.size());
        }
      } catch (Exception e) {
        MmsLog.w(TAG, e);
      }
    }

}

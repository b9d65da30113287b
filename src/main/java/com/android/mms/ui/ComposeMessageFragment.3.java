package com.android.mms.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.model.SlideshowModel;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.MmsLog;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;
import com.google.android.mms.pdu.PduPart;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fragment for composing and sending messages.
 */
public class ComposeMessageFragment extends Fragment
        implements View.OnClickListener, Animation.AnimationListener, RecipientsListener, ChipsChangeListener, ChipDeleteListener, DraftListener, ConversationListener, AttachmentListener, SendListener, ComposeListener {

    private static final String TAG = "ComposeMessageFragment";

    private View bottomPanel;

    protected ComposerItemLayout mComposerLayout;

    private View sendSmsButton;

    private View sendMmsButton;

    public MessageListAdapter mMessageListAdapter;

    private LinearLayout bottomPanel2;

    protected RecipientsEditor recipientsEditor;

    // Whether messages and draft have already been loaded
    boolean mStarted;

    private boolean mDraftCheckPending;

    private boolean mIsComposeEnabled;

    protected boolean mIsKeyboardOpen;

    // Whether the device is in landscape orientation
    boolean hideKeyboardPending;

    // Whether to show a toast after the draft is saved
    boolean deferredRunnableRan;

    boolean isResumed;

    private boolean draftDiscardPending;

    // Whether the current message has already been sent
    boolean isAttachmentChanged;

    // Recipients shown in the compose window, separated by ';'
    private String pendingSubject;

    boolean isPreviewing;

    protected FixGridLayout chipsLayout;

    private TextView dualSimHint;

    // The current message being composed.
    protected WorkingMessagePad workingMessage;

    private TelephonyManager telephonyManager;

    ContentResolver mContentResolver;

    // Conversation we are currently viewing, may be null
    Conversation conversation;

    // Whether the conversation belongs to the private box
    boolean privateMode = false;

    /**
     * The send buttons are cleared and looked up again from the activity, so a view from an
     * earlier layout keeps no click listener pointing here. Afterwards exactly one of the SMS and
     * MMS buttons is visible.
     */
    private void updateSendButtons2(final boolean isMms) {
        // Hide and detach the current send buttons
        sendSmsButton.setVisibility(View.GONE);
        sendSmsButton.setOnClickListener(null);
        sendMmsButton.setVisibility(View.GONE);
        sendMmsButton.setOnClickListener(null);

        // Look the send buttons up again and attach them
        sendSmsButton = ((Activity) getActivity()).findViewById(R.id.send_button_sms);
        sendSmsButton.setOnClickListener(this);
        sendMmsButton = ((Activity) getActivity()).findViewById(R.id.send_button_mms);
        sendMmsButton.setOnClickListener(this);

        if(isMms) {
            sendSmsButton.setVisibility(View.GONE);
            sendMmsButton.setVisibility(View.VISIBLE);
        }
        else {
            sendSmsButton.setVisibility(View.VISIBLE);
            sendMmsButton.setVisibility(View.GONE);
        }

        if(dualSimHint != null) {
            // The hint shows the first active SIM, with slot 0 checked before slot 1. It is hidden
            // when multi-SIM is off or neither slot is active.
            if(ComposeUtils.isMultiSimEnabled()) {
                if(ComposeUtils.isSimActive(0)) {
                    dualSimHint.setText(ComposeUtils.getSimName(0));
                    dualSimHint.setVisibility(View.VISIBLE);
                }
                else if(ComposeUtils.isSimActive(1)) {
                    dualSimHint.setText(ComposeUtils.getSimName(1));
                    dualSimHint.setVisibility(View.VISIBLE);
                } else {
                    dualSimHint.setVisibility(View.GONE);
                }
            } else {
                dualSimHint.setVisibility(View.GONE);
            }
        }
    }

    final void sendMessage(boolean bCheckEcmMode) {
        // When ECM mode is reported, a successful start of the notice activity returns without
        // sending anything. The message is sent in this call only if no activity handles the
        // action.
        if (bCheckEcmMode) {
            // Check for a cdma ICC in ECM mode
            if (Boolean.parseBoolean(SystemProperties.get("ril.cdma.inecmmode"))) {
                try {
                    String ACTION_SHOW_NOTICE_ECM_BLOCK_OTHERS =
                            "android.intent.action.ACTION_SHOW_NOTICE_ECM_BLOCK_OTHERS";
                    Intent ecmDialogIntent =
                            new Intent(ACTION_SHOW_NOTICE_ECM_BLOCK_OTHERS, null);
                    startActivityForResult(ecmDialogIntent, 109);
                    return;
                } catch (ActivityNotFoundException e) {
                    // continue to send the message
                    MmsLog.e(TAG, "Cannot find EmergencyCallbackModeExitDialog", e);
                }
            }
        }
        bindPendingConversation();
        boolean toPrivBox = privateMode;

        // Sending happens only while isAttachmentChanged is false. A successful send sets it to
        // true, so any later call skips the send and goes straight to onSendSucceed.
        if (!isAttachmentChanged) {
            String sendRecList = pendingSubject;
            String convRecList = conversation.getRecipients().serialize();
            // A mismatch between the window, conversation and working recipients is only logged.
            // The send below still uses the window's list.
            if (!convRecList.equals(sendRecList)) {
                String workRecList = workingMessage.getWorkingRecipients();
                if (!sendRecList.equals(workRecList)) {
                    String detail = "ComposeMessageFragment.sendMessage" +
                            " recipients in window: \"" +
                            ComposeUtils.sanitizeForLog(sendRecList) +
                            "\" differ from recipients from conv: \"" +
                            ComposeUtils.sanitizeForLog(convRecList) +
                            "\" and working recipients: " + ComposeUtils.sanitizeForLog(workRecList);

                    MmsLog.logWarning(detail, getActivity());
                    MmsLog.w(TAG, detail);
                }
            }
            checkConversationMatch();
            // The contact listener stays detached while send runs. Every exit path below, success
            // or any failure, must register it again.
            unregisterContactListener();
            // The private-box lookup runs only outside private mode, for a single recipient (no
            // ';' in the list) and an SMS-only message. Otherwise the current privateMode value is
            // used.
            if (!privateMode && !sendRecList.contains(";") && !workingMessage.requiresMms()) {
                toPrivBox = ComposeUtils.isPrivateRecipient(getActivity(), sendRecList);
            }
            MmsLog.d(TAG, "send message toPrivBox = " + toPrivBox);
            try {
                workingMessage.send(sendRecList, toPrivBox);
            } catch (UnsupportContentTypeException e) {
                handleAddAttachmentError(-3, workingMessage.getErrorDetail(), true);
                e.printStackTrace();
                registerContactListener();
                return;
            } catch (ExceedMessageSizeException e) {
                handleAddAttachmentError(-2, workingMessage.getErrorDetail(), true);
                e.printStackTrace();
                registerContactListener();
                return;
            } catch (ResolutionException e) {
                handleAddAttachmentError(-4, workingMessage.getErrorDetail(), true);
                e.printStackTrace();
                registerContactListener();
                return;
            } catch (Exception e) {
                handleAddAttachmentError(-1, workingMessage.getErrorDetail(), true);
                e.printStackTrace();
                registerContactListener();
                return;
            }

            // These flags change only after send returned normally. A failed send leaves the
            // message sendable again.
            isResumed = true;
            isAttachmentChanged = true;
            registerContactListener();
            isPreviewing = true;
        }
        // This runs both after a real send and when the send was skipped because the message had
        // already gone out.
        onSendSucceed();
    }

    /**
     * When true, both bottom panels fill the parent's height, and when false they wrap their
     * content. editor_content keeps weight 1 in both cases so it takes the leftover space, and it
     * is skipped when the activity has no such view.
     */
    private void setEditorLayoutParams(boolean bWrap) {
        LinearLayout mEditorContant = (LinearLayout) getActivity().findViewById(
                R.id.editor_content);
        if (bWrap) {
            bottomPanel2.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mEditorContant != null) {
                mEditorContant.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        1.0f));
            }
        } else {
            bottomPanel2.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (mEditorContant != null) {
                mEditorContant.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0f));
            }
        }

    }

    private void copyToClipboard(String str) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, str);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * A null type gives false. The prefix check is case-sensitive.
     */
    private boolean isAudioType(String type) {
        if (type != null && type.startsWith("audio/")) {
            return true;
        }
        return false;
    }

    /**
     * For MMS the name is appended only when the focused slide index lies in [0, slide count).
     * Otherwise the three values are logged and nothing is added. For SMS the append is posted to
     * the UI thread.
     */
    final void appendVCard(String name) {
        if (workingMessage.requiresMms()) {
            try {
                SlideshowModel slideshowModel = workingMessage.getSlideshow();
                int focusSlideIndex = mComposerLayout.getFocusSlideIndex();
                int slidesNum = slideshowModel.size();
                if ((focusSlideIndex < 0) || (focusSlideIndex >= slidesNum)) {
                    MmsLog.w(TAG, "Unexpected value: addVCard"
                            + " mWorkingMessage.requiresMms() == "
                            + workingMessage.requiresMms());
                    MmsLog.w(TAG, "Unexpected value: addVCard"
                            + " focusSlideIndex == " + focusSlideIndex);
                    MmsLog.w(TAG, "Unexpected value: addVCard"
                            + " slideshowModel.size() == " + slidesNum);
                    return;
                }
                mComposerLayout.append("\n" + name);
            } catch (NullPointerException e) {
                MmsLog.w(TAG, e);
            }
        } else {
            getActivity().runOnUiThread(
                    new UiRunnable(this, name));
        }
    }

    // Adds the contacts of the smaller list to the larger one and returns the larger one
    private ContactList mergeContacts(ContactList left, ContactList right) {
        ContactList toOperate = null;
        ContactList toTutu = null;
        try {
            if (left.size() > right.size()) {
                toOperate = left;
                for (Contact transfer : right) {
                    if (!left.containsContact(transfer)) {
                        left.add(transfer);
                    }
                }
                return left;
            } else {
                toOperate = right;
                for (Contact transfer : left) {
                    if (!right.containsContact(transfer)) {
                        right.add(transfer);
                    }
                }
                return right;
            }
        } catch(Exception e) {
            e.printStackTrace();
            MmsLog.d(TAG, "use for loop instead of for-each loop");
        }

        // This pass runs only after the for-each pass above threw. It walks by index and skips
        // null entries.
        try {
            if (toOperate != null) {
                toOperate.clear();
                toOperate = null;
            }
            int left_size = left.size();
            int right_size = right.size();
            if (left_size > right_size) {
                toTutu = left;
                for(int i = 0; i < right.size(); i++) {
                    Contact contact = right.get(i);
                    if(contact != null && !toTutu.containsContact(contact))
                        toTutu.add(contact);
                }
                return toTutu;
            } else {
                toTutu = right;
                for(int i = 0; i < left.size(); i++) {
                    Contact contact = left.get(i);
                    if(contact != null && !toTutu.containsContact(contact))
                        toTutu.add(contact);
                }
                return toTutu;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return toTutu != null ? toTutu : toOperate;
        }
    }

    private String readPartText(PduPart part) {
        InputStream is = null;
        try {
            Uri uri = part.getDataUri();
            is = mContentResolver.openInputStream(uri);
            if (is instanceof FileInputStream) {
                String text = "";
                FileInputStream fis = (FileInputStream)is;
                return text;
            }
        } catch (IOException e) {
            MmsLog.e(TAG, "IOException caught while opening or reading stream", e);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    MmsLog.e(TAG, "IOException caught while closing stream", e);
                }
            }
        }
        return null;
    }

    /**
     * The new fragment takes the intent's extras as its arguments. commit only schedules the
     * replacement, so it is not done when this method returns.
     */
    private void replaceFragment (long threadId, Intent intent) {
        android.app.FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction ft = fm.beginTransaction();

        ComposeMessageFragment oldFragment =
                (ComposeMessageFragment) getFragmentManager()
                .findFragmentById(R.id.compose_message_fragment);
        ComposeMessageFragment newFragment =
                new ComposeMessageFragment(threadId, false);
        newFragment.setArguments(intent.getExtras());
        newFragment.setIntent(intent);

        ft.replace(R.id.compose_message_fragment, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    private void viewDeliveryReport(long messageId, String messageType) {
        Intent intent = new Intent(getActivity(), DeliveryReportActivity.class);
        intent.putExtra("message_id", messageId);
        intent.putExtra("message_type", messageType);
        startActivity(intent);
    }

    /**
     * A null uri is ignored, with no attachment added and no result shown.
     */
    final void appendVideo(Uri uri, boolean append, int page) {
        MmsLog.d(TAG, "append=" + append + ", uri=" + uri + ", page=" + page);
        if (null != uri) {
            int result = workingMessage.addAttachment(2,
                    uri, append, page);
            ComposeUtils.handleAttachmentResult(getActivity(), result, R.string.type_video);
        }
    }

    /**
     * This needs an attached activity, and does nothing otherwise.
     */
    private void updateMenu(Menu menu) {
        Activity context = getActivity();
        if (context != null) {
            boolean searchModeOn = false;
            if (getActivity() instanceof ConversationListPad) {
                searchModeOn = ((ConversationListPad) getActivity()).isSearchExpanded();
            }
            boolean isComposeMsgFragmentShowing = getActivity()
                    .findViewById(R.id.compose_message_fragment_main).getVisibility()
                    == View.VISIBLE;
            // While search is expanded or the compose panel is not visible, every item this method
            // manages is hidden and disabled. The method then returns before any per-item rule
            // runs.
            if (searchModeOn || !isComposeMsgFragmentShowing) {
                MmsLog.i(TAG, "ComposeMessageFragment" +
                        " is gone, disable menu options");
                menu.findItem(102).setVisible(false);
                menu.findItem(102).setEnabled(false);
                menu.findItem(105).setVisible(false);
                menu.findItem(105).setEnabled(false);
                menu.findItem(111).setVisible(false);
                menu.findItem(111).setEnabled(false);
                menu.findItem(100).setVisible(false);
                menu.findItem(100).setEnabled(false);
                menu.findItem(26).setVisible(false);
                menu.findItem(26).setEnabled(false);
                menu.findItem(37).setVisible(false);
                menu.findItem(37).setEnabled(false);
                menu.findItem(52).setVisible(false);
                menu.findItem(52).setEnabled(false);
                menu.findItem(42).setVisible(false);
                menu.findItem(42).setEnabled(false);
                menu.findItem(43).setVisible(false);
                menu.findItem(43).setEnabled(false);
                menu.findItem(44).setVisible(false);
                menu.findItem(44).setEnabled(false);
                menu.findItem(45).setVisible(false);
                menu.findItem(45).setEnabled(false);
                menu.findItem(46).setVisible(false);
                menu.findItem(46).setEnabled(false);
                menu.findItem(27).setVisible(false);
                menu.findItem(27).setEnabled(false);
                menu.findItem(115).setVisible(false);
                menu.findItem(115).setEnabled(false);
                menu.findItem(53).setVisible(false);
                menu.findItem(53).setEnabled(false);
                return;
            }
            final MenuItem sendItem = menu.findItem(102);
            sendItem.setVisible(true);
            if (MmsConfig.isMmsEnabled() && mIsComposeEnabled) {
                sendItem.setEnabled(true);
            } else {
                sendItem.setEnabled(false);
            }

            final MenuItem callBtn = menu.findItem(105);
            if (!(this instanceof FinishableComposer) && hasSingleRecipient()
                    && telephonyManager.isVoiceCapable()) {
                callBtn.setVisible(true);
                callBtn.setEnabled(true);
            } else {
                callBtn.setVisible(false);
                callBtn.setEnabled(false);
            }
            ContactList recipients = getRecipients();

            final MenuItem copyPhoneNumber = menu.findItem(111);
            // Copying numbers is offered only for more than one recipient.
            if (recipients.size() > 1 && mIsComposeEnabled) {
                copyPhoneNumber.setVisible(true);
                copyPhoneNumber.setEnabled(true);
            } else {
                copyPhoneNumber.setVisible(false);
                copyPhoneNumber.setEnabled(false);
            }

            final MenuItem addSubject = menu.findItem(100);
            if (MmsConfig.isMmsEnabled()
                    && mIsComposeEnabled
                    && (!MmsConfig.isATTSku() || MmsConfig.isGcfMode())
                    && !isSubjectVisible()) {
                addSubject.setVisible(true);
                addSubject.setEnabled(true);
            } else {
                addSubject.setVisible(false);
                addSubject.setEnabled(false);
            }

            final MenuItem addAttachmentBtn = menu.findItem(26);
            final MenuItem insertObject = menu.findItem(37);
            if ((recipientsEditor != null && recipientsEditor.isFocused())
                    || !mIsComposeEnabled) {
                addAttachmentBtn.setVisible(false);
                addAttachmentBtn.setEnabled(false);
                insertObject.setVisible(false);
                insertObject.setEnabled(false);
            } else {
                addAttachmentBtn.setVisible(true);
                addAttachmentBtn.setEnabled(true);
                insertObject.setVisible(true);
                insertObject.setEnabled(true);
            }
            final MenuItem save = menu .findItem(52);
            if (workingMessage.isWorthSaving() && mIsComposeEnabled && chipsLayout != null
                    && chipsLayout.canSaveDraft(workingMessage.requiresMms())) {
                save.setVisible(true);
                save.setEnabled(true);
            } else {
                save.setVisible(false);
                save.setEnabled(false);
            }

            final MenuItem newSlide = menu.findItem(42);
            final MenuItem removeSlide = menu.findItem(43);
            final MenuItem removeAttachmentBtn = menu.findItem(44);
            final MenuItem addSlideDuration = menu.findItem(45);
            final MenuItem addSlideLayout = menu.findItem(46);

            final SlideshowModel slideShow = workingMessage.getSlideshow();
            int slideNum = mComposerLayout.getFocusSlideIndex();
            if (mIsComposeEnabled && workingMessage.requiresMms()
                    && slideNum >= 0 && null != slideShow
                    && slideNum < slideShow.size()) {
                newSlide.setVisible(true);
                newSlide.setEnabled(true);
                removeSlide.setVisible(true);
                removeSlide.setEnabled(true);
                removeAttachmentBtn.setVisible(true);
                removeAttachmentBtn.setEnabled(true);
                // Integer division truncates, so a duration of 5500 is shown as 5.
                int time = slideShow.getSlide(slideNum).getDuration() / 1000;
                addSlideDuration.setTitle(getResources().getString(
                        R.string.duration_sec, String.valueOf(time)));
                addSlideDuration.setVisible(true);
                addSlideDuration.setEnabled(true);
                final int layoutType = slideShow.getLayout().getLayoutType();
                // Any layout type other than these four leaves the item's previous title in place.
                if (layoutType == 1) {
                    addSlideLayout.setTitle(R.string.layout_top);
                } else if (layoutType == 0) {
                    addSlideLayout.setTitle(R.string.layout_bottom);
                } else if (layoutType == 2) {
                    addSlideLayout.setTitle(R.string.layout_left);
                } else if (layoutType == 3) {
                    addSlideLayout.setTitle(R.string.layout_right);
                }
                addSlideLayout.setVisible(true);
                addSlideLayout.setEnabled(true);
            } else {
                newSlide.setVisible(false);
                newSlide.setEnabled(false);
                removeSlide.setVisible(false);
                removeSlide.setEnabled(false);
                removeAttachmentBtn.setVisible(false);
                removeAttachmentBtn.setEnabled(false);
                addSlideDuration.setVisible(false);
                addSlideDuration.setEnabled(false);
                addSlideLayout.setVisible(false);
                addSlideLayout.setEnabled(false);
            }

            final MenuItem addAddressContactsBtn = menu.findItem(27);
            // The intent is cleared first so that an add-contact intent from an earlier recipient
            // list never stays on the item. Only the first qualifying recipient is used.
            addAddressContactsBtn.setIntent(null);
            addAddressContactsBtn.setVisible(false);
            addAddressContactsBtn.setEnabled(false);
            for (Contact c : recipients) {
                MmsLog.d(TAG, "c.existsInDatabase()=" + c.existsInDatabase() +
                        " canAddToContacts(c)=" + isSkippableRecipient(c));
                if (!c.existsInDatabase() && isSkippableRecipient(c)) {
                    addAddressContactsBtn.setIntent(ComposeUtils.createAddContactIntent(c.getNumber()));
                    addAddressContactsBtn.setVisible(true);
                    addAddressContactsBtn.setEnabled(true);
                    break;
                }
            }

            // When these conditions hold, item 115 is left to SmsCountTask, which finishes after
            // this method returns. Otherwise it is hidden here.
            if (MmsApp.getInstance().getTelephonyManager().isVoiceCapable()
                    && recipients.size() == 1 && mIsComposeEnabled
                    && MmsConfig.isPrimaryUser(MmsApp.getInstance()
                            .getBaseContext())) {
                new SmsCountTask(this, recipients, menu).execute();
            } else {
                menu.findItem(115).setVisible(false);
                menu.findItem(115).setEnabled(false);
            }
            final MenuItem doItLaterBtn = menu.findItem(53);
            if (DoItLater.isSupported(context) && recipients.size() >= 1) {
                doItLaterBtn.setVisible(true);
                doItLaterBtn.setEnabled(true);
            } else {
                doItLaterBtn.setVisible(false);
                doItLaterBtn.setEnabled(false);
            }
        }
    }

    /**
     * Every type other than "sms", including null, is handled as MMS.
     */
    private void editMessageItem(MessageItem msgItem) {
        MmsLog.v(TAG, "Dora, editMessageItem");
        if ("sms".equals(msgItem.type)) {
            MmsLog.v(TAG, "msgItem.mType=sms");
            editSmsMessageItem(msgItem);
        } else {
            MmsLog.v(TAG, "msgItem.mType=mms");
            editMmsMessageItem(msgItem);
        }
        // The recipients editor is set up again only for a failed outgoing message in a list of at
        // most one item.
        if(msgItem.isOutgoingFailure()&&mMessageListAdapter.getCount()<=1)
            initRecipientsEditor();
    }

    /**
     * The locked column is stored as 1 or 0. The URI comes from the private tables when
     * privateMode is set and from the standard Telephony tables otherwise.
     */
    private void lockMessage(MessageItem msgItem, boolean locked) {
        Uri uri;
        if ("sms".equals(msgItem.type)) {
            uri = privateMode ? ComposeUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI;
        } else {
            uri = privateMode ? ComposeUtils.PRIVATE_MMS_URI : Telephony.Mms.CONTENT_URI;
        }
        uri = ContentUris.withAppendedId(uri, msgItem.messageId);

        final ContentValues values = new ContentValues(1);
        values.put("locked", locked ? 1 : 0);
        // The provider update runs on its own thread, so this method returns before the lock state
        // is written.
        final Thread t = new Thread(new LockMessageRunnable(this, uri, values),
                "ComposeMessageFragment.lockMessage");
        t.start();
    }

    /**
     * The checks run in order: compose disabled, no working message, already discarded. After
     * them, an unsaved message with nothing worth keeping is discarded rather than saved.
     */
    private void saveDraft(boolean isStopping, boolean sanitrize) {
        MmsLog.v(TAG,"saveDraft mIsSmsEnabled:"+mIsComposeEnabled);
        if (!mIsComposeEnabled) {
            return;
        }

        if (workingMessage == null) {
            MmsLog.d(TAG, "mWorkingMessage is null, skip saveDraft isStopping = " + isStopping);
            return;
        }
        if (workingMessage.isDiscarded()) {
            MmsLog.v(TAG, "saveDraft is Discarded, return null");
            return;
        }

        // Discarding happens only when no discard is pending and there is nothing worth saving. In
        // addition, either the recipients are hidden or none are entered.
        if (!draftDiscardPending && !workingMessage.isWorthSaving() && (!isRecipientsVisible()
                || (getRecipientCount() == 0))) {
            MmsLog.v(TAG, "not worth saving, " +
                    "discard WorkingMessage and bail");
            workingMessage.discard();
            return;
        }

        // The static flag only suppresses the write. The draft toast below can still appear when
        // deferredRunnableRan is set.
        if (!FinishableComposer.sDraftSaveDisabled) {
            workingMessage.saveDraft(isStopping, sanitrize);
        }
        if (deferredRunnableRan) {
            Toast.makeText(getActivity(), R.string.message_saved_as_draft,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This returns true only when the intent was recognised as a WAP push and passed to
     * TransactionHelper.
     */
    public static boolean handleWapPush(Intent intent, Context content) {
        boolean res = false;
        if (TransactionHelper.isWapPushIntent(intent)) {
            TransactionHelper.process(content, 531);
            res = true;
        }
        return res;
    }

    /**
     * This returns true only when the landscape/portrait state flips. The hardware keyboard flag
     * is refreshed on every call but never affects the result.
     */
    private boolean updateOrientation(Configuration cf) {
        boolean changed = false;
        mIsKeyboardOpen = cf.keyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
        boolean newHide = (cf.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (hideKeyboardPending != newHide) {
            changed = true;
            hideKeyboardPending = newHide;
        }

        return changed;
    }

    /**
     * A missing slideshow is treated as a caller error and throws. Simple slideshows open
     * directly, while others are built behind a progress dialog starting at focusSlideIndex.
     */
    final void editSlideshow(int focusSlideIndex) {
        SlideshowModel slideshow = workingMessage.getSlideshow();
        if (slideshow == null) {
            throw new IllegalStateException("mWorkingMessage.getSlideshow() == null");
        }
        if (slideshow.isSimple()) {
            ComposeUtils.viewSimpleSlideshow(getActivity(), slideshow);
        } else {
            getRecipientDialog().runWithProgress(new SlideshowBuildListener(this),
                    new SlideshowBuildCallback(this, focusSlideIndex),
                    R.string.building_slideshow_title);
        }
    }

    /**
     * This runs at most once per fragment, guarded by mStarted. mode is only logged.
     */
    final void loadMessagesAndDraft(int mode) {
        if (!mStarted) {
            MmsLog.v(TAG, "### CMA.loadMessagesAndDraft: flag=" + mode);
            initComposeState();
            // loadDraft is tried only while a draft check is pending. The bottom panel is drawn
            // when no check is pending or loadDraft returns false.
            if (!(mDraftCheckPending && loadDraft())) {
                drawBottomPanel();
            }
            mStarted = true;
        }
    }

}

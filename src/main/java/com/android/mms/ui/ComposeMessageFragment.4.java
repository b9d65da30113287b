package com.android.mms.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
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
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessage;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.teltario.message.R;
import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

/**
 * Fragment for composing a message and showing a conversation.
 */
public class ComposeMessageFragment extends Fragment implements View.OnClickListener,
        Animation.AnimationListener, RecipientsListener, ChipsChangeListener,
        ChipDeleteListener, DraftListener, ConversationListener, ItemCheckListener,
        SendListener, ComposeListener {
    private static final String TAG = "ComposeMessageFragment";

    public static final String COPYIMAGE_ACTION = "com.teltario.provider.clipboard.copyimage";
    public static final String KEY_FILE = "file";
    public static final String KEY_DELETE_AFTER_COPY = "delete_after_copy";

    private static final String RECIPIENTS = "recipients";
    private static final String EXIT_ON_SENT = "exit_on_sent";

    public static final String THREAD_ID = "thread_id";

    static final String BUNDLE_PRIVATE_MESSAGE = "private_message";

    protected EditText textEditor;
    protected ComposerItemLayout mAttachmentEditor;
    protected RecipientsEditor recipientsEditor;
    private long mRecordAudioRequestTime;
    private long mVideoSizeLimit;
    private long audioSizeLimit;
    boolean deferredRunnableRan;
    private String mTitleRecipients;
    private long mVideoRequestTime;
    private long mPermissionRetryTime103;
    private long cameraRequestTime;
    protected FixGridLayout chipsLayout;
    private AlertDialog mConfirmDialog;
    BackgroundQueryHandler queryHandler;
    private PrepareBackgroundQueryTask chooser;
    private boolean exitOnSent;
    protected WorkingMessage mWorkingMessage;
    ContentResolver mContentResolver;
    Conversation conversation;
    int contextMenuPage = -1;
    int anchorIndex = -1;
    boolean privateMode = false;
    private long mThreadId;

    final AlertDialog getTooManyRecipientsDialog(int addrNum) {
        // The dialog is built once and reused. Only its message is refreshed each call, e.g. 25
        // addresses against the configured recipient limit.
        if (mConfirmDialog == null) {
            mConfirmDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.pick_too_many_recipients))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        mConfirmDialog.setMessage(getString(R.string.too_many_recipients, addrNum, MmsConfig.getRecipientLimit()));
        return mConfirmDialog;
    }

    final void startMsgListQuery(int token) {
        Uri conversationUri = conversation.getUri();
        if (conversationUri == null) {
            MmsLog.v(TAG, "##### startMsgListQuery: conversationUri is null, bail!");
            return;
        }

        long threadId = conversation.getThreadId();
        MmsLog.v(TAG, "startMsgListQuery for " + conversationUri + ", threadId=" +
                threadId + " token: " + token + " mConversation: " + conversation);
        // Cancel any pending operation with the same token so an earlier result for that token
        // does not arrive after this query.
        queryHandler.cancelOperation(token);
        chooser = new PrepareBackgroundQueryTask(this);
        // Each call creates a new cached thread pool for the task. The task receives the URI,
        // thread id and token in that order.
        chooser.executeOnExecutor(Executors.newCachedThreadPool(), conversationUri,
                threadId, token);
    }

    private int getSaveRingtoneMessageId(final long id, boolean succeeded) {
        String mimeType = getDrmMimeType(id);
        if (isAudioType(mimeType)) {
            return succeeded ? R.string.saved_ringtone : R.string.saved_ringtone_fail;
        }
        // 0 means no message id, returned for any MIME type that is not audio.
        return 0;
    }

    private void addAttachmentAsync(final Uri uri, final int type) {
        Thread thread = new Thread(new AudioSaveTask(this, uri, type));
        thread.start();
    }

    private void addAudioAsync(final Uri uri, final boolean append, final int type) {
        MmsLog.d(TAG, "addAudioAsync uri=" + uri + " page=" + type);
        getRecipientDialog().runWithProgress(
                new UriCallbackRunnable(this, uri, append, type), null,
                R.string.adding_attachments_title);
    }

    private void updateRecipientHint(ContactList contacts) {
        String hint;
        // Nothing changes while the fragment is detached from an activity. contacts must not be
        // null.
        if (getActivity() != null) {
            Resources res = getActivity().getResources();

            if (contacts.size() != 0) {
                // Show the first recipient's name (shortened) or number
                Contact contact = contacts.get(0);
                if (contact.getName() != null) {
                    hint = contact.getName();
                    // Names longer than 50 characters are cut to 50 plus "...", so a 60-character
                    // name becomes 53 characters.
                    if (hint.length() > 50) {
                        hint = hint.substring(0, 50) + "...";
                    }
                } else {
                    hint = contact.getNumber();
                }

                hint = res.getString(R.string.to_message_header, hint);
                if (contacts.size() > 1) {
                    // The first recipient is named and the rest are counted, so 3 recipients give
                    // the first name plus "& 2" in the plural string.
                    int more = contacts.size() - 1;
                    hint += " & " + res.getQuantityString(R.plurals.recipients_count, more, more);
                }
            } else {
                hint = res.getString(R.string.type_to_compose_text_enter_to_send);
            }
            textEditor.setHint(hint);
        }
    }

    private void startMessageTask(MessageItem msgMap) {
        new CopyToSimTask2(this).execute(msgMap, 0);
    }

    private void lockMessage2(MessageItem msgItem, boolean isLock){
        // Only SMS items are locked here. Other types are logged and left unchanged.
        if ("sms".equals(msgItem.mType)) {
            final Uri uri = ContentUris.withAppendedId(
                    privateMode ? ComposeUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI, msgItem.mMsgId);

            final ContentValues values = new ContentValues(1);
            // The locked column is written as 1 or 0. The update runs on its own thread.
            values.put("locked", isLock ? 1 : 0);

            Thread thread = new Thread(new LockGroupMessagesRunnable(this, uri, values), "lockMessage");
            thread.start();
        } else {
            MmsLog.d(TAG, "This for Group SMS, not for mms!");
        }
    }

    // Returns true when the part's data is not a plain file; adding to the DRM provider is not supported.
    private boolean addPartToDrm(PduPart part) {
        Uri dataUri = part.getDataUri();
        InputStream input = null;
        try {
            input = mContentResolver.openInputStream(dataUri);
            if (input instanceof FileInputStream) {
                FileInputStream fin = (FileInputStream) input;
                byte[] name = part.getName();
                if (name == null) {
                    name = part.getFilename();
                }
                if (name == null) {
                    name = part.getContentLocation();
                }
                String fileName = new String(name);
                int firstdot = fileName.indexOf(".");
                String title = (firstdot == -1) ? new String(part.getContentType())
                        : fileName.substring(0, firstdot);
                MmsLog.w(TAG, "unable to add file " + dataUri + " to DrmProvider");
                return false;
            }
        } catch (IOException e) {
            MmsLog.e(TAG, "IOException caught while opening or reading stream", e);
            return false;

        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    MmsLog.e(TAG, "IOException caught while closing stream", e);
                    // A failure to close the stream also returns false, even when opening it
                    // succeeded.
                    return false;
                }
            }
        }
        return true;
    }

    private void attachMedia(int index, boolean menu) {
        final Context context = getActivity().getApplicationContext();
        SlideshowModel slideshow = mWorkingMessage.getSlideshow();

        int currentSlideSize = 0;
        int totalMmsSize = 0;
        if (null != slideshow && null != mAttachmentEditor) {
            totalMmsSize = slideshow.getCurrentMessageSize();
            // The size of the slide being replaced counts only when the menu was opened on a
            // specific page and anchor. anchorIndex doubles as the media type: 1 image, 2 audio, 3
            // video, any other value 0.
            if (menu && contextMenuPage != -1 && anchorIndex != -1) {
                int mediaType = anchorIndex;

                // The focused page may have no slide, in which case the replaced size stays 0.
                SlideModel slide = slideshow.getSlide(getContextMenuFocusPage());
                if (slide != null) {
                    switch (mediaType) {
                    case 1:
                        currentSlideSize = slide.getImage().getSize();
                        break;
                    case 2:
                        currentSlideSize = slide.getAudio().getSize();
                        break;
                    case 3:
                        currentSlideSize = slide.getVideo().getSize();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        // The menu path with an existing slideshow hands both sizes to launchAttachmentAction.
        // Every other case dispatches on index below.
        if (menu && null != slideshow) {
            launchAttachmentAction(index, totalMmsSize, currentSlideSize);
        } else {
            switch (index) {
            // pick picture
            case 0:
                if (PermissionUtils.hasStoragePermission(context)) {
                    ComposeUtils.selectImage(getActivity(), 100);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            124);
                    // elapsedRealtime is monotonic, so the recorded request time is unaffected by
                    // wall-clock changes. Several storage-only branches share this one field.
                    mPermissionRetryTime103 = SystemClock.elapsedRealtime();
                }
                break;

            // take picture
            case 1:
                if (PermissionUtils.hasCameraPermission(context)
                        && PermissionUtils.hasStoragePermission(context)) {
                    ComposeUtils.capturePicture(getActivity(), 101);
                } else {
                    // Only permissions not yet granted are requested. The request code matches the
                    // one used to launch the camera.
                    requestPermissions(PermissionUtils.getUngrantedPermissions(context,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}),
                            101);
                    cameraRequestTime = SystemClock.elapsedRealtime();
                }
                break;
            case 2:
                ComposeUtils.selectContact(getActivity(), 102);
                break;
            // record video
            case 3:
                // The video limit comes from the current message size minus the slide being
                // replaced. A limit of 0 or less means no room, and recording is refused with a
                // toast.
                mVideoSizeLimit = computeAttachmentSizeLimit(totalMmsSize, currentSlideSize);
                if (mVideoSizeLimit > 0) {
                    if (PermissionUtils.hasCameraPermission(context)
                            && PermissionUtils.hasStoragePermission(context)) {
                        ComposeUtils.recordVideo(getActivity(), 103, mVideoSizeLimit);
                    } else {
                        requestPermissions(PermissionUtils.getUngrantedPermissions(context,
                                new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}),
                                103);
                        mVideoRequestTime = SystemClock.elapsedRealtime();
                    }
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.message_too_big_for_video),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (PermissionUtils.hasStoragePermission(context)) {
                    ComposeUtils.selectFile(getActivity(), 104);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            104);
                    mPermissionRetryTime103 = SystemClock.elapsedRealtime();
                }
                break;

            // record audio
            case 5:
                audioSizeLimit = computeAttachmentSizeLimit(totalMmsSize, currentSlideSize);
                if (PermissionUtils.hasStoragePermission(context)) {
                    ComposeUtils.recordSound(getActivity(), 105, audioSizeLimit);
                } else {
                    requestPermissions(PermissionUtils.getUngrantedPermissions(context,
                            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}),
                            105);
                    mRecordAudioRequestTime = SystemClock.elapsedRealtime();
                }
                break;

            // pick audio
            case 7:
                if (PermissionUtils.hasStoragePermission(context)) {
                    ComposeUtils.selectAudio(getActivity(), 106);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            106);
                    mPermissionRetryTime103 = SystemClock.elapsedRealtime();
                }
                break;

            // pick video
            case 8:
                if (PermissionUtils.hasStoragePermission(context)) {
                    ComposeUtils.selectVideo(getActivity(), 107);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            107);
                    mPermissionRetryTime103 = SystemClock.elapsedRealtime();
                }
                break;

            case 9:
                onInitViews();
                break;

            case 10:
                if (PermissionUtils.hasStoragePermission(context)) {
                    // Multi-image selection reuses request code 100, the same code as the
                    // single-image picker result.
                    ComposeUtils.selectMultipleImages(getActivity(), 100);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            100);
                    mPermissionRetryTime103 = SystemClock.elapsedRealtime();
                }
                break;

            case 11:
                ComposeUtils.selectAudio(getActivity(), 123);
                break;

            default:
                break;
            }
        }
    }

    final void appendAudio(Uri uri, boolean replace, int type) {
        MmsLog.d(TAG, "append=" + replace + ", uri=" + uri
                + ", page=" + type);
        int result = mWorkingMessage.setAttachmentAt(3,
                uri, replace, type);
        ComposeUtils.handleAddAttachmentError(getActivity(), result, R.string.type_audio);
    }

    private void updateTitle(ContactList list) {
        MmsLog.d(TAG, "Post Update title check!");
        if (getActivity() != null) {
            Fragment fragment = getActivity().getFragmentManager()
                    .findFragmentById(R.id.compose_message_fragment);
            if (fragment != null) {
                MmsLog.v(TAG, "fragment is Added = " + fragment.isAdded()
                        + "\nfragment is Detacted = " + fragment.isDetached()
                        + "\nfragment is isVisible = " + fragment.isVisible()
                        + "\nfragment is onResumed = " + fragment.isResumed());
                // When the compose container holds a different fragment, or one not yet added, the
                // title is left unchanged. A missing fragment still lets the update proceed.
                if (!(fragment instanceof ComposeMessageFragment) || !fragment.isAdded()) {
                    return;
                }
                MmsLog.v(TAG, "Fragment already added");
            } else {
                MmsLog.v(TAG, "composeFragment was null");
            }
            if (list != null) {
                int size = list.size();
                if ((getActivity() != null ? getActivity().getWindow() : null) != null) {
                    ActionBar actionBar = getActivity().getActionBar();
                    if (actionBar != null) {
                        // The activity must implement ComposeHost, or this cast throws
                        // ClassCastException.
                        if (((ComposeHost) getActivity()).isDraftListMode()) {
                            // Draft list: show the drafts title in the custom view
                            View customView = actionBar.getCustomView();
                            TextView titleView = (TextView) customView.findViewById(R.id.action_bar_title);
                            customView.setPadding(getActivity().getResources()
                                    .getDimensionPixelSize(R.dimen.action_bar_title_draft_container_margin_left),
                                    0, 0, 0);
                            titleView.setText(R.string.draft_list_activity_title);
                        } else if (getActivity() instanceof ComposeNewMessage) {
                            int avatarSize = getResources()
                                    .getDimensionPixelSize(R.dimen.avatar_width_height);
                            actionBar.setDisplayShowTitleEnabled(false);
                            actionBar.setDisplayShowCustomEnabled(true);
                            // The title depends on the recipient count: 0 shows the typed
                            // recipients text or "new message", 1 loads name and avatar in the
                            // background, and more than 1 shows a spinner listing all recipients.
                            switch (size) {
                                case 0: {
                                    String title;
                                    if (recipientsEditor != null) {
                                        title = recipientsEditor.getText().toString();
                                    } else {
                                        title = null;
                                    }
                                    if (TextUtils.isEmpty(title)) {
                                        title = getString(R.string.new_message);
                                    }
                                    if (actionBar != null) {
                                        setActionBarTitle(actionBar, title);
                                    }
                                    break;
                                }
                                case 1: {
                                    // Single recipient: title is loaded in the background
                                    new UpdateTitleTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            list.get(0), actionBar, avatarSize);
                                    break;
                                }
                                default: {
                                    RecipientsSpinnerAdapter adapter = new RecipientsSpinnerAdapter(getActivity(), list);
                                    RecipientsSpinner spinner = (RecipientsSpinner) ((LayoutInflater) getActivity()
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                            .inflate(R.layout.recipients_spinner, null);
                                    spinner.setAdapter(adapter);
                                    actionBar.setCustomView(spinner);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    MmsLog.e(TAG, "updateTitle error");
                }
                // The serialized recipients are recorded even when no window or action bar was
                // available.
                mTitleRecipients = list.serialize();
            }
        }
    }

    // Copy the image parts of the item to the clipboard
    private void copyMedia(final MessageItem msgItem) {
        ClipboardManager clipboardmanager = (ClipboardManager) getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE);
        PduBody pduBody = null;
        try {
            pduBody = SlideshowModel.getPduBody(getActivity(), ContentUris
                    .withAppendedId(Telephony.Mms.CONTENT_URI, msgItem.mMsgId));
        } catch (MmsException e) {
            MmsLog.e(TAG, "copyMedia can't load pdu body: " + msgItem.mMsgId);
        }
        // A body that cannot be loaded ends the copy silently, apart from the log line.
        if (pduBody == null) {
            return;
        }

        String filePath = null;
        int partNum = pduBody.getPartsNum();
        PduPart part;
        Intent intent;
        for (int i = 0; i < partNum; i++) {
            part = pduBody.getPart(i);
            // Only image parts are copied. Each is written to a file tagged with the message id
            // and sent in its own broadcast, which asks the receiver to delete the file after
            // copying.
            if (ContentType.isImageType(new String(part.getContentType()))) {
                MmsLog.d(TAG, "Part getDataUri()=" + part.getDataUri().toString());
                filePath = ComposeUtils.copyPartToFile(part, String.valueOf(msgItem.mMsgId));
                MmsLog.d(TAG, "Part filePath=" + filePath);
                // A part that fails to copy is skipped, and the remaining images are still sent.
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }

                intent = new Intent();
                intent.setAction(COPYIMAGE_ACTION);
                intent.putExtra(KEY_FILE, filePath);
                intent.putExtra(KEY_DELETE_AFTER_COPY, true);
                MmsApp.getInstance().sendBroadcast(intent);
            }
        }
    }

    private void runAfterDraftCheck(Runnable deferredRunnable) {
        if (!mWorkingMessage.hasContent()) {
            deferredRunnable.run();
        } else if (this instanceof ComposeMessageFragmentBase &&
                (isRecipientsVisible() &&
                     !chipsLayout.containsRecipients(mWorkingMessage.getDraftRecipients()))) {
            ComposeUtils.showDiscardDraftConfirmDialog(getActivity(), new ExitConfirmListener(this),
                    new ConfirmCallback(this, deferredRunnable));
        } else {
            // deferredRunnableRan is set only here, not when the message had no content.
            deferredRunnableRan = true;
            deferredRunnable.run();
        }
    }

    private void initFragmentState(Bundle savedInstanceState) {
        MmsLog.v(TAG, "initFragmentState");
        Intent intent = getIntent();
        MmsLog.v(TAG, "intent = " + intent.toString());
        if (savedInstanceState != null) {
            // Restoring from a saved state: treat the intent as a view action.
            setIntent(getIntent().setAction(Intent.ACTION_VIEW));
            final String recipients = savedInstanceState.getString(RECIPIENTS);
            MmsLog.v(TAG, "get mConversation by recipients from bundle= " + recipients);
            privateMode = savedInstanceState.getBoolean(BUNDLE_PRIVATE_MESSAGE, false);
            MmsLog.v(TAG, "mPrivMode from bundle = " + privateMode);
            conversation = Conversation.getByRecipients(getActivity(),
                    ContactList.getByNumbers(recipients, false, true), false, privateMode);
            registerContactListener();
            exitOnSent = savedInstanceState.getBoolean(EXIT_ON_SENT, false);
            mWorkingMessage.readStateFromBundle(savedInstanceState);
        } else {
            // A missing thread id reads as 0 and keeps any mThreadId already set. Only a positive
            // id opens the conversation by thread.
            long threadId = intent.getLongExtra(THREAD_ID, 0);
            MmsLog.d(TAG, "mthreadId=" + mThreadId);
            MmsLog.d(TAG, "threadId=" + threadId);
            if (threadId != 0) {
                mThreadId = threadId;
            }
            if (mThreadId > 0) {
                MmsLog.v(TAG, "get mConversation by mthreadId " + mThreadId);
                conversation = Conversation
                        .getByThreadId(getActivity(), mThreadId, false, privateMode);
                // The thread id extra is consumed once. Reading this intent again no longer sees
                // it.
                intent.removeExtra(THREAD_ID);
                setIntent(intent);
            } else {
                Uri intentData = intent.getData();
                if (intentData != null) {
                    // try to get a mConversation based on the data URI passed to us
                    boolean isPrivate = false;
                    String dataStr = intentData.toString();
                    // Privacy is decided in this order: a private conversations URI, then an
                    // explicit "extra_is_private" extra, then a single address from an sms, smsto,
                    // mms, mmsto, tel or mailto URI looked up among private contacts. Any other
                    // URI stays non-private.
                    if (dataStr.indexOf("content://private-mms-sms/conversations/") == 0) {
                        isPrivate = true;
                    } else if (intent.hasExtra("extra_is_private")) {
                        isPrivate = intent.getBooleanExtra("extra_is_private", false);
                    } else if (dataStr.indexOf("sms:") == 0 ||
                        dataStr.indexOf("smsto:") == 0 ||
                        dataStr.indexOf("mms:") == 0 ||
                        dataStr.indexOf("mmsto:") == 0 ||
                        dataStr.indexOf("tel:") == 0 ||
                        dataStr.indexOf("mailto:") == 0) {
                        String address = Conversation.recipientsFromUri(intentData);
                        // An address containing ";" holds several recipients, so the
                        // private-contact lookup runs only for a single address. Group URIs are
                        // never marked private by this check.
                        if (!TextUtils.isEmpty(address) && !address.contains(";")) {
                            isPrivate = ComposeUtils.isPrivateContact(getActivity(), address);
                        }
                    }
                    MmsLog.d(TAG, "initFragmentState mPrivate = " + isPrivate);
                    privateMode = isPrivate;
                    MmsLog.v(TAG, "get mConversation by intentData " + intentData);
                    conversation = Conversation
                            .getByUri(getActivity(), intentData, false, isPrivate);
                    // Text carried in the data URI replaces the working message text.
                    mWorkingMessage.setText(getSmsBodyFromUri(intentData));
               } else {
                    // Without a data URI the conversation is always non-private.
                    privateMode = false;
                    boolean isOpenedByDoItLater = intent.getBooleanExtra(
                            "com.android.mms.ui.ConversationList.EXTRA_BOOLEAN_IS_OPENED_BY_DO_IT_LATER", false);
                    final String recipients = intent.getStringExtra("address");
                    Activity context = getActivity();
                    if (isOpenedByDoItLater) {
                        MmsLog.v(TAG,
                                "isOpenedByDoItLater, get mConversation by address " + recipients);
                        conversation = Conversation.getByDoItLater(context,
                                ContactList.getByNumbers(recipients, false, true),
                                false);
                    } else if (!TextUtils.isEmpty(recipients)) {
                        MmsLog.v(TAG, "get mConversation by address " + recipients);
                        conversation = Conversation.getByRecipients(context,
                                ContactList.getByNumbers(recipients, false, true), false, false);
                    } else {
                        // Create a new empty mConversation
                        MmsLog.v(TAG, "create new conversation");
                        conversation = Conversation.createEmpty(context);
                    }
                    if (isOpenedByDoItLater) {
                        // Only reload the message if the conversation still has messages or a draft
                        boolean needLoadAttachment = false;
                        // Reload only when the conversation still has visible messages or a draft.
                        // Visible means total minus blocked, so 3 messages with 3 blocked and no
                        // draft gives 0 and shows the "not exist" toast instead.
                        if (null != conversation
                                && (!(conversation.getMessageCount() - conversation.getBlockMessageCount() <= 0) || conversation.hasDraft())) {
                            needLoadAttachment = true;
                        }
                        if (needLoadAttachment) {
                            if (intent.hasExtra("com.android.mms.ui.ConversationList.EXTRA_STRING_MESSAGE_URI")) {
                                String uriStr = intent
                                        .getStringExtra("com.android.mms.ui.ConversationList.EXTRA_STRING_MESSAGE_URI");
                                Uri uri = Uri.parse(uriStr);
                                addAttachmentAsync(uri, R.string.msg_not_exist);
                            }
                        } else {
                            if (context != null) {
                                Toast.makeText(context, R.string.msg_not_exist, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            registerContactListener();
            updateThreadIdIfRunning();

            exitOnSent = intent.getBooleanExtra(EXIT_ON_SENT, false);
            // An "sms_body" extra takes precedence over text already in the working message,
            // including text set from the data URI above.
            String body= "";
            if (intent.hasExtra("sms_body")) {
                body = intent.getStringExtra("sms_body");
            } else {
                if(mWorkingMessage.getText() != null) {
                    body = mWorkingMessage.getText().toString();
                }
            }
            // The signature is appended only when the body does not already contain it, so it is
            // never doubled. An empty body becomes just the signature.
            if (ComposeUtils.isSignatureEnabled(getActivity()) && !body.contains(ComposeUtils.getSignature(getActivity()))) {
                body += ComposeUtils.getSignature(getActivity());
            }
            mWorkingMessage.setText(body);

            String tempSub = intent.getStringExtra("subject");
            // An empty or missing subject is stored as null rather than an empty string.
            final String subject = TextUtils.isEmpty(intent.getStringExtra("subject")) ?null:tempSub;

            mWorkingMessage.setSubject(subject, false);
        }
    }
}

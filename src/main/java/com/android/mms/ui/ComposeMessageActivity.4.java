package com.android.mms.ui;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;
import com.android.mms.MmsConfig;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.WorkingMessage;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.google.android.mms.pdu.PduPart;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class ComposeMessageActivity extends BaseActivity
        implements View.OnClickListener, android.view.animation.Animation.AnimationListener,
        AdapterView.OnItemClickListener, com.android.mms.chips.RecipientsListener,
        com.android.mms.chips.ChipsChangeListener, com.android.mms.chips.ChipDeleteListener,
        com.android.mms.data.DraftListener, com.android.mms.data.ConversationListener, ItemCheckListener,
        ComposeCallback, SimStateListener,
        com.android.mms.util.ScreenStateListener, com.android.mms.util.UserLeaveListener {

    ComposeMessageHolder queryHandler;
    private PrepareQueryTask loadTask;
    private DraftQueryTask draftQueryTask;
    private boolean skipMessageLoad;
    EditText mTextEditor;
    ComposerItemLayout composerLayout;
    public MessageListAdapter messageListAdapter;
    RecipientsEditor recipientsEditor;
    private long audioPermissionRequestTime;
    private long videoSizeLimit;
    private long audioSizeLimit;
    boolean mDraftSaved;
    private boolean mIsDraftPending;
    private boolean exitingToContacts;
    boolean isLandscape;
    boolean exitRequested;
    boolean hasUnsentMessage;
    WorkingMessage mWorkingMessage;
    private long lastCameraPermissionTime;
    long mLastPermissionRequestTime;
    private long cameraPermissionRequestTime;
    FixGridLayout recipientsGrid;
    private AlertDialog tooManyRecipientsDialog;
    boolean isBackingUp;
    ContentResolver mContentResolver;
    Conversation mConversation;
    int focusSlideIndex = -1;
    int selectedMediaType = -1;
    private Runnable attachmentDoneCallback = new AddAttachmentsDoneRunnable(this);
    boolean privateMode = false;

    /**
     * Merges the smaller list into the larger one in place and returns the larger one. When the
     * sizes are equal, list2 receives and is returned. Contacts already present by containsContact
     * are skipped, so no duplicate is added.
     */
    private ContactList mergeContactLists(ContactList list1, ContactList list2) {
        ContactList addList = null;

        try {
            if (list1.size() > list2.size()) {
                addList = list1;
                for (Contact c : list2) {
                    if (!list1.containsContact(c)) {
                        list1.add(c);
                    }
                }
                return list1;
            } else {
                addList = list2;
                for (Contact c : list1) {
                    if (!list2.containsContact(c)) {
                        list2.add(c);
                    }
                }
                return list2;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            MmsLog.d("ComposeMessageActivity", "use for loop instead of for-each loop");
        }

        // Retry with index based loops after dropping the partly merged list.
        int list1Size;
        int list2Size;
        try {
            if (addList != null) {
                addList.clear();
                addList = null;
            }
            list1Size = list1.size();
            list2Size = list2.size();
        } catch (Exception e3_1) {
            e3_1.printStackTrace();
            // This is reached only when a size cannot be read. It returns null when the clear
            // succeeded. When the clear itself threw, it returns the receiving list as it stands.
            return addList;
        }
        // The receiver is chosen again from the sizes after the clear, so the retry can merge into
        // the other list. For example, with sizes 3 and 2, list1 is cleared to 0, and list1 is
        // then merged into list2, which is returned.
        if (list1Size > list2Size) {
            try {
                // Index loops skip null entries. A failure part way keeps the contacts added so
                // far and still returns the receiving list.
                for (int i = 0; i < list2.size(); i++) {
                    Contact c = list2.get(i);
                    if (c != null && !list1.containsContact(c)) {
                        list1.add(c);
                    }
                }
            } catch (Exception e3_1) {
                e3_1.printStackTrace();
            }
            return list1;
        } else {
            try {
                for (int i = 0; i < list1.size(); i++) {
                    Contact c = list1.get(i);
                    if (c != null && !list2.containsContact(c)) {
                        list2.add(c);
                    }
                }
            } catch (Exception e3_1) {
                e3_1.printStackTrace();
            }
            return list2;
        }
    }

    private String readPartText(PduPart p) {
        Uri uri = p.getDataUri();
        InputStream is = null;
        try {
            is = mContentResolver.openInputStream(uri);
            if (is instanceof FileInputStream) {
                return "";
            }
            return null;
        } catch (IOException e) {
            MmsLog.e("ComposeMessageActivity", "IOException caught while opening or reading stream", e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MmsLog.e("ComposeMessageActivity", "IOException caught while closing stream", e);
                }
            }
        }
    }

    private void appendVideo(Uri video, boolean needShowToast, int type) {
        MmsLog.d("ComposeMessageActivity", "append=" + needShowToast + ", uri=" + video + ", page=" + type);
        // A null URI adds nothing and shows no result.
        if (video != null) {
            MessageUtils.showAttachResult(this,
                    mWorkingMessage.setAttachmentAt(2, video, needShowToast, type), com.teltario.message.R.string.type_video);
        }
    }

    private void addAttachmentsFromIntent(Bundle b, String action) {
        // The working message is disabled before the attachments are added.
        mWorkingMessage.setEnabled(false);

        SlideshowModel slideShow = mWorkingMessage.getSlideshow();
        ArrayList stream = b.getParcelableArrayList("android.intent.extra.STREAM");
        // Stays 0 when the message has no slideshow yet.
        int already = 0;
        if (slideShow != null) {
            already = slideShow.size();
        }
        int requested = stream.size();
        // Caps the total number of slides at 20. For example, with 18 slides already and 5
        // streams, the count becomes 2 and the toast shows 20 and 2. With 20 or more already
        // present, the count becomes zero or negative; 22 gives -2.
        if (requested + already > 20) {
            requested = Math.min(20 - already, requested);
            Toast.makeText(this, getString(com.teltario.message.R.string.too_many_attachments,
                    20, requested),
                    Toast.LENGTH_LONG).show();
        }

        getTaskRunner().runWithProgress(
            new AddAttachmentsRunnable(this, requested, action, stream),
            attachmentDoneCallback,
            com.teltario.message.R.string.adding_attachments_title);
    }

    private void backupMessage(final MessageItem msgItem) {
        // Set before the task starts, so it is already true while the task runs.
        isBackingUp = true;
        DeleteMessageRunnable backupRunnable = new DeleteMessageRunnable(this, msgItem);
        MessageStateRefresher refresher = new MessageStateRefresher(this, msgItem);
        getTaskRunner().runWithProgress(backupRunnable, refresher, com.teltario.message.R.string.backup_processing);
    }

    private void lockMessage(MessageItem msgItem, boolean locked) {
        // Picks the SMS or MMS table by the item's type, using the private table in private mode,
        // and appends the message id.
        Uri uri = ContentUris.withAppendedId(
                "sms".equals(msgItem.type) ? (privateMode ? MessageUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI)
                        : (privateMode ? MessageUtils.PRIVATE_MMS_URI : Telephony.Mms.CONTENT_URI), msgItem.messageId);
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Sms.LOCKED, locked ? 1 : 0);

        UpdateUriRunnable updateUriRunnable = new UpdateUriRunnable(this, uri, values);
        // The provider update runs on its own thread, off the caller's thread.
        Thread thread = new Thread(updateUriRunnable, "ComposeMessageActivity.lockMessage");
        thread.start();
    }

    private void addAttachmentFromUri(final String action, final Uri uri) {
        getTaskRunner().runWithProgress(
            new AddAttachmentRunnable(this, action, uri),
                (Runnable) null,
            com.teltario.message.R.string.adding_attachments_title);
    }

    public static boolean handleIntentTransaction(Intent intent, Context context) {
        // True means a transaction error was shown for this intent; false leaves the intent
        // untouched.
        if (TransactionHelper.isTransactionIntent(intent)) {
            TransactionHelper.showTransactionError(context, 531);
            return true;
        }
        return false;
    }

    private boolean updateConfigurationState(Configuration newConfig) {
        boolean orientationChanged = false;
        // Updated on every call from whether a hardware keyboard is exposed.
        this.exitingToContacts = newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO;
        boolean newIsLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Returns true only when the landscape state flips; other configuration changes return
        // false.
        if (this.isLandscape != newIsLandscape) {
            this.isLandscape = newIsLandscape;
            orientationChanged = true;
        }
        return orientationChanged;
    }

    final void editSlideshow(int slideIndex) {
        SlideshowModel slideShow = mWorkingMessage.getSlideshow();
        // Callers must ensure a slideshow exists; otherwise this throws.
        if (slideShow == null) {
            throw new IllegalStateException("mWorkingMessage.getSlideshow() == null");
        }
        // A simple slideshow is previewed directly. Otherwise the slideshow is built with
        // progress, and PendingAttachRunnable runs afterwards with the slide index.
        if (slideShow.isSimple()) {
            MessageUtils.previewSlideshow(this, slideShow);
        } else {
            getTaskRunner().runWithProgress(new BuildSlideshowRunnable(this),
                    new PendingAttachRunnable(this, slideIndex),
                    com.teltario.message.R.string.building_slideshow_title);
        }
    }

    final void loadMessagesAndDraft(int token) {
        boolean isForwardedMessage = getIntent().getBooleanExtra("forwarded_message", false);

        // Runs at most once until mDraftSaved is cleared. A forwarded message bypasses
        // skipMessageLoad but not mDraftSaved.
        if ((!skipMessageLoad || isForwardedMessage) && !mDraftSaved) {
            MmsLog.v("ComposeMessageActivity", "### CMA.loadMessagesAndDraft: flag=" + token);
            onResumeRefresh();
            // The bottom panel is drawn here when no draft is pending or the draft did not load.
            if (!mIsDraftPending || !loadDraft()) {
                drawBottomPanel();
            }
            // Set even when no draft was loaded, so later calls skip the refresh.
            mDraftSaved = true;
        }
    }

    final AlertDialog getTooManyRecipientsDialog(int recipientCount) {
        // Built once and reused; the message text is refreshed on every call.
        if (tooManyRecipientsDialog == null) {
            tooManyRecipientsDialog = new AlertDialog.Builder(this)
                .setTitle(getString(com.teltario.message.R.string.pick_too_many_recipients))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        }

        // Shows the current count against MmsConfig's recipient limit.
        CharSequence title = getString(com.teltario.message.R.string.too_many_recipients, recipientCount,
                MmsConfig.getRecipientLimit());
        tooManyRecipientsDialog.setMessage(title);
        return tooManyRecipientsDialog;
    }

    final void startMsgListQuery(int token) {
        if (!skipMessageLoad) {
            Uri conversationUri = mConversation.getUri();
            // Private mode is applied to the conversation before its query starts.
            mConversation.setPrivate(privateMode);
            MmsLog.d("ComposeMessageActivity", "startMsgListQuery conversationUri = " + conversationUri);
            if (conversationUri == null) {
                MmsLog.d("ComposeMessageActivity", "##### startMsgListQuery: conversationUri is null, bail!");
                // With no conversation URI, the recipients editor is opened only for an empty
                // list, a hidden editor and no unsent message.
                if (messageListAdapter.getCount() == 0 && !isRecipientsEditorVisible() && !hasUnsentMessage) {
                    initRecipientsEditor();
                }
                return;
            }
            long threadId = mConversation.getThreadId();
            MmsLog.d("ComposeMessageActivity", "startMsgListQuery for " + conversationUri + ", threadId=" + threadId
                    + " token1: " + token + " mConversation: " + mConversation);

            // Both the caller's token and the draft token 9600 are cancelled before new tasks are
            // started with the same tokens.
            queryHandler.cancelOperation(token);
            queryHandler.cancelOperation(9600);

            loadTask = new PrepareQueryTask(this);
            loadTask.executeOnExecutor(Executors.newCachedThreadPool(), conversationUri, threadId, token);

            draftQueryTask = new DraftQueryTask(this);
            draftQueryTask.executeOnExecutor(Executors.newCachedThreadPool(), conversationUri, threadId, 9600);
        }
    }

    private int getSavedRingtoneMessageId(long pid, boolean success) {
        // Returns 0 for non-audio DRM types, meaning there is no message to show.
        if (isAudioMimeType(getDrmMimeType(pid))) {
            return (success ? com.teltario.message.R.string.saved_ringtone : com.teltario.message.R.string.saved_ringtone_fail);
        }
        return 0;
    }

    private void saveUriAsync(final Uri uri, final int type) {
        Thread thread = new Thread(new SaveUriRunnable(this, uri, type));
        thread.start();
    }

    private void addAudioAsync(Uri uri, boolean append, int page) {
        MmsLog.d("ComposeMessageActivity", "addAudioAsync uri=" + uri + " page=" + page);
        getTaskRunner().runWithProgress(new AddAudioRunnable(this, uri, append, page), null,
                com.teltario.message.R.string.adding_attachments_title);
    }

    /**
     * Shows the first recipient (and the count of the others) as the hint of the text editor.
     */
    private void updateTextEditorHint(ContactList list) {
        Resources resources = getResources();
        String hint;
        if (list != null && list.size() != 0) {
            Contact contact = list.get(0);
            String name;
            if (contact.getName() != null) {
                name = contact.getName();
                // Names longer than 50 characters are cut to 50 plus "...". A 60-character name
                // shows as 53 characters.
                if (name.length() > 50) {
                    name = name.substring(0, 50) + "...";
                }
            } else {
                // The number is shown when the contact has no name.
                name = contact.getNumber();
            }
            hint = resources.getString(com.teltario.message.R.string.to_message_header, name);
            if (list.size() > 1) {
                // Counts the recipients after the first; three recipients append the plural text
                // for 2.
                int others = list.size() - 1;
                hint = hint + " & " + resources.getQuantityString(com.teltario.message.R.plurals.recipients_count,
                        others, others);
            }
        } else {
            hint = resources.getString(com.teltario.message.R.string.type_to_compose_text_enter_to_send);
        }
        mTextEditor.setHint(hint);
    }

    private void loadMessageDetails(final MessageItem msgItem) {
        new CopyToSimTask(this).execute(msgItem, 0);
    }

    private void lockGroupSmsMessage(final MessageItem msgItem, boolean locked) {
        // Only SMS items are handled; any other type is logged and left unchanged.
        if (!msgItem.type.equals("sms")) {
            MmsLog.w("ComposeMessageActivity", "This for Group SMS, not for mms!");
        } else {
            Uri uri;
            if (privateMode) {
                uri = MessageUtils.PRIVATE_SMS_URI;
            } else {
                uri = Telephony.Sms.CONTENT_URI;
            }
            Uri groupSmsUri = ContentUris.withAppendedId(uri, msgItem.messageId);
            ContentValues values = new ContentValues(1);
            values.put(Telephony.Sms.LOCKED, locked ? 1 : 0);

            // Receives both the item's URI and the table URI it was built from.
            Thread thread = new Thread(new LockGroupSmsRunnable(this, groupSmsUri, uri, values),
                    "ComposeMessageActivity.lockGroupSmsMessage");
            thread.start();
        }
    }

    /**
     * Commits pending recipients and runs the given runnable, unless the recipients
     * do not allow sending the unsent content; then a confirm dialog is shown instead.
     */
    private void runIfRecipientsValid(final Runnable runnable) {
        postDelayedRefresh();

        // Pending recipient input is flushed first so the checks below see it.
        if (recipientsEditor != null)
            recipientsEditor.flushPending();
        // Nothing worth saving: run without a dialog. If the conversation holds only blocked
        // messages or none, any saved draft is discarded first.
        if (mWorkingMessage.isWorthSaving() == false) {
            if (mConversation.getMessageCount() - mConversation.getBlockMessageCount() == 0) {
                mWorkingMessage.discardIfSaved();
            }
            runnable.run();
            return;
        }
        // exitRequested is set before the runnable runs when recipients are hidden or allow
        // sending for the current SMS/MMS flags. Otherwise the user must confirm.
        if (!isRecipientsEditorVisible()
                || recipientsGrid.isSendAllowed(mWorkingMessage.hasMmsFlags())) {
            exitRequested = true;
            runnable.run();
            return;
        }
        MessageUtils.showConfirmDialog(ComposeMessageActivity.this,
                new ExitToMainClickListener(ComposeMessageActivity.this),
                new ComposeDiscardClickListener(this));
    }

    /**
     * Returns true if the part's data is not read from a file stream; a file stream
     * part is logged as not added and gives false, as does any stream error.
     */
    private boolean isDrmContentPart(PduPart part) {
        Uri uri = part.getDataUri();
        InputStream input = null;
        boolean result;
        try {
            input = mContentResolver.openInputStream(uri);
            if (input instanceof FileInputStream) {
                // The part's name falls back to the filename, then to the content location.
                byte[] location = part.getName();
                if (location == null) {
                    location = part.getFilename();
                }
                if (location == null) {
                    location = part.getContentLocation();
                }
                String fileName = new String(location);
                int index = fileName.indexOf(".");
                if (index == -1) {
                    new String(part.getContentType());
                } else {
                    fileName.substring(0, index);
                }
                MmsLog.w("ComposeMessageActivity", "unable to add file " + uri + " to DrmProvider");
                result = false;
            } else {
                result = true;
            }
        } catch (IOException e) {
            MmsLog.e("ComposeMessageActivity", "IOException caught while opening or reading stream", e);
            result = false;
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    MmsLog.e("ComposeMessageActivity", "IOException caught while closing stream", e);
                    // A failed close makes the result false, even when the stream opened as a
                    // non-file stream.
                    return false;
                }
            }
        }
        return result;
    }

    /**
     * Pick an attachment of the given type to add to the message. <br />
     * <br />
     * @param type The type of the attachment.
     * @param replace True if replacing an existing attachment of the same
     *                type. False otherwise.
     */
    private void pickAttachment(final int type, final boolean replace) {
        Context context = getApplicationContext();
        SlideshowModel slideshow = mWorkingMessage.getSlideshow();
        int totalSize = 0;
        int currentSlideSize = 0;
        // Both sizes stay 0 without a slideshow or a composer layout.
        if (slideshow != null && composerLayout != null) {
            totalSize = slideshow.getTotalSize();
            // The replaced media's size is counted only when replacing with a focused slide and a
            // known media type. Cases 1, 2 and 3 read image, audio and video.
            if (replace && focusSlideIndex != -1 && selectedMediaType != -1) {
                SlideModel slide = slideshow.getSlide(getContextMenuFocusPage());
                if (slide != null) {
                    switch (selectedMediaType) {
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

        // Replacing inside a slideshow goes straight to launchAttachIntent and skips the
        // permission checks below.
        if (replace && slideshow != null) {
            launchAttachIntent(type, totalSize, currentSlideSize);
        } else {
            MmsLog.d("ComposeMessageActivity", "Attach Type= " + type);
            switch (type) {
            case 0:
                // Without permission, the request is made and its time recorded, and the picker is
                // not started on this call.
                if (!PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 126);
                    // Request times are kept per kind: camera in cameraPermissionRequestTime,
                    // video capture in lastCameraPermissionTime, audio in
                    // audioPermissionRequestTime, the rest here.
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.startImagePicker(this, 100);
                break;
            case 1:
                // The camera needs both camera and storage permission; missing either one triggers
                // the request.
                if (!PermissionUtils.hasCameraPermission(context) || !PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(PermissionUtils.getUngrantedPermissions(context,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}), 101);
                    cameraPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.startCamera(this, 101);
                break;
            case 2:
                MessageUtils.startContactPicker(this, 102);
                break;
            case 3:
                // The limit is computed before the permission check. A limit of zero or less shows
                // a toast and starts nothing.
                videoSizeLimit = computeAttachmentSizeLimit(totalSize, currentSlideSize);
                if (videoSizeLimit > 0) {
                    if (!PermissionUtils.hasCameraPermission(context) || !PermissionUtils.hasStoragePermission(context)) {
                        requestPermissions(PermissionUtils.getUngrantedPermissions(context,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}), 103);
                        lastCameraPermissionTime = SystemClock.elapsedRealtime();
                        break;
                    }
                    MessageUtils.startVideoCapture(this, 103, videoSizeLimit);
                } else {
                    Toast.makeText(this,
                        getString(com.teltario.message.R.string.message_too_big_for_video),
                        Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (!PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 104);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.startVideoPicker(this, 104);
                break;
            case 5:
                // The limit is stored before the permission check, so it is set even when
                // recording does not start on this call.
                audioSizeLimit = computeAttachmentSizeLimit(totalSize, currentSlideSize);
                if (!PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(PermissionUtils.getUngrantedPermissions(context,
                            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}), 105);
                    audioPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.startAudioRecorder(this, 105, audioSizeLimit);
                break;
            case 7:
                if (!PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 106);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.startRingtonePicker(this, 106);
                break;
            case 8:
                if (!PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.startVCardPicker(this, 107);
                break;
            case 9:
                attachFromOtherSource();
                break;
            case 10:
                if (!PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.startFilePicker(this, 100);
                break;
            case 11:
                MessageUtils.startRingtonePicker(this, 123);
                break;
            default:
                break;
            }
        }
    }

    final void appendAudio(Uri audio, boolean append, int type) {
        MmsLog.d("ComposeMessageActivity", "append=" + append + ", uri=" + audio + ", page=" + type);
        MessageUtils.showAttachResult(this,
                mWorkingMessage.setAttachmentAt(3, audio, append, type), com.teltario.message.R.string.type_audio);
    }
}

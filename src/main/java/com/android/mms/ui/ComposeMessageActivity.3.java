package com.android.mms.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.teltario.message.R;
import com.google.android.mms.pdu.PduPart;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessage;
import com.android.mms.model.SlideshowModel;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.MmsLog;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.UserLeaveListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ComposeMessageActivity extends BaseActivity
        implements View.OnClickListener, Animation.AnimationListener,
        AdapterView.OnItemClickListener, RecipientsListener, ChipsChangeListener, ChipDeleteListener,
        DraftListener, ConversationListener, ItemCheckListener, ComposeCallback, SimStateListener,
        ScreenStateListener, UserLeaveListener {
    private static final String TAG = "ComposeMessageActivity";

    private View mSmsSendButton;
    private View mMmsSendButton;

    private TextView mSendButtonOperationName;

    boolean mMessageQueued;
    private ImageView bottomPanelView;
    private LinearLayout bottomPanel;

    private boolean mPanelHidden = false;
    ComposeMessageEditScrollView composeScrollView;
    public MessageListAdapter messageListAdapter;
    protected MessageListView messageListView;
    ContentResolver mContentResolver;
    Conversation conversation;
    ComposerItemLayout composerLayout;
    EditText mTextEditor;
    TextView mTextCounter;

    private View mBottomPanel;

    EditText mSubjectEditor;
    RecipientsEditor recipientsEditor;

    WorkingMessage mWorkingMessage;

    private String mRecipients;

    protected boolean editable;

    boolean hasUnsentMessage;

    private boolean exitOnSent;
    boolean mHasPendingSend;
    private int mLastSmoothScrollPosition;

    boolean exitRequested;

    private boolean launchingActivity;

    boolean isDestroying = false;
    boolean privateMode = false;

    /**
     * Scrolls to the last row only when the user was already at or near the end, or when force is
     * set. listSizeChange is the change in list height in pixels, for example when the keyboard
     * opens or closes.
     */
    private void smoothScrollToEnd(boolean force, int listSizeChange) {
        int lastItemVisible = messageListView.getLastVisiblePosition();
        int lastItemInList = messageListAdapter.getCount() - 1;

        // A negative position means no rows are laid out or the adapter is empty, so there is
        // nothing to scroll to yet.
        if (lastItemVisible < 0 || lastItemInList < 0) {
            MmsLog.v(TAG, "smoothScrollToEnd: lastItemVisible=" + lastItemVisible +
                        ", lastItemInList=" + lastItemInList + ", mMsgListView not ready");
            return;
        }

        // getChildAt takes a child index, not an adapter position. With first visible 10 and last
        // visible 14, the last child is index 4.
        View lastChildVisible =
                messageListView.getChildAt(lastItemVisible - messageListView.getFirstVisiblePosition());
        int lastVisibleItemBottom = 0;
        int lastVisibleItemHeight = 0;
        if (lastChildVisible != null) {
            lastVisibleItemBottom = lastChildVisible.getBottom();
            lastVisibleItemHeight = lastChildVisible.getHeight();
        }

        MmsLog.v(TAG, "smoothScrollToEnd newPosition: " + lastItemInList +
                    " mLastSmoothScrollPosition: " + mLastSmoothScrollPosition +
                    " first: " + messageListView.getFirstVisiblePosition() +
                    " lastItemVisible: " + lastItemVisible +
                    " lastVisibleItemBottom: " + lastVisibleItemBottom +
                    " lastVisibleItemBottom + listSizeChange: " + (lastVisibleItemBottom + listSizeChange) +
                    " mMsgListView.getHeight() - mMsgListView.getPaddingBottom(): " +
                    (messageListView.getHeight() - messageListView.getPaddingBottom()) +
                    " listSizeChange: " + listSizeChange);

        int listHeight = messageListView.getHeight();
        // A row taller than the list cannot fit. setSelection would show its top, so the branches
        // below use setSelectionFromTop with a negative offset to line up its bottom instead. With
        // list height 800 and row height 1000, the offset is -200.
        boolean isLastItemTooTall = lastVisibleItemHeight > listHeight;

        // True when something changed (the height, or a new last item since the last smooth
        // scroll) and the last row's bottom, moved by the height change, still sits above the
        // bottom padding.
        boolean content_lenth = (listSizeChange != 0 || lastItemInList != mLastSmoothScrollPosition)
                        && lastVisibleItemBottom + listSizeChange <=
                                listHeight - messageListView.getPaddingBottom();
        if (force
                || content_lenth
                || (isLastItemTooTall && lastItemInList == lastItemVisible)) {
            // if these conditions are met, we need to scroll
            if (Math.abs(listSizeChange) > 200) { // must be quite a large change in the list size
                    // significant change in the size of the list, just jump to the bottom.
                    MmsLog.v(TAG, "keyboard state changed. setSelection=" +
                            lastItemInList);
                    if (isLastItemTooTall) {
                        messageListView.setSelectionFromTop(lastItemInList,
                                listHeight - lastVisibleItemHeight);
                    } else {
                        messageListView.setSelection(lastItemInList);
                    }
            } else {
                // More than 20 rows away also jumps straight to the end.
                if (lastItemInList - lastItemVisible > 20) {
                    // if the newPosition is far away from the current position, scroll directly to
                    // the end.
                    MmsLog.v(TAG, "too many to scroll, setSelection=" +
                            lastItemInList);
                    messageListView.setSelection(lastItemInList);
                } else {
                    MmsLog.v(TAG, "smooth scroll to " + lastItemInList);
                    if (isLastItemTooTall) {
                        messageListView.setSelectionFromTop(lastItemInList,
                                listHeight - lastVisibleItemHeight);
                    } else {
                        messageListView.setSelection(lastItemInList);
                    }
                    // Only this branch records the position. The jump branches leave it unchanged,
                    // so a later call with no height change still sees a new last item.
                    mLastSmoothScrollPosition = lastItemInList;
                }
            }
        }
    }

    private boolean isWildcardChar(char c) {
        return c == '*' || c == '%' || c == '$';
    }

    public static boolean processTransactionIntent(Intent intent, Context context) {
        if (TransactionHelper.matches(intent)) {
            TransactionHelper.process(context, 789);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the data of a part to the download folder.
     */
    private boolean copyPart(PduPart part, String fallback) {
        Uri uri = part.getDataUri();
        InputStream input = null;
        FileOutputStream fout = null;
        try {
            input = mContentResolver.openInputStream(uri);
            if (input instanceof FileInputStream) {
                FileInputStream fin = (FileInputStream) input;

                byte[] name = part.getName();
                if (name == null) {
                    name = part.getFilename();
                }
                if (name == null) {
                    name = part.getContentLocation();
                }

                String fileName;
                if (name != null) {
                    fileName = new String(name);
                } else {
                    // Use fallback name.
                    fileName = fallback;
                }
                // Depending on the location, there may be an
                // extension already on the name or not
                File originalFile = new File(fileName);
                // Keeps only the last path segment, so "a/b/photo.jpg" becomes "photo.jpg".
                fileName = originalFile.getName();
                // U+FFFD or '?' means the name did not decode. The filename is tried next, then
                // the content location. If each candidate still holds such a character, the
                // last-segment name from above is used.
                if (fileName.contains("\uFFFD") || fileName.contains("?")) {
                    // We find replacement Char in Name, we need to using another field in PduPart
                    MmsLog.d(TAG, "we findout replacement Char, try fetch other filename in PduPart");
                    if (part.getFilename() != null) {
                        MmsLog.d(TAG, "Try using part.getFilename()");
                        fileName = new String(part.getFilename());
                        if (fileName.contains("\uFFFD") || fileName.contains("?")) {
                            if (part.getContentLocation() != null) {
                                MmsLog.d(TAG, "Try using part.getContentLocation()");
                                fileName = new String(part.getContentLocation());
                                if (fileName.contains("\uFFFD") || fileName.contains("?")) {
                                    MmsLog.d(TAG, "using originalFile Name");
                                    fileName = originalFile.getName();
                                }
                            }
                        }
                    } else {
                        MmsLog.d(TAG, "Try using part.getFilename() fail");
                        if (part.getContentLocation() != null) {
                            MmsLog.d(TAG, "Try using part.getContentLocation()");
                            fileName = new String(part.getContentLocation());
                            if (fileName.contains("\uFFFD") || fileName.contains("?")) {
                                MmsLog.d(TAG, "All try fail, using originalFile Name");
                                fileName = originalFile.getName();
                            }
                        }
                    }
                }
                String dir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
                String extension;
                int index;
                // With no dot, the extension comes from the MIME type, with vCard and vCalendar
                // types mapped by hand. Otherwise extension stays null. With a dot, the split is
                // at the last one: "a.b.jpg" gives base "a.b" and extension "jpg".
                if ((index = fileName.lastIndexOf('.')) == -1) {
                    extension = new String(part.getContentType());
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(extension);
                    if (extension == null) {
                       if (new String(part.getContentType()).equalsIgnoreCase("text/x-vCard")) {
                         extension = "vcf";
                       } else if (new String(part.getContentType()).equalsIgnoreCase("text/x-vCalendar")) {
                         extension = "vcs";
                       }
                    }
                } else {
                    extension = fileName.substring(index + 1, fileName.length());
                    fileName = fileName.substring(0, index);
                }

                // Double quotes, raw or HTML-escaped, are removed from the base name only.
                fileName = fileName.replaceAll("\"", "").replaceAll("&quot;", "");
                MmsLog.d(TAG, "fileName: " + fileName);
                File file = createUniqueFile(dir + fileName, extension);

                // make sure the path is valid
                File dirFile = file.getParentFile();
                // mkdirs returns false when the directory already exists, so the exists check must
                // come first.
                if (!dirFile.exists() && !dirFile.mkdirs()) {
                    MmsLog.e(TAG, "[MMS] copyPart: mkdirs for " + dirFile.getPath()
                            + " failed!");
                    return false;
                }
                fout = new FileOutputStream(file);
                byte[] buffer = new byte[8000];
                int size = 0;
                // read returns -1 at end of stream. Each chunk writes only the bytes actually
                // read.
                while ((size = fin.read(buffer)) != -1) {
                    fout.write(buffer, 0, size);
                }

                // Asks the media scanner to index the new file so other apps can see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        } catch (IOException e) {
            MmsLog.e(TAG, "IOException caught while opening or reading stream", e);
            return false;
        } finally {
            // A return from this finally block replaces the result of the try block. A close
            // failure therefore reports false even after a complete copy.
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    MmsLog.e(TAG, "IOException caught while closing stream", e);
                    return false;
                }
            }
            if (null != fout) {
                try {
                    fout.close();
                } catch (IOException e) {
                    MmsLog.e(TAG, "IOException caught while closing stream", e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The current pair is hidden and unhooked before the fields are pointed at the dual buttons.
     * Otherwise the old buttons would stay visible and clickable. The operator label is cleared in
     * dual mode.
     */
    private void updateSendButtonsDual(boolean requiresMms) {
        mSmsSendButton.setVisibility(View.GONE);
        mSmsSendButton.setOnClickListener(null);
        mMmsSendButton.setVisibility(View.GONE);
        mMmsSendButton.setOnClickListener(null);
        mSmsSendButton = findViewById(R.id.send_button_sms_dual);
        mMmsSendButton = findViewById(R.id.send_button_mms_dual);
        if (requiresMms) {
            mSmsSendButton.setVisibility(View.GONE);
            mMmsSendButton.setVisibility(View.VISIBLE);
        } else {
            mSmsSendButton.setVisibility(View.VISIBLE);
            mMmsSendButton.setVisibility(View.GONE);
        }
        if (mSendButtonOperationName != null) {
            mSendButtonOperationName.setText("");
            mSendButtonOperationName.setVisibility(View.GONE);
        }
        initSendButtons();
    }

    /**
     * Same swap as the dual case, but listeners are attached here. The operator label shows the
     * first active SIM, with slot 0 checked before slot 1, and is hidden when neither is active.
     */
    private void updateSendButtonsSingle(boolean requiresMms) {
        mSmsSendButton.setVisibility(View.GONE);
        mSmsSendButton.setOnClickListener(null);
        mMmsSendButton.setVisibility(View.GONE);
        mMmsSendButton.setOnClickListener(null);
        mSmsSendButton = findViewById(R.id.send_button_sms);
        mSmsSendButton.setOnClickListener(this);
        mMmsSendButton = findViewById(R.id.send_button_mms);
        mMmsSendButton.setOnClickListener(this);
        if (requiresMms) {
            mSmsSendButton.setVisibility(View.GONE);
            mMmsSendButton.setVisibility(View.VISIBLE);
        } else {
            mSmsSendButton.setVisibility(View.VISIBLE);
            mMmsSendButton.setVisibility(View.GONE);
        }
        if (mSendButtonOperationName != null) {
            if (MessageUtils.isMultiSimEnabled()) {
                if (MessageUtils.isSimActive(0)) {
                    mSendButtonOperationName.setText(MessageUtils.getOperatorName(0));
                    mSendButtonOperationName.setVisibility(View.VISIBLE);
                } else if (MessageUtils.isSimActive(1)) {
                    mSendButtonOperationName.setText(MessageUtils.getOperatorName(1));
                    mSendButtonOperationName.setVisibility(View.VISIBLE);
                } else {
                    mSendButtonOperationName.setVisibility(View.GONE);
                }
            } else {
                mSendButtonOperationName.setVisibility(View.GONE);
            }
        }
    }

    final void updateSendMode(boolean onlySwitchComposer) {
        MmsLog.d(TAG, "mWorkingMessage requiresMms=" + mWorkingMessage.hasMmsFlags());
        // Existing composer items are cleared before the layout is rebuilt for MMS or restored to
        // plain SMS text.
        if (composerLayout != null && composerLayout.getChildCount() > 0) {
            composerLayout.resetItems();
        }
        if (mWorkingMessage.hasMmsFlags()) {
            initComposer();
        } else {
            restoreSmsText();
        }
    }

    private void showTextEditor(boolean focus) {
        composerLayout.setVisibility(View.GONE);
        composeScrollView.setVisibility(View.GONE);
        mTextEditor.setVisibility(View.VISIBLE);

        // The text editor takes focus only when asked, or when the recipients editor is absent or
        // unfocused. This avoids pulling focus away from recipient entry.
        if (focus || recipientsEditor== null || !recipientsEditor.hasFocus()) {
            mTextEditor.requestFocus();
        }
        if (bottomPanelView != null) {
            bottomPanelView.setVisibility(View.GONE);
            bottomPanelView.setOnClickListener(null);
        }

        ViewGroup.LayoutParams layoutParams = mTextCounter.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin =
                (int) getResources().getDimension(R.dimen.asus_compose_message_activity_text_counter_margin_top);
            mTextCounter.setLayoutParams(layoutParams);
        }
        // mPanelHidden is true here, so the toggle sets it back to false after the list is shown
        // and the editor is collapsed.
        if (mPanelHidden) {
            messageListView.setVisibility(View.VISIBLE);
            if (composeScrollView != null) {
                composeScrollView.setScrollEnabled(true);
            }
            setEditorExpanded(false);
            mPanelHidden = !mPanelHidden;
        }
    }

    private void saveDraft(boolean backgroundOnly) {
        MmsLog.d(TAG, "saveDraft mIsSmsEnabled:" + editable);
        // Nothing is saved when editing is off, when there is no working message, or when it was
        // already discarded.
        if (!editable) {
            return;
        }

        if (mWorkingMessage == null) {
            MmsLog.d(TAG, "mWorkingMessage is null, skip saveDraft isStopping = " + backgroundOnly);
            return;
        }

        if (mWorkingMessage.isDiscarded()) {
            return;
        }

        // Launching another activity forces a save even when the content is not worth saving.
        // Otherwise an unworthy message is discarded.
        if (launchingActivity || mWorkingMessage.isWorthSaving()) {
            mWorkingMessage.saveDraft(backgroundOnly, !isDestroying);

            if (exitRequested) {
                Toast.makeText(ComposeMessageActivity.this,
                        R.string.message_saved_as_draft,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            MmsLog.d(TAG, "not worth saving, discard WorkingMessage and bail");
            mWorkingMessage.discard();
        }
    }

    /**
     * When point is true and the emergency callback mode property is set, the notice is shown and
     * nothing is sent. If the notice activity is missing, sending goes ahead.
     */
    final void sendMessage(boolean point) {
        if (point) {
            boolean inEcm = Boolean.parseBoolean(
                    SystemProperties.get("ril.cdma.inecmmode"));
            if (inEcm) {
                try {
                    startActivityForResult(new Intent("android.intent.action.ACTION_SHOW_NOTICE_ECM_BLOCK_OTHERS", null),
                            109);
                    return;
                } catch (ActivityNotFoundException e) {
                    MmsLog.e(TAG, "Cannot find EmergencyCallbackModeExitDialog", e);
                }
            }
        }

        boolean toPrivBox = privateMode;
        // mHasPendingSend is set once the send is queued, so a second call does not send the same
        // message again.
        if (!mHasPendingSend) {
            String recipientsInUI;

            String r = conversation.getRecipients().toRecipientString();
            // A recipient mismatch is only logged. The send still uses mRecipients.
            if (!r.equals(mRecipients)) {
                String workingRecipients = mWorkingMessage.getRecipientsString();
                if (!mRecipients.equals(workingRecipients)) {
                    recipientsInUI = MessageUtils.toLogString(mRecipients);
                    String from = MessageUtils.toLogString(r);
                    String to = MessageUtils.toLogString(workingRecipients);
                    String msg = "ComposeMessageActivity.sendMessage" +
                        " recipients in window: \"" + recipientsInUI +
                        "\" differ from recipients from conv: \"" + from +
                        "\" and working recipients: " + to;
                    MmsLog.logWarning(msg, this);
                    MmsLog.w(TAG, msg);
                }
            }

            checkConversationMatch();
            enableBlockListMode();
            // Several recipients (";"-separated) or private mode keep the current mode. A single
            // recipient outside private mode is looked up to decide the box.
            if (privateMode || mRecipients.contains(";")) {
                toPrivBox = privateMode;
            } else {
                toPrivBox = MessageUtils.isPrivateRecipient(this, mRecipients);
            }
            MmsLog.d(TAG, "send message toPrivBox = " + toPrivBox);
            mWorkingMessage.send(mRecipients, toPrivBox);
            hasUnsentMessage = true;
            mHasPendingSend = true;
            disableBlockListMode();
            mMessageQueued = true;
        }

        if (exitOnSent && !dialogInProgress) {
            finish();
        } else if (conversation.getMessageCount() == 0 && toPrivBox && !privateMode) {
            MessageUtils.openPrivateBox(this, 1, true);
            finish();
        }

        int blockMsgCount = conversation.getBlockMessageCount();
        MmsLog.d(TAG, (conversation.getMessageCount() - blockMsgCount) + " history items before sending.");
        MmsLog.d(TAG, "mBottomPanel.getLayoutParams().height = " + mBottomPanel.getLayoutParams().height);

        // A panel expanded to full height is collapsed after sending. The list is restored unless
        // the activity is exiting, and the editor goes back to wrap content.
        if (mBottomPanel != null && mBottomPanel.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            if (composeScrollView != null) {
                composeScrollView.setScrollEnabled(true);
            }
            setEditorExpanded(false);
            if (!exitOnSent) {
                messageListView.setVisibility(View.VISIBLE);
            }
            mPanelHidden = false;
            ViewGroup.LayoutParams layoutParams = mTextEditor.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mTextEditor.setLayoutParams(layoutParams);
            messageListView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.input_text_height_adjusted));
            ((LinearLayout) findViewById(R.id.root)).invalidate();
        }
    }

    /**
     * Both bottom panels fill the parent when expanded and wrap content otherwise. The editor
     * content keeps weight 1 in both states.
     */
    final void setEditorExpanded(boolean expand) {
        LinearLayout editorContent = (LinearLayout) findViewById(R.id.editor_content);
        if (expand) {
            bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mBottomPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (editorContent != null) {
                editorContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
            }
        } else {
            bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mBottomPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (editorContent != null) {
                editorContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
            }
        }
    }

    private void startComposing(boolean subjectFocused) {
        if (MessageUtils.isComposeRestricted()) {
            MessageUtils.showComposeRestrictedNotice();
        } else {
            updateSubjectField(true);
            // Gives the message an empty subject when it has none.
            if (!mWorkingMessage.hasSubject()) {
                mWorkingMessage.setSubject("", true);
            }

            updateSendButtons();

            if (subjectFocused) {
                mSubjectEditor.requestFocus();
            }
            // Runs 100 ms later, after the focus request above.
            mSubjectEditor.postDelayed(new SubjectEditorRunnable(this), 100L);
        }
    }

    private void copyToClipboard(String str) {
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
        ClipboardManager clip = (ClipboardManager) getSystemService("clipboard");
        clip.setPrimaryClip(ClipData.newPlainText(null, str));
    }

    private boolean isAudioMimeType(String mimeType) {
        // A null type counts as not audio.
        return mimeType != null && mimeType.startsWith("audio/");
    }

    /**
     * In MMS mode the vCard is appended to the focused slide. Without MMS flags or a composer, it
     * is added on the UI thread.
     */
    final void addVCard(String vcard) {
        if (mWorkingMessage.hasMmsFlags() && composerLayout != null) {
            try {
                if (!composerLayout.hasFocus()) {
                    composerLayout.requestItemFocus();
                }
                SlideshowModel slideshow = mWorkingMessage.getSlideshow();
                int token = composerLayout.getFocusSlideIndex();
                // A focus index outside the slideshow means there is no slide to append to, so the
                // vCard is dropped and the state logged.
                if (token < 0 || token >= slideshow.size()) {
                    MmsLog.w(TAG, "Unexpected value: addVCard mWorkingMessage.requiresMms() == " +
                            mWorkingMessage.hasMmsFlags());
                    MmsLog.w(TAG, "Unexpected value: addVCard focusSlideIndex == " + token);
                    MmsLog.w(TAG, "Unexpected value: addVCard slideshowModel.size() == " +
                            slideshow.size());
                    return;
                }
                composerLayout.append("\n" + vcard);
            } catch (NullPointerException e) {
                MmsLog.w(TAG, e);
            }
        } else {
            runOnUiThread(new AddVCardRunnable(this, vcard));
        }
    }

    public static Intent createConversationIntent(Context context, long thread_id, boolean
            privateMode) {
        Class activity = MessageUtils.getComposeActivityClass(context);
        Intent conversation = new Intent(context, activity);
        // A thread id of 0 or less yields an intent without a data URI.
        if (thread_id > 0L) {
            conversation.setData(Conversation.threadUri(thread_id, privateMode));
        }
        return conversation;
    }
}

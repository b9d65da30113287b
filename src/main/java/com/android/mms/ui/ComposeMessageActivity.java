package com.android.mms.ui;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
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
import com.android.mms.device.DeviceHelper;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.MmsLog;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.ScreenStateReceiver;
import com.android.mms.util.UserLeaveListener;
import com.android.mms.util.UserLeaveReceiver;
import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ComposeMessageActivity extends BaseActivity
        implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener, RecipientsListener, ChipsChangeListener, ChipDeleteListener,
        DraftListener, ConversationListener, ItemCheckListener, ComposeCallback, SimStateListener, ScreenStateListener, UserLeaveListener {

    private static ContactList sRecipientsCache;
    static final String VIDEO_CONTENT_URI_STRING = MediaStore.Video.Media.getContentUri("external").toString();
    private static final String AUDIO_CONTENT_URI_STRING = MediaStore.Audio.Media.getContentUri("external").toString();
    static final String IMAGE_CONTENT_URI_STRING = MediaStore.Images.Media.getContentUri("external").toString();
    ComposeController mComposeController;
    private ComposeStateTracker mStateTracker;
    private ComposeViewBinder mViewBinder;
    private boolean mIsLoaded;
    private boolean mIsRestored;
    private View mRecipientsPanel;
    private View mBottomPanel;
    EditText mTextEditor;
    ComposeMessageEditScrollView mEditScrollView;
    ComposerItemLayout mComposerItemLayout;
    TextView mTextCounter;
    private View mMmsSendButton;
    private View mSmsSendButton;
    EditText mSubjectEditor;
    AttachmentEditor mAttachmentEditor;
    View mAttachmentView;
    protected MessageListView mMsgListView;
    public MessageListAdapter mMsgListAdapter;
    private CheckableRelativeLayout mSelectAllLayout;
    private CheckBox mSelectAllCheckBox;
    private LinearLayout mSelectionBar;
    private ComposeSelectionHelper mSelectionHelper;
    boolean mSelectionMode;
    RecipientsEditor mRecipientsEditor;
    private ImageButton mRecipientsButton;
    private Bundle mSavedState;
    private String mPendingText;
    private Uri mPendingUri;
    private long mLastClickTime;
    private long mLastSendTime;
    private long mLastUpdateTime;
    private Uri mTempMmsUri;
    private boolean mIsKeyboardOpen;
    private boolean mIsLandscape;
    boolean mSentMessage;
    private boolean mIsRunning;
    private boolean mIsStopped;
    protected boolean mIsPickingContact;
    ViewGroup mAttachmentContainer;
    private RecipientsUpdater mRecipientsUpdater;
    private RecipientsLoader mRecipientsLoader;
    Drawable mSendDrawable;
    private boolean mIsForwarding;
    boolean mNeedReload;
    boolean mScrollOnSend;
    boolean mIsDraftLoaded;
    WorkingMessage mWorkingMessage;
    private AlertDialog mAlertDialog;
    private boolean mIsAlertDialogShowing;
    private int mLastRecipientCount;
    PendingAttachment mPendingAttachment;
    PendingAttachment mSavedAttachment;
    boolean mHasPendingIntent;
    Intent mPendingIntent;
    Uri mPendingAttachmentUri;
    long mPendingThreadId;
    boolean mPendingAttachmentCreateMode;
    private DraftState mDraftState;
    private String mPendingMimeType;
    private int mPendingRequestCode;
    boolean mIsReplying;
    long mLastPermissionRequestTime;
    private long cameraPermissionRequestTime;
    long mLastVoiceRequestTime;
    private long audioPermissionRequestTime;
    private Drawable actionBarDrawable;
    private SoftReference<Bitmap> cachedBackgroundBitmap;
    FixGridLayout mChipsLayout;
    ComposeMessageRecipientScrollView mRecipientScrollView;
    private Menu optionsMenu;
    private AlertDialog mTooManyRecipientsDialog;
    ProgressDialog mAddingRecipientsDialog;
    private DeviceHelper mDeviceHelper;
    private ImageView mContactPhotoView;
    private TextView mSendOperatorName;
    private LinearLayout mComposeContent;
    private HeightAnimation mHeightAnimation;
    private int mPanelHeight;
    private GridView mRecentContactsGrid;
    private ScreenStateReceiver mScreenStateReceiver;
    private UserLeaveReceiver mUserLeaveReceiver;
    ArrayList<Long> mSelectedIds;
    boolean mIsDeleting;
    ContentResolver mContentResolver;
    ProgressDialog mProgressDialog;
    Uri mUri;
    Conversation mConversation;
    /**
     * -100 is used as the marker for a thread id that is not valid.
     */
    long invalidThreadId = -100L;
    ActionMode mActionMode = null;
    boolean mCheckedAll = false;
    boolean mCheckBoxOnError = false;
    int mEditModePosition = -1;
    boolean mDraftDirty = false;
    boolean draftDirty = false;
    private String mLocale = "";
    private int mOrientation = 0;
    private Bitmap backgroundBitmap = null;
    boolean canForwardConversation = false;
    private boolean isDarkTheme = false;
    private boolean editingEnabled = false;
    boolean mShowInputFocus = false;
    private boolean focusOnResume = false;
    Handler mHandler = new ComposeRecipientHandler(this);
    GroupSmsResendTask pendingTask = null;
    int focusSlideIndex = -1;
    int selectedMediaType = -1;
    private IccCardStatusReceiver networkReceiver = null;
    private ActivityUpdateReceiver airplaneModeReceiver = null;
    protected boolean pendingSend = false;
    ContextMenu mContextMenu = null;
    private boolean mShowPanel = true;
    private boolean mPanelHidden = false;
    boolean forceLeavePrivMode = false;
    boolean isQuickReply = false;
    private boolean needsReload = false;
    private boolean draftSavedOnStop = false;
    ContactList pickedContacts = null;
    private StateListDrawable mSmsSendDrawable = null;
    private StateListDrawable mSmsSendDrawableSim2 = null;
    private StateListDrawable focusedStateDrawable = null;
    private StateListDrawable disabledStateDrawable = null;
    private int mCachedAppState = -1;
    PopupWindow mPopupWindow = null;
    int mDisplayHeight = 0;
    HeightAnimation mAttachmentAnimation = null;
    private final View.OnCreateContextMenuListener mMsgListMenuCreateListener = new MessageListMenuCreateListener(this);
    final MenuItem.OnMenuItemClickListener mMsgListMenuClickListener = new MessageListMenuClickListener(this);
    final View.OnCreateContextMenuListener mRecipientMenuCreateListener = new RecipientMenuCreateListener(this);
    final MenuItem.OnMenuItemClickListener mRecipientMenuClickListener = new RecipientMenuClickListener(this);
    final View.OnCreateContextMenuListener mAttachmentMenuCreateListener = new AttachmentMenuCreateListener(this);
    final MenuItem.OnMenuItemClickListener mAttachmentMenuClickListener = new AttachmentMenuClickListener(this);
    final Handler mUiHandler = new ComposeUiHandler(this);
    final Handler mSendHandler = new SendHandler(this);
    private final View.OnKeyListener mSubjectKeyListener = new SubjectKeyListener(this);
    Runnable mResetMessageRunnable = new ResetMessageRunnable(this);
    private final TextWatcher mTextEditorWatcher = new TextEditorWatcher(this);
    private final View.OnCreateContextMenuListener mTextEditorMenuCreateListener = new TextEditorMenuCreateListener(this);
    ArrayList<Intent> mPendingIntents = null;
    int mPendingIntentIndex = 0;
    private final IntentFilter mProgressStatusFilter = new IntentFilter("com.android.mms.PROGRESS_STATUS");
    private final BroadcastReceiver mProgressStatusReceiver = new ProgressStatusReceiver(this);
    private final IntentFilter mDownloadFinishFilter = new IntentFilter("com.teltario.message.download_finish");
    private final BroadcastReceiver mDownloadFinishReceiver = new DownloadFinishReceiver(this);
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ComposeLayoutListener(this);
    Runnable mUpdateViewRunnable = new UpdateViewRunnable(this);
    final Runnable mScrollToBottomRunnable = new ScrollToBottomRunnable(this);
    final ComposeEventListener mComposeEventListener = new ComposeEventHandler(this);
    private Runnable mRecipientsRunnable = new RecipientsRunnable(this);
    private final TextWatcher mRecipientsWatcher = new RecipientsWatcher(this);
    private final TextWatcher mSubjectTextWatcher = new SubjectTextWatcher(this);
    boolean mIsSending = false;
    private final MessageListItemListener mMessageListItemListener = new MessageListItemCallback(this);
    Cursor mCursor = null;
    boolean mIsQueryRunning = false;
    private MessageLoadTask mMessageLoadTask = null;
    Runnable mLoadRunnable = new LoadRunnable(this);
    private View.OnKeyListener mRecipientsKeyListener = new RecipientsKeyListener(this);

    /**
     * The text is handed to the UI thread because the editor may only be changed there. The uri
     * must not be null, since it is logged before it is read.
     */
    private void loadSelectedText(Uri uri) {
        MmsLog.d("ComposeMessageActivity", "Text_Selected=" + uri.toString());
        MmsLog.d("ComposeMessageActivity", "Uri=" + uri.toString() + " uri.getpath=" + uri.getPath());
        String text = MessageUtils.getTextFromUri(uri);
        runOnUiThread(new SelectedTextRunnable(this, text));
    }

    /**
     * Returns false only when the PDU body cannot be loaded. Once it loads, the result starts true
     * and is ANDed with isDrmContentPart for each DRM part, so a body with no DRM parts gives
     * true. Because &= does not short-circuit, every DRM part is still checked after one fails.
     */
    private boolean copyToDrmProvider(long msgId){
        boolean copyOK = false;
        PduBody pb = null;
        try {
            pb = SlideshowModel.loadPduBody(ComposeMessageActivity.this, ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId));
        } catch (MmsException e) {
            MmsLog.e("ComposeMessageActivity", "copyToDrmProvider can't load pdu body: " + msgId);
        }
        if (pb != null) {
            int partsNum = pb.getPartsNum();
            copyOK = true;
            for (int i = 0; i < partsNum; i++) {
                PduPart part = pb.getPart(i);
                if (ContentType.isDrmType(new String(part.getContentType()))){
                    copyOK &=  isDrmContentPart(part);
                }
            }
        }
        return copyOK;
    }

    /**
     * Returns the MMS date in milliseconds, or -1 when the URI is null, the query gives no cursor,
     * or the result is not exactly one row. The DATE column is in seconds, so 1000 becomes
     * 1000000.
     */
    private long getMessageDate(final Uri uri) {
        if (uri != null) {
            Cursor cursor =SqliteWrapper.query(ComposeMessageActivity.this, mContentResolver, uri,
                            new String[] { Telephony.BaseMmsColumns.DATE }, null, null, null);
            if (cursor != null) {
                try {
                    if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                        return cursor.getLong(0) * 1000L;
                    }
                } finally {
                    // Closes the cursor on every path, including the early return.
                    cursor.close();
                }
           }
        }
        return -1;
    }

    /**
     * Returns readPartText of the first DRM part only. Returns null when the body cannot be loaded
     * or has no DRM part.
     */
    private String getDrmMimeType(long msgId){
        String result = null;
        PduBody pb = null;
        try {
            pb = SlideshowModel.loadPduBody(this, ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId));
        } catch (MmsException e) {
            MmsLog.e("ComposeMessageActivity", "getDrmMimeType can't load pdu body: " + msgId);
        }
        if (pb != null) {
            int partsNum = pb.getPartsNum();
            for (int i = 0; i < partsNum; i++) {
                PduPart part = pb.getPart(i);
                if (ContentType.isDrmType(new String(part.getContentType()))){
                    return readPartText(part);
                }
            }
         }
         return result;
    }

    /**
     * Get the string resource id of saving ringtone
     * @param msgId
     * @return string resource id
     */
    private int getRingtoneSaveStringId(long msgId){
        // A result of 0 means no string applies: either the DRM part is not audio or no DRM part
        // was found.
        int ringToneId = 0;
        String mimeType = getDrmMimeType(msgId);
        if (isAudioMimeType(mimeType)) {
            ringToneId = com.teltario.message.R.string.save_ringtone;
        }
        return ringToneId;
    }

    /**
     * Pulls the body= parameter out of a mailto-style URI, e.g. "mailto:x?subject=a&body=hi".
     * Returns null when the URI is null, has no '?', has no body= parameter, or decoding fails.
     */
    private String getBodyFromMailto(Uri uri) {
        String bodyContent = null;
        if (uri != null) {
            String contentValue = uri.getSchemeSpecificPart();
            if (contentValue.contains("?")) {
                String[] parts = contentValue.substring(contentValue.indexOf('?') + 1).split("&");
                for (String part : parts) {
                    if (part.startsWith("body=")) {
                        try {
                            String bodyPart = part.substring(5);
                            // If the body has a '%' but no "%25", each '%' is first escaped to
                            // "%25" so it decodes to a literal '%'. For example, "100%" gives
                            // "100%" and "a%20b" gives "a%20b". A body that already contains "%25"
                            // is decoded as is, so "a%25b" gives "a%b" and "a%20b%25" gives "a
                            // b%".
                            return URLDecoder.decode(
                                    ((bodyPart.indexOf("%") != -1)
                                            && (bodyPart.indexOf("%25") == -1) ? bodyPart.replace("%", "%25")
                                            : bodyPart), "UTF-8");
                        } catch (UnsupportedEncodingException e) { // Do nothing
                        }
                    }
                }
            }
        }
        return bodyContent;
    }

    /**
     * Returns true if neither the number nor the name of the chip starts
     * with a wildcard character.
    */
    private boolean isNotWildcardStart(Contact contactChips) {
        // An empty number or name counts as not starting with a wildcard. The isEmpty checks also
        // keep charAt(0) from running on an empty string. Both fields must pass for the result to
        // be true.
        String name = contactChips.getName();
        if ((TextUtils.isEmpty(contactChips.getNumber())
                || !isWildcardChar(contactChips.getNumber().charAt(0)))
                && (TextUtils.isEmpty(name) || !isWildcardChar(name.charAt(0)))) {
            return true;
        }
        return false;
    }

    /**
     * Same result rule as copyToDrmProvider: false only if the body fails to load, and true when
     * no part is image, video, audio, vCard or vCalendar. &= does not short-circuit, so a failed
     * part does not stop the remaining parts from being copied.
     */
    private boolean copyMedia(long msgId){
        boolean copyOK = false;
        PduBody pb = null;
        try {
            pb = SlideshowModel.loadPduBody(ComposeMessageActivity.this,
                    ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId));
        } catch (MmsException e) {
            MmsLog.e("ComposeMessageActivity", "copyMedia can't load pdu body: " + msgId);
        }
        if (pb != null) {
            int partsNum = pb.getPartsNum();
            copyOK = true;
            for (int i = 0; i < partsNum; i++) {
                PduPart part = pb.getPart(i);
                String type = new String(part.getContentType());
                if (ContentType.isImageType(type) || ContentType.isVideoType(type)
                        || ContentType.isAudioType(type)
                        || ContentType.getAudioTypes().contains(type)
                        || ContentType.TEXT_VCARD.equalsIgnoreCase(type)
                        || ContentType.TEXT_VCALENDAR.equalsIgnoreCase(type)) {
                    // The message id is passed as lowercase hex without padding, e.g. msgId 255
                    // gives "ff", so every part of one message gets the same value.
                    copyOK &= copyPart(part, Long.toHexString(msgId));
                }
            }
        }
        return copyOK;
    }


    /**
     * CLEAR_TASK together with NEW_TASK empties the current task, so the conversation list becomes
     * its root. This activity is then finished.
     */
    final void goToConversationList(long threadId) {
        Intent intent = new Intent(this, ConversationListPad.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("thread_id", threadId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dds", true);
        intent.setData(getIntent().getData());
        String quickDialString = getIntent().getStringExtra("quick_dialog_text");
        // The quick dialog text is forwarded only when it is non-empty, so the extra is absent
        // otherwise.
        if (!TextUtils.isEmpty(quickDialString)) {
            intent.putExtra("quick_dialog_text", quickDialString);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Returns true at the first image, video, audio or DRM part. A body that fails to load, or has
     * none of these parts, gives false.
     */
    private boolean haveSomethingCanSlideShow (long msgId) {

        PduBody pb = null;
        try {
            pb = SlideshowModel.loadPduBody(ComposeMessageActivity.this,
                    ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId));
            } catch (MmsException e) {
                MmsLog.e("ComposeMessageActivity", "haveSomethingCanSlideShow can't load pdu body: " + msgId);
        }
        if (pb != null) {
            int partsNum = pb.getPartsNum();
            for (int i = 0; i < partsNum; i++) {
                PduPart part = pb.getPart(i);
                String type = new String(part.getContentType());
                MmsLog.e("ComposeMessageActivity", "[CMA] haveSomethingCanSlideShow: part[" + i + "] "
                        + "contentType=" + type);
                if (ContentType.isImageType(type) || ContentType.isVideoType(type)
                        || ContentType.isAudioType(type)
                        || ContentType.getAudioTypes().contains(type)
                        || ContentType.isDrmType(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the dark or the default colors to the compose panels.
     */
    private void applyThemeColors(boolean hasCustom) {
        // The dark branch assumes bottomPanel, mTextCounter and mRecipientsPanel exist. The
        // divider, the text editor and the per-SIM operator labels are each null-checked.
        View composeContent = findViewById(com.teltario.message.R.id.compose_content);
        LinearLayout bottomPanel = (LinearLayout) findViewById(com.teltario.message.R.id.bottom_panel);
        View divider = findViewById(com.teltario.message.R.id.divier_border);
        Resources res = getResources();
        if (MmsConfig.isDarkThemeEnabled(this)) {
            bottomPanel.setBackgroundColor(res.getColor(com.teltario.message.R.color.asus_compose_message_activity_bottom_panel_background_dark));
            mTextCounter.setTextColor(res.getColor(com.teltario.message.R.color.asus_message_textcolor_compose_message_activity_text_counter_dark));
            mRecipientsPanel.setBackgroundColor(res.getColor(com.teltario.message.R.color.asus_compose_new_message_fragment_recipients_panel_background_dark));
            if (divider != null) {
                divider.setBackgroundColor(res.getColor(com.teltario.message.R.color.asus_compose_new_message_fragment_horizontal_divider_color_dark));
            }
            if (mTextEditor != null) {
                mTextEditor.setTextColor(res.getColor(com.teltario.message.R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
            }
            // Looked up lazily, so the first dark-theme call can run before this field is set
            // elsewhere.
            if (mSendOperatorName == null) {
                mSendOperatorName = (TextView) findViewById(com.teltario.message.R.id.send_button_operation_name);
            }
            mSendOperatorName.setTextColor(res.getColor(com.teltario.message.R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
            TextView smsSim1OperatorName = (TextView) findViewById(com.teltario.message.R.id.send_button_sms_sim1_operation_name);
            if (smsSim1OperatorName != null) {
                smsSim1OperatorName.setTextColor(res.getColor(com.teltario.message.R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
            }
            TextView smsSim2OperatorName = (TextView) findViewById(com.teltario.message.R.id.send_button_sms_sim2_operation_name);
            if (smsSim2OperatorName != null) {
                smsSim2OperatorName.setTextColor(res.getColor(com.teltario.message.R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
            }
            TextView mmsSim1OperatorName = (TextView) findViewById(com.teltario.message.R.id.send_button_mms_sim1_operation_name);
            if (mmsSim1OperatorName != null) {
                mmsSim1OperatorName.setTextColor(res.getColor(com.teltario.message.R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
            }
            TextView mmsSim2OperatorName = (TextView) findViewById(com.teltario.message.R.id.send_button_mms_sim2_operation_name);
            if (mmsSim2OperatorName != null) {
                mmsSim2OperatorName.setTextColor(res.getColor(com.teltario.message.R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
            }
        } else {
            // The content background is replaced only when there is no custom image, so a custom
            // background is not covered. The dark branch leaves it unchanged either way.
            if (!hasCustom) {
                composeContent.setBackgroundResource(com.teltario.message.R.drawable.asus_message_compose_message_activity_background);
            }
            bottomPanel.setBackgroundResource(com.teltario.message.R.drawable.asus_message_compose_message_activity_bottom_panel_background);
            mTextCounter.setTextColor(res.getColor(com.teltario.message.R.color.asus_message_textcolor_compose_message_activity_text_counter));
            mRecipientsPanel.setBackgroundResource(com.teltario.message.R.drawable.asus_message_compose_new_message_fragment_recipients_panel_background);
            if (divider != null) {
                divider.setBackgroundColor(res.getColor(com.teltario.message.R.color.asus_compose_new_message_fragment_horizontal_divider_color));
            }
        }
    }

    /**
     *change activity background depending on setting
     */
    private void updateBackground(boolean isClearCache) {
        boolean isCustomBackgroundEnabled = MessageUtils.hasCustomBackground(ComposeMessageActivity.this);
        if (!isCustomBackgroundEnabled) {
            if (!MessageUtils.isDefaultBackground(ComposeMessageActivity.this)) {
                updatePanelBackground();
                applyThemeColors(isCustomBackgroundEnabled);
            }

            // With no custom background, the window background is cleared and the old bitmap is
            // recycled. The panels are recolored only when the setting is not the default
            // background.
            getWindow().setBackgroundDrawable(null);
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
        } else {
            applyThemeColors(isCustomBackgroundEnabled);
            // The custom image is loaded only when clearBackgroundPref returns true. The landscape
            // and portrait images are kept in separate files under getFilesDir().
            if (clearBackgroundPref(ComposeMessageActivity.this, isClearCache)) {
                updatePanelBackground();
                File file = null;
                BitmapDrawable  bitmapDrawable    = null;
                String fileName = null;
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fileName = ComposeMessageBackgroundSettingsActivity.getConversationBgLandscapeFileName(ComposeMessageActivity.this);
                } else {
                    fileName = ComposeMessageBackgroundSettingsActivity.getConversationBgFileName(ComposeMessageActivity.this);
                }
                file = new File(this.getFilesDir(), fileName);

                if (file != null && file.exists()) {

                    FileInputStream fin = null;
                    int retry = 1;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // On OutOfMemoryError, retry with a doubled sample size
                    while (true) {
                        try {

                            // Recycles the bitmap from an earlier call or a failed attempt before
                            // decoding again, so two full bitmaps are never held at once.
                            if (backgroundBitmap != null) {
                                backgroundBitmap.recycle();
                                backgroundBitmap = null;
                            }
                            opts.inSampleSize = retry;
                            fin = new FileInputStream(file);
                            backgroundBitmap = BitmapFactory.decodeStream(fin, null, opts);
                            bitmapDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
                            // Makes the compose content transparent so the window background set
                            // next shows through it.
                            mComposeContent.setBackgroundColor(0);
                            getWindow().setBackgroundDrawable(bitmapDrawable);
                            break;
                        } catch (FileNotFoundException ex) {
                            MmsLog.v("ComposeMessageActivity", "FileNotFoundException, ex = " + ex);
                            // A missing file leaves the window background as it was before this
                            // call.
                            break;
                        } catch (OutOfMemoryError ex) {
                            retry <<= 1;
                            MmsLog.v("ComposeMessageActivity", "OutOfMemoryError, ex = " + ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only large screens are changed. In landscape, isLandscapeDifference hides the recipients
     * panel. In every other case the bottom panel visibility is recomputed.
     */
    final void updateLayoutForScreen(boolean isLandscapeDifference) {
        Configuration config = getResources().getConfiguration();
        int orientation = config.orientation;
        boolean isLargeScreen = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isLargeScreen) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //in landscape mode
                if (isLandscapeDifference) {
                    mRecipientsPanel.setVisibility(View.GONE);
                } else {
                    updateBottomPanelVisibility();
                }
            } else {
                //in portrait mode
                updateBottomPanelVisibility();
            }
        }
    }

    final void updateSubjectField(boolean showSubjectEditor) {
        MmsLog.d("ComposeMessageActivity", "" + showSubjectEditor);
        // The subject editor is looked up only when it is about to be shown, and its length filter
        // is installed only once, on that first lookup. Hiding it before it has been looked up
        // does nothing.
        if (mSubjectEditor == null) {
            if (!showSubjectEditor) {
                return;
            }
            mSubjectEditor = (EditText)findViewById(com.teltario.message.R.id.subject);
            mSubjectEditor.setFilters(new InputFilter[] {new SignatureLengthFilter (this, MmsConfig.getMaxSubjectLength())});
        }
        mSubjectEditor.setOnKeyListener(showSubjectEditor ? mSubjectKeyListener : null);
        // Removed first so the watcher is never attached twice when the editor is shown
        // repeatedly. It is attached before setText, so it also receives the text loaded here.
        mSubjectEditor.removeTextChangedListener(mSubjectTextWatcher);
        if (showSubjectEditor) {
            mSubjectEditor.addTextChangedListener(mSubjectTextWatcher);
        }
        mSubjectEditor.setText(mWorkingMessage.getSubject());
        mSubjectEditor.setVisibility(showSubjectEditor ? View.VISIBLE : View.GONE);
        // The recipients button is hidden whenever the recipients editor is not visible. It is
        // never made visible here.
        if (!isRecipientsEditorVisible()) {
            if (null != mRecipientsButton) {
                mRecipientsButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True selects the SMS send button and false selects the MMS one. The returned view may be
     * null if that button was never set. Only the chosen button stays visible.
     */
    final View switchEditorPanel(boolean currentSendButtonType) {
        View currentSendButton = null;
        if (currentSendButtonType) {
            currentSendButton = mSmsSendButton;
        } else {
            currentSendButton = mMmsSendButton;
        }
        if (currentSendButtonType) {
            if (null != mMmsSendButton) {
                mMmsSendButton.setVisibility(View.GONE);
            }
            if (null != mSmsSendButton) {
                mSmsSendButton.setVisibility(View.VISIBLE);
            }
            updateMmsSize();
        } else {
            if (null != mSmsSendButton) {
                mSmsSendButton.setVisibility(View.GONE);
            }
            if (null != mMmsSendButton) {
                mMmsSendButton.setVisibility(View.VISIBLE);
            }
            if (null != mTextEditor) {
                // For MMS the enter key reports the done action without showing it on the
                // keyboard. The SMS branch leaves the IME options unchanged.
                mTextEditor.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            }
        }

        return currentSendButton;
    }
}

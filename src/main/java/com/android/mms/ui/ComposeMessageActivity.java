/*
 * Runs the screen that shows one conversation's messages and composes a reply or a new message. A
 * Conversation is chosen from the launching intent or from saved state, its messages are queried
 * into a list adapter, and a WorkingMessage holds the draft text, subject, recipients and
 * slideshow. Text edits, picked attachments and recipient chips all update that WorkingMessage,
 * and each change re-runs the checks that swap the SMS text editor for the MMS composer and enable
 * the send buttons for one or two SIMs. onStart loads messages and draft, onStop saves the draft
 * and closes cursors, and many helper objects receive this activity and read or write its
 * package-visible fields.
 */
package com.android.mms.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.ContentRestrictionException;
import com.android.mms.ExceedMessageSizeException;
import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.TempFileProvider;
import com.android.mms.UnsupportContentTypeException;
import com.android.mms.analytics.PreferenceUtils;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.ChipsUtils;
import com.android.mms.chips.ContactEntry;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessage;
import com.android.mms.model.AudioModel;
import com.android.mms.model.ImageModel;
import com.android.mms.model.LayoutModel;
import com.android.mms.model.MediaModel;
import com.android.mms.model.RestrictionDialog;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.model.VideoModel;
import com.android.mms.observer.CacheInvalidationObserver;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.ui.custom.CustomSendButtonWithTheme;
import com.android.mms.util.AddressUtils;
import com.android.mms.util.AttachmentHelper;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.DialogUtils;
import com.android.mms.util.DoItLaterHelper;
import com.android.mms.util.DoItLaterUtils;
import com.android.mms.util.MmsDialogs;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.android.mms.util.PhoneFormatterHelper;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.ScreenStateReceiver;
import com.android.mms.util.UserLeaveListener;
import com.android.mms.util.UserLeaveReceiver;
import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * The activity implements the listener interfaces itself, so chip changes, draft events,
 * conversation updates, SIM state, screen state and user-leave broadcasts all call back into this
 * one object. The receivers for screen state, user leave and SIM state are given this object with
 * addListener when they are created.
 */
public class ComposeMessageActivity extends BaseActivity
        implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener, RecipientsListener, ChipsChangeListener, ChipDeleteListener,
        DraftListener, ConversationListener, ItemCheckListener, ComposeMessageMultiChoiceModeListener.ActionModeChangedListener, SimStateListener, ScreenStateListener, UserLeaveListener {

    /**
     * Static, so every instance of this activity shares it. getRecipients creates it empty on
     * first use and returns it instead of the conversation's list while the recipients editor is
     * visible.
     */
    private static ContactList sRecipientsCache;
    static final String VIDEO_CONTENT_URI_STRING = MediaStore.Video.Media.getContentUri("external").toString();
    private static final String AUDIO_CONTENT_URI_STRING = MediaStore.Audio.Media.getContentUri("external").toString();
    static final String IMAGE_CONTENT_URI_STRING = MediaStore.Images.Media.getContentUri("external").toString();
    private boolean mIsLoaded;
    private boolean mIsRestored;
    /**
     * Panel that holds the recipients editor and the subject. initRecipientsEditor makes it
     * visible, updateBottomPanelVisibility hides it when neither the subject nor the recipients
     * editor is visible, and updateLayoutForScreen may hide it in landscape on large screens.
     */
    View mRecipientsPanel;
    private LinearLayout mBottomPanel;
    /**
     * Plain text editor used while the message has no MMS flags. showTextEditor makes it visible
     * and hides the composer, and showComposerViews does the reverse, so only one of the two is
     * shown at a time.
     */
    EditText mTextEditor;
    // Views
    ComposerItemLayout composerLayout;
    /**
     * In MMS mode updateMmsSize writes the message size in kilobytes here instead of the character
     * count.
     */
    TextView mTextCounter;          // Shows the number of characters used in text editor
    /**
     * These two fields first point at the single-SIM buttons from initViews. updateSendButtonsDual
     * repoints them at the dual-SIM views and updateSendButtonsSingle points them back, so onClick
     * compares the clicked view against whatever the last of those calls stored.
     */
    private View mMmsSendButton;
    private View mSmsSendButton;
    /**
     * Looked up lazily by showSubjectEditor, so it stays null until a subject is first shown;
     * every user checks it for null.
     */
    EditText mSubjectEditor;    // Text editor for MMS subject
    AttachmentEditor mAttachmentEditor;
    View mAttachmentView;
    protected MessageListView messageListView;   // ListView for messages in this conversation
    public MessageListAdapter messageListAdapter; // and its corresponding ListAdapter
    private LinearLayout mSelectionBar;
    boolean mSelectionMode;
    // This view is the real Editor view that is an AutoCompleteTextView
    RecipientsEditor recipientsEditor;
    private ImageButton mRecipientsButton;
    private Bundle mSavedState;
    private String mPendingText;
    private Uri mPendingUri;
    private long mLastClickTime;
    private long mLastSendTime;
    private long mLastUpdateTime;
    Uri mForwardDraftUri;
    private boolean mIsKeyboardOpen;
    boolean mSentMessage;
    private boolean mIsRunning;
    private boolean mIsStopped;
    protected boolean mIsPickingContact;
    View mAttachmentContainer;
    Drawable mSendDrawable;
    private boolean mIsForwarding;
    boolean mNeedReload;
    boolean mScrollOnSend;
    boolean mIsDraftLoaded;
    /**
     * The message being composed. initialize, loadDraft, loadMessageFromUri and resetMessage
     * replace the object instead of clearing it, so helpers read this field each time rather than
     * keeping an older reference.
     */
    WorkingMessage mWorkingMessage;
    private AlertDialog mAlertDialog;
    private boolean mIsAlertDialogShowing;
    private int mLastRecipientCount;
    PendingAttachment mPendingAttachment;
    boolean mHasPendingIntent;
    Intent mPendingIntent;
    /**
     * Stored by addSharedAttachment before storage permission is requested with code 97, together
     * with mPendingAttachmentCreateMode, so onRequestPermissionsResult can add the same image in
     * the same append or replace mode once permission is held.
     */
    Uri mPendingAttachmentUri;
    long mPendingThreadId;
    boolean mPendingAttachmentCreateMode;
    private String mPendingMimeType;
    private int mPendingRequestCode;
    boolean mIsReplying;
    /**
     * Elapsed real time of the last storage permission request. onRequestPermissionsResult opens
     * the app's system settings page when a denial arrives less than 250 ms after this time.
     */
    long mLastPermissionRequestTime;
    /**
     * Same role as mLastPermissionRequestTime, but for the camera and storage request made with
     * code 101 when taking a picture.
     */
    private long cameraPermissionRequestTime;
    long mLastVoiceRequestTime;
    /**
     * Same role as mLastPermissionRequestTime, but for the record-audio request made with code
     * 105.
     */
    private long audioPermissionRequestTime;
    private Drawable actionBarDrawable;
    /**
     * Scaled avatar bitmap shown as the action bar icon. It is held through a SoftReference, and
     * onDestroy recycles it only when the reference still returns the bitmap.
     */
    private SoftReference<Bitmap> cachedBackgroundBitmap;
    /**
     * The menu last built by onPrepareOptionsMenu. updateOptionsMenu removes the call item, id 5,
     * from it once there is no single callable recipient.
     */
    private Menu optionsMenu;
    private AlertDialog mTooManyRecipientsDialog;
    /**
     * Built on first use by getAddingRecipientsDialog as an indeterminate dialog that the user
     * cannot cancel.
     */
    ProgressDialog mAddingRecipientsDialog;
    private ImageView mContactPhotoView;
    private TextView mSendButtonOperationName;
    private LinearLayout mComposeContent;
    // for recent contacts
    private GridView mRecentContactsGrid;
    ArrayList<Long> mSelectedIds;
    boolean mIsDeleting;
    ContentResolver mContentResolver;
    ProgressDialog mProgressDialog;
    Uri mUri;
    Conversation conversation;      // Conversation we are working in
    long invalidThreadId = -100L;
    ActionMode mActionMode = null;
    boolean mCheckedAll = false;
    boolean mCheckBoxOnError = false;
    int mEditModePosition = -1;
    boolean mDraftDirty = false;
    boolean draftDirty = false;
    /**
     * Display language captured in onCreate. onConfigurationChanged compares the new language with
     * it, ignoring case, and recreates the activity after one second when they differ.
     */
    private String mLocale = "";
    /**
     * Last orientation seen. The custom background has separate portrait and landscape files, so
     * onConfigurationChanged calls updateBackground when this value changes, and updateBackground
     * picks the file from it.
     */
    private int mOrientation = 0;
    /**
     * The decoded custom background. It is recycled before every reload attempt, when the custom
     * background is turned off, and in onDestroy.
     */
    private Bitmap backgroundBitmap = null;
    boolean canForwardConversation = false;
    /**
     * Theme picked in onCreate. onResume recreates the activity when the dark mode setting no
     * longer matches it.
     */
    private boolean isDarkTheme = false;
    /**
     * Set in onPause when the editor holds only whitespace and a signature is enabled. When
     * onResume then finds empty working text, it clears the text instead of putting the signature
     * back.
     */
    private boolean editingEnabled = false;
    boolean mShowInputFocus = false;
    /**
     * Copied from mShowInputFocus when the attachment popup opens and in onStop, cleared in
     * onPause; when true, onResume requests focus for the text editor.
     */
    boolean focusOnResume = false;
    /**
     * Receives message 10001 from postDelayedRefresh and message 10002, carrying a shared vCard
     * uri in obj, from addSharedAttachment; dialog runnables are also posted to it.
     */
    Handler mHandler = new ComposeRecipientHandler(this);
    /**
     * Cancelled with interruption allowed and cleared in onStop.
     */
    GroupSmsResendTask pendingTask = null;
    /**
     * Slide index picked for a context menu action, -1 meaning none. getContextMenuFocusPage turns
     * -1 and any value above 20 into 0.
     */
    int focusSlideIndex = -1;
    /**
     * Media kind of that slide action: 1 image, 2 video, 3 audio, -1 none. pickAttachment reads
     * the size of that media so computeAttachmentSizeLimit can count it back as free space when it
     * is replaced.
     */
    int selectedMediaType = -1;
    /**
     * networkReceiver and airplaneModeReceiver are created and registered in onResume, then
     * unregistered and nulled in onPause, so each resume registers new objects.
     */
    private IccCardStatusReceiver networkReceiver = null;
    private ActivityUpdateReceiver airplaneModeReceiver = null;
    protected boolean pendingSend = false;
    /**
     * The context menu currently open. onContextMenuClosed clears it only when the closed menu is
     * this same object, and isContextMenuOpen reports whether it is set.
     */
    ContextMenu mContextMenu = null;
    private boolean mShowPanel = true;
    boolean mPanelHidden = false;  // Indicate the Bottom Panel is hidden
    /**
     * When true, onUserLeaveHint in private mode broadcasts the user-leave action and finishes.
     * onResume sets it; opening settings, reports, slideshows, search, or any
     * startActivityForResult with a non-negative code clears it, so leaving for those screens
     * keeps this one alive.
     */
    boolean forceLeavePrivMode = false;
    boolean isQuickReply = false;
    /**
     * Set after a contact pick result. onRestart then deletes the SMS draft, may clear the thread
     * id, and resets this flag.
     */
    private boolean needsReload = false;
    /**
     * Set before a language change recreates the activity; while it is true, onStop skips
     * saveDraft.
     */
    private boolean draftSavedOnStop = false;
    /**
     * Contacts picked but not yet shown as chips. refreshRecipients merges it with the chips
     * grid's list and the new picks, onChipDeleted resets it to the grid's list, and
     * onSaveInstanceState serializes it.
     */
    ContactList pickedContacts = null;
    private StateListDrawable mSmsSendDrawable = null;
    private StateListDrawable mSmsSendDrawableSim2 = null;
    private StateListDrawable focusedStateDrawable = null;
    private StateListDrawable disabledStateDrawable = null;
    /**
     * The attachment chooser popup. showAddAttachmentDialog2 builds and shows it only while this
     * field is null, and dismisses it when it is already showing.
     */
    PopupWindow mPopupWindow = null;
    // Display height in pixels
    int mDisplayHeight = 0;
    HeightAnimation mAttachmentAnimation = null;
    final View.OnCreateContextMenuListener mRecipientMenuCreateListener = new ContactContextMenuCreator(this);
    final View.OnCreateContextMenuListener mAttachmentMenuCreateListener = new AttachmentEditorContextMenuCreator(this);
    final MenuItem.OnMenuItemClickListener mAttachmentMenuClickListener = new ContextMenuItemClickListener(this);
    private final View.OnKeyListener mSubjectKeyListener = new ComposeKeyListener2(this);
    private final TextWatcher mTextEditorWatcher = new ComposeTextWatcher(this);
    /**
     * Index into contextIntents of the intent that message menu action 27 starts for result.
     */
    int mPendingIntentIndex = 0;
    final Runnable mScrollToBottomRunnable = new ScrollToBottomRunnable(this);
    private final TextWatcher mRecipientsWatcher = new RecipientsWatcher(this);
    private final TextWatcher mSubjectTextWatcher = new SubjectTextWatcher(this);
    boolean mIsSending = false;
    /**
     * Closed and nulled in forwardMessages and in onStop.
     */
    Cursor mCursor = null;
    boolean mIsQueryRunning = false;
    // Chips of the recipients
    FixGridLayout recipientsGrid;
    /**
     * mMediaGridAdapter is rebuilt on each popup build from the attachment types MessageUtils
     * allows for the working message; mAttachmentGridAdapter is created once and reused.
     */
    AttachmentMenuAdapter mMediaGridAdapter;
    AttachmentMenuAdapter mAttachmentGridAdapter;
    /**
     * Shared with composerLayout, mAttachmentEditor and MessageUtils.addImageAttachment, so their
     * attachment results arrive as messages on this one handler.
     */
    final Handler mAttachmentHandler = new ComposeHandler(this);
    final PartActionListener dialogCallback = new PartActionListenerImpl(this);
    // Privacy mode
    boolean privateMode = false;
    private static final String TAG = "ComposeMessageActivity";
    boolean mMessageQueued;
    private ImageView bottomPanelView;
    ComposeMessageEditScrollView composeScrollView;
    /**
     * Serialized recipients last set by updateActionBarTitle or by sendMessage();
     * sendMessage(boolean) sends to exactly this string.
     */
    private String mRecipients;
    protected boolean editable;          // Indicates if views should be enabled or disabled
    boolean hasUnsentMessage;
    private boolean exitOnSent;        // Should we finish() after sending a message?
    /**
     * Set once WorkingMessage.send has queued the message, so another sendMessage(boolean) call
     * does not send it again; resetMessage clears it.
     */
    boolean mHasPendingSend;
    /**
     * Last index smoothScrollToEnd scrolled to. When the adapter's last index differs from it, the
     * screen may scroll again even if the list height did not change.
     */
    private int mLastSmoothScrollPosition;
    /**
     * Set when the user leaves with content worth keeping or picks save-as-draft; saveDraft then
     * shows the saved-as-draft toast.
     */
    boolean exitRequested;
    /**
     * True from startActivityForResult with a non-negative code until onActivityResult. While it
     * is set, saveDraft saves even a message that is not worth saving.
     */
    private boolean launchingActivity;
    boolean isDestroying = false;
    /**
     * Runs the list and draft queries and the deletes. The tokens used here are 9527 for the
     * message list and 9600 for the draft, both cancelled in onStop, and 9700 for deletes.
     */
    ComposeMessageHolder queryHandler;
    private PrepareQueryTask loadTask;
    private DraftQueryTask draftQueryTask;
    /**
     * While true, startMsgListQuery does nothing and loadMessagesAndDraft runs only for a
     * forwarded message.
     */
    private boolean skipMessageLoad;
    /**
     * videoSizeLimit and audioSizeLimit are computed in pickAttachment and reused when
     * onRequestPermissionsResult launches the camera or recorder after permission is granted.
     */
    private long videoSizeLimit;
    private long audioSizeLimit;
    /**
     * Set by loadMessagesAndDraft after it loads and by onResume; while true, loadMessagesAndDraft
     * does nothing.
     */
    boolean mDraftSaved;
    /**
     * True while a draft should still be loaded. initialize and onStop set it, onActivityResult
     * and a filled share or forward clear it, and loadMessagesAndDraft calls loadDraft only while
     * it is set.
     */
    boolean draftPending;
    /**
     * Set by updateConfigurationState to whether the configuration reports a keyboard available,
     * keyboardHidden being NO. updateEditorFocus, restoreFocus and startActivityForResult act on
     * it.
     */
    private boolean exitingToContacts;
    boolean isLandscape;
    private long lastCameraPermissionTime;
    private AlertDialog tooManyRecipientsDialog;
    boolean isBackingUp;
    private Runnable attachmentDoneCallback = new AddAttachmentsDoneRunnable(this);
    ComposeMessageRecipientScrollView recipientChipsScrollView;
    // This view is the whole View that include AutoCompleteTextView and FixGridLayout
    ViewGroup recipientEditorGroup;
    /**
     * Assigned by one of the initSelectionMode methods immediately before startActionMode uses it.
     */
    private ComposeMessageMultiChoiceModeListener actionModeCallback;
    private boolean forwardedMessage;
    private ScreenStateReceiver screenStateReceiver;
    private UserLeaveReceiver mmsReceiver;
    /**
     * Posted on mHandler one second after a contact pick starts processing on its own thread.
     */
    final Runnable pickResultTimeout = new PickResultTimeoutRunnable(this);
    private CheckableRelativeLayout mAllSelectionLayout;
    private CheckBox mAllSelectionCheckBox;
    private LinearLayout mEditorLayout;
    /**
     * mPendingExtras and mPendingStreamUri hold a share while storage permission is requested with
     * codes 127 and 128.
     */
    private Bundle mPendingExtras;
    private Uri mPendingStreamUri;
    boolean fromBlocklist = false;
    private ThreadIdObservable composeAdapter;
    private ThreadIdObserver mThreadIdObserverRegistry;
    private AlertDialog mSmileyDialog;
    /**
     * While true, this screen does not mark the conversation read, and refreshThreadIdIfRunning
     * reports -2 as the displayed thread.
     */
    boolean draftPersisted = false;
    /**
     * These four drawables are rebuilt by updateSendButtons2 whenever the theme or configuration
     * changes.
     */
    private StateListDrawable sms_send_Dr = null;
    private StateListDrawable sms_send_Dr_sim2 = null;
    private StateListDrawable mmsOnFocused_send_Dr = null;
    private StateListDrawable mmsNonFocused_send_Dr = null;
    /**
     * Status bar color taken in initViews; onResume recreates the activity when the current color
     * differs.
     */
    private int cachedAppState = -1;
    private final View.OnCreateContextMenuListener mContextMenuListener = new ComposerContextMenuListener(this);
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new KeyboardLayoutListener(this);
    private View.OnKeyListener mKeyListener = new EditorKeyListener(this);
    private HeightAnimation fadeAnimation;
    private int mPendingSlideIndex;
    /**
     * Starts true in initialize and becomes false when a share intent or a forwarded message
     * filled the message. onCreate shows recent contacts only when it stays true for an empty
     * thread without a draft or recipients.
     */
    private boolean mShouldLoadState;
    final Handler delayHandler = new ComposeMessageHandler(this);
    final View.OnCreateContextMenuListener mImageContextMenuListener = new MessageContextMenuCreator(this);
    final View.OnCreateContextMenuListener mVideoContextMenuListener = new MessageContextMenuCreator(this);
    /**
     * Intents for the extra entries at the top of the message menu, filled by showMessageMenu;
     * action 27 starts the one at mPendingIntentIndex.
     */
    ArrayList<Intent> contextIntents = null;
    private final ItemChangeListener mMessageItemListener = new ComposeItemChangeListener(this);
    Drawable backgroundDrawable; // current background drawable
    long mForwardThreadId;
    boolean mForwardCancelled;
    /**
     * Created lazily by getTaskRunner; every runWithProgress call in this class goes through this
     * single controller, and onPause and onResume dismiss its progress dialog.
     */
    private ProgressDialogController asyncTaskRunner;
    protected boolean pendingRefresh = false;
    Runnable refreshRunnable = new RefreshViewRunnable(this);
    /**
     * The add-contact intent last started with code 110. On return its email extra, or else its
     * phone extra, names the cached contact to reload.
     */
    Intent                  contactIntent;
    /**
     * Height of the bottom panel just before it expands, used as the target when it collapses.
     */
    private int             mSavedPanelHeight;
    long                    mCheckDownloadThreadId = -100L;
    /**
     * onClick ignores the expand and collapse toggle until this is true again.
     */
    private boolean mAnimationDone = true; // Indicate the animation is Done
    /**
     * Registered on the contacts URI, with descendants, once in onCreate and unregistered in
     * onDestroy.
     */
    private CacheInvalidationObserver contactsObserver;
    ArrayList<Long> quickReplyThreads;
    /**
     * onPause stores Integer.MAX_VALUE when the last item was visible and the first visible
     * position otherwise.
     */
    int savedScrollPosition = -1;
    boolean isActive = false;
    private boolean hasStarted = false;
    /**
     * Registered for downloadFilter in onResume and unregistered in onPause.
     */
    private final BroadcastReceiver closeReceiver = new DownloadFinishReceiver(this);
    // Watches the draft file.
    private DraftFileObserver draftCache = null;
    private long pendingAttachmentId;
    boolean mNeedsRefresh;
    /**
     * Keys written by onSaveInstanceState; initActivityState reads the same keys written as string
     * literals.
     */
    private static final String EXTRA_IDX_EXIT_ON_SENT                 = "exit_on_sent";
    private static final String EXTRA_IDX_FORWARDED_MESSAGE            = "forwarded_message";
    private static final String EXTRA_IDX_SELECTED_CONTACTS = "pickContactList";
    private static final String EXTRA_IDX_PRIVATE_MODE     = "private_message";
    /**
     * progressReceiver is registered with this filter in onStart and unregistered in onStop.
     */
    private final IntentFilter progressFilter = new IntentFilter("com.android.mms.PROGRESS_STATUS");
    private final BroadcastReceiver progressReceiver = new ProgressStatusReceiver(this);
    private final IntentFilter downloadFilter = new IntentFilter("com.teltario.message.download_finish");
    /**
     * True from onStop until the next onStart.
     */
    boolean backgrounded = false;
    // Written by BlockListMenuTask: whether "add to block list" may be enabled in the menu.
    boolean mBlockMenuEnabled;
    // Written by PrepareQueryTask: whether the single recipient is blocked by tag.
    boolean blockedByTag;
    // The attachment task while one runs; ComposeHandler leaves the subject and attachments alone
    // until it is cleared.
    AsyncTask<?, ?, ?> mAttachmentTask;

    /**
     * Can be called off the UI thread: the file's text is read first, then SelectedTextRunnable
     * inserts it on the UI thread.
     */
    private void handleTextSelected(Uri uri) {
        MmsLog.d("ComposeMessageActivity", "Text_Selected=" + uri.toString());
        MmsLog.d("ComposeMessageActivity", "Uri=" + uri.toString() + " uri.getpath=" + uri.getPath());
        String text = MessageUtils.getTextFromUri(uri);
        runOnUiThread(new SelectedTextRunnable(this, text));
    }

    /**
     * Loads the MMS body for this id and ANDs isDrmContentPart over each DRM part. The result is
     * false when the body cannot load and true when it loads with no DRM parts.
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
     * Returns the date column of the single row at uri times 1000, the seconds-to-milliseconds
     * step, so 1700 becomes 1700000. A null uri, a null cursor, or a row count other than one
     * gives -1.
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
                    cursor.close();
                }
           }
        }
        return -1;
    }

    /**
     * Returns readPartText of the first DRM part; null when there is no such part or the body
     * fails to load, which isAudioMimeType treats as not audio.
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
        // 0 means no ringtone entry; only an audio/ type returned by getDrmMimeType picks the
        // save-ringtone string.
        int ringToneId = 0;
        String mimeType = getDrmMimeType(msgId);
        if (isAudioMimeType(mimeType)) {
            ringToneId = com.teltario.message.R.string.save_ringtone;
        }
        return ringToneId;
    }

    /**
     * Takes what follows the first '?' of the scheme-specific part, splits it on '&', and decodes
     * the first parameter starting with 'body='. For '?to=x&body=hi' the result is 'hi'. Returns
     * null when no body parameter exists.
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
                            // A body holding '%' but no '%25' has every '%' turned into '%25'
                            // first, so it decodes back to itself: 'a%20b' stays 'a%20b'. A body
                            // already holding '%25' decodes normally, and URLDecoder also turns
                            // '+' into a space.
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
    boolean canAddToContacts(Contact contactChips) {
        // An empty number or an empty name passes its half of the test, so a chip with both empty
        // can be added; only a leading '*', '%' or '$' blocks it.
        String name = contactChips.getName();
        if ((TextUtils.isEmpty(contactChips.getNumber())
                || !isWildcardChar(contactChips.getNumber().charAt(0)))
                && (TextUtils.isEmpty(name) || !isWildcardChar(name.charAt(0)))) {
            return true;
        }
        return false;
    }

    /**
     * Copies each image, video, audio, vCard and vCalendar part of the MMS to the downloads
     * folder. The result is false if any copy fails or the body cannot load, and true when no part
     * qualifies.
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
                    // The hex id is the fallback file name, so message 255 gives 'ff' for a part
                    // without any name.
                    copyOK &= copyPart(part, Long.toHexString(msgId));
                }
            }
        }
        return copyOK;
    }

    /**
     * Opens the pad conversation list as a launcher entry in a fresh task that clears the old one,
     * passing the thread id, the 'dds' flag, this intent's data and any quick dialog text, then
     * finishes this screen.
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
        if (!TextUtils.isEmpty(quickDialString)) {
            intent.putExtra("quick_dialog_text", quickDialString);
        }
        startActivity(intent);
        finish();
    }

    /**
     * True at the first image, video, audio or DRM part; false when none is found or the body
     * fails to load.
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
        // In dark mode fixed dark colors go on the bottom panel, counter, recipients panel,
        // divider, editor text and every operator label found, and the compose content keeps its
        // background. Otherwise the default drawables are set, with the compose content background
        // replaced only when there is no custom background.
        View composeContent = findViewById(com.teltario.message.R.id.compose_content);
        LinearLayout bottomPanel = (LinearLayout) findViewById(com.teltario.message.R.id.bottom_panel);
        View divider = findViewById(com.teltario.message.R.id.divier_border);
        Resources res = getResources();
        if (MmsConfig.isDarkModeEnabled(this)) {
            bottomPanel.setBackgroundColor(res.getColor(com.teltario.message.R.color.asus_compose_message_activity_bottom_panel_background_dark));
            mTextCounter.setTextColor(res.getColor(com.teltario.message.R.color.asus_message_textcolor_compose_message_activity_text_counter_dark));
            mRecipientsPanel.setBackgroundColor(res.getColor(com.teltario.message.R.color.asus_compose_new_message_fragment_recipients_panel_background_dark));
            if (divider != null) {
                divider.setBackgroundColor(res.getColor(com.teltario.message.R.color.asus_compose_new_message_fragment_horizontal_divider_color_dark));
            }
            if (mTextEditor != null) {
                mTextEditor.setTextColor(res.getColor(com.teltario.message.R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
            }
            // Looked up here when still null, and each per-SIM label is checked for null since the
            // dual-SIM views may not exist in the current layout.
            if (mSendButtonOperationName == null) {
                mSendButtonOperationName = (TextView) findViewById(com.teltario.message.R.id.send_button_operation_name);
            }
            mSendButtonOperationName.setTextColor(res.getColor(com.teltario.message.R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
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
        // Without a custom background the window background is cleared and any decoded bitmap
        // recycled, and panel colors are reapplied only for a non-default theme. With one, the
        // colors are applied and the image is reloaded when clearBackgroundPref returns true.
        boolean isCustomBackgroundEnabled = MessageUtils.hasCustomBackground(ComposeMessageActivity.this);
        if (!isCustomBackgroundEnabled) {
            if (!MessageUtils.isDefaultTheme(ComposeMessageActivity.this)) {
                updatePanelBackground();
                applyThemeColors(isCustomBackgroundEnabled);
            }

            getWindow().setBackgroundDrawable(null);
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
        } else {
            applyThemeColors(isCustomBackgroundEnabled);
            // With isClearCache false clearBackgroundPref always returns true, so onCreate and
            // orientation changes reload the image; onResume passes true and reloads only when the
            // reset flag was set.
            if (clearBackgroundPref(ComposeMessageActivity.this, isClearCache)) {
                updatePanelBackground();
                File file = null;
                BitmapDrawable  bitmapDrawable    = null;
                String fileName = null;
                // Portrait and landscape backgrounds are stored as separate files in the app's
                // files directory, named by the background settings screen.
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fileName = ComposeMessageBackgroundSettingsActivity.getConversationBgLandscapeFileName(ComposeMessageActivity.this);
                } else {
                    fileName = ComposeMessageBackgroundSettingsActivity.getConversationBgFileName(ComposeMessageActivity.this);
                }
                file = new File(this.getFilesDir(), fileName);

                if (file != null && file.exists()) {

                    FileInputStream fin = null;
                    // The sample size starts at 1 and doubles after every OutOfMemoryError, 1, 2,
                    // 4 and so on, each step decoding a quarter of the pixels of the one before. A
                    // missing file ends the loop without a background.
                    int retry = 1;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // On OutOfMemoryError, retry with a doubled sample size
                    while (true) {
                        try {

                            if (backgroundBitmap != null) {
                                backgroundBitmap.recycle();
                                backgroundBitmap = null;
                            }
                            opts.inSampleSize = retry;
                            fin = new FileInputStream(file);
                            backgroundBitmap = BitmapFactory.decodeStream(fin, null, opts);
                            bitmapDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
                            // Color 0 is fully transparent, so the window's background image shows
                            // through the compose content.
                            mComposeContent.setBackgroundColor(0);
                            getWindow().setBackgroundDrawable(bitmapDrawable);
                            break;
                        } catch (FileNotFoundException ex) {
                            MmsLog.v("ComposeMessageActivity", "FileNotFoundException, ex = " + ex);
                            break;
                        } catch (OutOfMemoryError ex) {
                            retry <<= 1;
                            MmsLog.v("ComposeMessageActivity", "OutOfMemoryError, ex = " + ex);
                        } finally {
                            // The finally block closes and nulls the stream on every pass, so a
                            // retry after an OutOfMemoryError opens the file again from the start.
                            if (fin != null) {
                                try {
                                    fin.close();
                                } catch (IOException e) {
                                    MmsLog.v("ComposeMessageActivity", "IOException, e = " + e);
                                }
                                fin = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on large screens. In landscape with isLandscapeDifference the recipients panel is
     * hidden; otherwise its visibility follows the subject and recipients editor.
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

    /**
     * Creation is lazy: a hide request before the subject editor exists returns at once. The
     * length filter uses the configured maximum subject length.
     */
    final void showSubjectEditor(boolean showSubjectEditor) {
        MmsLog.d("ComposeMessageActivity", "" + showSubjectEditor);
        if (mSubjectEditor == null) {
            if (!showSubjectEditor) {
                return;
            }
            mSubjectEditor = (EditText)findViewById(com.teltario.message.R.id.subject);
            mSubjectEditor.setFilters(new InputFilter[] {new SignatureLengthFilter (this, MmsConfig.getMaxSubjectLength())});
        }
        // The key listener and text watcher are attached only while the subject is shown. The
        // watcher is always removed first, so repeated calls never add it twice.
        mSubjectEditor.setOnKeyListener(showSubjectEditor ? mSubjectKeyListener : null);
        mSubjectEditor.removeTextChangedListener(mSubjectTextWatcher);
        if (showSubjectEditor) {
            mSubjectEditor.addTextChangedListener(mSubjectTextWatcher);
        }
        // The text is reset from the working message on every call, whether the subject is being
        // shown or hidden.
        mSubjectEditor.setText(mWorkingMessage.getSubject());
        mSubjectEditor.setVisibility(showSubjectEditor ? View.VISIBLE : View.GONE);
        // The recipients picker button is hidden whenever the recipients editor is not visible.
        if (!isRecipientsEditorVisible()) {
            if (null != mRecipientsButton) {
                mRecipientsButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True selects the MMS send button and false selects the SMS one. The returned view may be
     * null if that button was never set. Only the chosen button stays visible.
     */
    final View switchEditorPanel(boolean currentSendButtonType) {
        // Each button is checked for null before its visibility changes. The MMS branch refreshes
        // the size counter; the SMS branch sets the IME options described below.
        View currentSendButton = null;
        if (currentSendButtonType) {
            currentSendButton = mMmsSendButton;
        } else {
            currentSendButton = mSmsSendButton;
        }
        if (currentSendButtonType) {
            if (null != mSmsSendButton) {
                mSmsSendButton.setVisibility(View.GONE);
            }
            if (null != mMmsSendButton) {
                mMmsSendButton.setVisibility(View.VISIBLE);
            }
            updateMmsSize();
        } else {
            if (null != mMmsSendButton) {
                mMmsSendButton.setVisibility(View.GONE);
            }
            if (null != mSmsSendButton) {
                mSmsSendButton.setVisibility(View.VISIBLE);
            }
            if (null != mTextEditor) {
                // For SMS the enter key reports the done action without showing it on the
                // keyboard. The MMS branch leaves the IME options unchanged.
                mTextEditor.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            }
        }

        return currentSendButton;
    }

    final void showAddAttachmentDialog2(final boolean hasTypeAttachment){
        // A second call while the popup is showing acts as a toggle and only dismisses it.
        if(mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
            return;
        }
        try {
            // Copied before the popup takes focus so the text editor can be focused after showing
            // it and again in onResume.
            focusOnResume = mShowInputFocus;

            int popupwindowHeight = 0;
            // Everything that builds and shows the popup runs only while mPopupWindow is null.
            if(mPopupWindow == null){
                mPopupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.attachment_gridview_layout, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

                if(MmsConfig.isDarkModeEnabled(this)){
                    RelativeLayout gridViewRoot = (RelativeLayout) mPopupWindow.getContentView().findViewById(R.id.attachment_gridview_root);
                    if(gridViewRoot != null){
                        gridViewRoot.setBackgroundColor(getResources().getColor(R.color.asus_compose_new_message_fragment_horizontal_divider_color_dark));
                    }
                }

                mPopupWindow.getContentView().setFocusable(true);
                mPopupWindow.getContentView().setFocusableInTouchMode(true);
                mPopupWindow.getContentView().setOnKeyListener(new BackKeyListener(this));

                mPopupWindow.setOnDismissListener(new PopupDismissListener(this));
                GridView gridview = (GridView) mPopupWindow.getContentView().findViewById(R.id.attachment_gridview);

                gridview.setBackgroundColor(getResources().getColor(R.color.asus_message_attachment_popupwindow_background_color));
                if(MmsConfig.isDarkModeEnabled(this)){
                    gridview.setBackgroundColor(getResources().getColor(R.color.asus_compose_message_activity_bottom_panel_background_dark));
                }

                // With hasTypeAttachment the grid uses the adapter built once; otherwise a new
                // adapter lists the types MessageUtils allows for the current working message,
                // with the matching click listener.
                if(hasTypeAttachment){
                    if(mAttachmentGridAdapter == null){
                        mAttachmentGridAdapter = new AttachmentMenuAdapter(this,
                                2,
                                R.layout.attachment_gridview_item);
                    }
                    gridview.setAdapter(mAttachmentGridAdapter);
                    gridview.setOnItemClickListener(
                            new AttachmentItemClickListener(this, hasTypeAttachment));
                } else{
                    mMediaGridAdapter = new AttachmentMenuAdapter(this,
                            0,
                            MessageUtils.getAvailableAttachmentTypes(mWorkingMessage),
                            R.layout.attachment_gridview_item);
                    gridview.setAdapter(mMediaGridAdapter);

                    gridview.setOnItemClickListener(
                            new SecondAttachmentItemClickListener(this, hasTypeAttachment));
                }
                popupwindowHeight = getResources().getDimensionPixelSize(R.dimen.attachment_popupwindow_height);
                MmsLog.debug("ComposeMessageActivity", "popupwindowHeight = " + popupwindowHeight);
                final LinearLayout activityRootView = (LinearLayout) findViewById(R.id.root);
                activityRootView.requestFocus();

                // Without a custom background the decor view gets the list selector drawable for
                // the current theme while the popup is up.
                if(!MessageUtils.hasCustomBackground(this)){
                    if(MmsConfig.isDarkModeEnabled(this)){
                        getWindow().getDecorView().setBackgroundResource(R.drawable.asus_conversation_list_item_selector_dark);
                    }else{
                        getWindow().getDecorView().setBackgroundResource(R.drawable.asus_conversation_list_item_selector);
                    }
                }
                mPopupWindow.setAnimationStyle(R.style.UpDownPopupWindowAnimation);
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

                if(focusOnResume){
                    mTextEditor.requestFocus();
                }
                mAttachmentAnimation = null;
                mAttachmentAnimation = new HeightAnimation(activityRootView, getResources().getInteger(R.integer.attachment_popupwindow_rootview_animation_duration));
                MmsLog.debug("ComposeMessageActivity", "showAddAttachmentDialog() activityRootView.getHeight() = " + activityRootView.getHeight());
                // The root view animates down to the space left above the popup. Example: display
                // 1920 px and popup 600 px give a target of 1320; a 1700 px root shrinks to it
                // with direction 1, and a shorter root uses direction 0.
                final int rootHeight = activityRootView.getHeight();
                final int targetHeight = mDisplayHeight - popupwindowHeight;
                MmsLog.debug("ComposeMessageActivity", "targetHeight = " + targetHeight);
                // Shrink the root view when it is taller than the space left above the popup
                if(rootHeight > targetHeight){
                    mAttachmentAnimation.setAnimationRange(rootHeight, targetHeight, 1);
                }else{
                    mAttachmentAnimation.setAnimationRange(rootHeight, targetHeight, 0);
                }

                // The decor padding is cleared before the root view starts its height animation,
                // then the keyboard is hidden.
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                activityRootView.startAnimation(mAttachmentAnimation);

                hideSoftKeyboard();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MmsLog.error("ComposeMessageActivity", e.toString());
        }
    }

    final void refreshAttachmentState(final boolean subjSet) {
        // Shows the attachment container only when the attachment editor wants to show this
        // message, shows the subject if asked or if the message has one, then refreshes the size
        // counter, the options menu and editor focus.
        boolean haveAttachment = mAttachmentEditor.shouldShowFor(mWorkingMessage);
        mAttachmentContainer.setVisibility(haveAttachment ?
                View.VISIBLE : View.GONE);

        showSubjectEditor(subjSet || mWorkingMessage.hasSubject());

        updateMmsSize();

        invalidateOptionsMenu();

        updateEditorFocus();
    }

    public static long computeAttachmentSizeLimit(
            final long totalMessageSize, final long mediaSize) {
        // Free space for one new attachment: the maximum message size, minus 1024 bytes kept in
        // reserve, minus what the message already holds, plus the media being replaced. Example:
        // max 307200, total 200000 and a replaced 50000 give 156176. The result can be zero or
        // negative; the video callers check it and show a toast.
        MmsLog.debug("ComposeMessageActivity", "computeAttachmentSizeLimit totalMessageSize=" + totalMessageSize + " mediaSize=" + mediaSize);
        final long sizeLimit =
                MmsConfig.getMaxMessageSize() - 1024
                 - totalMessageSize + mediaSize;
        MmsLog.debug("ComposeMessageActivity", "computeAttachmentSizeLimit sizeLimit=" + sizeLimit);
        return sizeLimit;
    }

    private String getFormattedString(final int resId, final String string) {
        final Resources res = getResources();
        return res.getString(resId, string);
    }

    void handleAddAttachmentError(final int error,
            final int mediaTypeRrrorstringId, final boolean usingDialog) {
        MmsLog.debug("ComposeMessageActivity", "handleAddAttachmentError error=" + error + " mediaTypeStringId=" + mediaTypeRrrorstringId + " usingDialog=" + usingDialog);
        // 0 means success. Any other code is shown on the UI thread by AttachmentErrorRunnable
        // with the media type string and the dialog flag.
        if (error == 0) {
            return;
        }

        runOnUiThread(new AttachmentErrorRunnable(this, mediaTypeRrrorstringId, error, usingDialog));
    }

    void filterGroupCursor(int token, Object cookie, Cursor cursor) {
        MmsLog.debug("ComposeMessageActivity", "filterGroupCursor");
        // Each call starts its own thread with the token, cookie and cursor.
        new Thread(new FilterCursorRunnable(this, cursor, token, cookie)).start();
    }

    private void showDeliveryReport(long messageId, String type, String address) {
        Intent reportIntent = new Intent(this, DeliveryReportActivity.class);
        reportIntent.putExtra("message_id", messageId);
        reportIntent.putExtra("message_type", type);
        reportIntent.putExtra("message_address", address);
        reportIntent.putExtra("private", privateMode);

        // Cleared so leaving for the report screen does not finish this one in private mode.
        forceLeavePrivMode = false; // turn off flag before starting the activity
        startActivity(reportIntent);
    }

    void showMessageDetails(long messageId, String type, boolean is_group_sms) {
        Intent intent = new Intent(this, MessageDetailsActivity.class);
        intent.putExtra("message_id", messageId);
        intent.putExtra("message_type", type);
        intent.putExtra("is_group_sms", is_group_sms);
        if (conversation != null) {
            intent.putExtra("thread_id", conversation.getThreadId());
        }
        intent.putExtra("private", privateMode);
        // Request code 125: onActivityResult finishes this screen when the returned thread is this
        // one and it has no messages left.
        startActivityForResult(intent, 125);
    }

    private void showDeleteConfirmDialog(DialogInterface.OnClickListener listener, boolean is_group_sms){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // The flag only chooses the wording; the key handler passes msgItem.isLocked().
        builder.setMessage(is_group_sms ? R.string.confirm_delete_locked_message : R.string.confirm_delete_message);
        builder.setPositiveButton(R.string.delete, listener);
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    void addVideoAsync(final Uri src,
            final boolean append, final int replaceIndex) {
        MmsLog.debug("ComposeMessageActivity", "addVideoAsync uri=" + src + " page=" + replaceIndex);
        // AddVideoRunnable runs under the progress dialog with no completion callback; append and
        // replaceIndex go through unchanged.
        getTaskRunner().runWithProgress(new AddVideoRunnable(this, src, append, replaceIndex),
                null, R.string.adding_attachments_title);
    }

    private void addContactMenuItem (Menu menu) {
        // Only for exactly one recipient who is not in the contacts database and passes
        // canAddToContacts; the break makes the loop body run once. Item 27 carries the
        // add-contact intent, which onOptionsItemSelected starts with code 110.
        if (getRecipients().size() == 1) {
            for (Contact c : getRecipients()) {
                MmsLog.debug("ComposeMessageActivity", "c.existsInDatabase()=" + c.existsInDatabase() + " canAddToContacts(c)=" + canAddToContacts(c));
                if (!c.existsInDatabase() && canAddToContacts(c)) {
                    Intent intent = MessageUtils.createAddContactIntent(c.getNumber());
                    menu.add (0, 27, 0, R.string.activity_title_confirm_add_detail)
                        .setIcon(android.R.drawable.ic_menu_add)
                        .setIntent(intent);
                }
                break;
            }
        }
    }

    void refreshRecipients(ContactList contacts, boolean isConfressContacts, String from){
        if(recipientsGrid == null){
            MmsLog.warn("ComposeMessageActivity", "populateRecipients mRecipientChipsContainer is null, return");
            return;
        }

        // add the contacts to the recently used contacts
        try{
            // With isConfressContacts set, each new contact is added to the recent contacts; a
            // failure there is printed and the merge still runs.
            if(isConfressContacts){
                for(Contact c : contacts){
                    RecentContactsManager.getInstance().addContact(c);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        MmsLog.debug("ComposeMessageActivity", from + " getContactList +++");
        ContactList newList = null;
        // The result starts from pickedContacts merged with the chips grid's current list, or
        // whichever of the two exists; pickedContacts is cleared once consumed.
        if(pickedContacts != null && recipientsGrid.getContactList() != null){
            newList = mergeContactLists(pickedContacts, recipientsGrid.getContactList());
            pickedContacts = null;
        } else if(pickedContacts != null){
            newList = pickedContacts;
            pickedContacts = null;
        } else{
            newList = recipientsGrid.getContactList();
        }
        // The new contacts are merged in last. When neither list exists the method returns without
        // redrawing; a missing new list leaves the existing one as the result.
        if(newList != null && contacts != null){
            newList = mergeContactLists(newList, contacts);
        } else if(newList == null && contacts != null){
            MmsLog.error("ComposeMessageActivity", "populateRecipients newList is null");
            newList = contacts;
        } else if(newList == null && contacts == null){
            MmsLog.error("ComposeMessageActivity", "populateRecipients newList and pick are null");
            return;
        } else if(newList != null && contacts == null){
            MmsLog.error("ComposeMessageActivity", "populateRecipients pick is null");
        }

        MmsLog.debug("ComposeMessageActivity", from + " getContactList ---");
        // The merged list is stored back into pickedContacts through clone(), then
        // RecipientsUpdateRunnable redraws the chips on the UI thread.
        pickedContacts = (ContactList)newList.clone();
        runOnUiThread(new RecipientsUpdateRunnable(this, from));
    }

    private void executeMessageItemTask(final MessageItem msgItem, final int operationId) {
        // Menu actions 36 and 48 pass operation 0 and 1, the copy-to-SIM entries for the first and
        // second SIM.
        CopyToSimTask task = new CopyToSimTask(this);
        task.execute(msgItem, Integer.valueOf(operationId));
    }

    void updateCharCounter(CharSequence s, int start, int before, int count) {
        final WorkingMessage workingMessage = mWorkingMessage;
        // When the message already has MMS flags and the edit did not remove characters, before
        // being at most count, only the send panel is refreshed and the SMS part count is not
        // recalculated.
        if(workingMessage.hasMmsFlags() && (before <= count)){
            switchEditorPanel(workingMessage.hasMmsFlags());
            return;
        }
        int[] params = SmsMessage.calculateLength(s, false);
        /* SmsMessage.calculateLength returns an int[4] with:
         *   int[0] being the number of SMS's required,
         *   int[1] the number of code units used,
         *   int[2] is the number of code units remaining until the next message.
         *   int[3] is the encoding type that should be used for the message.
         */

        final int msgCount = params[0];

        // Without multipart SMS any text needing two or more parts converts to MMS. With it,
        // conversion happens only above a positive threshold: threshold 3 and 4 parts converts,
        // while threshold 0 never does.
        if(!MmsConfig.isEnableMultipartSms()){
            mWorkingMessage.setSmsToMmsTextFlag(msgCount > 1, true);
        } else{
            int smsToMmsThreshold = MmsConfig.getSmsToMmsTextThreshold();
            mWorkingMessage.setSmsToMmsTextFlag(
                    (smsToMmsThreshold > 0) && (msgCount > smsToMmsThreshold),
                    true);
        }
        boolean isSMS = !workingMessage.hasMmsFlags();

        switchEditorPanel(workingMessage.hasMmsFlags());

        // If using SMS, show the character counter; otherwise refresh the MMS size.
        if(isSMS){
            // The shown limit is used plus remaining, capped at the maximum text size. Example:
            // 150 used and 10 remaining show '150/160'; 400 used and 59 remaining over three parts
            // show '(3) 400/459'.
            int numberOfcharactersUsed = params[1];
            int chramaxlimit = params[2];
            chramaxlimit = Math.min(chramaxlimit + ((numberOfcharactersUsed >= 0) ? numberOfcharactersUsed : 0),
                    MmsConfig.getMaxMessageTextSize());
            numberOfcharactersUsed = Math.min(numberOfcharactersUsed, MmsConfig.getMaxMessageTextSize());
            // format like this: (4) 3/10

            String counterText = "";
            if(params[0] > 1){
                counterText = "(" + String.valueOf(params[0]) + ") ";
            }
            counterText += numberOfcharactersUsed + "/"
                + chramaxlimit;
            if(mTextCounter != null){
                mTextCounter.setText(counterText);
                mTextCounter.setVisibility(View.VISIBLE);
            }
        } else{
            updateMmsSize();
        }
    }

    void addSharedAttachment(final String type, final Uri uri, final boolean appendorreplace) throws MmsException {
        // A null uri does nothing. A uri MessageUtils reports as blocked throws an
        // unsupported-type exception before any type test.
        if (uri != null) {
            if (MessageUtils.isUriBlocked(this, uri)){
                throw new UnsupportContentTypeException("UNSUPPORTED_TYPE");
            }

            // Check if the type is one of images, videos, audio, text, vcard and vcalendar.
            boolean wildCardType = "*/*".equals(type);
            boolean mimeTypes = (appendorreplace && null != type && type.contains(","));
            if (mimeTypes ? (type.contains("image/") && uri.toString().startsWith(IMAGE_CONTENT_URI_STRING))
                    : (type.startsWith("image/") || (wildCardType && uri.toString()
                            .startsWith(IMAGE_CONTENT_URI_STRING)))) {
                Context applicationContext = getApplicationContext();

                // Stored before the permission check so onRequestPermissionsResult, code 97, can
                // finish the add with the same uri and mode.
                mPendingAttachmentUri = uri;
                mPendingAttachmentCreateMode = appendorreplace;
                if (PermissionUtils.hasStoragePermission(applicationContext)) {
                    MessageUtils.addImageAttachment(ComposeMessageActivity.this, uri,
                            appendorreplace, getMmsEditorFocusPage(), mWorkingMessage,
                            mAttachmentHandler, dialogCallback);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            97);

                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                }

            } else if (mimeTypes ? (type.contains("video/") && uri.toString().startsWith(
                    VIDEO_CONTENT_URI_STRING)) : (type.startsWith("video/") || (wildCardType && uri
                            .toString().startsWith(VIDEO_CONTENT_URI_STRING)))) {
                // Map the attach result codes to exceptions
                switch (addVideo(uri, appendorreplace)) {
                // Negative codes from addVideo become exceptions. Any other value falls
                // through and the method returns normally.
                case -4:
                    throw new ExceedMessageSizeException("IMAGE_TOO_LARGE");
                case -3:
                    throw new UnsupportContentTypeException("UNSUPPORTED_TYPE");
                case -2:
                    throw new ExceedMessageSizeException("MESSAGE_SIZE_EXCEEDED");
                case -1:
                    throw new MmsException("UNKNOWN_ERROR");
                case -5:
                    throw new MmsException("Violate creation mode warning");
                case -6:
                    throw new MmsException("Violate creation mode restricted");
                }
            } else if (type.startsWith("audio/") || (wildCardType && uri
                            .toString().startsWith(AUDIO_CONTENT_URI_STRING))) {
                // The same negative codes as for video become exceptions, with AUDIO_TOO_LARGE for
                // -4; other values return normally.
                switch (addAudio(uri, appendorreplace)) {
                    case -4:
                        throw new ExceedMessageSizeException("AUDIO_TOO_LARGE");
                    case -3:
                        throw new UnsupportContentTypeException("UNSUPPORTED_TYPE");
                    case -2:
                        throw new ExceedMessageSizeException("MESSAGE_SIZE_EXCEEDED");
                    case -1:
                        throw new MmsException("UNKNOWN_ERROR");
                    case -5:
                        throw new MmsException("Violate creation mode warning");
                    case -6:
                        throw new MmsException("Violate creation mode restricted");
                }
            } else if (type.startsWith("text/")) {
                if (type.equals("text/plain")) {
                    MmsLog.debug("ComposeMessageActivity", uri.toSafeString());
                    // A file uri counts as text only when it ends in .text or .txt; other file
                    // names under text/plain are ignored.
                    if (uri.getScheme().equals("file") && (uri.toString().endsWith(".text") || uri.toString().endsWith(".txt"))) {
                        MmsLog.debug("ComposeMessageActivity", "Add text file");
                        handleTextSelected(uri);
                    } else if (uri.getScheme().equals("content")) {
                        // For a content uri the provider's DATA column gives a file path, which is
                        // turned into a file uri before reading; an empty cursor does nothing.
                        Cursor fileCursor = getContentResolver().query(uri, null, null, null, null);
                        try{
                            if(fileCursor != null && fileCursor.moveToFirst()){
                                String filePath = "file://" + fileCursor.getString(fileCursor.getColumnIndexOrThrow(MediaColumns.DATA));
                                MmsLog.debug("ComposeMessageActivity", "we get file path from media provider=" + filePath);
                                handleTextSelected(Uri.parse(filePath));
                            }
                        } finally{
                            if (null != fileCursor) {
                                fileCursor.close();
                            }
                        }
                    }
                } else if (type.equals("text/x-vcalendar") || type.equals("text/x-vCalendar")) {
                    MmsLog.debug("ComposeMessageActivity", "we got vCalendar share file uri=" + uri.toSafeString());
                    if (uri.getScheme().equals("file") && uri.toString().endsWith(".vcs")) {
                        MmsLog.debug("ComposeMessageActivity", "Add vCalendar");
                        handleVCalSelected(uri);
                    } else if (uri.getScheme().equals("content") ) {
                        Cursor fileCursor = getContentResolver().query(uri, null, null, null, null);
                        try{
                            if(fileCursor != null && fileCursor.moveToFirst()){
                                String filePath = "file:/" + fileCursor.getString(fileCursor.getColumnIndexOrThrow(MediaColumns.DATA));
                                MmsLog.debug("ComposeMessageActivity", "we get file path from media provider=" + filePath);
                                handleVCalSelected(Uri.parse(filePath));
                            }
                        } finally{
                            if (null != fileCursor) {
                                fileCursor.close();
                            }
                        }
                    }
                } else if ("text/x-vcard".equals(type) || "text/x-vCard".equals(type)) {
                    MmsLog.debug("ComposeMessageActivity", "we got vCard share file");
                    // A vCard is handed to mHandler as message 10002 with the uri in obj.
                    Message msg = new Message();
                    msg.what = 10002;
                    msg.obj = uri;
                    mHandler.sendMessage(msg);
                } else if ("text/*".equals(type)) {
                    MmsLog.debug("ComposeMessageActivity", "got text/* uri=" + uri.toSafeString());
                    if (uri.getScheme().equals("file")) {
                        if (uri.toString().endsWith(".text") || uri.toString().endsWith(".txt")) {
                            MmsLog.debug("ComposeMessageActivity", "Add text file");
                            handleTextSelected(uri);
                        } else if (uri.getScheme().equals("file") && uri.toString().endsWith(".vcf")) {
                            MmsLog.debug("ComposeMessageActivity", "we got vCard share file");
                            exportMessages(uri);
                        } else if (uri.toString().endsWith(".vcs")) {
                            MmsLog.debug("ComposeMessageActivity", "Add vCalendar");
                            handleVCalSelected(uri);
                        }
                    } else if (uri.getScheme().equals("content") ) {
                        // A content uri is resolved to its file path first, then tested with the
                        // same three endings.
                        Cursor fileCursor = getContentResolver().query(uri, null, null, null, null);
                        try{
                            if(fileCursor != null && fileCursor.moveToFirst()){
                                String filePath = "file://" + fileCursor.getString(fileCursor.getColumnIndexOrThrow(MediaColumns.DATA));
                                MmsLog.debug("ComposeMessageActivity", "we get file path from media provider=" + filePath);
                                Uri realfileuri = Uri.parse(filePath);
                                if (realfileuri.getScheme().equals("file") && (realfileuri.toString().endsWith(".text") || realfileuri.toString().endsWith(".txt"))) {
                                    MmsLog.debug("ComposeMessageActivity", "Add text file");
                                    handleTextSelected(realfileuri);
                                } else if (realfileuri.getScheme().equals("file") && realfileuri.toString().endsWith(".vcf")) {
                                    MmsLog.debug("ComposeMessageActivity", "we got vCard share file");
                                    exportMessages(realfileuri);
                                } else if (realfileuri.getScheme().equals("file") && realfileuri.toString().endsWith(".vcs")) {
                                    MmsLog.debug("ComposeMessageActivity", "Add vCalendar");
                                    handleVCalSelected(realfileuri);
                                }
                            }
                        } finally{
                            if (null != fileCursor) {
                                fileCursor.close();
                            }
                        }
                    }
                }
            }else {
                // Any type outside images, video, audio and text throws, so the caller decides how
                // to report it.
                throw new MmsException("UNKNOWN_TYPE");
            }
        }
    }

    private void forwardMessages (HashSet<MessageItem> msgList){
        // The new compose screen exits once sent and is marked as forwarded, so its
        // onPrepareOptionsMenu still builds a menu.
        Intent intent = createIntent(this, 0, false);
        intent.putExtra("exit_on_sent", true);
        intent.putExtra("forwarded_message", true);

        MessageItem[] msgItemsPick = msgList.toArray(new MessageItem[msgList.size()]);
        String textToForward = "";
        for(int k = 0; k < msgItemsPick.length; k++){
            // The separator goes before each body once the text is non-empty, so 'hi' and 'yo'
            // give 'hi\n\nyo'. HashSet iteration order decides the body order.
            if(!textToForward.equalsIgnoreCase("")){
                textToForward = textToForward + "\n\n";
            }
            MessageItem currentItem = msgItemsPick[k];
            textToForward = textToForward + MessageUtils.getMessageBody(MmsApp.getInstance()
                    .getApplicationContext(), currentItem);
        }
        intent.putExtra("sms_body", textToForward);
        intent.setClassName(this, MessageUtils.getComposeActivityClass(this).getName());

        startActivity(intent);

        // After forwarding, this screen drops the list cursor, stops background loading and closes
        // mCursor.
        if (null != messageListAdapter) {
            final Cursor cursor = messageListAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            messageListAdapter.changeCursor(null);
            messageListAdapter.cancelBackgroundLoading();
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }
    }

    void smoothScrollToEnd(boolean force, int listSizeChange) {
        // Scrolls to the last item when forced, when the list grew or its last index changed while
        // the bottom of the last visible row plus the size change still fits above the bottom
        // padding, or when that last row is taller than the list and is the one shown.
        int lastItemVisible = messageListView.getLastVisiblePosition();
        int lastItemInList = messageListAdapter.getCount() - 1;

        // Before layout or with an empty adapter these positions are negative, so nothing happens.
        if (lastItemVisible < 0 || lastItemInList < 0) {
            MmsLog.v(TAG, "smoothScrollToEnd: lastItemVisible=" + lastItemVisible +
                        ", lastItemInList=" + lastItemInList + ", mMsgListView not ready");
            return;
        }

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
        // A row taller than the list is aligned by its bottom with setSelectionFromTop at
        // listHeight minus its height; 1000 minus 1400 gives -400, putting its top 400 px above
        // the list.
        boolean isLastItemTooTall = lastVisibleItemHeight > listHeight;

        // Example: bottom 900, change 50, list 1000 with bottom padding 20 gives 950 <= 980, so
        // the list scrolls.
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
                    mLastSmoothScrollPosition = lastItemInList;
                }
            }
        }
    }

    private boolean isWildcardChar(char c) {
        // Only '*', '%' and '$' count, tested on the first character by canAddToContacts.
        return c == '*' || c == '%' || c == '$';
    }

    public static boolean processTransactionIntent(Intent intent, Context context) {
        // A failed delivery cancels notification id 789 and returns true; initialize then shows
        // the undelivered notice.
        if (TransactionHelper.isFailedToDeliver(intent)) {
            TransactionHelper.cancelNotification(context, 789);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the data of a part to the download folder.
     */
    private boolean copyPart(PduPart part, String fallback) {
        // Works only when the provider returns a FileInputStream; any other stream copies nothing
        // and still returns true. The name comes from the part's name, then its filename, then its
        // content location, then the fallback.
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
                // Only the last path segment is kept, so 'a/b/pic.jpg' gives 'pic.jpg'.
                fileName = originalFile.getName();
                // A U+FFFD replacement character or '?' in the name makes the filename, then the
                // content location, be tried; when each also contains one, the first name's last
                // segment is used again.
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
                fileName = new File(fileName).getName();
                String dir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
                String extension;
                int index;
                // Without a dot the extension comes from the MIME type map, with vcf and vcs for
                // vCard and vCalendar types the map lacks. With a dot the name splits at the last
                // one, 'a.b.jpg' giving 'a.b' and 'jpg'.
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

                // Double quotes and the &quot; entity are stripped from the base name before the
                // file is created.
                fileName = fileName.replaceAll("\"", "").replaceAll("&quot;", "");
                MmsLog.d(TAG, "fileName: " + fileName);
                // createUniqueFile appends _2, _3 and so on while the name is taken, so an earlier
                // copy is never overwritten.
                File file = createUniqueFile(dir + fileName, extension);

                // make sure the path is valid
                File dirFile = file.getParentFile();
                // The downloads folder is created when missing; if that fails the copy returns
                // false.
                if (!dirFile.exists() && !dirFile.mkdirs()) {
                    MmsLog.e(TAG, "[MMS] copyPart: mkdirs for " + dirFile.getPath()
                            + " failed!");
                    return false;
                }
                fout = new FileOutputStream(file);
                // Copies in 8000-byte chunks until read returns -1, then asks the media scanner to
                // index the new file.
                byte[] buffer = new byte[8000];
                int size = 0;
                while ((size = fin.read(buffer)) != -1) {
                    fout.write(buffer, 0, size);
                }

                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        } catch (IOException e) {
            MmsLog.e(TAG, "IOException caught while opening or reading stream", e);
            return false;
        } finally {
            // These returns are in the finally block, so a failure to close either stream returns
            // false even after a full copy.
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

    private void updateSendButtonsDual(boolean requiresMms) {
        // Detaches and hides whichever views the fields held, repoints them at the dual-SIM views
        // and shows the SMS or MMS one. The per-SIM click listeners and operator labels come from
        // initSendButtons, and the single operator label is cleared and hidden.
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

    private void updateSendButtonsSingle(boolean requiresMms) {
        // Repoints the fields at the single buttons with this activity as click listener. With
        // multi-SIM on, the label shows SIM 0's operator when active, else SIM 1's, else it is
        // hidden.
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

    final void prepareComposerLayout(boolean onlySwitchComposer) {
        MmsLog.d(TAG, "mWorkingMessage requiresMms=" + mWorkingMessage.hasMmsFlags());
        // Existing composer pages are recycled before the editor is chosen: MMS flags build the
        // composer, no flags restore the plain text editor.
        if (composerLayout != null && composerLayout.getChildCount() > 0) {
            composerLayout.recycle();
        }
        if (mWorkingMessage.hasMmsFlags()) {
            initComposer();
        } else {
            restoreSmsText();
        }
    }

    private void showTextEditor(boolean focus) {
        // Focus goes to the text editor unless the recipients editor holds it and focus was not
        // forced. The expand toggle is hidden and loses its click listener.
        composerLayout.setVisibility(View.GONE);
        composeScrollView.setVisibility(View.GONE);
        mTextEditor.setVisibility(View.VISIBLE);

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
        // A hidden list comes back with scrolling on, the panel collapses, and mPanelHidden flips
        // back to false.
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
        // Does nothing when SMS is not editable, when there is no working message, or when it was
        // discarded.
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

        // While an activity started for result is pending, or when the message is worth saving,
        // the draft is saved, the second argument being whether the activity is not being
        // destroyed; otherwise the message is discarded.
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

    final void sendMessage(boolean point) {
        // point asks for the emergency callback mode check. While the ril.cdma.inecmmode property
        // is true, the exit dialog starts with code 109 and the send stops; onActivityResult calls
        // back with false once that mode is left. A missing dialog activity falls through to
        // sending.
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
        // mHasPendingSend stops a second send of the same message until resetMessage clears it.
        if (!mHasPendingSend) {
            String recipientsInUI;

            String r = conversation.getRecipients().serialize();
            // Differences between window, conversation and working recipients are only logged;
            // mRecipients is what gets sent.
            if (!r.equals(mRecipients)) {
                String workingRecipients = mWorkingMessage.getRecipientsString();
                if (!mRecipients.equals(workingRecipients)) {
                    recipientsInUI = MessageUtils.formatAddress(mRecipients);
                    String from = MessageUtils.formatAddress(r);
                    String to = MessageUtils.formatAddress(workingRecipients);
                    String msg = "ComposeMessageActivity.sendMessage" +
                        " recipients in window: \"" + recipientsInUI +
                        "\" differ from recipients from conv: \"" + from +
                        "\" and working recipients: " + to;
                    MmsLog.logWarning(msg, this);
                    MmsLog.w(TAG, msg);
                }
            }

            checkConversationMatch();
            // The contact listener is removed around the send by enableBlockListMode and added
            // back by disableBlockListMode.
            enableBlockListMode();
            // For private mode or a group, with ';' in the string, the current mode decides the
            // box; a single recipient goes to the private box when it is a private contact.
            if (privateMode || mRecipients.contains(";")) {
                toPrivBox = privateMode;
            } else {
                toPrivBox = MessageUtils.isPrivateContact(this, mRecipients);
            }
            MmsLog.d(TAG, "send message toPrivBox = " + toPrivBox);
            mWorkingMessage.send(mRecipients, toPrivBox);
            hasUnsentMessage = true;
            mHasPendingSend = true;
            disableBlockListMode();
            mMessageQueued = true;
        }

        // Finishes when exitOnSent is set and dialogInProgress is false. A first message sent to
        // the private box from outside private mode also shows the move result and finishes.
        if (exitOnSent && !dialogInProgress) {
            finish();
        } else if (conversation.getMessageCount() == 0 && toPrivBox && !privateMode) {
            MessageUtils.showMoveResult(this, 1, true);
            finish();
        }

        int blockMsgCount = conversation.getBlockMessageCount();
        MmsLog.d(TAG, (conversation.getMessageCount() - blockMsgCount) + " history items before sending.");
        MmsLog.d(TAG, "mBottomPanel.getLayoutParams().height = " + mBottomPanel.getLayoutParams().height);

        // A send from the expanded editor collapses it: scrolling back on, the panel wraps its
        // content, the list shows unless exiting, and the editor returns to wrap height with the
        // list's bottom padding restored.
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

    final void setEditorExpanded(boolean expand) {
        // Expanded makes the bottom panel fill its parent; collapsed makes it wrap its content.
        // editor_content keeps weight 1 in both cases, with match or wrap height.
        LinearLayout editorContent = (LinearLayout) findViewById(R.id.editor_content);
        if (expand) {
            mBottomPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mBottomPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (editorContent != null) {
                editorContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
            }
        } else {
            mBottomPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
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
        // With MMS restricted only a notice is shown. Otherwise the subject editor appears, an
        // empty subject is set when none exists, and the send buttons are refreshed.
        if (MessageUtils.isMmsRestricted()) {
            MessageUtils.showAttachmentBlockedMessage();
        } else {
            showSubjectEditor(true);
            if (!mWorkingMessage.hasSubject()) {
                mWorkingMessage.setSubject("", true);
            }

            updateSendButtons();

            if (subjectFocused) {
                mSubjectEditor.requestFocus();
            }
            // SubjectEditorRunnable runs 100 ms later on the subject editor's message queue.
            mSubjectEditor.postDelayed(new SubjectEditorRunnable(this), 100L);
        }
    }

    private void copyToClipboard(String str) {
        // Sets str as an unlabeled plain text clip.
        ClipboardManager clip = (ClipboardManager) getSystemService("clipboard");
        clip.setPrimaryClip(ClipData.newPlainText(null, str));
    }

    private boolean isAudioMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    final void addVCard(String vcard) {
        // In MMS mode the vCard text is appended to the composer on a new line, after moving focus
        // to the last item if needed, but only when the focused page index lies inside the
        // slideshow. Otherwise AddVCardRunnable inserts it on the UI thread.
        if (mWorkingMessage.hasMmsFlags() && composerLayout != null) {
            try {
                if (!composerLayout.hasFocus()) {
                    composerLayout.requestFocusOnLastItem();
                }
                SlideshowModel slideshow = mWorkingMessage.getSlideshow();
                int token = composerLayout.getFocusedPageIndex();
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

    public static Intent createIntent(Context context, long thread_id, boolean
            privateMode) {
        // Targets whichever compose activity class MessageUtils picks. Only a positive thread id
        // adds a thread uri, private or not, so 0 opens an empty compose screen.
        Class activity = MessageUtils.getComposeActivityClass(context);
        Intent conversation = new Intent(context, activity);
        if (thread_id > 0L) {
            conversation.setData(Conversation.threadUri(thread_id, privateMode));
        }
        return conversation;
    }

    private ContactList mergeContactLists(ContactList list1, ContactList list2) {
        // Adds each contact of the shorter list that the longer one lacks into the longer list and
        // returns it, so one argument is modified; ties go to list2. Example: sizes 3 and 2 return
        // list1 with list2's new contacts added.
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
            return addList;
        }
        if (list1Size > list2Size) {
            try {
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
        // Returns an empty string when the data opens as a file stream and null for any other
        // stream or on error; the stream is closed in every case.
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

    void appendVideo(Uri video, boolean needShowToast, int type) {
        MmsLog.d("ComposeMessageActivity", "append=" + needShowToast + ", uri=" + video + ", page=" + type);
        // Type 2 is video for setAttachmentAt; the result is reported through
        // handleAttachmentResult with the video label. A null uri does nothing.
        if (video != null) {
            MessageUtils.handleAttachmentResult(this,
                    mWorkingMessage.setAttachmentAt(2, video, needShowToast, type), com.teltario.message.R.string.type_video);
        }
    }

    private void addAttachmentsFromIntent(Bundle b, String action) {
        // setEnabled(false) is called on the working message before the streams are counted.
        mWorkingMessage.setEnabled(false);

        SlideshowModel slideShow = mWorkingMessage.getSlideshow();
        ArrayList stream = b.getParcelableArrayList("android.intent.extra.STREAM");
        int already = 0;
        if (slideShow != null) {
            already = slideShow.size();
        }
        int requested = stream.size();
        // Caps a multiple share at 20 slides: with 17 already present and 5 requested, only 3 are
        // added and a toast reports the cut.
        if (requested + already > 20) {
            requested = Math.min(20 - already, requested);
            Toast.makeText(this, getString(com.teltario.message.R.string.too_many_attachments,
                    20, requested),
                    Toast.LENGTH_LONG).show();
        }

        // AddAttachmentsRunnable adds them under the progress dialog, and attachmentDoneCallback
        // runs afterwards.
        getTaskRunner().runWithProgress(
            new AddAttachmentsRunnable(this, requested, action, stream),
            attachmentDoneCallback,
            com.teltario.message.R.string.adding_attachments_title);
    }

    private void backupMessage(final MessageItem msgItem) {
        // Reached from message menu action 14, the edit entry; DeleteMessageRunnable runs for the
        // item under the backup progress text and MessageStateRefresher follows.
        isBackingUp = true;
        DeleteMessageRunnable backupRunnable = new DeleteMessageRunnable(this, msgItem);
        MessageStateRefresher refresher = new MessageStateRefresher(this, msgItem);
        getTaskRunner().runWithProgress(backupRunnable, refresher, com.teltario.message.R.string.backup_processing);
    }

    private void lockMessage(MessageItem msgItem, boolean locked) {
        // Writes LOCKED as 1 or 0 to the SMS or MMS row, choosing the private or public URI by
        // mode, on a new named thread.
        Uri uri = ContentUris.withAppendedId(
                "sms".equals(msgItem.type) ? (privateMode ? MessageUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI)
                        : (privateMode ? MessageUtils.PRIVATE_MMS_URI : Telephony.Mms.CONTENT_URI), msgItem.messageId);
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Sms.LOCKED, locked ? 1 : 0);

        UpdateUriRunnable updateUriRunnable = new UpdateUriRunnable(this, uri, values);
        Thread thread = new Thread(updateUriRunnable, "ComposeMessageActivity.lockMessage");
        thread.start();
    }

    private void addAttachmentFromUri(final String action, final Uri uri) {
        // The single stream is added under the progress dialog with no completion callback.
        getTaskRunner().runWithProgress(
            new AddAttachmentRunnable(this, action, uri),
                (Runnable) null,
            com.teltario.message.R.string.adding_attachments_title);
    }

    public static boolean handleIntentTransaction(Intent intent, Context context) {
        // A failed download cancels notification id 531 and returns true; initialize does not use
        // the result.
        if (TransactionHelper.isFailedToDownload(intent)) {
            TransactionHelper.cancelNotification(context, 531);
            return true;
        }
        return false;
    }

    private boolean updateConfigurationState(Configuration newConfig) {
        // Records whether a keyboard is available, and returns true only when the orientation
        // switched between landscape and anything else.
        boolean orientationChanged = false;
        this.exitingToContacts = newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO;
        boolean newIsLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (this.isLandscape != newIsLandscape) {
            this.isLandscape = newIsLandscape;
            orientationChanged = true;
        }
        return orientationChanged;
    }

    final void editSlideshow(int slideIndex) {
        // Throws when there is no slideshow. A simple slideshow is viewed directly; otherwise
        // DisableDraftRunnable runs under progress and PendingAttachRunnable follows with the
        // slide index.
        SlideshowModel slideShow = mWorkingMessage.getSlideshow();
        if (slideShow == null) {
            throw new IllegalStateException("mWorkingMessage.getSlideshow() == null");
        }
        if (slideShow.isSimple()) {
            MessageUtils.viewSimpleSlideshow(this, slideShow);
        } else {
            getTaskRunner().runWithProgress(new DisableDraftRunnable(this),
                    new PendingAttachRunnable(this, slideIndex),
                    com.teltario.message.R.string.building_slideshow_title);
        }
    }

    final void loadMessagesAndDraft(int token) {
        // Runs once until mDraftSaved is cleared, and not while skipMessageLoad is set unless the
        // intent is a forwarded message. It refreshes the list and read state, then loads the
        // draft if one is pending, drawing the bottom panel directly when none is or when
        // loadDraft refuses.
        boolean isForwardedMessage = getIntent().getBooleanExtra("forwarded_message", false);

        if ((!skipMessageLoad || isForwardedMessage) && !mDraftSaved) {
            MmsLog.v("ComposeMessageActivity", "### CMA.loadMessagesAndDraft: flag=" + token);
            onResumeRefresh();
            if (!draftPending || !loadDraft()) {
                drawBottomPanel();
            }
            mDraftSaved = true;
        }
    }

    final AlertDialog getTooManyRecipientsDialog(int recipientCount) {
        // Built once; the message is reset on every call with the recipient count and the
        // configured limit.
        if (tooManyRecipientsDialog == null) {
            tooManyRecipientsDialog = new AlertDialog.Builder(this)
                .setTitle(getString(com.teltario.message.R.string.pick_too_many_recipients))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        }

        CharSequence title = getString(com.teltario.message.R.string.too_many_recipients, recipientCount,
                MmsConfig.getRecipientLimit());
        tooManyRecipientsDialog.setMessage(title);
        return tooManyRecipientsDialog;
    }

    final void startMsgListQuery(int token) {
        // With no conversation uri there is nothing to query; the recipients editor is opened when
        // the list is empty, it is not already showing, and nothing has been sent.
        if (!skipMessageLoad) {
            Uri conversationUri = conversation.getUri();
            conversation.setPrivate(privateMode);
            MmsLog.d("ComposeMessageActivity", "startMsgListQuery conversationUri = " + conversationUri);
            if (conversationUri == null) {
                MmsLog.d("ComposeMessageActivity", "##### startMsgListQuery: conversationUri is null, bail!");
                if (messageListAdapter.getCount() == 0 && !isRecipientsEditorVisible() && !hasUnsentMessage) {
                    initRecipientsEditor();
                }
                return;
            }
            long threadId = conversation.getThreadId();
            MmsLog.d("ComposeMessageActivity", "startMsgListQuery for " + conversationUri + ", threadId=" + threadId
                    + " token1: " + token + " mConversation: " + conversation);

            // Earlier operations under this token and the draft token 9600 are cancelled before
            // PrepareQueryTask loads the messages and DraftQueryTask loads the draft with 9600.
            queryHandler.cancelOperation(token);
            queryHandler.cancelOperation(9600);

            loadTask = new PrepareQueryTask(this);
            // Each task runs on a newly created cached thread pool.
            loadTask.executeOnExecutor(Executors.newCachedThreadPool(), conversationUri, threadId, token);

            draftQueryTask = new DraftQueryTask(this);
            draftQueryTask.executeOnExecutor(Executors.newCachedThreadPool(), conversationUri, threadId, 9600);
        }
    }

    private int getSavedRingtoneMessageId(long pid, boolean success) {
        // 0 when the DRM part is not audio; otherwise the saved or failed ringtone string, chosen
        // by success.
        if (isAudioMimeType(getDrmMimeType(pid))) {
            return (success ? com.teltario.message.R.string.saved_ringtone : com.teltario.message.R.string.saved_ringtone_fail);
        }
        return 0;
    }

    private void saveUriAsync(final Uri uri, final int type) {
        // SaveUriRunnable runs on its own unnamed thread.
        Thread thread = new Thread(new SaveUriRunnable(this, uri, type));
        thread.start();
    }

    private void addAudioAsync(Uri uri, boolean append, int page) {
        MmsLog.d("ComposeMessageActivity", "addAudioAsync uri=" + uri + " page=" + page);
        // AddAudioRunnable runs under the progress dialog with no completion callback.
        getTaskRunner().runWithProgress(new AddAudioRunnable(this, uri, append, page), null,
                com.teltario.message.R.string.adding_attachments_title);
    }

    /**
     * Shows the first recipient (and the count of the others) as the hint of the text editor.
     */
    void updateRecipientHint(ContactList list) {
        // A name over 50 characters is cut to 50 plus '...', and a contact without a name shows
        // its number. Three recipients give the header for the first plus ' & ' and the plural for
        // 2 others. A null or empty list gives the compose prompt.
        Resources resources = getResources();
        String hint;
        if (list != null && list.size() != 0) {
            Contact contact = list.get(0);
            String name;
            if (contact.getName() != null) {
                name = contact.getName();
                if (name.length() > 50) {
                    name = name.substring(0, 50) + "...";
                }
            } else {
                name = contact.getNumber();
            }
            hint = resources.getString(com.teltario.message.R.string.to_message_header, name);
            if (list.size() > 1) {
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
        // Runs CopyToSimTask with operation 0, the same as menu action 36.
        new CopyToSimTask(this).execute(msgItem, 0);
    }

    private void lockGroupSmsMessage(final MessageItem msgItem, boolean locked) {
        // Only SMS is handled; for MMS it just logs. Both the row uri and the base uri go to
        // LockGroupSmsRunnable on a named thread.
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
        // A refresh is posted and pending recipient text is committed first. A message not worth
        // saving runs the action at once, discarding any saved draft when the thread has no
        // unblocked messages.
        postDelayedRefresh();

        if (recipientsEditor != null)
            recipientsEditor.flushPending();
        if (mWorkingMessage.isWorthSaving() == false) {
            if (conversation.getMessageCount() - conversation.getBlockMessageCount() == 0) {
                mWorkingMessage.discardIfSaved();
            }
            runnable.run();
            return;
        }
        // A worth-saving message runs the action when recipients are hidden or acceptable for its
        // type, with exitRequested set for the saved toast; otherwise a confirm dialog lets the
        // user discard or go back.
        if (!isRecipientsEditorVisible()
                || recipientsGrid.accepts(mWorkingMessage.hasMmsFlags())) {
            exitRequested = true;
            runnable.run();
            return;
        }
        MessageUtils.showDiscardDraftConfirmDialog(ComposeMessageActivity.this,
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
            // A close failure returns false from the finally block, overriding result.
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    MmsLog.e("ComposeMessageActivity", "IOException caught while closing stream", e);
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
    void pickAttachment(final int type, final boolean replace) {
        // totalSize and currentSlideSize feed computeAttachmentSizeLimit for recording video and
        // audio; both stay 0 without a slideshow or composer.
        Context context = getApplicationContext();
        SlideshowModel slideshow = mWorkingMessage.getSlideshow();
        int totalSize = 0;
        int currentSlideSize = 0;
        if (slideshow != null && composerLayout != null) {
            totalSize = slideshow.getTotalSize();
            // The replaced media's size is counted only when replacing with a focused slide and a
            // known media type. Cases 1, 2 and 3 read image, video and audio.
            if (replace && focusSlideIndex != -1 && selectedMediaType != -1) {
                SlideModel slide = slideshow.getSlide(getContextMenuFocusPage());
                if (slide != null) {
                    switch (selectedMediaType) {
                    case 1:
                        currentSlideSize = slide.getImage().getSize();
                        break;
                    case 2:
                        currentSlideSize = slide.getVideo().getSize();
                        break;
                    case 3:
                        currentSlideSize = slide.getAudio().getSize();
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        // A replace with a slideshow goes through launchAttachIntent and its codes 114 to 119.
        // Otherwise each type checks its permissions; when one is missing, the request uses the
        // same code as the pick, and the time is stored so a denial within 250 ms opens app
        // settings.
        if (replace && slideshow != null) {
            launchAttachIntent(type, totalSize, currentSlideSize);
        } else {
            MmsLog.d("ComposeMessageActivity", "Attach Type= " + type);
            switch (type) {
            case 0:
                if (!PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 126);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.selectImage(this, 100);
                break;
            case 1:
                if (!PermissionUtils.hasCameraPermission(context) || !PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(PermissionUtils.getUngrantedPermissions(context,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}), 101);
                    cameraPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.capturePicture(this, 101);
                break;
            case 2:
                MessageUtils.selectVideo(this, 102);
                break;
            case 3:
                // Video recording needs room: a limit of zero or less shows a toast instead of
                // launching the camera.
                videoSizeLimit = computeAttachmentSizeLimit(totalSize, currentSlideSize);
                if (videoSizeLimit > 0) {
                    if (!PermissionUtils.hasCameraPermission(context) || !PermissionUtils.hasStoragePermission(context)) {
                        requestPermissions(PermissionUtils.getUngrantedPermissions(context,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}), 103);
                        lastCameraPermissionTime = SystemClock.elapsedRealtime();
                        break;
                    }
                    MessageUtils.recordVideo(this, 103, videoSizeLimit);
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
                MessageUtils.selectAudio(this, 104);
                break;
            case 5:
                // The audio limit is stored without checking that it is positive, then passed to
                // the recorder.
                audioSizeLimit = computeAttachmentSizeLimit(totalSize, currentSlideSize);
                if (!PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(PermissionUtils.getUngrantedPermissions(context,
                            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}), 105);
                    audioPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.recordSound(this, 105, audioSizeLimit);
                break;
            case 7:
                if (!PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 106);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.selectContact(this, 106);
                break;
            case 8:
                if (!PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.pickVCalendar(this, 107);
                break;
            // Type 9 opens the file picker without a permission check; type 10 checks storage
            // first.
            case 9:
                MessageUtils.selectFile(this, 100);
                break;
            case 10:
                if (!PermissionUtils.hasStoragePermission(context)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                    break;
                }
                MessageUtils.selectFile(this, 100);
                break;
            case 11:
                MessageUtils.selectContact(this, 123);
                break;
            default:
                break;
            }
        }
    }

    final void appendAudio(Uri audio, boolean append, int type) {
        MmsLog.d("ComposeMessageActivity", "append=" + append + ", uri=" + audio + ", page=" + type);
        // Type 3 is audio for setAttachmentAt; the result is reported with the audio label.
        MessageUtils.handleAttachmentResult(this,
                mWorkingMessage.setAttachmentAt(3, audio, append, type), com.teltario.message.R.string.type_audio);
    }

    private void initActivityState(Bundle bundle) {
        // With saved state, the conversation is rebuilt from the saved recipients, or the editor's
        // recipients when those are empty, and the working message restores its content and draft
        // state. Without it, the conversation comes from a thread id extra, the intent data, a
        // do-it-later address, a plain address, or a new empty one.
        Intent intent = getIntent();
        if (bundle != null) {
            setIntent(getIntent().setAction(Intent.ACTION_VIEW));
            String recipients = bundle.getString("recipients");
            pickedContacts = ContactList.getByNumbers(bundle.getString("pickContactList"), false, true);
            if (TextUtils.isEmpty(recipients)) {
                recipients = bundle.getString("recipients_in_editor", recipients);
            }
            MmsLog.debug("ComposeMessageActivity", "get mConversation by recipients " + recipients);
            privateMode = bundle.getBoolean("private_message", false);
            conversation = com.android.mms.data.Conversation.getByRecipients(ComposeMessageActivity.this,
                    ContactList.getByNumbers(recipients, false, true), false, privateMode);
            disableBlockListMode();
            exitOnSent = bundle.getBoolean("exit_on_sent", false);
            forwardedMessage = bundle.getBoolean("forwarded_message", false);
            boolean isEmptyThread = conversation != null ?
                    (conversation.getMessageCount() == 0) : false;
            // An exit-on-send screen or an empty thread hides the message list.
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
            if (threadId > 0) {
                MmsLog.debug("ComposeMessageActivity", "get mConversation by threadId " + threadId);
                conversation = com.android.mms.data.Conversation.getByThreadId(this, threadId, false, false);
            } else {
                Uri intentData = intent.getData();
                MmsLog.debug("ComposeMessageActivity", "initActivityState intentData = " + intentData);
                if (intentData  != null) {
                    String scheme = intentData.toString();
                    // Private mode comes from a private conversations uri, then an explicit extra,
                    // then, for sms, smsto, mms, mmsto, tel and mailto uris, whether a single
                    // recipient is a private contact; groups and other uris are not private.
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
                    // Too many recipients posts the dialog and clears the list rather than
                    // failing.
                    if (conversation.getRecipients().size() > MmsConfig.getRecipientLimit()) {
                        mHandler.post(new ShowDialogRunnable(this, conversation.getRecipients().size()));
                        conversation.getRecipients().clear();
                    }
                    // A mailto body becomes the message text; without one the text is set to null.
                    mWorkingMessage.setText(this.getBodyFromMailto(intentData));
                } else {
                    // special intents
                    final String ACTION_DO_IT_LATER = "com.android.mms.ui.ConversationList.EXTRA_BOOLEAN_IS_OPENED_BY_DO_IT_LATER";
                    String address = intent.getStringExtra("address");
                    // for handling do it later notification
                    boolean isOpenedByDoItLater = intent.getBooleanExtra(ACTION_DO_IT_LATER, false);
                    if (isOpenedByDoItLater) {
                        MmsLog.debug("ComposeMessageActivity", "isOpenedByDoItLater, get mConversation by address " + address);
                        conversation = com.android.mms.data.Conversation.getByDoItLater(
                                ComposeMessageActivity.this, ContactList.getByNumbers(address, false, true), false);
                    } else if (!TextUtils.isEmpty(address)) {
                        MmsLog.debug("ComposeMessageActivity", "get mConversation by address " + address);
                        conversation = com.android.mms.data.Conversation.getByRecipients(ComposeMessageActivity.this,
                                ContactList.getByNumbers(address, false, true), false, false);
                    } else {

                        MmsLog.debug("ComposeMessageActivity", "create new conversation");
                        conversation = com.android.mms.data.Conversation.createEmpty(ComposeMessageActivity.this);
                    }

                    // A do-it-later launch for a thread with messages or a draft checks the
                    // optional message uri on a thread; otherwise a 'message does not exist' toast
                    // is shown.
                    if (isOpenedByDoItLater) {
                        boolean existentMessage = false;
                        final String ACTION_MSG_NOT_EXIST = "com.android.mms.ui.ConversationList.EXTRA_STRING_MESSAGE_URI";
                        if (conversation != null) {
                            existentMessage = ((conversation.getMessageCount() - conversation.getBlockMessageCount() > 0) || conversation.hasDraft()) ? true : false;
                        }

                        if (existentMessage) {
                            if (intent.hasExtra(ACTION_MSG_NOT_EXIST)) {
                                String messageUri = intent.getStringExtra(ACTION_MSG_NOT_EXIST);
                                saveUriAsync(Uri.parse(messageUri),R.string.msg_not_exist);
                            }
                        } else {
                            Toast.makeText(this,R.string.msg_not_exist, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
            disableBlockListMode();
            refreshThreadIdIfRunning();
            exitOnSent = intent.getBooleanExtra("exit_on_sent", false);
            forwardedMessage = intent.getBooleanExtra("forwarded_message", false);
            boolean isEmptyThread = conversation != null ?
                    (conversation.getMessageCount() == 0) : false;
            if (exitOnSent || isEmptyThread) {
                messageListView.setVisibility(View.GONE);
            }
            // The sms_body extra wins over existing text, and the signature is appended when
            // enabled, so 'hi' becomes 'hi' followed by the signature.
            String body = "";
            if (intent.hasExtra("sms_body")) {
                body = intent.getStringExtra("sms_body");
            } else if (mWorkingMessage.getText() != null) {
                body = mWorkingMessage.getText().toString();
            }
            if (MessageUtils.isSignatureEnabled(this)) {
                body += MessageUtils.getSignature(this);
            }
            mWorkingMessage.setText(body);
            String subject = intent.getStringExtra("subject");
            String tempIntent = intent.getStringExtra("subject");
            // An empty subject extra becomes null, so no subject is set.
            subject = TextUtils.isEmpty(tempIntent) ? null : subject;

            mWorkingMessage.setSubject(subject, false);
        }
    }

    void updateActionBarTitle(ContactList contacts) {
        // A null list changes nothing, not even mRecipients.
        if (contacts == null) {
            return;
        }

        int size = contacts.size();
        int mAvatarWidthHeight = getResources().getDimensionPixelSize(R.dimen.avatar_width_height);
        ActionBar actionBar = getActionBar();
        // No recipients give a one-line title with the typed text, or 'new message', and no icon.
        // One recipient starts ContactHeaderTask on the thread pool. More become a spinner listing
        // them as the custom view.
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
        mRecipients = contacts.serialize();
    }

    private void copyMedia(MessageItem msgItem) {
        // Each image part is copied to a file, and the clipboard copy-image broadcast is sent with
        // that path and delete_after_copy, once per image part.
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

                    String filePath = MessageUtils.copyPartToFile(part, String.valueOf(msgItem.messageId));
                    MmsLog.debug("ComposeMessageActivity", "Part filePath=" + filePath);

                    if (!TextUtils.isEmpty(filePath)) {
                        Intent intent = new Intent();
                        intent.setAction("com.teltario.provider.clipboard.copyimage");
                        intent.putExtra("file", filePath);
                        intent.putExtra("delete_after_copy", true);
                        sendBroadcast(intent);
                    }
                }
            }
        }
    }

    final boolean checkCreationMode(MessageItem messageItem) {
        // Returns true when forwarding should stop. A message over the maximum size reports error
        // -2. In free mode nothing more is checked.
        Context context = ComposeMessageActivity.this;
        boolean restricted = false;
        final String PREF_KEY_MMS_CREATION_MODE = "pref_key_mms_creation_mode";
        final String CTRLMODE_FREE = "free";
        final String CTRLMODE_WARNING = "warning";
        final String CTRLMODE_RESTRICTED = "restricted";
        String creationMode = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_MMS_CREATION_MODE, "free");
        MmsLog.debug("ComposeMessageActivity", "msgItem size=" + messageItem.mMessageSize + " Config Max size=" + MmsConfig.getMaxMessageSize());
        if (messageItem.mMessageSize > MmsConfig.getMaxMessageSize()) {
            MmsLog.warn("ComposeMessageActivity", "msgItem was large than max message size");
            handleAddAttachmentError(-2, messageItem.mAttachmentType, true);
            restricted = true;
        } else if (creationMode.equalsIgnoreCase(CTRLMODE_FREE)) {

        } else {
            // In warning or restricted mode each image's content and resolution, audio and video
            // is checked; the first restriction stops the scan and shows dialog 3 with the item
            // for warning or dialog 4 for restricted. Other exceptions are only logged.
            try {
                int slideNum = messageItem.slideshow.size();
                for (int i = 0; i < slideNum; i++) {
                    SlideModel slides = messageItem.slideshow.getSlide(i);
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

    private int addVideo(Uri uri, boolean append) {
        // -1 for a null uri; otherwise setAttachment's code for type 2, whose negative values
        // addSharedAttachment turns into exceptions.
        return uri != null ? mWorkingMessage.setAttachment(2, uri, append) : -1;
    }

    private void launchAttachIntent(int requestCode, int simType, int friendAvailableSlotSize) {
        // Replacement requests use codes 114 to 119, so onActivityResult replaces at
        // getContextMenuFocusPage instead of appending. For 3 and 5 the limit comes from the
        // second and third arguments; pickAttachment passes totalSize and currentSlideSize there.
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
                MessageUtils.selectImage(this, 114);
                break;
            default:
                break;
        }
    }

    void openMessageItem(MessageItem message) {
        // Always opens the public MMS URI for the message id.
        MessageUtils.viewSlideshow(this, ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, message.messageId), null, getTaskRunner());
    }

    private int addAudio(Uri uri, boolean append) {
        return uri != null ? mWorkingMessage.setAttachment(3, uri, append) : -1;
    }

    private void processPickResult(final Intent data) {
        // Reads the picked uris from 'UriData'. Example: limit 20, 3 current recipients and 18
        // picks give 21, so the dialog is posted and the uris cleared. An unlimited limit of
        // Integer.MAX_VALUE skips the check.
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
            if (limit != Integer.MAX_VALUE && recipientCount > limit) {
                MmsLog.error("ComposeMessageActivity", "processPickResult exceed recipientLimit");
                mHandler.post(new ShowDialogRunnable(this, recipientCount));
                uris.clear();
                return;
            }
            // pickResultTimeout is posted one second ahead, then the uris are processed on a named
            // thread.
            mHandler.postDelayed(pickResultTimeout, 1_000);
            new Thread(new ProcessPickResultRunnable(this, uris), "ComoseMessageActivity.processPickResult").start();

            return;
        }
    }

    private void processPickResultCompatible(Intent data) {
        if (data != null) {
            // The same timeout is posted, and the whole result intent goes to
            // ProcessPickResultCompatibleRunnable on a named thread.
            mHandler.postDelayed(pickResultTimeout, 1_000);
            new Thread(new ProcessPickResultCompatibleRunnable(this, data), "ComoseMessageActivity.processPickResultCompatible").start();
        }
    }

    final void onEmptyHook() {

    }

    private void clearSubject() {
        // Clears the counter and re-runs updateCharCounter with empty text; in MMS mode that only
        // switches the send panel.
        if (mTextCounter != null) {
            mTextCounter.setText("");
        }
        updateCharCounter("", 0, 0, 0);
    }

    final void showConvertToPictureToast() {
        Toast.makeText(ComposeMessageActivity.this,
                R.string.converting_to_picture_message, Toast.LENGTH_SHORT).show();
    }

    final void sendMessage() {
        // Without the recipients editor the message goes to the conversation at once.
        if (!isRecipientsEditorVisible()) {
            hideKeyboardIfNeeded();
            sendMessage(true);
            return;
        }

        final boolean hasMMSFlag = mWorkingMessage.hasMmsFlags();
        // Invalid entries block sending: when some are valid, a dialog lists the invalid ones with
        // a try-to-send button; when none are, a cannot-send dialog appears.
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
            // Typed text not yet turned into chips becomes contacts added to the chips' list, that
            // list becomes the working recipients, and its serialized form becomes mRecipients
            // before sending.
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
        // More than one recipient marks the adapter as a group and sets the subject flag; any
        // email address in the editor or chips sets the recipients MMS flag.
        boolean multiRecipients = (getRecipientCount() > 1);
        messageListAdapter.setGroupConversation(multiRecipients);
        mWorkingMessage.setSubjectFlag(multiRecipients, true);
        mWorkingMessage.updateRecipientsMmsFlag((recipientsEditor.containsEmail()
                || recipientsGrid.containsEmail()), true);
    }

    private void launchMultiDeleteMessages() {
        // Starts the delete-in-thread screen for this thread with code 112; onActivityResult then
        // deletes the returned uris.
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

    private void updatePanelBackground() {
        // Only with the compose content present: dark mode sets dark colors on it and the toggle,
        // otherwise the default drawables.
        if (mComposeContent != null) {
            Resources res = getResources();
            if (MmsConfig.isDarkModeEnabled(this)) {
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

    final void initRecipientsEditor() {
        // Returns when already visible. The first call inflates the stub and wires the chips grid,
        // listeners and scroll view; later calls find the existing editor and show it.
        MmsLog.verbose("ComposeMessageActivity", "initRecipientsEditor");
        if (isRecipientsEditorVisible()) {
            MmsLog.verbose("ComposeMessageActivity", "RecipientsEditor is Visible, so return");
            return;
        }

        // Read before inflating, while isRecipientsEditorVisible is still false, so this is the
        // conversation's own recipients.
        ContactList list = getRecipients();

        ViewStub stub = (ViewStub) findViewById(R.id.recipients_editor_stub);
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

        if (MmsConfig.isDarkModeEnabled(ComposeMessageActivity.this)) {
            mRecipientsButton.setImageResource(R.drawable.asus_icn_add_dark);
        }

        recipientsEditor.setLimitFilter(new RecipientLimitFilter(ComposeMessageActivity.this));

        Resources res = getResources();
        // Drop-down height is wrap in portrait and one item plus the background's padding in
        // landscape, as in onConfigurationChanged.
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

        // Chips are filled from those recipients on a new thread.
        new Thread(new InitRecipientsRunnable(this, list)).start();


        recipientsEditor.setContextMenuRunnable(new OpenContextMenuRunnable(this));

        recipientsEditor.addTextChangedListener(mRecipientsWatcher);
        recipientsEditor.setInputFocusRunnable(new InputFocusRunnable(this));
        recipientsEditor.setOnFocusChangeListener(new FocusLossListener(this));

        // The phone formatter is attached only for left-to-right locales.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_LTR) {
            PhoneFormatterHelper.attachPhoneFormatter(this, recipientsEditor);
        }
        mRecipientsPanel.setVisibility(View.VISIBLE);
        updateOptionsMenu();
        // The recent contacts grid is wired only when there are recent contacts.
        if (RecentContactsManager.getInstance().hasRecentContacts()) {
            mRecentContactsGrid = (GridView) findViewById(R.id.recent_contacts_container);
            mRecentContactsGrid.setAdapter(new RecentContactsAdapter(this));
            mRecentContactsGrid.setOnItemClickListener(this);
        }
    }

    private void updateOptionsMenu() {
        // Removes the call item, id 5, once there is no single callable recipient.
        if (optionsMenu != null) {
            if (optionsMenu.findItem(5) != null
                    && !isSingleRecipient()) {
                optionsMenu.removeItem(5);
            }
        }
    }

    private void registerScreenStateReceiver() {
        // Screen on and off both reach onScreenStatusChange; onDestroy unregisters this receiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateReceiver = new ScreenStateReceiver();
        screenStateReceiver.addListener(this);
        registerReceiver(screenStateReceiver, filter);
    }

    private void registerUserLeaveReceiver() {
        // onUserLeave2 is called for the user-leave action; onDestroy unregisters this receiver.
        IntentFilter filter = new IntentFilter("com.teltario.message.action.userleave");
        mmsReceiver = new UserLeaveReceiver();
        mmsReceiver.addListener(this);
        registerReceiver(mmsReceiver, filter);
    }

    private void initSelectionModeNormal(){
        // The three selection modes drive the same all-selection bar; onCreateActionMode inflates
        // the menu by listener type.
        actionModeCallback = new ComposeMessageMultiChoiceModeDeleteListener(this,messageListView,messageListAdapter,R.id.compose_message_activity_checkablerelativelayout_all_selection_bar,this);
    }

    private void initSelectionModeForward(){
        actionModeCallback = new ComposeMessageMultiChoiceModeForwardListener(this,messageListView,messageListAdapter,R.id.compose_message_activity_checkablerelativelayout_all_selection_bar,this);
    }

    private void initSelectionModeDraft(){
        actionModeCallback = new ComposeMessageMultiChoiceModePrivateListener(this,messageListView,messageListAdapter,R.id.compose_message_activity_checkablerelativelayout_all_selection_bar,this);
    }

    private void updateBottomPanelVisibility() {
        // Shows the recipients panel while the subject or recipients editor is visible.
        boolean visible = (isSubjectVisible() || isRecipientsEditorVisible());
        mRecipientsPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    final void checkConversationMatch(){
        // Compares the two Conversation objects by reference and only logs a mismatch.
        if (mWorkingMessage.getConversation() != conversation) {
            MmsLog.logWarning("ComposeMessageActivity: mWorkingMessage.mConversation=" + mWorkingMessage.getConversation() + ", " + "mConversation=" + conversation + ", MISMATCH!", this);
        }
    }

    final void refreshSendFailedNotification(){
        // Only for a saved thread, DeleteThreadRunnable runs on a named thread.
        final long threadId = conversation.getThreadId();
        if (threadId > 0) {
            new Thread(new DeleteThreadRunnable(this,threadId), "ComposeMessageActivity.updateSendFailedNotification").start();
        }
    }

    void updateEditorFocus(){
        // When not the default SMS app, every editor becomes unfocusable and the hint says sending
        // is disabled. Otherwise editors are focusable only with a keyboard available; without one
        // they become unfocusable and the hint asks to open the keyboard.
        if (!editable) {
            if (recipientsEditor != null) {
                recipientsEditor.setFocusable(false);
                recipientsEditor.setFocusableInTouchMode(false);
            }
            if (mSubjectEditor != null) {
                mSubjectEditor.setFocusable(false);
                mSubjectEditor.setFocusableInTouchMode(false);
            }
            if (mTextEditor != null) {
                mTextEditor.setFocusable(false);
                mTextEditor.setFocusableInTouchMode(false);
                mTextEditor.setHint(R.string.sending_disabled_not_default_app);
            }
        } else {
            if (exitingToContacts) {
                if (recipientsEditor != null) {
                    recipientsEditor.setFocusableInTouchMode(true);
                    recipientsEditor.setFocusable(true);
                }
                if (mSubjectEditor != null) {
                    mSubjectEditor.setFocusableInTouchMode(true);
                    mSubjectEditor.setFocusable(true);
                }
                if (mTextEditor != null) {
                    mTextEditor.setFocusableInTouchMode(true);
                    mTextEditor.setFocusable(true);
                    mTextEditor.setHint(R.string.type_to_compose_text_enter_to_send);
                }
            } else {
                if (recipientsEditor != null) {
                    recipientsEditor.setFocusable(false);
                }
                if (mSubjectEditor != null) {
                    mSubjectEditor.setFocusable(false);
                }
                if (mTextEditor != null) {
                    mTextEditor.setFocusable(false);
                    mTextEditor.setHint(R.string.open_keyboard_to_compose_message);
                }
            }
        }
    }

    final void hideRecipientsEditor() {
        // The watcher is removed before hiding, so changes in the hidden editor do not reach
        // mRecipientsWatcher.
        if (recipientsEditor != null) {
            recipientsEditor.removeTextChangedListener(mRecipientsWatcher);
            recipientsEditor.setVisibility(View.GONE);
            mRecipientsButton.setVisibility(View.GONE);
            updateBottomPanelVisibility();
        }
    }

    private File createUniqueFile(String prefixName, String suffix){
        // Tries 'name.ext', then 'name_2.ext', 'name_3.ext' and so on until a name is free. String
        // concatenation turns a null suffix into 'null'.
        File file = new File(prefixName + "." +suffix);
        int nameId = 2;
        while(file.exists()){
            file = new File(prefixName + "_" + nameId + "." + suffix);
            nameId++;
        }
        return file;
    }

    final void hideSoftKeyboard() {
        // Uses the window token of whichever editor is shown, the composer first.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (composerLayout != null && composerLayout.isShown()) {
            imm.hideSoftInputFromWindow(composerLayout.getWindowToken(), 0);
        } else {
            if (mTextEditor != null && mTextEditor.isShown()) {
                imm.hideSoftInputFromWindow(mTextEditor.getWindowToken(), 0);
            }
        }
    }

    private void restoreFocus() {
        // Does nothing unless a keyboard is available.
        if (exitingToContacts) {
            // The editor gets focus when recipients are hidden or already typed, or when the
            // composer or the text editor has focus. Otherwise focus goes to the
            // recent contacts grid, and failing that to the recipients editor.
            if (!isRecipientsEditorVisible() || !TextUtils.isEmpty(recipientsEditor.getText()) || composerLayout != null
                    && composerLayout.isFocused() || mTextEditor != null && mTextEditor.isFocused()) {
                if (composerLayout != null && composerLayout.isShown()) {
                    composerLayout.requestFocusOnLastItem();
                } else if (mTextEditor != null && mTextEditor.isShown()) {
                    mTextEditor.requestFocus();
                }
            } else if (RecentContactsManager.getInstance().hasRecentContacts()) {
                if (mRecentContactsGrid != null) {
                    mRecentContactsGrid.requestFocus();
                    hideSoftKeyboard();
                }
            } else if (mRecipientsPanel != null && mRecipientsPanel.getVisibility() != View.GONE) {
                recipientsEditor.requestFocus();
            }
        }
    }

    private void showSmileyDialog() {
        // Built once and reused. An icon already listed at an earlier index is skipped, so each
        // icon appears once with its first name and text.
        if (mSmileyDialog == null) {
            int[] icons = AttachmentHelper.DEFAULT_SMILEY_RES_IDS;
            String[] names = getResources().getStringArray(R.array.default_smiley_names);
            String[] texts = getResources().getStringArray(R.array.default_smiley_texts);
            final int N = names.length;

            List<Map<String, ?>> entries = new ArrayList<Map<String, ?>>();
            for (int i = 0; i < N; i++) {
                // We might have different ASCII for the same icon, skip it if
                // the icon is already added.
                boolean added = false;
                for (int j = 0; j < i; j++) {
                    if (icons[i] == icons[j]) {
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    HashMap<String, Object> entry = new HashMap<String, Object>();

                    entry.put("icon", icons[i]);
                    entry.put("name", names[i]);
                    entry.put("text", texts[i]);

                    entries.add(entry);
                }
            }

            final SimpleAdapter a = new SimpleAdapter(
                    this,
                    entries,
                    R.layout.smiley_menu_item,
                    new String[] {"icon", "name", "text"},
                    new int[] {R.id.smiley_icon, R.id.smiley_name, R.id.smiley_text});
            a.setViewBinder(new SmileyViewBinder(this));

            AlertDialog.Builder b = new AlertDialog.Builder(this);

            b.setTitle(getString(R.string.menu_insert_smiley));

            b.setCancelable(true);
            b.setAdapter(a, new SmileyItemClickListener(this, a));

            mSmileyDialog = b.create();
        }

        mSmileyDialog.show();
    }

    private void showTextTemplateDialog() {
        // Rebuilt on every call from the template store's current strings.
        String[] items = TemplateStore.getInstance().getTextTemplatesStringArray();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, items);

        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setTitle(getString(R.string.menu_insert_text_template));

        b.setCancelable(true);
        b.setAdapter(adapter, new TextTemplateClickListener(this, adapter));

        AlertDialog dialog = b.create();
        dialog.show();
    }

    private void disableBlockListMode() {
        // Turns off the list item contact updates and registers this screen for contact changes;
        // enableBlockListMode does the reverse. The pair brackets sending, pause and resume, and
        // destroy.
        ConversationListItem.updateContactEnabled = false;
        Contact.addListener(this);
    }

    private void enableBlockListMode() {
        ConversationListItem.updateContactEnabled = true;
        Contact.removeListener(this);
    }

    final void refreshThreadIdIfRunning() {
        // Tells TransactionHelper which thread is on screen: -2 while the draft is persisted, the
        // thread id when opened from the block list; otherwise only logs.
        if (draftPersisted) {
            TransactionHelper.setCurrentlyDisplayedThreadId(-2L);
            MmsLog.verbose(TAG, "updateThreadIdIfRunning: threadId: " + conversation.getThreadId() +
                    ", from block list");
        } else if (fromBlocklist && conversation != null) {
            MmsLog.verbose(TAG, "updateThreadIdIfRunning: threadId: " + conversation.getThreadId());
            TransactionHelper.setCurrentlyDisplayedThreadId(conversation.getThreadId());
        } else {
            MmsLog.verbose(TAG, "updateThreadIdIfRunning: mIsRunning: " + fromBlocklist + " mConversation: "
                    + conversation);
        }
    }

    private void initThreadIdObserver() {
        MmsLog.debug(TAG, "initThreadIdObserver");
        // The observable is created first because the observer takes it; getComposeAdapter returns
        // it.
        composeAdapter = new ThreadIdObservable(this);
        mThreadIdObserverRegistry = new ThreadIdObserver(this, composeAdapter);
    }

    final int getContextMenuFocusPage() {
        // Values other than -1 that are at most 20 are returned as they are; -1 and anything above
        // 20 give 0.
        MmsLog.debug(TAG, "getContextMenuFocusPage=" + focusSlideIndex);
        if (!(focusSlideIndex == -1 || focusSlideIndex > 20)) {
            return focusSlideIndex;
        }
        return 0;
    }

    final int getMmsEditorFocusPage() {
        // The composer's focused page is used when it is not -1 and at most 20. Otherwise the last
        // slide is used, and 0 when that is also outside 0 to 20. Example: no focus with 4 slides
        // gives 3.
        int currentFocusSlideIndex = -1;
        if (composerLayout != null) {
            currentFocusSlideIndex = composerLayout.getFocusedPageIndex();
        }
        if (currentFocusSlideIndex == -1 || currentFocusSlideIndex > 20) {
            if (!(mWorkingMessage == null || mWorkingMessage.getSlideshow() == null)) {
                currentFocusSlideIndex = mWorkingMessage.getSlideshow().size() - 1;
            }
            if (currentFocusSlideIndex < 0 || currentFocusSlideIndex > 20) {
                currentFocusSlideIndex = 0;
            }
            MmsLog.debug(TAG, "getMmsEditorFocusPage=" + currentFocusSlideIndex);
            return currentFocusSlideIndex;
        }
        MmsLog.debug(TAG, "getMmsEditorFocusPage=" + currentFocusSlideIndex);
        return currentFocusSlideIndex;
    }

    void updateMmsSize() {
        // In MMS mode shows 'MMS used/maxKB', used being the slideshow size in whole units with a
        // minimum of one. Example: unit 1024 and max 307200: size 500 gives 'MMS 1/300KB', size
        // 5000 gives 'MMS 4/300KB'.
        if (this.mWorkingMessage.hasMmsFlags()) {
            int unitKB;
            int mmsSize = 0;
            if (this.mWorkingMessage.getSlideshow() != null) {
                MmsLog.debug(TAG,
                        "updateMmsSize: getTotalMessageSize: " + this.mWorkingMessage.getSlideshow().getTotalSize()
                                + ", getCurrentMessageSize: " + this.mWorkingMessage.getSlideshow().getTotalSize());
                mmsSize = 0 + this.mWorkingMessage.getSlideshow().getTotalSize();
            }
            MmsLog.debug(TAG, "updateMmsSize: mms total size: " + mmsSize);
            unitKB = mmsSize > com.android.mms.MmsConfig.getMmsUnitKbSize() ? mmsSize
                    : com.android.mms.MmsConfig.getMmsUnitKbSize();
            if (this.mTextCounter != null) {
                this.mTextCounter.setText("MMS " + unitKB / com.android.mms.MmsConfig.getMmsUnitKbSize() + "/"
                        + (com.android.mms.MmsConfig.getMaxMessageSize() / com.android.mms.MmsConfig.getMmsUnitKbSize())
                        + "KB");
                this.mTextCounter.setVisibility(View.VISIBLE);
                MmsLog.debug(TAG, "final mTextCounter updateMmsSize size = "
                        + unitKB / com.android.mms.MmsConfig.getMmsUnitKbSize() + "KB" + "/"
                        + (com.android.mms.MmsConfig.getMaxMessageSize() / com.android.mms.MmsConfig.getMmsUnitKbSize())
                        + "KB");
            }
        } else if (composerLayout != null && composerLayout.isShown()) {
            String text = composerLayout.getText();
            if (text != null) {
                updateCharCounter(text, 0, 0, 0);
            }
        } else if (mTextEditor != null && mTextEditor.isShown()) {
            String text = mTextEditor.getText().toString();
            if (text != null) {
                updateCharCounter(text, 0, 0, 0);
            }
        }
    }

    void refreshComposeState(){
        // Used after the default-app answer: menu, focus and enabled state all follow the new
        // editable value.
        invalidateOptionsMenu();
        updateEditorFocus(); 
        drawBottomPanel();
    }

    final void postDelayedRefresh(){
        // Debounces: a queued 10001 is removed before a new one is sent 150 ms ahead, so a burst
        // of calls leads to one refresh.
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = 10001;
            if (mHandler.hasMessages(10001)) {
                mHandler.removeMessages(10001);
            }
            mHandler.sendMessageDelayed(msg, 150);
        }
    }

    final void removeSlide3(){
        // Removes the focused slide, type 7, when the message is MMS and the index lies inside the
        // slideshow; otherwise logs. Any exception is logged.
        MmsLog.debug(TAG, "removeSlide()");
        try {
            SlideshowModel slideshowModel = mWorkingMessage.getSlideshow();
            int currentFocusSlideIndex = composerLayout.getFocusedPageIndex();
            MmsLog.debug(TAG,"removeSlide() focusSlideIndex = " + currentFocusSlideIndex);
            if (this.mWorkingMessage.hasMmsFlags() && currentFocusSlideIndex >= 0
                    && currentFocusSlideIndex < slideshowModel.size()) {
                this.mWorkingMessage.removeAttachmentOfType(true, currentFocusSlideIndex, 7);
                return;
            }
            MmsLog.warn(TAG, "Unexpected value: mWorkingMessage.requiresMms() = " + this.mWorkingMessage.hasMmsFlags());
            MmsLog.warn(TAG, "Unexpected value: focusSlideIndex = " + currentFocusSlideIndex);
            MmsLog.warn(TAG, "Unexpected value: slideshowModel.size() = " + slideshowModel.size());
        } catch (Exception e) {
            MmsLog.warn(TAG, e);
        }
    }

    final void hideRecentContactView(){
        MmsLog.debug(TAG, "hideRecentContactView");
        // Only when recent contacts are enabled and the grid exists.
        if (com.android.mms.MmsConfig.isRecentContactsEnabled(this) &&
                mRecentContactsGrid != null){
            mRecentContactsGrid.setVisibility(View.GONE);
        }
    }

    private void showRecentContactView(){
        MmsLog.debug(TAG, "showRecentContactView"); 
        // Same conditions as hideRecentContactView.
        if (!com.android.mms.MmsConfig.isRecentContactsEnabled(this) || mRecentContactsGrid == null) {
            return;
        }
        mRecentContactsGrid.setVisibility(View.VISIBLE);
    }

    private void updateSendButtons2(){
        // The single ImageButton gets one themed drawable; the dual layout gets one per SIM image.
        // SMS drawables are built first, then MMS.
        if (sms_send_Dr != null) {
            sms_send_Dr = null;
        }
        if (sms_send_Dr_sim2 != null) {
            sms_send_Dr_sim2 = null;
        }
        sms_send_Dr = CustomSendButtonWithTheme.createSendButtonDrawable(this, CustomSendButtonWithTheme.Type.SMS);
        if(mSmsSendButton != null){
            if(mSmsSendButton.getId() == R.id.send_button_sms){
                ((ImageButton)mSmsSendButton).setImageDrawable(sms_send_Dr);
            } else {
                sms_send_Dr_sim2 = CustomSendButtonWithTheme.createSendButtonDrawable(this, CustomSendButtonWithTheme.Type.SMS);
                ImageView sms_send_drawable1 = (ImageView)findViewById(R.id.send_button_sms_sim1_drawable);
                if(sms_send_drawable1 != null){
                    sms_send_drawable1.setImageDrawable(sms_send_Dr);
                }
                ImageView sms_send_drawable2 = (ImageView)findViewById(R.id.send_button_sms_sim2_drawable);
                if(sms_send_drawable2 != null){
                    sms_send_drawable2.setImageDrawable(sms_send_Dr_sim2);
                }
            }
        }
        if (mmsOnFocused_send_Dr != null) {
            mmsOnFocused_send_Dr = null;
        }
        if(mmsNonFocused_send_Dr != null){
            mmsNonFocused_send_Dr = null;
        }
        mmsOnFocused_send_Dr = CustomSendButtonWithTheme.createSendButtonDrawable(this, CustomSendButtonWithTheme.Type.MMS);
        if(mMmsSendButton != null){
            if(mMmsSendButton.getId() == R.id.send_button_mms){
                ((ImageButton)mMmsSendButton).setImageDrawable(mmsOnFocused_send_Dr);
            }else{
                mmsNonFocused_send_Dr = CustomSendButtonWithTheme.createSendButtonDrawable(this, CustomSendButtonWithTheme.Type.MMS);
                ImageView mms_send_drawable1 = (ImageView)findViewById(R.id.send_button_mms_sim1_drawable);
                if(mms_send_drawable1 != null){
                    mms_send_drawable1.setImageDrawable(mmsOnFocused_send_Dr);
                }
                ImageView mms_send_drawable2 = (ImageView)findViewById(R.id.send_button_mms_sim2_drawable);
                if(mms_send_drawable2 != null){
                    mms_send_drawable2.setImageDrawable(mmsNonFocused_send_Dr);
                }
            }
        }
    }

    private void unbindMessageItems(){
        // Unbinds each visible message row before onStop closes the cursor.
        if(messageListView != null){
            for(int i=0; i<messageListView.getChildCount();i++){
                View child = messageListView.getChildAt(i);
                if(child instanceof MessageListItem){
                    MessageListItem messageListItem = (MessageListItem)child;
                    messageListItem.unbind();
                }
            }
        }
    }

    final boolean isRecipientsEditorVisible() {
        // Needs the editor and the chips grid, so after onDestroy nulls recipientsGrid this is
        // false.
        return (null != recipientsEditor)
                && (null != recipientsGrid)
                && (View.VISIBLE == recipientsEditor.getVisibility());
    }

    final boolean isSubjectVisible(){
        return (mSubjectEditor != null) &&
                (View.VISIBLE == mSubjectEditor.getVisibility());
    }

    private boolean isSingleRecipient(){
        // While the recipients editor is visible this reads the static sRecipientsCache instead of
        // the conversation.
        ContactList recipients = getRecipients();
        // An email recipient cannot be called.
        boolean single = recipients.size() == 1 && !recipients.requiresMms();
        return single;
    }

    private void callSingleRecipient() {
        // Does nothing unless there is one callable recipient; a missing dialer shows a toast.
        if (isSingleRecipient()) {
            String contact = getRecipients().get(0).getNumber();
            Intent intent = MessageUtils.createCallIntent(contact);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MmsLog.error(TAG, "ActivityNotFoundException for AsusDialer");
                Toast.makeText(this,
                        getResources().getString(R.string.later_action_no_apps),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    final ProgressDialog getAddingRecipientsDialog() {
        // Built once, indeterminate and not cancelable.
        if (mAddingRecipientsDialog == null) {
            mAddingRecipientsDialog = new ProgressDialog(this);
            mAddingRecipientsDialog.setMessage(getText(R.string.adding_recipients));
            mAddingRecipientsDialog.setIndeterminate(true);
            mAddingRecipientsDialog.setCancelable(false);
        }
        return mAddingRecipientsDialog;
    }

    private boolean loadMessageFromUri() {
        // Only for forwarded messages: loads the msg_uri draft into a new working message with the
        // intent's subject and empties the list cursor. Returns true whenever forwarded, even if
        // the uri or draft was missing.
        Intent intent = this.getIntent();
        boolean z = false;
        if (this.forwardedMessage) {
            Uri uri = (Uri) intent.getParcelableExtra("msg_uri");
            MmsLog.debug(TAG, "" + uri);
            if (uri != null) {
                WorkingMessage draft = WorkingMessage.loadDraftUri(this, uri);
                if (draft != null) {
                    this.mWorkingMessage = draft;
                    this.mWorkingMessage.setSubject(intent.getStringExtra("subject"), false);
                }
            }
            this.messageListAdapter.changeCursor(null);
            z = true;
        }
        return z;
    }

    private boolean handleShareIntent() {
        // SEND_MULTIPLE with streams adds them all; SEND or SENDTO with one stream adds it; SEND
        // or SENDTO with text sets it plus any signature. Missing storage permission saves the
        // inputs and requests 127 or 128. True means the intent filled the message.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        String mimeType = intent.getType() != null ? intent.getType() : "";
        MmsLog.debug(TAG, "mimeType = " + mimeType);
        String action = intent.getAction();
        if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SENDTO.equals(action)) {
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                    && extras.containsKey(Intent.EXTRA_STREAM)) {
                if (PermissionUtils.hasStoragePermission(getApplicationContext())) {
                    addAttachmentsFromIntent(extras, mimeType);
                } else {
                    mPendingExtras = extras;
                    mPendingMimeType = mimeType;
                    // request code for the storage permission when sharing several streams
                    requestPermissions(new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, 127);
                }
                return true;
            }
        } else if (extras.containsKey(Intent.EXTRA_STREAM)) {
            this.mWorkingMessage.setEnabled(false);
            Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
            if (PermissionUtils.hasStoragePermission(getApplicationContext())) {
                addAttachmentFromUri(mimeType, uri);
            } else {
                mPendingMimeType = mimeType;
                mPendingStreamUri = uri;
                // request code for the storage permission when sharing a single stream
                requestPermissions(new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, 128);
            }
            return true;
        } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
            String extraText = extras.getString(Intent.EXTRA_TEXT);
            if (MessageUtils.isSignatureEnabled(this)) {
                extraText = extraText + MessageUtils.getSignature(this);
            }
            this.mWorkingMessage.setText(extraText);
            return true;
        }
        return false;
    }

    final void drawBottomPanel() {
        // Resets the counter, shows the panel and, when editable, puts the working text into the
        // editor.
        clearSubject();
        MmsLog.verbose(TAG, "CMA.drawBottomPanel");
        mBottomPanel.setVisibility(View.VISIBLE);
        CharSequence text = mWorkingMessage.getText();

        if (mTextEditor != null && editable) {
            if (text != null) {
                try {
                    // If setTextKeepState throws StringIndexOutOfBoundsException, plain setText is
                    // used instead.
                    mTextEditor.setTextKeepState(text.toString());
                } catch (StringIndexOutOfBoundsException ex) {
                    MmsLog.error(TAG, "drawBottomPanel setTextKeepState fail");
                    mTextEditor.setText(text.toString());
                }
                int length = text.length();
                if (length > 0) {
                    // The cursor goes to the end of the text, capped at the maximum text size, or
                    // to the start for right-to-left text.
                    if (length > MmsConfig.getMaxMessageTextSize()) {
                        length = MmsConfig.getMaxMessageTextSize();
                    }
                    if (MessageUtils.isRtlText(this, mTextEditor.getText().toString())) {
                        mTextEditor.setSelection(0);
                    } else {
                        mTextEditor.setSelection(length);
                    }
                }

            } else {
                mTextEditor.setText("");
            }
        }
        // Focus, hint and the enabled state of every editor then follow editable.
        updateEditorFocus();
        ContactList recipients;
        if (isRecipientsEditorVisible()) {
            recipients = recipientsGrid.getContactList();
        } else {
            recipients = getRecipients();
        }
        if(recipients != null && recipients.size() !=0){
            updateRecipientHint(recipients);
        }
        if(mTextEditor != null){
            mTextEditor.setEnabled(editable);
        }
        if(composerLayout != null){
            composerLayout.setEnabled(editable);
        }
        if(mRecipientsButton != null) {
            mRecipientsButton.setEnabled(editable);
        }
        if (getActiveEditText() != null) {
            getActiveEditText().setEnabled(editable);
        }
        if (composerLayout != null) {
            composerLayout.setEnableAllTextItem(editable);
        }
        if(mSubjectEditor != null){
            mSubjectEditor.setEnabled(editable);
        }
        if(recipientsEditor != null){
            recipientsEditor.setEnabled(editable);
        }
    }

    private void hideBottomPanel() {
        MmsLog.verbose(TAG, "CMA.hideBottomPanel");
        // INVISIBLE keeps the panel's space in the layout; drawBottomPanel makes it visible again.
        mBottomPanel.setVisibility(View.INVISIBLE);
    }

    final EditText getFocusableEditor() {
        // When the text editor is hidden, the composer's edit text is returned.
        return mTextEditor.getVisibility() == View.VISIBLE ? mTextEditor
                : composerLayout.getEditText();
    }

    private EditText getActiveEditText() {
        // When the text editor is hidden, the composer's focused edit text is returned.
        return mTextEditor.getVisibility() == View.VISIBLE ? mTextEditor
                : composerLayout.getFocusEditText();
    }

    private void initViews() {
        // Finds and wires the views of the current content view; the composer is wired only once.
        messageListView = (MessageListView) findViewById(R.id.history);
        messageListView.setDivider(null);
        messageListView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        messageListView.setClipToPadding(false);
        messageListView.setSizeChangeListener(new SizeChangeListener(this));
        
        mBottomPanel = findViewById(R.id.bottom_panel);
        composeScrollView = (ComposeMessageEditScrollView) findViewById(R.id.composer_scroll_view);
        if (this.composerLayout == null) {
            this.composerLayout = (ComposerItemLayout) findViewById(R.id.embedded_mms_text_editor);
            this.composerLayout.setTextWatcher(this.mTextEditorWatcher);
            this.composerLayout.setContextMenuListener(this.mContextMenuListener);
            this.composerLayout.setHandler(this.mAttachmentHandler);
            this.composerLayout.setKeyListener(this.mKeyListener);
        }
        
        mTextEditor = (EditText)findViewById(R.id.embedded_sms_text_editor);
        mTextEditor.addTextChangedListener(mTextEditorWatcher);
        // The length filter caps the SMS editor at the maximum text size, the same cap
        // drawBottomPanel uses for the cursor.
        mTextEditor.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(MmsConfig.getMaxMessageTextSize())});
        MessageUtils.applyTextStyle(this, mTextEditor, 0);
        mTextCounter = (TextView)findViewById(R.id.text_counter);
        
        mSmsSendButton = (ImageButton) findViewById(R.id.send_button_sms);
        mSmsSendButton.setOnClickListener(this);
        mMmsSendButton = (ImageButton) findViewById(R.id.send_button_mms);
        mMmsSendButton.setOnClickListener(this);
        // Stored so onResume can recreate the activity when the status bar color changes.
        cachedAppState = MmsApp.getStatusBarColor(this);
        updateSendButtons2();
        
        // With both SIMs active the dual buttons and a taller minimum editor height are used from
        // the start.
        if (MessageUtils.isMultiSimEnabled()
                && MessageUtils.isSimActive(0)
                && MessageUtils.isSimActive(1)) {
            updateSendButtonsDual(false);

            int minHeight = getResources().getDimensionPixelSize(
                R.dimen.asus_embedded_text_editor_min_hight_for_dual_sim);
            mTextEditor.setMinimumHeight(minHeight);
            composeScrollView.setMinimumHeight(minHeight);
        }
        
        mRecipientsPanel = findViewById(R.id.recipients_subject_linear);
        mRecipientsPanel.setFocusable(false);
        this.mAttachmentEditor = (AttachmentEditor) findViewById(R.id.attachment_editor);
        this.mAttachmentEditor.setAttachmentHandler(this.mAttachmentHandler);
        this.mAttachmentContainer = findViewById(R.id.attachment_editor_scroll_view);

        this.mAllSelectionLayout = (CheckableRelativeLayout) findViewById(
                    R.id.compose_message_activity_checkablerelativelayout_all_selection_bar);
        this.mAllSelectionCheckBox = (CheckBox) findViewById(
                    R.id.compose_message_activity_all_selection_bar_checkbox);
        if (MmsConfig.isDarkModeEnabled(this)) {
            this.mAllSelectionLayout.setBackgroundResource(R.drawable.asus_conversation_list_item_selector_dark);
        }
        this.mEditorLayout = (LinearLayout) findViewById(R.id.compose_message_activity_lnrlyt_editor);
        this.bottomPanelView = (ImageView) findViewById(R.id.divider);
        this.mComposeContent = (LinearLayout) findViewById(R.id.compose_content);
        this.mSendButtonOperationName = (TextView) findViewById(R.id.send_button_operation_name);
    }

    private void initSendButtons() {
        // Only when the dual-SIM views exist: sets this as click listener on all four and fills
        // their labels with the operators of SIM 0 and 1.
        if (findViewById(R.id.send_button_sms_sim1) != null) {
            findViewById(R.id.send_button_sms_sim1).setOnClickListener(this);
            findViewById(R.id.send_button_sms_sim2).setOnClickListener(this);
            findViewById(R.id.send_button_mms_sim1).setOnClickListener(this);
            findViewById(R.id.send_button_mms_sim2).setOnClickListener(this);
            ((TextView)findViewById(R.id.send_button_sms_sim1_operation_name)).setText(MessageUtils.getOperatorName(0));
            ((TextView)findViewById(R.id.send_button_sms_sim2_operation_name)).setText(MessageUtils.getOperatorName(1));
            ((TextView)findViewById(R.id.send_button_mms_sim1_operation_name)).setText(MessageUtils.getOperatorName(0));
            ((TextView)findViewById(R.id.send_button_mms_sim2_operation_name)).setText(MessageUtils.getOperatorName(1));
        }
    }

    private void initComposer() {
        // Without a message uri while saving is enabled, the text is converted to MMS. Otherwise
        // the composer is built from the uri and slideshow, the slideshow stored back, and views,
        // size and buttons refreshed; failures are only logged.
        if (mWorkingMessage.getMessageUri() == null && mWorkingMessage.isSaveEnabled()) {
            MmsLog.warn("ComposeMessageActivity", "mWorkingMessage.getMmsUri() was null!");
            convertToMmsForEmail();
        } else {
            try {
                SlideshowModel slideshow = composerLayout.initSlideshow(mWorkingMessage.getMessageUri(), mWorkingMessage.getSlideshow());
                mWorkingMessage.setSlideshow(slideshow);
                showComposerViews();
                updateMmsSize();
                updateSendButtons();
            } catch (Exception e) {
                MmsLog.error("ComposeMessageActivity", "compose, Editor init failed");
            }
        }
    }

    private void restoreSmsText() {
        // Puts the working text back in the text editor, shows it, and drops the slideshow when
        // one exists and the working message is enabled.
        CharSequence charSequence = mWorkingMessage.getText();
        if (charSequence != null) {
            try {
                mTextEditor.setTextKeepState(charSequence.toString());
            } catch (RuntimeException ex) {
                MmsLog.error("ComposeMessageActivity", "mSmsComposerEditor.setTextKeepState error", ex);
                mTextEditor.setText(charSequence.toString());
            }
        }
        showTextEditor(false);
        //if mms type exist, remove it
        if (mWorkingMessage.getSlideshow() != null && mWorkingMessage.isEnabled()) {
            mWorkingMessage.setSlideshow((SlideshowModel) null);
        }
    }

    final void convertToMmsForEmail() {
        // Needs the composer; an MmsException is logged and the message stays as it was in the
        // working message.
        if (composerLayout != null) {
            try {
                SlideshowModel slideshow = composerLayout.convertToMms(mWorkingMessage.getSlideshow(), mWorkingMessage.getText());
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
        // The slideshow is recycled and its slides cleared before it is detached; the text editor
        // then gets the text with the cursor at its end.
        CharSequence text = mWorkingMessage.getText();
        SlideshowModel slideshow = mWorkingMessage.getSlideshow();
        if (slideshow != null) {
            slideshow.recycle();
            new ComposerEventListener(this, slideshow).clearSlides();
            mWorkingMessage.setSlideshow((SlideshowModel) null);
        }
        // restore to the old message without medium
        if (text != null) {
            mTextEditor.setText(text);
            if (MessageUtils.isRtlText(this, mTextEditor.getText().toString())) {
                mTextEditor.setSelection(0);
            }
            if (text.length() > 0) mTextEditor.setSelection(text.length());
        }
        prepareComposerLayout(true);
    }

    private void showComposerViews() {
        // Shows the composer and focuses it unless the recipients editor holds focus.
        composerLayout.setVisibility(View.VISIBLE);
        composeScrollView.setVisibility(View.VISIBLE);
        mTextEditor.setVisibility(View.GONE);
        if (recipientsEditor == null || recipientsEditor.hasFocus() == false) {
            composerLayout.requestFocus();
        }

        // For a thread with messages the expand toggle is shown and its animation created once,
        // with this activity as its listener.
        if (conversation.getMessageCount() > 0) {
            if (bottomPanelView != null) {
                bottomPanelView.setVisibility(View.VISIBLE);
                bottomPanelView.setOnClickListener(this);
            }
            if (fadeAnimation == null) {
                fadeAnimation = new HeightAnimation(mBottomPanel);
                fadeAnimation.setAnimationListener(this);
            }
        }
        // With MMS enabled and editable, composing with a subject starts unless MmsConfig's SKU
        // flag is set and its GCF mode flag is not.
        if (MmsConfig.isMmsEnabled() && editable) {
            if (!MmsConfig.isATTSku() || MmsConfig.isGcfMode()) {
                startComposing(false);
            }
        }

        // The counter has no top margin when there are messages and the default margin for an
        // empty list.
        ViewGroup.LayoutParams layoutParams = mTextCounter.getLayoutParams();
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
        // Token 9527 is the one onStop cancels.
        startMsgListQuery(9527);
    }

    private void setupMessageList() {
        // Runs only while there is no adapter.
        if(messageListAdapter == null) {
            String highlightString = getIntent().getStringExtra("highlight");
            // A 'highlight' extra becomes a case-insensitive pattern anchored at a word start,
            // with the text quoted so '.' or '+' match literally.
            Pattern highlight = highlightString == null
                ? null
                : Pattern.compile("\\b" + Pattern.quote(highlightString), Pattern.CASE_INSENSITIVE);

            createMessageListAdapter(highlight);
            messageListAdapter.setOnItemChangeListener(mMessageItemListener);
            messageListAdapter.setHandler(delayHandler);

            String filter = getIntent().getStringExtra("com.android.mms.ui.ComposeMessageActivity.highlightFilterQuery");
            messageListAdapter.setHighlightFilter(filter);
            messageListView.setAdapter(messageListAdapter);

            boolean isEmpty = conversation != null ? conversation.getMessageCount() == 0 : false;
            // The list is hidden when exiting on send or for an empty thread.
            messageListView.setVisibility(exitOnSent || isEmpty ? View.GONE : View.VISIBLE);
            messageListView.setItemsCanFocus(true);
            messageListView.setOnItemLongClickListener(new ItemLongClickListener(this));

            // A group conversation schedules RecipientsScrollRunnable one second later.
            if (conversation.getRecipients().size() > 1) {
                mHandler.postDelayed(new RecipientsScrollRunnable(this), 1000L);
            }
        }
    }

    final boolean loadDraft() {
        // Refuses when the working message already holds content worth saving, only re-preparing
        // the composer and returning false.
        if (mWorkingMessage != null && mWorkingMessage.isWorthSaving()) {
            MmsLog.warn("ComposeMessageActivity", "CMA.loadDraft: called with non-empty working message, bail");
            prepareComposerLayout(false);
            return false;
        }

        MmsLog.debug("ComposeMessageActivity", "CMA.loadDraft");
        // The working message is replaced by one loaded for this conversation, and
        // DraftLoadedRunnable runs once the load finishes.
        mWorkingMessage = WorkingMessage.loadDraft(this, conversation, new DraftLoadedRunnable(this));
        mWorkingMessage.setConversation(conversation);
        drawBottomPanel();

        return true;
    }

    final boolean canSendMessage() {
        // Needs 1 up to the limit of recipients, editable, and an attachment, text, subject or
        // slideshow text. Example: limit 20, 2 recipients and only a subject give true.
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
        // Only MMS hides the keyboard before sending.
        if (mWorkingMessage.hasMmsFlags()) {
            MessageUtils.hideKeyboard(this);
        }
    }

    private int getRecipientCount() {
        // With the recipients editor, chips plus typed recipients not yet chips; otherwise the
        // conversation's count.
        return isRecipientsEditorVisible() ? recipientsGrid.getChildCount() + recipientsEditor.getInputRecipientCount() : getRecipients().size();
    }

    final void resetMessage() {
        // Clears attachments and subject, detaches the old message from the conversation, and
        // creates a fresh one with the signature if enabled.
        MmsLog.debug("ComposeMessageActivity", "resetMessage");
        // Clear edit elements
        mAttachmentEditor.reset();
        mAttachmentContainer.setVisibility(View.GONE);
        showSubjectEditor(false);

        // Make a fresh WorkingMessage
        mWorkingMessage.clearConversation(conversation, false);
        mWorkingMessage = WorkingMessage.create(this);
        mWorkingMessage.setConversation(conversation);

        if (MessageUtils.isSignatureEnabled(this)) {
            mWorkingMessage.setText(MessageUtils.getSignature(this));
        }

        // Hides the recipients editor, redraws the panel, reinstalls the editor for the new
        // message and clears the pending-send flag so the next send can go.
        hideRecipientsEditor();
        drawBottomPanel();
        prepareComposerLayout(true);
        updateSendButtons();

        if (isLandscape) {
            hideSoftKeyboard();
        }

        mPendingSlideIndex = 0;
        mHasPendingSend = false;

        invalidateOptionsMenu();
    }

    //for Background
    private boolean clearBackgroundPref(Context context, boolean removeNeeded) {
        // With removeNeeded false the reset flag is always written false and true is returned;
        // with true that happens only when the flag was set.
        boolean removed = false;
        SharedPreferences prefs = context.getSharedPreferences("PREF_MESSAGE_BACKGROUND",Context.MODE_PRIVATE);
        if(removeNeeded == false || prefs.getBoolean(ComposeMessageBackgroundSettingsActivity.getConversationResetKey(context), false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(ComposeMessageBackgroundSettingsActivity.getConversationResetKey(context), false);
            editor.commit();
            removed = true;
        }
        return removed;
    }

    final void importMessages(final Uri uri) {
        // ImportMessagesTask runs under the backup progress text and ImportFinishedTask follows.
        getTaskRunner().runWithProgress(new ImportMessagesTask(this, uri), new ImportFinishedTask(this),
                R.string.backup_processing);
    }

    void exportMessages(final Uri uri) {
        // ExportMessagesTask runs under the backup progress text with no completion callback.
        getTaskRunner().runWithProgress(new ExportMessagesTask(this, uri), null, R.string.backup_processing);
    }

    private void handleVCalSelected(Uri uri) {
        MmsLog.debug("ComposeMessageActivity", "MMS_vCal_Select" + uri.toString());
        // Type 5 marks the uri as a vCalendar attachment.
        mWorkingMessage.setVCalendarAttachment(5, uri);
    }

    private boolean isThreadInvalid(long threadId) {
        // Called with a message id; true when the DRM part type is audio, which adds the
        // save-ringtone menu entry.
        return isAudioMimeType(getDrmMimeType(threadId));
    }

    void showUndeliveredDialog(long msgId) {
        String body = "";
        // A non-negative id shows that message's address; otherwise the generic text. initialize
        // passes getMessageDate(null), which is -1.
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
        // These callbacks hand their work to runnables on the UI thread.
        runOnUiThread(new ProtocolChangedRunnable(this, isAttached));
    }

    @Override
    public void onSendingStateChanged(final boolean sending) {
        runOnUiThread(new MessageSentRunnable(this, sending));
    }

    @Override
    public void onChipDeleted(View v) {
        // The removed chip's contact leaves pickedContacts too, since it is reset to the grid's
        // list.
        if (recipientsGrid != null) {
            recipientsGrid.removeView(v);
            pickedContacts = recipientsGrid.getContactList();
        }
    }

    protected void goToConversationList2(boolean force) {
        MmsLog.debug("ComposeMessageActivity", "goToConversationList() launch_source = " + getIntent().getStringExtra("launch_source") + ", ezMode = "
        + force);
        // Opens the conversation list, clearing the screens above it, unless launched from the
        // draft list and not forced; finishes in every case.
        if (force || !"ConversationDraftList".equals(getIntent().getStringExtra("launch_source"))){
            Intent intent = new Intent(this, MessageUtils.getConversationListClass(this));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    protected void onMessageItemAction(int action, MessageItem mi) {
        // Handles action ids chosen in showMessageMenu; unknown ids do nothing.
        switch(action) {
        case 14:
            backupMessage(mi);
            break;

        case 16:
            forceLeavePrivMode = false;
            MessageUtils.viewSlideshow(this,
                    ContentUris.withAppendedId(privateMode ? MessageUtils.PRIVATE_MMS_URI : Telephony.Mms.CONTENT_URI, mi.messageId),
                    null, getTaskRunner());
            break;

        case 17:
            // A group SMS shows details with the group flag set.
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
                // The report uses the first recipient's number.
                String to = getRecipients().get(0).getNumber();
                showDeliveryReport(mi.messageId, mi.type, to);
            }
            break;

        case 21:
            forwardMessage(mi, false);
            break;

        case 24:
            copyToClipboard(mi.mBody);
            break;

        case 25:
            // copyMedia runs on the UI thread and its result picks the toast; without storage
            // permission request 99 is made.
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
            // The index guard ignores a stale position after contextIntents changed.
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

        case 28:
            // Group SMS locks through lockGroupSmsMessage; everything else locks the single row.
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
            // The copy result picks the ringtone toast string, which is 0 when the part is not
            // audio.
            Toast.makeText(this, getSavedRingtoneMessageId(mi.messageId, copyToDrmProvider(mi.messageId)),
                    Toast.LENGTH_SHORT).show();
            break;

        case 33:
            {
                // Reply-to lists every address of that MMS; reply-all presets them all.
                ContactList list = AddressUtils.getRecipientContacts(getApplication(), mi.getUri());
                ArrayList<HashMap<String, String>> menuItemList =
                        MessageUtils.buildRecipientList(new ArrayList<HashMap<String, String>>(), list);
                MessageUtils.showSendToDialog(getString(R.string.menu_reply_to), menuItemList, ComposeMessageActivity.this);
            }
            break;

        case 34:
            {
                ContactList list = AddressUtils.getRecipientContacts(getApplication(), mi.getUri());
                MessageUtils.applyPreset(this, list.serialize());
                list.clear();
            }
            break;

        case 35:
            launchMultiDeleteMessages();
            break;

        case 36:
            executeMessageItemTask(mi, 0);
            break;

        case 37:
            // The text is copied only when it is non-empty. copyToPhone runs in either
            // case.
            if (!TextUtils.isEmpty(mi.mBody)) {
                copyToClipboard(mi.mBody);
            }
            copyMedia(mi);
            break;

        case 48:
            executeMessageItemTask(mi, 1);
            break;

        case 53:
            if (DoItLater.isSupported(this)) {
                DoItLaterHelper.startDoItLaterTask(
                        this,
                        getRecipients(),
                        mi.mBody, mi.mDate,
                        mi.getUri());
            }
            break;

        case 55:
            // Needs SIM slot 0 enabled and a non-empty body.
            if (MessageUtils.isSimActive(0) && !TextUtils.isEmpty(mi.mBody)) {
                DeleteMessageClickListener reportListener = new DeleteMessageClickListener(this, mi);
                MmsDialogs.showOptionDialog(this,
                        getResources().getString(R.string.dialog_report_as_spam_content),
                        reportListener, null);

                // The report SMS, carrying the message's text, is sent right after the dialog is
                // shown, not from its button.
                SmsManager.getDefault().sendTextMessage("7726", null, mi.mBody, null, null);
                MmsLog.verbose("ComposeMessageActivity", "Report as spam body= " + mi.mBody);
            } else {
                Toast.makeText(this, R.string.cannot_send_message, Toast.LENGTH_SHORT).show();
                MmsLog.error("ComposeMessageActivity", "Fail to report as spam, simEenabled= "
                        + MessageUtils.isSimActive(0) + ", body= "
                        + mi.mBody);
            }
            break;

        default:
            break;
        }
    }

    protected void setActionBarIconVisibility(ActionBar mActionBar, int visible) {
        // Both icons are looked up in the current layout and changed only when found.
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
        // The one-line layout replaces any custom view, such as a recipients spinner.
        mActionBar.setCustomView(R.layout.compose_message_activity_action_bar_one_line_title_custom_view);
        TextView textView = (TextView)mActionBar.getCustomView().findViewById(R.id.compose_message_activity_action_bar_one_line_title_custom_view_title);
        textView.setText(title);
        textView.setTextColor(MmsApp.getActionBarTitleColor(this));
    }

    protected void setTwoLineTitle(ActionBar mActionBar, String name, String number, int numberOfRecipients, String subject, String address) {
        // The subtitle is the number plus ' (n)' when n is positive, else the subject, else the
        // address; '555' with 2 gives '555 (2)'.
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
        // A screen meant to exit after sending finishes after the positive button, as it does
        // after the negative one.
        super.onDialogPositiveClick(dialog, actionType);
        if(exitOnSent) {
            finish();
        }
    }

    @Override
    public void onUpdate(final Contact contact) {
        // A contact change refreshes the screen shortly, and when that contact is a chip its chip
        // is updated on the UI thread.
        delayHandler.post(new ContactUpdatedRunnable(this));
        MmsLog.debug("ComposeMessageActivity", "[CMA] onUpdate contact updated: " + contact);

        postDelayedRefresh();
        if (recipientsGrid != null &&
                recipientsGrid.getContactList().containsContact(contact)) {
            runOnUiThread(new RecipientChipUpdater(this, contact));
        }
    }

    public void initialize(Bundle savedInstanceState, long originalThreadId) {
        // Create a new empty working message.
        mWorkingMessage = WorkingMessage.create(this);

        // Read parameters or previously saved state of this activity.
        initActivityState(savedInstanceState);

        // Only a warning: onNewIntent passes the old thread id, and reaching the same thread again
        // is logged.
        if (originalThreadId != 0L && originalThreadId == conversation.getThreadId()) {
            MmsLog.logWarning("ComposeMessageActivity.initialize:" +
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
        // Share intents and forwarded messages apply only on a fresh start and cancel the draft
        // load.
        if (savedInstanceState == null &&
                (handleShareIntent() || loadMessageFromUri())) {
            draftPending = false;
            mShouldLoadState = false;
        }

        mWorkingMessage.setConversation(conversation);
        // Both branches hide the editor first; a new thread or no recipients then opens it.
        if (conversation.getThreadId() > 0 && getRecipientCount() != 0) {
            hideRecipientsEditor();
        } else {
            hideRecipientsEditor();
            initRecipientsEditor();
        }
        updateSendButtons();
        refreshAttachmentState(false);
        // Without a pending draft load the panel and composer are drawn now; otherwise
        // loadMessagesAndDraft draws them later.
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

        messageListAdapter.setGroupConversation(conversation.getRecipients().size()>1 ? true : false);
    }

    @Override
    public void onItemCheckedChanged(CheckableRelativeLayout layout, boolean checked) {
        // Only the all-selection bar is handled; its checkbox follows the checked state.
        switch (layout.getId()) {
            case R.id.compose_message_activity_checkablerelativelayout_all_selection_bar:
                mAllSelectionCheckBox.setChecked(checked);
                break;
            default:
                break;
        }
    }

    protected void showMessageMenu(MessageItem msgItem){
        // Builds parallel lists of labels and action ids, then MessageOptionsClickListener maps a
        // chosen position back to its id for onMessageItemAction.
        if (msgItem == null) {
            MmsLog.e("ComposeMessageActivity", "msgItem is null");
            return;
        }
        ArrayList<String> items = new ArrayList<String>();
        final ArrayList<Integer> actions = new ArrayList<Integer>();
        contextIntents = new ArrayList<Intent>();
        contextIntents = MessageUtils.addIntentMenuItems(this, items, actions, msgItem, 27);
        if (editable) {
            items.add(getResources().getString(R.string.asus_menu_delete_message));
            actions.add(18);
        }
        if (msgItem.isNotReadReport() && editable) {
            items.add(getResources().getString(R.string.menu_forward));
            actions.add(21);
        }
        if(msgItem.isSms()){
            // Box types 4 and 5 add the edit entry for a single recipient; types 1 and 2 add
            // copy-to-SIM entries for each ready SIM.
            if(getRecipients().size() == 1 && (msgItem.boxType == 4 || msgItem.boxType == 5) && editable){
                items.add(getResources().getString(R.string.menu_edit));
                actions.add(14);
            }

            items.add(getResources().getString(R.string.copy_message_text));
            actions.add(24);

            if(MessageUtils.isMultiSimEnabled()){
                if((msgItem.boxType == 1  || msgItem.boxType == 2 )&& getRecipients().size() == 1){
                    if(MessageUtils.isSimReady(0)){
                        items.add(getResources()
                               .getString(R.string.menu_copy_to_sim)+"(" +MessageUtils.getSimName(0) + ")");
                        actions.add(36);
                     }
                     if(MessageUtils.isSimReady(1)){
                         items.add(getResources()
                                .getString(R.string.menu_copy_to_sim)+"(" +MessageUtils.getSimName(1) + ")");
                         actions.add(48);
                      }
                }
            } else {
                if((msgItem.boxType == 1  || msgItem.boxType == 2 ) && MmsApp.getInstance().getTelephonyManager().hasIccCard() && getRecipients().size() == 1){
                     items.add(getResources().getString(R.string.menu_copy_to_sim));
                     actions.add(36);
                }
            }
        }

        // The report-as-spam entry depends on MmsConfig's SKU flag.
        if (MmsConfig.isATTSku() && msgItem.isSms()){
            items.add(getResources().getString(R.string.menu_report_as_spam));
            actions.add(55);
        }

        if (msgItem.isMms()) {
            switch (msgItem.boxType) {
                case 1:
                    if (AddressUtils.isGroupMmsMessage(getApplication(), msgItem.getUri())) {
                        items.add(getResources().getString(R.string.menu_reply_to));
                        items.add(getResources().getString(R.string.menu_reply_all));
                        actions.add(33);
                        actions.add(34);
                    }
                    break;
                case 4:
                    if ((getRecipients().size() == 1) && editable) {
                        items.add(getResources().getString(R.string.menu_edit));
                        actions.add(14);
                    }
                    break;
                default:
                    break;
            }
            // Attachment types 1, 2, 4 and 5 may add copy and, for 1 and 2, slideshow; 0 adds
            // nothing; any other type inspects the PDU for copyable, slideshow and ringtone
            // content.
            switch (msgItem.mAttachmentType) {
                case 0:
                    break;
                case 1:
                case 2:
                case 4:
                case 5:
                    if (hasCopyableContent(msgItem.messageId)) {
                        items.add(getResources().getString(R.string.copy_to_sdcard));
                        actions.add(25);
                    }
                    if (msgItem.isNotReadReport() && ((msgItem.mAttachmentType == 1) || (msgItem.mAttachmentType == 2))) {
                            items.add(getResources().getString(R.string.view_slideshow));
                            actions.add(16);
                    }
                    break;
                default:
                    if (hasCopyableContent(msgItem.messageId)) {
                        items.add(getResources().getString(R.string.copy_to_sdcard));
                        actions.add(25);
                    }
                    if (msgItem.isNotReadReport() && haveSomethingCanSlideShow(msgItem.messageId)) {
                        items.add(getResources().getString(R.string.view_slideshow));
                        actions.add(16);
                    }
                    if (isThreadInvalid(msgItem.messageId)) {
                        items.add(getResources().getString(getRingtoneSaveStringId(msgItem.messageId)));
                        actions.add(30);
                    }
                    break;
            }
        }
        // Exactly one of lock or unlock is offered, and only when editable.
        if (msgItem.locked && editable) {
            items.add(getResources().getString(R.string.menu_unlock));
            actions.add(29);
        }else if (editable){
            items.add(getResources().getString(R.string.menu_lock));
            actions.add(28);
        }

        items.add(getResources().getString(R.string.view_message_details));
        actions.add(17);

        // The delivery report entry needs a delivery status or a read report.
        if (msgItem.mDeliveryStatus != MessageItem.DeliveryStatus.NONE || msgItem.mReadReport) {
            items.add(getResources().getString(R.string.view_delivery_report));
            actions.add(20);
        }
        if(!privateMode && DoItLater.isSupported(msgItem.mContext)){
            items.add(getResources().getString(R.string.reply_later));
            actions.add(53);
        }

        String[] strMenuItems = new String[items.size()];
        for (int i = 0; i < items.size(); i++){
            strMenuItems[i] = items.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.message_options);
        builder.setItems(strMenuItems,new MessageOptionsClickListener(this ,actions,
                msgItem));
        builder.setOnDismissListener(new MenuDismissListener(this));
        builder.setOnCancelListener(new MenuCancelListener(this));
        builder.show();
    }

    public void forwardMessage(MessageItem msgItem, boolean z) {
        // Restricted MMS shows a notice. Otherwise ForwardMessageTask builds the forward under
        // progress and ForwardIntentRunnable follows.
        mForwardThreadId = 0L;
        mForwardCancelled = false;
        if (msgItem.type.equals("mms") && MessageUtils.isMmsRestricted()) {
            MessageUtils.showMmsRestrictedNotice();
        } else {
            getTaskRunner().runWithProgress(new ForwardMessageTask(this, msgItem, z),
                    new ForwardIntentRunnable(this, msgItem), R.string.building_slideshow_title);
        }
    }

    @Override
    public void onCreateActionMode(ComposeMessageMultiChoiceModeListener mode, Menu menu) {
        // The menu is chosen by the listener's class; dark mode has its own delete menu.
        MenuInflater inflater = getMenuInflater();
        if (mode instanceof ComposeMessageMultiChoiceModePrivateListener) {
            inflater.inflate(R.menu.conversation_multi_select_private_menu, menu);
        } else if (mode instanceof ComposeMessageMultiChoiceModeDeleteListener) {
            if (MmsConfig.isDarkModeEnabled(this)){
                inflater.inflate(R.menu.conversation_multi_select_menu_dark, menu);
            } else {
                inflater.inflate(R.menu.conversation_multi_select_menu, menu);
            }
        } else if (mode instanceof ComposeMessageMultiChoiceModeForwardListener) {
            inflater.inflate(R.menu.conversation_multi_select_forward_menu, menu);
        }
    }

    protected void createMessageListAdapter(Pattern pattern) {
        // The adapter starts without a cursor and follows the current private mode.
        this.messageListAdapter = MessageListAdapter.create(this, null, this.messageListView, true, pattern);
        this.messageListAdapter.setPrivateMode(this.privateMode);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item,
            HashSet<MessageItem> selectedItems) {
        // menu_no ends the mode; forward and move end it and act only on a non-empty selection.
        switch (item.getItemId()) {
            case R.id.menu_no:
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                return true;
        case R.id.menu_forward:
            if (mActionMode != null) {
                mActionMode.finish();
            }
            if(selectedItems.size() > 0){
                forwardMessages(selectedItems);
            }
            return true;
        case R.id.menu_move:
            if (mActionMode != null) {
                mActionMode.finish();
            }
            if(selectedItems.size() > 0){
                getTaskRunner().runWithProgress(new SelectedMessagesRunnable(this, selectedItems), null, R.string.backup_processing);
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item,
            HashSet<MessageItem> checkedItems, HashSet<MessageItem> checkedSilentItems) {
        // Delete shows a confirm dialog that deletes through queryHandler with token 9700.
        switch (item.getItemId()) {
        case R.id.delete:
            if(checkedItems.size() > 0 || checkedSilentItems.size() > 0){
                MmsDialogs.showDeleteThreadDialog(ComposeMessageActivity.this, checkedItems, checkedSilentItems, queryHandler,
                            9700, privateMode);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onMessageTypeChanged(int type){
        // PictureErrorRunnable handles the change on the UI thread.
        runOnUiThread(new PictureErrorRunnable(this, type));
    }

    @Override
    public void onScreenStatusChange(boolean on){
        MmsLog.d("ComposeMessageActivity", "onScreenStatusChange() mPrivMode = " + privateMode + ", on = " + on);
        // Screen off finishes a private-mode screen.
        if (!on && privateMode) {
            finish();
        }
    }

    @Override
    public void onSimStateChanged(String iccId){
        // The contact cache is invalidated, a refresh runs 100 ms later, and the rows redraw at
        // once.
        Contact.invalidateCache();
        delayHandler.postDelayed(new SimStateRefreshRunnable(this), 100L);
        messageListAdapter.notifyDataSetChanged();
    }

    protected void setActionBarIcon(ActionBar actionBar, int actionBarIconSize){
        // Scales backgroundDrawable to a square of actionBarIconSize pixels and shows it; the
        // bitmap is held softly.
        if (actionBar != null) {
            ImageView actionbarIcon =(ImageView) findViewById(R.id.compose_message_activity_action_bar_icon);
            ImageView actionbarOverlayIcon =(ImageView) findViewById(R.id.compose_message_acitivty_action_bar_overlay_icon);
            if (actionbarIcon != null) {
                cachedBackgroundBitmap = new SoftReference<Bitmap>(
                        Bitmap.createScaledBitmap(MessageListItem.drawableToBitmap(backgroundDrawable),
                        actionBarIconSize,
                        actionBarIconSize,
                        true));
                actionBarDrawable = new BitmapDrawable(getResources(),
                                                                    cachedBackgroundBitmap.get());

                actionbarIcon.setVisibility(View.VISIBLE);
                actionbarIcon.setImageDrawable(actionBarDrawable);
            }
            if (actionbarOverlayIcon != null) {
                actionbarOverlayIcon.setVisibility(View.VISIBLE);
                if (MmsConfig.isDarkModeEnabled(this)) {
                    actionbarOverlayIcon.setImageResource(R.drawable.asus_message_phone_message_picture_dark);
                }
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int id){
        super.onDialogNegativeClick(dialog, id);
        if(exitOnSent){
            finish();
        }
    }

    public void handleUriResult(Uri uri, int requestCode){
        // 104 appends audio at the editor's focused page; 118 replaces at the context menu page.
        if(uri != null){
            if (requestCode == 104) {
                addAudioAsync(uri, true, getMmsEditorFocusPage());
            } else if (requestCode == 118) {
                addAudioAsync(uri, false, getContextMenuFocusPage());
            }else{
                MmsLog.e("ComposeMessageActivity", "Can't recognize request_code = " + requestCode);
            }
        }
    }

    @Override
    public void onRefreshRequested() {
        postDelayedRefresh();
    }

    @Override
    public void onChipAdded(ContactEntry content) {
        // The new chip is added to recipientsGrid.
        ChipsUtils.createChips(ComposeMessageActivity.this, content, recipientsGrid, true);
    }

    protected ContactList getRecipients(){
        // While the recipients editor is visible the static cache is returned, otherwise the
        // conversation's list, so the object returned depends on visibility.
        ContactList pList;
        if (isRecipientsEditorVisible()){
            if(sRecipientsCache == null) {
                sRecipientsCache = new ContactList();
            }
            pList = sRecipientsCache;
        }else{
            pList = conversation.getRecipients();
        }
        return pList;
    }

    @Override
    public void onDraftSaved(){
        runOnUiThread(refreshRunnable);
    }

    @Override
    public void onDraftDiscarded() {
        // saveDraft runs before TooManyUnsentRunnable is posted.
        saveDraft(false);
        runOnUiThread(new TooManyUnsentRunnable(ComposeMessageActivity.this));
    }

    @Override
    public void onRecipientsChanged(){
        runOnUiThread(new InterruptSendingRunnable(ComposeMessageActivity.this));
    }

    protected void initContentView(){
        // A subclass may override this; initViews looks up the ids of this layout.
        setContentView(R.layout.compose_message_activity);
    }

    @Override
    public void onPrepareActionMode() {
        // The action mode hides the bottom panel, and onDestroyActionMode shows it again.
        mBottomPanel.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyActionMode() {
        mBottomPanel.setVisibility(View.VISIBLE);
        mActionMode = null;

    }

    protected boolean shouldBlockSend(){
        // Returns true in the normal case. When MessageUtils.needsExit is true it opens the
        // conversation list and returns false, and onStart finishes.
        boolean block = true;
        if(MessageUtils.needsExit(ComposeMessageActivity.this)){
            goToConversationList2(true);
            block = false;
        }
        return block;
    }

    protected void setupActionBar(){
        // The title is hidden and a custom view is enabled, which updateActionBarTitle fills.
        final ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (Build.VERSION.SDK_INT >= 21 && MessageFeatures.isDeviceCompatible()) {
                actionBar.setHomeAsUpIndicator(R.drawable.asus_ic_previous_web);
            }
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
       }
    }

    public void onResumeRefresh(){
        // Unless the draft is persisted, mark-as-read is blocked and then run; the list is queried
        // and the failed-send notice cleared.
        if (!draftPersisted) {
            conversation.setMarkAsReadBlocked(true, privateMode);
            conversation.markAsRead(privateMode);
        }
        launchPickRequest();
        refreshSendFailedNotification();
    }

    @Override
    protected void onPositiveConvertToDefaultSms() {
        // editable follows the default-app answer from the base class.
        super.onPositiveConvertToDefaultSms();
        editable = defaultSms;
        refreshComposeState();
    }

    @Override
    protected void onNegativeConvertToDefaultSms() {
        super.onNegativeConvertToDefaultSms();
        editable = defaultSms;
        refreshComposeState();
    }

    protected void updateSendButtons(){
        // check if the compose conditions allow send
        boolean enable = false;
        if (canSendMessage()) {
            enable = true;
        }
        boolean text_sub1_Ready = MessageUtils.isSimReady(0);
        boolean text_sub2_Ready = MessageUtils.isSimReady(1);
        MmsLog.d("ComposeMessageActivity", "sim1State=" + text_sub1_Ready + " sim2State=" + text_sub2_Ready + " enable=" + enable);

        boolean prevent = MessageUtils.isSendingDisabled(ComposeMessageActivity.this);
        boolean hasMessage = mWorkingMessage.hasMmsFlags();
        View view = switchEditorPanel( hasMessage);

        if (!MessageUtils.isMultiSimEnabled()) {
            boolean canSend = enable && text_sub1_Ready && !prevent;
            view.setEnabled(canSend);
            view.setFocusable(canSend);
            if (mSendButtonOperationName != null) {
                mSendButtonOperationName.setText("");
                mSendButtonOperationName.setVisibility(View.GONE);
            }
        } else {
            // When both the compatibility and runtime permission checks are false, the system
            // multi-SIM mode limits the SIMs: 0 neither, 1 only the first, 2 only the second, 3
            // both.
            if (!MessageFeatures.isDeviceCompatible() && !PermissionUtils.needsRuntimePermissions()) {
                int mode = Settings.System.getInt(getContentResolver(), "msim_mode_setting", -1);
                switch (mode) {
                    case 0:
                        text_sub2_Ready = false;
                        text_sub1_Ready = false;
                        break;
                    case 1:
                        text_sub2_Ready = false;
                        break;
                    case 2:
                        text_sub1_Ready = false;
                        break;
                    case 3:
                        break;
                    default:
                        MmsLog.e("ComposeMessageActivity", "msimMode = " + mode);
                        break;
                }
            }
            boolean sim1CanSend = (enable && text_sub1_Ready && !prevent);
            boolean sim2CanSend = (enable && text_sub2_Ready && !prevent);

            // MMS on an LTE second SIM is not sent from that SIM.
            if (sim2CanSend && hasMessage && MessageUtils.isSecondSimLte()) {
                sim2CanSend = false;
            }
            view.setEnabled(sim1CanSend || sim2CanSend);
            view.setFocusable(sim1CanSend || sim2CanSend);

            // Both ready shows the dual layout with a taller editor, else the single one; each
            // per-SIM view then gets its enabled state and click listener.
            if (text_sub1_Ready && text_sub2_Ready) {
                updateSendButtonsDual(hasMessage);
                int minimumHeight = getResources().getDimensionPixelSize(R.dimen.asus_embedded_text_editor_min_hight_for_dual_sim);
                mTextEditor.setMinimumHeight(minimumHeight);
                composeScrollView.setMinimumHeight(minimumHeight);
            } else {
                updateSendButtonsSingle(hasMessage);
                int minimumHeight = getResources().getDimensionPixelSize(R.dimen.asus_compose_message_activity_sms_mms_edit_area_min_height);
                mTextEditor.setMinimumHeight(minimumHeight);
                composeScrollView.setMinimumHeight(minimumHeight);
            }
            View sim1Button = findViewById(R.id.send_button_sms_sim1_drawable);
            sim1Button.setEnabled(sim1CanSend);
            View sim2Button = findViewById(R.id.send_button_sms_sim2_drawable);
            sim2Button.setEnabled(sim2CanSend);
            View sim1ButtonMms = findViewById(R.id.send_button_mms_sim1_drawable);
            sim1ButtonMms.setEnabled(sim1CanSend);
            View sim2ButtonMms = findViewById(R.id.send_button_mms_sim2_drawable);
            sim2ButtonMms.setEnabled(sim2CanSend);
            sim1Button.setFocusable(sim1CanSend);
            sim2Button.setFocusable(sim2CanSend);
            sim1ButtonMms.setFocusable(sim1CanSend);
            sim2ButtonMms.setFocusable(sim2CanSend);
            if (sim1CanSend) {
                findViewById(R.id.send_button_sms_sim1).setOnClickListener(this);
                findViewById(R.id.send_button_mms_sim1).setOnClickListener(this);
            } else {
                findViewById(R.id.send_button_sms_sim1).setOnClickListener(null);
                findViewById(R.id.send_button_mms_sim1).setOnClickListener(null);
            }
            if (sim2CanSend) {
                findViewById(R.id.send_button_sms_sim2).setOnClickListener(this);
                findViewById(R.id.send_button_mms_sim2).setOnClickListener(this);
            } else {
                findViewById(R.id.send_button_sms_sim2).setOnClickListener(null);
                findViewById(R.id.send_button_mms_sim2).setOnClickListener(null);
            }
        }
    }

    public ThreadIdObservable getComposeAdapter(){
        return composeAdapter;
    }

    boolean isPendingRefresh() {
        return pendingRefresh;
    }

    @Override
    public void onUserLeave2() {
        MmsLog.d("ComposeMessageActivity", "onUserLeave() mPrivMode = " + privateMode);
        if (privateMode) {
            finish();
        }
    }

    public boolean isEditingEnabled() {
        return editingEnabled;
    }

    ProgressDialogController getTaskRunner() {
        // Created on first use and kept for the activity's lifetime.
        if (asyncTaskRunner == null) {
            asyncTaskRunner = new ProgressDialogController(this);
        }
        return asyncTaskRunner;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MmsLog.debug("ComposeMessageActivity", "onActivityResult: requestCode=" + requestCode +
                ", resultCode=" + resultCode + ", data=" + data);

        // Clears launchingActivity and draftPending and drops a fake MMS draft flag before any
        // code is handled.
        launchingActivity = false;
        draftPending = false;
        
        if (mWorkingMessage != null) {
            if (mWorkingMessage.isFakeMmsForDraft()) {
                mWorkingMessage.clearFakeMmsFlag();
            }
        }

        // Returning from adding a contact: reload the cached contact
        if (requestCode == 110) {
            if (contactIntent != null) {
                String address = contactIntent.getStringExtra(ContactsContract.Intents.Insert.EMAIL);
                if (address == null) {
                    address = contactIntent.getStringExtra(ContactsContract.Intents.Insert.PHONE);
                }
                if (address != null) {
                    Contact contact = Contact.get(address, false);
                    if (contact != null) {
                        contact.reload();
                    }
                }
            }
        }

        // A pick result is processed whatever the result code, as long as data is present.
        if (requestCode == 111) { // REQUEST_CODE_PICK
            if (data != null) {
                MmsLog.debug("ComposeMessageActivity", "REQUEST_CODE_PICK=" + data);
                needsReload = true;
                processPickResult(data);
            } else {
                MmsLog.warn("ComposeMessageActivity", "data was null");
            }
            return;
        } else if (resultCode == 2 && requestCode == 122) { // REQUEST_CODE_PICK_COMPATIBLE
            if (data != null) {
                MmsLog.debug("ComposeMessageActivity", "REQUEST_CODE_PICK_COMPATIBLE=" + data);
                processPickResultCompatible(data);
            } else {
                MmsLog.warn("ComposeMessageActivity", "Case REQUEST_CODE_PICK_COMPATIBLE, data was null");
            }
            return;
        } else if (requestCode == 99) {
            // Code 99 goes to the base class, then the code continues.
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Every code below needs RESULT_OK.
        if (resultCode != RESULT_OK) {
            MmsLog.debug("ComposeMessageActivity", "bail due to resultCode=" + resultCode);
            return;
        }

        // Saving is disabled on the working message before attachments are added.
        if (mWorkingMessage != null) {
            mWorkingMessage.setSaveEnabled(false);
        }

        switch (requestCode) {
            case 100:
                if (data != null && data.getData() != null) {
                    getTaskRunner().runWithProgress(new AddImageToEditorRunnable(this, data),
                            null, R.string.adding_attachments_title);
                }
                break;

            case 101:
                getTaskRunner().runWithProgress(new AddPictureToEditorRunnable(this),
                        null, R.string.adding_attachments_title);
                break;

            // Without the video trimming package installed the video is added directly; with it,
            // ModifyVideoTask runs first.
            case 102:
                if (data != null) {
                    Uri videoUri = data.getData();
                    if (!MessageUtils.isPackageInstalled(this, "com.teltario.videotrimmer")) {
                        addVideoAsync(videoUri, true, getMmsEditorFocusPage());
                        break;
                    }
                    new ModifyVideoTask(this, videoUri).execute(new Void[0]);
                }
                break;

            // The camera wrote to a temp .3gp uri; any cached entry for it is removed so the new
            // file is read.
            case 103:
                {
                    Uri videoUri = TempFileProvider.createTempFileUri(".3gp", String.valueOf(System.currentTimeMillis()), this);
                    if (videoUri == null) {
                        break;
                    }
                    MmsApp.getInstance().getSecondaryCacheManager().remove(videoUri);
                    addVideoAsync(videoUri, true, getMmsEditorFocusPage());
                    break;
                }

            case 104:
                {
                    // The picked ringtone is added unless it is the default ringtone uri.
                    Uri recordSoundUri = (Uri) data.getParcelableExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (!Settings.System.DEFAULT_RINGTONE_URI.equals(recordSoundUri)) {
                        addAudioAsync(recordSoundUri, true, getMmsEditorFocusPage());
                    }
                    break;
                }

            case 105:
                if (data != null) {
                    addAudioAsync(data.getData(), true, getMmsEditorFocusPage());
                }
                break;

            // 106, from the contact pick in pickAttachment, goes to exportMessages with the
            // returned uri.
            case 106:
                exportMessages(data.getData());
                break;

            case 107:
                {
                    MmsLog.debug("ComposeMessageActivity", "onActivityResult: REQUEST_CODE_ATTACH_VCALENDAR data="
                            + data.getExtras().get(Intent.EXTRA_STREAM).toString());
                    handleVCalSelected((Uri) data.getExtras().get(Intent.EXTRA_STREAM));
                    break;
                }

            case 108:
                break;

            // Leaving emergency callback mode retries the send without the check.
            case 109:
                boolean outOfEmergencyMode = data.getBooleanExtra("exit_ecm_result", false);
                if (outOfEmergencyMode) {
                    sendMessage(false);
                }
                break;

            // Each returned uri is deleted with token 9700, except locked messages when the user
            // did not choose to delete them.
            case 112: // REQUEST_CODE_MULTI_DELETE
                if (resultCode == RESULT_OK) {
                    MmsLog.debug("ComposeMessageActivity",
                            "onActivityResult: REQUEST_CODE_MULTI_DELETE and RESULT_OK");
                    if (data != null) {
                        int deleteCount = data.getIntExtra("com.android.mms.ui.delete_count", 0);
                        MmsLog.debug("ComposeMessageActivity", "onActivityResult: deleteCount=" + deleteCount);
                        boolean deleteLocked = data.getBooleanExtra("com.android.mms.ui.delete_locked", false);
                        MmsLog.debug("ComposeMessageActivity", "onActivityResult: deleteLocked=" + deleteLocked);
                        String[] deleteUriStrings = new String[deleteCount];
                        deleteUriStrings = data.getStringArrayExtra("com.android.mms.ui.delete_uris");
                        boolean[] deleteLockedStatusArray = new boolean[deleteCount];
                        deleteLockedStatusArray = data.getBooleanArrayExtra("com.android.mms.ui.delete_locked_array");
                        for (int i = 0; i < deleteCount; i++) {
                            MmsLog.debug("ComposeMessageActivity",
                                    "onActivityResult(): deleteUriStrings[" + i + "]=" + deleteUriStrings[i]);
                            MmsLog.debug("ComposeMessageActivity",
                                    "onActivityResult(): deleteLockedStatusArray[" + i + "]="
                                    + deleteLockedStatusArray[i]);
                        }
                        Uri[] deleteUris = new Uri[deleteCount];
                        for (int i = 0; i < deleteCount; i++) {
                            deleteUris[i] = Uri.parse(deleteUriStrings[i]);
                            MmsLog.debug("ComposeMessageActivity",
                                    "onActivityResult(): deleteUris[" + i + "]=" + deleteUris[i]);
                            // Locked messages are kept unless the user chose to delete them too
                            if (!deleteLocked && deleteLockedStatusArray[i]) {
                                MmsLog.debug("ComposeMessageActivity",
                                        "onActivityResult(): do not delete locked message => " + deleteUris[i]);
                            } else {
                                queryHandler.startDelete(9700, null, deleteUris[i], null, null);
                            }
                        }
                    }
                    break;
                }
                if (resultCode == RESULT_CANCELED) {
                    MmsLog.debug("ComposeMessageActivity",
                            "onActivityResult: REQUEST_CODE_MULTI_DELETE and RESULT_CANCELED");
                }
                break;

            case 114:
                if (data != null && data.getData() != null) {
                    getTaskRunner().runWithProgress(new AddImageToPageRunnable(this, data),
                            null, R.string.adding_attachments_title);
                }
                break;

            case 115:
                getTaskRunner().runWithProgress(new AddPictureToPageRunnable(this),
                        null, R.string.adding_attachments_title);
                break;

            case 116:
                if (data != null) {
                    addVideoAsync(data.getData(), false, getContextMenuFocusPage());
                }
                break;

            case 117:
                {
                    Uri videoUri = TempFileProvider.createTempFileUri(".3gp", String.valueOf(System.currentTimeMillis()), this);
                    if (videoUri == null) {
                        break;
                    }
                    MmsApp.getInstance().getSecondaryCacheManager().remove(videoUri);
                    addVideoAsync(videoUri, false, getContextMenuFocusPage());
                    break;
                }

            case 118:
                {
                    Uri recordSoundUri = (Uri) data.getParcelableExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (!Settings.System.DEFAULT_RINGTONE_URI.equals(recordSoundUri)) {
                        addAudioAsync(recordSoundUri, false, getContextMenuFocusPage());
                    }
                    break;
                }

            case 119:
                if (data != null) {
                    addAudioAsync(data.getData(), false, getContextMenuFocusPage());
                }
                break;

            // 123, from the contact pick for type 11, goes to importMessages.
            case 123:
                importMessages(data.getData());
                break;

            case 124:
                addVideoAsync(data.getData(), true, getMmsEditorFocusPage());
                break;

            // The thread id is read from the details screen's THREAD_ID extra, defaulting to -100.
            case 125: // REQUEST_CODE_START_DETAIL_INFO
                if (data != null) {
                   data.getLongExtra("THREAD_ID", -100L);
                   mCheckDownloadThreadId = data.getLongExtra("THREAD_ID", -100L);
                   MmsLog.verbose("ComposeMessageActivity",
                           "REQUEST_CODE_START_DETAIL_INFO, mCheckDownloadThreadId = " + mCheckDownloadThreadId);
                   // Close the conversation when all of its messages were deleted meanwhile
                   if (conversation != null && mCheckDownloadThreadId == conversation.getThreadId()
                           && conversation.getMessageCount() == 0) {
                       MmsLog.verbose("ComposeMessageActivity",
                               "REQUEST_CODE_START_DETAIL_INFO, mConversation.getMessageCount() is empty");
                       finish();
                   }
                }
                break;

            case 500001:
                {
                    // When both the result and move extras are true the thread is blocked;
                    // contacts are refreshed, and small screens go back to the list.
                    long threadID = data.getLongExtra("ASUS_CALLER_BLOCK_THREAD_ID", -1L);
                    boolean result = data.getBooleanExtra("ASUS_CALLER_BLOCK_RESULT", false);
                    boolean isMoveToBlockList = data.getBooleanExtra("ASUS_CALLER_BLOCK_MOVE_TO_BLOCK_LIST", false);
                    if (result && isMoveToBlockList) {
                        BlockListUtils.blockThreadAsync(this, threadID);
                    }
                    conversation.refreshRecipientContacts();
                    if (!MmsApp.isLargeScreen((Context) this)) {
                        Intent intent = new Intent(this, MessageUtils.getConversationListClass(this));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                }

            default:
                {
                    MmsLog.debug("ComposeMessageActivity", "bail due to unknown requestCode=" + requestCode);
                    break;
                }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Expanding stops scrolling and makes the panel fill its parent during the animation;
        // collapsing shows the list again first.
        mAnimationDone = false;
        if (!mPanelHidden) {
            if (composeScrollView != null) 
            {
                composeScrollView.setScrollEnabled(false);
            }
            mBottomPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            messageListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The end of an expand hides the list and shows the page-down icon; the end of a collapse
        // restores scrolling and page-up. mPanelHidden flips only here.
        if (!mPanelHidden) {
            messageListView.setVisibility(View.GONE);
            bottomPanelView.setImageDrawable(getResources().getDrawable(
                    R.drawable.asus_message_page_down));
            setEditorExpanded(true);
        } else {
            if (composeScrollView != null) 
            {
                composeScrollView.setScrollEnabled(true);
            }
            bottomPanelView
                    .setImageDrawable(getResources().getDrawable(R.drawable.asus_message_page_up));
            setEditorExpanded(false);
        }
        mPanelHidden = !mPanelHidden;
        mAnimationDone = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        // On multi-SIM the operator label under the main button picks which SIM's lock to check.
        if ((v == mSmsSendButton || v == mMmsSendButton) && canSendMessage()) {
            boolean sendAllowed = true;
            if (MessageUtils.isMultiSimEnabled()) {
                String sendBtnOpName = ((TextView)findViewById(R.id.send_button_operation_name)).getText().toString();
                if (sendBtnOpName.equals(MessageUtils.getOperatorName(0))
                        && MessageUtils.isSimLocked(0)) {
                    MmsLog.debug("ComposeMessageActivity", "show Sim1 LockedDialog");
                    MessageUtils.showSimLockedDialog(this, 0);
                    sendAllowed = false;
                } else if (sendBtnOpName.equals(MessageUtils.getOperatorName(1))
                        && MessageUtils.isSimLocked(1)) {
                    MmsLog.debug("ComposeMessageActivity", "show Sim2 LockedDialog");
                    MessageUtils.showSimLockedDialog(this, 1);
                    sendAllowed = false;
                }
            }
            // The static mSubId becomes 1 when SIM 1 is preferred and 0 otherwise, even when the
            // send is refused.
            WorkingMessage.mSubId = 0;
            if (MessageUtils.isMultiSimEnabled()
                    && MessageUtils.isPreferredSim(1)) {
                WorkingMessage.mSubId = 1;
            }

            if (sendAllowed) {
                sendMessage();
            }
            // The chips input is cleared after the click even when the send was refused.
            if (recipientsGrid != null) {
                recipientsGrid.clearInput();
            }
        } else if (v == mRecipientsButton) {
            Object obj = this;
            // The picker gets codes 111 and 122, the two pick results onActivityResult handles
            // first.
            MessageUtils.launchContactPicker(obj, 111, 122);
        } else if ((v.getId() == R.id.send_button_sms_sim1
                   || v.getId() == R.id.send_button_mms_sim1
                   || v.getId() == R.id.send_button_sms_sim2
                   || v.getId() == R.id.send_button_mms_sim2) && canSendMessage()) {

            // A locked SIM shows its dialog; MMS buttons then need a usable SIM and data
            // connection, SMS buttons a usable SIM.
            int iSimIndex = 0;
            boolean sendStatus = false;

            // The second SIM's buttons send with SIM index 1
            if (v.getId() == R.id.send_button_sms_sim2
                || v.getId() == R.id.send_button_mms_sim2) {
                iSimIndex = 1;
            }
            MmsLog.debug("ComposeMessageActivity", "iSimIndex = " + iSimIndex);

            if (MessageUtils.isSimLocked(iSimIndex)) {
                MmsLog.debug("ComposeMessageActivity", "show SimLockedDialog");
                MessageUtils.showSimLockedDialog(this, iSimIndex);
            } else if (v.getId() == R.id.send_button_mms_sim1
                       || v.getId() == R.id.send_button_mms_sim2) {
                MmsLog.debug("ComposeMessageActivity", "is Mms");

                // MMS needs isSendAvailable with true and a data connection. Each failure picks a
                // dialog in this order: mobile data disabled,
                // data restricted, then the generic dialog.
                if (!MessageUtils.canSendOnSim(iSimIndex, true)) {
                    if (!MessageUtils.isDataConnected(iSimIndex)) {
                        if (MessageUtils.isDataDisabled()) {
                            MessageUtils.showDataDisabledDialog(this);
                        } else if (MessageUtils.isDataRestricted()) {
                            MessageUtils.showDataRestrictedDialog(this);
                        } else {
                            MmsLog.debug("ComposeMessageActivity", "show No swap in calling dialog");
                            MessageUtils.showNoSwapInCallingDialog(this);
                        }
                    } else {
                        MmsLog.debug("ComposeMessageActivity", "show No swap in calling dialog");
                        MessageUtils.showNoSwapInCallingDialog(this);
                    }
                } else if (!MessageUtils.isDataConnected(iSimIndex)) {
                    if (MessageUtils.isDataDisabled()) {
                        MessageUtils.showDataDisabledDialog(this);
                    } else if (MessageUtils.isDataRestricted()) {
                        MessageUtils.showDataRestrictedDialog(this);
                    } else {
                        MmsLog.debug("ComposeMessageActivity", "show NoDataConnectionDialog iSimIndex=" + iSimIndex);
                        MessageUtils.createNoDataConnectionDialog(this, iSimIndex, true)
                                .setPositiveButton(R.string.yes,
                                    new PreferNetworkConfirmListener(this, iSimIndex))
                                .show();
                    }
                } else {
                    sendStatus = true;
                }
            } else {
                if (!MessageUtils.canSendOnSim(iSimIndex, false)) {
                    MmsLog.debug("ComposeMessageActivity", "show No swap in calling dialog");
                    MessageUtils.showNoSwapInCallingDialog(this);
                } else {
                    MmsLog.debug("ComposeMessageActivity", "is Sms");
                    sendStatus = true; 
                }
            }

            // Only a passed check sets the SIM and sends.
            if (sendStatus) {
                WorkingMessage.mSubId = iSimIndex;
                sendMessage();
            }
           
        } else if (v == bottomPanelView && mAnimationDone) {
            // Expand the bottom panel over the compose content, or restore its saved height
            if (!mPanelHidden) {
                // Example: panel 300 px in content 1800 px animates from 300 to 1800 with
                // direction 0; collapsing goes from 1800 back to 300 with direction 1.
                mSavedPanelHeight = mBottomPanel.getHeight();
                fadeAnimation.setAnimationRange(mSavedPanelHeight, mComposeContent.getHeight(), 0);
            } else {
                fadeAnimation.setAnimationRange(mComposeContent.getHeight(), mSavedPanelHeight, 1);
            }
            /* Start Animation */
            mBottomPanel.startAnimation(fadeAnimation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The attachment popup is dismissed on every configuration change.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        String newLocale = newConfig.locale.getDisplayLanguage();
        // A language change recreates after one second and sets draftSavedOnStop so onStop skips
        // its save.
        if(!mLocale.equalsIgnoreCase(newLocale)) {
            MmsLog.verbose("ComposeMessageActivity", "Local diff, update now");
            mLocale = newLocale;
            draftSavedOnStop = true;
            new Handler().postDelayed(new RecreateRunnable(this), 1000L);
        } else {
            // Otherwise an orientation change reloads the background, then theme, send drawables,
            // attachment state and the recipient drop-down are refreshed.
            if (mOrientation != newConfig.orientation) {
                mOrientation = newConfig.orientation;
                updateBackground(false);
            }
            MmsLog.verbose("ComposeMessageActivity", "onConfigurationChanged: " + newConfig);

            MmsApp.applyStatusBarAndTitle(this);
            updateSendButtons2();
            if (updateConfigurationState(newConfig)) 
            {
                refreshAttachmentState(isSubjectVisible());
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && newConfig.screenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
            {
                MessageUtils.cleanup();
            }
            else
            {
                if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE 
                    && newConfig.screenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
                {
                    MessageUtils.cleanup();
                }
            }
            
            MmsLog.verbose("ComposeMessageActivity", "CMA.onConfigurationChanged: " + newConfig + ", mIsKeyboardOpen=" + exitingToContacts);

            updateEditorFocus();

            if (mWorkingMessage != null && mWorkingMessage.hasVCardAttachment()) {
                mAttachmentEditor.showVCardParts(mImageContextMenuListener, mWorkingMessage.getVCardParts());
            }

            if (mWorkingMessage != null && mWorkingMessage.hasVCalendarAttachment()) {
                mAttachmentEditor.showVCalendarParts(mVideoContextMenuListener, mWorkingMessage.getVCalendarParts());
            }
            
            if (recipientsEditor != null) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    recipientsEditor.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    // In landscape the drop-down shows a single item plus its padding
                    Drawable dropdownBg = recipientsEditor.getDropDownBackground();
                    Rect result = new Rect();
                    dropdownBg.getPadding(result);
                    int itemHeight = getResources().getDimensionPixelSize(R.dimen.mms_chips_recipient_dropdown_item_height);
                    int maxHeight = itemHeight + result.bottom + result.top;
                    recipientsEditor.setDropDownHeight(maxHeight);
                }
            }
            final ContactList contacts;
            if (isRecipientsEditorVisible() && recipientsEditor != null) {
                contacts = recipientsGrid.getContactList();
            } else {
                contacts = getRecipients();
            }
            updateActionBarTitle(contacts);
            updateRecipientHint(contacts);

            // Layouts 2 and 3, left and right, need the composer initialized again.
            if (mWorkingMessage != null) {
                // The side-by-side layouts 2 and 3 need the composer initialized again
                SlideshowModel slideshow = mWorkingMessage.getSlideshow();
                if (slideshow != null) {
                    final int contentSafetyState = slideshow.getLayout().getLayoutType();
                    if (contentSafetyState == 2 || contentSafetyState == 3) {
                        initComposer();
                    }
                }
            }
            // Set the text again so the cursor can be placed after the layout change
            if (mTextEditor != null && mTextEditor.hasFocus()) {
                int selectionEnd = mTextEditor.getSelectionEnd();
                mTextEditor.setText(mTextEditor.getText());
                if (MessageUtils.isRtlText(this, mTextEditor.getText().toString())) {
                    mTextEditor.setSelection(0);
                } else {
                    mTextEditor.setSelection(selectionEnd);
                }
            }
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // Any pending send is dropped when a context menu closes.
        pendingSend = false;
        if (mContextMenu != null && mContextMenu == menu) {
            mContextMenu = null;      // only clean it for the same menu
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
		MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "onCreate");
        // BaseActivity.onCreate sets defaultSms only after this point.
        editable = MmsConfig.isDefaultSmsApp(this);
        if(MmsConfig.isDarkModeEnabled(this)){
            this.setTheme(R.style.MmsHoloTheme_LargeIcon_Dark);
            isDarkTheme = true;
        }
        else{
            this.setTheme(R.style.MmsHoloTheme_LargeIcon);
            isDarkTheme = false;
        }
        super.onCreate(bundle);
        setupActionBar();
        Context context = getApplicationContext();
        // Without required permissions this screen opens the permission screen in a new task and
        // finishes.
        if (!PermissionUtils.hasRequiredPermissions(context)) {
        	MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "request permission");
        	Intent intent = new Intent(this, PermissionCheckActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(intent);
        	finish();
        } else {
        	MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "has permission");
        	initThreadIdObserver();
        	
        	MmsApp.logScreenState(ComposeMessageActivity.class.getSimpleName());
            // MmsApp keeps a now/last screen pair. When the now screen is anything other than 2,
            // it is set to 2 with last set to 1, and this activity defers to
            // goToConversationList(0).
            if (MmsApp.isLargeScreen(this) ) {
                if( 2 != MmsApp.getNowScreen()) {
                    MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "User press home key and DDS");
                    MmsApp.setLastScreen(1);
                    MmsApp.setNowScreen(2);
                    goToConversationList(0);
                    return;
                } else {
                    MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "User not press home key and DDS");
                    // With now 2 and last 1, a zero draftThreadId returns to the list at once; a
                    // non-zero one finishes while MmsApp is saving, else returns to the list at
                    // MmsApp.selectedThreadId.
                    if(MmsApp.getNowScreen() == 2 && MmsApp.getLastScreen() == 1 && MmsApp.draftThreadId == 0) {
                        MmsApp.setIsDDS(false);
                        goToConversationList(0);
                        return;
                    } else if(MmsApp.getNowScreen() == 2 && MmsApp.getLastScreen() == 1 && MmsApp.draftThreadId != 0) {
                        if(true == MmsApp.getIsSaving()) {
                            MmsApp.setIsDDS(false);
                            finish();
                            return ;
                        }
                        MmsApp.setIsDDS(false);
                        goToConversationList(MmsApp.selectedThreadId);
                        return;
                    } else if(MmsApp.getNowScreen() == 2) {
                        MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "User press recent app, we start ConversationListPad");
                        goToConversationList(0);
                        return;
                    } else {
                        MmsLog.error(ComposeMessageActivity.class.getSimpleName(), "Not DDS case,or maybe goes into an didn't expect case");
                    }
                }
            }  else {
                MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "Not DDS case");
                MmsApp.setNowScreen(1);
            }

            fromBlocklist = getIntent().getBooleanExtra("from_blocklist", false);

            if (draftCache == null) {
                final File mDraftFile = getFileStreamPath("draft");
                // Create an empty file if draft file isn't existed 
                if (!mDraftFile.exists()) {
                    try {
                        mDraftFile.createNewFile();
                    } catch (IOException ex) {
                        MmsLog.error(ComposeMessageActivity.class.getSimpleName(), "Can't create draft file: " + ex);
                    }
                }
                // Only close-after-write events on the draft file are watched.
                draftCache = new DraftFileObserver(this, mDraftFile.getPath(), FileObserver.CLOSE_WRITE);
            }
            draftCache.startWatching();
            isActive = true;

            updateConfigurationState(getResources().getConfiguration());

            MmsApp.applyStatusBarAndTitle(this);

            initContentView();

            setProgressBarVisibility(false);
            
            initViews();

            updateBackground(false);
            mAllSelectionLayout.setItemCheckListener(this);
            mContentResolver = getContentResolver();
            queryHandler = new ComposeMessageHolder(this, mContentResolver);

            initialize(bundle, 0);
            MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), conversation.getMessageCount()
                    + " history items for now.");
            
            // An empty thread opens with the editor filling the screen and scrolling off; the root
            // view's global layout listener is added.
            if (conversation.getMessageCount() == 0) {
                setEditorExpanded(true);
                if (composeScrollView != null) {
                    composeScrollView.setScrollEnabled(false);
                }
                ViewGroup.LayoutParams lp = mTextEditor.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mTextEditor.setLayoutParams(lp);
                
                mTextEditor.setOnFocusChangeListener(new FocusStateListener(this));
                
                messageListView.setPadding(0, 0, 0,
                        0);
                ((LinearLayout) findViewById(R.id.root)).getViewTreeObserver()
                        .addOnGlobalLayoutListener(globalLayoutListener);
                (((LinearLayout) findViewById(R.id.root)))
                        .invalidate();
                
                // Example: a new message with no draft and no recipients keeps it true, so recent
                // contacts are shown.
                mShouldLoadState = mShouldLoadState && !conversation.hasDraft() && (conversation.getRecipients() == null || conversation.getRecipients().size() == 0);
                if (mShouldLoadState) {
                    showRecentContactView();
                }
                else {
                    hideRecentContactView();
                }
            }
            if(contactsObserver == null && getContentResolver() != null) {
                contactsObserver = new CacheInvalidationObserver();
                getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
            }
            mLocale = getResources().getConfiguration().locale.getDisplayLanguage();
            Intent intent = getIntent();
            // quickReplyThreads comes from a serializable extra; its presence marks a quick reply.
            quickReplyThreads = (ArrayList<Long>) intent.getSerializableExtra("QUICK_REPLY_READ_THREADS");
            if (null != quickReplyThreads) {
                isQuickReply = true;  
            }

            String dialogText = getIntent().getStringExtra("quick_dialog_text");

            // A quick dialog text extra fills the text editor directly.
            if (!TextUtils.isEmpty(dialogText)) {
            	if (mTextEditor != null) {
            		mTextEditor.setText(dialogText);
            	}
            }
            mOrientation = getResources().getConfiguration().orientation;
            
            registerScreenStateReceiver();
            registerUserLeaveReceiver();
            
            if (composeScrollView != null) {
                composeScrollView.setFillViewport(true);
                View focusView = composeScrollView.getChildAt(0);
                focusView.setOnClickListener(new SoftInputToggleListener(this));
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only for a recipient chip's menu info: view the contact when saved, add it when allowed,
        // and delete and edit entries when editable.
        if (menuInfo != null) {
            Contact contact = ((ContactContextMenuInfo) menuInfo).contact;
            ComposeMenuClickListener listener = new ComposeMenuClickListener(this, contact);
            menu.setHeaderTitle(contact.getName());

            if (contact.existsInDatabase()) {
                // View contact
                menu.add(0, 12, 0, R.string.menu_view_contact)
                        .setOnMenuItemClickListener(listener);
            } else if (canAddToContacts(contact)) {
                // Add to contacts
                menu.add(0, 13, 0,
                        R.string.activity_title_confirm_add_detail).setOnMenuItemClickListener(
                        listener);
            }
            if(editable) {
                menu.add(0, 50, 0,
                    R.string.delete).setOnMenuItemClickListener(listener);
                    menu.add(0, 51, 0,
                            R.string.edit).setOnMenuItemClickListener(listener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        MmsLog.verbose(ComposeMessageActivity.class.getSimpleName(), "onDestroy");
        // Releases what onCreate set up: the restriction dialog if it belongs here, drawable
        // callbacks, bitmaps, the draft watcher, the contacts observer, the chips grid, the
        // animation listener and both receivers.
        if(editingEnabled) {
            editingEnabled = false;
        }
        MessageUtils.cleanup();
        RestrictionDialog dialog = MmsApp.getInstance().getComposerModel();
        if (dialog != null && dialog.isDialogFor(this)) {
            if (dialog.getDialog() != null) {
                dialog.getDialog().dismiss();    
            }
            else {
                dialog.releaseLock();
            }
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
        }
        if (actionBarDrawable != null) {
            actionBarDrawable.setCallback(null);
        }

        if (cachedBackgroundBitmap != null 
                && cachedBackgroundBitmap.get() != null) {
            cachedBackgroundBitmap.get().recycle();
            cachedBackgroundBitmap = null;
        }
        if (draftCache != null) {
            draftCache.stopWatching();
            draftCache = null;
        }
        
        if(contactsObserver != null && getContentResolver() != null) {
            getContentResolver().unregisterContentObserver(contactsObserver);
        }
        
        if(recipientsGrid != null) {
            recipientsGrid.onDestroy();
            recipientsGrid = null;
        }
        
        if(fadeAnimation != null) {
            fadeAnimation.setAnimationListener(null);
            fadeAnimation = null;
        }
        
        if(backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        	
        if (screenStateReceiver != null) {
            screenStateReceiver.removeListener(this);
            unregisterReceiver(screenStateReceiver);
        }
        if (mmsReceiver != null) {
            mmsReceiver.removeListener(this);
            unregisterReceiver(mmsReceiver);
        }
        enableBlockListMode();
        hasStarted = false;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A recent contact tap adds its chip, hides the grid and moves focus to the editor the
        // message uses.
        RecentContactsManager manager = RecentContactsManager.getInstance();
        ChipsUtils.createChip(this, manager.getContact(position), recipientsGrid);
        
        hideRecentContactView();
        // Move focus to the composer
        if (mWorkingMessage != null && mWorkingMessage.hasMmsFlags()) {
            if(composerLayout != null) {
                composerLayout.requestFocus();
            }
            
        } else {
            if(mTextEditor != null) {
                mTextEditor.requestFocus();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DEL: {
            // DEL on a focused list row asks to delete that message.
            if ((messageListAdapter != null) && messageListView.isFocused()) {
                Cursor cursor;
                try {
                    // A ClassCastException from the selected item falls back to default key
                    // handling.
                    cursor = (Cursor)messageListView.getSelectedItem();
                } catch (ClassCastException e) {
                    MmsLog.error(ComposeMessageActivity.class.getSimpleName(), "Unexpected ClassCastException.", e);
                    return super.onKeyDown(keyCode, event);
                }

                if (cursor != null) {
                    String type = cursor.getString(MessageListAdapter.COLUMN_MSG_TYPE);
                    long msgId = cursor.getLong(MessageListAdapter.COLUMN_ID);
                    MessageItem msgItem = messageListAdapter.getCachedMessageItem(type, msgId, cursor);
                    if (msgItem != null) {
                        showDeleteConfirmDialog(new DeleteMessageClickListener(this,msgItem), msgItem.isLocked());
                    }

                    return true;
                }
            }
            break;
        }
        case KeyEvent.KEYCODE_BACK: {
            // BACK goes through runIfRecipientsValid and is always consumed.
            runIfRecipientsValid(new FinishToConversationRunnable(this));  
            return true;
        }
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER: {
            // ENTER or DPAD center sends when possible and is otherwise passed on.
            if (canSendMessage()) {
                sendMessage();
                return true;
            }
            break;
        }
        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Conversation newConv;
        setIntent(intent);
        
        // Chooses the conversation for the new intent, by thread id when given, else by intent
        // data.
        hasUnsentMessage = false;

        long originalThreadId = conversation.getThreadId();

        long threadId = intent.getLongExtra("thread_id", 0);
        Uri intentData = intent.getData();
        if (threadId > 0) {
            newConv = Conversation.getByThreadId(this, threadId, false, false);
        } else {
            // Recipients typed into an unsaved thread are flushed before looking up by uri.
            if (conversation.getThreadId() == 0) {
                mWorkingMessage.flushRecipients();
            }

            newConv = Conversation.getByUri(this, intentData, false, false);
        }

        MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "onNewIntent: data=" + intentData + ", thread_id extra is " +
                threadId + ", new conversation=" + newConv + ", mConversation=" + conversation);

        // Stay in the same conversation when the thread matches (or none is set yet)
        // and the recipients are equal.
        boolean sameThread = (newConv.getThreadId() == conversation.getThreadId() 
                || conversation.getThreadId() == 0)
                && newConv.equals(conversation);

        // The same conversation only adopts the new object when still unsaved; a different one
        // saves the old draft and re-initializes. Either way loadMessagesAndDraft runs with token
        // 0.
        if (sameThread) {
            MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "onNewIntent: same conversation");
            if (conversation.getThreadId() == 0) {
                conversation = newConv;
                mWorkingMessage.setConversation(conversation);
                refreshThreadIdIfRunning();
                invalidateOptionsMenu();
            }
        } else {
            MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "onNewIntent: different conversation");
            saveDraft(false);        // if we've got a draft, save it first

            initialize(null, originalThreadId);
        }
        loadMessagesAndDraft(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatches the option ids built in onPrepareOptionsMenu; always returns true.
        switch (item.getItemId()) {
        case 0:
            showSubjectEditor(true);
            break;
        case 2:
            showAddAttachmentDialog2(false);
            break;
        case 3:
            mWorkingMessage.discard();
            finish();
            break;
        case android.R.id.home:
        case 6: {
            runIfRecipientsValid(new ToggleStateRunnable(this));
            break;
        }
        case 4: {
            if (canSendMessage()) {
                sendMessage();
            }
            break;
        }
        case 7:
            // 7 dumps the message and conversation state to the log and reinitializes logging.
            mWorkingMessage.dump();
            Conversation.dump();
            MmsLog.init(this);
            break;
        case 8: {
            ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
            listItem = MessageUtils.buildRecipientList(listItem, getRecipients());
            MessageUtils.showSendToDialog(getString(R.string.menu_send_to), listItem,this);
            break;
        }
        case 31: {
            forceLeavePrivMode = false;
            Intent intent =
                new Intent(this, MessagingPreferenceActivity.class);
            startActivityIfNeeded(intent, -1);
            break;
        }
        case 32: {
            Intent intent = new Intent(this, RecipientListActivity.class);
            intent.putExtra("thread_id", conversation.getThreadId());
            startActivity(intent);
            break;
        }
        case 42: {
            // Preview the slideshow
            forceLeavePrivMode = false;
            if (mWorkingMessage != null) {
                SlideshowModel slideshow = mWorkingMessage.getSlideshow();
                int slideIndex = composerLayout.getFocusedPageIndex();
                // The preview needs MMS and a focused page inside the slideshow; an unsaved
                // message is saved under progress first.
                if (mWorkingMessage.hasMmsFlags() && slideIndex >= 0 && slideIndex < slideshow.size()) {
                    if (mWorkingMessage.getMessageUri() != null) {
                        MessageUtils.viewSlideshow(this, mWorkingMessage.getMessageUri(), slideshow, getTaskRunner());
                        break;
                    }
                    getTaskRunner().runWithProgress(new DisableDraftRunnable(this), new SavedMessageRunnable(this),
                            R.string.building_slideshow_title);
                    break;
                }
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(),
                        "Unexpected value: mWorkingMessage.requiresMms() == " + mWorkingMessage.hasMmsFlags());
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(),
                        "Unexpected value: focusSlideIndex == " + slideIndex);
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(),
                        "Unexpected value: slideshowModel.size() == " + slideshow.size());
                break;
            }
            MmsLog.warn(ComposeMessageActivity.class.getSimpleName(),
                    "MENU_PREVIEW_SLIDESHOW mWorkingMessage was null");
            break;
        }
        case 43:
            try {
                SlideshowModel slideshow = mWorkingMessage.getSlideshow();
                int slideIndex = composerLayout.getFocusedPageIndex();
                if (mWorkingMessage.hasMmsFlags() && slideIndex >= 0 && slideIndex < slideshow.size()) {
                    // Adds a slide after the focused one, at index plus one, through
                    // setAttachmentAt type 7.
                    MessageUtils.handleAttachmentResult(this, mWorkingMessage.setAttachmentAt(7, null, true, slideIndex + 1),
                            R.string.type_slide);
                    break;
                }
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(),
                        "Unexpected value: mWorkingMessage.requiresMms() == " + mWorkingMessage.hasMmsFlags());
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(),
                        "Unexpected value: focusSlideIndex == " + slideIndex);
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(),
                        "Unexpected value: slideshowModel.size() == " + slideshow.size());
            } catch (NullPointerException e) {
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), e);
            }
            break;
        case 44: {
            // Remove the focused slide, or the media on it first
            focusSlideIndex = composerLayout.getFocusedPageIndex();
            if (mWorkingMessage.getSlideshow().getSlide(focusSlideIndex).hasImage()) {
                mWorkingMessage.removeAttachmentOfType(true, focusSlideIndex, 1);
            } else if (mWorkingMessage.getSlideshow().getSlide(focusSlideIndex).hasVideo()) {
                mWorkingMessage.removeAttachmentOfType(true, focusSlideIndex, 2);
            } else if (mWorkingMessage.getSlideshow().getSlide(focusSlideIndex).hasAudio()) {
                mWorkingMessage.removeAttachmentOfType(true, focusSlideIndex, 3);
            } else {
                removeSlide3();
            }
            MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "MENU_REMOVE_SLIDE");
            break;
        }
        case 45: {
            if (mWorkingMessage == null) {
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), "Unexpected value: mWorkingMessage == null");
                break;
            }
            if (!mWorkingMessage.hasMmsFlags()) {
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), "mWorkingMessage.requiresMms() == false");
                break;
            }
            SlideshowModel slideshow = mWorkingMessage.getSlideshow();
            if (slideshow == null) {
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), "Unexpected value: slideshowModel == null");
                break;
            }
            if (composerLayout == null) {
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(),
                        "Unexpected value: mMmsComposerEditor == null");
                break;
            }
            int slideIndex = composerLayout.getFocusedPageIndex();
            if (slideIndex >= 0 && slideIndex < slideshow.size()) {
                DialogUtils.showDurationDialog(this, slideshow, slideIndex);
                break;
            }
            MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), "Unexpected value: focusSlideIndex == " + slideIndex);
            break;
        }
        case 46: {
            if (mWorkingMessage == null) {
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), "Unexpected value: mWorkingMessage == null");
                break;
            }
            if (!mWorkingMessage.hasMmsFlags()) {
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), "mWorkingMessage.requiresMms() == false");
                break;
            }
            SlideshowModel slideshow = mWorkingMessage.getSlideshow();
            if (slideshow == null) {
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), "Unexpected value: slideshowModel == null");
                break;
            }
            if (composerLayout == null) {
                MmsLog.warn(ComposeMessageActivity.class.getSimpleName(),
                        "Unexpected value: mMmsComposerEditor == null");
                break;
            }
            int slideIndex = composerLayout.getFocusedPageIndex();
            if (slideIndex >= 0 && slideIndex < slideshow.size()) {
                LayoutModel layoutModel = slideshow.getLayout();
                if (layoutModel == null) {
                    MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), "Unexpected value: layoutModel == null");
                    break;
                }
                DialogUtils.showLayoutDialog(this, layoutModel);
                break;
            }
            MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), "Unexpected value: focusSlideIndex == " + slideIndex);
            break;
        }
        case 47:
            hideSoftKeyboard();
            initSelectionModeNormal();
            // Each selection mode installs its listener before startActionMode.
            mActionMode = startActionMode(actionModeCallback);
            break;
        case 54:
            hideSoftKeyboard();
            initSelectionModeForward();
            mActionMode = startActionMode(actionModeCallback);
            break;

        case 56:
            hideSoftKeyboard();
            initSelectionModeDraft();
            mActionMode = startActionMode(actionModeCallback);
            break;
        case 5:
            callSingleRecipient();
            break;
        case 9: {
            ContactList contactList = getRecipients();
            // Blocking needs exactly one recipient.
            if (contactList.size() == 1) {
                BlockListUtils.blockNumber(this, contactList.get(0), conversation.getThreadId());
            }
            break;
        }
        case 26:
            showSmileyDialog();
            break;
        case 12: {
            ContactList contacts = getRecipients();
            if (contacts.size() == 1 && contacts.get(0).existsInDatabase()) {
                Uri contactUri = contacts.get(0).getUri();
                Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivity(intent);
            }
            break;
        }
        case 19:
            onSearchRequested();
            break;
        case 27: {
            contactIntent = item.getIntent();
            try {
                startActivityForResult(contactIntent, 110);
            } catch (ActivityNotFoundException e) {
                MmsLog.error(ComposeMessageActivity.class.getSimpleName(), "ActivityNotFoundException for contact");
                Toast.makeText(this, getResources().getString(R.string.later_action_no_apps), Toast.LENGTH_LONG).show();
            }
            break;
        }
        case 52:
            exitRequested = true;
            finish();
            break;
        case 37: {
            // Show the templates, or open the template editor when there are none
            if (TemplateStore.getInstance().getTemplates().size() > 0) {
                showTextTemplateDialog();
                break;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.teltario.message", "com.android.mms.ui.TextTemplatesEditorActivity");
            startActivity(intent);
            break;
        }
        case 49: {
            forceLeavePrivMode = false;
            Intent intentm = new Intent(this, FilterSearchActivity.class);
            intentm.putExtra("in_private_mode", privateMode);
            intentm.putExtra("com.android.mms.ui.FilterSearchActivity.launchedFrom", 2);
            startActivity(intentm);
            break;
        }
        case 53:
            if (DoItLater.isSupported(this) && getRecipients().size() >= 1) {
                DoItLaterUtils.replyLater(this, conversation);
            }
            break;
        default:
            break;
    }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MmsLog.verbose(ComposeMessageActivity.class.getSimpleName(), "onPause");

        // Remembers whether the editor was blank with a signature enabled, for onResume.
        if (mTextEditor.getText().toString().trim().length() == 0 && MessageUtils.isSignatureEnabled(this)) {
            editingEnabled = true;
        } else {
            editingEnabled = false;
        }
        // The receivers registered in onResume are dropped.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver.removeListener(this);
            networkReceiver = null;
        }
        if (airplaneModeReceiver != null) {
            unregisterReceiver(airplaneModeReceiver);
            airplaneModeReceiver = null;
        }
        if (closeReceiver != null) {
            // closeReceiver may not be registered; the IllegalArgumentException from unregistering
            // is logged.
            try {
                unregisterReceiver(closeReceiver);
            } catch (IllegalArgumentException exception) {
                MmsLog.error(ComposeMessageActivity.class.getSimpleName(), "IllegalArgumentException", exception);
            }
        }
        // No thread is shown while paused.
        MmsLog.verbose(ComposeMessageActivity.class.getSimpleName(),
                "onPause: setCurrentlyDisplayedThreadId: -2");
        // -2 reports that no thread is displayed.
        TransactionHelper.setCurrentlyDisplayedThreadId(-2L);
        enableBlockListMode();

        if (asyncTaskRunner != null && !isDestroying) {
            asyncTaskRunner.dismissProgress();
        }

        // remember the current scroll position.
        if (messageListAdapter != null &&
                messageListView.getLastVisiblePosition() >= messageListAdapter.getCount() - 1) {
            // MAX_VALUE records that the last item was visible.
            savedScrollPosition = Integer.MAX_VALUE;
        } else {
            savedScrollPosition = messageListView.getFirstVisiblePosition();
        }
        MmsLog.verbose(ComposeMessageActivity.class.getSimpleName(), "onPause: mSavedScrollPosition=" + savedScrollPosition);

        // Do not mark the thread as read when opened from the block list.
        if (!fromBlocklist) {
            conversation.markAsRead(privateMode);
        }

        focusOnResume = false;
        isActive = false;
        if (mSmsSendDrawable != null) {
            mSmsSendDrawable = null;
        }
        if (mSmsSendDrawableSim2 != null) {
            mSmsSendDrawableSim2 = null;
        }

        if (focusedStateDrawable != null) {
            focusedStateDrawable = null;
        }

        if (disabledStateDrawable != null) {
            disabledStateDrawable = null;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The whole menu is rebuilt on every call. Nothing is shown without permissions, or on an
        // exit-on-send screen that is not forwarding.
        menu.clear();
        if (!PermissionUtils.hasRequiredPermissions(getApplicationContext())) {
            return true;
        }

        boolean isForwardMessage = getIntent().getBooleanExtra(EXTRA_IDX_FORWARDED_MESSAGE,
                false);
        if (exitOnSent && !isForwardMessage) {
            return true;
        }

        // Attachment and discard entries need MMS or editability; discard appears only while the
        // list is hidden.
        if (MmsConfig.isMmsEnabled() && editable) {
            if (MmsConfig.isDarkModeEnabled(this)) {
                menu.add(0, 2, 0, R.string.add_attachment).
                        setIcon(R.drawable.asus_w_ic_attachment).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(0, 2, 0, R.string.add_attachment).
                        setIcon(R.drawable.asus_message_ic_attachment).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        if (messageListView.getVisibility() == View.GONE && editable) {
            if (MmsConfig.isDarkModeEnabled(this)) {
                menu.add(0, 3, 0, R.string.discard).
                        setIcon(R.drawable.asus_w_ic_cancel).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(0, 3, 0, R.string.discard).
                        setIcon(R.drawable.asus_message_ic_cancel).
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        boolean voiceCapable = MmsApp.getInstance().getTelephonyManager().isVoiceCapable();
        // The call entry needs one callable recipient on a voice-capable device, and is shown as
        // an action only without the recipients editor.
        if (isSingleRecipient() && voiceCapable) {
            MenuItem item;
            if (MmsConfig.isDarkModeEnabled(this)) {
                item = menu.add(0, 5, 0, R.string.menu_call).
                        setIcon(R.drawable.asus_w_ic_call).setTitle(R.string.menu_call);
            } else {
                item = menu.add(0, 5, 0, R.string.menu_call).
                        setIcon(R.drawable.asus_message_ic_call).setTitle(R.string.menu_call);
            }
            if (!isRecipientsEditorVisible()) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        if (messageListView.getVisibility() == View.VISIBLE && editable) {
            menu.add(0, 47, 0, R.string.menu_delete_messages).
                    setIcon(R.drawable.ic_menu_trash_holo_dark);
        }

        if (messageListAdapter != null && messageListView.getVisibility() == View.VISIBLE && editable) {
            if (canForwardConversation) {
                menu.add(0, 54, 0,
                        R.string.menu_forward_sms_conversation);
            }

            if (!getIntent().getBooleanExtra("from_blocklist", false)
                    && !getIntent().getBooleanExtra("from_spamlist", false)
                    && MessageFeatures.isDeviceCompatible()) {
                menu.add(0, 56, 0, privateMode ? R.string.menu_move_msgs_to_general : R.string.menu_move_msgs_to_private);
            }
        }

        if (MmsConfig.isDarkModeEnabled(this)) {
            menu.add(0, 49, 0, R.string.menu_search).
                    setIcon(R.drawable.asus_w_ic_search);
        } else {
            menu.add(0, 49, 0, R.string.menu_search).
                    setIcon(R.drawable.asus_message_ic_search);
        }

        ContactList contacts = getRecipients();
        if (contacts.size() > 1 && editable) {
            menu.add(0, 8, 0, R.string.menu_send_to);
        }

        if (MmsConfig.isMmsEnabled() && editable &&
                (!MmsConfig.isATTSku() || MmsConfig.isGcfMode()) &&
                !isSubjectVisible()) {
            menu.add(0, 0, 0, R.string.add_subject).setIcon(
                    R.drawable.ic_menu_edit);
        }

        if ((recipientsEditor == null || !recipientsEditor.isFocused())
                && editable) {
            menu.add(0, 26, 0, R.string.menu_insert_smiley)
                    .setIcon(R.drawable.ic_menu_emoticons);
            menu.add(0, 37, 0, R.string.menu_insert_text_template).
                    setIcon(R.drawable.asus_ic_insert_text_template);
        }

        if (mWorkingMessage.isWorthSaving()
                && editable
                && recipientsGrid != null
                && recipientsGrid.accepts(mWorkingMessage.hasMmsFlags())) {
            menu.add(0, 52, 0, R.string.menu_save_as_draft);
        }

        if (editable) {

            try {
                SlideshowModel slideShow = mWorkingMessage.getSlideshow();
                int slideIndex = composerLayout.getFocusedPageIndex();

                if (mWorkingMessage.hasMmsFlags() && slideIndex >= 0 && slideIndex < slideShow.size()) {

                    // The platform play-clip icon is looked up by name; 0 means not found and the
                    // item has no icon.
                    int resId = Resources.getSystem().getIdentifier("ic_menu_play_clip", "drawable", "android");
                    if (resId != 0) {
                        menu.add(0, 42, 0, R.string.preview_slideshow)
                                .setIcon(resId);
                    } else {
                        menu.add(0, 42, 0, R.string.preview_slideshow);
                    }

                    menu.add(0, 43, 0, R.string.add_slide)
                            .setIcon(R.drawable.ic_menu_add_slide);

                    menu.add(0, 44, 0, R.string.remove_slide);

                    SlideModel focusSlideModel = slideShow.getSlide(slideIndex);
                    int duration = 0;
                    if (focusSlideModel != null) {
                        duration = focusSlideModel.getDuration();
                        // Duration is stored in milliseconds, so 5000 shows as 5 seconds.
                        duration = duration / 1000;
                        menu.add(0, 45, 0, getResources().getString(R.string.duration_sec, String.valueOf(duration)))
                                .setIcon(R.drawable.ic_menu_duration);
                    } else {
                        MmsLog.warn(TAG, "focusSlideModel == null");
                    }

                    LayoutModel layoutModel = slideShow.getLayout();

                    if (layoutModel != null) {
                        int id = R.string.layout_bottom;

                        // Layout types: 1 top, 0 bottom, 2 left, 3 right; other types show bottom.
                        if (layoutModel.getLayoutType() == 1) {
                            id = R.string.layout_top;
                        } else if (layoutModel.getLayoutType() == 0) {
                            id = R.string.layout_bottom;
                        } else if (layoutModel.getLayoutType() == 2) {
                            id = R.string.layout_left;
                        } else if (layoutModel.getLayoutType() == 3) {
                            id = R.string.layout_right;
                        }
                        menu.add(0, 46, 0, id).setIcon(R.drawable.ic_menu_picture);
                    } else {
                        MmsLog.warn(TAG, "layoutModel == null");
                    }
                }
            } catch (NullPointerException e) {
                MmsLog.warn(TAG, e);
            }
        }

        addContactMenuItem(menu);

        if (MessageFeatures.isBlockSupported() &&
                MmsApp.getInstance().getTelephonyManager().isVoiceCapable() &&
                (contacts.size() == 1) && editable && !privateMode
                && MmsConfig.isPrimaryUser(MmsApp.getInstance().getBaseContext())) {
            // BlockListMenuTask runs for a single recipient of a primary user and writes
            // mBlockMenuEnabled.
            new BlockListMenuTask(this, contacts, menu).execute();
        }

        if (DoItLater.isSupported(this) && contacts.size() >= 1 && !privateMode) {
            menu.add(0, 53, 0, R.string.reply_later);
        }

        menu.add(0, 31, 0, R.string.menu_preferences).
            setIcon(android.R.drawable.ic_menu_preferences);
        // Stored for updateOptionsMenu.
        optionsMenu = menu;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Context context = getApplicationContext();
        MmsLog.debug(TAG, "requestCode= " + requestCode);
        // 128 and 127 retry the saved share without checking the grant.
        if (requestCode == 128) {
            addAttachmentFromUri(mPendingMimeType, mPendingStreamUri);
        } else if (requestCode == 127) {
            addAttachmentsFromIntent(mPendingExtras, mPendingMimeType);
        } else if (requestCode == 126) {
            if (PermissionUtils.hasStoragePermission(context)) {
                MessageUtils.selectImage(this, 100);
            } else {
                // A denial within 250 ms of the request opens the app's settings page: requested
                // at 10000 ms, denied at 10100, 100 < 250.
                if (SystemClock.elapsedRealtime() - mLastPermissionRequestTime < 250L) {
                    // launch system settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        } else if (requestCode == 101) {
            if (PermissionUtils.hasCameraPermission(context) && PermissionUtils.hasStoragePermission(context)) {
                MessageUtils.capturePicture(this, 101);
            } else {
                if (SystemClock.elapsedRealtime() - cameraPermissionRequestTime < 250L) {
                    // launch system settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        } else if (requestCode == 103) {
            if (PermissionUtils.hasCameraPermission(context) && PermissionUtils.hasStoragePermission(context)) {
                MessageUtils.recordVideo(this, 103, videoSizeLimit);
            } else {
                if (SystemClock.elapsedRealtime() - lastCameraPermissionTime < 250L) {
                    // launch system settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        } else if (requestCode == 105) {
            if (PermissionUtils.hasStoragePermission(context)) {
                MessageUtils.recordSound(this, 105, audioSizeLimit);
            } else {
                if (SystemClock.elapsedRealtime() - audioPermissionRequestTime < 250L) {
                    // launch system settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        } else if (requestCode == 99
                || requestCode == 104
                || requestCode == 107
                || requestCode == 100
                || requestCode == 106
                || requestCode == 97
                || requestCode == 98){
                // After storage is granted each code resumes its pick; 99 needs nothing more, and
                // 97 adds the pending image.
                if (PermissionUtils.hasStoragePermission(context)) {
                    if (requestCode == 99) {
                        //nothing to do
                    } else if (requestCode == 104) {
                        MessageUtils.selectAudio(this, 104);
                    } else if (requestCode == 107) {
                        MessageUtils.pickVCalendar(this, 107);
                    } else if (requestCode == 100) {
                        MessageUtils.selectFile(this, 100);
                    } else if (requestCode == 106) {
                        MessageUtils.selectContact(this, 106);
                    } else if (requestCode == 98) {
                        // 98 asks whether to save or open the vCard at mUri.
                        ComposeUriSaveClickListener saveListener = new ComposeUriSaveClickListener(this, mUri);
                        ComposeUriOpenClickListener openListener = new ComposeUriOpenClickListener(this, mUri);
                        MmsDialogs.showDialogUnlessBlocked(this, getResources().getString(R.string.dialog_share_contact_as_vcard_content), saveListener, openListener);
                    } else {
                        MessageUtils.addImageAttachment(this, mPendingAttachmentUri,
                                mPendingAttachmentCreateMode, getMmsEditorFocusPage(), mWorkingMessage,
                                mAttachmentHandler, dialogCallback);
                    }
                } else {
                    if (SystemClock.elapsedRealtime() - mLastPermissionRequestTime < 250L) {
                        // launch system settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } else if (requestCode == 99) {
                        Toast.makeText(this, R.string.copy_to_sdcard_fail, Toast.LENGTH_SHORT).show();
                    }
                }
        }
    }

    @Override
    protected void onRestart() {
        MmsLog.verbose(TAG, "onReStart");
        super.onRestart();

        // The panel stays hidden until drawBottomPanel shows it.
        hideBottomPanel();
        // A thread with no recipients but a draft, or a pending contact reload, drops the SMS
        // draft and, for SMS, forgets the thread id.
        if (getRecipientCount() == 0 && conversation.hasDraft() || needsReload) {
            mWorkingMessage.deleteSmsDraft(conversation);
            if (conversation.getThreadId() > 0 && !mWorkingMessage.hasMmsFlags()) {
                conversation.clearThreadId();
            }
            needsReload = false;
        }

        // A discarded message is revived when worth saving, leaves for the list when recipients
        // were typed, or else the draft reloads.
        if (mWorkingMessage.isDiscarded()) {
            if (mWorkingMessage.isWorthSaving()) {
                MmsLog.debug(TAG, "onRestart: mWorkingMessage.unDiscard()");
                mWorkingMessage.unDiscard();
                checkConversationMatch();
            } else if (isRecipientsEditorVisible() && getRecipientCount() > 0) {
                MmsLog.debug(TAG, "onRestart: goToConversationList");
                goToConversationList2(false);
            } else {
                MmsLog.debug(TAG, "onRestart: loadDraft");
                loadDraft();
                mWorkingMessage.setConversation(conversation);
                mAttachmentEditor.bindWorkingMessage(mWorkingMessage);
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    protected void onResume() {
        MmsLog.verbose(TAG, "onResume");
        super.onResume();

        // Set on every resume; starting activities from this screen clears it.
        forceLeavePrivMode = true;

        // Recreate if the bubble font style has changed.
        String bubbleStyle = PreferenceUtils.getString2("com.teltario.message_preferences", "BubbleOfFontStyle", null);
        // The activity recreates when the bubble font style, dark mode or status bar color changed
        // since creation.
        if (bubbleStyle != null && !bubbleStyle.equals(MessageUtils.getBubbleFontStyle())) {
            // Recreate compose message activity.
            recreate();
            return;
        } else {
            // If theme has changed, recreate compose activity.
            if (MmsConfig.isDarkModeEnabled(this)) {
                if (!isDarkTheme) {
                    // Recreate compose message activity.
                    recreate();
                    return;
                }
            } else {
                if (isDarkTheme) {
                    // Recreate compose message activity.
                    recreate();
                    return;
                }
            }

            if (cachedAppState != MmsApp.getStatusBarColor(this)) {
                recreate();
                return;
            }
        }
        // onResume passes true, so the image reloads only when the background reset flag was set.
        updateBackground(true);

        if (asyncTaskRunner != null && !isDestroying) {
            asyncTaskRunner.dismissProgress();
        }

        networkReceiver = new IccCardStatusReceiver(this);
        networkReceiver.addListener(this);
        // One receiver object is registered for two SIM state actions.
        registerReceiver(networkReceiver, new IntentFilter(
                "android.intent.action.SIM_STATE_CHANGED"));
        registerReceiver(networkReceiver, new IntentFilter(
                "com.pekall.intent.SIM_STATE_CHANGED2"));
        airplaneModeReceiver = new ActivityUpdateReceiver(this);
        registerReceiver(airplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));

        registerReceiver(closeReceiver,downloadFilter);

        disableBlockListMode();
        MmsLog.debug(TAG, "update title, mConversation=" + conversation.toString()
                + " \nmConversation count="
                + conversation.getMessageCount()
                + ", block count= " + conversation.getBlockMessageCount()
                + " hasDraft=" + conversation.hasDraft());
        delayHandler.postDelayed(new ContactListRefreshRunnable(this), 100);
        mDraftSaved = true;

        isActive = true;
        refreshThreadIdIfRunning();
        // Unless the draft is persisted the thread is marked read.
        if (!draftPersisted) {
            conversation.markAsRead(privateMode);
        }

        initSendButtons();
        MmsApp.applyStatusBarAndTitle(this);

        updateSendButtons();
        if (focusOnResume)
            mTextEditor.requestFocus();

        // Signature text is removed when signatures are off. Blank text gets the signature unless
        // the editor was blank on pause, in which case it is cleared.
        if (mWorkingMessage.getText() != null && mWorkingMessage.getText().toString().trim().length() != 0) {
            if (!MessageUtils.isSignatureEnabled(this)
                    && MessageUtils.isSignature(this, mWorkingMessage.getText().toString())) {
                mWorkingMessage.setText("");
                mTextEditor.setText(mWorkingMessage.getText());
            }
        } else {
            if (MessageUtils.isSignatureEnabled(this) && !isEditingEnabled()) {
                mWorkingMessage.setText(MessageUtils.getSignature(this));
            } else {
                mWorkingMessage.setText("");
                mTextEditor.setText(mWorkingMessage.getText());
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        MmsLog.debug(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Saves picked contacts, recipients, editor recipients when acceptable, the working
        // message and flags initActivityState reads back; false flags are left out and read back
        // as false.
        if (pickedContacts != null) {
            outState.putString(EXTRA_IDX_SELECTED_CONTACTS, pickedContacts.serialize());
        } else {
            outState.putString(EXTRA_IDX_SELECTED_CONTACTS, null);
        }
        outState.putString("recipients", getRecipients().serialize());
        if (isRecipientsEditorVisible() && recipientsGrid.accepts(mWorkingMessage.hasMmsFlags())) {
            outState.putString("recipients_in_editor", recipientsGrid.getContactList().serialize());
        }

        mWorkingMessage.saveState(outState);

        if (exitOnSent)
            outState.putBoolean(EXTRA_IDX_EXIT_ON_SENT, exitOnSent);
        if (forwardedMessage)
            outState.putBoolean(EXTRA_IDX_FORWARDED_MESSAGE, forwardedMessage);
        if (privateMode) {
            outState.putBoolean(EXTRA_IDX_PRIVATE_MODE, privateMode);
        }
    }

    @Override
    protected void onStart() {
        int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        MmsLog.verbose(TAG, "onStart");
        super.onStart();

        // Finishes when shouldBlockSend returns false.
        if (!shouldBlockSend()) {
            finish();
            return;
        }
        // editable follows the default-app state, and the menu is rebuilt when it changes.
        if (defaultSms != editable) {
            editable = defaultSms;
            // invalidate mms menu item
            invalidateOptionsMenu();
        }

        backgrounded = false;
        registerReceiver(progressReceiver, progressFilter);
        BusyStateManager.getInstance().dump();
        // The keyboard stays visible only for a thread that has a draft. With no thread it
        // adjusts without a visibility state only when recent contacts exist, and a thread
        // without a draft hides it.
        if (conversation.getThreadId() <= 0 || !BusyStateManager.getInstance().isBusy(false, conversation.getThreadId())) {
            if (conversation.getThreadId() <= 0) {
                if (RecentContactsManager.getInstance().hasRecentContacts()) {
                    softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                }
            } else {
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
            }
        }
        getWindow().setSoftInputMode(softInputMode);

        mNeedsRefresh = false;
        // Messages and draft load with token 1, and the working recipients are flushed.
        loadMessagesAndDraft(1);
        mWorkingMessage.flushRecipients();
        Intent intent = getIntent();
        // EXTRA_STREAM is removed from the stored intent after the first start.
        intent.removeExtra(Intent.EXTRA_STREAM);
        setIntent(intent);
        setupActionBar();

        restoreFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MmsLog.verbose(TAG, "onStop");

        backgrounded = true;

        // Cancels pending tasks and queries, unbinds rows and closes cursors before saving the
        // draft.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        if (queryHandler != null) {
            queryHandler.cancelOperation(9527);
            queryHandler.cancelOperation(9600);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (conversation != null) {
            if (!draftPersisted) {
                conversation.setMarkAsReadBlocked(false, privateMode);
            }
        }
        unbindMessageItems();

        if (messageListAdapter != null) {
            Cursor cursor = messageListAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            messageListAdapter.changeCursor(null);
            messageListAdapter.cancelBackgroundLoading();
        }

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }

        MmsLog.debug(TAG, "save draft");
        // A draft already handled by a language change is not saved again.
        if (!draftSavedOnStop) {
            saveDraft(true);
            draftSavedOnStop = false;
        }
        // draftPending makes the next start load the draft again.
        draftPending = true;

        if (progressReceiver != null) {
            try
            {
                unregisterReceiver(progressReceiver);
            } catch (IllegalArgumentException e) {
                MmsLog.error(TAG, "IllegalArgumentException", e);
            }
        }

        // On large screens now becomes 2, else 1; a now of 2 sets the DDS flag and last to 1,
        // which onCreate reads.
        if (MmsApp.isLargeScreen(this)) {
            MmsApp.setNowScreen(2);
        } else {
            MmsApp.setNowScreen(1);
        }
        if ((MmsApp.getNowScreen() == 2 && MmsApp.getLastScreen() == 2)
                || (MmsApp.getNowScreen() == 2 && MmsApp.getLastScreen() == 1)) {
            MmsApp.setIsDDS(true);
            MmsApp.setLastScreen(1);
        }

        // For recent contacts.
        if (MmsConfig.isRecentContactsEnabled(this)) {
            new Thread(new DraftSaveRunnable(this)).start();
        }

        focusOnResume = mShowInputFocus;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        MmsLog.debug(TAG, "onUserLeaveHint() mPrivMode = " + privateMode + ", mForceLeavePrivMode = " + forceLeavePrivMode);
        // In private mode, leaving for anything not started from here broadcasts the action
        // registerUserLeaveReceiver listens for, then finishes.
        if (privateMode && forceLeavePrivMode) {
            sendBroadcast(new Intent("com.teltario.message.action.userleave"));
            finish();
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // A width of -7 is ignored; other sizes update the views with the new height on the UI
        // thread.
        if (w != -7) {
            runOnUiThread(new UpdateViewRunnable(this, h));
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A non-negative code marks an activity in flight for saveDraft, hides recent contacts and
        // keeps private mode from finishing on leave.
        if (requestCode >= 0) {
            launchingActivity = true;
            hideRecentContactView();

            // Disable for launching start activity which may be untrusted.
            forceLeavePrivMode = false;
        }

        // With a keyboard available it is hidden first, except for the quick contact action.
        if (exitingToContacts && !"android.provider.action.QUICK_CONTACT".equals(intent.getAction())) {
            hideSoftKeyboard();
        }

        super.startActivityForResult(intent, requestCode);
    }

    protected boolean hasCopyableContent(long msgId) {
        // True at the first image, video, audio, DRM, vCard or vCalendar part; false when the body
        // fails to load.
        boolean haveSomethingToCopyToSDCard = false;
        PduBody body;
        try {
            final Uri textUri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, msgId);
            body = SlideshowModel.loadPduBody(this, textUri);
        } catch (MmsException e) {
            MmsLog.error(TAG, "haveSomethingToCopyToSDCard can't load pdu body: " + msgId);
            body = null;
        }

        if (body != null) {
            final int partNum = body.getPartsNum();
            for (int i = 0; i < partNum; i++) {
                PduPart part = body.getPart(i);
                String type = new String(part.getContentType());
                MmsLog.debug(TAG, "[CMA] haveSomethingToCopyToSDCard: part[" + i + "] contentType=" + type);
                if (ContentType.isImageType(type) || ContentType.isVideoType(type)
                    || ContentType.isAudioType(type) || ContentType.getAudioTypes().contains(type)
                    || ContentType.isDrmType(type)
                    || "text/x-vCard".equalsIgnoreCase(type)
                    || "text/x-vCalendar".equalsIgnoreCase(type)) {
                    haveSomethingToCopyToSDCard = true;
                    break;
                }
            }
        }
        return haveSomethingToCopyToSDCard;
    }

    /**
     * The chips layout gained or lost a chip; the recipients state follows shortly after.
     */
    @Override
    public void onChipsChanged(View chipsLayout) {
        postDelayedRefresh();
    }

    /**
     * Opens the conversation with the given thread id (0 for a new message), outside private mode.
     */
    public static Intent createIntent(Context context, long threadId) {
        // Delegates with privateMode false.
        return createIntent(context, threadId, false);
    }

    /**
     * True while a context menu of this screen is open.
     */
    boolean isContextMenuOpen() {
        return mContextMenu != null;
    }

    /**
     * True once the editor holds text other than the signature, so loading a draft does not put
     * the default text over it.
     */
    public boolean isComposerModified() {
        // length() counts characters, so an editor holding exactly the signature counts as
        // unmodified.
        return mTextEditor != null && mTextEditor.length() > 0
                && !MessageUtils.isSignature(this, mTextEditor.getText().toString());
    }

    /**
     * True when the message already has text, e.g. from the intent that opened this screen.
     */
    public boolean hasInitialContent() {
        return mWorkingMessage != null && mWorkingMessage.hasText();
    }
}

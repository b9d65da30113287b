/*
 * Fragment that shows one conversation's message list above an SMS/MMS editor with recipient
 * chips, subject, attachments and per-SIM send buttons, and keeps a WorkingMessagePad as the model
 * of the message being written. onActivityCreated looks the views up and calls initComposer, which
 * builds the working message, resolves the Conversation from saved state, a thread id, a data URI
 * or address extras, and wires the list adapter. onStart then loads messages and the draft once,
 * and onStop cancels queries, closes the list cursor and saves the draft. Attachments arrive
 * through shared intents and onActivityResult and are added in the background behind
 * getRecipientDialog's progress dialog, while working-message and contact callbacks come back
 * through runOnUiThread or the fragment's handlers. Sending runs from onClick, the Enter key or
 * the options menu through canSendMessage and sendMessage(), which passes the recipient string in
 * mTitleRecipients to the working message.
 */
package com.android.mms.ui;
import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.android.mms.ContentRestrictionException;
import com.android.mms.ExceedMessageSizeException;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ResolutionException;
import com.android.mms.TempFileProvider;
import com.android.mms.UnsupportContentTypeException;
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
import com.android.mms.data.WorkingMessagePad;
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
import com.android.mms.util.DoItLaterHelper;
import com.android.mms.util.DoItLaterUtils;
import com.android.mms.util.MmsDialogs;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.android.mms.util.PhoneFormatterHelper;
import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;
import java.io.File;
import java.io.FileInputStream;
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
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * ComposeMessageFragment is the main UI for editing a conversation (a group of messages to or from
 * the same recipient list). It implements the recipient, chip, draft, conversation, selection and
 * compose callbacks itself, so most listener events come back into this class. Receivers and
 * listeners are registered in onResume and released in onPause; the progress receiver is
 * registered in onStart and released in onStop, where the draft is also saved.
 */
public class ComposeMessageFragment extends Fragment implements View.OnClickListener,
        Animation.AnimationListener, RecipientsListener, ChipsChangeListener,
        ChipDeleteListener, DraftListener, ConversationListener, ItemCheckListener,
        ComposeMessageMultiChoiceModeListener.ActionModeChangedListener, ComposeObserver
{

    //==========================================================
    // Constants
    //==========================================================

    static final String TAG = "ComposeMessageFragment";
    /**
     * Ids of the option items added by addMenuItems. Several share their numbers with the MENU_*
     * constants declared further down (27, 37, 42, 45, 46, 52, 53, 100, 105, 115), and
     * onOptionsItemSelected switches on those later names. An item added here is therefore handled
     * by the case whose constant has the same number; for example the save-draft item 52 reaches
     * the MENU_DISCARD case.
     */
    private static final int MENU_INSERT_SMILEY = 26;
    private static final int MENU_ADVANCED_MODE = 27;
    private static final int MENU_INSERT_TEXT_TEMPLATE = 37;
    private static final int MENU_VIEW_SLIDESHOW = 42;
    private static final int MENU_ADD_SLIDE = 43;
    private static final int MENU_REMOVE_SLIDE = 44;
    private static final int MENU_SLIDE_INTERVAL = 45;
    private static final int MENU_CHANGE_LAYOUT = 46;
    private static final int MENU_SAVE_DRAFT = 52;
    private static final int MENU_REPLY_LATER = 53;
    private static final int MENU_ADD_SUBJECT = 100;
    private static final int MENU_ADD_ATTACHMENT = 102;
    private static final int MENU_CALL = 105;
    private static final int MENU_SEND_TO = 111;
    private static final int MENU_ADD_TO_BLOCK_LIST = 115;
    private static final String VIDEO_CONTENT_URI = MediaStore.Video.Media.getContentUri("external").toString();
    private static final String AUDIO_CONTENT_URI = MediaStore.Audio.Media.getContentUri("external").toString();
    private static final String IMAGE_CONTENT_URI = MediaStore.Images.Media.getContentUri("external").toString();
    private View headerView;
    private View footerView;
    /**
     * The text edit box of the conversation.
     */
    protected EditText textEditor;
    /**
     * Scroll container around the MMS composer; showMmsEditor and showSmsEditor show and hide it
     * together with composerLayout, and its scrolling is switched off while the divider animation
     * expands the editor.
     */
    protected ComposeMessageEditScrollView scrollView;
    /**
     * Slide-based MMS editor. While it is shown, getActiveTextEditor returns its focused EditText
     * and getTextEditor its inner EditText instead of textEditor.
     */
    protected ComposerItemLayout composerLayout;
    /**
     * Counter shown for the message size or the characters entered.
     */
    TextView textCounter;
    /**
     * Current SMS and MMS send views. togglePanel shows one and hides the other, and
     * updateSendButtons and updateSendButtons2 replace these references with the dual-SIM or
     * single-SIM views, so other code should read the fields each time rather than keep its own
     * copy.
     */
    private View sendSmsButton;
    private View sendMmsButton;
    /**
     * The view containing the subject editor. This can be null.
     */
    protected EditText subjectEditor;
    // Attachment editor's (view) handle
    AttachmentEditor attachmentEditor;
    /**
     * Scroll view around attachmentEditor; updateAttachmentEditor shows it only when the editor
     * reports something to show for the working message.
     */
    View attachmentContainer;
    /**
     * The list view of messages in the conversation.
     */
    MessageListView messageList;
    /**
     * The adapter of the list which shows the conversation between two users.
     */
    public MessageListAdapter messageListAdapter;
    /**
     * Select-all bar of the multi-choice modes; initComposer registers this fragment as its check
     * listener and onItemCheckedChanged mirrors its state into allSelectionCheckBox.
     */
    private CheckableRelativeLayout allSelectionBar;
    private CheckBox allSelectionCheckBox;
    private LinearLayout selectionBarLayout;
    /**
     * Selection mode of the message list.
     */
    private ComposeMessageMultiChoiceModeListener actionModeCallback;
    // Whether the device is in landscape orientation
    boolean hideKeyboardPending;
    /**
     * Reference to the View of the recipient Views.
     */
    protected RecipientsEditor recipientsEditor;
    /**
     * Recipient picker button next to the recipients editor. onClick launches the contact picker
     * for it, and isSendButtonVisible tests this button's visibility.
     */
    ImageButton attachButton;
    /**
     * Byte limit computed in attachMedia before recording sound, kept so
     * onRequestPermissionsResult can start the recorder with the same limit once permission is
     * granted.
     */
    private long audioSizeLimit;
    /**
     * Cleared by forwardMessage together with isMessageLocked before a forward starts.
     */
    long pendingMessageId;
    private long selectedMessageId;
    /**
     * True while the stored draft still has to be loaded. initComposer sets it and clears it again
     * when a shared or forwarded intent supplied the content; loadMessagesAndDraft calls loadDraft
     * only while it is true, and onActivityResult clears it.
     */
    private boolean draftCheckPending;
    boolean jumpToConversationList;
    /**
     * Set by onResultIntent for each startActivityForResult and by setWaitingForResult. While it
     * is true saveDraft does not discard a message that is not worth saving, so an empty compose
     * screen survives a trip to a picker; onActivityResult clears it.
     */
    private boolean draftDiscardPending;
    /**
     * Read from the intent or the saved bundle in initFragmentState and written back in
     * onSaveInstanceState only when true.
     */
    private boolean exitOnSent;
    /**
     * Source image for the action bar icon scaled by updateActionBarIcon; onDestroy clears its
     * drawable callback.
     */
    Drawable backgroundDrawable;
    /**
     * updateFocusableState makes the editors focusable in touch mode and shows the normal compose
     * hint only while this is true and composing is enabled; otherwise it shows the open-keyboard
     * hint.
     */
    protected boolean canCompose;                         // Whether the keyboard is open
    /**
     * True when this app is the default SMS app; read in onActivityCreated and checked again in
     * onStart and onResume. While false the editors are disabled and not focusable, saveDraft does
     * nothing, and delete, forward, edit, lock and most menu options are withheld.
     */
    boolean composeEnabled;
    boolean dirty;
    boolean isMessageLocked;
    /**
     * Smiley chooser built on the first showSmileyMenu call and reused afterwards, so the smiley
     * arrays are read only once per fragment.
     */
    private AlertDialog pendingDialog;
    /**
     * Checked by showSmsEditor: when true it shows the message list again, re-enables scrolling,
     * restores wrap-content panels and flips the flag back to false.
     */
    private boolean isEditingSubject;
    /**
     * Height of the editor panel saved in onClick just before it expands, so the collapse
     * animation can return to the same height.
     */
    private int collapsedHeight;
    /**
     * attachTypeAdapter is rebuilt on every showAddAttachmentDialog(false) because the offered
     * types depend on the working message; mediaTypeAdapter is created once and then reused.
     */
    AttachmentMenuAdapter attachTypeAdapter;
    AttachmentMenuAdapter mediaTypeAdapter;
    boolean sendPending;
    /**
     * Intent of the add-to-contacts menu item, kept so that onActivityResult for request 110 can
     * read its e-mail or phone extra and reload that contact.
     */
    Intent contactIntent;
    Uri pendingUri;
    /**
     * Thread id of a pending draft conversation, taken from MmsApp in onActivityCreated.
     * bindPendingConversation attaches that thread to the working message when it has no
     * recipients and holds a draft, then resets this to 0 so it is used once.
     */
    long draftId;
    /**
     * Returned by isModified and cleared at the end of switchToThread.
     */
    boolean isSearching;
    /**
     * Adapter position of the last item smoothScrollToEnd moved to in its final branch; with no
     * list size change, a later call skips scrolling while the last item is still this position.
     */
    private int lastSmoothScrollPosition;
    /**
     * True between onResume and onPause; updateThreadIdIfRunning reports the conversation as the
     * displayed thread only while it is true.
     */
    boolean isRunning;
    long lastSaveTime;
    long lastMessageId;
    /**
     * Time of the last camera permission request; onRequestPermissionsResult compares it with the
     * clock to detect a denial that came back within 250 ms.
     */
    private long cameraRequestTime;
    private Drawable actionBarIcon;
    /**
     * Scaled action bar icon, held through a SoftReference so the bitmap can be dropped under
     * memory pressure; onDestroy recycles it if it is still present.
     */
    private SoftReference<Bitmap> cachedBitmap;
    /**
     * Container of recipient chip views. Its child count adds to getRecipientCount while the
     * recipients editor is shown, and populateRecipients merges its contact list with the
     * conversation's recipients.
     */
    protected FixGridLayout chipsLayout;
    /**
     * Indeterminate, non-cancelable dialog created lazily by getAddingRecipientsDialog and
     * dismissed at the end of populateRecipients.
     */
    private ProgressDialog addingRecipientsDialog;
    /**
     * Registered on the Contacts provider with descendant URIs in onCreate and unregistered in
     * onDestroy; it is created at most once per fragment.
     */
    private CacheInvalidationObserver contactsObserver;
    /**
     * Divider above the MMS editor. showMmsEditor shows it and makes this fragment its click
     * listener when the conversation has messages; clicking it expands or collapses the editor
     * panel through slideAnimation.
     */
    private ImageView editorDivider;
    /**
     * Label that shows a SIM or operator name. In multi-SIM mode onClick compares its text with
     * each SIM's operator name to decide which SIM's lock state to check before sending.
     */
    private TextView dualSimHint;
    /**
     * Whole compose area; its height is the target height when the editor panel expands.
     */
    private LinearLayout composeArea;
    /**
     * Height animation on bottomPanel2, created lazily by showMmsEditor with this fragment as
     * listener; onDestroy removes the listener and drops it.
     */
    private HeightAnimation slideAnimation;
    private int bottomPanelHeight;
    protected GridView smileyGrid;
    private ContactList pendingRecipients;
    /**
     * Async handler for message list queries and deletes, built in onActivityCreated with the
     * content resolver; onStop cancels token 9527 on it.
     */
    ConversationQueryHandler queryHandler;
    private boolean recipientsChanged;
    /**
     * Bar with the recipient name and the delete, forward and private buttons. It is hidden while
     * an action mode is active and by initRecipientsEditor when the recipients editor or picker is
     * visible.
     */
    RelativeLayout bottomBarLayout;
    private TextView recipientNameView;
    private TextView recipientNumberView;
    /**
     * The view with the delete-messages id; onClick starts the delete selection mode for it, and
     * handleForwardedMessage disables it for a forwarded message.
     */
    ImageButton attachButton2;
    /**
     * The view with the forward-message id; onClick starts the forward selection mode for it.
     * initComposer and onStop disable it.
     */
    ImageButton sendButton;
    /**
     * Spinner that showRecipients fills and shows when the thread has more than one recipient.
     */
    private RecipientsSpinner recipientsSpinner;
    ImageButton smileyButton;
    /**
     * The working state of a message.
     */
    protected WorkingMessagePad workingMessage;
  /**
   * Created in initResourceRefs; updateMenu shows the call item only when this reports a
   * voice-capable device.
   */
  private TelephonyManager mTelephonyManager;
    private long sendStartTime;
    /**
     * Application content resolver set in onActivityCreated. Part streams, message dates, deletes
     * and thread lookups use it, so those methods rely on onActivityCreated having run.
     */
    ContentResolver mContentResolver;
    ProgressDialog mProgressDialog;
    // Conversation we are currently viewing, may be null
    Conversation conversation;
    /**
     * Action mode started from the recipient bar buttons; menu_no, forward and move finish it, and
     * onDestroyActionMode clears the field.
     */
    ActionMode mActionMode = null;
    private boolean actionModeStarted = false;
    int selectedPosition = -1;
    /**
     * Main handler for delayed UI work in this class: the text counter refresh
     * (ADD_ATTACHMENT_ITEM), vCard message 10002, the one-second progress runnable and the
     * too-many-recipients dialog.
     */
    Handler mHandler = new FragmentMessageHandler(this);
    /**
     * Intent set by setIntent. getIntent falls back to the activity's intent, or a new empty
     * Intent, while this is null; switchToThread resets it to null.
     */
    private Intent mIntent = null;
    /**
     * Menu last passed to onPrepareOptionsMenu.
     */
    protected Menu mOptionsMenu = null;
    /**
     * Filter for progressReceiver, registered in onStart and unregistered in onStop.
     */
    private final IntentFilter mProgressFilter = new IntentFilter("com.android.mms.PROGRESS_STATUS");
    /**
     * Anchor index from the composer, -1 when none. attachMedia reads it as the media type being
     * replaced, and MENU_REMOVE_SLIDE refreshes it from the composer before removing.
     */
    int anchorIndex = -1;
    /**
     * The slide index chosen from the context menu.
     */
    int contextMenuPage = -1;
    /**
     * Search text used as the list adapter's highlight filter; setSubject updates it and pushes it
     * to an existing adapter, and setupMessageList applies it to a new adapter.
     */
    private String highlightString = null;
    ContextMenu contextMenu = null;
    /**
     * Set to true after a successful send in sendMessage(boolean).
     */
    boolean isPreviewing;
    private boolean canAnimate = true;
    //a special condition for orientation changes.
    private int mOrientation = 0;
    // Whether the conversation belongs to the private box
    boolean privateMode = false;
    private StateListDrawable sendButtonDrawable = null;
    private StateListDrawable sendMmsButtonDrawable = null;
    private StateListDrawable attachButtonDrawable = null;
    private StateListDrawable smileyButtonDrawable = null;
    private int previousHeight = -1;
    /**
     * Handler given to the composer layout, the attachment editor and the image attachment helper;
     * created together with the fragment object.
     */
    final Handler bottomPanelHandler = new FragmentActionHandler(this);
    /**
     * Listener objects created once per fragment and handed to views by the methods that build
     * those views; subjectWatcher and subjectKeyListener are attached and detached by
     * setSubjectEditorVisible.
     */
    private final View.OnKeyListener subjectKeyListener = new ComposeKeyListener(this);
    Runnable scrollTask = new DelayedScrollRunnable(this);
    /**
     * Extra actions returned by MessageUtils.addIntentMenuItems in showMessageOptions; option 27
     * starts the entry at mSlideshowIndex with request 110 when it exists.
     */
    ArrayList<Intent> mSlideshowIntents = null;
    int mSlideshowIndex = 0;
    private final BroadcastReceiver progressReceiver = new ProgressReceiver(this);
    final ItemChangeListener contactsListener = new RecipientsChangeListener(this);
    final PartActionListener attachmentListener = new ComposeAttachmentListener(this);
    private final TextWatcher subjectWatcher = new SubjectTextWatcher2(this);
    final MenuItem.OnMenuItemClickListener recipientMenuClick = new VCardMenuItemListener(this);
    final MenuItem.OnMenuItemClickListener attachmentMenuClick = new VCalendarMenuItemListener(this);
    final MenuItem.OnMenuItemClickListener messageMenuClick = new MediaMenuItemListener(this);
    /**
     * Panel that holds the editors; drawBottomPanel makes it visible, hideBottomPanel makes it
     * invisible while keeping its space, and onAnimationStart stretches it to fill its parent.
     */
    private View bottomPanel;
    /**
     * Editor panel that slideAnimation resizes and that setEditorLayoutParams switches between
     * filling and wrapping its parent; action modes hide it.
     */
    private LinearLayout bottomPanel2;
    // Whether messages and draft have already been loaded
    boolean mStarted;
    // Whether to show a toast after the draft is saved
    boolean deferredRunnableRan;
    /**
     * Set to true after a successful send.
     */
    boolean isResumed;
    // Whether the current message has already been sent
    boolean isAttachmentChanged;
    /**
     * Broadcast action and extra keys used by copyMedia to hand a copied image file to the
     * clipboard provider and ask that the file be deleted after copying.
     */
    public static final String COPYIMAGE_ACTION = "com.teltario.provider.clipboard.copyimage";
    public static final String KEY_FILE = "file";
    public static final String KEY_DELETE_AFTER_COPY = "delete_after_copy";
    /**
     * Bundle keys written in onSaveInstanceState and read back in initFragmentState.
     */
    private static final String RECIPIENTS = "recipients";
    private static final String EXIT_ON_SENT = "exit_on_sent";
    public static final String THREAD_ID = "thread_id";
    static final String BUNDLE_PRIVATE_MESSAGE = "private_message";
    private long mRecordAudioRequestTime;
    /**
     * Limit computed before recording video and reused by onRequestPermissionsResult for request
     * 103.
     */
    private long mVideoSizeLimit;
    // Recipients shown in the compose window, separated by ';'
    private String mTitleRecipients;
    private long mVideoRequestTime;
    /**
     * Time of the last storage permission request, shared by the image, audio, contact, calendar
     * and copy requests for the 250 ms check.
     */
    private long mLastPermissionRequestTime;
    /**
     * Too-many-recipients dialog, created on first use; its message is rewritten on every call
     * with the current count and limit.
     */
    private AlertDialog mConfirmDialog;
    /**
     * Background task of the last startMsgListQuery call, cancelled in onStop.
     */
    private PrepareBackgroundQueryTask chooser;
    /**
     * Thread given to the constructor or taken from the intent's thread_id; 0 makes
     * hideMainIfNoThread hide the main compose view.
     */
    private long mThreadId;
    /**
     * Same value as REQUEST_CODE_MULTI_DELETE, so the result of launchMultiDeleteMessages2 is
     * handled by that case in onActivityResult.
     */
    private static final int REQUEST_CODE_DELETE_ALL = 112;
    // Message posted to the handler to refresh the text counter
    private static final int ADD_ATTACHMENT_ITEM = 10001;
    /**
     * Recipients and subject area; initRecipientsEditor shows it and updateRecipientsVisibility
     * makes it follow the recipients editor.
     */
    private View attachmentPanel;
    // Recipients used while the recipients editor is visible
    private ContactList editorRecipients;
    /**
     * Posted with a one-second delay when a pick result starts processing and removed in
     * populateRecipients, so it runs only when adding the recipients takes longer than that.
     */
    private final Runnable delayedRunnable = new DelayedProgressRunnable(this);
    /**
     * Attached in initRecipientsEditor and removed in hideRecipientEditor.
     */
    private final TextWatcher mRecipientsWatcher = new RecipientsTextWatcher(this);
    // Context menu listeners for attachments shown in the attachment editor
    final View.OnCreateContextMenuListener attachmentMenuListener = new VCardContextMenuCreator(this);
    final View.OnCreateContextMenuListener attachmentContextMenuListener = new VCalendarContextMenuCreator(this);
  /**
   * Token passed by pickAttachment to startMsgListQuery; onStop cancels the query under the same
   * number.
   */
  private final static int ADD_ATTACHMENT = 9527;
  /**
   * Handler handed to the list adapter; onUpdate posts adapter refreshes on it and onResume posts
   * a contact list refresh after 100 ms.
   */
  final Handler draftHandler = new FragmentMessageItemHandler(this);
  ImageButton emoticonButton;
  /**
   * Send button images rebuilt by initSendButtons: mAttachmentDrawable and attachStateDrawable are
   * the SMS images for the first and second SIM, emoticonStateDrawable and callStateDrawable the
   * MMS ones.
   */
  private StateListDrawable mAttachmentDrawable = null, attachStateDrawable = null;
  private StateListDrawable emoticonStateDrawable = null, callStateDrawable = null;
  private int mLastAdapterVersion = -1;
  /**
   * Run after the SEND_MULTIPLE attachments have been added in handleSharedIntent.
   */
  private Runnable attachmentDoneAction = new FragmentRefreshRunnable(this);
  /**
   * Watches both textEditor and the composer's text items; onDestroyView removes it from
   * textEditor.
   */
  private final TextWatcher textWatcher = new MessageTextWatcher(this);
  private final View.OnCreateContextMenuListener contextMenuListener = new MediaContextMenuCreator(this);
  private View.OnKeyListener bodyKeyListener = new DeleteKeyListener(this);
    /**
     * Progress controller created lazily by getRecipientDialog. Background attachment, forwarding,
     * slideshow and backup work runs through its runWithProgress, and onPause dismisses its
     * progress.
     */
    private ProgressDialogController recipientDialog;
    private int attachmentCount;
    /**
     * Recent-contacts grid, shown and hidden only when recent contacts are enabled in the config.
     */
    protected GridView attachmentGrid;
	protected EmptyQueryHandler contactPicker;
	/**
	 * Runnable posted to the UI thread by onDraftSaved.
	 */
	Runnable refreshRunnable = new RefreshTask(this);
    // Context menu IDs
    public static final int MENU_VIEW_CONTACT = 12;
    public static final int MENU_ADD_TO_CONTACTS = 13;
    public static final int MENU_EDIT_SMS = 51;
    //Context dialog IDs
    protected static final int MENU_DELETE_MESSAGE = 50;
    /**
     * Token for the deletes started from the multi-delete result and from the delete-thread
     * dialog.
     */
    public static final int DELETE_MESSAGE_TOKEN  = 9700;
    // Activity request codes
    public static final int REQUEST_CODE_ATTACH_IMAGE           = 100;
    public static final int REQUEST_CODE_TAKE_PICTURE           = 101;
    public static final int REQUEST_CODE_ATTACH_VIDEO           = 102;
    public static final int REQUEST_CODE_TAKE_VIDEO             = 103;
    public static final int REQUEST_CODE_ATTACH_SOUND           = 104;
    public static final int REQUEST_CODE_RECORD_SOUND           = 105;
    public static final int REQUEST_CODE_ATTACH_VCARD           = 106;
    public static final int REQUEST_CODE_ATTACH_VCALENDAR       = 107;
    public static final int REQUEST_CODE_ECM_EXIT_DIALOG        = 109;
    public static final int REQUEST_CODE_ADD_CONTACT            = 110;
    public static final int REQUEST_CODE_PICK                   = 111;
    public static final int REQUEST_CODE_MULTI_DELETE           = 112;
    /**
     * The _SLB codes are used by launchAttachmentAction when an attachment is chosen for a
     * specific slide; their results go on getContextMenuFocusPage with append false, while the
     * plain codes append on getMmsEditorFocusPage.
     */
    public static final int REQUEST_CODE_ATTACH_IMAGE_SLB       = 114;
    public static final int REQUEST_CODE_TAKE_PICTURE_SLB       = 115;
    public static final int REQUEST_CODE_ATTACH_VIDEO_SLB       = 116;
    public static final int REQUEST_CODE_TAKE_VIDEO_SLB         = 117;
    public static final int REQUEST_CODE_ATTACH_SOUND_SLB       = 118;
    public static final int REQUEST_CODE_RECORD_SOUND_SLB       = 119;
    /**
     * Contact-picker result accepted only together with result code 2 in onActivityResult.
     */
    public static final int REQUEST_CODE_PICK_COMPATIBLE        = 122;
    /**
     * Used by attachMedia option 11 for a contact picker whose result goes to saveAttachment.
     */
    public static final int REQUEST_SAVE_ATTACHMENT             = 123;
    /**
     * Its result refreshes the conversation's recipient contacts and marks the list background
     * dirty.
     */
    public static final int REQUEST_CODE_CONVERSATION_SETTINGS_UPDATE = 500001;
    // Whether the editor is currently expanded over the message list
    private boolean editorExpanded = false;
    // False while the expand/collapse animation is running
    private boolean animationFinished = true;
    /**
     * Ids tested in onOptionsItemSelected. Where they equal the ids above they handle those items:
     * 27 add-to-contacts, 37 text templates, 42 slideshow preview, 45 slide duration, 46 layout,
     * 52 save draft, 53 reply later, 100 add subject, 105 call and 115 block; 103, 104 and 108 are
     * not added by addMenuItems.
     */
    private final static int MENU_START_INTENT = 27;
    private final static int MENU_TEXT_TEMPLATES = 37;
    private final static int MENU_PREVIEW_SLIDESHOW = 42;
    private final static int MENU_SLIDE_DURATION = 45;
    private final static int MENU_SLIDE_LAYOUT = 46;
    private final static int MENU_DISCARD = 52;
    private final static int MENU_DO_IT_LATER = 53;
    private final static int MENU_SELECT_SIM = 100;
    private final static int MENU_CLEAR_ATTACHMENTS = 103;
    private final static int MENU_SEND = 104;
    private final static int MENU_CALL_RECIPIENT = 105;
    private final static int MENU_DEBUG_DUMP = 108;
    private final static int MENU_BLOCK_NUMBER = 115;
    boolean pendingStart;
    private boolean draftSaved;
    /**
     * Set by MENU_DISCARD just before saveDraft runs.
     */
    boolean discardDraft;
    /**
     * Set by onRestart when the screen shows an empty new message.
     */
    private long newConversationTime;
    /**
     * Set in onPause when the SMS editor holds only whitespace while signatures are enabled.
     */
    private boolean emptyWithSignature = false;
    /**
     * Integer.MAX_VALUE when onPause found the list scrolled to its last item, otherwise the first
     * visible position.
     */
    int mSavedScrollPosition = -1;
    /**
     * Cancelled and cleared in onStop.
     */
    GroupSmsResendTask2 contactLoader = null;
    /**
     * Receivers registered in onResume and unregistered and cleared in onPause.
     */
    private IccCardStatusReceiver simStateReceiver = null;
    private AirplaneModeReceiver airplaneModeReceiver = null;
    /**
     * Passed to setMarkAsReadBlocked in onStop; initComposeState blocks marking with true.
     */
    boolean activeReading = false;
    /**
     * Dropped in onPause.
     */
    private StateListDrawable sendButtonSelector = null;
    private StateListDrawable attachButtonSelector = null;
    private StateListDrawable emoticonButtonSelector = null;
    private StateListDrawable extraButtonSelector = null;
    /**
     * Theme index seen by the last onResume; starting at -1 makes the first onResume reset the
     * list adapter unless the theme index is itself -1.
     */
    private int themeIndex = -1;

    /**
     * No-argument constructor used when the framework recreates the fragment; the thread id stays
     * 0 and privateMode false, so initFragmentState takes the thread from the intent or saved
     * state.
     */
    public ComposeMessageFragment() {
    }

    /**
     * Creates the fragment for a given thread. In initFragmentState a non-zero thread_id extra
     * still replaces threadId, and privateMode is overwritten when the conversation comes from a
     * data URI or an address.
     */
    public ComposeMessageFragment(long threadId, boolean privateMode) {
        this.mThreadId = threadId;
        this.privateMode = privateMode;
    }

    /**
     * Reads the text behind the URI on the calling thread and posts SetTextIfEmptyRunnable with it
     * to the UI thread, so callers may run off the UI thread; addAttachment uses it for .txt and
     * .text files.
     */
    private void insertSelectedText(Uri uri) {
        MmsLog.debug(TAG, "Text_Selected="+uri.toString());

        final String body = MessageUtils.getTextFromUri(uri);
        getActivity().runOnUiThread(new SetTextIfEmptyRunnable(this, body));
        
    }

    /**
     * Loads the MMS PDU body of messageId and passes every DRM part to addPartToDrm, AND-ing the
     * results. A body that cannot be loaded gives false; a body without DRM parts gives true.
     * Option 30 in onMessageMenuAction uses the result to pick the toast text.
     */
    private boolean copyToDrmProvider(long messageId) {
        boolean result = false;
        PduBody body = null;
        try {
            body = SlideshowModel.loadPduBody(getActivity(),
                    ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, messageId));
        } catch (MmsException e) {
            MmsLog.error(TAG, "copyToDrmProvider can't load pdu body: " + messageId);
        }
        if (body != null) {
            int partNum = body.getPartsNum();
            result = true;
            for (int i = 0; i < partNum; i++) {
                PduPart part = body.getPart(i);
                // Part content types are byte arrays; they are turned into Strings with the
                // platform charset before the type test.
                if (ContentType.isDrmType(new String(part.getContentType()))) {
                    result &= addPartToDrm(part);
                }
            }
        }
        return result;
    }

    /**
     * Reads the date column of the message row and multiplies it by 1000, the
     * seconds-to-milliseconds step, so a stored 5 becomes 5000. Returns -1 for a null URI, a null
     * cursor, or any row count other than one; initComposer calls it with null, which always gives
     * -1.
     */
    private long queryMessageDate(Uri messageUri) {

        if (messageUri != null) {
            Cursor timeCursor = SqliteWrapper.query(getActivity(), mContentResolver, messageUri,
                    new String[] {
                        "date"
                    }, null, null, null);
            if (timeCursor != null) {

                try {
                    if ((timeCursor.getCount() == 1) && timeCursor.moveToFirst()) {

                        return timeCursor.getLong(0) * 1000L;
                    }
                }
                finally {
                    // The finally block closes the cursor on the early return as well.
                    timeCursor.close();
                }
            }
        }
        return -1;
    }

    /**
     * Returns readPartText of the first DRM part in the message's PDU body, or null when the body
     * cannot be loaded or has no DRM part. Callers only test the result with isAudioType.
     */
    private String getDrmMimeType(long messageId) {
        PduBody body = null;
        try {
            body = SlideshowModel.loadPduBody(getActivity(),
                    ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, messageId));
        } catch (MmsException e) {
            MmsLog.error(TAG, "getDrmMimeType can't load pdu body: " + messageId);
        }
        if (body != null) {
            int partNum = body.getPartsNum();
            for (int i = 0; i < partNum; i++) {
                PduPart part = body.getPart(i);
                if (ContentType.isDrmType(new String(part.getContentType()))) {
                    return readPartText(part);
                }
            }
        }
        return null;
    }

    /**
     * String id of the save-ringtone option when getDrmMimeType gives an audio/ type, else 0.
     * showMessageOptions calls it only after canCopyToSdcard passed the same test.
     */
    private int getSaveRingtoneStringId(long messageId) {
        String mimeType = getDrmMimeType(messageId);
        
        if (isAudioType(mimeType)) {
            return com.teltario.message.R.string.save_ringtone;
        }
        else {
            return 0; 
        }            
    }

    /**
     * Extracts the "body=" parameter from the query part of the given uri.
     */
    private String getBodyFromUri(Uri uri) {
        String body = null;
        if (uri != null) {
            String schemeSpecificPart = uri.getSchemeSpecificPart();
            // Works on the scheme-specific part, so for smsto:123?body=hi the query is body=hi;
            // without '?' the method returns null.
            if (schemeSpecificPart.contains("?")) {
                String query = schemeSpecificPart.substring(schemeSpecificPart.indexOf('?') + 1);
                for (String param : query.split("&")) {
                    // Parameters are split on '&' and the first body= entry that decodes is
                    // returned; body= with nothing after it returns an empty string rather than
                    // null. URLDecoder also turns '+' into a space, so body=a+b gives "a b".
                    if (param.startsWith("body=")) {
                        String value = param.substring(5);
                        // Example of the escaping below: 50%off holds a '%' but no %25, so it
                        // becomes 50%25off and decodes to 50%off; a%25b is decoded unchanged to
                        // a%b. When the escaping applies every '%' stays literal, so hi%20x also
                        // comes back as hi%20x.
                        try {
                            // escape bare '%' characters when the value holds no encoded '%'
                            return URLDecoder.decode(value.indexOf("%") != -1 && value.indexOf("%25") == -1
                                    ? value.replace("%", "%25") : value, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            // try the next parameter
                        }
                    }
                }
            }
        }
        return body;
    }

    /**
     * True when neither the number nor the name starts with '*', '%' or '$'; an empty number or
     * name counts as passing. updateMenu and onCreateContextMenu offer adding to contacts only for
     * contacts not in the database that pass this test, so a number like *123 is never offered.
     */
    private boolean isSkippableRecipient(Contact contact) {

        String name = contact.getName();
        
        return 
               (TextUtils.isEmpty(contact.getNumber()) || !isWildcardChar(contact.getNumber().charAt(0))) 
            && (TextUtils.isEmpty(name) || !isWildcardChar(name.charAt(0)));

    }

    /**
     * Saves each image, video, audio, vCard or vCalendar part of the message through savePart,
     * with the message id in hex as the fallback name (id 255 gives ff). False when the body
     * cannot be loaded or any save fails; true when there are no matching parts. Option 25 turns
     * the result into a success or failure toast.
     */
    private boolean copyMediaParts(long messageId) {
        boolean result = false;
        PduBody body = null;
        try {
            body = SlideshowModel.loadPduBody(getActivity(),
                    ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, messageId));
        } catch (MmsException e) {
            MmsLog.error(TAG, "copyMedia can't load pdu body: " + messageId);
        }
        if (body != null) {
            int partNum = body.getPartsNum();
            result = true;
            for (int i = 0; i < partNum; i++) {
                PduPart part = body.getPart(i);
                String contentType = new String(part.getContentType());
                // vCard and vCalendar types are compared ignoring case; the other tests use the
                // ContentType helpers and its audio type list.
                if (ContentType.isImageType(contentType) || ContentType.isVideoType(contentType)
                        || ContentType.isAudioType(contentType)
                        || ContentType.getAudioTypes().contains(contentType) 
                        || "text/x-vCard".equalsIgnoreCase(contentType)
                        || "text/x-vCalendar".equalsIgnoreCase(contentType)) {
                    result &= savePart(part, Long.toHexString(messageId));
                }
            }
        }
        return result;
    }

    /**
     * True at the first image, video, audio or DRM part; each part's type is logged as it is
     * checked. showMessageOptions uses it to offer view-slideshow for attachment types outside the
     * listed cases.
     */
    private boolean hasCopyableMedia(long messageId) {
        boolean result = false;
        PduBody body = null;
        try {
            body = SlideshowModel.loadPduBody(getActivity(),
                    ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, messageId));
        } catch (MmsException e) {
            MmsLog.error(TAG, "haveSomethingToCopyToSDCard can't load pdu body: "
                    + messageId);
        }
        if (body != null) {
            int partNum = body.getPartsNum();
            for (int i = 0; i < partNum; i++) {
                PduPart part = body.getPart(i);
                String contentType = new String(part.getContentType());
                MmsLog.verbose(TAG, "[CMA] haveSomethingToCopyToSDCard: part["
                        + i + "] contentType=" + contentType);
                if (ContentType.isImageType(contentType) || ContentType.isVideoType(contentType)
                        || ContentType.isAudioType(contentType)
                        || ContentType.getAudioTypes().contains(contentType) 
                        || ContentType.isDrmType(contentType)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Initialize the subject editor with the current subject and show or hide it.
     */
    final void setSubjectEditorVisible(boolean showSubjectEditor) {
        MmsLog.verbose(TAG,"showSubjectEditor");
        // The subject view is looked up only when first needed; hiding a subject editor that was
        // never created returns at once.
        if (subjectEditor == null) {
            if (!showSubjectEditor) {
                return;
            }
            subjectEditor = (EditText) 
                getActivity().findViewById(com.teltario.message.R.id.compose_subject);          
            // Input is capped at the configured maximum subject length through
            // SignatureLengthFilter2.
            subjectEditor.setFilters(new InputFilter[] {
                new SignatureLengthFilter2(this, MmsConfig.getMaxSubjectLength())
            });
        }
        
        subjectEditor.setOnKeyListener(showSubjectEditor ? subjectKeyListener : null);
        // The watcher is removed first so repeated calls leave at most one registration, and a
        // hidden editor has none.
        subjectEditor.removeTextChangedListener(subjectWatcher);
        if (showSubjectEditor) {
            subjectEditor.addTextChangedListener(subjectWatcher);
        }

        // The text is set even when hiding, so the hidden field always matches the working
        // message's subject.
        subjectEditor.setText(workingMessage.getSubject());
        subjectEditor.setVisibility(showSubjectEditor ? View.VISIBLE : View.GONE);

        // When the recipients editor is not visible the picker button is hidden too.
        if (!isRecipientsVisible() && attachButton != null) {
            attachButton.setVisibility(View.GONE);
        }    
    }

    /**
     * Shows the MMS send view when the argument is true and the SMS one otherwise, and returns the
     * view now shown so updateSendButtonState can enable it. Callers pass whether the working
     * message needs MMS. The MMS branch refreshes the size counter; the SMS branch sets the IME
     * action to Done without an Enter action.
     */
    final View togglePanel(final boolean hasSubject) {
        View panel = hasSubject ? sendMmsButton : sendSmsButton;
        if (hasSubject) {
            sendSmsButton.setVisibility(View.GONE);
            sendMmsButton.setVisibility(View.VISIBLE);
            updateMessageSizeCounter();        
        } else {
            sendMmsButton.setVisibility(View.GONE);
            sendSmsButton.setVisibility(View.VISIBLE);
            if (textEditor != null) {
                textEditor.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_ACTION_DONE);
            }            
        }
        
        return panel;
    }

    /**
     * With b true the media adapter (created once, type 2) is used with DialogOptionClickListener;
     * otherwise a new adapter lists the types available for the current working message and
     * choices go to DialogChoiceClickListener. When MMS is restricted only the blocked notice is
     * shown.
     */
    final void showAddAttachmentDialog(final boolean b) {
        if (MessageUtils.isMmsRestricted()) {
            MessageUtils.showAttachmentBlockedMessage();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.teltario.message.R.string.add_attachment);
        
        if (b) {
            
            if (null == mediaTypeAdapter) {
                mediaTypeAdapter = new AttachmentMenuAdapter(getActivity(),
                                                         2,
                                                         com.teltario.message.R.layout.icon_list_item);
               
            }
            builder.setAdapter(mediaTypeAdapter, new DialogOptionClickListener(this, b));
            
        }
        else {
            attachTypeAdapter = new AttachmentMenuAdapter(getActivity(),
                                                0,
                                                MessageUtils.getAvailableAttachmentTypes(workingMessage),
                                                com.teltario.message.R.layout.icon_list_item);
            
            builder.setAdapter(attachTypeAdapter, new DialogChoiceClickListener(this, b));
          
        }
        
        builder.show();
    }

    /**
     * Show or hide the attachment editor and its send button UI.
     */
    final void updateAttachmentEditor(boolean needLast) {
        // The editor view is looked up on first use; without an activity or without that view
        // nothing is updated.
        if (attachmentEditor == null) {
            if (getActivity() == null) {
                return;
            }
            attachmentEditor = (AttachmentEditor) getActivity().findViewById(com.teltario.message.R.id.attachment_editor);
            if (attachmentEditor == null) {
                return;
            } 
            
        }
        
        final boolean attachmentStatus = attachmentEditor.shouldShowFor(workingMessage);
        attachmentContainer.setVisibility(attachmentStatus ? View.VISIBLE : View.GONE);
        
        // needLast forces the subject editor on; otherwise it follows whether the working message
        // already has a subject.
        boolean shouldShowSubject = needLast || workingMessage.hasSubject();
        setSubjectEditorVisible(shouldShowSubject);
        updateMessageSizeCounter();

        if (getActivity() != null) {
            // Invalidating the menu makes onPrepareOptionsMenu run updateMenu again, so the slide
            // and subject items follow the new state.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Bytes still free for one more media item: the configured maximum minus 1 KB, minus the
     * current message size, plus the size of the media being replaced. Example with a 307200-byte
     * maximum, a 100000-byte message and a 20000-byte item replaced: 307200 − 1024 − 100000 +
     * 20000 = 226176. Zero or less means no room; attachMedia and launchAttachmentAction then show
     * the too-big toast for video.
     */
    public static long computeAttachmentSizeLimit(long totalMessageSize, long mediaSize) {
        MmsLog.debug(TAG, "computeAttachmentSizeLimit totalMessageSize=" + totalMessageSize + 
                " mediaSize=" + mediaSize);
        long sizeLimit = MmsConfig.getMaxMessageSize()
                - 1024; // leave 1K for metadata.
        sizeLimit -= totalMessageSize;
        sizeLimit += mediaSize;
        MmsLog.debug(TAG, "computeAttachmentSizeLimit sizeLimit=" + sizeLimit);
        return sizeLimit;
    }

    private String getFormattedString(int resid, String sizePrefs) {
        return getResources().getString(resid, sizePrefs);
    }

    /**
     * Code 0 means success and returns at once. Elsewhere in this class -1 stands for an unknown
     * failure, -2 size exceeded, -3 unsupported type and -4 resolution; the message is shown on
     * the UI thread by AttachmentErrorRunnable, with useSmil passed along.
     */
    void handleAddAttachmentError(final int error, final int mediaTypeStringId, boolean useSmil) {
        MmsLog.debug(TAG, "handleAddAttachmentError error=" + error +
                " mediaTypeStringId=" + mediaTypeStringId + " usingDialog=" + useSmil);
        if (error == 0) {
            return;
        }

        getActivity().runOnUiThread(new AttachmentErrorRunnable(this, mediaTypeStringId,
                error, useSmil));
    }

    /**
     * Thread 0 starts ComposeNewMessage with the given intent after resetting the global draft and
     * selected thread ids; forward, reply-all and send-to-address use this path. Any other thread
     * first lets handleConversationChange deal with the current draft, with IntentResultCallback
     * receiving the outcome, and makes the main compose view visible.
     */
    void openThread(long threadId, Intent intent) {
        MmsLog.debug(TAG, "openThread: " + threadId + " intent=" + intent);

        if (threadId == 0) {
            // draft message
            MmsApp.draftThreadId = 0;
            MmsApp.selectedThreadId = 0;
            intent.setAction("android.intent.action.ComposeNewMessage");
            intent.setClassName("com.teltario.message", "com.android.mms.ui.ComposeNewMessage");
            startActivity(intent);
        } else {
            handleConversationChange(new IntentResultCallback(this, threadId, intent));

            View childView = getActivity().findViewById(com.teltario.message.R.id.compose_message_fragment_main);
            if (childView != null) {
                childView.setVisibility(View.VISIBLE);
            }            
        }
    }   

    /**
     * Starts MessageDetailsActivity; option 17 passes isGroupSms true only for an SMS in a thread
     * with several recipients.
     */
    void openMessageDetails(long messageId, String type, boolean isGroupSms) {

        Intent intent = new Intent(getActivity(), MessageDetailsActivity.class);
        intent.putExtra("message_id", messageId);
        intent.putExtra("message_type", type);
        intent.putExtra("is_group_sms", isGroupSms);
        startActivity(intent);
    }

    /**
     * Cancelable dialog whose text warns about locked messages when locked is true; only the
     * positive button runs listener.
     */
    private void showConfirmDeleteDialog(DialogInterface.OnClickListener listener, boolean locked) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setMessage(locked ? com.teltario.message.R.string.confirm_delete_locked_message
                : com.teltario.message.R.string.confirm_delete_message);
        builder.setPositiveButton(com.teltario.message.R.string.delete, listener);
        builder.setNegativeButton(com.teltario.message.R.string.no, null);
        builder.show();
    }

    /**
     * notify true saves the draft; false discards the working message and then lets
     * handleForwardIntent delete the forwarded message's source thread if this was a forward. The
     * dialog is dismissed before the callback is told notify, and pendingRecipients is cleared
     * either way.
     */
    void dismissAndNotify(DialogInterface dialog, ResultCallback callback, boolean notify) {
        if (notify) {
            saveDraft(false, false);
        } else {
            workingMessage.discard();
            handleForwardIntent();
        }
        dialog.dismiss();
        if (callback != null) {
            callback.onResult(notify);
        }
        pendingRecipients = null;
    }

    /**
     * Runs AddVideoTask behind the adding-attachments progress dialog; append and the page index
     * in type are passed through.
     */
    private void addVideoAsync(Uri src, boolean append, int type) {
        MmsLog.debug(TAG, "addVideoAsync uri=" + src + " page=" + type);
        AddVideoTask task = new AddVideoTask(this, src, append, type);
        getRecipientDialog().runWithProgress(task, null,
                com.teltario.message.R.string.adding_attachments_title);
    }

    /**
     * Adds every option item once; updateMenu decides on each prepare which are visible and
     * enabled. Only add-attachment is always an action-bar button and has its own order from
     * resources; all others share the base order.
     */
    private void addMenuItems(Menu menu, MenuInflater inflater) {
        Resources res = getResources();

        menu.add(0, MENU_ADD_ATTACHMENT, res.getInteger(com.teltario.message.R.integer.asus_action_button_order_conversation_list_pad_add_attachment), com.teltario.message.R.string.add_attachment)
        .setIcon(com.teltario.message.R.drawable.asus_message_ic_attachment)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        int baseOrder = res.getInteger(com.teltario.message.R.integer.asus_menu_order_base_compose_message_fragment);
        menu.add(0, MENU_CALL, baseOrder, com.teltario.message.R.string.menu_call)
        .setIcon(com.teltario.message.R.drawable.asus_message_ic_call);
        
        menu.add(0, MENU_SEND_TO, baseOrder, com.teltario.message.R.string.menu_send_to);
        menu.add(0, MENU_ADD_SUBJECT,
                        baseOrder, com.teltario.message.R.string.add_subject)
                        .setIcon(com.teltario.message.R.drawable.ic_menu_edit);
        menu.add(0, MENU_INSERT_SMILEY,
                        baseOrder, com.teltario.message.R.string.menu_insert_smiley)
                        .setIcon(com.teltario.message.R.drawable.ic_menu_emoticons);
        menu.add(0, MENU_INSERT_TEXT_TEMPLATE,
                        baseOrder, com.teltario.message.R.string.menu_insert_text_template)
                        .setIcon(com.teltario.message.R.drawable.asus_ic_insert_text_template);
        menu.add(0, MENU_SAVE_DRAFT, baseOrder,
                com.teltario.message.R.string.menu_save_as_draft);
        
        // The play icon is looked up by name in the platform's resources; id 0 means not found,
        // and the item is added without an icon.
        int playSlideId = Resources.getSystem().getIdentifier("ic_menu_play_clip", "drawable", "android");
        if(playSlideId != 0) {
            menu.add(0, MENU_VIEW_SLIDESHOW, baseOrder,
                    com.teltario.message.R.string.preview_slideshow)
                    .setIcon(playSlideId);
        }else {
            menu.add(0, MENU_VIEW_SLIDESHOW, baseOrder,
                    com.teltario.message.R.string.preview_slideshow);
        }
        menu.add(0, MENU_ADD_SLIDE, baseOrder, com.teltario.message.R.string.add_slide)
            .setIcon(com.teltario.message.R.drawable.ic_menu_add_slide);
        menu.add(0, MENU_REMOVE_SLIDE, baseOrder,
                com.teltario.message.R.string.remove_slide);
        // The initial title uses 5 seconds; updateMenu replaces it with the focused slide's
        // duration.
        final String durationTitle = res.getString(
                com.teltario.message.R.string.duration_sec, String.valueOf(5));
        menu.add(0, MENU_SLIDE_INTERVAL, baseOrder, durationTitle)
            .setIcon(com.teltario.message.R.drawable.ic_menu_duration);
        menu.add(0, MENU_CHANGE_LAYOUT, baseOrder,
                com.teltario.message.R.string.layout_bottom)
                .setIcon(com.teltario.message.R.drawable.ic_menu_picture);
        menu.add(0, MENU_ADVANCED_MODE, baseOrder,
                com.teltario.message.R.string.activity_title_confirm_add_detail)
                .setIcon(android.R.drawable.ic_menu_add);
        menu.add(0,MENU_ADD_TO_BLOCK_LIST, baseOrder, com.teltario.message.R.string.menu_add_to_block_list);

        menu.add(0, MENU_REPLY_LATER, baseOrder,
                com.teltario.message.R.string.reply_later);
    }

    /**
     * Merges cl with the chips' contacts and, when set, the conversation's recipients, posts
     * RecipientsUpdater with the result to the UI thread, then creates a chip for each contact. It
     * ends by removing the delayed progress runnable and dismissing the adding-recipients dialog.
     * With added true the new contacts also go into the recent contacts.
     */
    void populateRecipients(ContactList cl, boolean added, String op) {
        if (chipsLayout == null) {
            MmsLog.warn(TAG, "populateRecipients mRecipientChipsContainer is null, return");
        } else {
            // Add the contacts to the recent contacts so that chips can find them when searching
            if (added) {
                for(Contact c : cl) {
                    RecentContactsManager.getInstance().addContact(c);
                }
            }
            MmsLog.debug(TAG, op+" getContactList +++");
            ContactList existing;
            // mergeContacts adds into and returns the larger list, so the result may be one of the
            // input lists, changed in place.
            if (conversation.getRecipients() == null) {
                existing = chipsLayout.getContactList();
            } else {
                existing = mergeContacts(chipsLayout.getContactList(), conversation.getRecipients());
            }
            if (existing != null) {
                cl = mergeContacts(existing, cl);
            }
            MmsLog.debug(TAG, op+" getContactList ---");
            getActivity().runOnUiThread(new RecipientsUpdater(this,
                    cl));

            MmsLog.debug(TAG, op+" createRecipientChips +++");
            // One chip is created for every contact in the merged list, looked up by its
            // normalized number.
            for (final Contact c : cl) {
                ChipsUtils.createChipsFromFragment(this, recipientsEditor.getChipsFor(c.getNormalizedNumber()), chipsLayout, false);
            }
            MmsLog.debug(TAG, op+" createRecipientChips ---");
            if (mHandler != null) {
                mHandler.removeCallbacks(delayedRunnable);
            }
            if (addingRecipientsDialog != null) {
                addingRecipientsDialog.dismiss();
            }
        }
    }

    /**
     * Runs CopyToSimTask2 with the item and action in the background; option 47 passes 1, and
     * startMessageTask passes 0 for option 35. In showMessageOptions 35 goes with the first SIM
     * and 47 with the second.
     */
    private void startMessageItemTask(MessageItem item, int action) {
        new CopyToSimTask2(this).execute(item, Integer.valueOf(action));
    }

    /**
     * Needs the conversation list fragment to be present. When a compose fragment exists and the
     * list fragment's prompt flag is set, dismissAndSaveDraft(callback, false) decides: true when
     * the message was empty and discarded, false when it saved the draft and already told the
     * callback. Otherwise the flag is set and the change counts as handled. A handled change then
     * reports true to the callback.
     */
    private void handleConversationChange(ResultCallback callback) {
        ConversationListFragment listFragment = (ConversationListFragment) getFragmentManager()
                .findFragmentById(com.teltario.message.R.id.conversation_list_fragment);
        ComposeMessageFragment composeFragment = (ComposeMessageFragment) getFragmentManager()
                .findFragmentById(com.teltario.message.R.id.compose_message_fragment);
        boolean handled;
        if (composeFragment != null && listFragment.showPromptDialog) {
            handled = composeFragment.dismissAndSaveDraft(callback, false);
        } else {
            listFragment.showPromptDialog = true;
            handled = true;
        }
        if (handled && callback != null) {
            callback.onResult(true);
        }
    }

	/**
	 * Keeps SMS/MMS mode in step with the text and refreshes the counter. In MMS mode with no
	 * deletion (before ≤ count) only the send view is switched. Otherwise calculateLength returns
	 * parts, code units used and code units left; without multipart SMS any text over one part
	 * sets the text-to-MMS flag, with it only a part count above the threshold does, and a
	 * threshold of 0 never does.
	 */
	void updateCharCounter(CharSequence text, int start, int before, int count) {
		WorkingMessagePad message = workingMessage;
		if (message.hasMmsFlags() && before <= count) {
			togglePanel(message.hasMmsFlags());
		} else {
			int[] params = SmsMessage.calculateLength(text, false);
			int msgCount = params[0];
			int remainingInCurrentMessage = params[2];
			if (!MmsConfig.isEnableMultipartSms()) {
				workingMessage.setSmsToMmsTextFlag(msgCount > 1, true);
			} else {
				int threshold = MmsConfig.getSmsToMmsTextThreshold();
				workingMessage.setSmsToMmsTextFlag(threshold > 0 && msgCount > threshold, true);
			}
			// The counter shows only while the message stays SMS, since the flag set above may
			// just have switched it to MMS.
			boolean showCounter = !message.hasMmsFlags();
			togglePanel(message.hasMmsFlags());
			if (showCounter) {
				// Example for 170 seven-bit characters: 2 parts, 170 used and 136 left of 2 × 153,
				// so the counter reads (2) 170/306; a single part shows no prefix.
				String prefix = msgCount > 1 ? "(" + String.valueOf(msgCount) + ") " : "";
				int usedCount = params[1] >= 0 ? params[1] : 0;
				String counterText = prefix + String.valueOf(usedCount) + "/"
						+ String.valueOf(usedCount + remainingInCurrentMessage);
				textCounter.setText(counterText);
				textCounter.setVisibility(View.VISIBLE);
			} else {
				hideTextCounter();
			}
		}
	}

	void addAttachment(String type, Uri uri, boolean append) throws MmsException {
        if (uri == null) {
            return;
        }
        boolean isAnyType = "*/*".equals(type);
		if (type.startsWith("image/") || (isAnyType && uri.toString().startsWith(IMAGE_CONTENT_URI))) {
			MessageUtils.addImageAttachment(getActivity(), uri, append, getMmsEditorFocusPage(), workingMessage, bottomPanelHandler, attachmentListener);
		} else if (type.startsWith("video/") || (isAnyType && uri.toString().startsWith(VIDEO_CONTENT_URI))) {
            int result = addVideo(uri, append);
			// Negative results map to exceptions: -6 and -5 creation-mode restricted and warning,
			// -4 too large, -3 unsupported type, -2 message size exceeded, -1 unknown; 0 or more
			// means the media was added.
			switch (result) {
			case -6:
				throw new MmsException("Violate creation mode restricted");
			case -5:
				throw new MmsException("Violate creation mode warning");
			case -4:
				throw new ExceedMessageSizeException("IMAGE_TOO_LARGE");
			case -3:
				throw new UnsupportContentTypeException("UNSUPPORTED_TYPE");
			case -2:
				throw new ExceedMessageSizeException("MESSAGE_SIZE_EXCEEDEDn");
			case -1:
				throw new MmsException("UNKNOWN_ERROR");
			default:
				break;
			}
		} else if (type.startsWith("audio/") || (isAnyType && uri.toString().startsWith(AUDIO_CONTENT_URI))) {
            int result = addAudio(uri, append);
			switch (result) {
			case -6:
				throw new MmsException("Violate creation mode restricted");
			case -5:
				throw new MmsException("Violate creation mode warning");
			case -4:
				throw new ExceedMessageSizeException("AUDIO_TOO_LARGE");
			case -3:
				throw new UnsupportContentTypeException("UNSUPPORTED_TYPE");
			case -2:
				throw new ExceedMessageSizeException("MESSAGE_SIZE_EXCEEDED");
			case -1:
				throw new MmsException("UNKNOWN_ERROR");
			default:
				break;
			}
        } else if (type.startsWith("text/")) {
            // file URIs ending in .txt or .text are inserted directly; content URIs are first
            // resolved to a file path through the provider's _data column. Other schemes and
            // extensions are ignored, and the type must match text/plain exactly.
            if (type.equals("text/plain")) {
                if (uri != null) {
                    MmsLog.d("ComposeMessageFragment", uri.toSafeString());
                    if (uri.getScheme().equals("file") && (uri.toString().endsWith(".text") || uri.toString().endsWith(".txt"))) {
                        MmsLog.d("ComposeMessageFragment", "Add text file");
                        insertSelectedText(uri);
                    } else if (uri.getScheme().equals("content")) {
                        // The query runs on the application content resolver; an empty cursor adds
                        // nothing, and the cursor is closed in finally.
                        Cursor cursor = MmsApp.getInstance().getContentResolver().query(uri, null, null, null, null);
                        try {
                            if (cursor.moveToFirst()) {
                                String b = new String("file://"+(cursor.getString(cursor.getColumnIndexOrThrow("_data"))));
                                MmsLog.d("ComposeMessageFragment", "we get file path from media provider="+b);
                                Uri c = Uri.parse(b);
                                insertSelectedText(c);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            } else if (type.equals("text/x-vcalendar") || type.equals("text/x-vCalendar")) {
                // Both spellings of the vCalendar type are accepted. file URIs must end in .vcs;
                // content URIs are resolved through _data and attached without that check.
                MmsLog.d("ComposeMessageFragment", "we got vCalendar share file");
                if (uri != null) {
                    MmsLog.d("ComposeMessageFragment", uri.toSafeString());
                    if (uri.getScheme().equals("file") && uri.toString().endsWith(".vcs")) {
                        MmsLog.d("ComposeMessageFragment", "Add vCalendar");
                        selectVCalendar(uri);
                    } else if (uri.getScheme().equals("content")) {
                        Cursor cursor = MmsApp.getInstance().getContentResolver().query(uri, null, null, null, null);
                        try {
                            if (cursor.moveToFirst()) {
                                String b = new String("file://"+(cursor.getString(cursor.getColumnIndexOrThrow("_data"))));
                                MmsLog.d("ComposeMessageFragment", "we get file path from media provider="+b);
                                Uri c = Uri.parse(b);
                                selectVCalendar(c);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            } else if (("text/x-vcard".equals(type) || "text/x-vCard".equals(type))) {
                MmsLog.d("ComposeMessageFragment", "we got vCard share file");
                // vCards are handed over as message 10002 carrying the URI to mHandler, so they
                // are processed later on that handler rather than here.
                Message msg = new Message();
                msg.what = 10002;
                msg.obj = uri;
                mHandler.sendMessage(msg);
            } else if ("text/*".equals(type)) {
                // Generic text types are dispatched by file extension: .txt or .text insert the
                // text, .vcf copies the file through copyAttachmentsToSdcard, and .vcs attaches it
                // as vCalendar; content URIs are resolved through _data before the same test.
                MmsLog.d("ComposeMessageFragment", "got text/* uri="+uri.toSafeString());
                if (uri.getScheme().equals("file")) {
                    if (uri.toString().endsWith(".text") || uri.toString().endsWith(".txt")) {
                        MmsLog.d("ComposeMessageFragment", "Add text file");
                        insertSelectedText(uri);
                    } else if (uri.getScheme().equals("file") && uri.toString().endsWith(".vcf")) {
                        MmsLog.d("ComposeMessageFragment", "we got vCard share file");
                        copyAttachmentsToSdcard(uri);
                    } else if (uri.toString().endsWith(".vcs")) {
                        MmsLog.d("ComposeMessageFragment", "Add vCalendar");
                        selectVCalendar(uri);
                    }
                } else if (uri.getScheme().equals("content")) {
                    Cursor cursor = MmsApp.getInstance().getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                            String b = new String("file://"+(cursor.getString(cursor.getColumnIndexOrThrow("_data"))));
                            MmsLog.d("ComposeMessageFragment", "we get file path from media provider="+b);
                            Uri c = Uri.parse(b);
                            if (c.getScheme().equals("file") && (c.toString().endsWith(".text") || c.toString().endsWith(".txt"))) {
                                MmsLog.d("ComposeMessageFragment", "Add text file");
                                insertSelectedText(c);
                            } else if (c.getScheme().equals("file") && c.toString().endsWith(".vcf")) {
                                MmsLog.d("ComposeMessageFragment", "we got vCard share file");
                                copyAttachmentsToSdcard(c);
                            } else if (c.getScheme().equals("file") && c.toString().endsWith(".vcs")) {
                                MmsLog.d("ComposeMessageFragment", "Add vCalendar");
                                selectVCalendar(c);
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        } else {
            throw new MmsException("UNKNOWN_TYPE");
        }
	}

	/**
	 * Shows the maps' "title" and "value" entries as two-line rows; a choice goes to
	 * SelectionItemClickListener and a cancel to SelectionCancelListener, which both get the same
	 * list.
	 */
	private void showSelectionDialog(String title, ArrayList<HashMap<String, String>> selectionList, Context ctx){
	    String[] keys = { "title", "value" };
	    SimpleAdapter adapter = new SimpleAdapter(ctx, selectionList, com.teltario.message.R.layout.asus_expandable_list_item_2, keys, new int[] { android.R.id.text1, android.R.id.text2 });
	    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	    builder.setTitle(title);
	    builder.setCancelable(true);
	    builder.setAdapter(adapter, new SelectionItemClickListener(this, adapter, ctx, selectionList));
	    builder.setOnCancelListener(new SelectionCancelListener(this, selectionList));
	    builder.show();
	}

	/**
	 * Joins the bodies of the selected items with a blank line between them and opens a new
	 * message (thread 0) carrying that text as sms_body, flagged as forwarded and to exit on send.
	 * Bodies follow the HashSet's iteration order; "Hi" and "Bye" give "Hi\n\nBye", and no
	 * separator is added while the text so far is empty.
	 */
	private void forwardMessages(HashSet<MessageItem> selectedItemSet) {    	
		Intent fwdIntent = new Intent();
		fwdIntent.putExtra("exit_on_sent", true);
		fwdIntent.putExtra("forwarded_message", true);
		
		MessageItem[] selectedItems = selectedItemSet.toArray(new MessageItem[selectedItemSet.size()]);
		String subTxt = "";
		
		for(int i=0; i < selectedItems.length; i++){
			if(!subTxt.equalsIgnoreCase("")){
				subTxt = subTxt + "\n\n";
			}
			subTxt = subTxt + MessageUtils.getMessageBody(MmsApp.getInstance().getApplicationContext(), selectedItems[i]);
		}
		
		fwdIntent.putExtra("sms_body", subTxt);
		openThread(0, fwdIntent);
	}

	/**
	 * Moves the list to its last item when forced, when the size changed or a new last item
	 * appeared and the last visible row still fits above the bottom padding after the change, or
	 * when the last item is taller than the list and already visible. All branches jump with
	 * setSelection or setSelectionFromTop; only the final branch records lastSmoothScrollPosition.
	 */
	void smoothScrollToEnd(boolean force, int listSizeChange) {
		int lastItemVisible =  messageList.getLastVisiblePosition();
		int lastItemInList = messageListAdapter.getCount() - 1;
		// Negative values mean the list is not laid out yet or the adapter is empty.
		if (lastItemVisible < 0 || lastItemInList < 0) {
			MmsLog.v("ComposeMessageFragment", "smoothScrollToEnd: lastItemVisible="
					+ lastItemVisible + ", lastItemInList="
					+ lastItemInList + ", mMsgListView not ready");
			return;
		}

		// getChildAt takes an index among the visible children, so the adapter position is made
		// relative to the first visible one.
		View lastChildVisible =
		messageList.getChildAt(lastItemVisible - messageList.getFirstVisiblePosition());
		int lastVisibleItemBottom = 0;
		int lastVisibleItemHeight = 0;
		if (lastChildVisible != null) {
			lastVisibleItemBottom = lastChildVisible.getBottom();
			lastVisibleItemHeight = lastChildVisible.getHeight();
		}
	
		MmsLog.v("ComposeMessageFragment", "smoothScrollToEnd newPosition: " + lastItemInList
				+ " mLastSmoothScrollPosition: " + lastSmoothScrollPosition
				+ " first: " + messageList.getFirstVisiblePosition()
				+ " lastItemVisible: " + lastItemVisible
				+ " lastVisibleItemBottom: " + lastVisibleItemBottom
				+ " lastVisibleItemBottom + listSizeChange: "
				+ (lastVisibleItemBottom + listSizeChange)
				+ " mMsgListView.getHeight() - mMsgListView.getPaddingBottom(): "
				+ (messageList.getHeight() - messageList.getPaddingBottom())
				+ " listSizeChange: " + listSizeChange);
		int bottomEdge = messageList.getHeight() ;
		boolean lastItemTooHigh = lastVisibleItemHeight > bottomEdge;
		boolean canScrollList = listSizeChange != 0 || lastItemInList != lastSmoothScrollPosition;
		// Example: list height 1000, bottom padding 20, last row bottom 900 and a change of 50
		// give 950 ≤ 980, so the list may scroll.
		boolean hasSmallHeightChange =
		lastVisibleItemBottom + listSizeChange <= bottomEdge - messageList.getPaddingBottom();

		if (force || canScrollList && hasSmallHeightChange ||
				(lastItemTooHigh && (lastItemInList == lastItemVisible))) {
			// More than 200 px of size change, such as the keyboard opening or closing, jumps
			// straight to the end.
			if (Math.abs(listSizeChange) > 200) {
				// Have a big change in size. Just jump to the end.
				MmsLog.v("ComposeMessageFragment", "keyboard state changed. setSelection=" + lastItemInList);
				// Example for a too-tall last item: list height 1000 and item height 1300 give an
				// offset of −300, placing the item's top 300 px above the list so its bottom sits
				// on the list's bottom edge.
				if (lastItemTooHigh) {
					// In this case, these is not enough space to show
					// full height of given item. So try to move to the
					// top of it rather than bottom.
					messageList.setSelectionFromTop(lastItemInList, bottomEdge - lastVisibleItemHeight);
				} else {
					messageList.setSelection(lastItemInList);
				}
			} else if (lastItemInList - lastItemVisible > 20) {
				// Too many to scroll, just jump to the end.
				MmsLog.v("ComposeMessageFragment", "too many to scroll, setSelection="
						+ lastItemInList);
				messageList.setSelection(lastItemInList);
			} else {
				MmsLog.v("ComposeMessageFragment", "smooth scroll to " + lastItemInList);
				if (lastItemTooHigh) {
					messageList.setSelectionFromTop(lastItemInList, bottomEdge - lastVisibleItemHeight);
				} else {
					messageList.setSelection(lastItemInList);
				}
				lastSmoothScrollPosition = lastItemInList;
			}
		}
	}

	/**
	 * Characters that make isSkippableRecipient reject a number or name.
	 */
	private boolean isWildcardChar(char c) {
		return c == '*' || c == '%' || c == '$';
	}

    /**
     * When the intent reports a failed delivery, cancels the notification with id 789 and returns
     * true; initComposer then shows the undelivered toast without a time.
     */
    public static boolean handleWapPushIntent(Intent intent, Context context) {
    	boolean result = false;
        if(TransactionHelper.isFailedToDeliver(intent)) {
        	TransactionHelper.cancelNotification(context, 789);
        	result = true;
        }
        return result;
    }

    /**
     * Copies one part's data into the public Downloads folder. The name comes from the part's
     * name, filename or content location, else defualtFilename, keeping only the last path
     * segment. Only FileInputStream sources are copied; other streams are skipped and still report
     * true. False on I/O errors, on a close failure, or when the folder cannot be created.
     */
    private boolean savePart(PduPart part, String defualtFilename) {
       		byte[] fileName = null;
             String originalFile = null;
                 Uri uri = part.getDataUri();
             InputStream inputStream = null;
             FileOutputStream fs = null;
             try {
                     inputStream = mContentResolver.openInputStream(uri);
                     if (inputStream instanceof FileInputStream) {
                         FileInputStream input = (FileInputStream) inputStream;
                         fileName = part.getName();
                         if (fileName == null) {
                             fileName = part.getFilename();
                         }
                         if (fileName == null) {
                             fileName = part.getContentLocation();
                         }
                         if (fileName != null) {
                             originalFile = new String(fileName);
                         } else {
                             // Use the default file name if the part does not have name
                             originalFile = defualtFilename;
                         }
                         File getfile = new File(originalFile);
                         originalFile = getfile.getName();
                         // Names containing U+FFFD or '?' are treated as badly decoded: the
                         // filename is tried, then the content location, and if those are also bad
                         // the first name is kept.
                         if(originalFile.contains("\uFFFD") || originalFile.contains("?")){
                         	MmsLog.d("ComposeMessageFragment", "we findout replacement Char, try fetch other filename in PduPart");
                         	if(part.getFilename() != null){
                         		MmsLog.d("ComposeMessageFragment", "Try using part.getFilename()");
                         		originalFile = new File(new String(part.getFilename())).getName();
                         		if(originalFile.contains("\uFFFD") || originalFile.contains("?")){
                         			if(part.getContentLocation() != null){
                             			MmsLog.d("ComposeMessageFragment", "Try using part.getContentLocation()");
                             			originalFile = new File(new String(part.getContentLocation())).getName();
                             			if(originalFile.contains("\uFFFD") || originalFile.contains("?")){
                                                 MmsLog.d("ComposeMessageFragment", "using originalFile Name");
                                                 originalFile = getfile.getName();
                         				}
                         			}
                         		}
                         	}else {
                         		MmsLog.d("ComposeMessageFragment", "Try using part.getFilename() fail");
                         		if(part.getContentLocation() != null){
                         			MmsLog.d("ComposeMessageFragment", "Try using part.getContentLocation()");
                         			originalFile = new File(new String(part.getContentLocation())).getName();
                         			if(originalFile.contains("\uFFFD") || originalFile.contains("?")){
                                         MmsLog.d("ComposeMessageFragment", "All try fail, using originalFile Name");
                                         originalFile = getfile.getName();
                         			}
                         		}
                            }
                         }
                         String dir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
                         String extension;
                         int index;
                         File file;
                         // Without a dot the extension comes from the MIME type, with vcf and vcs
                         // for vCard and vCalendar; if none is found, ext stays null and the
                         // string "null" ends up as the extension.
                         if ((index = originalFile.lastIndexOf('.')) == -1) {
							String encodingType = new String(part.getContentType());
                             String ext = MimeTypeMap.getSingleton().
                                     getExtensionFromMimeType(encodingType);
							if(ext == null){
								if(encodingType.equalsIgnoreCase("text/x-vCard")){
									ext = "vcf";
								}else if(encodingType.equalsIgnoreCase("text/x-vCalendar")){
									ext = "vcs";
								}
							}
                             extension = ext;
                         } else {
                             // With a dot the split is at the last one: photo.tar.gz gives the
                             // base photo.tar and extension gz.
                             extension = originalFile.substring(index + 1, originalFile.length());
                             originalFile = originalFile.substring(0, index);
                         }
                         // Drop a leading dot so the saved file is not hidden.
                         if (originalFile.indexOf(".") == 0) {
                             originalFile = originalFile.substring(1);
                         }                           
                         // createUniqueFile picks a name that does not exist yet, so earlier
                         // copies are never overwritten.
                         file = createUniqueFile(dir + originalFile, extension);
                         File parentFile = file.getParentFile();

                         if(!parentFile.exists()) {
                             if(!parentFile.mkdirs()) {
                                 MmsLog.e("ComposeMessageFragment", "[MMS] copyPart: mkdirs for " + parentFile.getPath() + " failed!");
                                 return false;
                             }
                         }
                         fs = new FileOutputStream(file);
                         int count = 0;
                         // Copies in 8000-byte chunks until read returns -1; the media scanner
                         // broadcast follows only a finished copy.
                         byte[] buffer = new byte[8000];
                         while((count = input.read(buffer)) != -1){
                             fs.write(buffer, 0, count);
                         }
                         // Let the media scanner pick up the copied file.
                         getActivity()
                                 .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .fromFile(file)));
                     }
             } catch (IOException e) {
                 MmsLog.e("ComposeMessageFragment", "IOException caught while opening or reading stream", e);
                 return false;

             } finally {
                 // A failed close of either stream returns false even when the copy itself
                 // finished.
                 if (null != inputStream) {
                     try {
                         inputStream.close();
                     } catch (IOException e) {
                         MmsLog.e("ComposeMessageFragment", "IOException caught while closing stream", e);
                         return false;
                     }
                 }
                 if (null != fs) {
                     try {
                         fs.close();
                     } catch (IOException e) {
                         MmsLog.e("ComposeMessageFragment", "IOException caught while closing stream", e);
                         return false;
                     }
                 }
             }
             return true;
    }

	/**
	 * Switches to the dual-SIM send views: listeners are removed from the current views, the
	 * references are replaced by the _dual views, the SMS or MMS one is shown and the hint is
	 * cleared. setupSendButtonLabels then wires the four per-SIM buttons and their operator names.
	 */
	private void updateSendButtons(boolean isMms) {
		sendSmsButton.setVisibility(View.GONE);
		sendSmsButton.setOnClickListener(null);
		sendMmsButton.setVisibility(View.GONE);
		sendMmsButton.setOnClickListener(null);
		sendSmsButton = getActivity().findViewById(com.teltario.message.R.id.send_button_sms_dual);
		sendMmsButton = getActivity().findViewById(com.teltario.message.R.id.send_button_mms_dual);
		if (isMms) {
			sendSmsButton.setVisibility(View.GONE);
			sendMmsButton.setVisibility(View.VISIBLE);
		} else {
			sendSmsButton.setVisibility(View.VISIBLE);
			sendMmsButton.setVisibility(View.GONE);
		}
		if (null != dualSimHint) {
			dualSimHint.setText("");
			dualSimHint.setVisibility(View.GONE);
		}
		setupSendButtonLabels();		
	}

    /**
     * Single-SIM counterpart: restores the plain send views with this fragment as listener and, in
     * multi-SIM mode, writes the name of the first active SIM (SIM 1 before SIM 2) into the hint;
     * otherwise the hint is hidden.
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

    /**
     * With bCheckEcmMode and the CDMA emergency-callback property set to true, the exit dialog is
     * started with request 109 and sending resumes from onActivityResult with false; if no
     * activity handles it, sending continues. Otherwise a pending draft thread is bound, recipient
     * mismatches are logged, contact updates are paused during the send, and each send exception
     * becomes an error code and an early return before onSendSucceed.
     */
    final void sendMessage(boolean bCheckEcmMode) {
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

        // Once a send succeeded the flag stays true, so later calls go straight to onSendSucceed
        // until resetMessage clears it.
        if (!isAttachmentChanged) {
            String sendRecList = mTitleRecipients;
            String convRecList = conversation.getRecipients().serialize();
            // Only a log entry: the send still uses the window's list in mTitleRecipients,
            // whatever the conversation or working message hold.
            if (!convRecList.equals(sendRecList)) {
                String workRecList = workingMessage.getRecipientsString();
                if (!sendRecList.equals(workRecList)) {
                    String detail = "ComposeMessageFragment.sendMessage" +
                            " recipients in window: \"" +
                            ComposeUtils.formatAddress(sendRecList) +
                            "\" differ from recipients from conv: \"" +
                            ComposeUtils.formatAddress(convRecList) +
                            "\" and working recipients: " + ComposeUtils.formatAddress(workRecList);

                    MmsLog.logWarning(detail, getActivity());
                    MmsLog.w(TAG, detail);
                }
            }
            checkConversationMatch();
            // Contact updates are paused during the send and registered again on every path out,
            // failed or not.
            unregisterContactListener();
            // Private-box routing is looked up only for a single recipient (no ';') on an SMS; in
            // private mode toPrivBox is already true.
            if (!privateMode && !sendRecList.contains(";") && !workingMessage.hasMmsFlags()) {
                toPrivBox = ComposeUtils.isPrivateContact(getActivity(), sendRecList);
            }
            MmsLog.d(TAG, "send message toPrivBox = " + toPrivBox);
            try {
                workingMessage.send(sendRecList, toPrivBox);
            } catch (UnsupportContentTypeException e) {
                handleAddAttachmentError(-3, workingMessage.getAttachmentType(), true);
                e.printStackTrace();
                registerContactListener();
                return;
            } catch (ExceedMessageSizeException e) {
                handleAddAttachmentError(-2, workingMessage.getAttachmentType(), true);
                e.printStackTrace();
                registerContactListener();
                return;
            } catch (ResolutionException e) {
                handleAddAttachmentError(-4, workingMessage.getAttachmentType(), true);
                e.printStackTrace();
                registerContactListener();
                return;
            } catch (Exception e) {
                handleAddAttachmentError(-1, workingMessage.getAttachmentType(), true);
                e.printStackTrace();
                registerContactListener();
                return;
            }

            isResumed = true;
            isAttachmentChanged = true;
            registerContactListener();
            isPreviewing = true;
        }
        onSendSucceed();
    }

    /**
     * bWrap true makes both editor panels and the editor content fill their parent, which is used
     * while the editor is expanded; false makes them wrap their content. The editor content keeps
     * weight 1 either way, and a missing content view is skipped.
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
     * Null-safe prefix test used on the DRM types read from message parts.
     */
    private boolean isAudioType(String type) {
        if (type != null && type.startsWith("audio/")) {
            return true;
        }
        return false;
    }

    /**
     * In MMS mode the name is appended on a new line in the composer only when the focused slide
     * index lies inside the slideshow; otherwise the values are logged and nothing is added. In
     * SMS mode AppendTextRunnable adds it on the UI thread. A NullPointerException, such as from a
     * missing slideshow, is caught and logged.
     */
    final void appendVCard(String name) {
        if (workingMessage.hasMmsFlags()) {
            try {
                SlideshowModel slideshowModel = workingMessage.getSlideshow();
                int focusSlideIndex = composerLayout.getFocusedPageIndex();
                int slidesNum = slideshowModel.size();
                if ((focusSlideIndex < 0) || (focusSlideIndex >= slidesNum)) {
                    MmsLog.w(TAG, "Unexpected value: addVCard"
                            + " mWorkingMessage.requiresMms() == "
                            + workingMessage.hasMmsFlags());
                    MmsLog.w(TAG, "Unexpected value: addVCard"
                            + " focusSlideIndex == " + focusSlideIndex);
                    MmsLog.w(TAG, "Unexpected value: addVCard"
                            + " slideshowModel.size() == " + slidesNum);
                    return;
                }
                composerLayout.append("\n" + name);
            } catch (NullPointerException e) {
                MmsLog.w(TAG, e);
            }
        } else {
            getActivity().runOnUiThread(
                    new AppendTextRunnable(this, name));
        }
    }

    // Adds the contacts of the smaller list to the larger one and returns the larger one
    private ContactList mergeContacts(ContactList left, ContactList right) {
        // Ties go to right: with 2 and 2 contacts, left's contacts are added into right.
        // containsContact filters the ones the larger list already holds.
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
            // If the for-each pass throws, an index-based pass repeats the merge; contacts already
            // added by the first pass are skipped as duplicates and null entries are skipped too.
            e.printStackTrace();
            MmsLog.d(TAG, "use for loop instead of for-each loop");
        }

        try {
            if (toOperate != null) {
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
            // If this also fails, the list being merged into is returned partly merged, or null
            // when the failure came before a list was chosen.
            e.printStackTrace();
            return toTutu != null ? toTutu : toOperate;
        }
    }

    /**
     * For a FileInputStream it returns an empty string without reading; other stream types and I/O
     * errors give null. The stream is closed on every path.
     */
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
     * Replaces whatever sits in the compose fragment slot with a new fragment for threadId
     * (privateMode false) that carries the intent's extras as arguments and the intent itself,
     * with a fade; commit is asynchronous, so the swap happens after this method returns.
     */
    void replaceFragment (long threadId, Intent intent) {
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

    /**
     * Starts DeliveryReportActivity with the message id and type.
     */
    private void viewDeliveryReport(long messageId, String messageType) {
        Intent intent = new Intent(getActivity(), DeliveryReportActivity.class);
        intent.putExtra("message_id", messageId);
        intent.putExtra("message_type", messageType);
        startActivity(intent);
    }

    /**
     * Sets a video (attachment type 2) at page, appending or replacing as append says, and lets
     * ComposeUtils report the result; a null URI does nothing.
     */
    final void appendVideo(Uri uri, boolean append, int page) {
        MmsLog.d(TAG, "append=" + append + ", uri=" + uri + ", page=" + page);
        if (null != uri) {
            int result = workingMessage.setAttachmentAt(2,
                    uri, append, page);
            ComposeUtils.handleAttachmentResult(getActivity(), result, R.string.type_video);
        }
    }

    /**
     * Recomputes all option items on each prepare. While the pad's search is expanded or the
     * compose view is hidden, every item is hidden and disabled. Items are found by number, so
     * these ids must match addMenuItems; findItem returns null for an id that was not added.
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
            // Item 102 is the add-attachment action: always visible here, enabled only when MMS is
            // enabled and composing is allowed.
            final MenuItem sendItem = menu.findItem(102);
            sendItem.setVisible(true);
            if (MmsConfig.isMmsEnabled() && composeEnabled) {
                sendItem.setEnabled(true);
            } else {
                sendItem.setEnabled(false);
            }

            // Call item: not for FinishableComposer subclasses, and only with one recipient that
            // does not need MMS on a voice-capable phone.
            final MenuItem callBtn = menu.findItem(105);
            if (!(this instanceof FinishableComposer) && hasSingleRecipient()
                    && mTelephonyManager.isVoiceCapable()) {
                callBtn.setVisible(true);
                callBtn.setEnabled(true);
            } else {
                callBtn.setVisible(false);
                callBtn.setEnabled(false);
            }
            ContactList recipients = getRecipients();

            // Item 111 (send to) appears only with several recipients while composing.
            final MenuItem copyPhoneNumber = menu.findItem(111);
            if (recipients.size() > 1 && composeEnabled) {
                copyPhoneNumber.setVisible(true);
                copyPhoneNumber.setEnabled(true);
            } else {
                copyPhoneNumber.setVisible(false);
                copyPhoneNumber.setEnabled(false);
            }

            // Item 100 (add subject) needs MMS, composing, the SKU/GCF condition and a subject
            // editor that is not visible yet.
            final MenuItem addSubject = menu.findItem(100);
            if (MmsConfig.isMmsEnabled()
                    && composeEnabled
                    && (!MmsConfig.isATTSku() || MmsConfig.isGcfMode())
                    && !isSubjectVisible()) {
                addSubject.setVisible(true);
                addSubject.setEnabled(true);
            } else {
                addSubject.setVisible(false);
                addSubject.setEnabled(false);
            }

            // Items 26 (insert smiley) and 37 (text templates) are hidden while the recipients
            // editor has focus or composing is off.
            final MenuItem addAttachmentBtn = menu.findItem(26);
            final MenuItem insertObject = menu.findItem(37);
            if ((recipientsEditor != null && recipientsEditor.isFocused())
                    || !composeEnabled) {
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
            // Item 52 (save draft) needs content worth saving, composing, the chips layout, and
            // chips that accept the current SMS/MMS mode.
            final MenuItem save = menu .findItem(52);
            if (workingMessage.isWorthSaving() && composeEnabled && chipsLayout != null
                    && chipsLayout.accepts(workingMessage.hasMmsFlags())) {
                save.setVisible(true);
                save.setEnabled(true);
            } else {
                save.setVisible(false);
                save.setEnabled(false);
            }

            // Items 42 (preview), 43 (add slide), 44 (remove slide), 45 (duration) and 46 (layout)
            // need MMS mode and a focused slide inside the slideshow.
            final MenuItem newSlide = menu.findItem(42);
            final MenuItem removeSlide = menu.findItem(43);
            final MenuItem removeAttachmentBtn = menu.findItem(44);
            final MenuItem addSlideDuration = menu.findItem(45);
            final MenuItem addSlideLayout = menu.findItem(46);

            final SlideshowModel slideShow = workingMessage.getSlideshow();
            int slideNum = composerLayout.getFocusedPageIndex();
            if (composeEnabled && workingMessage.hasMmsFlags()
                    && slideNum >= 0 && null != slideShow
                    && slideNum < slideShow.size()) {
                newSlide.setVisible(true);
                newSlide.setEnabled(true);
                removeSlide.setVisible(true);
                removeSlide.setEnabled(true);
                removeAttachmentBtn.setVisible(true);
                removeAttachmentBtn.setEnabled(true);
                // Duration is stored in milliseconds and shown in whole seconds: 7500 gives 7.
                int time = slideShow.getSlide(slideNum).getDuration() / 1000;
                addSlideDuration.setTitle(getResources().getString(
                        R.string.duration_sec, String.valueOf(time)));
                addSlideDuration.setVisible(true);
                addSlideDuration.setEnabled(true);
                // Layout type 0 is titled bottom, 1 top, 2 left, 3 right; any other value keeps
                // the previous title.
                final int layoutType = slideShow.getLayout().getLayoutType();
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

            // Item 27 (add to contacts) gets an insert intent for the first recipient that is not
            // in the database and passes isSkippableRecipient; onOptionsItemSelected starts that
            // intent with request 110.
            final MenuItem addAddressContactsBtn = menu.findItem(27);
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

            if (MmsApp.getInstance().getTelephonyManager().isVoiceCapable()
                    && recipients.size() == 1 && composeEnabled
                    && MmsConfig.isPrimaryUser(MmsApp.getInstance()
                            .getBaseContext())) {
                new RecipientBlockCheckTask(this, recipients, menu).execute();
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

    void editMessageItem(MessageItem msgItem) {
        MmsLog.v(TAG, "Dora, editMessageItem");
        if ("sms".equals(msgItem.type)) {
            MmsLog.v(TAG, "msgItem.mType=sms");
            editSmsMessageItem(msgItem);
        } else {
            MmsLog.v(TAG, "msgItem.mType=mms");
            editMmsMessageItem(msgItem);
        }
        if(msgItem.isSendFailed()&&messageListAdapter.getCount()<=1)
            initRecipientsEditor();
    }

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
        final Thread t = new Thread(new ContentUpdateRunnable(this, uri, values),
                "ComposeMessageFragment.lockMessage");
        t.start();
    }

    private void saveDraft(boolean isStopping, boolean sanitrize) {
        MmsLog.v(TAG,"saveDraft mIsSmsEnabled:"+composeEnabled);
        if (!composeEnabled) {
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

        if (!draftDiscardPending && !workingMessage.isWorthSaving() && (!isRecipientsVisible()
                || (getRecipientCount() == 0))) {
            MmsLog.v(TAG, "not worth saving, " +
                    "discard WorkingMessage and bail");
            workingMessage.discard();
            return;
        }

        if (!FinishableComposer.sJustLeave) {
            workingMessage.saveDraft(isStopping, sanitrize);
        }
        if (deferredRunnableRan) {
            Toast.makeText(getActivity(), R.string.message_saved_as_draft,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean handleWapPush(Intent intent, Context content) {
        boolean res = false;
        if (TransactionHelper.isFailedToDownload(intent)) {
            TransactionHelper.cancelNotification(content, 531);
            res = true;
        }
        return res;
    }

    private boolean updateOrientation(Configuration cf) {
        boolean changed = false;
        canCompose = cf.keyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
        boolean newHide = (cf.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (hideKeyboardPending != newHide) {
            changed = true;
            hideKeyboardPending = newHide;
        }

        return changed;
    }

    final void editSlideshow(int focusSlideIndex) {
        SlideshowModel slideshow = workingMessage.getSlideshow();
        if (slideshow == null) {
            throw new IllegalStateException("mWorkingMessage.getSlideshow() == null");
        }
        if (slideshow.isSimple()) {
            ComposeUtils.viewSimpleSlideshow(getActivity(), slideshow);
        } else {
            getRecipientDialog().runWithProgress(new DraftSaveRunnable2(this),
                    new DraftSendRunnable(this, focusSlideIndex),
                    R.string.building_slideshow_title);
        }
    }

    final void loadMessagesAndDraft(int mode) {
        if (!mStarted) {
            MmsLog.v(TAG, "### CMA.loadMessagesAndDraft: flag=" + mode);
            initComposeState();
            if (!(draftCheckPending && loadDraft())) {
                drawBottomPanel();
            }
            mStarted = true;
        }
    }

    final AlertDialog getTooManyRecipientsDialog(int addrNum) {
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
        queryHandler.cancelOperation(token);
        chooser = new PrepareBackgroundQueryTask(this);
        chooser.executeOnExecutor(Executors.newCachedThreadPool(), conversationUri,
                threadId, token);
    }

    private int getSaveRingtoneMessageId(final long id, boolean succeeded) {
        String mimeType = getDrmMimeType(id);
        if (isAudioType(mimeType)) {
            return succeeded ? R.string.saved_ringtone : R.string.saved_ringtone_fail;
        }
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

    void updateRecipientHint(ContactList contacts) {
        String hint;
        if (getActivity() != null) {
            Resources res = getActivity().getResources();

            if (contacts.size() != 0) {
                // Show the first recipient's name (shortened) or number
                Contact contact = contacts.get(0);
                if (contact.getName() != null) {
                    hint = contact.getName();
                    if (hint.length() > 50) {
                        hint = hint.substring(0, 50) + "...";
                    }
                } else {
                    hint = contact.getNumber();
                }

                hint = res.getString(R.string.to_message_header, hint);
                if (contacts.size() > 1) {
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
        if ("sms".equals(msgItem.type)) {
            final Uri uri = ContentUris.withAppendedId(
                    privateMode ? ComposeUtils.PRIVATE_SMS_URI : Telephony.Sms.CONTENT_URI, msgItem.messageId);

            final ContentValues values = new ContentValues(1);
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
                    return false;
                }
            }
        }
        return true;
    }

    void attachMedia(int index, boolean menu) {
        final Context context = getActivity().getApplicationContext();
        SlideshowModel slideshow = workingMessage.getSlideshow();

        int currentSlideSize = 0;
        int totalMmsSize = 0;
        if (null != slideshow && null != composerLayout) {
            totalMmsSize = slideshow.getTotalSize();
            // The size of the slide being replaced counts only when the menu was opened on a
            // specific page and anchor. anchorIndex doubles as the media type: 1 image, 2 video, 3
            // audio, any other value 0.
            if (menu && contextMenuPage != -1 && anchorIndex != -1) {
                int mediaType = anchorIndex;

                SlideModel slide = slideshow.getSlide(getContextMenuFocusPage());
                if (slide != null) {
                    switch (mediaType) {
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
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                }
                break;

            // take picture
            case 1:
                if (PermissionUtils.hasCameraPermission(context)
                        && PermissionUtils.hasStoragePermission(context)) {
                    ComposeUtils.capturePicture(getActivity(), 101);
                } else {
                    requestPermissions(PermissionUtils.getUngrantedPermissions(context,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}),
                            101);
                    cameraRequestTime = SystemClock.elapsedRealtime();
                }
                break;
            case 2:
                ComposeUtils.selectVideo(getActivity(), 102);
                break;
            // record video
            case 3:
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
                    ComposeUtils.selectAudio(getActivity(), 104);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            104);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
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

            // pick contact
            case 7:
                if (PermissionUtils.hasStoragePermission(context)) {
                    ComposeUtils.selectContact(getActivity(), 106);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            106);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                }
                break;

            // pick calendar event
            case 8:
                if (PermissionUtils.hasStoragePermission(context)) {
                    ComposeUtils.pickVCalendar(getActivity(), 107);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            107);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                }
                break;

            case 9:
                onDataChanged();
                break;

            case 10:
                if (PermissionUtils.hasStoragePermission(context)) {
                    ComposeUtils.selectMultipleImages(getActivity(), 100);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            100);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                }
                break;

            case 11:
                ComposeUtils.selectContact(getActivity(), 123);
                break;

            default:
                break;
            }
        }
    }

    final void appendAudio(Uri uri, boolean replace, int type) {
        MmsLog.d(TAG, "append=" + replace + ", uri=" + uri
                + ", page=" + type);
        int result = workingMessage.setAttachmentAt(3,
                uri, replace, type);
        ComposeUtils.handleAttachmentResult(getActivity(), result, R.string.type_audio);
    }

    void updateTitle(ContactList list) {
        MmsLog.d(TAG, "Post Update title check!");
        if (getActivity() != null) {
            Fragment fragment = getActivity().getFragmentManager()
                    .findFragmentById(R.id.compose_message_fragment);
            if (fragment != null) {
                MmsLog.v(TAG, "fragment is Added = " + fragment.isAdded()
                        + "\nfragment is Detacted = " + fragment.isDetached()
                        + "\nfragment is isVisible = " + fragment.isVisible()
                        + "\nfragment is onResumed = " + fragment.isResumed());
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
                        if (getActivity() instanceof ConversationDraftListPad) {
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
                                    new ContactInfoLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            list.get(0), actionBar, avatarSize);
                                    break;
                                }
                                default: {
                                    RecipientSpinnerAdapter adapter = new RecipientSpinnerAdapter(getActivity(), list);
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
            pduBody = SlideshowModel.loadPduBody(getActivity(), ContentUris
                    .withAppendedId(Telephony.Mms.CONTENT_URI, msgItem.messageId));
        } catch (MmsException e) {
            MmsLog.e(TAG, "copyMedia can't load pdu body: " + msgItem.messageId);
        }
        if (pduBody == null) {
            return;
        }

        String filePath = null;
        int partNum = pduBody.getPartsNum();
        PduPart part;
        Intent intent;
        for (int i = 0; i < partNum; i++) {
            part = pduBody.getPart(i);
            if (ContentType.isImageType(new String(part.getContentType()))) {
                MmsLog.d(TAG, "Part getDataUri()=" + part.getDataUri().toString());
                filePath = ComposeUtils.copyPartToFile(part, String.valueOf(msgItem.messageId));
                MmsLog.d(TAG, "Part filePath=" + filePath);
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
        if (!workingMessage.isWorthSaving()) {
            deferredRunnable.run();
        } else if (this instanceof FinishableComposer &&
                (isRecipientsVisible() &&
                     !chipsLayout.accepts(workingMessage.hasMmsFlags()))) {
            ComposeUtils.showDiscardDraftConfirmDialog(getActivity(), new ExitConfirmListener(this),
                    new ConfirmCallback(this, deferredRunnable));
        } else {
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
            workingMessage.restoreState(savedInstanceState);
        } else {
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
                intent.removeExtra(THREAD_ID);
                setIntent(intent);
            } else {
                Uri intentData = intent.getData();
                if (intentData != null) {
                    // try to get a mConversation based on the data URI passed to us
                    boolean isPrivate = false;
                    String dataStr = intentData.toString();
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
                        if (!TextUtils.isEmpty(address) && !address.contains(";")) {
                            isPrivate = ComposeUtils.isPrivateContact(getActivity(), address);
                        }
                    }
                    MmsLog.d(TAG, "initFragmentState mPrivate = " + isPrivate);
                    privateMode = isPrivate;
                    MmsLog.v(TAG, "get mConversation by intentData " + intentData);
                    conversation = Conversation
                            .getByUri(getActivity(), intentData, false, isPrivate);
                    workingMessage.setText(getBodyFromUri(intentData));
               } else {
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
            String body= "";
            if (intent.hasExtra("sms_body")) {
                body = intent.getStringExtra("sms_body");
            } else {
                if(workingMessage.getText() != null) {
                    body = workingMessage.getText().toString();
                }
            }
            if (ComposeUtils.isSignatureEnabled(getActivity()) && !body.contains(ComposeUtils.getSignature(getActivity()))) {
                body += ComposeUtils.getSignature(getActivity());
            }
            workingMessage.setText(body);

            String tempSub = intent.getStringExtra("subject");
            final String subject = TextUtils.isEmpty(intent.getStringExtra("subject")) ?null:tempSub;

            workingMessage.setSubject(subject, false);
        }
    }

    //==========================================================
    // Private methods
    //==========================================================

    void showRecipients(ContactList recipients) {
        recipientsSpinner.setVisibility(View.GONE);
        String text = "";
        String textNumber = "";
        switch (recipients.size()) {
            case 0:
                if (recipientsEditor != null) {
                    text = recipientsEditor.getText().toString();
                }
                break;
            case 1:
                text = recipients.get(0).getName();
                String number = recipients.get(0).getNumber();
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
        if (textNumber.equals("")) {
            recipientNumberView.setVisibility(View.GONE);
        } else {
            recipientNumberView.setVisibility(View.VISIBLE);
        }
        recipientNumberView.setText(textNumber);
    }

    // Returns true when the message may not be forwarded in the current MMS creation mode.
    boolean checkForwardCreationMode(MessageItem msgItem) {
        String creationMode = PreferenceManager.getDefaultSharedPreferences(MmsApp.getInstance())
                .getString("pref_key_mms_creation_mode", "free");
        MmsLog.d(TAG, "msgItem size=" + msgItem.mMessageSize + " Config Max size=" + MmsConfig.getMaxMessageSize());
        boolean restricted;
        if (msgItem.mMessageSize > MmsConfig.getMaxMessageSize()) {
            MmsLog.w(TAG, "msgItem was large than max message size");
            handleAddAttachmentError(-2, msgItem.mMessageType, true);
            restricted = true;
        } else if (creationMode.equalsIgnoreCase("free")) {
            restricted = false;
        } else {
            try {
                int slideCount = msgItem.slideshow.size();
                for (int i = 0; i < slideCount; i++) {
                    SlideModel slide = msgItem.slideshow.getSlide(i);
                    int mediaCount = slide.size();
                    for (int j = 0; j < mediaCount; j++) {
                        MediaModel model = slide.getMedia(j);
                        if (model instanceof ImageModel) {
                            ((ImageModel) model).checkContentRestriction();
                            ((ImageModel) model).checkResolution();
                        } else if (model instanceof AudioModel) {
                            ((AudioModel) model).checkContentRestriction();
                        } else if (model instanceof VideoModel) {
                            ((VideoModel) model).checkContentRestriction();
                        }
                    }
                }
            } catch (ContentRestrictionException e) {
                if (getActivity() != null) {
                    if (creationMode.equalsIgnoreCase("warning")) {
                        new RestrictionDialog(3).showMessageDialog(getActivity(), msgItem);
                        return true;
                    }
                    if (creationMode.equalsIgnoreCase("restricted")) {
                        new RestrictionDialog(4).showMessageDialog(getActivity(), null);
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

    private int addVideo(Uri uri, boolean append) {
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
        switch (attachmentType) {
            case 0:
                MessageUtils.selectImage(getActivity(), 114);
                break;
            case 1:
                MessageUtils.capturePicture(getActivity(), 115);
                break;
            case 2:
                MessageUtils.selectVideo(getActivity(), 116);
                break;
            case 3:
                long sizeLimit = computeAttachmentSizeLimit(requestCode, remainingSlotsForAttachments);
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
                MessageUtils.capturePicture(getActivity(), 114);
                break;
            default:
                break;
        }
    }

    private void handleMessageItem(MessageItem msgItem) {
        forwardMessage(msgItem, false);
    }

    final ContactList getRecipients() {
        // If the recipients editor is visible, the conversation has
        // not really started yet; otherwise use the recipients
        // supplied by the conversation object.
        ContactList recipients;
        if (isRecipientsVisible()) {
            if (editorRecipients == null) {
                editorRecipients = new ContactList();
            }
            recipients = editorRecipients;
        } else {
            recipients = conversation.getRecipients();
        }
        return recipients;
    }

    private int addAudio(Uri uri, boolean append) {
        int result;
        if (uri != null) {
            result = this.workingMessage.setAttachment(3, uri, append);
        } else {
            result = -1;
        }
        return result;
    }

    private void processPickResult(final Intent data) {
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
        if (recipientLimit != Integer.MAX_VALUE && recipientsCount > recipientLimit) {
            // recipients count over mms recipients limit
            MmsLog.e(TAG, "processPickResult exceed recipientLimit");
            mHandler.post(new ShowDialogRunnable2(this, recipientsCount));
            uriList.clear();
            return;
        }

        mHandler.postDelayed(delayedRunnable, 1000L);
        Thread pickThread = new Thread(new PickResultRunnable(this, uriList),
                "ComposeMessageFragment.processPickResult");
        pickThread.start();
    }

    private void editSmsMessageItem(MessageItem msgItem) {
        MmsLog.v(TAG, "editSmsMessageItem");

        synchronized (conversation) {
            if (conversation.getMessageCount() - conversation.getBlockMessageCount() <= 1) {
                conversation.clearThreadId();
                TransactionHelper.setCurrentlyDisplayedThreadId(-2L);
            }
        }

        final Uri uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, msgItem.messageId);
        SqliteWrapper.delete(getActivity(), mContentResolver, uri, null, null);
        workingMessage.setText(msgItem.mBody);
        saveWorkingMessage();
    }

    private void processPickResultCompatible(final Intent data) {
        if (getActivity() == null) {
            MmsLog.e(TAG, "processPickResultCompatible activity == null, return");
            return;
        }

        if (data == null) {
            return;
        }
        mHandler.postDelayed(delayedRunnable, 1000L);
        Thread myThread = new Thread(new PickResultCompatibleRunnable(this, data),
                "ComposeMessageFragment.processPickResultCompatible");
        myThread.start();
    }

    private void editMmsMessageItem(MessageItem msgItem) {
        MmsLog.v(TAG, "editMmsMessageItem");

        WorkingMessagePad newDraft = WorkingMessagePad.openDraft(this, msgItem.getUri());
        if (newDraft != null) {
            workingMessage = newDraft;
            workingMessage.setConversation(conversation);
            updateAttachmentEditor(false);

            workingMessage.setSubject(msgItem.mBody, false);

            if (workingMessage.hasSubject()) {
                setSubjectEditorVisible(true);
            }
            if (workingMessage.hasVCardAttachment()) {
                attachmentEditor.showVCardParts(attachmentMenuListener, workingMessage.getVCardParts());
            }

            if (workingMessage.hasVCalendarAttachment()) {
                attachmentEditor.showVCalendarParts(attachmentContextMenuListener, workingMessage.getVCalendarParts());
            }

            saveWorkingMessage();
        }
    }

    private void resetTextCounter() {
        if (textCounter != null) {
            textCounter.setText("");
        }
        updateCharCounter("", 0, 0, 0);
    }

    final void showConvertingToast() {
        Toast.makeText(getActivity(), com.teltario.message.R.string.converting_to_picture_message, Toast.LENGTH_SHORT)
        .show();
    }

    final void sendMessage() {
        handleOutsideIntent();
        if (!isRecipientsVisible()) {
            showMmsWarning();
            sendMessage(true);
        } else {
            boolean requiresMms = workingMessage.hasMmsFlags();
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
                ContactList expRecipient = chipsLayout.getContactList();

                String editorText = recipientsEditor.getText().toString();
                if (editorText.length() > 0) {
                    List<Contact> contacts = recipientsEditor.constructContactsFromInput(false);
                    for (Contact contact : contacts) {
                        expRecipient.add(contact);
                    }
                    workingMessage.setWorkingRecipients(expRecipient.getNumbers());
                }
                mTitleRecipients = expRecipient.serialize();
                sendMessage(true);
            }
        }
    }

    /**
     * Updates the group and e-mail state of the working message from the current recipients.
     */
    final void updateMessageState() {
        boolean isGroupMms = getRecipientCount() > 1;

        this.messageListAdapter.setGroupConversation(isGroupMms);
        this.workingMessage.setSubjectFlag(isGroupMms, true);
        this.workingMessage.updateRecipientsMmsFlag(
                recipientsEditor.containsEmail() || chipsLayout.containsEmail(),
                true);
    }

    private void launchMultiDeleteMessages2() {
        long threadId = conversation.getThreadId();
        Uri mMsgUri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
        MmsLog.d(TAG, "launchMultiDeleteMessages(): threadId=" + threadId + ", uri=" + mMsgUri);
        Intent deleteintent = new Intent("android.intent.action.MAIN");
        deleteintent.setClassName("com.teltario.message", "com.android.mms.ui.DeleteMessagesInThreadActivity");
        deleteintent.setData(mMsgUri);
        deleteintent.putExtra("com.android.mms.ui.message_thread_id", threadId);
        startActivityForResult(deleteintent, REQUEST_CODE_DELETE_ALL);
    }

    private void useSelectionPlain() {
        actionModeCallback = new ComposeMessageMultiChoiceModeDeleteListener(getActivity(), messageList, messageListAdapter,
                com.teltario.message.R.id.compose_message_fragment_checkablerelativelayout_all_selection_bar, this);
    }

    private void useSelectionAlt() {
        actionModeCallback = new ComposeMessageMultiChoiceModeForwardListener(getActivity(), messageList, messageListAdapter,
                com.teltario.message.R.id.compose_message_fragment_checkablerelativelayout_all_selection_bar, this);
    }

    private void useSelectionCheckable() {
        actionModeCallback = new ComposeMessageMultiChoiceModePrivateListener(getActivity(), messageList, messageListAdapter,
                com.teltario.message.R.id.compose_message_fragment_checkablerelativelayout_all_selection_bar, this);
    }

    private void updateRecipientsVisibility() {
        boolean visible = isRecipientsVisible();
        attachmentPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            if (!isRecipientsVisible() && !isSendButtonVisible()) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            } else {
                bottomBarLayout.setVisibility(View.GONE);
            }
        }
    }

    final void checkConversationMatch() {
        if (workingMessage.getConversation() != conversation) {
            MmsLog.logWarning(TAG + ": mWorkingMessage.mConversation="
                     + workingMessage.getConversation()
                     + ", mConversation=" + conversation + ", MISMATCH!", getActivity());
        }
    }

    final void updateSendFailedNotification() {
        final long threadId = conversation.getThreadId();
        if (threadId <= 0) {
            return;
        }

        Thread updateFailedNotifThread = new Thread(new ThreadTaskRunnable(this, threadId),
                "ComposeMessageFragment.updateSendFailedNotification");
        updateFailedNotifThread.start();
    }

    private void updateFocusableState() {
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
            recipientsEditor.removeTextChangedListener(mRecipientsWatcher);
            recipientsEditor.setVisibility(View.GONE);
            attachButton.setVisibility(View.GONE);
            updateRecipientsVisibility();
        }
    }

    // Returns a file that does not exist yet, adding a counter to the name if needed.
    private File createUniqueFile(String subPath, String fileSuffix) {
        File file = new File(subPath + "." + fileSuffix);
        int count = 2;
        while (file.exists()) {
            file = new File(subPath + "_" + count + "." + fileSuffix);
            count++;
        }
        return file;
    }

    private void showSmileyMenu() {
        if (pendingDialog == null) {
            final int[] resIds = AttachmentHelper.DEFAULT_SMILEY_RES_IDS;
            final String[] smiledes = getResources().getStringArray(com.teltario.message.R.array.default_smiley_names);
            final String[] smileCodes = getResources().getStringArray(com.teltario.message.R.array.default_smiley_texts);
            int size = smiledes.length;
            List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < size; i++) {
                // skip smileys whose icon was already added
                boolean notExisted = true;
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
        ConversationListItem.updateContactEnabled = false;
        Contact.addListener(this);
    }

    private void unregisterContactListener() {
        ConversationListItem.updateContactEnabled = true;
        Contact.removeListener(this);
    }

    //==========================================================
    // Interface methods
    //==========================================================

    final void updateThreadIdIfRunning() {
        if (isRunning && conversation != null) {
            MmsLog.v(TAG, "updateThreadIdIfRunning: threadId: " + conversation.getThreadId());
            TransactionHelper.setCurrentlyDisplayedThreadId(conversation.getThreadId());
        } else {
            MmsLog.v(TAG, "updateThreadIdIfRunning: mIsRunning: " + isRunning
                        + " mConversation: " + conversation);
        }
    }

    int getContextMenuFocusPage() {
        int targetPage = 0;
        MmsLog.d(TAG, "getContextMenuFocusPage=" + contextMenuPage);
        if (contextMenuPage != -1 && contextMenuPage <= 20) {
            targetPage = contextMenuPage;
        }
        return targetPage;
    }

    final int getMmsEditorFocusPage() {
        int targetPage = -1;
        if (composerLayout != null) {
            targetPage = composerLayout.getFocusedPageIndex();
        }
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
        if (this.workingMessage.hasMmsFlags()) {
            int totalMmsSize = 0;
            if (workingMessage.getSlideshow() != null) {
                MmsLog.d(TAG, "updateMmsSize: getTotalMessageSize: " + workingMessage.getSlideshow().getTotalSize()
                        + ", getCurrentMessageSize: " + workingMessage.getSlideshow().getTotalSize());
                totalMmsSize = workingMessage.getSlideshow().getTotalSize();
            }
            MmsLog.d(TAG, "updateMmsSize: mms total size: " + totalMmsSize);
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
        int focusSlideIndex = composerLayout.getFocusedPageIndex();
        MmsLog.d(TAG, "removeSlide() focusSlideIndex = " + focusSlideIndex);
        if (workingMessage.hasMmsFlags() &&
            focusSlideIndex >= 0 &&
            focusSlideIndex < slideshowModel.size()
        ) {
          workingMessage.removeAttachmentOfType(true, focusSlideIndex, 7);
        } else {
          MmsLog.w(TAG, "Unexpected value: mWorkingMessage.requiresMms() == " + workingMessage.hasMmsFlags());
          MmsLog.w(TAG, "Unexpected value: focusSlideIndex == " + focusSlideIndex);
          MmsLog.w(TAG, "Unexpected value: slideshowModel.size() == " + slideshowModel.size());
        }
      } catch (Exception e) {
        MmsLog.w(TAG, e);
      }
    }

  private void initSendButtons() {
    if (mAttachmentDrawable != null) {
      mAttachmentDrawable = null;
    }
    if (attachStateDrawable != null) {
      attachStateDrawable = null;
    }
    mAttachmentDrawable = CustomSendButtonWithTheme.createSendButtonDrawable(getActivity(), CustomSendButtonWithTheme.Type.SMS);
    if (sendSmsButton != null) {
      if(sendSmsButton.getId() == R.id.send_button_sms){
        ((ImageButton)sendSmsButton).setImageDrawable(mAttachmentDrawable);
      }else{
        attachStateDrawable = CustomSendButtonWithTheme.createSendButtonDrawable(getActivity(), CustomSendButtonWithTheme.Type.SMS);
        ImageView vwSMSSim1 = (ImageView)getActivity().findViewById(R.id.send_button_sms_sim1_drawable);
        if (vwSMSSim1 != null) {
          vwSMSSim1.setImageDrawable(mAttachmentDrawable);
        }
        ImageView vwSMSSim2 = (ImageView)getActivity().findViewById(R.id.send_button_sms_sim2_drawable);
        if (vwSMSSim2 != null) {
          vwSMSSim2.setImageDrawable(attachStateDrawable);
        }
      }
      
    }
    if (emoticonStateDrawable != null) {
      emoticonStateDrawable = null;
    }
    if (callStateDrawable != null) {
      callStateDrawable = null;
    }
    emoticonStateDrawable = CustomSendButtonWithTheme.createSendButtonDrawable(getActivity(), CustomSendButtonWithTheme.Type.MMS);
    if (sendMmsButton != null) {
      if(sendMmsButton.getId() == R.id.send_button_mms){
        ((ImageButton)sendMmsButton).setImageDrawable(emoticonStateDrawable);
      }else{
        callStateDrawable = CustomSendButtonWithTheme.createSendButtonDrawable(getActivity(), CustomSendButtonWithTheme.Type.MMS);
        ImageView vwMMSSim1 = (ImageView)getActivity().findViewById(R.id.send_button_mms_sim1_drawable);
        if (vwMMSSim1 != null) {
          vwMMSSim1.setImageDrawable(emoticonStateDrawable);
        }
        ImageView vwMMSSim2 = (ImageView)getActivity().findViewById(R.id.send_button_mms_sim2_drawable);
        if (vwMMSSim2 != null) {
          vwMMSSim2.setImageDrawable(callStateDrawable);
        }
      }
      
    }
  }

  private boolean hasSingleRecipient() {
    final ContactList recipients = this.getRecipients();
    return recipients.size() == 1 && !recipients.requiresMms();
  }

  private void callSingleRecipient() {
    if (this.hasSingleRecipient()) {
      final Intent ib = ComposeUtils.createCallIntent(getRecipients().get(0).getNumber());
      try {
        startActivity(ib);
      } catch (ActivityNotFoundException e1) {
        MmsLog.error("ComposeMessageFragment", "ActivityNotFoundException for AsusDialer");
        Toast.makeText(getActivity(),getResources().getString(R.string.later_action_no_apps),Toast.LENGTH_LONG).show();
      }
    }
  }

  final ProgressDialog getAddingRecipientsDialog() {
    if (this.addingRecipientsDialog == null) {
      (this.addingRecipientsDialog = new ProgressDialog(getActivity())).setMessage(this.getText(R.string.adding_recipients));
      this.addingRecipientsDialog.setIndeterminate(true);
      this.addingRecipientsDialog.setCancelable(false);
    }
    return this.addingRecipientsDialog;
  }

  private boolean handleForwardedMessage() {
    final Intent intent = this.getIntent();
    final boolean booleanExtra = intent.getBooleanExtra("forwarded_message", false);
    if (booleanExtra) {
      final Uri uri = (Uri) intent.getParcelableExtra("msg_uri");
      MmsLog.verbose("ComposeMessageFragment", uri+"");
      if (uri != null) {
        final WorkingMessagePad draft = WorkingMessagePad.openDraft(this, uri);
        if (draft != null) {
          this.workingMessage = draft;
          this.workingMessage.setSubject(intent.getStringExtra("subject"), false);
        }
      }
      this.messageListAdapter.changeCursor(null);
      if (this.attachButton2 != null) {
        this.attachButton2.setEnabled(false);
      }
    }
    return booleanExtra;
  }

  private boolean handleSharedIntent() {
    boolean b = false;
    final Intent intent = getIntent();
    final Bundle extras = intent.getExtras();
    if (extras != null) {
      String s;
      if (intent.getType() != null) {
        s = intent.getType();
      } else {
        s = "";
      }
      final String action = intent.getAction();
      if ("android.intent.action.SEND".equals(action) || "android.intent.action.SENDTO".equals(action)) {
        if (extras.containsKey("android.intent.extra.STREAM")) {
          final Uri uri = (Uri) extras.getParcelable("android.intent.extra.STREAM");
          this.getRecipientDialog().runWithProgress(new SingleAttachRunnable(this, s, uri), null, R.string.adding_attachments_title);
          b = true;
        } else if (extras.containsKey("android.intent.extra.TEXT")) {
          String joinEmailAddressWithSubject2 = extras.getString("android.intent.extra.TEXT");
          if (ComposeUtils.isJoinEmailAddressWithSubject(this.getActivity())) {
            final String joinEmailAddressWithSubject = ComposeUtils.getEmailAddressWithSubject(this.getActivity());
            joinEmailAddressWithSubject2 += joinEmailAddressWithSubject;
          }
          this.workingMessage.setText(joinEmailAddressWithSubject2);
          b = true;
        }
      } else if ("android.intent.action.SEND_MULTIPLE".equals(action) && extras.containsKey("android.intent.extra.STREAM")) {
        final SlideshowModel slideshow = this.workingMessage.getSlideshow();
        final ArrayList parcelableArrayList = extras.getParcelableArrayList("android.intent.extra.STREAM");
        int mmsSize = 0;
        if (slideshow != null) {
          mmsSize = slideshow.size();
        }
        int min = parcelableArrayList.size();
        if (min + mmsSize > 20) {
          min = Math.min(20 - mmsSize, min);
          Toast.makeText(this.getActivity(), this.getString(R.string.too_many_attachments, new Object[] { 20, min }), Toast.LENGTH_LONG).show();
        }
        this.getRecipientDialog().runWithProgress(new MultiAttachRunnable(this, min, parcelableArrayList, s), this.attachmentDoneAction, R.string.adding_attachments_title);
        b = true;
      }
    }
    return b;
  }

  final void drawBottomPanel() {
    this.resetTextCounter();
    MmsLog.verbose("ComposeMessageFragment", "CMA.drawBottomPanel");
    this.bottomPanel.setVisibility(View.VISIBLE);
    final CharSequence text = this.workingMessage.getText();
    if (this.textEditor != null && this.composeEnabled) {
      if (text != null) {
        try{
            textEditor.setTextKeepState(text.toString());
        }catch(StringIndexOutOfBoundsException e){
            MmsLog.error("ComposeMessageFragment", "drawBottomPanel setTextKeepState fail");
            textEditor.setText(text.toString());
        }
        final int length = text.length();
        if (length > 0) {
          int n = length;
          if (length > MmsConfig.getMaxMessageTextSize()) {
            n = MmsConfig.getMaxMessageTextSize();
          }
          this.textEditor.setSelection(n);
        }
      } else {
        this.textEditor.setText("");
      }
    }
    if (this.textEditor != null) {
      this.textEditor.setEnabled(this.composeEnabled);
    }
    if (this.composerLayout != null) {
    	this.composerLayout.setEnabled(this.composeEnabled);
    }
    if (this.attachButton != null) {
      this.attachButton.setEnabled(this.composeEnabled);
    }
    if (getActiveTextEditor() != null) {
      getActiveTextEditor().setEnabled(this.composeEnabled);
    }
    if (this.composerLayout != null) {
      this.composerLayout.setEnableAllTextItem(this.composeEnabled);
    }
    if (this.subjectEditor != null) {
      this.subjectEditor.setEnabled(this.composeEnabled);
    }
    if (this.recipientsEditor != null) {
      this.recipientsEditor.setEnabled(this.composeEnabled);
    }
  }

  private void hideBottomPanel() {
    MmsLog.verbose("ComposeMessageFragment", "CMA.hideBottomPanel");
    this.bottomPanel.setVisibility(View.INVISIBLE);
  }

  EditText getActiveTextEditor() {
    return (this.textEditor.getVisibility() == View.VISIBLE) ? this.textEditor : this.composerLayout.getFocusEditText();
  }

  private void setupSendButtonLabels() {
    if (this.getActivity() != null && this.getActivity().findViewById(R.id.send_button_sms_sim1) != null) {
      ((View) this.getActivity().findViewById(R.id.send_button_sms_sim1)).setOnClickListener((View.OnClickListener) this);
      ((View) this.getActivity().findViewById(R.id.send_button_sms_sim2)).setOnClickListener((View.OnClickListener) this);
      ((View) this.getActivity().findViewById(R.id.send_button_mms_sim1)).setOnClickListener((View.OnClickListener) this);
      ((View) this.getActivity().findViewById(R.id.send_button_mms_sim2)).setOnClickListener((View.OnClickListener) this);
      ((TextView) this.getActivity().findViewById(R.id.send_button_sms_sim1_operation_name)).setText(ComposeUtils.getOperatorName(0));
      ((TextView) this.getActivity().findViewById(R.id.send_button_sms_sim2_operation_name)).setText(ComposeUtils.getOperatorName(1));
      ((TextView) this.getActivity().findViewById(R.id.send_button_mms_sim1_operation_name)).setText(ComposeUtils.getOperatorName(0));
      ((TextView) this.getActivity().findViewById(R.id.send_button_mms_sim2_operation_name)).setText(ComposeUtils.getOperatorName(1));
    }
  }

  private void initMmsEditor() {
    if (this.workingMessage.getMessageUri() == null && this.workingMessage.isSaveEnabled()) {
      MmsLog.warn("ComposeMessageFragment", "mWorkingMessage.getMmsUri() was null!");
      this.convertToMmsIfNeeded();
      return;
    }
    try {
      this.workingMessage.setSlideshow(this.composerLayout.initSlideshow(this.workingMessage.getMessageUri(), this.workingMessage.getSlideshow()));
      this.showMmsEditor();
      this.updateMessageSizeCounter();
      this.updateSendButtonState();
    } catch (Exception ex) {
        MmsLog.error("ComposeMessageFragment", "compose, Editor init failed");
    }
  }

  private void restoreSmsDraft() {
    final CharSequence text = this.workingMessage.getText();
    if (text != null) {
      this.textEditor.setTextKeepState(text.toString());
    }
    this.showSmsEditor();
    if (this.workingMessage.getSlideshow() != null) {
      this.workingMessage.setSlideshow((SlideshowModel) null);
    }
  }

  final void convertToMmsByEmail() {
    if (this.composerLayout != null) {
      try {
        final SlideshowModel slideshow = this.composerLayout.convertToMms(this.workingMessage.getSlideshow(), this.workingMessage.getText());
        this.workingMessage.setSlideshow(slideshow);
        this.showMmsEditor();
        this.updateMessageSizeCounter();
        this.updateSendButtonState();
      } catch (MmsException e) {
        e.printStackTrace();
        MmsLog.error("ComposeMessageFragment", "intialMms convert to MMS by Email address cause error!");
      }
    }
  }

  final void restoreSmsEditor() {
    final CharSequence text = this.workingMessage.getText();
    final SlideshowModel slideshow = this.workingMessage.getSlideshow();
    if (slideshow != null) {
      slideshow.recycle();
      new ComposerEventListener(getActivity(), slideshow).clearSlides();
      this.workingMessage.setSlideshow((SlideshowModel) null);
    }
    if (text != null) {
      this.textEditor.setText(text);
      if (text.length() > 0) {
        this.textEditor.setSelection(text.length());
      }
    }
    this.showSmsEditor();
  }

  private void showMmsEditor() {
	composerLayout.setVisibility(View.VISIBLE);
    this.scrollView.setVisibility(View.VISIBLE);
    this.textEditor.setVisibility(View.GONE);
    if (this.recipientsEditor == null || !this.recipientsEditor.hasFocus()) {
    	composerLayout.requestFocusOnLastItem();
    }
    if (this.conversation.getMessageCount() > 0) {
      if (this.editorDivider != null) {
        this.editorDivider.setVisibility(View.VISIBLE);
        this.editorDivider.setOnClickListener((View.OnClickListener) this);
      }
      if (this.slideAnimation == null) {
        this.slideAnimation = new HeightAnimation(this.bottomPanel2);
        this.slideAnimation.setAnimationListener((Animation.AnimationListener) this);
      }
    }
    if (MmsConfig.isMmsEnabled() && this.composeEnabled && (!MmsConfig.isATTSku() || MmsConfig.isGcfMode()))
      this.toggleSimSend();
  }

  final void pickAttachment() {
	startMsgListQuery(ADD_ATTACHMENT);
  }

  private void setupMessageList() {
    final Activity activity = this.getActivity();
    final Intent intent = activity.getIntent();
    if (this.messageListAdapter == null && intent != null) {
      final String stringExtra = intent.getStringExtra("highlight");
      final Pattern pattern = (stringExtra == null) ? null : Pattern.compile("\\b" + Pattern.quote(stringExtra), Pattern.CASE_INSENSITIVE);
      (this.messageListAdapter = MessageListAdapter.create(activity, null, this.messageList, true, pattern)).setOnItemChangeListener(this.contactsListener);
      this.messageListAdapter.setHandler(this.draftHandler);
      this.messageListAdapter.setHighlightFilter(this.highlightString);
      this.messageList.setAdapter(this.messageListAdapter);
      this.messageList.setVisibility(0);
      this.messageList.setItemsCanFocus(true);
      this.messageList.setOnItemLongClickListener(new ListLongClickListener(this));
      final int size = this.conversation.getRecipients().size();
      if (size > 1) {
        this.mHandler.postDelayed(new DelayedScrollRunnable(this), 1000L);
      }
    }
  }

  private boolean loadDraft() {
    if (this.workingMessage != null && this.workingMessage.isWorthSaving()) {
      MmsLog.warn("ComposeMessageFragment", "called with non-empty working message");
      this.saveWorkingMessage();
      return false;
    }
    MmsLog.verbose("ComposeMessageFragment", "call WorkingMessagePad.loadDraft");
    // Loading continues through FragmentRefreshRunnable. The working message gets the conversation
    // and the bottom panel is drawn right away.
    this.workingMessage = WorkingMessagePad.loadDraft(this, this.conversation, new FragmentRefreshRunnable(this));
    this.workingMessage.setConversation(this.conversation);
    this.drawBottomPanel();
    return true;
  }

  final boolean canSendMessage() {
    final int recipientCount = this.getRecipientCount();
    return recipientCount > 0  && recipientCount <= MmsConfig.getRecipientLimit() && this.composeEnabled && (this.workingMessage.hasAttachment() || this.workingMessage.hasText() || this.workingMessage.hasSubject() || this.workingMessage.hasSimpleSlideshowText());
  }

  private void showMmsWarning() {
    if (this.workingMessage.hasMmsFlags()) {
      ComposeUtils.showMmsConvertNotice(this.getActivity());
    }
  }

  // Chips plus numbers still typed in the editor while the recipients editor is shown.
  private int getRecipientCount() {
    return this.isRecipientsVisible() ? (this.chipsLayout.getChildCount() + this.recipientsEditor.getInputRecipientCount()) : this.getRecipients().size();
  }

  private void toggleSimSend() {
    if (ComposeUtils.isMmsRestricted()) {
      ComposeUtils.showAttachmentBlockedMessage();
    } else {
      this.setSubjectEditorVisible(true);
      if (!this.workingMessage.hasSubject()) {
        this.workingMessage.setSubject("", true);
      }
      this.updateSendButtonState();
      this.subjectEditor.requestFocus();
    }
  }

  private void removeFromFragmentManager() {
    MmsLog.verbose("ComposeMessageFragment", "removeFromFragmentManager");
    try {
      final FragmentManager fragmentManager = this.getFragmentManager();
      final FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
      beginTransaction.remove(this);
      beginTransaction.commit();
    } catch (Exception e) {
      MmsLog.error("ComposeMessageFragment", "Exception= ", e);
    }
  }

  private boolean initResourceRefs() {
    MmsLog.verbose("ComposeMessageFragment", "initResourceRefs");
    messageList = (MessageListView)getActivity().findViewById(R.id.history);
    if (messageList == null) {
      return false;
    }
    messageList.setDivider(null);
    messageList.setClipToPadding(false);
    messageList.setSizeChangeListener(new SizeChangeListener2(this));
    bottomPanel = getActivity().findViewById(R.id.bottom_panel);
    scrollView = (ComposeMessageEditScrollView)getActivity().findViewById(R.id.composer_scroll_view);
    try {
    	if (composerLayout == null) {
    		composerLayout = (ComposerItemLayout) getActivity().findViewById(R.id.embedded_mms_text_editor);
    		composerLayout.setTextWatcher(this.textWatcher);
    		composerLayout.setContextMenuListener(this.contextMenuListener);
    		composerLayout.setHandler(this.bottomPanelHandler);
    		composerLayout.setKeyListener(this.bodyKeyListener);
    	}
      textEditor = (EditText)getActivity().findViewById(R.id.embedded_sms_text_editor);
      textEditor.addTextChangedListener(textWatcher);
      textEditor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MmsConfig.getMaxMessageTextSize()) });
      textCounter = (TextView)getActivity().findViewById(R.id.text_counter);
      sendSmsButton = (ImageButton)getActivity().findViewById(R.id.send_button_sms);
      sendSmsButton.setOnClickListener(this);
      sendMmsButton = (ImageButton)getActivity().findViewById(R.id.send_button_mms);
      sendMmsButton.setOnClickListener(this);
      initSendButtons();
      mLastAdapterVersion = MmsApp.getStatusBarColor(getActivity());
      if(ComposeUtils.isMultiSimEnabled()&&ComposeUtils.isSimReady(0)&&ComposeUtils.isSimReady(1)){
        updateSendButtons(false);
        int minHeightForDualSim = getResources().getDimensionPixelSize(R.dimen.asus_embedded_text_editor_min_hight_for_dual_sim);
        textEditor.setMinimumHeight(minHeightForDualSim);
        scrollView.setMinimumHeight(minHeightForDualSim);
      }
      bottomBarLayout = (RelativeLayout)getActivity().findViewById(R.id.compose_message_fragment_rltvlyt_recipient_action_bar);
      recipientNameView = (TextView)getActivity().findViewById(R.id.compose_message_fragment_recipient_action_bar_txtvw_recipient_name);
      recipientsSpinner = (RecipientsSpinner)getActivity().findViewById(R.id.group_spinner);
      if(recipientNameView != null) {
        recipientNameView.setMovementMethod(ScrollingMovementMethod.getInstance());
      }
      recipientNumberView = (TextView)getActivity().findViewById(R.id.compose_message_fragment_recipient_action_bar_txtvw_recipient_number);
      attachButton2 = (ImageButton)getActivity().findViewById(R.id.compose_message_fragment_recipient_action_bar_imgbtn_delete_messages);
      sendButton = (ImageButton)getActivity().findViewById(R.id.compose_message_fragment_recipient_action_bar_imgbtn_forward_message);
      emoticonButton = (ImageButton)getActivity().findViewById(R.id.compose_message_fragment_recipient_action_bar_imgbtn_private_message);
      if (emoticonButton != null){
        if (privateMode) {
          emoticonButton.setImageResource(R.drawable.asus_message_ic_private_delete);
        } else {
          emoticonButton.setImageResource(R.drawable.asus_message_ic_private_add);
        }
      }
      attachmentPanel = getActivity().findViewById(R.id.recipients_subject_linear);
      attachmentPanel.setFocusable(false);
      attachmentEditor = (AttachmentEditor)getActivity().findViewById(R.id.attachment_editor);
      attachmentEditor.setAttachmentHandler(this.bottomPanelHandler);
      attachmentContainer = getActivity().findViewById(R.id.attachment_editor_scroll_view);
      mTelephonyManager = new TelephonyManager(getActivity());
      hideMainIfNoThread();
      allSelectionBar = (CheckableRelativeLayout)getActivity().findViewById(R.id.compose_message_fragment_checkablerelativelayout_all_selection_bar);
      allSelectionCheckBox = (CheckBox)getActivity().findViewById(R.id.compose_message_fragment_all_selection_bar_checkbox);
      bottomPanel2 = (LinearLayout)getActivity().findViewById(R.id.compose_message_fragment_lnrlyt_editor);
      editorDivider = (ImageView)getActivity().findViewById(R.id.divider);
      composeArea = (LinearLayout)getActivity().findViewById(R.id.compose_content);
      dualSimHint = (TextView)getActivity().findViewById(R.id.send_button_operation_name);
      return true;
    } catch (Exception e) {
      MmsLog.error("ComposeMessageFragment", "Exception= ", e);
      return false;
    }
  }

  final void saveWorkingMessage() {
    MmsLog.debug("ComposeMessageFragment", "mWorkingMessage requiresMms=" + this.workingMessage.hasMmsFlags());
    if(composerLayout != null && composerLayout.getChildCount()>0){
      composerLayout.recycle();
    }
    if (this.workingMessage.hasMmsFlags()) {
      this.initMmsEditor();
      return;
    }
    final Intent intent = this.getIntent();
    if (intent != null) {
      String type;
      if (intent.getType() != null) {
        type = intent.getType();
      } else {
        type = "";
      }
      if (type.equals("text/plain") || type.equals("")) {
        this.restoreSmsDraft();
      } else {
        this.initMmsEditor();
      }
      intent.setType("");
    } else {
      this.restoreSmsDraft();
    }
  }

  private void convertToMmsIfNeeded() {
    if (this.getRecipients().requiresMms()) {
      MmsLog.debug("ComposeMessageFragment", "We have Email address in recipients, we convert to Mms");
      this.convertToMmsByEmail();
    } else if (this.workingMessage.isLengthRequiresMms()) {
      MmsLog.debug("ComposeMessageFragment", "We have Length Require Mms, we convert to Mms");
      this.convertToMmsByEmail();
    } else if (this.workingMessage.isRecipientsRequireMms()) {
      MmsLog.debug("ComposeMessageFragment", "We have Multiple recipients require Mms, we convert to Mms");
      this.convertToMmsByEmail();
    }
  }

  private void bindPendingConversation() {
    if (this.draftId != 0L) {
      final Conversation byThreadId = Conversation.getByThreadId(MmsApp.getInstance(), this.draftId, false, privateMode);
      if (byThreadId != null && byThreadId.getRecipients().size() == 0 && byThreadId.hasDraft()) {
        this.workingMessage.setConversation(byThreadId);
        this.draftId = 0L;
      }
    }
  }

  private void showSmsEditor() {
	composerLayout.setVisibility(View.GONE);
    this.scrollView.setVisibility(View.GONE);
    this.textEditor.setVisibility(View.VISIBLE);
    if (this.recipientsEditor == null || !this.recipientsEditor.hasFocus()) {
      this.textEditor.requestFocus();
    }
    if (this.editorDivider != null) {
      this.editorDivider.setVisibility(View.GONE);
      this.editorDivider.setOnClickListener((View.OnClickListener)null);
    }
    final ViewGroup.LayoutParams layoutParams = this.textCounter.getLayoutParams();
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = (int)this.getResources().getDimension(R.dimen.asus_compose_message_activity_text_counter_margin_top);
      this.textCounter.setLayoutParams(layoutParams);
    }
    if (this.isEditingSubject) {
      this.messageList.setVisibility(0);
      if (this.scrollView != null) {
        this.scrollView.setScrollEnabled(true);
      }
      this.setEditorLayoutParams(false);
      this.isEditingSubject = !this.isEditingSubject;
    }
  }

  final void toggleKeyboard() {
    final InputMethodManager inputMethodManager = (InputMethodManager)this.getActivity().getSystemService("input_method");
    if (inputMethodManager.isActive()) {
      inputMethodManager.toggleSoftInput(1, 2);
    }
  }

  private boolean isSendButtonVisible() {
    return this.attachButton != null && this.attachButton.getVisibility() == 0;
  }

    /**
     * Deletes the whole thread, not only the draft, and only when every condition holds. The
     * working message must have no content and be discarded. The host must be a ConversationListPad2 whose
     * conversation list fragment and its async handler exist. The thread must hold no messages
     * apart from blocked ones: for example, 3 messages with 3 blocked counts as empty. Any
     * exception is only printed, so callers never see a failure from this step.
     */
    void removeRedundantDraft() {
        try {
            if (!this.workingMessage.isWorthSaving()
                    && this.workingMessage.isDiscarded()
                    && this.getActivity() instanceof ConversationListPad2)
            {
                ConversationListFragment f = (ConversationListFragment) this.getActivity().getFragmentManager().findFragmentById(R.id.conversation_list_fragment);
                if (f != null && f.getAsyncHandler() != null && conversation != null
                        && (this.conversation.getMessageCount() - this.conversation.getBlockMessageCount()) == 0)
                {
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

    private void saveDraft() {
        if (this.workingMessage.hasMmsFlags()) {
            this.workingMessage.saveAsMms(false);
        } else {
            this.workingMessage.saveDraft(false, false);
        }
    }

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

    void copyAttachmentsToSdcard(Uri uri) {
        this.getRecipientDialog().runWithProgress(new AttachUriRunnable(this, uri), null, R.string.backup_processing);
    }

    /**
     * @param messageId
     * @return true if msg has something to copy to sdcard
     */
    private boolean haveSomethingToCopyToSDCard(long messageId) {
        PduBody body;
        try {
            body = SlideshowModel.loadPduBody(getActivity(), ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, messageId));
        } catch (final MmsException e) {
            MmsLog.error("ComposeMessageFragment", "haveSomethingToCopyToSDCard can't load pdu body: " + messageId);
            body = null;
        }
        if (body != null) {
            final int partNum = body.getPartsNum();

            for (int i = 0; i < partNum; i++) {
                final PduPart part = body.getPart(i);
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

    void selectVCalendar(Uri uri) {
        MmsLog.verbose("ComposeMessageFragment", "MMS_vCal_Select" + uri.toString());
        workingMessage.setVCalendarAttachment(5, uri);
    }

    private boolean canCopyToSdcard(long messageId) {
        final String drmType = getDrmMimeType(messageId);
        return isAudioType(drmType);
    }

    void showUndeliveredDialog(final long date) {
        final String title = date >= 0L ? getString(R.string.undelivered_msg_dialog_body, MessageUtils.formatTimeStamp(getActivity(), date)) : getString(R.string.undelivered_sms_dialog_body);
        Toast.makeText(this.getActivity(), title, Toast.LENGTH_LONG).show();
    }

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

    @Override
    public void onAttachmentStateChanged(boolean call) {

        if (getActivity() == null) {
            MmsLog.debug("ComposeMessageFragment", "getActivity() == null, skip onProtocolChanged");
        } else {
            getActivity().runOnUiThread(new ActivityStateRunnable(this, call));
        }

    }

    @Override
    public void onSendingStateChanged(boolean changeing) {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        getActivity().runOnUiThread(new MessageSentRunnable2(this, changeing));
    }

    public void removeChipView(final View view) {
        if (this.chipsLayout != null) {
            this.chipsLayout.removeView(view);
        }
    }

    @Override
    public void onChipDeleted(final View view) {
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
                forwardMessage(msgItem, false);
            }
            break;
            case 24: {
                copyToClipboard(msgItem.mBody);
            }
            break;
            case 25: {
                if (PermissionUtils.hasStoragePermission(getActivity().getApplicationContext())) {
                    final boolean succeeded = copyMediaParts(msgItem.messageId);

                    int resId = R.string.copy_to_sdcard_success;
                    if (!succeeded) {
                        resId = R.string.copy_to_sdcard_fail;
                    }
                    Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
                } else {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 99);
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                }
            }
            break;
            case 27: {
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
                final ArrayList<HashMap<String, String>> arrayList = MessageUtils.buildRecipientList(new ArrayList<HashMap<String, String>>(), contactList);
                this.showSelectionDialog(this.getString(R.string.menu_reply_to), arrayList, this.getActivity());
            }
            break;
            case 33: {
                final ContactList contactList2 = AddressUtils.getRecipientContacts(getActivity(), msgItem.getUri());
                final Intent intent2 = new Intent();
                intent2.putExtra("exit_on_sent", true);
                intent2.putExtra("forwarded_message", true);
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
                if (!TextUtils.isEmpty(msgItem.mBody)) {
                    copyToClipboard(msgItem.mBody);
                }
                copyMedia(msgItem);
            }
            break;
            case 47: {
                startMessageItemTask(msgItem, 1);
            }
            break;
            case 53: {
                Activity context = getActivity();
                if (!DoItLater.isSupported(context)) {
                    break;
                }

                DoItLaterHelper.startDoItLaterTask(context, getRecipients(), msgItem.mBody, msgItem.mDate, msgItem.getUri());
            }
            break;
            case 55: {
                // Requires SIM slot 0 to be enabled and a non-empty body. Otherwise a
                // toast is shown and both values are logged.
                if (!MessageUtils.isSimActive(0) || TextUtils.isEmpty(msgItem.mBody)) {
                    Toast.makeText(getActivity(), R.string.cannot_send_message, Toast.LENGTH_SHORT).show();
                    MmsLog.error("ComposeMessageFragment", "Fail to report as spam, simEenabled= " + MessageUtils.isSimActive(0) + ", body= " + msgItem.mBody);
                    break;
                }
                final DeleteMessageListener listener = new DeleteMessageListener(this, msgItem);

                String Report_Spam_Message = getActivity().getResources().getString(R.string.dialog_report_as_spam_content);
                MmsDialogs.showOptionDialog(getActivity(), Report_Spam_Message, listener, null);
                SmsManager.getDefault().sendTextMessage("7726", null, msgItem.mBody, null, null);
                MmsLog.verbose("ComposeMessageFragment", "Report as spam body= " + msgItem.mBody);
            }
            break;
            default:
                break;
        }
    }

    protected void setActionBarTitle(final ActionBar actionBar, final String title) {
        actionBar.setCustomView(R.layout.compose_message_activity_action_bar_one_line_title_custom_view);
        final TextView titleView = (TextView) actionBar.getCustomView()
                .findViewById(R.id.compose_message_activity_action_bar_one_line_title_custom_view_title);
        titleView.setText(title);
        titleView.setTextColor(MmsApp.getActionBarTitleColor(getActivity()));
    }

    protected void setActionBarTwoLineTitle(final ActionBar actionBar, final String title, final String name, final int count,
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

    public void initComposer(final Bundle savedInstanceState, final long threadId) {
        this.workingMessage = WorkingMessagePad.newInstance(this);
        this.initFragmentState(savedInstanceState);
        MmsLog.verbose("ComposeMessageFragment",
                "savedInstanceState = " + savedInstanceState + " intent = " + this.getIntent() + " mConversation = " + this.conversation);
        if (this.handleWapPushIntent(this.getIntent(), this.getActivity())) {
            this.showUndeliveredDialog(this.queryMessageDate(null));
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
        this.setupMessageList();
        this.allSelectionBar.setItemCheckListener(this);
        this.draftCheckPending = true;
        // handleForwardedMessage is called only when handleSharedIntent returns false, because of
        // the short-circuit.
        if (savedInstanceState == null && (this.handleSharedIntent() || this.handleForwardedMessage())) {
            this.draftCheckPending = false;
        }
        this.workingMessage.setConversation(this.conversation);
        if (this.conversation.getThreadId() <= 0L) {
            this.hideRecipientEditor();
            this.initRecipientsEditor();
        } else {
            this.hideRecipientEditor();
        }
        this.updateSendButtonState();
        this.updateAttachmentEditor(false);
        if (!this.draftCheckPending) {
            this.drawBottomPanel();
            MmsLog.debug("ComposeMessageFragment", "!mShouldLoadDraft prepare ComposerLayout");
            this.saveWorkingMessage();
        }
        if (this.workingMessage.hasVCardAttachment()) {
            this.attachmentEditor.showVCardParts(this.attachmentMenuListener, this.workingMessage.getVCardParts());
        }
        if (this.workingMessage.hasVCalendarAttachment()) {
            this.attachmentEditor.showVCalendarParts(this.attachmentContextMenuListener, this.workingMessage.getVCalendarParts());
        }
        final Configuration configuration = this.getResources().getConfiguration();
        this.canCompose = configuration.keyboardHidden == 1;
        this.hideKeyboardPending = configuration.orientation == 2;
        MmsLog.verbose("ComposeMessageFragment", "mIsKeyboardOpen:" + this.canCompose);
        this.updateFocusableState();
        MmsLog.verbose("ComposeMessageFragment", "update title, mConversation=" + this.conversation.toString());
        this.updateTitle(this.conversation.getRecipients());
        this.messageListAdapter.setGroupConversation(this.conversation.getRecipients().size() > 1);
    }

    protected void setViewText(final View view, final String text) {
        MessageUtils.setViewText(view, text);
    }

    @Override
    public void onUpdate(final Contact aC) {
        this.draftHandler.post(new RefreshAdapterRunnable(this));
        MmsLog.verbose("ComposeMessageFragment", "[CMA] onUpdate contact updated: " + aC);
        this.scheduleTextCounterUpdate();

        if (this.chipsLayout != null && this.chipsLayout.getContactList().containsContact(aC)) {
            this.getActivity().runOnUiThread(new AddRecipientRunnable(this, aC));
        }
    }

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

    protected void showMessageOptions(final MessageItem messageItem) {
        if (messageItem == null) {
            MmsLog.error("ComposeMessageFragment", "msgItem is null");
            return;
        }

        final ArrayList<String> arrayList = new ArrayList<String>();
        final ArrayList<Integer> arrayList2 = new ArrayList<Integer>();
        this.mSlideshowIntents = new ArrayList<Intent>();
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

            switch (messageItem.mAttachmentType) {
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

                    if (messageItem.isNotReadReport() && (messageItem.mAttachmentType == 1 || messageItem.mAttachmentType == 2)) {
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

        if (messageItem.locked && this.composeEnabled) {
            arrayList.add(this.getResources().getString(R.string.menu_unlock));
            arrayList2.add(29);
        } else if (this.composeEnabled) {
            arrayList.add(this.getResources().getString(R.string.menu_lock));
            arrayList2.add(28);
        }

        arrayList.add(this.getResources().getString(R.string.view_message_details));
        arrayList2.add(17);

        if (messageItem.mDeliveryStatus != MessageItem.DeliveryStatus.NONE || messageItem.mReadReport) {
            arrayList.add(this.getResources().getString(R.string.view_delivery_report));
            arrayList2.add(20);
        }

        if (!privateMode) {
            if (DoItLater.isSupported(messageItem.mContext)) {
                arrayList.add(this.getResources().getString(R.string.reply_later));
                arrayList2.add(53);
            }
        }

        final String[] arrayOfString = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            arrayOfString[i] = arrayList.get(i);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.message_options);
        builder.setItems(arrayOfString, new MessageOptionsClickListener2(this, arrayList2, messageItem));
        builder.setOnDismissListener(new MessageOptionsDismissListener(this));
        builder.show();
    }

    public void forwardMessage(MessageItem msgItem, boolean menuForward) {
        this.pendingMessageId = 0L;
        this.isMessageLocked = false;
        if (msgItem.type.equals("mms") && MessageUtils.isMmsRestricted()) {
            MessageUtils.showMmsRestrictedNotice();
        } else {
            getRecipientDialog().runWithProgress(new ForwardMessageRunnable(this, msgItem, menuForward), new ForwardIntentRunnable2(this, msgItem), R.string.building_slideshow_title);
        }
    }

    @Override
    public void onCreateActionMode(final ComposeMessageMultiChoiceModeListener selectionMode, final Menu aF) {
        final MenuInflater menuInflater = this.getActivity().getMenuInflater();
        if (selectionMode instanceof ComposeMessageMultiChoiceModePrivateListener) {
            menuInflater.inflate(R.menu.conversation_multi_select_private_menu, aF);
        } else if (selectionMode instanceof ComposeMessageMultiChoiceModeDeleteListener) {
            menuInflater.inflate(R.menu.conversation_multi_select_menu, aF);
        } else if (selectionMode instanceof ComposeMessageMultiChoiceModeForwardListener) {
            menuInflater.inflate(R.menu.conversation_multi_select_forward_menu, aF);
        }
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem, final HashSet<MessageItem> hashSet) {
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

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem menuItem, final HashSet<MessageItem> aF, final HashSet<MessageItem> aG) {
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

	public boolean dismissAndSaveDraft(ResultCallback resultCallback, boolean awkFinish) {
		MmsLog.debug(TAG, "onDismiss,backkey = " + awkFinish);
		if (awkFinish) {
		    MmsLog.warn(TAG, "wrong dismiss parameter!");
		    return false;
		}
		if (workingMessage != null) {
		    MmsLog.debug(TAG, "mWorkingMessage != null && mWorkingMessage.isModified()");
		    if (workingMessage.isWorthSaving() && (isRecipientsVisible() || getRecipientCount() > 0)) {
		        saveDraft(false, false);
		        if (resultCallback != null) {
		            resultCallback.onResult(true);
		        }
		        if (composeEnabled && deferredRunnableRan) {
		            Toast.makeText(getActivity(), R.string.message_saved_as_draft, Toast.LENGTH_SHORT).show();
		        }
		        return false;
		    }
		    workingMessage.discard();
		}
		return true;
	}

	@Override
	public void onMessageTypeChanged(int error) {
        MmsLog.warn(TAG, "We Fail Attachment content;error code=" + error);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new PickerErrorRunnable(this, error));
        } else {
            MmsLog.warn(TAG, "onAttachmentError get an Null Activity");
        }
    }

    protected void setInlineLayout(boolean isInline) {
	    composeEnabled = isInline;
	}

	public void setWaitingForResult(boolean flag) {
	    draftDiscardPending = flag;
	}

	void setSubject(String highlightString) {
        this.highlightString = highlightString;
        if (messageListAdapter != null) {
            messageListAdapter.setHighlightFilter(highlightString);
        }
    }

	protected void updateActionBarIcon(ActionBar actionBar, int mIconSideLen) {
	    if (actionBar == null || getActivity() == null) {
	        return;
	    }

	    ImageView iconView = (ImageView) actionBar.getCustomView().findViewById(
	            R.id.compose_message_activity_action_bar_icon);
	    if (iconView != null) {
	        cachedBitmap = new SoftReference<Bitmap>(Bitmap.createScaledBitmap(MessageListItem
	                .drawableToBitmap(backgroundDrawable), mIconSideLen,
	                mIconSideLen, true));
	        actionBarIcon = new BitmapDrawable(getResources(), cachedBitmap.get());
	        iconView.setImageDrawable(actionBarIcon);
	    }
	}

	protected void bindText(View parent, String value) {
	    MessageUtils.setViewText(parent, value);
    }

	public boolean onDismissRequest(ResultCallback callback) {
	    MmsLog.debug(TAG, "onDismiss");
	    if (workingMessage != null && workingMessage.hasUnsavedChanges()) {
	        if (workingMessage.isWorthSaving()) {
                if (isRecipientsVisible() || getRecipientCount() > 0) {
                    new AlertDialog.Builder(getActivity()).setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.save)
                    .setMessage(R.string.message_saved_as_draft)
                    .setPositiveButton(R.string.yes, new ConfirmClickListener2(this, callback))
                    .setNegativeButton(R.string.no, new ConfirmCallbackListener(this, callback))
                    .show();
                    return false;
                }
	        }
	        workingMessage.discard();
	    }

	    return true;
	}

	public void onResultIntent(Intent intent, int requestCode) {
        if (requestCode >= 0) {
            draftDiscardPending = true;
        }

        if (canCompose && !"android.provider.action.QUICK_CONTACT".equals(intent.getAction())) {
            hideSoftInput();
        }
    }

    @Override
    public void onRefreshRequested() {
        scheduleTextCounterUpdate();
    }

    @Override
    public void onChipAdded(ContactEntry entry) {
        ChipsUtils.createChipsFromFragment(this, entry, chipsLayout, true);
    }

    @Override
    public void onDraftSaved() {
        getActivity().runOnUiThread(refreshRunnable);
    }

    @Override
    public void onDraftDiscarded() {
        saveDraft(false, false);
        getActivity().runOnUiThread(new TooManyUnsentToastRunnable(this));
    }

    @Override
    public void onRecipientsChanged() {
        getActivity().runOnUiThread(new InterruptSendRunnable(this));
    }

    protected void updateSendButtonState() {
        final boolean enable = canSendMessage();
        Activity activity = getActivity();
        if (null == activity) {
            MmsLog.warn(TAG, "getActivity() is null, skip updateSendButtonState");
            return;
        }

        final boolean sim1State = MessageUtils.isSimReady(0);
        final boolean sim2State = MessageUtils.isSimReady(1);
        MmsLog.debug(TAG, "sim1State=" + sim1State + " sim2State=" + sim2State + " enable=" + enable);

        final boolean isAirplaneModeOn = MessageUtils.isAirplaneModeOn(getActivity());
        final boolean isMmsMode = workingMessage.hasMmsFlags();
        View buttonPanel = togglePanel(isMmsMode);
        if (!MessageUtils.isMultiSimEnabled()) {
            buttonPanel.setEnabled(enable);
            buttonPanel.setFocusable(enable);
            if (dualSimHint != null) {
                dualSimHint.setText("");
                dualSimHint.setVisibility(View.GONE);
            }
            return;
        }

        final boolean sub1Enable = (enable && sim1State && !isAirplaneModeOn);
        boolean sub2Enable = (enable && sim2State && !isAirplaneModeOn);
        if (sub2Enable && isMmsMode && MessageUtils.isSimLocked(1)) {
            sub2Enable = false;
        }

        buttonPanel.setEnabled(sub1Enable || sub2Enable);
        buttonPanel.setFocusable(sub1Enable || sub2Enable);

        if (sim1State && sim2State) {
            updateSendButtons(isMmsMode);
            int minimumHeight = getResources()
                    .getDimensionPixelSize(
                            R.dimen.asus_embedded_text_editor_min_hight_for_dual_sim);
            textEditor.setMinimumHeight(minimumHeight);
            scrollView.setMinimumHeight(minimumHeight);
        } else {
            updateSendButtons2(isMmsMode);
            int minimumHeight = getResources()
                    .getDimensionPixelSize(
                            R.dimen.asus_compose_message_activity_sms_mms_edit_area_min_height);
            textEditor.setMinimumHeight(minimumHeight);
            scrollView.setMinimumHeight(minimumHeight);
        }

        activity.findViewById(R.id.send_button_sms_sim1_drawable).setEnabled(sub1Enable);
        activity.findViewById(R.id.send_button_sms_sim2_drawable).setEnabled(sub2Enable);
        activity.findViewById(R.id.send_button_mms_sim1_drawable).setEnabled(sub1Enable);
        activity.findViewById(R.id.send_button_mms_sim2_drawable).setEnabled(sub2Enable);
        activity.findViewById(R.id.send_button_sms_sim1_drawable).setFocusable(sub1Enable);
        activity.findViewById(R.id.send_button_sms_sim2_drawable).setFocusable(sub2Enable);
        activity.findViewById(R.id.send_button_mms_sim1_drawable).setFocusable(sub1Enable);
        activity.findViewById(R.id.send_button_mms_sim2_drawable).setFocusable(sub2Enable);

        if (sub1Enable) {
            activity.findViewById(R.id.send_button_sms_sim1).setOnClickListener(this);
            activity.findViewById(R.id.send_button_mms_sim1).setOnClickListener(this);

        } else {
            activity.findViewById(R.id.send_button_sms_sim1).setOnClickListener(null);
            activity.findViewById(R.id.send_button_mms_sim1).setOnClickListener(null);
        }
        if (sub2Enable) {
            activity.findViewById(R.id.send_button_sms_sim2).setOnClickListener(this);
            activity.findViewById(R.id.send_button_mms_sim2).setOnClickListener(this);
        } else {
            activity.findViewById(R.id.send_button_sms_sim2).setOnClickListener(null);
            activity.findViewById(R.id.send_button_mms_sim2).setOnClickListener(null);
        }
    }

    protected void onPostResume() {}

    protected void onDataChanged() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        updateFocusableState();
        drawBottomPanel();
    }

    protected void hideRecentContactView() {
        MmsLog.debug(TAG, "hideRecentContactView");
        if (MmsConfig.isRecentContactsEnabled(getActivity())
                && attachmentGrid != null) {
            attachmentGrid.setVisibility(View.GONE);
        }
    }

    protected void showRecentContactView() {
        MmsLog.debug(TAG, "showRecentContactView");
        if (MmsConfig.isRecentContactsEnabled(getActivity())
                && attachmentGrid != null) {
            attachmentGrid.setVisibility(View.VISIBLE);
        }
    }

	public boolean isModified() {
	    return this.isSearching;
	}

	/**
	 * Return whether the RecipientsEditor view is visible
	 */
	protected boolean isRecipientsVisible() {
	    return recipientsEditor != null &&
	            chipsLayout != null &&
	            recipientsEditor.getVisibility() == View.VISIBLE;
	}

	protected boolean isSubjectVisible() {
	    return subjectEditor != null && subjectEditor.getVisibility() == View.VISIBLE;
	}

    ProgressDialogController getRecipientDialog() {
        if (recipientDialog == null) {
            recipientDialog = new ProgressDialogController(getActivity());
        }
        return recipientDialog;
    }

    protected EditText getTextEditor() {
        if (textEditor.getVisibility() == View.VISIBLE) {
            return textEditor;
        }
        return composerLayout.getEditText();
    }

	public void resetMessage() {
		MmsLog.debug(TAG, "resetMessage");
		attachmentEditor.reset();
		attachmentContainer.setVisibility(View.GONE);
		setSubjectEditorVisible(false);
		workingMessage.clearConversation(conversation, false);

		workingMessage = WorkingMessagePad.newInstance(this);
		workingMessage.setConversation(conversation);
        if (MessageUtils.isSignatureEnabled(getActivity())) {
            workingMessage.setText(MessageUtils.getSignature(getActivity()));
        }
        updateFocusableState();
        drawBottomPanel();
        loadDraft();
        updateSendButtonState();
        if (hideKeyboardPending) {
            hideSoftInput();
        }
        attachmentCount = 0;
        isAttachmentChanged = false;
        getActivity().invalidateOptionsMenu();
	}

    protected void handleForwardIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        MmsLog.debug(TAG, "is Forward intent=" + intent.getBooleanExtra("forwarded_message", false));
        boolean isFrowardeIntent = intent.getBooleanExtra("forwarded_message", false);
        if (isFrowardeIntent) {
            Uri mmsUri = intent.getParcelableExtra("msg_uri");
            MmsLog.debug(TAG, "had msg_uri=" + mmsUri);
            if (mmsUri != null) {
                Cursor cursor = mContentResolver.query(mmsUri, null, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        long tid = cursor.getLong(cursor.getColumnIndex("thread_id"));
                        MmsLog.debug(TAG, "msg_uri tid=" + tid);
                        // Remove the thread the forwarded message came from
                        Uri deleteUri = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, tid);
                        mContentResolver.delete(deleteUri, null, null);
                        MmsLog.debug(TAG, "deleting_uri=" + deleteUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    protected int getLayoutId() {
        return R.layout.compose_message_fragment;
    }

    protected void applyThemeColors() {
        boolean defaultTheme = MessageUtils.isDefaultTheme(getActivity());
        Resources resources = getResources();
        View rootView =  getActivity().findViewById(R.id.compose_content);
        LinearLayout panel = (LinearLayout) getActivity().findViewById(R.id.bottom_panel);
        if(rootView != null) {
            if (defaultTheme) {// Default theme
                rootView.setBackgroundResource(R.drawable.asus_message_compose_message_activity_background);
                if (MmsConfig.isDarkModeEnabled(getActivity())) {
                    panel.setBackgroundColor(resources.getColor(R.color.asus_compose_message_activity_bottom_panel_background_dark));
                    textCounter.setTextColor(resources.getColor(R.color.asus_message_textcolor_compose_message_activity_text_counter_dark));
                    textEditor.setTextColor(resources.getColor(R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
                } else {
                    panel.setBackgroundResource(R.drawable.asus_message_compose_message_activity_bottom_panel_background);
                    textCounter.setTextColor(resources.getColor(R.color.asus_message_textcolor_compose_message_activity_text_counter));
                    textEditor.setTextColor(resources.getColor(R.color.asus_message_compose_message_activity_embedded_sms_text_editor));
                }
            } else if (MmsConfig.isDarkModeEnabled(getActivity())) {
                rootView.setBackgroundColor(getResources().getColor(R.color.asus_compose_message_activity_background_dark));
                panel.setBackgroundColor(resources.getColor(R.color.asus_compose_message_activity_bottom_panel_background_dark));
                if (attachmentPanel != null) {
                    attachmentPanel.setBackgroundColor(resources.getColor(R.color.asus_compose_new_message_fragment_recipients_panel_background_dark));
                }
                textCounter.setTextColor(resources.getColor(R.color.asus_message_textcolor_compose_message_activity_text_counter_dark));
                if (dualSimHint == null) {
                    dualSimHint = (TextView) getActivity().findViewById(R.id.send_button_operation_name);
                }
                dualSimHint.setTextColor(resources.getColor(R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
                TextView textView = (TextView) getActivity().findViewById(R.id.send_button_sms_sim1_operation_name);
                if (textView != null) {
                    textView.setTextColor(resources.getColor(R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
                }
                textView = (TextView) getActivity().findViewById(R.id.send_button_sms_sim2_operation_name);
                if (textView != null) {
                    textView.setTextColor(resources.getColor(R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
                }
                textView = (TextView) getActivity().findViewById(R.id.send_button_mms_sim1_operation_name);
                if (textView != null) {
                    textView.setTextColor(resources.getColor(R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
                }
                textView = (TextView) getActivity().findViewById(R.id.send_button_mms_sim2_operation_name);
                if (textView != null) {
                    textView.setTextColor(resources.getColor(R.color.asus_message_compose_message_activity_embedded_sms_text_editor_dark));
                }
            } else {
                rootView.setBackgroundResource(R.drawable.asus_message_compose_message_activity_background_theme);
                panel.setBackgroundResource(R.drawable.asus_message_compose_message_activity_bottom_panel_background);
                if (attachmentPanel != null) {
                    attachmentPanel.setBackgroundResource(R.drawable.asus_message_compose_new_message_fragment_recipients_panel_background);
                }
                textCounter.setTextColor(resources.getColor(R.color.asus_message_textcolor_compose_message_activity_text_counter));
            }
        }
    }

    protected void configureSoftInput() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    protected void hideMainIfNoThread() {
        if (mThreadId == 0) {
            getActivity().findViewById(R.id.compose_message_fragment_main).setVisibility(View.GONE);
        }
    }

    protected void onSendSucceed() {
        MmsLog.debug(TAG, "sendMessageSucceed");
    }

    protected WorkingMessagePad getWorkingMessage() {
        return workingMessage;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MmsLog.verbose(TAG, "onActivityCreated");
        composeEnabled = MmsConfig.isDefaultSmsApp(getActivity());
        super.onActivityCreated(savedInstanceState);

        mOrientation = getActivity().getResources().getConfiguration().orientation;
        getActivity().setProgressBarVisibility(false);
        if (!initResourceRefs()) {
            removeFromFragmentManager();
            return;
        }

        applyThemeColors();
        mContentResolver = getActivity().getApplication().getContentResolver();
        queryHandler = new ConversationQueryHandler(this, mContentResolver);
        initComposer(savedInstanceState, 0L);

        setHasOptionsMenu(true);

        if (MmsApp.getNowScreen() != MmsApp.getLastScreen()
                && getRecipientCount() == 0 && conversation.hasDraft()) {
            this.draftId = MmsApp.getDraftThreadId();
        }
        contactPicker = new EmptyQueryHandler(this, getActivity().getContentResolver());
        if (scrollView != null) {
            scrollView.setFillViewport(true);
            scrollView.getChildAt(0).setOnClickListener(new ScrollClickListener(this));
        }
    }

    protected void initRecipientsEditor() {
        MmsLog.verbose(TAG, "initRecipientsEditor");
        if (isRecipientsVisible()) {
            MmsLog.verbose(TAG, "RecipientsEditor is Visible, so return");
            return;
        }
        ContactList contacts = getRecipients();
        Activity activity = getActivity();
        if (activity != null) {
            ViewStub stub = (ViewStub) activity.findViewById(R.id.recipients_editor_stub);
            if (stub != null) {
                View stubView = stub.inflate();
                recipientsEditor = (RecipientsEditor) stubView.findViewById(R.id.recipients_editor);
                recipientsEditor.setRecipientsListener(this);
                attachButton = (ImageButton) stubView.findViewById(R.id.recipients_picker);
                chipsLayout = (FixGridLayout) stubView.findViewById(R.id.recipient_chips_container);
                chipsLayout.setChipsListener(this);
            } else {
                // Stub already inflated: move the editor from its old parent into a fresh one
                ViewGroup parent = null;
                int index = 0;
                if (recipientsEditor != null) {
                    parent = (ViewGroup) recipientsEditor.getParent();
                    index = parent.indexOfChild(recipientsEditor);
                    parent.removeView(recipientsEditor);
                }
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.recipients_editor_main, null);
                recipientsEditor = (RecipientsEditor) layout.findViewById(R.id.recipients_editor);
                ((ViewGroup) layout).removeView(recipientsEditor);
                parent = parent == null ? (ViewGroup) layout : parent;

                recipientsEditor.setVisibility(View.VISIBLE);
                parent.addView(recipientsEditor, index);
                attachButton = (ImageButton) activity.findViewById(R.id.recipients_picker);
                attachButton.setVisibility(View.VISIBLE);
            }
            attachButton.setOnClickListener(this);
            if (MmsConfig.isDarkModeEnabled(getActivity())) {
                attachButton.setImageResource(R.drawable.asus_icn_add_dark);
            }
            recipientsEditor.setRecipientsListener(this);
            recipientsEditor.setAdapter(new RecipientChipAdapter(activity));
            recipientsEditor.setText("");

            new Thread(new ContactLoader(this, contacts)).start();

            recipientsEditor.setContextMenuRunnable(new RecipientsItemListener(this));
            recipientsEditor.addTextChangedListener(mRecipientsWatcher);
            recipientsEditor.setInputFocusRunnable(new ShowInputRunnable(this));
            recipientsEditor.setOnFocusChangeListener(new ContactFocusListener(this));
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
                PhoneFormatterHelper.attachPhoneFormatter(getActivity(), recipientsEditor);
            }

            attachmentPanel.setVisibility(View.VISIBLE);
            if (isRecipientsVisible() || isSendButtonVisible()) {
                bottomBarLayout.setVisibility(View.GONE);
            } else {
                bottomBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPrepareActionMode() {
        Activity aa = getActivity();
        if (aa instanceof ConversationListPad2) {
            ((ConversationListPad2)aa).showGrayMask();
        }

        bottomBarLayout.setVisibility(View.GONE);
        bottomPanel2.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyActionMode() {
        Activity aa = getActivity();
        if (aa instanceof ConversationListPad2) {
            ((ConversationListPad2)aa).hideGrayMask();
        }

        bottomBarLayout.setVisibility(View.VISIBLE);
        bottomPanel2.setVisibility(View.VISIBLE);
        mActionMode = null;
    }

    public void initComposeState() {
        conversation.setMarkAsReadBlocked(true, privateMode);
        conversation.markAsRead(privateMode);
        if (getIntent().getStringExtra("address") != null) {
            startMsgListQuery(9801);
        } else {
            pickAttachment();
        }

        drawBottomPanel();
    }

	protected void hideSoftInput() {
	    try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (composerLayout != null && composerLayout.isShown()) {
                imm.hideSoftInputFromWindow(composerLayout.getWindowToken(), 0);
            } else if (textEditor != null && textEditor.isShown()) {
                imm.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

	protected void onDataSetChanged() {

    }

	public Intent getIntent() {
	    if (mIntent == null) {
	        return getActivity().getIntent() == null? new Intent() : getActivity().getIntent();
	    }
	    return mIntent;
	}

    protected Conversation getConversation() {
        return conversation;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MmsLog.debug(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode="
                + resultCode + ", data=" + data);

        draftCheckPending = draftDiscardPending = false;
        if (workingMessage != null && workingMessage.isAttachmentPending()) {
            workingMessage.cancelPendingAttachment();
        }

        if (requestCode == REQUEST_CODE_ADD_CONTACT && contactIntent != null) {

            String address = contactIntent.getStringExtra(ContactsContract.Intents.Insert.EMAIL);
            if (address == null) {
                address = contactIntent.getStringExtra(ContactsContract.Intents.Insert.PHONE);
            }

            if (address != null) {
                Contact contact = Contact.get(address, false);
                if (null != contact) {
                    contact.reload();
                }
            }
        }

        if (requestCode == REQUEST_CODE_PICK) {
            if (data != null) {
                MmsLog.debug(TAG, "REQUEST_CODE_PICK=" + data);
                hideRecentContactView();
                processPickResult(data);
            } else {
                MmsLog.warn(TAG, "data was null");
            }
        } else if (resultCode == 2 && requestCode == REQUEST_CODE_PICK_COMPATIBLE) {
            if (data != null) {
                MmsLog.debug(TAG, "REQUEST_CODE_PICK_COMPATIBLE=" + data);
                processPickResultCompatible(data);
            } else {
                MmsLog.warn(TAG, "Case REQUEST_CODE_PICK_COMPATIBLE, data was null");
            }
        } else {
            if (requestCode == 99) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            if (resultCode != Activity.RESULT_OK) {
                MmsLog.verbose(TAG, "bail due to resultCode=" + resultCode);
            } else {
                if (workingMessage != null) {
                    workingMessage.setAttachmentPending(false);
                }
                switch (requestCode) {
                    case REQUEST_CODE_ATTACH_IMAGE:
                        if (data != null && data.getData() != null) {
                            getRecipientDialog().runWithProgress(new PickAttachmentRunnable(this, data),
                                    null, com.teltario.message.R.string.adding_attachments_title);
                        }
                        break;
                    case REQUEST_CODE_TAKE_PICTURE:
                        getRecipientDialog().runWithProgress(new CameraCaptureRunnable(this),
                                null, com.teltario.message.R.string.adding_attachments_title);
                        break;
                    case REQUEST_CODE_ATTACH_VIDEO:
                        if (data != null) {
                            addVideoAsync(data.getData(), true, getMmsEditorFocusPage());
                        }
                        break;
                    case REQUEST_CODE_TAKE_VIDEO: {
                        Uri videoUri = TempFileProvider.createTempFileUri(".3gp",
                                String.valueOf(System.currentTimeMillis()), getActivity());

                        MmsLog.verbose(TAG, "REQUEST_CODE_TAKE_VIDEO: " + videoUri);
                        if (videoUri == null) {
                            MmsLog.verbose(TAG, "videoUri in TempFileProvider was null, try using intent data uri");
                            videoUri = data.getData();
                        } else {
                            MmsApp.getInstance().getSecondaryCacheManager().remove(videoUri);
                        }
                        addVideoAsync(videoUri, true, getMmsEditorFocusPage());
                        break;
                    }
                    case REQUEST_CODE_ATTACH_SOUND: {
                        Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        if (!Settings.System.DEFAULT_RINGTONE_URI.equals(uri)) {
                            addAudioAsync(uri, true, getMmsEditorFocusPage());
                        }
                        break;
                    }
                    case REQUEST_CODE_RECORD_SOUND:
                        if (data != null) {
                            addAudioAsync(data.getData(), true, getMmsEditorFocusPage());
                        }
                        break;
                    case REQUEST_CODE_ATTACH_VCARD:
                        copyAttachmentsToSdcard(data.getData());
                        break;
                    case REQUEST_CODE_ATTACH_VCALENDAR:
                        MmsLog.verbose(TAG, "onActivityResult: REQUEST_CODE_ATTACH_VCALENDAR data="
                                + data.getExtras().get("android.intent.extra.STREAM").toString());
                        selectVCalendar((Uri) data.getExtras().get("android.intent.extra.STREAM"));
                        break;
                    case 108:
                        // No result handling needed.
                        break;
                    case REQUEST_CODE_ECM_EXIT_DIALOG:
                        if (data.getBooleanExtra("exit_ecm_result", false)) {
                            sendMessage(false);
                        }
                        break;
                    case REQUEST_CODE_MULTI_DELETE:
                        if (resultCode == Activity.RESULT_OK) {
                            MmsLog.debug(TAG, "onActivityResult: REQUEST_CODE_MULTI_DELETE and RESULT_OK");
                            if (data != null) {
                                int deleteCount = data.getIntExtra("com.android.mms.ui.delete_count", 0);
                                boolean deleteLocked = data.getBooleanExtra("com.android.mms.ui.delete_locked", false);
                                MmsLog.debug(TAG, "onActivityResult: deleteCount=" + deleteCount + ", deleteLocked=" + deleteLocked);

                                String[] deleteUriStrings = new String[deleteCount];
                                deleteUriStrings = data.getStringArrayExtra("com.android.mms.ui.delete_uris");

                                boolean[] deleteLockedStatusArray = new boolean[deleteCount];
                                deleteLockedStatusArray = data.getBooleanArrayExtra("com.android.mms.ui.delete_locked_array");
                                for (int i = 0; i < deleteCount; i++) {
                                    MmsLog.debug(TAG, "onActivityResult(): deleteUriStrings[" + i + "]=" + deleteUriStrings[i]);
                                    MmsLog.debug(TAG, "onActivityResult(): deleteLockedStatusArray[" + i + "]=" + deleteLockedStatusArray[i]);
                                }

                                Uri[] deleteUris = new Uri[deleteCount];
                                for (int i = 0; i < deleteCount; i++) {
                                    deleteUris[i] = Uri.parse(deleteUriStrings[i]);
                                    MmsLog.debug(TAG, "onActivityResult(): deleteUris[" + i + "]=" + deleteUris[i]);

                                    // cannot delete locked message
                                    if (deleteLocked == false && deleteLockedStatusArray[i] == true) {
                                        MmsLog.debug(TAG, "onActivityResult(): do not delete locked message => " + deleteUris[i]);
                                        continue;
                                    }
                                    queryHandler.startDelete(DELETE_MESSAGE_TOKEN, null, deleteUris[i], null, null);
                                }
                            }
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            MmsLog.debug(TAG, "onActivityResult: REQUEST_CODE_MULTI_DELETE and RESULT_CANCELED");
                        }
                        break;
                    case REQUEST_CODE_ATTACH_IMAGE_SLB:
                        getRecipientDialog().runWithProgress(new PickCompatibleRunnable(this, data),
                                null, com.teltario.message.R.string.adding_attachments_title);
                        break;
                    case REQUEST_CODE_TAKE_PICTURE_SLB:
                        getRecipientDialog().runWithProgress(new VideoCaptureRunnable(this),
                                null, com.teltario.message.R.string.adding_attachments_title);
                        break;
                    case REQUEST_CODE_ATTACH_VIDEO_SLB:
                        if (data != null) {
                            addVideoAsync(data.getData(), false, getContextMenuFocusPage());
                        }
                        break;
                    case REQUEST_CODE_TAKE_VIDEO_SLB: {
                        Uri videoUri = TempFileProvider.createTempFileUri(".3gp",
                                String.valueOf(System.currentTimeMillis()), getActivity());
                        if (videoUri == null) {
                            break;
                        }
                        MmsApp.getInstance().getSecondaryCacheManager().remove(videoUri);
                        addVideoAsync(videoUri, false, getContextMenuFocusPage());
                        break;
                    }
                    case REQUEST_CODE_ATTACH_SOUND_SLB: {
                        Uri uriSlb = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        if (!Settings.System.DEFAULT_RINGTONE_URI.equals(uriSlb)) {
                            addAudioAsync(uriSlb, false, getContextMenuFocusPage());
                        }
                        break;
                    }
                    case REQUEST_CODE_RECORD_SOUND_SLB:
                        if (data != null) {
                            addAudioAsync(data.getData(), false, getContextMenuFocusPage());
                        }
                        break;
                    case REQUEST_SAVE_ATTACHMENT:
                        saveAttachment(data.getData());
                        break;
                    case REQUEST_CODE_CONVERSATION_SETTINGS_UPDATE:
                        conversation.refreshRecipientContacts();
                        ConversationListPad2.sBackgroundDirty = true;
                        break;
                    default:
                        MmsLog.verbose(TAG, "bail due to unknown requestCode=" + requestCode);
                        break;
                }
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!editorExpanded) {	// editor is now expanded: hide the message list
            messageList.setVisibility(View.GONE);

            editorDivider.setImageDrawable(getResources().getDrawable(com.teltario.message.R.drawable.asus_message_page_down));
            setEditorLayoutParams(true);
        } else {	// editor is now collapsed
            if (scrollView != null) {
                scrollView.setScrollEnabled(true);
            }

            editorDivider.setImageDrawable(getResources().getDrawable(com.teltario.message.R.drawable.asus_message_page_up));
        }

        editorExpanded = !editorExpanded;
        animationFinished = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    	animationFinished = false;

    	if (!editorExpanded) {	// expanding: let the editor panel fill the parent
    		if (scrollView != null) {
    			scrollView.setScrollEnabled(false);
    		}
    		bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
    		        LinearLayout.LayoutParams.MATCH_PARENT));
    	} else {	// collapsing: show the message list again
    		messageList.setVisibility(View.VISIBLE);
    	}
    }

    @Override
    public void onAttach(Activity activity) {
        MmsLog.verbose(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        boolean sendNow = false;
        switch (v.getId()) {
            case com.teltario.message.R.id.compose_message_fragment_recipient_action_bar_imgbtn_delete_messages:
                useSelectionPlain();
                mActionMode = getActivity().startActionMode(actionModeCallback);
                break;

            case com.teltario.message.R.id.compose_message_fragment_recipient_action_bar_imgbtn_private_message:
                useSelectionCheckable();
                mActionMode = getActivity().startActionMode(actionModeCallback);
                break;

            case com.teltario.message.R.id.compose_message_fragment_recipient_action_bar_imgbtn_forward_message:
                useSelectionAlt();
                mActionMode = getActivity().startActionMode(actionModeCallback);
                break;

            default:
                if ((v == sendSmsButton || v == sendMmsButton) && canSendMessage()) {
                    boolean simReady;
                    if (MessageUtils.isMultiSimEnabled()) {
                        // Check the SIM named on the send button before sending
                        String operatorName = ((TextView) getActivity()
                                .findViewById(com.teltario.message.R.id.send_button_operation_name)).getText().toString();
                        if (operatorName.equals(MessageUtils.getOperatorName(0)) && MessageUtils.isSimLocked(0)) {
                            MmsLog.debug(TAG, "show Sim1 LockedDialog");
                            MessageUtils.showSimLockedDialog(getActivity(), 0);
                            simReady = false;
                        } else if (operatorName.equals(MessageUtils.getOperatorName(1)) && MessageUtils.isSimLocked(1)) {
                            MmsLog.debug(TAG, "show Sim2 LockedDialog");
                            MessageUtils.showSimLockedDialog(getActivity(), 1);
                            simReady = false;
                        } else {
                            simReady = true;
                        }
                    } else {
                        simReady = true;
                    }
                    WorkingMessage.mSubId = 0;
                    if (MessageUtils.isMultiSimEnabled() && MessageUtils.isPreferredSim(1)) {
                        WorkingMessage.mSubId = 1;
                    }
                    if (simReady) {
                        sendMessage();
                    }
                    break;
                }
                if (v == attachButton) {
                    MessageUtils.launchContactPicker(this /* target */,
                             REQUEST_CODE_PICK /* request code */,
                             REQUEST_CODE_PICK_COMPATIBLE);
                    break;
                }
                if ((v.getId() == com.teltario.message.R.id.send_button_sms_sim1
                        || v.getId() == com.teltario.message.R.id.send_button_mms_sim1
                        || v.getId() == com.teltario.message.R.id.send_button_sms_sim2
                        || v.getId() == com.teltario.message.R.id.send_button_mms_sim2) && canSendMessage()) {
                    int iSimIndex;
                    if (v.getId() == com.teltario.message.R.id.send_button_sms_sim2
                            || v.getId() == com.teltario.message.R.id.send_button_mms_sim2) {
                        iSimIndex = 1;
                    } else {
                        iSimIndex = 0;
                    }
                    MmsLog.debug(TAG, "iSimIndex=" + iSimIndex);
                    if (MessageUtils.isSimLocked(iSimIndex)) {
                        MmsLog.debug(TAG, "show SimLockedDialog");
                        MessageUtils.showSimLockedDialog(getActivity(), iSimIndex);
                    } else if (v.getId() != com.teltario.message.R.id.send_button_mms_sim1
                            && v.getId() != com.teltario.message.R.id.send_button_mms_sim2) {
                        MmsLog.debug(TAG, "is Sms");
                        if (!MessageUtils.canSendOnSim(iSimIndex, false)) {
                            MmsLog.debug(TAG, "show No swap in calling dialog");
                            MessageUtils.showNoSwapInCallingDialog(getActivity());
                        } else {
                            sendNow = true;
                        }
                    } else {
                        MmsLog.debug(TAG, "is Mms");
                        if (!MessageUtils.canSendOnSim(iSimIndex, true)) {
                            if (!MessageUtils.isDataConnected(iSimIndex)) {
                                if (MmsConfig.isGbSku() && MmsConfig.isSim2Operator51502()) {
                                    MessageUtils.showOperatorDataDialog(getActivity());
                                } else if (MessageUtils.isDataDisabled()) {
                                    MessageUtils.showDataDisabledDialog(getActivity());
                                } else {
                                    MmsLog.debug(TAG, "show No swap in calling dialog");
                                    MessageUtils.showNoSwapInCallingDialog(getActivity());
                                }
                            } else {
                                MmsLog.debug(TAG, "show No swap in calling dialog");
                                MessageUtils.showNoSwapInCallingDialog(getActivity());
                            }
                        } else if (!MessageUtils.isDataConnected(iSimIndex)) {
                            if (MmsConfig.isGbSku() && MmsConfig.isSim2Operator51502()) {
                                MessageUtils.showOperatorDataDialog(getActivity());
                            } else if (MessageUtils.isDataDisabled()) {
                                MessageUtils.showDataDisabledDialog(getActivity());
                            } else {
                                MmsLog.debug(TAG, "Mms show NoDataConnectionDialog iSimIndex=" + iSimIndex);
                                MessageUtils.createNoDataConnectionDialog(getActivity(), iSimIndex, true)
                                        .setPositiveButton(com.teltario.message.R.string.yes,
                                                new PreferNetworkClickListener(this, iSimIndex))
                                        .show();
                            }
                        } else {
                            sendNow = true;
                        }
                    }
                    if (sendNow) {
                        WorkingMessage.mSubId = iSimIndex;
                        sendMessage();
                    }
                    break;
                }
                if (v == editorDivider && animationFinished) {
                    // Ignore clicks while the previous animation is still running
                    if (!editorExpanded) {
                        collapsedHeight = bottomPanel2.getHeight();
                        slideAnimation.setAnimationRange(collapsedHeight, composeArea.getHeight(), 0);
                    } else {
                        slideAnimation.setAnimationRange(composeArea.getHeight(), collapsedHeight, 1);
                    }

                    bottomPanel2.startAnimation(slideAnimation);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MmsLog.verbose(TAG, "onConfigurationChanged: " + newConfig);

        super.onConfigurationChanged(newConfig);
        if (mOrientation != newConfig.orientation) {

            mOrientation = newConfig.orientation;
            applyThemeColors();
        }

        if (updateOrientation(newConfig)) {
            updateAttachmentEditor(isSubjectVisible());
        }

        MmsLog.debug(TAG, "mIsKeyboardOpen:" + canCompose);
        updateFocusableState();

        //if there is pending attached file, renew its context menu listener
        if (workingMessage != null && workingMessage.hasVCardAttachment()) {
            attachmentEditor.showVCardParts(attachmentMenuListener, workingMessage.getVCardParts());
        }
        if (workingMessage != null && workingMessage.hasVCalendarAttachment()) {
            attachmentEditor.showVCalendarParts(attachmentContextMenuListener, workingMessage.getVCalendarParts());
        }

        // Rebuild the MMS editor for slideshow layouts 2 and 3
        if (workingMessage != null) {
            SlideshowModel slideshow = workingMessage.getSlideshow();
            if (slideshow != null) {
                int slideType = slideshow.getLayout().getLayoutType();
                if (slideType == 2 || slideType == 3) {
                    initMmsEditor();
                }
            }
        }
        initSendButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MmsLog.verbose(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        if (contactsObserver == null && getActivity().getContentResolver() != null) {
            contactsObserver = new CacheInvalidationObserver();

            getActivity().getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        if (menuInfo != null) {
            Contact c = ((ContactContextMenuInfo) menuInfo).contact;
            MessageMenuItemListener l = new MessageMenuItemListener(this, c);

            menu.setHeaderTitle(c.getName());

            if (c.existsInDatabase()) {
                menu.add(0, MENU_VIEW_CONTACT, 0, com.teltario.message.R.string.menu_view_contact)
                        .setOnMenuItemClickListener(l);
            } else if (isSkippableRecipient(c)) {
                menu.add(0, MENU_ADD_TO_CONTACTS, 0,
                        com.teltario.message.R.string.activity_title_confirm_add_detail)
                        .setOnMenuItemClickListener(l);
            }
            if (composeEnabled) {
                menu.add(0, MENU_DELETE_MESSAGE, 0, com.teltario.message.R.string.delete)
                        .setOnMenuItemClickListener(l);
                menu.add(0, MENU_EDIT_SMS, 0, com.teltario.message.R.string.edit)
                        .setOnMenuItemClickListener(l);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!(getActivity() instanceof ConversationDraftListPad))
            addMenuItems(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MmsLog.verbose(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        return container == null ? null : inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        MmsLog.verbose(TAG, "onDestroy");
        super.onDestroy();
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
        }
        if (actionBarIcon != null) {
            actionBarIcon.setCallback(null);
        }

        if (cachedBitmap != null && cachedBitmap.get() != null) {
            cachedBitmap.get().recycle();
            cachedBitmap = null;
        }

        if (contactsObserver != null && getActivity().getContentResolver() != null) {
            getActivity().getContentResolver()
                    .unregisterContentObserver(contactsObserver);
        }

        if (chipsLayout != null) {
            chipsLayout.onDestroy();
            chipsLayout = null;
        }

        if (slideAnimation != null) {
            slideAnimation.setAnimationListener(null);
            slideAnimation = null;
        }

        unregisterContactListener();

        ComposeNewMessage.removeListener(this);
    }

    @Override
    public void onDestroyView() {
        MmsLog.verbose(TAG, "onDestroyView");
        super.onDestroyView();

        if (textEditor != null) {
            textEditor.removeTextChangedListener(textWatcher);
        }
        MessageUtils.cleanup();
    }

    @Override
    public void onDetach() {
        MmsLog.verbose(TAG, "onDetach");
        super.onDetach();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MmsLog.debug(TAG, "onKeyDown=" + event.toString());
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                MmsLog.debug(TAG, "KEYCODE_BACK");
                runAfterDraftCheck(new FinishActivityRunnable(this));
                return true;
            case KeyEvent.KEYCODE_DEL:
                MmsLog.debug(TAG, "KEYCODE_DEL");
                if (messageListAdapter != null && messageList.isFocused()) {
                    Cursor cursor;
                    try {
                        cursor = (Cursor) messageList.getSelectedItem();
                    } catch (ClassCastException e) {
                        MmsLog.error(TAG, "Unexpected ClassCastException.", e);
                        return false;
                    }

                    if (cursor != null) {
                        String type = cursor.getString(MessageListAdapter.COLUMN_MSG_TYPE);
                        long msgId = cursor.getLong(MessageListAdapter.COLUMN_ID);
                        MessageItem msgItem =
                            messageListAdapter.getCachedMessageItem(type, msgId, cursor);
                        if (msgItem != null) {
                            showConfirmDeleteDialog(new DeleteMessageListener(this, msgItem), msgItem.isLocked());
                        }
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                MmsLog.debug(TAG, "KEYCODE_ENTER");
                if (canSendMessage()) {
                    MmsLog.debug(TAG, "isPreparedForSending()");
                    sendMessage();
                    return true;
                }
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();
        if (activity == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case MENU_VIEW_CONTACT: {
                ContactList recipients = getRecipients();
                if (recipients.size() == 1 && recipients.get(0).existsInDatabase()) {
                    Uri contactUri = recipients.get(0).getUri();
                    Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(intent);
                }
                break;
            }
            case MENU_INSERT_SMILEY:
                showSmileyMenu();
                break;
            case MENU_START_INTENT:
                contactIntent = item.getIntent();
                startActivityForResult(contactIntent, 110);
                break;
            case MENU_TEXT_TEMPLATES: {
                if (TemplateStore.getInstance().getTemplates().size() > 0) {
                    showTextTemplateMenu();
                    break;
                }
                // No templates yet, so open the template editor instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.teltario.message", "com.android.mms.ui.TextTemplatesEditorActivity");
                startActivity(intent);
                break;
            }
            case MENU_PREVIEW_SLIDESHOW: {
                if (workingMessage != null) {
                    SlideshowModel slideShow = workingMessage.getSlideshow();
                    int currentSlide = composerLayout.getFocusedPageIndex();
                    if (workingMessage.hasMmsFlags() && currentSlide >= 0 && currentSlide < slideShow.size()) {
                        if (workingMessage.getMessageUri() != null) {
                            MessageUtils.viewSlideshow(activity, workingMessage.getMessageUri(), slideShow,
                                    getRecipientDialog());
                            break;
                        }
                        getRecipientDialog().runWithProgress(new ComposeRefreshRunnable(this), new SaveDraftRunnable(this),
                                com.teltario.message.R.string.building_slideshow_title);
                        break;
                    }
                    MmsLog.warn(TAG, "Unexpected value: mWorkingMessage.requiresMms() == " + workingMessage.hasMmsFlags());
                    MmsLog.warn(TAG, "Unexpected value: focusSlideIndex == " + currentSlide);
                    MmsLog.warn(TAG, "Unexpected value: slideshowModel.size() == " + slideShow.size());
                    break;
                }
                MmsLog.warn(TAG, "MENU_PREVIEW_SLIDESHOW mWorkingMessage was null");
                break;
            }
            case MENU_ADD_SLIDE:
                try {
                    SlideshowModel slideShow = workingMessage.getSlideshow();
                    int currentSlide = composerLayout.getFocusedPageIndex();
                    if (workingMessage.hasMmsFlags() && currentSlide >= 0 && currentSlide < slideShow.size()) {
                        int ret = workingMessage.setAttachmentAt(7, null, true, currentSlide + 1);
                        MessageUtils.handleAttachmentResult(getActivity(), ret, com.teltario.message.R.string.type_slide);
                        break;
                    }
                    MmsLog.warn(TAG, "Unexpected value: mWorkingMessage.requiresMms() == " + workingMessage.hasMmsFlags());
                    MmsLog.warn(TAG, "Unexpected value: focusSlideIndex == " + currentSlide);
                    MmsLog.warn(TAG, "Unexpected value: slideshowModel.size() == " + slideShow.size());
                    break;
                } catch (NullPointerException e) {
                    MmsLog.warn(TAG, e);
                    break;
                }
            case MENU_REMOVE_SLIDE: {
                int curSlideNum = composerLayout.getFocusedPageIndex();
                int curSlideType = composerLayout.getFocusedMediaType();
                anchorIndex = composerLayout.getAnchorIndex();
                // anchorIndex and contextMenuPage are fields, so this case leaves them holding the
                // last focused values. In the last branch the focused media type is passed as the
                // third argument of removeAttachmentOfType.
                if (curSlideType == -1 && anchorIndex == 0) {
                    removeSlide2();
                } else if (curSlideNum >= 0 && curSlideType != -1 && curSlideType != 7 && curSlideType != 0) {
                    workingMessage.removeAttachmentOfType(true, curSlideNum, curSlideType);
                } else {
                    contextMenuPage = composerLayout.getFocusedPageIndex();
                    anchorIndex = composerLayout.getAnchorIndex();
                    workingMessage.removeAttachmentOfType(true, contextMenuPage, anchorIndex);
                }
                MmsLog.debug(TAG, "MENU_REMOVE_SLIDE");
                break;
            }
            case MENU_SLIDE_DURATION: {
                if (workingMessage == null) {
                    MmsLog.warn(TAG, "Unexpected value: mWorkingMessage == null");
                    break;
                }
                if (!workingMessage.hasMmsFlags()) {
                    MmsLog.warn(TAG, "mWorkingMessage.requiresMms() == false");
                    break;
                }
                SlideshowModel slideShow = workingMessage.getSlideshow();
                if (slideShow == null) {
                    MmsLog.warn(TAG, "Unexpected value: slideshowModel == null");
                    break;
                }
                if (composerLayout == null) {
                    MmsLog.warn(TAG, "Unexpected value: mMmsComposerEditor == null");
                    break;
                }
                int currentSlide = composerLayout.getFocusedPageIndex();
                if (currentSlide >= 0 && currentSlide < slideShow.size()) {
                    MmsDialogs.showDurationPicker(activity, slideShow, currentSlide);
                    break;
                }
                MmsLog.warn(TAG, "Unexpected value: focusSlideIndex == " + currentSlide);
                break;
            }
            case MENU_SLIDE_LAYOUT: {
                if (workingMessage == null) {
                    MmsLog.warn(TAG, "Unexpected value: mWorkingMessage == null");
                    break;
                }
                if (!workingMessage.hasMmsFlags()) {
                    MmsLog.warn(TAG, "mWorkingMessage.requiresMms() == false");
                    break;
                }
                SlideshowModel slideShow = workingMessage.getSlideshow();
                if (slideShow == null) {
                    MmsLog.warn(TAG, "Unexpected value: slideshowModel == null");
                    break;
                }
                if (composerLayout == null) {
                    MmsLog.warn(TAG, "Unexpected value: mMmsComposerEditor == null");
                    break;
                }
                int currentSlide = composerLayout.getFocusedPageIndex();
                if (currentSlide >= 0 && currentSlide < slideShow.size()) {
                    LayoutModel layoutModel = slideShow.getLayout();
                    if (layoutModel == null) {
                        MmsLog.warn(TAG, "Unexpected value: layoutModel == null");
                        break;
                    }
                    MmsDialogs.showLayoutPicker(activity, layoutModel);
                    break;
                }
                MmsLog.warn(TAG, "Unexpected value: focusSlideIndex == " + currentSlide);
                break;
            }
            case MENU_DISCARD:
                discardDraft = true;
                saveDraft(false, false);
                if (this instanceof FinishableComposer && !activity.isFinishing()) {
                    activity.finish();
                }
                break;
            case MENU_DO_IT_LATER:
                if (DoItLater.isSupported(activity) && getRecipients().size() >= 1) {
                    DoItLaterUtils.replyLater(activity, conversation);
                }
                break;
            case MENU_SELECT_SIM:
                toggleSimSend();
                break;
            case MENU_ADD_ATTACHMENT:
                showAddAttachmentDialog(false);
                break;
            case MENU_CLEAR_ATTACHMENTS:
                workingMessage.removeAttachment(true);
                break;
            case MENU_SEND:
                if (canSendMessage()) {
                    sendMessage();
                }
                break;
            case MENU_CALL_RECIPIENT:
                callSingleRecipient();
                break;
            case MENU_DEBUG_DUMP:
                workingMessage.dump();
                Conversation.dump();
                MmsLog.init(activity);
                break;
            case MENU_SEND_TO: {
                ArrayList<HashMap<String, String>> arrayTemp =
                        MessageUtils.buildRecipientList(new ArrayList<HashMap<String, String>>(), getRecipients());
                MessageUtils.showSendToDialog(getString(com.teltario.message.R.string.menu_send_to), arrayTemp, getActivity());
                break;
            }
            case MENU_BLOCK_NUMBER: {
                ContactList recipients = getRecipients();
                if (recipients.size() == 1) {
                    BlockListUtils.blockNumber(getActivity(), recipients.get(0), conversation.getThreadId());
                }
                break;
            }
            case android.R.id.home:
                runAfterDraftCheck(new FinishActivityRunnable(this));
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        MmsLog.verbose(TAG, "onPause");
        super.onPause();
        if (simStateReceiver != null) {
            getActivity().unregisterReceiver(simStateReceiver);
            simStateReceiver = null;
        }
        if (airplaneModeReceiver != null) {
            getActivity().unregisterReceiver(airplaneModeReceiver);
            airplaneModeReceiver = null;
        }
        MmsLog.verbose(TAG, "onPause: setCurrentlyDisplayedThreadId: -2");
        TransactionHelper.setCurrentlyDisplayedThreadId(-2L);
        unregisterContactListener();
        ComposeNewMessage.removeListener(this);
        if (recipientDialog != null) {
            recipientDialog.dismissProgress();
        }
        // Remember whether the list was scrolled to the bottom so that it can be restored there.
        if (messageListAdapter != null
                && messageList.getLastVisiblePosition() >= messageListAdapter.getCount() - 1) {
            mSavedScrollPosition = Integer.MAX_VALUE;
        } else {
            mSavedScrollPosition = messageList.getFirstVisiblePosition();
        }
        MmsLog.verbose(TAG, "onPause: mSavedScrollPosition=" + mSavedScrollPosition);
        conversation.markAsRead(privateMode);
        isRunning = false;
        if (sendButtonSelector != null) {
            sendButtonSelector = null;
        }
        if (attachButtonSelector != null) {
            attachButtonSelector = null;
        }
        if (emoticonButtonSelector != null) {
            emoticonButtonSelector = null;
        }
        if (extraButtonSelector != null) {
            extraButtonSelector = null;
        }
        if (textEditor.getText().toString().trim().length() == 0
                && MessageUtils.isSignatureEnabled(getActivity())) {
            emptyWithSignature = true;
        } else {
            emptyWithSignature = false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MmsLog.verbose(TAG, "onPrepareOptionsMenu");
        super.onPrepareOptionsMenu(menu);
        mOptionsMenu = menu;
        if (!(getActivity() instanceof ConversationDraftListPad)) {
            updateMenu(menu);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Context applicationContext = getActivity().getApplicationContext();
        // A denial that comes back within 250 ms was not shown to the user, so the app settings are opened.
        if (requestCode == 124) {
            if (PermissionUtils.hasStoragePermission(applicationContext)) {
                MessageUtils.selectImageOrVideo(getActivity(), 100);
            } else if (SystemClock.elapsedRealtime() - mLastPermissionRequestTime < 250L) {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getActivity().getPackageName())));
            }
        } else if (requestCode == 101) {
            if (PermissionUtils.hasCameraPermission(applicationContext)
                    && PermissionUtils.hasStoragePermission(applicationContext)) {
                MessageUtils.capturePicture(getActivity(), 101);
            } else if (SystemClock.elapsedRealtime() - cameraRequestTime < 250L) {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getActivity().getPackageName())));
            }
        } else if (requestCode == 103) {
            if (PermissionUtils.hasCameraPermission(applicationContext)
                    && PermissionUtils.hasStoragePermission(applicationContext)) {
                MessageUtils.recordVideo(getActivity(), 103, mVideoSizeLimit);
            } else if (SystemClock.elapsedRealtime() - mVideoRequestTime < 250L) {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getActivity().getPackageName())));
            }
        } else if (requestCode == 105) {
            if (PermissionUtils.hasStoragePermission(applicationContext)) {
                MessageUtils.recordSound(getActivity(), 105, audioSizeLimit);
            } else if (SystemClock.elapsedRealtime() - mRecordAudioRequestTime < 250L) {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getActivity().getPackageName())));
            }
        } else if (requestCode == 99 || requestCode == 104 || requestCode == 107 || requestCode == 100
                || requestCode == 106) {
            if (PermissionUtils.hasStoragePermission(applicationContext)) {
                if (requestCode != 99) {
                    if (requestCode == 104) {
                        MessageUtils.selectAudio(getActivity(), 104);
                    } else if (requestCode == 107) {
                        MessageUtils.pickVCalendar(getActivity(), 107);
                    } else if (requestCode == 100) {
                        MessageUtils.selectImage(getActivity(), 100);
                    } else {
                        MessageUtils.selectContact(getActivity(), 106);
                    }
                }
            } else if (SystemClock.elapsedRealtime() - mLastPermissionRequestTime < 250L) {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getActivity().getPackageName())));
            } else if (requestCode == 99) {
                Toast.makeText(getActivity(), com.teltario.message.R.string.copy_to_sdcard_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onRestart() {
        MmsLog.verbose(TAG, "onRestart,this come from ConversationListPad.onRestart()");
        initResourceRefs();
        if (getRecipientCount() == 0 && conversation.getThreadId() == 0) {
            newConversationTime = MmsApp.getTimestamp();
        }
        if (workingMessage.isDiscarded()) {
            if (workingMessage.isWorthSaving()) {
                MmsLog.verbose(TAG, "onRestart: mWorkingMessage.unDiscard()");
                workingMessage.unDiscard();
            } else if (!isRecipientsVisible()) {
                MmsLog.verbose(TAG, "onRestart: loadDraft");
                loadDraft();
                workingMessage.setConversation(conversation);
                attachmentEditor.bindWorkingMessage(workingMessage);
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onResume() {
        MmsLog.verbose(TAG, "onResume");
        super.onResume();
        simStateReceiver = new IccCardStatusReceiver(getActivity());
        getActivity().registerReceiver(simStateReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        getActivity().registerReceiver(simStateReceiver, new IntentFilter("com.pekall.intent.SIM_STATE_CHANGED2"));
        airplaneModeReceiver = new AirplaneModeReceiver(getActivity());
        getActivity().registerReceiver(airplaneModeReceiver, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
        registerContactListener();
        ComposeNewMessage.addListener(this);
        MmsLog.verbose(TAG, "update title, mConversation=" + conversation.toString());
        draftHandler.postDelayed(new ContactListRefreshTask(this), 100L);
        isRunning = true;
        setupSendButtonLabels();
        applyThemeColors();
        boolean smsEnabledNow = MmsConfig.isDefaultSmsApp(getActivity());
        MmsLog.debug(TAG, "onResume mIsSmsEnabled:" + composeEnabled + ", MmsConfig.isSmsEnable:" + smsEnabledNow);
        if (composeEnabled != smsEnabledNow) {
            composeEnabled = smsEnabledNow;
            onDataChanged();
        }
        updateSendButtonState();
        configureSoftInput();
        // Reset the adapter when the theme changed so that the recycled item views are rebuilt.
        if (themeIndex != MmsApp.getThemeIndex(getActivity())) {
            themeIndex = MmsApp.getThemeIndex(getActivity());
            if (messageList != null && messageListAdapter != null) {
                try {
                    messageList.setAdapter(messageListAdapter);
                } catch (Exception e) {
                    MmsLog.error(TAG, "mMsgListView clears recycler failed: " + e.toString());
                    e.printStackTrace();
                }
            }
        }
        if (workingMessage.getText() != null && workingMessage.getText().toString().trim().length() != 0) {
            if (!MessageUtils.isSignatureEnabled(getActivity())
                    && MessageUtils.isSignature(getActivity(), workingMessage.getText().toString())) {
                workingMessage.setText("");
                textEditor.setText(workingMessage.getText());
            }
        } else if (MessageUtils.isSignatureEnabled(getActivity()) && !hasSharedContent()) {
            workingMessage.setText(MessageUtils.getSignature(getActivity()));
        } else {
            workingMessage.setText("");
            textEditor.setText(workingMessage.getText());
        }
        if (sendButton != null) {
            sendButton.getHeight();
            sendButton.setLayoutParams(new LinearLayout.LayoutParams(48, 48));
            attachButton2.setLayoutParams(new LinearLayout.LayoutParams(48, 48));
            emoticonButton.setLayoutParams(new LinearLayout.LayoutParams(48, 48));
        }
        String quickText = getIntent().getStringExtra("quick_dialog_text");
        if (!TextUtils.isEmpty(quickText) && textEditor != null) {
            workingMessage.setText(quickText);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        MmsLog.debug(TAG, "onSaveInstanceState");
        if (chipsLayout != null && getActivity() instanceof ComposeMessageActivity) {
            String recipients = chipsLayout.getContactList().serialize().trim();
            MmsLog.debug(TAG, "recipients = " + recipients);
            if (recipients.endsWith(";")) {
                recipients = recipients.substring(0, recipients.lastIndexOf(";"));
            }
            if (recipients != null) {
                MmsLog.debug(TAG, "recipients = " + recipients);
                if (getRecipients().getNumbers(true).length == 0) {
                    bundle.putString("recipients", recipients);
                } else {
                    bundle.putString("recipients", getRecipients().serialize());
                }
            }
        } else {
            try {
                if (conversation != null && getRecipients() != null) {
                    bundle.putString("recipients", getRecipients().serialize());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            workingMessage.saveState(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (exitOnSent) {
            bundle.putBoolean("exit_on_sent", exitOnSent);
        }
        if (getActivity() instanceof ComposeMessageActivity) {
            Intent intent = getActivity().getIntent();
            if (intent == null) {
                intent = new Intent();
            }
            intent.replaceExtras(bundle);
            getActivity().setIntent(intent);
            MmsLog.debug(TAG, "outState:" + bundle);
        }
    }

    @Override
    public void onStart() {
        MmsLog.verbose(TAG, "onStart");
        super.onStart();
        if (getActivity() != null) {
            boolean smsEnabledNow = MmsConfig.isDefaultSmsApp(getActivity());
            if (smsEnabledNow != composeEnabled) {
                composeEnabled = smsEnabledNow;
                getActivity().invalidateOptionsMenu();
            }
        }
        getActivity().registerReceiver(progressReceiver, mProgressFilter);
        configureSoftInput();
        pendingStart = false;
        loadMessagesAndDraft(1);
        workingMessage.flushRecipients();
        MmsLog.verbose(TAG, "update title, mConversation=" + conversation.toString());
        updateTitle(conversation.getRecipients());
        Intent intent = getIntent();
        intent.removeExtra("android.intent.extra.STREAM");
        setIntent(intent);
        onStartCompleted();
    }

    @Override
    public void onStop() {
        MmsLog.verbose(TAG, "onStop");
        super.onStop();
        if (queryHandler != null) {
            queryHandler.cancelOperation(9527);
        }
        if (chooser != null) {
            chooser.cancel(true);
        }
        if (contactLoader != null) {
            contactLoader.cancel(true);
            contactLoader = null;
        }
        if (conversation != null) {
            conversation.setMarkAsReadBlocked(activeReading, privateMode);
        }
        if (messageListAdapter != null) {
            Cursor cursor = messageListAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            messageListAdapter.changeCursor(null);
            messageListAdapter.cancelBackgroundLoading();
        }
        if (sendButton != null) {
            sendButton.setEnabled(false);
        }
        MmsLog.verbose(TAG, "save draft");
        bindPendingConversation();
        try {
            saveDraft(true, false);
        } catch (UnsupportContentTypeException e) {
            handleAddAttachmentError(-3, workingMessage.getAttachmentType(), false);
            e.printStackTrace();
            removeRedundantDraft();
        } catch (ExceedMessageSizeException e) {
            handleAddAttachmentError(-2, workingMessage.getAttachmentType(), false);
            e.printStackTrace();
            removeRedundantDraft();
        } catch (ResolutionException e) {
            handleAddAttachmentError(-4, workingMessage.getAttachmentType(), false);
            e.printStackTrace();
            removeRedundantDraft();
        } catch (Exception e) {
            handleAddAttachmentError(-1, workingMessage.getAttachmentType(), false);
            e.printStackTrace();
            removeRedundantDraft();
        }
        draftSaved = true;
        onDraftSaved();
        MmsLog.debug(TAG, "finish saved");
        if (getActivity() != null && progressReceiver != null) {
            try {
                getActivity().unregisterReceiver(progressReceiver);
            } catch (IllegalArgumentException e) {
                MmsLog.error(TAG, "IllegalArgumentException", e);
            }
        }
        if (MmsConfig.isRecentContactsEnabled(getActivity())) {
            new Thread(new SaveDraftRunnable2(this)).start();
        }
    }

    @Override
    public void onSizeChanged(int result, int attachmentType) {
        if (result != -7) {
            if (getActivity() == null) {
                MmsLog.warn(TAG, "getActivity() is null, skip onAttachmentChanged");
            } else {
                getActivity().runOnUiThread(new UpdateViewRunnable2(this, attachmentType));
            }
        }
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        onResultIntent(intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onChipsChanged(View chipsLayout) {
        scheduleTextCounterUpdate();
    }

    @Override
    public void onComposeViewChanged(View view) {
        scheduleTextCounterUpdate();
    }

    /**
     * Called at the end of onStart: the message editor shown takes the focus, unless the
     * recipients editor is shown and still empty.
     */
    protected void onStartCompleted() {
        if (!isRecipientsVisible() || !TextUtils.isEmpty(recipientsEditor.getText())) {
            getTextEditor().requestFocus();
        }
    }

    /**
     * True when the fragment was started to share something (SEND or SEND_MULTIPLE).
     */
    private boolean hasSharedContent() {
        String action = getIntent().getAction();
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
    }

    private void hideTextCounter() {
        if (textCounter != null) {
            textCounter.setVisibility(View.GONE);
        }
    }
}

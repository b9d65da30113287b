package com.android.mms.ui;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.ChipsUtils;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.model.SlideshowModel;
import com.android.mms.observer.CacheInvalidationObserver;
import com.android.mms.util.MmsLog;
import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Fragment for the compose screen. It implements the recipient, chip, draft, conversation,
 * selection, send and compose callbacks itself, so most listener events come back into this class.
 */
public class ComposeMessageFragment extends Fragment implements View.OnClickListener,
        Animation.AnimationListener, RecipientsListener, ChipsChangeListener,
        ChipDeleteListener, DraftListener, ConversationListener, ItemCheckListener, SendListener, ComposeListener
{

    private static final String TAG = "ComposeMessageFragment";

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
    protected EditText textEditor;
    protected ComposeMessageEditScrollView scrollView;
    protected ComposerItemLayout composerLayout;
    TextView textCounter;
    private View sendSmsButton;
    private View sendMmsButton;
    protected EditText subjectEditor;
    AttachmentEditor attachmentEditor;
    View attachmentContainer;
    MessageListView messageList;
    public MessageListAdapter messageListAdapter;
    private CheckableRelativeLayout allSelectionBar;
    private CheckBox allSelectionCheckBox;
    private LinearLayout selectionBarLayout;
    private SelectionMode actionModeCallback;
    boolean hideKeyboardPending;
    protected RecipientsEditor recipientsEditor;
    private ImageButton attachButton;
    private long audioSizeLimit;
    private long pendingMessageId;
    private long selectedMessageId;
    private boolean draftCheckPending;
    boolean jumpToConversationList;
    private boolean draftDiscardPending;
    private boolean exitOnSent;
    Drawable backgroundDrawable;
    protected boolean canCompose;
    boolean composeEnabled;
    boolean dirty;
    boolean isMessageLocked;
    private AlertDialog pendingDialog;
    private boolean isEditingSubject;
    private int collapsedHeight;
    AttachmentTypeAdapter attachTypeAdapter;
    AttachmentTypeAdapter mediaTypeAdapter;
    boolean sendPending;
    Intent contactIntent;
    Uri pendingUri;
    long draftId;
    boolean isSearching;
    private ProgressDialogController progressDialogController;
    private String pendingSubject;
    private int lastSmoothScrollPosition;
    boolean isRunning;
    long lastSaveTime;
    private long lastMessageId;
    private long fileSize;
    private long cameraRequestTime;
    private Drawable actionBarIcon;
    private SoftReference<Bitmap> cachedBitmap;
    protected FixGridLayout chipsLayout;
    private AlertDialog confirmDialog;
    private ProgressDialog addingRecipientsDialog;
    private CacheInvalidationObserver contactsObserver;
    private ImageView editorDivider;
    private TextView dualSimHint;
    private LinearLayout composeArea;
    private HeightAnimation slideAnimation;
    private int bottomPanelHeight;
    protected GridView smileyGrid;
    private ContactList pendingRecipients;
    ConversationQueryHandler queryHandler;
    private RecipientsLoader recipientsLoader;
    protected BottomPanelController bottomPanelController;
    private boolean recipientsChanged;
    RelativeLayout bottomBarLayout;
    private TextView recipientNameView;
    private TextView recipientNumberView;
    ImageButton attachButton2;
    ImageButton sendButton;
    private RecipientsSpinner recipientsSpinner;
    ImageButton smileyButton;
    protected WorkingMessagePad workingMessage;
    private TelephonyManager telephonyManager;
    private long sendStartTime;
    ContentResolver mContentResolver;
    ProgressDialog mProgressDialog;
    Conversation conversation;
    ActionMode mActionMode = null;
    private boolean actionModeStarted = false;
    int selectedPosition = -1;
    Handler mHandler = new ComposeHandler(this);
    private Intent mIntent = null;
    protected Menu mOptionsMenu = null;
    private final IntentFilter mProgressFilter = new IntentFilter("com.android.mms.PROGRESS_STATUS");
    SendTask sendTask = null;
    int anchorIndex = -1;
    int contextMenuPage = -1;
    private String highlightString = null;
    private ThumbnailLoader thumbnailLoader = null;
    private RecipientsAdapter recipientsAdapter = null;
    ContextMenu currentContextMenu = null;
    private boolean isPreviewing = false;
    private boolean canAnimate = true;
    private int mOrientation = 0;
    boolean privateMode = false;
    private StateListDrawable sendButtonDrawable = null;
    private StateListDrawable sendMmsButtonDrawable = null;
    private StateListDrawable attachButtonDrawable = null;
    private StateListDrawable smileyButtonDrawable = null;
    private int previousHeight = -1;
    private final Runnable mShowProgressRunnable = new ShowProgressRunnable(this);
    private Runnable mInvalidateRunnable = new ComposeInvalidateRunnable(this);
    final Handler attachmentHandler = new AttachmentHandler(this);
    final Handler bottomPanelHandler = new BottomPanelHandler(this);
    private final View.OnKeyListener subjectKeyListener = new ComposeKeyListener(this);
    Runnable scrollTask = new ScrollToBottomRunnable(this);
    private final TextWatcher messageWatcher = new MessageTextWatcher(this);
    private final View.OnCreateContextMenuListener listMenuListener = new MessageContextMenuListener(this);
    ArrayList<Intent> mSlideshowIntents = null;
    int mSlideshowIndex = 0;
    private final BroadcastReceiver mProgressReceiver = new ProgressReceiver(this);
    Runnable resetMessageRunnable = new ResetMessageRunnable(this);
    final ItemChangeListener contactsListener = new RecipientsChangeListener(this);
    private final PartActionListener attachmentListener = new ComposeAttachmentListener(this);
    private final TextWatcher recipientsWatcher = new RecipientsTextWatcher(this);
    private final TextWatcher subjectWatcher = new SubjectTextWatcher(this);
    final View.OnCreateContextMenuListener vCardMenuListener = new VCardContextMenuCreator(this);
    final MenuItem.OnMenuItemClickListener vCardMenuClick = new VCardMenuItemListener(this);
    final View.OnCreateContextMenuListener vCalendarMenuListener = new VCalendarContextMenuCreator(this);
    final MenuItem.OnMenuItemClickListener vCalendarMenuClick = new VCalendarMenuItemListener(this);
    private final View.OnCreateContextMenuListener mediaMenuListener = new MediaContextMenuCreator(this);
    final MenuItem.OnMenuItemClickListener mediaMenuClick = new MediaMenuItemListener(this);
    private View.OnKeyListener editorKeyListener = new EditorKeyListener(this);
    private long threadId;

    /**
     * Android needs a public no-argument constructor to recreate a fragment. On that path threadId
     * stays 0 and privateMode stays false.
     */
    public ComposeMessageFragment() {
    }

    /**
     * These values are kept only in fields, not in an arguments bundle. A fragment the framework
     * recreates goes through the no-argument constructor instead.
     */
    public ComposeMessageFragment(long threadId, boolean privateMode) {
        this.threadId = threadId;
        this.privateMode = privateMode;
    }

    private void insertSelectedText(Uri uri) {
        MmsLog.debug(TAG, "Text_Selected="+uri.toString());

        final String body = MessageUtils.getTextFromUri(uri);
        getActivity().runOnUiThread(new SetTextIfEmptyRunnable(this, body));
        
    }

    /**
     * False if the PDU body can't be loaded. True if it has no DRM parts. Otherwise true only if
     * every DRM part was added. Because &= does not short-circuit, each DRM part is still tried
     * after one fails.
     */
    private boolean copyToDrmProvider(long messageId) {
        boolean result = false;
        PduBody body = null;
        try {
            body = SlideshowModel.load(getActivity(),
                    ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, messageId));
        } catch (MmsException e) {
            MmsLog.error(TAG, "copyToDrmProvider can't load pdu body: " + messageId);
        }
        if (body != null) {
            int partNum = body.getPartsNum();
            result = true;
            for (int i = 0; i < partNum; i++) {
                PduPart part = body.getPart(i);
                if (ContentType.isDrmType(new String(part.getContentType()))) {
                    result &= addPartToDrm(part);
                }
            }
        }
        return result;
    }

    /**
     * Returns the "date" column in milliseconds, or -1 for a null uri, a null cursor, or any row
     * count other than exactly one.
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

                        // The column is read as seconds. Multiplying by 1000 turns 1500 into
                        // 1500000. The finally block still closes the cursor on this return.
                        return timeCursor.getLong(0) * 1000L;
                    }
                }
                finally {
                    timeCursor.close();
                }
            }
        }
        return -1;
    }

    /**
     * Returns readPartText of the first DRM part only; later DRM parts are ignored. Null when the
     * body can't be loaded or holds no DRM part.
     */
    private String getDrmMimeType(long messageId) {
        PduBody body = null;
        try {
            body = SlideshowModel.load(getActivity(),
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
     * The value from getDrmMimeType, which may be null, is passed straight to isAudioType.
     */
    private int getSaveRingtoneStringId(long messageId) {
        String mimeType = getDrmMimeType(messageId);
        
        if (isAudioType(mimeType)) {
            return com.teltario.message.R.string.save_ringtone;
        }
        else {
            // 0 is never a valid resource id, so callers can test for it to mean no entry.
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
            // Only the first '?' splits the query. Using the scheme-specific part lets opaque
            // forms such as sms:123?body=hi work.
            if (schemeSpecificPart.contains("?")) {
                String query = schemeSpecificPart.substring(schemeSpecificPart.indexOf('?') + 1);
                for (String param : query.split("&")) {
                    // The first body= parameter that decodes is returned, and later ones are
                    // ignored.
                    if (param.startsWith("body=")) {
                        // The value is everything after the five characters of "body=". "50%off"
                        // has a '%' but no "%25", so it becomes "50%25off" and decodes to
                        // "50%off". "a%25b" is decoded as is, to "a%b". A '+' decodes to a space.
                        String value = param.substring(5);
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
        // Null for a null uri, no query, or no decodable body= parameter.
        return body;
    }

    /**
     * True only when neither the number nor the name begins with a wildcard character. An empty
     * number or name counts as not beginning with one. contact must be non-null.
     */
    private boolean isSkippableRecipient(Contact contact) {

        String name = contact.getName();
        
        return 
               (TextUtils.isEmpty(contact.getNumber()) || !isWildcardChar(contact.getNumber().charAt(0))) 
            && (TextUtils.isEmpty(name) || !isWildcardChar(name.charAt(0)));

    }

    /**
     * Saves image, video, audio, vCard and vCalendar parts, named by the message id in hex, so 255
     * becomes "ff". False if the body can't load, true if nothing matched. Each save is tried even
     * after an earlier one fails.
     */
    private boolean copyMediaParts(long messageId) {
        boolean result = false;
        PduBody body = null;
        try {
            body = SlideshowModel.load(getActivity(),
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
                // Only the vCard and vCalendar types are matched by a case-insensitive literal
                // here. new String(bytes) uses the platform default charset.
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
     * The type set differs from copyMediaParts: DRM parts count here, vCard and vCalendar do not.
     * The scan stops at the first match.
     */
    private boolean hasCopyableMedia(long messageId) {
        boolean result = false;
        PduBody body = null;
        try {
            body = SlideshowModel.load(getActivity(),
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
        // The view is looked up lazily, and only when it is to be shown. Hiding it before its
        // first lookup does nothing.
        if (subjectEditor == null) {
            if (!showSubjectEditor) {
                return;
            }
            subjectEditor = (EditText) 
                getActivity().findViewById(com.teltario.message.R.id.compose_subject);          
            // The length filter is installed once, when the view is first found.
            subjectEditor.setFilters(new InputFilter[] {
                new SignatureLengthFilter2(this, MmsConfig.getMaxSubjectLength())
            });
        }
        
        subjectEditor.setOnKeyListener(showSubjectEditor ? subjectKeyListener : null);
        // Removing before adding keeps repeated calls from registering the watcher twice. When
        // hiding, it stays removed.
        subjectEditor.removeTextChangedListener(subjectWatcher);
        if (showSubjectEditor) {
            subjectEditor.addTextChangedListener(subjectWatcher);
        }

        // setText runs after the watcher is attached, so when showing, the watcher also fires for
        // this load.
        subjectEditor.setText(workingMessage.getSubject());
        subjectEditor.setVisibility(showSubjectEditor ? View.VISIBLE : View.GONE);

        // The attach button is only ever hidden here, never shown again.
        if (!isRecipientsVisible() && attachButton != null) {
            attachButton.setVisibility(View.GONE);
        }    
    }

    /**
     * Returns whichever send button is now visible. The MMS path refreshes the size counter, and
     * only the SMS path resets the IME options.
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

    final void showAddAttachmentDialog(final boolean b) {
        if (MessageUtils.isAttachmentBlocked()) {
            MessageUtils.showAttachmentBlockedMessage();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.teltario.message.R.string.add_attachment);
        
        if (b) {
            
            // The media adapter is built once and reused across calls.
            if (null == mediaTypeAdapter) {
                mediaTypeAdapter = new AttachmentTypeAdapter(getActivity(),
                                                         2,
                                                         com.teltario.message.R.layout.icon_list_item);
               
            }
            builder.setAdapter(mediaTypeAdapter, new DialogOptionClickListener(this, b));
            
        }
        else {
            // Rebuilt on every call from the current working message, unlike the cached media
            // adapter.
            attachTypeAdapter = new AttachmentTypeAdapter(getActivity(),
                                                0,
                                                MessageUtils.getAttachTypes(workingMessage),
                                                com.teltario.message.R.layout.icon_list_item);
            
            builder.setAdapter(attachTypeAdapter, new DialogChoiceClickListener(this, b));
          
        }
        
        builder.show();
    }

    /**
     * Show or hide the attachment editor and its send button UI.
     */
    final void updateAttachmentEditor(boolean needLast) {
        // With no activity or no editor view in the layout, this returns before anything else is
        // updated.
        if (attachmentEditor == null) {
            if (getActivity() == null) {
                return;
            }
            attachmentEditor = (AttachmentEditor) getActivity().findViewById(com.teltario.message.R.id.attachment_editor);
            if (attachmentEditor == null) {
                return;
            } 
            
        }
        
        final boolean attachmentStatus = attachmentEditor.updateAttachments(workingMessage);
        attachmentContainer.setVisibility(attachmentStatus ? View.VISIBLE : View.GONE);
        
        // The subject editor is shown when needLast is set or the message already has a subject.
        boolean shouldShowSubject = needLast || workingMessage.hasSubject();
        setSubjectEditorVisible(shouldShowSubject);
        updateMessageSizeCounter();

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Bytes left for one attachment: the configured maximum, less 1024 for metadata, less the
     * current message size, plus mediaSize added back. If the maximum were 307200, a total of
     * 100000 with 50000 of media gives 307200 - 1024 - 100000 + 50000 = 256176. The result goes
     * negative once totalMessageSize - mediaSize is more than the maximum less 1024.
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

    private void handleAddAttachmentError(final int error, final int mediaTypeStringId, boolean useSmil) {
        MmsLog.debug(TAG, "handleAddAttachmentError error=" + error +
                " mediaTypeStringId=" + mediaTypeStringId + " usingDialog=" + useSmil);
        // 0 means no error, so nothing is shown. Otherwise the message is posted to the UI thread,
        // which lets background tasks call this.
        if (error == 0) {
            return;
        }

        getActivity().runOnUiThread(new AttachmentErrorRunnable(this, mediaTypeStringId,
                error, useSmil));
    }

    private void openThread(long threadId, Intent intent) {
        MmsLog.debug(TAG, "openThread: " + threadId + " intent=" + intent);

        // Thread 0 clears the app-wide draft and selected thread ids and starts a new-message
        // activity. The caller's intent is changed in place.
        if (threadId == 0) {
            // draft message
            MmsApp.draftThreadId = 0;
            MmsApp.selectedThreadId = 0;
            intent.setAction("android.intent.action.ComposeNewMessage");
            intent.setClassName("com.teltario.message", "com.android.mms.ui.ComposeNewMessage");
            startActivity(intent);
        } else {
            // An existing thread goes through handleConversationChange, so the current draft is
            // dealt with first. The main view below is shown straight away, not from the callback.
            handleConversationChange(new IntentResultCallback(this, threadId, intent));

            View childView = getActivity().findViewById(com.teltario.message.R.id.compose_message_fragment_main);
            if (childView != null) {
                childView.setVisibility(View.VISIBLE);
            }            
        }
    }   

    private void openMessageDetails(long messageId, String type, boolean isGroupSms) {

        Intent intent = new Intent(getActivity(), MessageDetailsActivity.class);
        intent.putExtra("message_id", messageId);
        intent.putExtra("message_type", type);
        intent.putExtra("is_group_sms", isGroupSms);
        startActivity(intent);
    }

    private void showConfirmDeleteDialog(DialogInterface.OnClickListener listener, boolean locked) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setMessage(locked ? com.teltario.message.R.string.confirm_delete_locked_message
                : com.teltario.message.R.string.confirm_delete_message);
        builder.setPositiveButton(com.teltario.message.R.string.delete, listener);
        // A null listener just dismisses the dialog.
        builder.setNegativeButton(com.teltario.message.R.string.no, null);
        builder.show();
    }

    /**
     * notify true saves the draft, and false discards it and handles the forward intent. Either
     * way the dialog is dismissed, the callback gets notify, and pendingRecipients is cleared.
     */
    private void dismissAndNotify(DialogInterface dialog, ResultCallback callback, boolean notify) {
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

    private void addVideoAsync(Uri src, boolean append, int type) {
        MmsLog.debug(TAG, "addVideoAsync uri=" + src + " page=" + type);
        AddVideoTask task = new AddVideoTask(this, src, append, type);
        getRecipientDialog().runWithProgress(task, null,
                com.teltario.message.R.string.adding_attachments_title);
    }

    private void addMenuItems(Menu menu, MenuInflater inflater) {
        Resources res = getResources();

        // Only this item is shown in the action bar, and it has its own order value.
        menu.add(0, MENU_ADD_ATTACHMENT, res.getInteger(com.teltario.message.R.integer.asus_action_button_order_conversation_list_pad_add_attachment), com.teltario.message.R.string.add_attachment)
        .setIcon(com.teltario.message.R.drawable.asus_message_ic_attachment)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Every other item shares baseOrder, so among them the menu keeps the order they are added
        // in.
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
        
        // The framework drawable is resolved by name at run time. getIdentifier returns 0 when it
        // is absent, and the item is then added without an icon.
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
        // The title is fixed at 5 seconds when the menu is built.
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

    private void populateRecipients(ContactList cl, boolean added, String op) {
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
            // The existing list merges the current chips with the conversation recipients when it
            // has any. The incoming list is then merged into that.
            ContactList existing;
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
            // This loops over the merged list, so chips are built for every recipient, not only
            // the new ones.
            for (final Contact c : cl) {
                ChipsUtils.createChipsFromFragment(this, recipientsEditor.getChipsFor(c.getNormalizedNumber()), chipsLayout, false);
            }
            MmsLog.debug(TAG, op+" createRecipientChips ---");
            // The pending progress runnable and the adding-recipients dialog are cleared only
            // after the chips are built.
            if (mHandler != null) {
                mHandler.removeCallbacks(mShowProgressRunnable);
            }
            if (addingRecipientsDialog != null) {
                addingRecipientsDialog.dismiss();
            }
        }
    }

    private void startMessageItemTask(MessageItem item, int action) {
        new MessageItemTask(this).execute(item, Integer.valueOf(action));
    }

    /**
     * listFragment must be present. When a compose fragment is showing, it decides through
     * dismissAndSaveDraft. If that reports not handled, the callback is not called here.
     */
    private void handleConversationChange(ResultCallback callback) {
        ConversationListFragment listFragment = (ConversationListFragment) getFragmentManager()
                .findFragmentById(com.teltario.message.R.id.conversation_list_fragment);
        ComposeMessageFragment composeFragment = (ComposeMessageFragment) getFragmentManager()
                .findFragmentById(com.teltario.message.R.id.compose_message_fragment);
        boolean handled;
        if (composeFragment != null && listFragment.composeShown) {
            handled = composeFragment.dismissAndSaveDraft(callback, false);
        } else {
            // With no compose fragment showing, this marks it shown and reports success at once.
            listFragment.composeShown = true;
            handled = true;
        }
        if (handled && callback != null) {
            callback.onResult(true);
        }
    }

}

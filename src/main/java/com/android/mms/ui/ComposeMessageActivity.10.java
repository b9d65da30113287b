package com.android.mms.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.ChipsUtils;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.Conversation;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessage;
import com.android.mms.model.LayoutModel;
import com.android.mms.model.RestrictionDialog;
import com.android.mms.model.SlideshowModel;
import com.android.mms.observer.CacheInvalidationObserver;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.DoItLaterUtils;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.ScreenStateReceiver;
import com.android.mms.util.SlideshowEditorUtils;
import com.android.mms.util.UserLeaveListener;
import com.android.mms.util.UserLeaveReceiver;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Compose screen for a single conversation. It registers itself as the listener for recipient
 * chips, drafts, conversation changes, item checks, sending, SIM state, screen state and
 * user-leave events, so each of those sources must be detached in onDestroy or onPause.
 */
public class ComposeMessageActivity extends BaseActivity
        implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener,
        RecipientsListener,
        ChipsChangeListener,
        ChipDeleteListener,
        DraftListener, ConversationListener,
        ItemCheckListener, SendListener, SimStateListener, ScreenStateListener, UserLeaveListener {

    ComposeMessageHolder queryHandler;
    EditText mTextEditor;
    ComposeMessageEditScrollView composeScrollView;
    ComposerItemLayout composerLayout;
    protected MessageListView messageListView;          // ListView for messages in this conversation
    public MessageListAdapter messageListAdapter;    // and its corresponding ListAdapter
    private CheckableRelativeLayout checkableLayout;

    private SelectionMode actionModeCallback;
    private boolean focusOnResume;

    ActionMode mActionMode = null;

    Drawable backgroundDrawable; // current background drawable

    private boolean mShouldLoadState;
    protected boolean editable;

    boolean exitRequested;
    boolean hasUnsentMessage;


    WorkingMessage mWorkingMessage;         // The message currently being composed.

    Intent contactIntent;

    private ProgressDialogController asyncTaskRunner;
    private Drawable actionBarDrawable;
    private SoftReference<Bitmap> cachedBackgroundBitmap;
    FixGridLayout recipientsGrid;
    private CacheInvalidationObserver contactsObserver;
    private HeightAnimation fadeAnimation;


    private ScreenStateReceiver screenStateReceiver;
    private UserLeaveReceiver mmsReceiver;
    ArrayList<Long> quickReplyThreads;

    ContentResolver mContentResolver;
    Conversation conversation;      // Conversation we are working in

    boolean fromBlocklist = false;

    int savedScrollPosition = -1;

    boolean isActive = false;

    boolean isDestroying = false;

    private String mLocale = "";
    private int mOrientation = 0;

    private Bitmap backgroundBitmap = null;
    private boolean isDarkTheme = false;
    private boolean editingEnabled = false;
    
    private boolean hasStarted = false;

    int focusSlideIndex = -1;
    private IccCardStatusReceiver networkReceiver = null;
    private ActivityUpdateReceiver airplaneModeReceiver = null;
    boolean forceLeavePrivMode = false;

    boolean isQuickReply = false;

    private StateListDrawable mSmsSendDrawable = null;
    private StateListDrawable mSmsSendDrawableSim2 = null;
    private StateListDrawable focusedStateDrawable = null;
    private StateListDrawable disabledStateDrawable = null;
    private final BroadcastReceiver closeReceiver = new DownloadFinishReceiver(this);

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new KeyboardLayoutListener(this);
    // Privacy mode
    boolean privateMode = false;
    // Watches the draft file.
    private DraftFileObserver draftCache = null;

    /**
     * Builds the screen, but only once permissions are granted. On large screens it may instead
     * hand off to goToConversationList3 and return before any view, receiver or observer exists,
     * so later callbacks must tolerate those fields being null.
     */
    @Override
    protected void onCreate(Bundle bundle) {
		MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "onCreate");
        editable = mEditable;
        // The theme has to be chosen before super.onCreate, because the window decor is built from
        // the theme active at that point. isDarkTheme records the choice for later drawing.
        if(MmsConfig.useDarkTheme(this)){
            this.setTheme(R.style.MmsHoloTheme_LargeIcon_Dark);
            isDarkTheme = true;
        }
        else{
            this.setTheme(R.style.MmsHoloTheme_LargeIcon);
            isDarkTheme = false;
        }
        super.onCreate(bundle);
        super.setupActionBar(false);
        Context context = getApplicationContext();
        // Without permissions the activity starts PermissionCheckActivity on a new, cleared task
        // and finishes. None of the setup below runs in that case.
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
            // goToConversationList3(0).
            if (MmsApp.isLargeScreen(this) ) {
                if( 2 != MmsApp.getNowScreen()) {
                    MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "User press home key and DDS");
                    MmsApp.setLastScreen(1);
                    MmsApp.setNowScreen(2);
                    goToConversationList3(0);
                    return;
                } else {
                    MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "User not press home key and DDS");
                    // With now == 2 and last == 1, the draftThreadId decides the path. A value of
                    // 0 reopens the list with no selection, while a non-zero value reopens it at
                    // selectedThreadId, unless a save is still in progress, in which case the
                    // activity just finishes.
                    if(MmsApp.getNowScreen() == 2 && MmsApp.getLastScreen() == 1 && MmsApp.draftThreadId == 0) {
                        MmsApp.setIsDDS(false);
                        goToConversationList3(0);
                        return;
                    } else if(MmsApp.getNowScreen() == 2 && MmsApp.getLastScreen() == 1 && MmsApp.draftThreadId != 0) {
                        if(true == MmsApp.getIsSaving()) {
                            MmsApp.setIsDDS(false);
                            finish();
                            return ;
                        }
                        MmsApp.setIsDDS(false);
                        goToConversationList3(MmsApp.selectedThreadId);
                        return;
                    } else if(MmsApp.getNowScreen() == 2) {
                        MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "User press recent app, we start ConversationListPad");
                        goToConversationList3(0);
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

            // The draft file is created empty if it is absent, so there is a real path for the
            // observer to watch. If creation fails, the error is only logged and the observer is
            // still built on that path. It reacts to CLOSE_WRITE, so it fires after a writer
            // closes the file, not on every write.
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
            checkableLayout.setOnItemCheckListener(this);
            mContentResolver = getContentResolver();
            queryHandler = new ComposeMessageHolder(this, mContentResolver);

            // initialize must run before anything reads conversation, since the message count is
            // taken from it on the very next line. The 0 here is passed where onNewIntent passes
            // the previous thread id.
            initialize(bundle, 0);
            MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), conversation.getMessageCount()
                    + " history items for now.");
            
            // An empty conversation gets a full-size editor. Scrolling is turned off, the editor
            // is stretched to MATCH_PARENT in both directions, and a global layout listener on the
            // root is attached to react to keyboard-driven layout changes.
            if (conversation.getMessageCount() == 0) {
                setEditorExpanded(true);
                if (composeScrollView != null) {
                    composeScrollView.setScrollable(false);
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
                
                // Recent contacts are offered only when loading was requested, the conversation
                // has no draft, and it has no recipients (a null recipient list counts as empty).
                mShouldLoadState = mShouldLoadState && !conversation.hasDraft() && (conversation.getRecipients() == null || conversation.getRecipients().size() == 0);
                if (mShouldLoadState) {
                    showRecentContactView();
                }
                else {
                    hideRecentContactView();
                }
            }
            // The contacts observer is created only once and watches descendants of the contacts
            // URI as well. onDestroy unregisters it.
            if(contactsObserver == null && getContentResolver() != null) {
                contactsObserver = new CacheInvalidationObserver();
                getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
            }
            mLocale = getResources().getConfiguration().locale.getDisplayLanguage();
            Intent intent = getIntent();
            // The extra is cast without a check. Any non-null value, even an empty list, puts the
            // screen in quick-reply mode.
            quickReplyThreads = (ArrayList<Long>) intent.getSerializableExtra("QUICK_REPLY_READ_THREADS");
            if (null != quickReplyThreads) {
                isQuickReply = true;  
            }

            String dialogText = getIntent().getStringExtra("quick_dialog_text");

            // Quick-reply text replaces whatever initialize placed in the editor, but only when
            // the text is non-empty.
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
                // The scroll view's first child takes clicks, so taps on blank space below the
                // editor reach SoftInputToggleListener.
                View focusView = composeScrollView.getChildAt(0);
                focusView.setOnClickListener(new SoftInputToggleListener(this));
            }
        }
    }
    
    /**
     * menuInfo is expected to be a ContactContextMenuInfo. "View contact" (12) and "add to
     * contacts" (13) are mutually exclusive. Delete (50) and edit (51) appear only when editable
     * is true, and all items share one listener bound to this contact.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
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

    /**
     * Releases what onCreate acquired. Drawable callbacks are cleared so the drawables stop
     * referring to this activity, and bitmaps are recycled. The cached one is recycled only if its
     * soft reference still holds it.
     */
    @Override
    protected void onDestroy() {
        MmsLog.verbose(ComposeMessageActivity.class.getSimpleName(), "onDestroy");
        if(editingEnabled) {
            editingEnabled = false;
        }
        MessageUtils.cleanup();
        RestrictionDialog dialog = MmsApp.getInstance().getComposerModel();
        // The shared restriction dialog is touched only when it belongs to this activity. A
        // showing dialog is dismissed, and otherwise its lock is released directly.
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
        	
        // Each receiver drops this listener before it is unregistered.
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

    /**
     * position indexes the RecentContactsManager list. A chip is added for that contact and the
     * list is hidden. Focus then goes to the slide composer when the message carries MMS flags, or
     * to the text editor otherwise.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
            // Delete acts only when the message list itself has focus. If the selection is not a
            // Cursor, the ClassCastException falls back to default key handling.
            if ((messageListAdapter != null) && messageListView.isFocused()) {
                Cursor cursor;
                try {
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

                    // The key is consumed whenever a row is selected, even if no cached item was
                    // found for it and no dialog appears.
                    return true;
                }
            }
            break;
        }
        case KeyEvent.KEYCODE_BACK: {
            // Back is always consumed. FinishToConversationRunnable is handed to
            // runIfRecipientsValid instead of finishing here.
            runIfRecipientsValid(new FinishToConversationRunnable(this));  
            return true;
        }
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER: {
            // Enter and D-pad center send only when canSendMessage allows it, and otherwise they
            // fall through to the default handling.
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

    /**
     * A thread_id extra greater than 0 takes priority over the intent's data URI.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Conversation newConv;
        setIntent(intent);
        
        hasUnsentMessage = false;

        long originalThreadId = conversation.getThreadId();

        long threadId = intent.getLongExtra("thread_id", 0);
        Uri intentData = intent.getData();
        if (threadId > 0) {
            newConv = Conversation.getByThreadId(this, threadId, false, false);
        } else {
            // An unsaved conversation (thread 0) flushes its pending recipients before the URI
            // lookup.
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

        if (sameThread) {
            MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "onNewIntent: same conversation");
            // Only an unsaved conversation is swapped for the looked-up one. The working message
            // is repointed at it, and the thread id is refreshed before the menu is rebuilt.
            if (conversation.getThreadId() == 0) {
                conversation = newConv;
                mWorkingMessage.setConversation(conversation);
                refreshThreadIdIfRunning();
                invalidateOptionsMenu();
            }
        } else {
            MmsLog.debug(ComposeMessageActivity.class.getSimpleName(), "onNewIntent: different conversation");
            // The draft must be saved before initialize replaces the conversation, or it would be
            // written against the wrong thread. originalThreadId is read before that replacement.
            saveDraft(false);        // if we've got a draft, save it first

            initialize(null, originalThreadId);
        }
        // Messages and draft are reloaded on both paths.
        loadMessagesAndDraft(0);
    }

    /**
     * Items are matched by bare numeric ids. Every id, including unknown ones, returns true, so
     * the superclass never sees an item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
            // The home button and item 6 share one path, which is gated by runIfRecipientsValid.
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
            mWorkingMessage.dump();
            Conversation.dump();
            MmsLog.init(this);
            break;
        case 8: {
            ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
            listItem = MessageUtils.buildRecipientItems(listItem, getRecipients());
            MessageUtils.showSendToDialog(getString(R.string.menu_send_to), listItem,this);
            break;
        }
        case 31: {
            // forceLeavePrivMode is cleared before this activity opens one of its own screens
            // (here, and for ids 42 and 49).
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
                int slideIndex = composerLayout.getFocusSlideIndex();
                // A preview needs MMS flags and a focused slide index in [0, size). For example,
                // with 3 slides only indexes 0 to 2 pass. An already saved message is viewed by
                // URI, and otherwise the slideshow is built on the async runner first.
                if (mWorkingMessage.hasMmsFlags() && slideIndex >= 0 && slideIndex < slideshow.size()) {
                    if (mWorkingMessage.getMessageUri() != null) {
                        MessageUtils.viewSlideshow(this, mWorkingMessage.getMessageUri(), slideshow, getAsyncTaskRunner());
                        break;
                    }
                    getAsyncTaskRunner().runAsync(new BuildSlideshowRunnable(this), new PreviewSlideshowRunnable(this),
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
                int slideIndex = composerLayout.getFocusSlideIndex();
                if (mWorkingMessage.hasMmsFlags() && slideIndex >= 0 && slideIndex < slideshow.size()) {
                    // The index passed is offset by one, so the focused slide 0 passes 1. A
                    // NullPointerException anywhere in this case is only logged.
                    MessageUtils.shareAttachment(this, mWorkingMessage.getSlideAttachment(7, null, true, slideIndex + 1),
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
            focusSlideIndex = composerLayout.getFocusSlideIndex();
            // Only the first media type found is removed, checked as image, then video, then
            // audio. The slide itself is removed only when it has none of these, so a slide with
            // media needs one call per type before it can go.
            if (mWorkingMessage.getSlideshow().getSlide(focusSlideIndex).hasImage()) {
                mWorkingMessage.removeSlideAttachment(true, focusSlideIndex, 1);
            } else if (mWorkingMessage.getSlideshow().getSlide(focusSlideIndex).hasVideo()) {
                mWorkingMessage.removeSlideAttachment(true, focusSlideIndex, 2);
            } else if (mWorkingMessage.getSlideshow().getSlide(focusSlideIndex).hasAudio()) {
                mWorkingMessage.removeSlideAttachment(true, focusSlideIndex, 3);
            } else {
                removeFocusedSlide();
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
            int slideIndex = composerLayout.getFocusSlideIndex();
            // Slide settings are shown only for an index inside the slideshow. Every earlier null
            // or flag check only logs a warning and breaks.
            if (slideIndex >= 0 && slideIndex < slideshow.size()) {
                SlideshowEditorUtils.showSlideSettings(this, slideshow, slideIndex);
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
            int slideIndex = composerLayout.getFocusSlideIndex();
            // The slide index is checked, but the layout shown is the slideshow-wide LayoutModel,
            // not one per slide.
            if (slideIndex >= 0 && slideIndex < slideshow.size()) {
                LayoutModel layoutModel = slideshow.getLayout();
                if (layoutModel == null) {
                    MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), "Unexpected value: layoutModel == null");
                    break;
                }
                SlideshowEditorUtils.showLayoutSettings(this, layoutModel);
                break;
            }
            MmsLog.warn(ComposeMessageActivity.class.getSimpleName(), "Unexpected value: focusSlideIndex == " + slideIndex);
            break;
        }
        case 47:
            hideSoftKeyboard();
            // The callback's mode has to be configured before startActionMode uses it. Items 54
            // and 56 follow the same order.
            initSelectionModeNormal();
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
            // Blocking applies only with exactly one recipient. With zero or several, nothing
            // happens.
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
            // The contact is opened only for a single recipient that exists in the database.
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
                // The result comes back with request code 110. When no app handles the intent, a
                // toast is shown instead.
                startActivityForResult(contactIntent, 110);
            } catch (ActivityNotFoundException e) {
                MmsLog.error(ComposeMessageActivity.class.getSimpleName(), "ActivityNotFoundException for contact");
                Toast.makeText(this, getResources().getString(R.string.later_action_no_apps), Toast.LENGTH_LONG).show();
            }
            break;
        }
        case 52:
            // exitRequested is set before finish so the teardown can tell an explicit exit apart
            // from an ordinary one.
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
            // A later action requires DoItLater support and at least one recipient.
            if (DoItLater.isSupported(this) && getRecipients().size() >= 1) {
                DoItLaterUtils.replyLater(this, conversation);
            }
            break;
        default:
            break;
    }
        return true;
    }

    /**
     * Undoes the per-resume state. Receivers are unregistered and nulled so each resume registers
     * fresh ones, and the displayed thread is cleared.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MmsLog.verbose(ComposeMessageActivity.class.getSimpleName(), "onPause");

        // Edit mode is remembered only for an editor that is blank after trimming. Whitespace-only
        // text counts as blank.
        if (mTextEditor.getText().toString().trim().length() == 0 && MessageUtils.isEditModeEnabled(this)) {
            editingEnabled = true;
        } else {
            editingEnabled = false;
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver.removeListener(this);
            networkReceiver = null;
        }
        if (airplaneModeReceiver != null) {
            unregisterReceiver(airplaneModeReceiver);
            airplaneModeReceiver = null;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. closeReceiver can reach this point unregistered, so that exception is caught
        // and logged.
        if (closeReceiver != null) {
            try {
                unregisterReceiver(closeReceiver);
            } catch (IllegalArgumentException exception) {
                MmsLog.error(ComposeMessageActivity.class.getSimpleName(), "IllegalArgumentException", exception);
            }
        }
        // No thread is shown while paused.
        MmsLog.verbose(ComposeMessageActivity.class.getSimpleName(),
                "onPause: setCurrentlyDisplayedThreadId: -2");
        TransactionHelper.setCurrentlyDisplayedThreadId(-2L);
        enableBlockListMode();

        // A pending progress dialog is cancelled unless the activity is being destroyed.
        if (asyncTaskRunner != null && !isDestroying) {
            asyncTaskRunner.cancelPendingDialog();
        }

        // remember the current scroll position.
        if (messageListAdapter != null &&
                messageListView.getLastVisiblePosition() >= messageListAdapter.getCount() - 1) {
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
        // The send-button state drawables are dropped and get rebuilt when they are next needed.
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
}

/*
 * Shows the list of message threads and drives the compose pane beside it, opening threads,
 * starting new messages and deleting threads. onCreate and onActivityCreated set up the draft-file
 * observer, the screen and user-leave receivers, the adapter, the action bar with its group
 * dropdown and the background, and then route the launching intent to a compose fragment or to the
 * new-message activity. onStart posts message 102 to mHandler and registers the adapter observer,
 * and onStop cancels the query tokens 1701 and 1702 and unbinds the visible rows. Thread and
 * unread results come back through queryHandler; handleThreadsCursor rebuilds the unread counts
 * and posts message 10 to reloadHandler. groupType decides private mode, which is passed to each
 * query and Conversation lookup, and activeThreadId marks the selected thread in the adapter.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.PackageVersionManager;
import com.android.mms.analytics.AnalyticsTracker;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ThreadIdsCallback;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.ConversationSender;
import com.android.mms.util.DeleteConfirmCallback;
import com.android.mms.util.DoItLaterHelper;
import com.android.mms.util.MessageDeleteLimit;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PrivacyChangeCallback;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.ScreenStateReceiver;
import com.android.mms.util.UnreadBadgeUtils;
import com.android.mms.util.UserLeaveListener;
import com.android.mms.util.UserLeaveReceiver;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;
import com.teltario.privatepin.PinPrefs;
import com.teltario.privatepin.PrivatePinSettingActivity;
import com.teltario.updatesdk.ZenUiFamily;
import com.teltario.updatesdk.utility.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class ConversationListFragment extends ListFragment implements MultiSelectListener,
        ScreenStateListener, PrivacyChangeCallback, UserLeaveListener {
    private static String morePreferencesKey = "morePreferences";
    private static String aboutNotificationKey = "mAboutNotification";
    private static String encourageNotificationKey = "mEncourageNotification";
    private static String feedbackNotificationKey = "mFeedbackNotification";

    /**
     * Assigned in onCreateOptionsMenu and null until the menu is built, which is why the
     * voice-search result checks it before looking up the search item.
     */
    Menu optionsMenu;

    // header action bar
    private ActionBar mActionBar;

    // action bar show group type drop down, for selecting the group type
    GroupTypeDropdown groupSpinner;
    View titleContainer;

    private TextView unreadCountView;
    private TextView titleView;
    private TextView groupTypeView;
    private String allGroupLabel;
    private String vipGroupLabel;
    private String privateGroupLabel;
    /**
     * Built by initGroupTypes as a pair with groupTypeIds: index i of the labels matches index i
     * of the string resource ids, so both arrays always have the same length.
     */
    private String[] groupLabels;
    int[] groupTypeIds;

    /**
     * Looked up in setupNewMessageButton, which runs from onStart, so it is null before the first
     * start; each use checks for null.
     */
    private FloatingActionButton newMessageButton;

    // list adapter
    ConversationListItem currentItem;
    /**
     * Created in setupListAdapter with a null cursor; the thread queries fill it later.
     */
    protected ConversationListAdapter listAdapter;

    ListView listView;
    int selectedPosition;
    int selectedPosition2 = -1;
    boolean pendingFlag;
    /**
     * Set to true in onStart and after a successful private-PIN result, in each case just before
     * message 102 is posted to mHandler.
     */
    boolean needsReload;
    boolean swipeDeletePending = false;
    /**
     * Reset to null in the finally block of handleThreadsCursor once a threads cursor has been
     * handled.
     */
    Thread reloadThread = null;
    /**
     * Receives message 10 from requestReload; removing before sending keeps at most one message
     * queued.
     */
    Handler reloadHandler = new UnreadCountHandler(this);
    /**
     * Thread highlighted in the list; 0 means none. It is changed only through setActiveThread,
     * which also passes it to the adapter.
     */
    long activeThreadId = 0;
    private long lastThreadId = 0;

    /**
     * When true, clearComposeFragment asks the open compose fragment to dismiss and save its
     * draft. When false, that step is skipped once and the flag is set back to true.
     */
    protected boolean showPromptDialog = true;

    // multi-select
    protected ActionMode mActionMode = null;
    /**
     * Set to true on each onResume and to false before each menu action that opens another screen;
     * onUserLeaveHint reads it together with private mode.
     */
    protected boolean forceLeavePrivMode = false;
    /**
     * Created in onActivityCreated, so it is null before then; cancelPendingQueries checks for
     * that.
     */
    protected ConversationListQueryHandler queryHandler;

    // screen receiver
    private ScreenStateReceiver screenReceiver;
    private UserLeaveReceiver userLeaveReceiver;

    // message draft
    private DraftFileObserver3 draftObserver = null;

    boolean isTabletLayout = false;
    /**
     * Holds a string resource id that doubles as the group key; isPrivateMode compares it with
     * group_type_private, so changing it switches every query between private and normal threads.
     */
    int groupType = R.string.group_type_all_L;

    private SharedPreferences prefs;
    /**
     * Registered in setupListAdapter and onStart and unregistered in onStop. The platform
     * observable throws IllegalStateException when an observer is registered twice or unregistered
     * while absent, hence the try blocks around unregister.
     */
    DataSetObserver adapterObserver = new AdapterDataObserver(this);
    ArrayList<Conversation> selectedThreads = new ArrayList<>();
    private int pendingRequest = -1;

    /**
     * This class posts message 101 (delayed, from filterConversations) and message 102 (reload) to
     * it, and removes any queued copy first so that at most one of each waits.
     */
    Handler mHandler = new ConversationListHandler2(this);
    SearchView.OnQueryTextListener queryTextListener = new SearchQueryListener(this);
    private View.OnLayoutChangeListener layoutChangeListener;
    private Filter.FilterListener filterListener = new ConversationFilterListener(this);
    private final View.OnCreateContextMenuListener contextMenuListener = new ConversationContextMenuListener(
            this);

    // swipe touch listener
    SwipeTouchListener touchListener;

    // multi-select callback
    private ConversationMultiSelectCallback actionModeCallback;
    private AdapterChangeListener adapterListener = new ConversationUpdateListener(this);
    private View.OnKeyListener keyListener = new ConversationKeyListener(this);

    private boolean unusedFlag = false;

    // current orientation, used to pick the background image
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    // personal background image
    private Bitmap backgroundBitmap = null;

    final Runnable refreshRunnable = new RefreshRunnable(this);
    private final Runnable loadRunnable = new MissingThreadsRunnable(this);

    DeleteConfirmCallback dataListener = new DeleteThreadsCallback(this);
    ThreadIdsCallback draftListener = new ThreadDeleteListener(this);
    Runnable clearRunnable = new IntentRefreshRunnable(this);

    /**
     * Applies the list background: theme colours when no custom background is set, otherwise a
     * bitmap decoded from the app's files directory. With true (from onResume) the image is
     * reloaded only when the reset flag in the background preferences is set; with false (creation
     * or orientation change) clearBackgroundPref returns true and the image is always reloaded.
     */
    private void updateBackground(boolean callBySavedPreferenceChangeListener) {
        boolean isPersonalizedBackground = MessageUtils.isCustomBackgroundEnabled(getActivity());

        ImageView imageView = (ImageView) getActivity().findViewById(
                R.id.conversation_list_personal_background);

        View mconversationListHoloLayout = getActivity().findViewById(
                R.id.conversation_list_holo);

        View msgListSecondBackListHoloLayout = getActivity().findViewById(
                R.id.empty);

        // The drawable is removed from the ImageView before the bitmap is recycled, so the view is
        // not left holding a recycled bitmap.
        if (!isPersonalizedBackground) {
            updateBackgroundColors();
            imageView.setImageDrawable(null);
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
        } else {
            /* if callback by listener */
            if (clearBackgroundPref(getActivity(), callBySavedPreferenceChangeListener)) {
                updateBackgroundColors();
                String path = null;
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    path = ComposeMessageBackgroundSettingsActivity
                            .getConversationListBgFileName(getActivity());
                } else {
                    path = ComposeMessageBackgroundSettingsActivity
                            .getConversationListBgLandscapeFileName(getActivity());
                }
                // The file name comes from the background settings screen and is resolved against
                // getFilesDir(); when the file does not exist, only the colours from
                // updateBackgroundColors stay applied.
                File imageFile = new File(getActivity().getFilesDir(), path);

                if (imageFile != null && imageFile.exists()) {
                    try {
                        if (backgroundBitmap != null) {
                            backgroundBitmap.recycle();
                            backgroundBitmap = null;
                        }
                        // The stream is closed in the finally block even when decoding throws; a
                        // failure to close is only logged.
                        FileInputStream in = new FileInputStream(imageFile);
                        try {
                            backgroundBitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            try {
                                in.close();
                            } catch (IOException e) {
                                MmsLog.v("ConversationListFragment", "IOException, e = " + e);
                            }
                        }
                        BitmapDrawable bg = new BitmapDrawable(getResources(), backgroundBitmap);

                        // Both list layouts get a transparent background so the image in the
                        // ImageView behind them shows through.
                        mconversationListHoloLayout
                                .setBackgroundResource(R.drawable.asus_bg_line_transparent);
                        msgListSecondBackListHoloLayout
                                .setBackgroundResource(R.drawable.asus_bg_line_transparent);
                        imageView.setImageDrawable(bg);

                    } catch (FileNotFoundException e) {
                        MmsLog.v("ConversationListFragment", "FileNotFoundException, ex = " + e);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MmsLog.v("ConversationListFragment", "onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();

        // Large-screen layouts are recorded here; this method does not read the flag again.
        isTabletLayout = MmsApp.isLargeScreen(activity);
        queryHandler = new ConversationListQueryHandler(this, activity.getContentResolver());

        ListView lv = getListView();
        lv.setOnCreateContextMenuListener(contextMenuListener);
        lv.setOnKeyListener(keyListener);

        actionModeCallback = new ConversationMultiSelectCallback(this, this);
        // The empty view is attached before the adapter is set, so an empty or still-loading list
        // shows R.id.empty and setEmptyText can change its text.
        lv.setEmptyView(activity.findViewById(R.id.empty));
        // setupListAdapter has to run before any setActiveThread call below; before it,
        // listAdapter is null and the selection would not reach the adapter.
        setupListAdapter();
        setupActionBar();

        // The orientation is stored before updateBackground because the background file name is
        // chosen from it.
        mOrientation = getActivity().getResources().getConfiguration().orientation;
        updateBackground(false);

        activity.setTitle(R.string.app_label);

        // check the message storage limits only once
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean checkedMessageLimits = prefs.getBoolean("checked_message_limits", false);
        MmsLog.v("ConversationListFragment", "checkedMessageLimits: " + checkedMessageLimits);

        // Once that flag is true, the check is skipped on every later creation.
        if (!checkedMessageLimits) {
            checkStorageLimits();
        }

        MmsApp.logScreenState("ConversationListFragment");

        // Handle intents that originated from the notification or shortcut.
        Intent intent = activity.getIntent();
        // VIEW, SENDTO, SEND and SEND_MULTIPLE are handled alike: a thread that already has
        // messages or a draft opens as a compose fragment in this activity, and any other case
        // starts the separate new-message activity with the same intent.
        if (intent != null) {
            // Only the branch for an intent with no action uses this extra; the other branches
            // resolve the thread through getThreadIdFromIntent.
            long extraTid = intent.getLongExtra("thread_id", 0);
            if (intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                    MmsLog.v("ConversationListFragment", "we receive an outside VIEW intent, start CMA fragment!");

                    long threadId = getThreadIdFromIntent(intent);
                    if (threadId > 0) {
                        setActiveThread(threadId);
                        createComposeFragment(threadId, intent);
                    } else {
                        launchComposeNewMessage(intent);
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SENDTO)) {
                    MmsLog.v("ConversationListFragment", "we receive an outside SENDTO intent, start CNM activity!");

                    long threadId = getThreadIdFromIntent(intent);
                    if (threadId > 0) {
                        setActiveThread(threadId);
                        createComposeFragment(threadId, intent);
                    } else {
                        launchComposeNewMessage(intent);
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SEND)) {
                    MmsLog.v("ConversationListFragment", "we receive an outside SEND intent, start CNM activity!");

                    long threadId = getThreadIdFromIntent(intent);
                    if (threadId > 0) {
                        setActiveThread(threadId);
                        createComposeFragment(threadId, intent);
                    } else {
                        launchComposeNewMessage(intent);
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                    MmsLog.v("ConversationListFragment",
                            "we receive an outside SEND_MULTIPLE intent, start CNM activity!");

                    long threadId = getThreadIdFromIntent(intent);
                    if (threadId > 0) {
                        setActiveThread(threadId);
                        createComposeFragment(threadId, intent);
                    } else {
                        launchComposeNewMessage(intent);
                    }
                } else {
                    // For other actions, data with no existing thread starts a new message, no
                    // data clears the selection, and a resolved thread opens in a compose
                    // fragment.
                    long threadId = getThreadIdFromIntent(intent);
                    if (threadId == 0) {
                        Uri intentData = intent.getData();
                        if (intentData != null) {
                            MmsLog.d("ConversationListFragment", "action=" + intent.getAction()
                                    + ", create a new compose message with dataUri=" + intentData);
                            launchComposeNewMessage(intent);
                        } else {
                            MmsLog.d("ConversationListFragment", "action=" + intent.getAction()
                                    + " and threadId==0, open Message app from Launcher and focus on first message");

                            setActiveThread(threadId);
                        }
                    } else {
                        // open one thread with threadId
                        MmsLog.d("ConversationListFragment", "action=" + intent.getAction()
                                + " and threadId!=0, open message with threadId");

                        setActiveThread(threadId);
                        createComposeFragment(threadId, intent);
                    }
                }
            } else {
                // Without an action or thread id nothing is opened here; per the log, the first
                // item is selected once the thread list query completes.
                if (extraTid == 0) {
                    MmsLog.v("ConversationListFragment", "no action;"
                            + "and threadId=0,we will wait THREAD_LIST_QUERY_TOKEN onComplete and select the first item");
                } else {
                    MmsLog.v("ConversationListFragment", "no action;"
                            + "and threadId!=0,we create an new compose with threadId");

                    setActiveThread(extraTid);
                    createComposeFragment(extraTid, intent);
                }
            }
        }

        listAdapter.setCheckable(true);

        // setup gesture listener
        listView = getListView();
        touchListener = new SwipeTouchListener(this, activity, lv);
        lv.setOnTouchListener(touchListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The voice result is used only while the search action view is expanded; the first
            // match becomes the query with submit set to false, so the list filters without a
            // submit.
            case 201: {
                if (resultCode == Activity.RESULT_OK && optionsMenu != null) {
                    // Get the voice search result and put it in the
                    // search text widget
                    MenuItem searchMenuItem = optionsMenu
                            .findItem(R.id.asus_conversation_list_fragment_options_menu_search);

                    if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
                        final SearchView searchView = (SearchView) searchMenuItem
                                .getActionView().findViewById(
                                        R.id.filter_search_action_bar_search_view);
                        ArrayList<String> matches = data
                                .getStringArrayListExtra("android.speech.extra.RESULTS");
                        if (matches.size() > 0) {
                            String commitText = matches.get(0);
                            searchView.setQuery(commitText, false);
                        }
                    }
                }
                break;
            }
            // resultCode is not checked for this code; the extras decide, and -1 as the default
            // thread id means no thread to refresh.
            case 500001:
                if (data == null) {
                    break;
                }
                boolean result =
                        data.getBooleanExtra("ASUS_CALLER_BLOCK_AND_TAG_RESULT", false);
                long threadId =
                        data.getLongExtra("ASUS_CALLER_BLOCK_THREAD_ID", -1);
                if (result) {
                    MmsLog.d("ConversationListFragment", "refreshMsgThreads id = " + threadId);
                    if (threadId != -1) {
                        // The recipients of that one thread are reloaded and the adapter redraws,
                        // so the row shows the new block or tag state.
                        Conversation.getByThreadId(getActivity(), threadId, false,
                                isPrivateMode()).refreshRecipientContacts();
                        listAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // On success the fragment switches to the private group: the cursor is dropped so
            // normal threads are not shown under the private label, a single reload message 102 is
            // queued, and the selection is cleared.
            case 500002:
                if (resultCode == Activity.RESULT_OK) {
                    // Select mode is set to true here, matching isPrivateMode() after the group
                    // switch; resetToAllGroup does the reverse.
                    listAdapter.setSelectMode(true);
                    setGroupType(R.string.group_type_private);
                    listAdapter.changeCursor(null);
                    mHandler.removeMessages(102);
                    mHandler.sendEmptyMessage(102);
                    setActiveThread(0);
                    needsReload = true;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        MmsLog.v("ConversationListFragment", "onAttach");

        super.onAttach(activity);
    }

    public void openEmptyThread() {
        // The activity's own intent is reused with its extras emptied, so a thread id or body from
        // the launch does not reach the new empty conversation; thread id 0 means a new
        // conversation.
        Intent intent = getActivity().getIntent();
        intent.replaceExtras(new Bundle());
        openThread(0, intent);
    }

    /**
     * configuration is changed
     *
     * @param newConfig config New configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MmsLog.v("ConversationListFragment", "onConfigurationChanged: " + newConfig);
        super.onConfigurationChanged(newConfig);

        // update the background while orientation changed
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            updateBackground(false);
        }

        // Title and button colours are read again because they come from the current
        // configuration.
        if (titleView != null) {
            titleView.setTextColor(MmsApp.getActionBarTitleColor(getActivity()));
        }

        if (newMessageButton != null) {
            newMessageButton.setColor(MmsApp.getStatusBarColor(getActivity()));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final Activity activity = getActivity();
        if (activity == null) {
            return super.onContextItemSelected(item);
        }

        // Handle the context menu of the wrapped view first
        // (ie. ConversationListItem).
        Cursor cursor = listAdapter.getCursor();
        if (cursor != null && cursor.getPosition() >= 0) {
            final Conversation conv = Conversation.fromCursor(activity, cursor, isPrivateMode());
            final long threadId = conv.getThreadId();
            switch (item.getItemId()) {
                case 0:
                    startDeleteThread(threadId, queryHandler);
                    break;
                case 1:
                    openThread(threadId, (Intent) null);
                    break;
                // Cases 2 and 3 use only the first recipient, so for a group thread they act on
                // that one contact.
                case 2:
                    startActivity(MessageUtils
                            .createViewContactIntent(conv.getRecipients().get(0)));
                    break;
                case 3:
                    startActivity(MessageUtils.createAddContactIntent(conv.getRecipients().get(0)
                            .getNumber()));
                    break;
                // Blocking applies only to threads with exactly one recipient; for group threads
                // this item does nothing.
                case 4: {
                    ContactList recipients = conv.getRecipients();
                    if (recipients.size() == 1) {
                        BlockListUtils.blockNumber(getActivity(), recipients.get(0), threadId);
                    }
                    break;
                }
                case 6:
                    new ConversationSender(getActivity(), threadId, isPrivateMode()).emailConversation();
                    break;
                // Cases 7 and 8 do nothing when DoItLater.isSupported returns false for this
                // activity.
                case 7:
                    if (DoItLater.isSupported(activity)) {
                        DoItLaterHelper.startDoItLaterForSend(activity, conv);
                    }
                    break;
                case 8:
                    if (DoItLater.isSupported(activity)) {
                        DoItLaterHelper.startDoItLaterForRetry(activity, conv);
                    }
                    break;
                case 9:
                    // The runnable works on the selected conversation behind a progress dialog
                    // that shows the backup_processing text.
                    new ProgressDialogController(getActivity()).runWithProgress(
                            new ConversationActionRunnable(this, conv), null, R.string.backup_processing);
                    break;
                default:
                    break;
            }
        }
        // Every path ends here, so the superclass result is returned even when an item was handled
        // above.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MmsLog.v("ConversationListFragment", "onCreate");

        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not
        // be called.
        setHasOptionsMenu(true);

        Window window = getActivity().getWindow();

        // let the soft keyboard not cover the content view
        int mode = window.getAttributes().softInputMode;

        // switch the adjust mode to resize, keeping the other mode bits
        if ((mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
            window.setSoftInputMode(mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // start watching the message draft status according to the file status
        if (draftObserver == null) {
            File draftFile = getActivity().getFileStreamPath("draft");
            if (!draftFile.exists()) {
                try {
                    draftFile.createNewFile();
                } catch (IOException e) {
                    // If creation fails the observer is still built for that path; only the error
                    // is logged.
                    MmsLog.e("ConversationListFragment", "Can't create draft file: " + e);
                }
            }
            draftObserver = new DraftFileObserver3(this, draftFile.getPath(),
                    FileObserver.CLOSE_WRITE);
        }
        // Watching starts on each onCreate and is stopped, with the observer released, in
        // onDestroy.
        draftObserver.startWatching();

        PackageVersionManager pvm = PackageVersionManager.getInstance(getActivity());
        pvm.refreshVersion(1);

        // Both receivers are registered here with this fragment as listener and unregistered in
        // onDestroyView.
        registerScreenReceiver();
        registerUserLeaveReceiver();
        MessageUtils.initDefaults(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is kept so onActivityResult can find the search item for voice input.
        optionsMenu = menu;
        inflater.inflate(R.menu.asus_conversation_list_fragment_options_menu, menu);
        menu.findItem(R.id.asus_conversation_list_fragment_options_menu_search)
                .setOnActionExpandListener(new SearchActionListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MmsLog.v("ConversationListFragment", "onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentview = inflater.inflate(R.layout.conversation_list_fragment, container, false);
        return fragmentview;
    }

    @Override
    public void onDestroy() {
        MmsLog.v("ConversationListFragment", "onDestroy");

        super.onDestroy();
        if (draftObserver != null) {
            draftObserver.stopWatching();
            draftObserver = null;
        }

        // The select mode is persisted before the cursor is dropped, so it survives after the
        // adapter is gone.
        if (listAdapter != null) {
            listAdapter.persistSelectMode();
            listAdapter.changeCursor(null);
        }
        // Free background bitmap
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    public void onDestroyView() {
        MmsLog.v("ConversationListFragment", "onDestroyView");

        super.onDestroyView();
        // Each listener is removed from its receiver before the receiver is unregistered from the
        // activity.
        if (screenReceiver != null) {
            screenReceiver.removeListener(this);
            getActivity().unregisterReceiver(screenReceiver);
        }

        if (userLeaveReceiver != null) {
            userLeaveReceiver.removeListener(this);
            getActivity().unregisterReceiver(userLeaveReceiver);
        }
    }

    @Override
    public void onDetach() {
        MmsLog.v("ConversationListFragment", "onDetach");

        super.onDetach();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // While the multi-select action mode is active, a click only toggles the row and reports
        // its checked state to the callback; no thread opens.
        if (mActionMode != null) {
            // In selection mode a click only changes the checked state of the item.
            actionModeCallback.onItemCheckedStateChanged(mActionMode, position, id,
                    l.isItemChecked(position));

        } else {
            Cursor cursor = (Cursor) getListView().getItemAtPosition(position);
            // The thread id from the cached row becomes the app-wide selected and draft thread
            // before the compose pane opens.
            long threadId = Conversation.cacheThread(getActivity(), cursor);
            MmsApp.setSelectedThreadId(threadId);
            MmsApp.setDraftThreadId(threadId);

            MmsLog.v("ConversationListFragment", "onListItemClick: pos=" + position + ", view=" + v + ", tid=" + threadId);

            Intent intent = getActivity().getIntent();
            // The launch intent is reused with empty extras, so extras such as thread_id or a body
            // from the original launch do not reach the thread picked here.
            intent.replaceExtras(new Bundle());
            openThread(threadId, intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; unknown ids return the superclass result from the default
        // branch.
        boolean r = true;

        switch (item.getItemId()) {
            case R.id.asus_conversation_list_fragment_options_menu_mark_all_read:
                Conversation.markAllConversationsAsRead(getActivity(), isPrivateMode());
                break;
            case R.id.asus_conversation_list_fragment_options_menu_delete_multiple_threads:
                // A boolean resource picks the delete style: multi-select action mode with the
                // new-message button hidden, or the confirmation path for all threads, where -1
                // means every thread.
                if (getResources().getBoolean(R.bool.enter_conversations_delete_choice)) {
                    startActionMode2();
                    setNewMessageButtonVisible(false);
                } else {
                    startDeleteThread(-1, getAsyncHandler());
                }
                break;
            case R.id.asus_conversation_list_fragment_options_menu_draft_messages: {
                // Each action that opens another screen clears forceLeavePrivMode first; onResume
                // sets it again on return.
                forceLeavePrivMode = false;
                final Activity activity = getActivity();
                activity.startActivityIfNeeded(new Intent(activity,
                        ConversationDraftListPad.class), -1);
                break;
            }
            case R.id.asus_conversation_list_fragment_options_menu_block_messages:
                forceLeavePrivMode = false;
                // The contacts package version picks the entry point: versions below 120010 get
                // the older block-list action with from_sms, newer ones the blocked-history action
                // with isMessage. In both cases a missing activity shows a toast instead of
                // crashing.
                if (PackageVersionManager.getInstance(getActivity()).getContactsInfo()
                        .getVersionCode() < 120010) {
                    try {
                        startActivity(new Intent("com.teltario.app.blocklist.LAUNCH")
                                .putExtra("from_sms", true));
                    } catch (ActivityNotFoundException e) {
                        MmsLog.e("ConversationListFragment", "ActivityNotFoundException for AsusContacts");
                        Toast.makeText(getActivity(), getResources().getString(
                                R.string.later_action_no_apps), Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        startActivity(new Intent("android.intent.action.ASUS_ENTER_BLOCKED_HISTORY")
                        .putExtra("isMessage", true));
                    } catch (ActivityNotFoundException e) {
                        MmsLog.e("ConversationListFragment", "ActivityNotFoundException for AsusContacts");
                        Toast.makeText(getActivity(), getResources().getString(
                                R.string.later_action_no_apps), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.asus_conversation_list_fragment_options_menu_preferences: {
                forceLeavePrivMode = false;
                Intent intent = new Intent(getActivity(), MessagingPreferenceActivity.class);
                getActivity().startActivityIfNeeded(intent, -1);
                break;
            }
            case R.id.asus_conversation_list_fragment_options_menu_reset_pin: {
                forceLeavePrivMode = false;
                Intent intent = new Intent();
                intent.setClass(getActivity().getApplicationContext(),
                        PrivatePinSettingActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.asus_conversation_list_fragment_options_menu_encourage_us: {
                forceLeavePrivMode = false;
                MessageUtils.openEncourageUs(getActivity());
                break;
            }
            case R.id.action_online_help: {
                forceLeavePrivMode = false;
                com.uservoice.uservoicesdk.n.dv(getActivity());
                break;
            }
            case R.id.asus_conversation_list_fragment_options_menu_cell_broadcast:
                forceLeavePrivMode = false;
                // The cell broadcast list is started by explicit component in a new task; if that
                // package is not installed, a toast says so.
                Intent intent_celbro = new Intent(Intent.ACTION_MAIN);
                intent_celbro.setComponent(new ComponentName("com.android.cellbroadcastreceiver",
                        "com.android.cellbroadcastreceiver.CellBroadcastListActivity"));
                intent_celbro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getActivity().startActivity(intent_celbro);
                } catch (ActivityNotFoundException e) {
                    MmsLog.e("ConversationListFragment", "ActivityNotFoundException for CellBroadcastListActivity");
                    MessageUtils.showToastMessage(MmsApp.getInstance().getResources().getString(R.string.apk_not_installed));
                }
                break;
            case R.id.asus_conversation_list_fragment_options_menu_zen_ui_family: {
                forceLeavePrivMode = false;
                // The analytics setting is copied to the launcher library before launch; any
                // exception from either call is printed and does not break the menu.
                try {
                    AnalyticsTracker tracker = AnalyticsTracker.getInstance(getActivity());
                    if (tracker != null) {
                        MmsLog.e("ConversationListFragment", "GAEnable = " + tracker.isEnabled());
                        ZenUiFamily.setGAEnable(tracker.isEnabled());
                    }
                    ZenUiFamily.launchZenUiFamily(getActivity(), Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        return r;
    }

    @Override
    public void onPause() {
        MmsLog.v("ConversationListFragment", "onPause");

        super.onPause();

        // Refreshes the launcher unread badge as the list leaves the foreground.
        UnreadBadgeUtils.updateBadge(MmsApp.getInstance().getBaseContext(), false, true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu can be prepared after the fragment is detached; without an activity no item is
        // changed.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final MenuItem deleteThreads = menu.findItem(R.id.asus_conversation_list_fragment_options_menu_delete_multiple_threads);
        final MenuItem draftMessages = menu.findItem(R.id.asus_conversation_list_fragment_options_menu_draft_messages);
        final MenuItem blockMessages = menu.findItem(R.id.asus_conversation_list_fragment_options_menu_block_messages);
        final MenuItem markAllRead = menu
                .findItem(R.id.asus_conversation_list_fragment_options_menu_mark_all_read);
        final MenuItem asusResertPinOnItem = menu
                .findItem(R.id.asus_conversation_list_fragment_options_menu_reset_pin);

        final MenuItem cellBroadcast = menu
                .findItem(R.id.asus_conversation_list_fragment_options_menu_cell_broadcast);
        final MenuItem preferences = menu
                .findItem(R.id.asus_conversation_list_fragment_options_menu_preferences);
        final MenuItem encourageUs = menu
                .findItem(R.id.asus_conversation_list_fragment_options_menu_encourage_us);
        final MenuItem onlineHelp = menu
                .findItem(R.id.action_online_help);
        final MenuItem zenUiFamily = menu
                .findItem(R.id.asus_conversation_list_fragment_options_menu_zen_ui_family);
        // The title comes from the library's resource id each time the menu is prepared.
        zenUiFamily.setTitle(getString(ZenUiFamily.getZenUiFamilyTitle()));

        // While search is expanded in ConversationListPad, every item looked up above is hidden
        // and disabled so only the search view stays.
        if (activity instanceof ConversationListPad
                && ((ConversationListPad) activity).isSearchExpanded()) {
            // hide all other operations
            deleteThreads.setVisible(false);
            deleteThreads.setEnabled(false);

            draftMessages.setVisible(false);
            draftMessages.setEnabled(false);

            blockMessages.setVisible(false);
            blockMessages.setEnabled(false);

            markAllRead.setVisible(false);
            markAllRead.setEnabled(false);

            asusResertPinOnItem.setVisible(false);
            asusResertPinOnItem.setEnabled(false);

            cellBroadcast.setVisible(false);
            cellBroadcast.setEnabled(false);

            preferences.setVisible(false);
            preferences.setEnabled(false);

            encourageUs.setVisible(false);
            encourageUs.setEnabled(false);

            onlineHelp.setVisible(false);
            onlineHelp.setEnabled(false);

            zenUiFamily.setVisible(false);
            zenUiFamily.setEnabled(false);
        } else {
            boolean isDefaultSms = MmsConfig.isDefaultSmsApp(MmsApp.getInstance().getApplicationContext());

            ListAdapter adapter = getListAdapter();
            // Deleting is offered only when this app is the default SMS app and the list has at
            // least one row.
            if (isDefaultSms
                    && adapter != null && adapter.getCount() > 0) {
                deleteThreads.setVisible(true);
                deleteThreads.setEnabled(true);

            } else {
                deleteThreads.setVisible(false);
                deleteThreads.setEnabled(false);

            }

            // The draft item follows MessageUtils.hasDraftItem, so it appears only while some
            // draft exists.
            boolean isDraftMenuVisible = MessageUtils.hasDraftItem();
            draftMessages.setVisible(isDraftMenuVisible);
            draftMessages.setEnabled(isDraftMenuVisible);

            // Block history is shown only on voice-capable devices for the primary user.
            if (MmsApp.getInstance().getTelephonyManager().isVoiceCapable()
                    && MmsConfig.isPrimaryUser(MmsApp.getInstance().getBaseContext())) {
                blockMessages.setVisible(true);
                blockMessages.setEnabled(true);
            } else {
                blockMessages.setVisible(false);
                blockMessages.setEnabled(false);
            }

            // The encourage-us item is hidden when the feature is not supported; otherwise this
            // branch does not change it.
            if (!MessageUtils.isEncourageUsSupported(MmsApp.getInstance().getBaseContext()) && encourageUs != null) {
                encourageUs.setVisible(false);
                encourageUs.setEnabled(false);
            }

            // The family item is hidden when DeviceUtils.checkCnSku() returns true.
            if (DeviceUtils.checkCnSku()) {
                if (zenUiFamily != null) {
                    zenUiFamily.setVisible(false);
                    zenUiFamily.setEnabled(false);
                }
            }

            // The unread counter in the custom action bar doubles as the unread flag: an empty
            // text means no unread threads, and mark-all-read is then hidden.
            TextView un
                    = (TextView) getActivity().getActionBar().getCustomView()
                            .findViewById(R.id.unread_conv_count);

            if (un != null) {
                MmsLog.v("ConversationListFragment", "unread messages=" + un.getText().toString());
            }
            if (isDefaultSms && un != null && !un.getText().toString().equals("")) {
                markAllRead.setVisible(true);
                markAllRead.setEnabled(true);
            } else {
                markAllRead.setVisible(false);
                markAllRead.setEnabled(false);
            }

            if (MessageUtils.isCellBroadcastEnabled()) {
                cellBroadcast.setVisible(true);
                cellBroadcast.setEnabled(true);
            } else {
                cellBroadcast.setVisible(false);
                cellBroadcast.setEnabled(false);
            }

            preferences.setVisible(true);
            preferences.setEnabled(true);

            // Reset PIN is made visible only while the private group is shown.
            if (isPrivateMode()) {
                asusResertPinOnItem.setVisible(true);
                asusResertPinOnItem.setEnabled(true);
            }
        }

    }

    @Override
    public void onResume() {
        MmsLog.d("ConversationListFragment", "onResume");

        super.onResume();

        // Invalidating makes onPrepareOptionsMenu run again, so the visibility rules above use the
        // state found on return.
        this.getActivity().invalidateOptionsMenu();

        // With true, the image is reloaded only if the background settings screen set the reset
        // flag while this list was not in front.
        updateBackground(true);
        forceLeavePrivMode = true;

        if (titleView != null) {
            titleView.setTextColor(MmsApp.getActionBarTitleColor(getActivity()));
        }

        if (newMessageButton != null) {
            newMessageButton.setColor(MmsApp.getStatusBarColor(getActivity()));
        }
    }

    @Override
    public void onStart() {
        MmsLog.v("ConversationListFragment", "onStart");
        super.onStart();

        TransactionHelper.cancelNotification(
                getActivity().getApplicationContext(), 239);

        // Added here and removed in onStop, so the fragment listens for busy-state changes only
        // while started.
        BusyStateManager.getInstance().addListener(this);

        // needsReload is set before message 102 is posted, and any queued 102 is removed so one
        // reload runs per start.
        needsReload = true;
        mHandler.removeMessages(102);
        mHandler.sendEmptyMessage(102);

        refreshListLater();

        if (listAdapter != null) {
            // On the first start setupListAdapter has already registered the observer; it is
            // unregistered first so the second registration does not throw.
            try {
                listAdapter.unregisterDataSetObserver(adapterObserver);
            } catch (IllegalStateException e) {
                // nothing
            }
            listAdapter.registerDataSetObserver(adapterObserver);
        }

        // A new layout listener is added on each start and removed in onStop, so only one is
        // attached at a time.
        layoutChangeListener = new LayoutChangeListener(this);
        getListView().addOnLayoutChangeListener(layoutChangeListener);

        // Visibility is recomputed on every start because the default SMS app can change while the
        // list is stopped.
        setupNewMessageButton();
    }

    @Override
    public void onStop() {
        MmsLog.d("ConversationListFragment", "onStop");

        // Queries 1701 and 1702 are cancelled before stopping so their results are not delivered
        // to a stopped list.
        if (layoutChangeListener != null) {
            getListView().removeOnLayoutChangeListener(layoutChangeListener);
        }
        cancelPendingQueries();
        super.onStop();

        BusyStateManager.getInstance().removeListener(this);

        // A null filter unbinds every visible row; the list selection and the contact cache are
        // then cleared.
        unbindThreadItems(null);
        MessageUtils.clearListSelection(null, getListView());
        Contact.invalidateCache();

        if (listAdapter != null) {
            try {
                listAdapter.unregisterDataSetObserver(adapterObserver);
            } catch (IllegalStateException e) {
                // nothing
            }
        }
    }

    /**
     * Called at the end of the user interaction when the user press the Home
     * button on the device.
     */
    public void onUserLeaveHint() {
        MmsLog.d("ConversationListFragment", "onUserLeaveHint() inPrivMode = " + isPrivateMode() + ", mForceLeavePrivMode = "
                + forceLeavePrivMode);

        if (isPrivateMode() && forceLeavePrivMode) {
        }
    }

    /**
     * If automatic deletion is already on, the check is marked as done right away; otherwise
     * ThreadLimitChecker runs on a new named background thread. synchronized keeps two calls on
     * this fragment from running this choice at the same time.
     */
    public synchronized void checkStorageLimits() {
        if (MessageDeleteLimit.isAutoDeleteEnabled(getActivity())) {
            MmsLog.d("ConversationListFragment", "recycler is already turned on");
            markCheckedMessageLimitShown();
        } else {
            new Thread(new ThreadLimitChecker(this),
                    "ConversationListPhone.runOneTimeStorageLimitCheckForLegacyMessages").start();
        }
    }

    /**
     * Shows the delete confirmation. A null threadIds means all conversations; otherwise the
     * plural text gets the count, so three ids give the confirm_delete_conversation quantity
     * string for 3. The listener handles the delete button and learns about the locked-message
     * choice.
     */
    public static void showDeleteDialog(final DeleteConfirmListener listener,
            final Collection<Long> threadIds, boolean displayLockedOption, Context context) {
        // Inflate and Initialize the Message TextView
        final View contents = View.inflate(context, R.layout.delete_thread_dialog_view, null);
        TextView msg = (TextView) contents.findViewById(R.id.message);
        if (threadIds == null) {
            msg.setText(R.string.confirm_delete_all_conversations);
        } else {
            // Show the number of threads getting deleted in the confirmation
            // dialog.
            int cnt = threadIds.size();
            msg.setText(context.getResources().getQuantityString(
                    R.plurals.confirm_delete_conversation, cnt,
                    cnt));
        }
        final CheckBox checkbox = (CheckBox) contents.findViewById(R.id.delete_locked);
        // When locked messages are not offered, the checkbox is gone and setLocked is not called.
        // Otherwise the listener starts with the checkbox's initial state and the click listener
        // keeps it updated.
        if (!displayLockedOption) {
            checkbox.setVisibility(View.GONE);
        } else {
            listener.setLocked(checkbox.isChecked());
            checkbox.setOnClickListener(new CheckBoxClickListener2(listener, checkbox));
        }

        // The negative button has no listener, so it only dismisses; cancelling also just
        // dismisses.
        new AlertDialog.Builder(context).setTitle(R.string.delete)
                .setCancelable(true)
                .setPositiveButton(R.string.delete, listener)
                .setNegativeButton(R.string.no, null)
                .setView(contents)
                .show();
    }

    /**
     * Wraps one thread id in a list for startDeleteThreads; -1 becomes null, meaning every thread.
     * Example: 42 gives [42].
     */
    public static void startDeleteThread(long threadId, AsyncQueryHandler queryHandler) {
        Collection<Long> threadIds;

        if (threadId != -1) {
            threadIds = new ArrayList<Long>();
            threadIds.add(Long.valueOf(threadId));
        } else {
            // delete all threads;
            threadIds = null;
        }

        startDeleteThreads(threadIds, queryHandler);
    }

    public static void startDeleteThreads(Collection<Long> threadIds,
            AsyncQueryHandler queryHandler) {
        // No delete runs here; this starts the asynchronous locked-message query with token 1802
        // on the given handler for the chosen ids, or for all threads when the collection is null.
        Conversation.startQueryHaveLockedMessages(
                queryHandler, threadIds, 1802, false);
    }

    /**
     * Runs the locked-messages query on the calling thread and reports whether it returned any
     * row; without an activity, or when the query returns no cursor, the result is false. The
     * cursor is closed in every case.
     */
    final boolean hasLockedThreads(String selection) {
        if (getActivity() == null) {
            MmsLog.e("ConversationListFragment", "hasLockedThreads activity is null, return");
        } else {
            boolean hasLockedThreads = false;
            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().query(
                        Telephony.MmsSms.CONTENT_LOCKED_URI,
                        Conversation.getProjection(),
                        selection, null, "date DESC");
                if (cursor != null) {
                    hasLockedThreads = cursor.getCount() > 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return hasLockedThreads;
        }
        return false;
    }

    /**
     * Each call moves message 101 to 500 ms later, so fast typing leaves one pending message.
     * Example: three keys 100 ms apart deliver 101 once, 500 ms after the last key. The filter
     * itself runs asynchronously and reports to filterListener.
     */
    final void filterConversations(String query) {
        if (listAdapter != null) {
            mHandler.removeMessages(101);
            mHandler.sendEmptyMessageDelayed(101, 500L);
            listAdapter.getFilter().filter(query, filterListener);
        }
    }

    /**
     * Rebuilds the per-thread unread counts from the unread query and then asks for a list reload.
     * A null cursor only logs; an empty threads cursor or empty unread cursor clears the counts; a
     * null unread cursor returns with the counts unchanged and no reload. Both cursors are closed
     * here, so the caller must not use the passed cursor afterwards.
     */
    final void handleThreadsCursor(Cursor cursor) {
        Cursor unreadCursor = null;
        try {
            if (cursor == null) {
                MmsLog.d("ConversationListFragment", "queryUnreadMessagesCount(): bad cursor data => return");
            } else {
                if (!cursor.moveToFirst()) {
                    // reset the unread counts
                    MmsLog.d("ConversationListFragment", "queryUnreadMessagesCount(): no results found for cursor" +
                            " => return");
                    Conversation.removeAllUnreadMessagesCount2();
                    // The empty case calls requestReload here and again below; because
                    // requestReload removes the queued message first, only one message 10 remains.
                    requestReload();
                } else {
                    unreadCursor = UnreadBadgeUtils.queryUnreadCursor(getActivity(),
                            isPrivateMode());

                    if (unreadCursor == null) {
                        return;
                    }
                    if (!unreadCursor.moveToFirst()) {
                        Conversation.removeAllUnreadMessagesCount2();
                        requestReload();
                        return;
                    }

                    // update the unread counts
                    int threadIdIdx = unreadCursor.getColumnIndex("thread_id");

                    // Old counts are removed before the loop so threads with no unread rows drop
                    // to zero, and the commit follows only after every row is added.
                    Conversation.removeAllUnreadMessagesCount2();
                    do {
                        // With the unread URI feature each row adds 1, so a thread's count is its
                        // number of rows; otherwise column 1 holds the count. Example: rows (7, 3)
                        // and (9, 1) give thread 7 three and thread 9 one without the feature, and
                        // one each with it.
                        Conversation.addUnreadMessagesCount2(
                                unreadCursor.getLong(threadIdIdx),
                                MessageFeatures.isUnreadUriSupported() ? 1 : unreadCursor.getInt(1));
                    } while (unreadCursor.moveToNext());
                    Conversation.commitUnreadMessagesCounts();
                }
                requestReload();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (StaleDataException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (unreadCursor != null && !unreadCursor.isClosed()) {
                unreadCursor.close();
            }

            if (this.reloadThread != null) {
                this.reloadThread = null;
            }
        }
    }

    final void setEmptyText(int id) {
        // Can be called from callbacks after the fragment is detached, so it returns when there is
        // no activity or the fragment is not added.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        ListView lv = getListView();
        if (lv != null) {
            View v = lv.getEmptyView();
            // Only a TextView empty view can show the message; any other view is left as it is.
            if (v instanceof TextView) {
                ((TextView) v).setText(id);
            }
        }
    }

    /**
     * Updates only the rows on screen, found through view tags made of a prefix and the thread id.
     * Example: tid 42 looks up "UnreadView42", "CounterView42" and so on. If no unread view with
     * that tag is found, nothing changes.
     */
    final void setUnreadCount(long tid, int n) {
        final ListView lv = getListView();
        final TextView unreadView = (TextView) lv.findViewWithTag("UnreadView" + tid);

        if (unreadView != null) {
            unreadView.setText(Integer.toString(n));
            unreadView.setVisibility(View.VISIBLE);

            // The counter view is hidden in favour of the unread count, and the sender, draft,
            // subject and date of the row switch to bold.
            final TextView counterView = (TextView) lv.findViewWithTag("CounterView" + tid);
            if (counterView != null) {
                counterView.setVisibility(View.GONE);
            }

            Typeface typefaceBlod = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            final TextView tvFrom = (TextView) lv.findViewWithTag("FromView" + tid);
            if (tvFrom != null) {
                tvFrom.setTypeface(typefaceBlod);
            }

            final TextView tvDraft = (TextView) lv.findViewWithTag("DraftView" + tid);
            if (tvDraft != null) {
                tvDraft.setTypeface(typefaceBlod);
            }

            final TextView tvSubjection = (TextView) lv.findViewWithTag("SubjectView" + tid);
            if (tvSubjection != null) {
                tvSubjection.setTypeface(typefaceBlod);
            }

            final TextView tvDate = (TextView) lv.findViewWithTag("DateView" + tid);
            if (tvDate != null) {
                tvDate.setTypeface(typefaceBlod);
            }
        }
    }

    /**
     * Only the children currently attached to the list are visited; with a null filter each one is
     * unbound, otherwise only rows whose thread id is in the collection.
     */
    final void unbindThreadItems(final Collection<Long> aFilter) {
        ListView lv = getListView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View child = lv.getChildAt(i);
            if (child instanceof ConversationListItem) {
                ConversationListItem item = (ConversationListItem) child;
                if (aFilter == null) {
                    item.unbind();
                } else {
                    long id = item.getConversation().getThreadId();
                    if (aFilter.contains(id)) {
                        item.unbind();
                    }
                }
            }
        }
    }

    /**
     * From the Intent, get the thread id of an existing conversation with messages or a draft.
     * Returns 0L when the intent leads to a new message.
     * @param intent the incoming intent
     * @return An existing threadId or 0L
     */
    private long getThreadIdFromIntent(Intent intent) {
        // Resolution order: the thread_id extra, then a conversations content URI in the data,
        // then existing conversations found by id, URI or the address extra. A conversation counts
        // as existing only when it has messages beyond blocked ones or has a draft.
        long threadId = 0L; // 0L means a new Conversation

        if (intent != null) {
            threadId = intent.getLongExtra("thread_id", 0L);
            Uri intentData = intent.getData();
            String address = intent.getStringExtra("address");
            MmsLog.d("ConversationListFragment", "threadId=" + threadId + " intentData=" + intentData
                    + " address=" + address);

            if (intentData != null) {
                try {
                    String str = intentData.toString();
                    if (str.indexOf("content://mms-sms/conversations/") != -1) {
                        threadId = Integer.valueOf(str.replaceAll("content://mms-sms/conversations/", ""));
                        MmsLog.d("ConversationListFragment", "from content://mms-sms/conversations/ threadId = " + threadId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // No positive id, no data and no address together mean a new message, which is 0.
            if (threadId <= 0 &&  intentData == null && TextUtils.isEmpty(address)) {
                MmsLog.d("ConversationListFragment", "is a New Message");
                threadId = 0L; // not existing
            } else {
                Conversation item = Conversation.getByThreadId(getActivity(), threadId, false,
                        isPrivateMode());
                // Example: 5 messages of which 5 are blocked and no draft leave 0, so this thread
                // does not count and the URI or address lookup is tried next.
                if (item != null && (item.getMessageCount() - item.getBlockMessageCount() > 0 || item.hasDraft())) {
                    MmsLog.d("ConversationListFragment", "isNewMessage threadId existed threadID=" + threadId);
                } else if (intentData != null) {
                    item = Conversation.getByUri(getActivity(), intentData, false, isPrivateMode());
                    if (item != null && (item.getMessageCount() - item.getBlockMessageCount() > 0 || item.hasDraft())) {
                        threadId = item.getThreadId();
                        MmsLog.d("ConversationListFragment", "isNewMessage intentData existed messages threadID=" + threadId);
                    }
                } else if (!TextUtils.isEmpty(address)) {
                    ContactList recipientsList = ContactList.getByNumbers(
                            address, false, true);
                    item = Conversation.getByRecipients(getActivity(), recipientsList, false,
                            isPrivateMode());
                    if (item != null && (item.getMessageCount() - item.getBlockMessageCount() > 0 || item.hasDraft())) {
                        threadId = item.getThreadId();
                        MmsLog.d("ConversationListFragment", "isNewMessage address existed messages threadID=" + threadId);
                    } else {
                        MmsLog.d("ConversationListFragment", "is a New Message");
                        threadId = 0L;
                    }
                }
            }
        }

        MmsLog.d("ConversationListFragment", (threadId == 0L ? "New Message" : "Already existed Message"));
        return threadId;
    }

    private void launchComposeNewMessage(Intent intent) {
        // The app-wide draft and selected thread ids are reset to 0 so no list row stays marked as
        // the open thread.
        MmsApp.draftThreadId = 0L;
        MmsApp.selectedThreadId = 0L;
        // The target is set by class name on the caller's intent; setFlags replaces any flags the
        // intent already had with NEW_TASK.
        intent.setClassName("com.teltario.message", "com.android.mms.ui.ComposeNewMessage");
        MmsLog.v("ConversationListFragment", "createComposeNewMessageActivity= " + intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Replaces any compose fragment with a new one for the thread in a single transaction. The
     * caller's intent is changed: unsent SMS text is added to it, and its extras become the new
     * fragment's arguments.
     */
    final void createComposeFragment(long threadId, Intent intent) {
        MmsLog.d("ConversationListFragment", "CreateComposeFragment++");

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        ComposeMessageFragment composeFragment = (ComposeMessageFragment) getFragmentManager()
                .findFragmentById(R.id.compose_message_fragment);

        if (composeFragment != null) {
            WorkingMessagePad workingMessage = composeFragment.getWorkingMessage();

            // carry the unsent text over to the new fragment
            if (workingMessage != null && !workingMessage.hasMmsFlags()) {
                final String body = workingMessage.getText().toString();
                intent.putExtra("sms_body", body);
            }

            MmsLog.v("ConversationListFragment", "mComposeFragment != null,remove it!");
            transaction.remove(composeFragment);
        }

        composeFragment = new ComposeMessageFragment(threadId, isPrivateMode());
        composeFragment.setArguments(intent.getExtras());
        composeFragment.setIntent(intent);

        transaction.add(R.id.compose_message_fragment,composeFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Committing while allowing state loss lets this run from onActivityCreated or after a
        // result, even once the activity state has been saved.
        transaction.commitAllowingStateLoss();

        MmsLog.d("ConversationListFragment", "CreateComposeFragment--");
    }

    /**
     * Closes the current compose fragment before another thread opens. If the fragment reports it
     * was cleared, or there is none, the callback gets true right away; if dismissAndSaveDraft
     * returns false, the callback is not called here.
     */
    private void clearComposeFragment(ResultCallback callback) {
        MmsLog.v("ConversationListFragment", "clearComposeMessageFragment");
        if (getFragmentManager() == null) {
            MmsLog.w("ConversationListFragment",
                    "clearComposeMessageFragment: getFragmentManager()==null, return");
        } else {
            ComposeMessageFragment composeFragment = (ComposeMessageFragment) getFragmentManager()
                    .findFragmentById(R.id.compose_message_fragment);
            boolean cleared;
            // With showPromptDialog false the dismiss step is skipped once and the flag returns to
            // true for the next call.
            if (composeFragment != null && showPromptDialog) {
                MmsLog.v("ConversationListFragment", "mComposeFragment != null && mShowPromptDialog");
                cleared = composeFragment.dismissAndSaveDraft(callback, false);
            } else {
                showPromptDialog = true;
                cleared = true;
            }
            if (cleared && callback != null) {
                callback.onResult(true);
            }
        }
    }

    public void openThread(long threadId, Intent intent) {
        MmsLog.v("ConversationListFragment", "openThread, threadId: " + threadId);
        if (getActivity() == null) {
            MmsLog.w("ConversationListFragment", "openThread: getActivity()==null, return");
        } else if (threadId == 0 && intent != null
                && intent.getBooleanExtra("exit_on_sent", false)) {
            String action = "android.intent.action.ComposeNewMessage";
            intent.setAction(action);
            intent.setClassName("com.teltario.message", "com.android.mms.ui.ComposeNewMessage");
            startActivity(intent);
        } else {
            setActiveThread(threadId);

            // The selection changes first; IntentDialogCallback gets the thread id and intent and
            // receives the result once the old compose fragment is cleared.
            clearComposeFragment(new IntentDialogCallback(this, threadId, intent));

            View compoese_message_fragment_main = getActivity()
                    .findViewById(R.id.compose_message_fragment_main);
            // The compose container is made visible only if this layout has one.
            if (compoese_message_fragment_main != null) {
                compoese_message_fragment_main.setVisibility(View.VISIBLE);
            }
        }
    }

    final void markCheckedMessageLimitShown() {
        MmsLog.v("ConversationListFragment", "markCheckedMessageLimit");

        // Relies on prefs from onActivityCreated; apply writes asynchronously, so a read right
        // after returns true from memory.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("checked_message_limits", true);
        editor.apply();
    }

    private void registerScreenReceiver() {
        // Listens for screen on and off; onScreenStatusChange receives the state.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver();
        screenReceiver.addListener(this);
        getActivity().registerReceiver(screenReceiver, filter);
    }

    private void registerUserLeaveReceiver() {
        // Listens for an action defined by this app; onUserLeave2 is the listener method.
        final IntentFilter filter = new IntentFilter("com.teltario.message.action.userleave");
        userLeaveReceiver = new UserLeaveReceiver();
        userLeaveReceiver.addListener(this);
        getActivity().registerReceiver(userLeaveReceiver, filter);
    }

    /**
     * Removing before sending merges a burst of reload requests into one message 10.
     */
    private void requestReload() {
        if (reloadHandler != null) {
            reloadHandler.removeMessages(10);
            reloadHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Returns whether the background image should be reloaded. A call from onResume (true) with
     * the reset flag false returns false and writes nothing; any other call sets the flag to false
     * with a synchronous commit and returns true.
     */
    private boolean clearBackgroundPref(Context context, boolean callBySavedPreferenceChangeListener) {
        SharedPreferences preferences = context.getSharedPreferences(
                "PREF_MESSAGE_BACKGROUND", Context.MODE_PRIVATE);

        if (callBySavedPreferenceChangeListener == true) {
            boolean pref = preferences.getBoolean(
                    ComposeMessageBackgroundSettingsActivity.getConversationListResetKey(context), false);

            if (pref == false) {
                return false;
            }
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ComposeMessageBackgroundSettingsActivity.getConversationListResetKey(context), false);
        editor.commit();

        return true;
    }

    /**
     * Restores the theme drawables on the list and empty views, dark or light by the dark-mode
     * setting; the views behind them also show these when no custom image is set.
     */
    private void updateBackgroundColors() {
        // it is different with item background
        View pConversationListLayout = getActivity().findViewById(R.id.conversation_list_holo);
        View pSecondBackgroundLayout = getActivity().findViewById(R.id.empty);

        if (MmsConfig.isDarkModeEnabled(getActivity())) {
            pConversationListLayout.setBackgroundResource(R.drawable.asus_bg_line_dark);
            pSecondBackgroundLayout.setBackgroundResource(R.drawable.asus_bg_line_dark);
        } else {
            pConversationListLayout.setBackgroundResource(R.drawable.asus_bg_line);
            pSecondBackgroundLayout.setBackgroundResource(R.drawable.asus_bg_line);
        }
    }

    protected ConversationListQueryHandler getAsyncHandler() {
        return queryHandler;
    }

    /**
     * Posts the empty-view update to the list's queue so it runs after the current layout pass;
     * nothing is posted while the activity is finishing or missing.
     */
    public void refreshListLater() {
        Activity activity = getActivity();
        if (null != activity && !activity.isFinishing() && null != getListView()) {
            getListView().post(new EmptyViewLayoutUpdater(this));
        }
    }

    /**
     * Starts the list queries on queryHandler under the same tokens that cancelPendingQueries
     * cancels. A launch from the block list asks only for the blocked conversation of the intent's
     * thread; otherwise the unread query (1702, read=0) and the full query (1701) start, and the
     * adapter's select mode follows private mode.
     */
    protected void startAsyncQuery() {
        MmsLog.v("ConversationListFragment", "startAsyncQuery");
        try {
            if (getActivity().getIntent().getBooleanExtra("from_blocklist", false)) {
                MmsLog.v("ConversationListFragment", "startAsyncQuery from blocklist");
                Conversation.startQueryForBlockedConversation(queryHandler,
                        1701,
                        getThreadIdFromIntent(getActivity().getIntent()));
            } else {
                Conversation.startQuery(queryHandler, 1702,
                        "read=0", isPrivateMode());
                Conversation.startQueryForAll(queryHandler, 1701,
                        isPrivateMode(), false, false, getActivity());
                ((ConversationListAdapter) getListAdapter()).setSelectMode(isPrivateMode());
            }
        } catch (SQLiteException e) {
            // SQLite errors are passed to SqliteWrapper.checkSQLiteException with the activity
            // instead of being thrown to the caller.
            SqliteWrapper.checkSQLiteException(getActivity(), e);
        }
    }

    private void cancelPendingQueries() {
        if (queryHandler != null) {
            queryHandler.cancelOperation(1701);
            queryHandler.cancelOperation(1702);
        }
    }

    /**
     * Replaces the action bar title with a custom view that holds the title, the unread counter
     * and the group label. initGroupTypes runs first because the dropdown adapter uses
     * groupLabels.
     */
    private void setupActionBar() {
        mActionBar = getActivity().getActionBar();

        initGroupTypes();

        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        // A zero-size icon keeps the home button enabled while nothing is drawn for it.
        mActionBar.setIcon(R.drawable.zero_width_zero_height);

        View actionBarView = View.inflate(mActionBar.getThemedContext(),
                R.layout.conversation_list_actionbar, null);

        // inflate custom action bar
        unreadCountView = (TextView) actionBarView.findViewById(R.id.unread_conv_count);
        titleContainer = actionBarView.findViewById(R.id.action_bar_title_container);
        titleView = (TextView) actionBarView.findViewById(R.id.action_bar_title);
        groupTypeView = (TextView) actionBarView.findViewById(R.id.group_type);

        groupSpinner = new GroupTypeDropdown(this, getActivity());

        // set custom actionBar, there is a dropdown below
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(actionBarView,
                new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL));

        final DropdownSpinnerAdapter spinnerAdapter =
                new DropdownSpinnerAdapter(getActivity().getBaseContext(), groupLabels);
        groupSpinner.setAdapter(spinnerAdapter);

        // Tapping the title area shows the group dropdown built from the same labels.
        titleContainer.setOnClickListener(new ShowPopupOnClickListener(this, spinnerAdapter));

        boolean showVipOnly = getActivity().getIntent().getBooleanExtra("showVipOnly", false);

        // setGroupType writes to groupTypeView, so this can run only after the view is found
        // above.
        if (showVipOnly) {
            setGroupType(R.string.group_type_vip_L);
        }
    }

    private void initGroupTypes() {
        allGroupLabel = getString(R.string.group_type_all_L);
        vipGroupLabel = getString(R.string.group_type_vip_L);
        privateGroupLabel = getString(R.string.group_type_private);

        // Compatible devices get All, VIP and Private; others get only All, so index 0 is All in
        // both cases.
        if (MessageFeatures.isDeviceCompatible()) {
            groupLabels = new String[] {
                    allGroupLabel, vipGroupLabel, privateGroupLabel
            };
            groupTypeIds = new int[] {
                    R.string.group_type_all_L, R.string.group_type_vip_L,
                    R.string.group_type_private
            };
        } else {
            groupLabels = new String[] {
                allGroupLabel
            };
            groupTypeIds = new int[] {
                R.string.group_type_all_L
            };
        }
    }

    /**
     * Replaces the adapter. The old one loses this fragment's observer first, and the new one
     * starts without a cursor until the queries deliver one.
     */
    private void setupListAdapter() {
        if (listAdapter != null) {
            try {
                listAdapter.unregisterDataSetObserver(adapterObserver);
            } catch (IllegalStateException e) {
                // nothing
            }
        }

        listAdapter = new ConversationListAdapter(getActivity(), null);
        listAdapter.setOnContentChangedListener(adapterListener);

        listAdapter.registerDataSetObserver(adapterObserver);

        listAdapter.setFilterQueryProvider(new ConversationFilterQueryProvider(this));
        // The fragment's ListView forwards row clicks to onListItemClick only once the adapter is
        // set through setListAdapter.
        setListAdapter(listAdapter); //important to let listAdapter invoke onListItemClick

        // The adapter also works as the recycler listener for rows that scroll off the list.
        getListView().setRecyclerListener(listAdapter);
    }

    /**
     * 0 clears the selection; the adapter gets the id only once it exists.
     */
    protected void setActiveThread(long threadId) {
        MmsLog.d("ConversationListFragment", "origin mActiveThreadId = " + activeThreadId + " compose thread id = "
                + threadId);
        activeThreadId = threadId;

        if (listAdapter != null) {
            MmsLog.d("ConversationListFragment", "setItemChecked");
            listAdapter.setSelectedId(activeThreadId);
        }
    }

    @Override
    public void onDraftChanged(boolean needToResume, final long threadId,
            final boolean readerLockedOnly) {
        // The update is posted to queryHandler, so it runs on the looper of the thread that
        // created the handler in onActivityCreated rather than on the calling thread.
        queryHandler.post(new DraftChangedRunnable2(this, threadId, readerLockedOnly));
    }

    @Override
    public boolean onActionItemSelected(ActionMode mode, final MenuItem item,
            final HashSet<Long> selected) {

        // Delete with a non-empty selection hands a copy of the set to LockedThreadsCheckTask, so
        // later changes to the live selection do not reach the running task; an empty selection
        // only ends the action mode. Other items return false.
        switch (item.getItemId()) {
            case R.id.delete:
                if (selected.size() > 0) {
                    final HashSet<Long> selected2 = (HashSet<Long>) selected.clone();
                    new LockedThreadsCheckTask(this, selected2).execute();
                } else {
                    mode.finish();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onScreenStatusChange(boolean bScreenOn) {
        MmsLog.d("ConversationListFragment", "onScreenStatusChange() inPrivMode = " + isPrivateMode() + ", on = "
                + bScreenOn);
        if (!bScreenOn && isPrivateMode()) {
        }
    }

    protected ActionMode startActionMode2() {
        // Earlier check marks are cleared so the new multi-select mode starts with no rows chosen.
        getListView().clearChoices();
        mActionMode =
                ((Activity) getActivity()).startActionMode(actionModeCallback);
        return mActionMode;
    }

    public void setNewMessageButtonVisible(boolean visible) {
        if (null != newMessageButton) {
            if (visible) {
                newMessageButton.setVisibility(View.VISIBLE);
            } else {
                // GONE also frees the button's layout space while the multi-select mode is shown.
                newMessageButton.setVisibility(View.GONE);
            }
        }
    }

    protected boolean isPrivateMode() {
        return groupType == R.string.group_type_private;
    }

    /**
     * Requires setupActionBar to have run, since it writes the label into groupTypeView.
     */
    protected void setGroupType(int id) {
        groupType = id;
        groupTypeView.setText(getResources().getString(id));
    }

    @Override
    public void onUserLeave2() {
        MmsLog.d("ConversationListFragment", "onUserLeave() inPrivMode = " + isPrivateMode());

        if (isPrivateMode()) {
        }
    }

    /**
     * Go to the private group; shows the pin screen first.
     */
    final boolean launchPrivatePinActivity() {
        boolean res = false;
        Intent intent = new Intent();
        intent.setAction("com.teltario.message.intent.action.private_pin");

        try {
            if (!PinPrefs.hasPin(getActivity())) {
                listAdapter.changeCursor(null);
                setEmptyText(R.string.loading_conversations);
            }
            startActivityForResult(intent, 500002);
            res = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reverses the private switch: the All group, select mode false, no cursor, the loading text,
     * one queued reload message 102 and no selected thread.
     */
    protected void resetToAllGroup() {
        setGroupType(R.string.group_type_all_L);
        listAdapter.setSelectMode(isPrivateMode());
        listAdapter.changeCursor(null);
        setEmptyText(R.string.loading_conversations);
        mHandler.removeMessages(102);
        mHandler.sendEmptyMessage(102);
        setActiveThread(0);
    }

    protected void setupNewMessageButton() {
        // Looked up in the activity layout on each start; the click listener opens a new message,
        // and the button shows only while this app is the default SMS app.
        newMessageButton = (FloatingActionButton) getActivity().findViewById(R.id.conversation_new_message_view);
        newMessageButton.setOnClickListener(new ComposeNewMessageClickListener(this));

        setNewMessageButtonVisible(MmsConfig.isDefaultSmsApp(MmsApp.getInstance().getApplicationContext()));
    }
}

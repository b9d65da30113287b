package com.android.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.transaction.MessagingNotification;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.ConversationSender;
import com.android.mms.util.DoItLaterUtils;
import com.android.mms.util.DraftCache;
import com.android.mms.util.Log;
import com.android.mms.util.Recycler;
import com.android.mms.util.SmsBackupUtils;
import com.android.mms.util.ThreadDeletionUtils;
import com.android.mms.widget.MmsWidgetProvider;
import com.teltario.laterhandle.DoItLaterHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Phone conversation list. It runs two async queries (all threads and unread threads), filters for
 * VIP contacts, and drives thread deletion through a locked-message check, a confirmation dialog,
 * a delayed progress dialog and cache cleanup.
 */
public class ConversationListPhone extends BaseListActivity implements
        ConversationListMultipleDeletionModeChangedListener,
        IccCardStatusReceiver.IccCardStatusChangeListener,
        DraftCache.OnDraftChangedListener {
    private static final String TAG = "ConversationListPhone";

    /**
     * Tokens route async results in onQueryComplete and onDeleteComplete, so each must stay
     * distinct.
     */
    protected static final int THREAD_LIST_QUERY_TOKEN       = 1701;
    protected static final int UNREAD_THREADS_QUERY_TOKEN    = 1702;
    private static final int DELETE_CONVERSATION_TOKEN      = 1801;
    private static final int HAVE_LOCKED_MESSAGES_TOKEN     = 1802;
    private static final int DELETE_OBSOLETE_THREADS_TOKEN  = 1803;

    protected static final int EVENT_ASUS_ADDTOBLOCKLIST = 500001;

    private static final int MENU_DELETE = 0;
    private static final int MENU_VIEW = 1;
    private static final int MENU_VIEW_CONTACT = 2;
    private static final int MENU_VIEW_ADD_UNKNOWN_CONTACT = 3;
    private static final int MENU_ADD_TO_BLOCKLIST = 4;
    private static final int MENU_CONVERSATION_SEND = 6;
    private static final int REPLY_LATER = 7;
    private static final int FINISH_CAPTURED_LATER = 8;

    private String GROUP_ALL;
    private String GROUP_VIP;

    private static final int EVENT_START_THREAD_LIST_QUERY = 101;
    private static final int EVENT_SHOWING_PROGRESS_DIALOG = 102;
    private static final int EVENT_DELAYED_SHOW_PROGRESS_DIALOG = 103;
    public static final int EVENT_DELETING_CONVERSATION_POST_PROCESS = 104;
    private static final int EVENT_DISMISSING_PROGRESS_DIALOG = 105;
    public static final int EVENT_NOTIFY_DATA_CHANGED_UNREAD_COUNT = 10;

    public static final String BUNDLE_KEY_LONG_DELAYED_SHOWING_MILLISECONDS = "BUNDLE_KEY_LONG_DELAYED_SHOWING_MILLISECONDS";
    public static final String BUNDLE_KEY_BOOLEAN_ALL_THREADS_DELETED = "BUNDLE_KEY_BOOLEAN_ALL_THREADS_DELETED";
    public static final String BUNDLE_KEY_LONG_ARRAY_DELETED_THREADS = "BUNDLE_KEY_LONG_ARRAY_DELETED_THREADS";

    protected ThreadListQueryHandler mQueryHandler;
    protected ConversationListAdapter mListAdapter;
    protected ModeCallback mModeCallback;
    private DraftFileObserver mDraftFileObserver = null;
    private IccCardStatusReceiver mIccCardReceiver;

    private boolean mDoOnceAfterFirstQuery;
    private int mSavedFirstVisiblePosition = AdapterView.INVALID_POSITION;
    private int mSavedFirstItemOffset;
    private String[] mGroupTypeString;
    private int[] mGroupTypeStringID;
    private int mCurrentGroupTypeStringID = R.string.all_message;
    private TextView mUnreadConvCount;
    private Thread mUpdateUnreadThread = null;
    private int mAllUnreadCount = 0;
    protected ActionBar mActionBar;
    protected View mActionBarView;
    protected TextView mActionBarTitle;
    protected View mActionBarTitleContainer;
    protected TextView mGroupType;
    protected GroupTypeDropdownPopup mGroupTypeDropdownPopup;
    protected ActionMode mActionMode = null;

    Handler mSmsBackupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // SMS backup succeeded
                    Log.d(TAG, "EVENT_SMS_BACKUP_SUCCESS");

                    SmsBackupUtils.displaySmsBackupSuccessful(getActivityMySelf());

                    break;
                case 0: // draft cache needs updating
                    Log.d(TAG, "EVENT_UPDATE_DRAFT_CACHE");
                    DraftCache.getInstance().refresh();
                    break;
                default:
                    break;
            }
        }
    };

    Handler mGenralHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_NOTIFY_DATA_CHANGED_UNREAD_COUNT:
                    Log.d(TAG, "[mGenralHandler] EVENT_NOTIFY_DATA_CHANGED_UNREAD_COUNT");

                    // Runs on the main thread and reads counts back from Conversation for each
                    // unread thread. A failure for one thread is logged and the loop goes on to
                    // the next.
                    int unreadMessageCount = 0;
                    Long[] unreadKeyArray = Conversation.getUnreadMessageKeyArray();
                    int unreadCountSize = 0;
                    if (unreadKeyArray != null) {
                        unreadCountSize = unreadKeyArray.length;
                        for (int index = 0; index < unreadCountSize; ++index) {
                            if (getListView() != null) {
                                unreadMessageCount = 0;
                                try {
                                    unreadMessageCount = Conversation.getUnreadMessagesCount(unreadKeyArray[index]);
                                } catch (Exception e) {
                                    Log.e(TAG, "[mGenralHandler] exception= " + e);
                                }
                                if (unreadMessageCount > 0) {
                                    updateItemsView(unreadKeyArray[index], unreadMessageCount);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finds the row views by tags built as prefix plus thread id; these must match the tags the
     * list items set. Only rows currently attached to the list are found, so off-screen rows are
     * left alone. Nothing changes unless the unread-count view for that thread exists.
     */
    private void updateItemsView(long threadId, int unreadCount) {
        TextView unreadCountContainer = null;
        TextView message_view = null;
        unreadCountContainer = (TextView) getListView()
                .findViewWithTag("UnreadView" + threadId);
        if (unreadCountContainer != null) {
            unreadCountContainer.setText(Integer
                    .toString(unreadCount));
            unreadCountContainer.setVisibility(View.VISIBLE);
            message_view = (TextView) getListView()
                    .findViewWithTag("CounterView" + threadId);
            if (message_view != null) {
                message_view.setVisibility(View.GONE);
            }
            Typeface typeface_heavy = Typeface
                    .create(Typeface.DEFAULT, Typeface.BOLD);
            TextView from_view = (TextView) getListView()
                    .findViewWithTag("FromView" + threadId);
            if (from_view != null) {
                from_view.setTypeface(typeface_heavy);
            }

            TextView draft_view = (TextView) getListView()
                    .findViewWithTag("DraftView" + threadId);
            if (draft_view != null) {
                draft_view.setTypeface(typeface_heavy);
            }

            TextView subject_view = (TextView) getListView()
                    .findViewWithTag("SubjectView" + threadId);
            if (subject_view != null) {
                subject_view.setTypeface(typeface_heavy);
            }

            TextView date_view = (TextView) getListView()
                    .findViewWithTag("DateView" + threadId);
            if (date_view != null) {
                date_view.setTypeface(typeface_heavy);
            }
        }
    }

    private final ConversationListAdapter.OnContentChangedListener mContentChangedListener =
            new ConversationListAdapter.OnContentChangedListener() {
        @Override
        public void onContentChanged(ConversationListAdapter adapter) {
            // Removing the pending query before re-sending with a 150 ms delay collapses a burst
            // of content changes into one requery.
            mHandler.removeMessages(EVENT_START_THREAD_LIST_QUERY);
            mHandler.sendEmptyMessageDelayed(EVENT_START_THREAD_LIST_QUERY, 150);
        }
    };

    private Handler mHandler = new Handler() {
        private ProgressDialog mProgressDialog;

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case EVENT_START_THREAD_LIST_QUERY:
                setListEmptyViewText(R.string.no_conversations);
                startAsyncQuery();
                break;
            // Deletion progress flow. This message only builds the dialog; showing it is a
            // separate delayed message. Cancelling that delayed message before it fires means a
            // short delete never shows the dialog. For example, with the 500 ms delay used on
            // confirm, a delete that finishes after 300 ms removes the pending show, and nothing
            // appears.
            case EVENT_SHOWING_PROGRESS_DIALOG:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    break;
                }
                mProgressDialog = new ProgressDialog(getActivityMySelf());
                String deleteConversationMessage = getString(R.string.deleting_messages);
                mProgressDialog.setMessage(deleteConversationMessage);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);

                long delayedShowDialogMilliseconds = 0;
                Bundle bundle = msg.peekData();
                if (bundle != null) {
                    delayedShowDialogMilliseconds = bundle.getLong(BUNDLE_KEY_LONG_DELAYED_SHOWING_MILLISECONDS, 0L);
                }

                removeMessages(EVENT_DELAYED_SHOW_PROGRESS_DIALOG);
                sendEmptyMessageDelayed(EVENT_DELAYED_SHOW_PROGRESS_DIALOG, delayedShowDialogMilliseconds);
                break;
            case EVENT_DELAYED_SHOW_PROGRESS_DIALOG:
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
                break;
            // The cache reset depends on the scope of the delete. Deleting everything
            // reinitialises the whole contact cache. Otherwise only recipients of the deleted
            // threads are evicted. Both resets run before the conversation reinit and the requery
            // below.
            case EVENT_DELETING_CONVERSATION_POST_PROCESS:
                Bundle data = msg.peekData();
                if (data != null) {
                    Activity self = getActivityMySelf();
                    boolean allThreadsDeleted = data.getBoolean(BUNDLE_KEY_BOOLEAN_ALL_THREADS_DELETED, false);
                    if (allThreadsDeleted) {
                        Contact.init(self);
                    } else {
                        long [] threadIds = data.getLongArray(BUNDLE_KEY_LONG_ARRAY_DELETED_THREADS);
                        if (threadIds == null) {
                            break;
                        }
                        for (long threadId : threadIds) {
                            Conversation conversation = Conversation.get(self, threadId, false);
                            if (conversation != null) {
                                ContactList contacts = conversation.getRecipients();
                                for (Contact contact : contacts) {
                                    contact.removeFromCache();
                                }
                            }           
                        }
                    }

                    Conversation.init(self);
                    // Posted rather than run inline, so the obsolete-thread cleanup starts after
                    // this message; the runnable reschedules itself while a draft is being saved.
                    post(mDeleteObsoleteThreadsRunnable);
                    MessagingNotification.nonBlockingUpdateNewMessageIndicator(self, -2L, false, false);
                    MessagingNotification.nonBlockingUpdateSendFailedNotification(self);

                    removeMessages(EVENT_START_THREAD_LIST_QUERY);
                    sendEmptyMessage(EVENT_START_THREAD_LIST_QUERY);

                    MmsWidgetProvider.notifyDatasetChanged(getApplicationContext());

                    // The pending delayed show is cancelled before dismissing. Otherwise a show
                    // queued behind this message could pop the dialog up after deletion has
                    // already finished.
                    removeMessages(EVENT_DELAYED_SHOW_PROGRESS_DIALOG);
                    removeMessages(EVENT_DISMISSING_PROGRESS_DIALOG);
                    sendEmptyMessage(EVENT_DISMISSING_PROGRESS_DIALOG);
                }
                break;
            case EVENT_DISMISSING_PROGRESS_DIALOG:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    };

    private final View.OnKeyListener mThreadListKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_DEL: {
                    long id = getListView().getSelectedItemId();
                    // getSelectedItemId() is negative when nothing is selected. Passing -1 to
                    // confirmDeleteThread would mean "all threads", so only positive ids go
                    // through. The key is consumed either way.
                    if (id > 0) {
                        confirmDeleteThread(id, mQueryHandler);
                    }
                    return true;
                }
                }
            }
            return false;
        }
    };

    private final View.OnCreateContextMenuListener mConvListOnCreateContextMenuListener =
        new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            Cursor cursor = mListAdapter.getCursor();
            // Both the menu and onContextItemSelected read whichever row the adapter cursor is
            // positioned on. A cursor with no current row shows no menu.
            if (cursor == null || cursor.getPosition() < 0) {
                return;
            }

            final Conversation conv = Conversation.from(getActivityMySelf(), cursor);
            final ContactList recipients = conv.getRecipients();

            if (recipients.size() == 0) {
                menu.setHeaderTitle(R.string.empty_recipient_list);
            } else {
                menu.setHeaderTitle(recipients.formatNames(","));
            }

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (recipients.size() == 1) {
                if (recipients.get(0).existsInDatabase()) {
                    menu.add(0, MENU_VIEW_CONTACT, 0,
                            R.string.menu_view_contact);
                } else {
                    String contactsName = MessageUtils
                            .getContactsString(getActivityMySelf());
                    if (null != contactsName) {
                        menu.add(
                                0,
                                MENU_VIEW_ADD_UNKNOWN_CONTACT,
                                0,
                                getString(R.string.view_to_contacts_string,
                                        contactsName));
                    } else {
                        menu.add(0, MENU_VIEW_ADD_UNKNOWN_CONTACT, 0,
                                R.string.menu_add_to_contacts);
                    }
                }
            }
            if (MmsConfig.isSmsEnabled(getActivityMySelf())) {
                menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
            }

            if (recipients.size() == 1) {
                // The block-list lookup runs off the main thread. The item is added disabled first
                // and enabled only when the number is not already blocked.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... position) {
                        String number = recipients.get(0).getNumber();
                        if (MmsConfig.isCallGuardOn(ConversationListPhone.this)) {
                            return BlockListUtils.isMessageBlockedByTagOrSpam(ConversationListPhone.this, number, null);
                        } else {
                            return BlockListUtils.isMessageBlockedByNumber(ConversationListPhone.this, number);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        menu.add(0, MENU_ADD_TO_BLOCKLIST, 0, R.string.add_to_blocklist);
                        menu.findItem(MENU_ADD_TO_BLOCKLIST).setEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(Boolean blocked) {
                        // The item is looked up again because the menu may no longer hold it when
                        // the lookup finishes.
                        if (menu.findItem(MENU_ADD_TO_BLOCKLIST) != null) {
                            if (!blocked) {
                                menu.findItem(MENU_ADD_TO_BLOCKLIST).setEnabled(true);
                            }
                        }
                    }
                }.execute();
            }
            Context self = v.getContext();
            boolean bIsMMS = conv.isConversationTypeMMS(self, conv.getThreadId());
            Log.d(TAG, "enable send out => " + !bIsMMS);
            // Sending a copy is offered only for a single recipient in a conversation that is not
            // MMS.
            if (recipients.size() == 1 && !bIsMMS) {
                menu.add(0, MENU_CONVERSATION_SEND, 0, R.string.send_group_copy);
            }
            // A conversation with a draft offers "finish later"; one without offers "reply later".
            if (DoItLaterHelper.isDoItLaterSupported(self)) {
                if (conv.hasDraft()) {
                    menu.add(0, FINISH_CAPTURED_LATER, 0, R.string.finish_capture_later_notification_title);
                } else {
                    menu.add(0, REPLY_LATER, 0, R.string.reply_capture_later_notification_title);
                }
            }
        }
    };

    private final Runnable mDeleteObsoleteThreadsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mDeleteObsoleteThreadsRunnable getSavingDraft(): " +
                    DraftCache.getInstance().getSavingDraft());
            // Polls every 100 ms until the draft save finishes. removeCallbacks first keeps at
            // most one retry pending, however often this is triggered.
            if (DraftCache.getInstance().getSavingDraft()) {
                // We're still saving a draft. Try again shortly. We don't want to delete
                // any threads out from under the draft.
                Log.d(TAG, "mDeleteObsoleteThreadsRunnable saving draft, trying again");
                mHandler.removeCallbacks(mDeleteObsoleteThreadsRunnable);
                mHandler.postDelayed(mDeleteObsoleteThreadsRunnable, 100);
            } else {
                Log.d(TAG, "mDeleteObsoleteThreadsRunnable calling asyncDeleteObsoleteThreads");
                // Completion arrives in onDeleteComplete under DELETE_OBSOLETE_THREADS_TOKEN,
                // which then posts mDetectMissingThreadsRunnable. So missing-thread detection
                // always follows a finished cleanup.
                Conversation.asyncDeleteObsoleteThreads(mQueryHandler,
                        DELETE_OBSOLETE_THREADS_TOKEN);
            }
        }
    };

    private final Runnable mDetectMissingThreadsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mDetectMissingThreadsRunnable getSavingDraft(): " +
                    DraftCache.getInstance().getSavingDraft());
            Log.d(TAG, "mDetectMissingThreadsRunnable calling asyncDetectMissingThreads");
            Conversation.asyncDetectMissingThreads();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Both shared thread ids are reset to 0 each time this activity is created.
        MmsApp.mDraftThreadId = 0L;
        MmsApp.mSelectedThreadId = 0L;
        if (MmsApp.isTablet(getActivityMySelf())) {
        if(2 != MmsApp.getNowScreen()) {
            Log.d(TAG, "User press home key and DDS");
            MmsApp.setIsDDS(true);
            MmsApp.setLastScreen(1);
            MmsApp.setNowScreen(2);
        } else {
            Log.d(TAG, "User not press home key and DDS");
        }
        } else {
           Log.d(TAG, "Not DDS case");
           MmsApp.setNowScreen(1);
        }
        MmsApp.dumpDDSInfo("ConversationListPhone");
        // When the stored screen value is 2, the activity hands off to ConversationListPad in a
        // cleared new task and finishes. None of the list setup below runs, so mQueryHandler and
        // the adapter stay null for this instance.
        if(MmsApp.getNowScreen() == 2
                && MmsApp.getLastScreen() == 1
                && MmsApp.sIsDDS) {
            MmsApp.setIsDDS(false);
            Intent intent = new Intent(this, ConversationListPad.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d(TAG, "Is DDS Moving to Pad CL");
            startActivity(intent);
            finish();

        } else if (MmsApp.getNowScreen() == 2) {
            Log.d(TAG, "We may press home and DDS in "
                    + "other Activity, Now Moving to Pad CL now");
            Intent intent = new Intent(this, ConversationListPad.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            initContentView();

            MmsApp.updateStatusActionBarBackgroundView(this, false, R.color.actionbar_normal_bg);
            mQueryHandler = new ThreadListQueryHandler(getContentResolver());

            ListView listView = getListView();

            setListOnCreateContextMenuListener(listView);
            listView.setOnKeyListener(mThreadListKeyListener);

            mModeCallback = new ModeCallback(this);

            // Tell the list view which view to display when the list is empty

            listView.setEmptyView(findViewById(R.id.empty));

            initListAdapter();

            setupActionBar();

            setTitle(R.string.app_label);

            mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean checkedMessageLimits = mPrefs.getBoolean(CHECKED_MESSAGE_LIMITS, false);
            Log.v(TAG, "checkedMessageLimits: " + checkedMessageLimits);
            // The storage-limit check runs once; markCheckedMessageLimit stores the flag when it
            // completes. mPrefs must be assigned before the check, since marking uses it.
            if (!checkedMessageLimits) {
                runOneTimeStorageLimitCheckForLegacyMessages();
            }

            // -1 equals AdapterView.INVALID_POSITION, meaning there is no scroll position to
            // restore after the first query.
            if (savedInstanceState != null) {
                mSavedFirstVisiblePosition = savedInstanceState.getInt("last_list_pos", -1);
                mSavedFirstItemOffset = savedInstanceState.getInt("last_list_offset", 0);
            } else {
                mSavedFirstVisiblePosition = -1;
                mSavedFirstItemOffset = 0;
            }

            // Watch the draft file; each finished write triggers a cleanup of obsolete threads.
            if (mDraftFileObserver == null) {
                // The observer is given a path that exists, creating an empty file if needed. A
                // failed create is only logged, and watching still starts.
                File draftFile = getFileStreamPath("draft");
                if (!draftFile.exists()) {
                    try {
                        draftFile.createNewFile();
                    } catch (IOException e) {
                        Log.e(TAG, "Can't create draft file: " + e);
                    }
                }
                mDraftFileObserver = new DraftFileObserver(draftFile.getPath(), FileObserver.CLOSE_WRITE);
            }
            mDraftFileObserver.startWatching();
        }
    }

    protected void initContentView() {
        setContentView(R.layout.conversation_list_screen);
    }

    protected void setListOnCreateContextMenuListener(ListView listView) {
        listView.setOnCreateContextMenuListener(mConvListOnCreateContextMenuListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("last_list_pos", mSavedFirstVisiblePosition);
        outState.putInt("last_list_offset", mSavedFirstItemOffset);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        MmsApp.getApplication().dumpMemoryInfo(TAG);

        mIccCardReceiver = new IccCardStatusReceiver(this);
        registerReceiver(mIccCardReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        mIccCardReceiver.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save the scroll position so that we can restore it when we're resumed, and the
        // query has finished.
        ListView listView = getListView();
        // The saved position is the first visible row plus its top offset. For example, row 12
        // scrolled 40 px above the top is restored by setSelectionFromTop(12, -40).
        mSavedFirstVisiblePosition = listView.getFirstVisiblePosition();
        View child = listView.getChildAt(0);
        mSavedFirstItemOffset = (child == null) ? 0 : child.getTop();

        // Pairs with the registration in onResume. Nulling the field keeps a second pause from
        // unregistering twice.
        if (mIccCardReceiver != null) {
            unregisterReceiver(mIccCardReceiver);
            mIccCardReceiver.removeListener(this);
            mIccCardReceiver = null;
        }
    }

    protected void setupActionBar() {
        mActionBar = getActionBar();

        getGroupTypeData();

        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        mActionBarView = View.inflate(mActionBar.getThemedContext(), R.layout.conversation_list_action_bar, null);
        mUnreadConvCount = (TextView) mActionBarView.findViewById(R.id.unreadConvCount);
        mActionBarTitleContainer = mActionBarView.findViewById(R.id.actionbar_title_container);
        mActionBarTitle = (TextView) mActionBarView.findViewById(R.id.actionbar_title);
        mGroupType = (TextView) mActionBarView.findViewById(R.id.actionbar_subtitle);
        mGroupTypeDropdownPopup = new GroupTypeDropdownPopup(this);

        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(mActionBarView, new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL));

        final GroupTypeAdapter groupTypeAdapter = new GroupTypeAdapter(getBaseContext(), mGroupTypeString);

        mGroupTypeDropdownPopup.setAdapter(groupTypeAdapter);

        mActionBarTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = groupTypeAdapter.getCount();
                if (count > 0) {
                    mGroupTypeDropdownPopup.show();
                }
            }
        });

        // When only VIPs are shown, the filter starts on the VIP group, which the thread query
        // then applies.
        if (MmsApp.sShowVipOnly) {
            mCurrentGroupTypeStringID = R.string.vip_message;
            mGroupType.setText(GROUP_VIP);
        }

    }

    private void getGroupTypeData(){
        GROUP_ALL = getString(R.string.all_message);
        GROUP_VIP = getString(R.string.vip_message);

        // Parallel arrays: the same index gives a display label and its resource id. The popup
        // relies on this order.
        mGroupTypeString = new String[]{
                GROUP_ALL,
                GROUP_VIP};
        mGroupTypeStringID = new int[]{
                R.string.all_message,
                R.string.vip_message};
    }

    private void initListAdapter(){
        newListAdapter();
        mListAdapter.setOnContentChangedListener(mContentChangedListener);
        setListAdapter(mListAdapter);
        getListView().setRecyclerListener(mListAdapter);
    }

    protected void newListAdapter() {
        mListAdapter = new ConversationListAdapter(this, null);
    }

    /**
     * Checks to see if the number of MMS and SMS messages are over the limits for the
     * recycler. If so, it will prompt the user with a message and point them to the
     * setting to manually turn on the recycler.
     */
    public synchronized void runOneTimeStorageLimitCheckForLegacyMessages() {
        if (Recycler.isAutoDeleteEnabled(this)) {
            Log.v(TAG, "recycler is already turned on");
            // The recycler is already turned on. We don't need to check anything or warn
            // the user, just set the flag to indicate we've checked for the limits and return.
            markCheckedMessageLimit();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Recycler.checkForThreadsOverLimit(getActivityMySelf())) {
                    Log.v(TAG, "checkForThreadsOverLimit TRUE");
                    // Don't show the warning if the activity is gone.
                    mHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                        if (getActivityMySelf() != null) {
                            Intent nowLimitedActivity = new Intent(getActivityMySelf(),
                                    WarnOfStorageLimitsActivity.class);
                            startActivity(nowLimitedActivity);
                        } else {
                            Log.v(TAG, "Activity=null,we dont start WarnOfStorageLimitsActivity");
                        }
                    }}, 2000);
                } else {
                    Log.v(TAG, "checkForThreadsOverLimit silently turning on recycler");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markCheckedMessageLimit();
                    }
                });
            }
        }, "ConversationListPhone.runOneTimeStorageLimitCheckForLegacyMessages").start();


    }

    // We don't want to show the "are you running out of space" dialog more than once
    // in the lifetime of the app, so set a shared pref when we show it. One of the rare
    // times we'll show the dialog more than once is when the user clears the app's data.
    private SharedPreferences mPrefs;
    private static final String CHECKED_MESSAGE_LIMITS = "checked_message_limits";

    private void markCheckedMessageLimit() {
        Log.v(TAG, "markCheckedMessageLimit");
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(CHECKED_MESSAGE_LIMITS, true);
        editor.apply();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        mHandler.removeMessages(EVENT_START_THREAD_LIST_QUERY);
        mHandler.sendEmptyMessage(EVENT_START_THREAD_LIST_QUERY);
    }

    /**
     * Set in onStop and cleared in onStart. onQueryComplete checks it to discard late results.
     */
    private boolean stoped = false; // add to prevent cursor leakage

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        stoped = false;

        MessagingNotification.cancelNotification(getApplicationContext(), 239);

        DraftCache.getInstance().addOnDraftChangedListener(this);

        // Re-armed on every start, so marking conversations seen and the obsolete-thread cleanup
        // run after the first query of each start.
        mDoOnceAfterFirstQuery = true;
        mHandler.removeMessages(EVENT_START_THREAD_LIST_QUERY);
        mHandler.sendEmptyMessage(EVENT_START_THREAD_LIST_QUERY);

        // The contact cache is invalidated only when Conversation is not loading threads.
        if (!Conversation.loadingThreads()) {
            Contact.invalidateCache();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");

        super.onStop();

        stoped = true;
        DraftCache.getInstance().removeOnDraftChangedListener(this);
        Contact.clearListener();
        Contact.dumpListeners();

        if(MmsApp.isTablet(getActivityMySelf()))
            MmsApp.setNowScreen(2);
        else
           MmsApp.setNowScreen(1);
        
        if((MmsApp.getNowScreen() == 2
                && MmsApp.getLastScreen() == 2) 
                || (MmsApp.getNowScreen() == 2
                && MmsApp.getLastScreen() == 1)) {
             MmsApp.setIsDDS(true);
            MmsApp.setLastScreen(1);
        }

        MmsApp.getApplication().dumpMemoryInfo(TAG);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (mDraftFileObserver != null) {
            mDraftFileObserver.stopWatching();
            mDraftFileObserver = null;
        }
        if (mListAdapter != null) {
            mListAdapter.uncheckClick();
            // changeCursor(null) closes the adapter's current cursor.
            mListAdapter.changeCursor(null);
        }

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }    
    }

    @Override
    public void onDraftChanged(final long threadId, final boolean hasDraft) {
        // Run notifyDataSetChanged() on the main thread.
        mQueryHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Log.isLoggable("Mms:app", android.util.Log.VERBOSE)) {
                    log("onDraftChanged: threadId=" + threadId + ", hasDraft=" + hasDraft);
                }
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Two queries with separate tokens: unread threads ("read=0") feed the action bar count, and
     * all threads feed the list. onQueryComplete tells them apart by token.
     */
    protected void startAsyncQuery() {
        try {
            Conversation.startQuery(mQueryHandler, UNREAD_THREADS_QUERY_TOKEN, "read=0");
            Conversation.startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(this, e);
        }
    }

    private void setListEmptyViewText(int resId) {
        ListView listView = getListView();
        if (listView != null) {
            View emptyView = listView.getEmptyView();
            if (emptyView instanceof TextView) {
                ((TextView)emptyView).setText(resId);
            }
        }

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.conversation_list_menu, menu);

        // Hide the cell broadcast entry unless the platform enables it and its app is available
        MenuItem item = menu.findItem(R.id.action_cell_broadcasts);
        if (item != null) {
            // The cell broadcast entry shows only when the platform boolean resource exists and is
            // true, and the receiver package is not disabled. getApplicationEnabledSetting throws
            // IllegalArgumentException when the package is absent, which also hides it.
            int resId = Resources.getSystem().getIdentifier("config_cellBroadcastAppLinks", "bool", "android");
            boolean enable = false;
            if (resId != 0) {
                enable = getResources().getBoolean(resId);

                if (enable) {
                    try {
                        PackageManager pm = getPackageManager();
                        if (pm.getApplicationEnabledSetting("com.android.cellbroadcastreceiver")
                                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            enable = false;
                        }
                    } catch (IllegalArgumentException ex) {
                        enable = false;
                    }
                }
            }
            if (!enable) {
                item.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemselectDeleteSMS = menu.findItem(R.id.action_select_delete);
        if (itemselectDeleteSMS != null && mListAdapter != null) {
            itemselectDeleteSMS.setVisible(mListAdapter.getCount() > 0);
        } else {
            if (itemselectDeleteSMS == null) {
                Log.w(TAG, "item was null");
            } else {
                Log.w(TAG, "mListAdapter was null");
            }
        }

        MenuItem item_draftList =
                (MenuItem) menu.findItem(R.id.action_draftList);
        if (item_draftList != null) {
            item_draftList.setVisible(MessageUtils.hasDraftItem());
        }

        MenuItem item_test =
            (MenuItem) menu.findItem(R.id.action_dumpdb);
        if (item_test != null) {
            item_test.setVisible(false);
        }

        // An empty count text is what a null setText from the unread query leaves, meaning zero
        // unread conversations.
        if (mUnreadConvCount != null && mUnreadConvCount.getText().toString().equals("")) {
            MenuItem item_unreadListMarkAsRead =
                    (MenuItem) menu.findItem(R.id.action_markAllAsRead);
            if (item_unreadListMarkAsRead != null) {
                item_unreadListMarkAsRead.setVisible(false);
            }
        } else {
            MenuItem item_unreadListMarkAsRead =
                    (MenuItem) menu.findItem(R.id.action_markAllAsRead);
            if (item_unreadListMarkAsRead != null) {
                item_unreadListMarkAsRead.setVisible(true);
            }
        }

        MenuItem markAllAsReadItem = menu.findItem(R.id.action_markAllAsRead);
        MenuItem composeItem = menu.findItem(R.id.action_compose_new);
        MenuItem deleteMessageItem = menu.findItem(R.id.action_select_delete);
        MenuItem restoreItem = menu.findItem(R.id.action_sms_restore);

        // This block runs last and decides the final visibility of mark-all-as-read, overriding
        // the unread-count check above.
        if (MmsConfig.isSmsEnabled(this)) {
            if (composeItem != null) {
                composeItem.setEnabled(true);
            }
            if (markAllAsReadItem != null) {
                markAllAsReadItem.setVisible(true);
            }
            if (deleteMessageItem != null) {
                deleteMessageItem.setVisible(true);
            }
            if (restoreItem != null) {
                restoreItem.setVisible(true);
            }
        } else {
            if (composeItem != null) {
                composeItem.setEnabled(false);
            }
            if (markAllAsReadItem != null) {
                markAllAsReadItem.setVisible(false);
            }
            if (deleteMessageItem != null) {
                deleteMessageItem.setVisible(false);
            }
            if (restoreItem != null) {
                restoreItem.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onSearchRequested() {
        startFilterSearchActivity();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_compose_new:
        	MmsApp.mDraftThreadId = 0L;
        	MmsApp.mSelectedThreadId = 0L;
            createNewMessage();
            break;
        case R.id.action_search:
            startFilterSearchActivity();
            return true;
        case 5:
        case R.id.action_markAllAsRead:
            Conversation.markAllConversationsAsRead(getActivityMySelf());
            break;
        case R.id.action_draftList:
            startActivityIfNeeded(new Intent(this, ConversationDraftList.class), -1);
            break;
        case R.id.action_sim_management: {
            startActivity(new Intent("com.teltario.app.blocklist.LAUNCH").putExtra("from_sms", true));
            break;
        }
        case R.id.action_settings:
            startActivityIfNeeded(new Intent(this, MessagingPreferenceActivity.class), -1);
            break;
        case R.id.action_select_delete:
            if (getResources().getBoolean(R.bool.config_show_multi_delete_mode)) {
                startMultipleDeletionMode();
            } else {
                // -1 asks to delete every thread.
                confirmDeleteThread(-1, mQueryHandler);
            }
            break;
        case R.id.action_sms_restore:
            SmsBackupUtils.launchSmsRestoreDialog(this, mSmsBackupHandler);
            break;
        case R.id.action_sms_backup:
            SmsBackupUtils.launchSmsBackupSettingsDialog(this, mSmsBackupHandler);
            break;
        case R.id.action_dumpdb:
            Log.dumpInternalTables(this);
            break;
        case R.id.action_cell_broadcasts:
            Intent cmasIntent = new Intent(Intent.ACTION_MAIN);
            cmasIntent.setComponent(new ComponentName(
                    "com.android.cellbroadcastreceiver",
                    "com.android.cellbroadcastreceiver.CellBroadcastListActivity"));
            cmasIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(cmasIntent);
            } catch (ActivityNotFoundException ignored) {
                Log.e(TAG, "ActivityNotFoundException for CellBroadcastListActivity");
            }
            return true;
            default:
            return true;
        }
        // Cases that break return false; search, cell broadcasts and unknown ids return true.
        return false;
    }

    protected ActionMode startMultipleDeletionMode() {
        getListView().clearChoices();
        mActionMode = startActionMode(mModeCallback);
        return mActionMode;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // While the multi-select action mode is active, taps update the selection instead of
        // opening the thread.
        if (mActionMode != null) {
            mModeCallback.onItemCheckedStateChanged(mActionMode, position, id, l.isItemChecked(position));
        } else {
            long tid = Conversation.from(this, (Cursor) getListView().getItemAtPosition(position)).getThreadId();
            MmsApp.setSelectedThreadId(tid);
            MmsApp.setDraftThreadId(tid);
            Log.d(TAG, "onListItemClick: pos=" + position + ", view=" + v + ", tid=" + tid);
            openThread(tid);
        }
    }

    protected void createNewMessage() {
        startActivity(ComposeMessageActivity.createIntent(this, 0));
    }

    protected void openThread(long threadId) {
        Intent intent = ComposeMessageActivity.createIntent(this, threadId);
        startActivity(intent);
    }

    public static Intent createAddContactIntent(String address) {
        // address must be a single recipient
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        if (Telephony.Mms.isEmailAddress(address)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, address);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Cursor cursor = mListAdapter.getCursor();
        if (cursor != null && cursor.getPosition() >= 0) {
        	final Conversation conv = Conversation.from(getActivityMySelf(), cursor);
            long threadId = conv.getThreadId();
            switch (item.getItemId()) {
                case MENU_DELETE:
                    confirmDeleteThread(threadId, mQueryHandler);
                    break;
                case MENU_VIEW:
                    openThread(threadId);
                    break;
                case MENU_VIEW_CONTACT: {
                    Contact contact = conv.getRecipients().get(0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, contact.getUri());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intent);
                    break;
                }
                case MENU_VIEW_ADD_UNKNOWN_CONTACT:
                    startActivity(createAddContactIntent(conv.getRecipients().get(0)
                            .getNumber()));
                    break;
                case MENU_ADD_TO_BLOCKLIST: {
                    ContactList recipients = conv.getRecipients();
                    if (recipients.size() == 1) {
                        BlockListUtils.confirmAddToBlockList(getActivityMySelf(), recipients.get(0), conv.getThreadId());
                    }
                    break;
                }
                case MENU_CONVERSATION_SEND:
                    new ConversationSender(this, threadId).sendConversation();
                    break;
                case REPLY_LATER:
                    if (DoItLaterHelper.isDoItLaterSupported(this)) {
                        DoItLaterUtils.replyLater(this, conv);
                    }
                    break;
                case FINISH_CAPTURED_LATER:
                    if (DoItLaterHelper.isDoItLaterSupported(this)) {
                        DoItLaterUtils.finishLater(this, conv);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged" + newConfig);
        super.onConfigurationChanged(newConfig);

        Log.v(TAG, "onConfigurationChanged: " + newConfig);

        MmsApp.updateStatusActionBarBackgroundView(this, false, R.color.actionbar_normal_bg);
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem, HashSet<Long> selectedThreadIds) {
        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                // An empty selection deletes nothing, but the action mode still ends.
                if (selectedThreadIds.size() > 0) {
                    confirmDeleteThreads(selectedThreadIds, mQueryHandler);
                }
                actionMode.finish();
                return true;
            default:
                return false;
        }
    }

    private Cursor mCursor = null;
    private final class ThreadListQueryHandler extends Conversation.ConversationQueryHandler {
        public ThreadListQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Results that arrive after onStop are closed and dropped rather than handed to the
            // adapter, so a stopped activity holds no cursor.
            if (stoped) {
                Log.w(TAG, "activity stoped, close the cursor");
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // Keeps the latest query cursor so onDestroy can close it if still open.
            mCursor = cursor;
            switch (token) {
                case THREAD_LIST_QUERY_TOKEN:
                    Log.d(TAG, "THREAD_LIST_QUERY_TOKEN");
                    String cursorColumnNames[] = cursor.getColumnNames();
                    int cursorColumnIndexOfRecipentIds = cursor.getColumnIndex("recipient_ids");

                    // VIP filter. Each row is kept when at least one recipient is a VIP contact;
                    // rows with no recipients are dropped. Every column is copied through
                    // getString, so the filtered cursor holds strings even where the source column
                    // was numeric. The source cursor is closed and replaced.
                    if (mCurrentGroupTypeStringID == R.string.vip_message) {
                        MatrixCursor newCursor = new MatrixCursor(cursorColumnNames);
                        if (cursor.moveToFirst()) {
                            do {
                                boolean isVip = false;
                                String recipientIds = cursor.getString(cursorColumnIndexOfRecipentIds);
                                ContactList contactList = ContactList.getByIds(recipientIds, false);
                                int contactCursor = 0;
                                int contactCounts = contactList.size();
                                if (contactCounts > 0) {
                                    while (!isVip && contactCursor < contactCounts) {
                                        Contact contact = contactList.get(contactCursor);
                                        isVip = isVip || contact.isVip();
                                        if (isVip) {
                                            break;
                                        }
                                        contactCursor++;
                                    }
                                }

                                if (isVip) {
                                    Object[] rows = new Object[cursorColumnNames.length];
                                    for (int i = 0; i < cursorColumnNames.length; i++) {
                                        rows[i] = cursor.getString(i);
                                    }
                                    newCursor.addRow(rows);
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        cursor = newCursor;
                    }
                	mListAdapter.changeCursor(cursor);
                	if (mListAdapter.getCount() == 0 ) {
                		setListEmptyViewText(R.string.empty_conversation_list);
                	}

                    // One-time work after the first list load of each start: mark all
                    // conversations seen and queue the obsolete-thread cleanup.
                    if (mDoOnceAfterFirstQuery) {
                        mDoOnceAfterFirstQuery = false;
                        Conversation.markAllConversationsAsSeen(getApplicationContext());
                        // Delete obsolete threads now that the thread list is loaded.
                        mHandler.post(mDeleteObsoleteThreadsRunnable);
                        Conversation.markAllConversationsAsSeen(getApplicationContext());
                    }
                    // The saved scroll position is applied once and then reset, so later requeries
                    // do not jump the list.
                    if (mSavedFirstVisiblePosition != AdapterView.INVALID_POSITION) {
                        // Restore the list to its previous position.
                        getListView().setSelectionFromTop(mSavedFirstVisiblePosition, mSavedFirstItemOffset);
                        mSavedFirstVisiblePosition = AdapterView.INVALID_POSITION;
                    }
                    break;
                case UNREAD_THREADS_QUERY_TOKEN: {
                    Log.d(TAG, "UNREAD_THREADS_QUERY_TOKEN");
                    int unreadConvCount = 0;
                    if (cursor != null) {
                        unreadConvCount = cursor.getCount();
                        Log.d(TAG, "onQueryComplete(): UNREAD_THREADS_QUERY_TOKEN, count=" + unreadConvCount);

                        boolean enableUpdateUnreadMessagesCount = getResources().getBoolean(R.bool.config_enable_update_unread_messages_count);
        
                        if (enableUpdateUnreadMessagesCount) {
                            // Ownership of the unread cursor passes to the worker thread, which
                            // closes it in its finally block. Only one worker runs at a time;
                            // mUpdateUnreadThread is cleared when the worker ends.
                            final Cursor unreadCursor = cursor;
                            if (mUpdateUnreadThread == null) {
                                mUpdateUnreadThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        queryUnreadMessagesCount(unreadCursor);
                                    }
                                }, "queryUnreadMessagesCount");
                                mUpdateUnreadThread.start();
                            } else {
                                cursor.close();
                            }
                        } else {
                            cursor.close();
                        }
                    }

                    if (mUnreadConvCount != null) {
                        // If unreadConvCount is zero, we'll use null instead.
                        // A null string in the text view will be hidden. We don't
                        // need to tell the user we have zero unread conversations.
                        String unreadConvCountStr = unreadConvCount > 0 ? Integer.toString(unreadConvCount) : null;
                        mUnreadConvCount.setText(unreadConvCountStr);
                    }
                    break;
                }
                case HAVE_LOCKED_MESSAGES_TOKEN: {
                    // The cookie is the collection passed to confirmDeleteThreads; null means all
                    // threads.
                    @SuppressWarnings("unchecked")
                        Collection<Long> threadIds = (Collection<Long>)cookie;
                    boolean haveLockedMessages = (cursor != null && cursor.getCount() > 0);

                    Log.d(TAG, "HAVE_LOCKED_MESSAGES_TOKEN");

                    ThreadDeletionUtils.showConfirmDialog(mConfirmDeleteThreadDialogListener, threadIds, haveLockedMessages, getActivityMySelf());

                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                }
                default:
                    Log.e(TAG, "onQueryComplete called with unknown token " + token);
            }

        }

        @Override
        protected void onDeleteComplete(final int token, final Object cookie, final int result) {
            // The superclass completion runs on a new worker thread. The token-specific follow-up
            // is then posted to the main thread through mHandler, so the UI and handler state are
            // only touched there.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ThreadListQueryHandler.super.onDeleteComplete(token, cookie, result);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (token) {
                            case DELETE_CONVERSATION_TOKEN:
                                Log.d(TAG, "DELETE_CONVERSATION_TOKEN");
                                if (cookie == null) {
                                    Message message = mHandler.obtainMessage(EVENT_DELETING_CONVERSATION_POST_PROCESS);
                                    // A null cookie marks a delete-all request, so post-processing
                                    // resets the whole contact cache. Per-thread deletes report
                                    // through onThreadsDeleteListener instead.
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(BUNDLE_KEY_BOOLEAN_ALL_THREADS_DELETED, true);
                                    message.setData(bundle);
                                    message.sendToTarget();
                                }
                                break;
                            case DELETE_OBSOLETE_THREADS_TOKEN:
                                Log.d(TAG, "onQueryComplete finished DELETE_OBSOLETE_THREADS_TOKEN");
                                Log.d(TAG, "DELETE_OBSOLETE_THREADS_TOKEN");
                                mHandler.post(mDetectMissingThreadsRunnable);
                                break;
                            }
                        }
                    });
                }
            }); 
            thread.start();
        }
    }

    private void queryUnreadMessagesCount(Cursor cursor) {
        Cursor unreadCursor = null;
        try {
            if (cursor == null) {
                Log.d(TAG, "queryUnreadMessagesCount(): bad cursor data => return");
                return;
            }
            // An empty unread-thread cursor clears all stored per-thread counts and reports zero.
            if (!cursor.moveToFirst()) {
                Log.d(TAG, "queryUnreadMessagesCount(): no results found for cursor => return");
                Conversation.removeAllUnreadMessagesCount();
                sendUpdateUnReadMessage(0);
                return;
            } else {
                // Now we can get unread messages count by their thread Id
                unreadCursor = getContentResolver().query(
                        Uri.parse(Telephony.MmsSms.CONTENT_URI + "unreadMessagesCount"), null,
                        null, null, "date DESC");
            }

            int idx = unreadCursor.getColumnIndex("thread_id");
            int unreadMessageCurrentCount = unreadCursor.getCount();
            // The per-thread unread table is rebuilt only when the total unread row count changes.
            // For example, 5 before and 7 now rebuilds it; 7 and 7 leaves it as is.
            if (mAllUnreadCount != unreadMessageCurrentCount) {
                mAllUnreadCount = unreadMessageCurrentCount;
                Conversation.removeAllUnreadMessagesCount();
                if (unreadCursor.moveToFirst()) {
                    do {
                        Conversation.addUnreadMessagesCount(unreadCursor.getLong(idx));
                    } while (unreadCursor.moveToNext());
                }
                Conversation.updateUnreadMessagesCount();
                sendUpdateUnReadMessage(unreadMessageCurrentCount);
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
            if (mUpdateUnreadThread != null) {
                mUpdateUnreadThread = null;
            }
        }
    }

    private void sendUpdateUnReadMessage (int unreadCount) {
        if (mGenralHandler != null) {
            // Pending updates are dropped first, so a burst of recounts produces one UI refresh.
            mGenralHandler.removeMessages(EVENT_NOTIFY_DATA_CHANGED_UNREAD_COUNT);
            Message message
                = Message.obtain(mGenralHandler,
                        EVENT_NOTIFY_DATA_CHANGED_UNREAD_COUNT);
            message.arg1 = unreadCount;
            message.sendToTarget();
        }
    }

    /**
     * Triggers obsolete-thread cleanup each time the draft file is closed after writing.
     */
    private class DraftFileObserver extends FileObserver {
        public DraftFileObserver(String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int event, String path) {
            if ((event & FileObserver.CLOSE_WRITE) > 0) {
                Log.d(TAG, "DraftFileObserver onEvent CLOSE_WRITE");
                // FileObserver events arrive on its own thread. The cleanup is moved to the main
                // thread, and the pending copy is removed first so rapid writes queue only one
                // run.
                mHandler.removeCallbacks(mDeleteObsoleteThreadsRunnable);
                mHandler.post(mDeleteObsoleteThreadsRunnable);
            }
        }
    }

    private class ModeCallback implements View.OnClickListener, AbsListView.MultiChoiceModeListener,
    CheckableRelativeLayout.OnCheckedListener {
       private TextView mSelectedConvCount;
        private HashSet<Long> mSelectedThreadIds;
        private ConversationListMultipleDeletionModeChangedListener mChangeListener;
        private View mMultiSelectActionBarView;
        private View mViewAllSelect = null;
        private CheckBox mCheckButtonAllSelect = null;
        private CheckableRelativeLayout mAllSelectionBar;

        public ModeCallback(ConversationListMultipleDeletionModeChangedListener listener) {
            mChangeListener = listener;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getMenuInflater();
            // The selection set exists only while the mode is active: created here and set to null
            // in onDestroyActionMode.
            mSelectedThreadIds = new HashSet<Long>();
            inflater.inflate(R.menu.conversation_list_multi_select_menu, menu);
            if (mMultiSelectActionBarView == null) {
                mMultiSelectActionBarView = LayoutInflater.from(getActivityMySelf()).inflate(R.layout.conversation_list_multi_select_actionbar, null);
                mSelectedConvCount = (TextView) mMultiSelectActionBarView.findViewById(R.id.selected_conv_count);
            }
            mode.setCustomView(mMultiSelectActionBarView);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            final ListView listView = getListView();
            listView.setLongClickable(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            // The select-all bar comes from a ViewStub the first time. Once inflated, the stub is
            // gone, so later lookups use the inflated view's id.
            if (mViewAllSelect == null) {
                ViewStub viewsStub = (ViewStub) findViewById(R.id.conversation_list_view_stub);
                if (viewsStub == null) {
                    mViewAllSelect = (View) findViewById(R.id.conversation_viewsall_select);
                } else {
                    mViewAllSelect = viewsStub.inflate();
                }
            }
            mViewAllSelect.setVisibility(View.VISIBLE);
            if (mAllSelectionBar == null) {
                mAllSelectionBar = (CheckableRelativeLayout) mViewAllSelect.findViewById(R.id.checkable_relative_layout);
            }
            if (mCheckButtonAllSelect == null) {
                mCheckButtonAllSelect = (CheckBox) mViewAllSelect.findViewById(R.id.select_all_checkbox);  
            }
            mAllSelectionBar.setOnClickListener(this);  
            mAllSelectionBar.setOnCheckedListener(this);
            if (mListAdapter == null) {
                mListAdapter = (ConversationListAdapter) getListAdapter();
            }
    
            if (mListAdapter.getCount() == listView.getCheckedItemCount()) {
                mAllSelectionBar.setChecked(true);
            } else {
                mAllSelectionBar.setChecked(false);
            }

            mListAdapter.prepareActionMode();

            if (mMultiSelectActionBarView == null) {
                ViewGroup v = (ViewGroup) LayoutInflater.from(getActivityMySelf())
                        .inflate(R.layout.conversation_list_multi_select_actionbar, null);
                mode.setCustomView(v);
                mSelectedConvCount = (TextView) v.findViewById(R.id.selected_conv_count);
            }
            mSelectedConvCount.setText(Integer.toString(listView.getCheckedItemCount()));
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean ret = false;
            if (null != mChangeListener) {
                HashSet<Long> tmpList = null;
                if (null == mSelectedThreadIds) {
                    tmpList = new HashSet<Long>();
                } else {
                    // The listener gets a copy, so it cannot change the live selection set. A
                    // destroyed mode (null set) yields an empty set.
                    tmpList = new HashSet<Long>(mSelectedThreadIds);
                }
                ret = mChangeListener.onActionItemClicked(mode, item, tmpList);
            }
            return ret;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (mListAdapter == null) {
                mListAdapter = (ConversationListAdapter) getListAdapter();
            }

            int count = mListAdapter.getCount();
            ListView listView = getListView();
            // Each checked row is unchecked through onItemCheckedStateChanged, so the count label
            // and select-all bar stay in step before the set is dropped.
            for (int i = 0; i < count; i++) {
                if (listView.isItemChecked(i)) {
                    listView.setItemChecked(i, false);
                    onItemCheckedStateChanged(mode, i, listView.getItemIdAtPosition(i), false);
                }
            }
            if (mViewAllSelect == null) {
                ViewStub viewsStub = (ViewStub) findViewById(R.id.conversation_list_view_stub);
                if (viewsStub == null) {
                    mViewAllSelect = (View) findViewById(R.id.conversation_viewsall_select);
                } else {
                    mViewAllSelect = viewsStub.inflate();
                }
            }
            mViewAllSelect.setVisibility(View.GONE);
            if (mAllSelectionBar == null) {
                mAllSelectionBar = (CheckableRelativeLayout) mViewAllSelect.findViewById(R.id.checkable_relative_layout);
            }
            if (mCheckButtonAllSelect == null) {
                mCheckButtonAllSelect = (CheckBox) mViewAllSelect.findViewById(R.id.select_all_checkbox);  
            }
            mAllSelectionBar.setOnClickListener(null);
            mAllSelectionBar.setOnCheckedListener(null);
            
            mSelectedThreadIds = null;
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            listView.setLongClickable(true);
            mListAdapter.detroyActionMode();
            mActionMode = null;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode,
                int position, long id, boolean checked) {
            ListView listView = getListView();
            int selectedCount = listView.getCheckedItemCount();
            mSelectedConvCount.setText(Integer.toString(selectedCount));
            Cursor cursor = (Cursor) listView.getItemAtPosition(position);
            // The row's "_id" column is used as the thread id in the selection set.
            long threadId = cursor.getLong(cursor.getColumnIndex("_id"));
            if (checked) {
                if (null != mSelectedThreadIds) {
                    mSelectedThreadIds.add(threadId);
                }
            } else {
                if (null != mSelectedThreadIds) {
                    mSelectedThreadIds.remove(threadId);
                }
            }
            if (mViewAllSelect == null) {
                ViewStub viewsStub = (ViewStub) findViewById(R.id.conversation_list_view_stub);
                if (viewsStub == null) {
                    mViewAllSelect = (View) findViewById(R.id.conversation_viewsall_select);
                } else {
                    mViewAllSelect = viewsStub.inflate();
                }
            }
            mViewAllSelect.setVisibility(View.VISIBLE);
            if (mAllSelectionBar == null) {
                mAllSelectionBar = (CheckableRelativeLayout) mViewAllSelect.findViewById(R.id.checkable_relative_layout);
            }
            if (mCheckButtonAllSelect == null) {
                mCheckButtonAllSelect = (CheckBox) mViewAllSelect.findViewById(R.id.select_all_checkbox);  
            }

           if (mListAdapter == null) {
                mListAdapter = (ConversationListAdapter) getListAdapter();
            }
    
            if (mListAdapter.getCount() == selectedCount) {
                mAllSelectionBar.setChecked(true);
            } else {
                mAllSelectionBar.setChecked(false);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.checkable_relative_layout:
                    CheckableRelativeLayout layout = (CheckableRelativeLayout) v;
                    layout.toggle();
                    {
                        final boolean isChecked = layout.isChecked();
                        int count = getListAdapter().getCount();
                        ListView list = getListView();
                        // After the toggle, a checked bar selects every row. An unchecked bar
                        // clears all rows only if every row was checked; a partial selection is
                        // left unchanged.
                        if (isChecked || count == list.getCheckedItemCount()) {
                            for (int i = 0; i < count; i++) {
                                if (list.isItemChecked(i) != isChecked) {
                                    list.setItemChecked(i, isChecked);
                                    onItemCheckedStateChanged(mActionMode, i,
                                            list.getItemIdAtPosition(i), isChecked);
                                }
                            }
                        }
                    }
                    break;
                default:
                break;
            }
        }

        @Override
        public void onChecked(CheckableRelativeLayout view, boolean isChecked) {
            switch (view.getId()) {
                case R.id.checkable_relative_layout:
                    // Keeps the visible checkbox matching the bar's checked state.
                    mCheckButtonAllSelect.setChecked(isChecked);
                    break;
                default:
                    break;
            }
        }
    }

    protected Activity getActivityMySelf() {
        return this;
    }

    /**
     * Positive-button handler for confirmDeleteThreadDialog. Null thread ids mean delete all.
     */
    public static class DeleteThreadListener implements DialogInterface.OnClickListener {
        private final Collection<Long> mThreadIds;
        private final Conversation.ConversationQueryHandler mHandler;
        private final Context mContext;
        private boolean mDeleteLockedMessages;

        public DeleteThreadListener(Collection<Long> threadIds, Conversation.ConversationQueryHandler handler,
                        Context context) {
            mThreadIds = threadIds;
            mHandler = handler;
            mContext = context;
        }

        public void setDeleteLockedMessage(boolean deleteLockedMessages) {
            mDeleteLockedMessages = deleteLockedMessages;
        }

        @Override
        public void onClick(DialogInterface dialog, final int whichButton) {
            // 129: read status "deleted without being read"
            MessageUtils.handleReadReport(mContext, mThreadIds,
                    129, new Runnable() {
                @Override
                public void run() {
                    // Null thread ids delete every conversation and refresh the draft cache.
                    // Otherwise only the given threads are deleted.
                    if (mThreadIds == null) {
                        Conversation.startDeleteAll(mHandler, DELETE_CONVERSATION_TOKEN, mDeleteLockedMessages);
                        DraftCache.getInstance().refresh();
                    } else {
                        Conversation.startDelete(mContext.getContentResolver(), mHandler, DELETE_CONVERSATION_TOKEN,
                                mDeleteLockedMessages, mThreadIds);
                    }
                }
            });
            // The dialog closes right away; deletion continues after the read report is handled.
            dialog.dismiss();
        }
    }

    private Conversation.OnThreadsDeleteListener onThreadsDeleteListener = new Conversation.OnThreadsDeleteListener () {
        @Override
        public void onFailed(int errorCode) {
            // A failed delete only cancels and dismisses the progress dialog; the list is not
            // requeried.
            mHandler.removeMessages(EVENT_DELAYED_SHOW_PROGRESS_DIALOG);
            mHandler.removeMessages(EVENT_DISMISSING_PROGRESS_DIALOG);
            mHandler.sendEmptyMessage(EVENT_DISMISSING_PROGRESS_DIALOG);
        }

        @Override
        public void onCompleted(final Collection<Long> collection) {
            int index = 0;

            // The collection is copied into a long[] so it can travel in the message Bundle.
            final long [] threadIds = new long[collection.size()];
            for (long threadId : collection) {
                threadIds[index++] = threadId;
            }

            final Message message = mHandler.obtainMessage(EVENT_DELETING_CONVERSATION_POST_PROCESS);
            final Bundle bundle = new Bundle();
            bundle.putBoolean(BUNDLE_KEY_BOOLEAN_ALL_THREADS_DELETED, false);
            bundle.putLongArray(BUNDLE_KEY_LONG_ARRAY_DELETED_THREADS, threadIds);
            message.setData(bundle);
            message.sendToTarget();
        }
    };

    public static void confirmDeleteThread(long threadId, AsyncQueryHandler handler) {
        ArrayList<Long> threadIds = null;
        // -1 is the "delete every thread" value: it becomes a null collection, which the
        // locked-message query, the dialogs and the delete calls all treat as "all threads".
        if (threadId != -1) {
            threadIds = new ArrayList<Long>();
            threadIds.add(threadId);
        }
        confirmDeleteThreads(threadIds, handler);
    }

    public static void confirmDeleteThreads(Collection<Long> threadIds, AsyncQueryHandler handler) {
        // Deletion always starts with a locked-message query. The handler's onQueryComplete
        // receives the result under HAVE_LOCKED_MESSAGES_TOKEN with threadIds as the cookie and
        // only then opens the confirmation dialog.
        Conversation.startQueryHaveLockedMessages(handler, threadIds, HAVE_LOCKED_MESSAGES_TOKEN);
    }

    private ThreadDeletionUtils.ConfirmDialogListener mConfirmDeleteThreadDialogListener =
            new ThreadDeletionUtils.ConfirmDialogListener() {
        @Override
        public void onConfirm(final Collection<Long> threadIds, final boolean deleteUnlockedOnly) {
            Message message = Message.obtain();

            message.what = EVENT_SHOWING_PROGRESS_DIALOG;
            Bundle bundle = new Bundle();
            // The progress dialog waits 500 ms before appearing, so quick deletes finish without
            // it.
            bundle.putLong(BUNDLE_KEY_LONG_DELAYED_SHOWING_MILLISECONDS, 500);
            message.setData(bundle);
            mHandler.removeMessages(EVENT_SHOWING_PROGRESS_DIALOG);
            mHandler.sendMessage(message);

            // 129: read status "deleted without being read"
            MessageUtils.handleReadReport(getActivityMySelf(), threadIds,
                    129, new Runnable() {
                @Override
                public void run() {
                    // Null ids delete everything, and completion comes back through
                    // onDeleteComplete with a null cookie. The lock flag is the inverse of
                    // deleteUnlockedOnly. Selected threads go through onThreadsDeleteListener
                    // instead.
                    if (threadIds == null) {
                        Conversation.startDeleteAll(mQueryHandler, DELETE_CONVERSATION_TOKEN, !deleteUnlockedOnly);
                        DraftCache.getInstance().refresh();
                    } else {
                        ContentResolver cr = getContentResolver();
                        Conversation.startDelete(cr, threadIds, deleteUnlockedOnly, onThreadsDeleteListener);
                    }
                }
            });
        }
    };

    public static void confirmDeleteThreadDialog(final DeleteThreadListener listener, Collection<Long> threadIds,
            boolean hasLockedMessages, Context context) {
        View contents = View.inflate(context, R.layout.show_delete_threads, null);
        TextView msg = (TextView)contents.findViewById(R.id.message);

        if (threadIds == null) {
            msg.setText(R.string.confirm_delete_all_conversations);
        } else {
            // Show the number of threads getting deleted in the confirmation dialog.
            int cnt = threadIds.size();
            // For 3 threads, the plural string is chosen for 3 and 3 fills its placeholder.
            msg.setText(context.getResources().getQuantityString(
                    R.plurals.confirm_delete_conversation, cnt, cnt));
        }

        final CheckBox checkbox = (CheckBox)contents.findViewById(R.id.delete_locked);
        if (!hasLockedMessages) {
            checkbox.setVisibility(View.GONE);
        } else {
            // The checkbox's initial state is pushed to the listener before any click, so
            // confirming without touching it still uses that state.
            listener.setDeleteLockedMessage(checkbox.isChecked());
            checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.setDeleteLockedMessage(checkbox.isChecked());
                    }
                });
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.confirm_dialog_title)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(R.string.delete, listener)
                .setNegativeButton(R.string.no, null)
                .setView(contents)
                .show();
    }

    private void startFilterSearchActivity() {
        Intent intent = new Intent(this, FilterSearchActivity.class);
        intent.putExtra("com.android.mms.ui.FilterSearchActivity.launchedFrom", 1);
        startActivity(intent);
    }

    private void log(String format, Object... args) {
        String s = String.format(format, args);
        Log.d(TAG, "[" + Thread.currentThread().getId() + "] " + s);
    }

    @Override
    protected void positiveConvertToDefaultSmsRunnable() {
        super.positiveConvertToDefaultSmsRunnable();
        invalidateOptionsMenu();
    }

    @Override
    protected void negativeConvertToDefaultSmsRunnable() {
        super.negativeConvertToDefaultSmsRunnable();
        invalidateOptionsMenu();
    }

    protected class GroupTypeDropdownPopup extends ListPopupWindow {
        public GroupTypeDropdownPopup(Context context) {
            super(context);
            setWidth(context.getResources().getDimensionPixelSize(R.dimen.grouptype_popup_width));
            setHorizontalOffset(context.getResources().getDimensionPixelSize(R.dimen.grouptype_popup_horizontal_offset));
            setAnchorView(mActionBarTitleContainer);
            setModal(true);
            setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String GroupType = parent.getItemAtPosition(position).toString();
                    // Position indexes mGroupTypeStringID, so that array must keep the same order
                    // as the strings given to the adapter.
                    mCurrentGroupTypeStringID = mGroupTypeStringID[position];
                    mGroupType.setText(GroupType);

                    mHandler.removeMessages(EVENT_START_THREAD_LIST_QUERY);
                    mHandler.sendEmptyMessage(EVENT_START_THREAD_LIST_QUERY);

                    dismiss();
                }
            });
        }
        @Override
        public void show() {
            // The popup's list view exists only once shown, so its choice mode is set after
            // super.show().
            super.show();
            // ListPopupWindow's internal ListView.
            setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EVENT_ASUS_ADDTOBLOCKLIST:
                    // A missing thread id defaults to -1, which refreshMsgThread ignores.
                    long threadId = data.getLongExtra("ASUS_CALLER_BLOCK_THREAD_ID", -1);
                    refreshMsgThread(threadId);
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshMsgThread(long id) {
        Log.d(TAG, "refreshMsgThreads id = " + id);
        if (id != -1) {
            Conversation conv = Conversation.get(this, id, false);
            conv.refreshCallInfo();
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onIccCardStatusChange(String state) {
        // SIM state changes redraw the list.
        mListAdapter.notifyDataSetChanged();
    }
}

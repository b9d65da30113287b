/*
 * Shows the list of message threads and lets the user open, search, delete, block or export them,
 * and switch between the All, VIP and private groups. onCreate either hands off to a permission
 * screen, a large-screen list or the compose screen, or builds the view, the adapter, the action
 * bar and the receivers, in that order. mGroupTypeResId alone decides private mode, and that flag
 * is fed into every query, the adapter, the menus and the launched intents. Thread queries run
 * through mQueryHandler and are cancelled in onStop. Unread counts are rebuilt from a cursor and
 * redrawn through mUpdateHandler, and receivers registered in onCreate are released in onDestroy.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.PackageVersionManager;
import com.android.mms.data.CallerIdHelper;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ThreadIdsCallback;
import com.android.mms.notification.ConversationListNotificationItem;
import com.android.mms.notification.NotificationClickListener;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.ConversationSender;
import com.android.mms.util.DeleteConfirmCallback;
import com.android.mms.util.DoItLaterUtils;
import com.android.mms.util.MessageDeleteLimit;
import com.android.mms.util.MessageSettingsStore;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.android.mms.util.PrivacyChangeCallback;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.ScreenStateReceiver;
import com.android.mms.util.UnreadBadgeUtils;
import com.android.mms.util.UserLeaveListener;
import com.android.mms.util.UserLeaveReceiver;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;
import com.teltario.privatepin.PinPrefs;
import com.teltario.updatesdk.ZenUiFamily;
import com.teltario.updatesdk.utility.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Every listener interface reports back to this activity. Each callback either refreshes the list,
 * redraws rows or leaves private mode by resetting the group type.
 */
public class ConversationList extends BaseListActivity
        implements AbsListView.OnScrollListener, NotificationClickListener, SimStateListener,
        MultiSelectListener, ScreenStateListener,
        PrivacyChangeCallback, UserLeaveListener {
    private static final String TAG = "ConversationList";

    /**
     * Tokens that tag asynchronous operations on mQueryHandler so its callbacks can tell them
     * apart. cancelQueries cancels THREAD_LIST_QUERY_TOKEN together with a second literal token.
     */
    private static final int THREAD_LIST_QUERY_TOKEN = 1701;
    private static final int DELETE_OBSOLETE_THREADS_TOKEN = 1802;
    private static final int DELETE_OBSOLETE_VIP_THREADS_TOKEN = 1803;

    /**
     * Request codes matched in onActivityResult. REQUEST_CODE_COMPOSE_MESSAGE_ACTIVITY is the code
     * launchPrivatePin uses, and an OK result for it switches the list into the private group.
     */
    private static final int BLOCK_IN_CONVERSATION_LIST = 500001;
    private static final int REQUEST_CODE_COMPOSE_MESSAGE_ACTIVITY = 500002;
    private static final int CALLER_INFO_ACTIVITY = 500003;

    /**
     * Message what-codes for mHandler and mUpdateHandler. NO_NOTIFICATIONS is always removed
     * before it is sent, so at most one stays queued.
     */
    private static final int NO_NOTIFICATIONS = 101;
    private static final int MSG_LIST_ANIMATION_FINISH = 106;
    private static final int EVENT_CONVERSATION_LIST_REFRESH = 10;

    /**
     * Checked in onRequestPermissionsResult. A grant of both private-PIN permissions leads to
     * launchPrivatePin.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 101;

    /**
     * Item ids from the conversation context menu, dispatched by the switch in
     * onContextItemSelected.
     */
    private static final int MENU_DELETE_THREAD = 0;
    private static final int MENU_OPEN_THREAD = 1;
    private static final int MENU_VIEW_CONTACT = 2;
    private static final int MENU_ADD_TO_CONTACTS = 3;
    private static final int MENU_BLOCK_NUMBER = 4;
    private static final int MENU_EMAIL_CONVERSATION = 6;
    private static final int MENU_MOVE_NOTIFICATION = 7;
    private static final int MENU_UNDO_MOVE_NOTIFICATION = 8;
    private static final int MENU_SEND_CONVERSATION = 9;
    private static final int MENU_MOVE_NOTIFICATION_ITEM = 12;

    /**
     * Keys into MessageSettingsStore. A stored value above zero shows the options-menu badge, or
     * sets the checked flag of the matching popup item.
     */
    private static final String OPTION_MENU_SETTINGS = "key_conversation_option_menu_settings";
    private static final String MENU_ITEM_SETTINGS = "key_conversation_menu_item_settings";
    private static final String MENU_ITEM_ENCOURAGE_US = "key_conversation_menu_item_encourage_us";
    private static final String MENU_ITEM_ZEN_UI_FAMILY = "key_conversation_menu_item_zen_ui_family";

    /**
     * Action of the intent that launchPrivatePin starts for a result.
     */
    private static final String ACTION_PRIVATE_PIN = "com.teltario.message.intent.action.private_pin";

    private static String morePreferencesTag = "morePreferences";
    private static String aboutNotificationTag = "mAboutNotification";
    private static String encourageNotificationTag = "mEncourageNotification";
    private static String feedbackNotificationTag = "mFeedbackNotification";

    /**
     * Copied from defaultSms in onCreate, onStart and both default-SMS dialog callbacks. It
     * decides whether the floating new-message button is shown.
     */
    protected boolean mPrivateModeActive;
    private ScreenStateReceiver mScreenStateReceiver;
    private UserLeaveReceiver mUserLeaveReceiver;

    private String mAllGroupLabel;
    private String mVIPGroupLabel;
    private String mPrivateGroupLabel;
    protected View mActionBarView;
    protected View mTitleContainer;
    private ListView mListView;
    ConversationListItem mCurrentItem;
    private ConversationListNotificationItem mNotificationItem;
    long mLastPermissionRequestTime;
    protected ThreadListQueryHandler mQueryHandler;
    protected ConversationListAdapter mListAdapter;
    private SharedPreferences mPrefs;
    boolean started;
    private TextView mUnreadConvCount;
    /**
     * Pixel offset of the first visible row, saved with mLastListPosition so the scroll can be
     * restored inside a row as well as to it.
     */
    int mLastListOffset;
    protected MultiSelectCallback mMultiChoiceListener;
    private IccCardStatusReceiver mSimStateReceiver;
    protected GroupTypePopupWindow mGroupTypeSpinner;
    protected TextView mTitle;
    protected TextView mGroupType;
    protected ImageView mGroupTypeDropdownIcon;
    private String[] mGroupTypeLabels;
    int[] mGroupTypeLabelIds;
    int mPopupWidth;
    FloatingActionButton mFab;
    boolean mSwiping;
    boolean someListViewIsDeleted;
    ListTouchListener mListTouchListener;
    protected ActionBar mActionBar;

    private DraftFileObserver2 mDraftWatcher = null;
    /**
     * String resource id of the selected group. isPrivateMode compares it against
     * R.string.group_type_private, so changing this field through setGroupType is what enters or
     * leaves private mode.
     */
    protected int mGroupTypeResId = R.string.group_type_all_L;
    /**
     * Set to null in the finally block of updateUnreadCounts once a count pass is done.
     */
    Thread backgroundThread = null;
    private boolean mBadgeShown = false;
    private ImageView mOptionMenuBadge = null;
    /**
     * Created anew by every showOptionsPopup and set to null by dismissOptionsPopup, so a non-null
     * value means a popup was built.
     */
    ListPopupWindow mOptionsPopup = null;
    /**
     * Once true, the width measured for the first popup is reused for all later popups, even if
     * the item list has changed since.
     */
    boolean mPopupWidthMeasured = false;
    /**
     * Records whether EZ mode was on when the activity was created. checkPrivateModeConsistency
     * compares it with the current mode to detect a switch made elsewhere.
     */
    private boolean mPrivateModeOnCreate = false;
    private int mLastOption = 0;
    private int mOrientation = 0;
    private Bitmap mBackgroundBitmap = null;
    /**
     * While true, startAsyncQuery does not start a thread query, so a list reload cannot run
     * during a delete.
     */
    boolean mDeletingMsgs = false;
    /**
     * Records whether dark mode was on at creation. onResume recreates the activity whenever the
     * current dark-mode setting differs from it.
     */
    private boolean mPrivateModeOnCreate2 = false;
    /**
     * openConversation sets it to false, and onResume sets it back to true. onStop updates the
     * launcher badge only when it is true, so leaving to read a thread skips that update.
     */
    private boolean mRefreshOnResume = true;
    private boolean mPrivateModeRefresh = false;
    /**
     * Status bar colour captured in onCreate. onResume recreates the activity when the app colour
     * no longer matches it.
     */
    private int statusBarColor = -1;
    /**
     * Only declared here; the shown code never reads or writes it.
     */
    boolean mListLoaded = false;
    /**
     * Flipped by each notification click and passed to Conversation.startQueryForAll, so the next
     * thread query runs with the opposite value.
     */
    boolean mToggleFlag = false;
    /**
     * mUpdateHandler receives the coalesced EVENT_CONVERSATION_LIST_REFRESH messages. mHandler
     * receives NO_NOTIFICATIONS and MSG_LIST_ANIMATION_FINISH.
     */
    Handler mUpdateHandler = new ConversationListHandler(this);
    Handler mHandler = new DeleteThreadsHandler(this);
    /**
     * First visible row, saved in onPause and in the instance state, and read back from the bundle
     * in onCreate. A value of -1 means no position has been saved yet.
     */
    int mLastListPosition = -1;
    protected ActionMode mActionMode = null;
    /**
     * onResume sets it to true, and every in-app navigation path sets it to false. onUserLeaveHint
     * resets private mode only while it is true, so leaving through the home key drops private
     * mode but opening a conversation keeps it.
     */
    boolean mForceLeavePrivMode = false;
    // Receives the adapter's content change events.
    private final AdapterChangeListener mAdapterListener = new ConversationEventHandler(this);
    private AdapterView.OnItemClickListener mItemClickListener =
            new ConversationMenuItemClickListener(this);
    private final View.OnCreateContextMenuListener mConvListOnCreateContextMenuListener =
            new ConversationListContextMenu(this);
    private final View.OnKeyListener mThreadListKeyListener = new DeleteKeyListener2(this);
    /**
     * Runnables whose work is defined in their own classes and built with this activity. They are
     * kept as fields so a handler can post or remove the same instance.
     */
    final Runnable mConvRefreshRunnable = new ConversationListRefreshRunnable(this);
    final Runnable mPendingUpdateRunnable = new PendingUpdateRunnable(this);
    /**
     * Closed and set to null in onDestroy if it is still open.
     */
    Cursor mCursor = null;
    boolean isInForeground = false;
    DeleteConfirmCallback mDeleteConfirmCallback = new ThreadSelectionCallback(this);
    ThreadIdsCallback mThreadIdsCallback = new ThreadDeleteCallback(this);
    private final View.OnCreateContextMenuListener mDraftCreateContextMenuListener =
            new DraftContextMenuListener(this);

    /**
     * A thread id of -1, the default when a result carries no id, skips the refresh. Otherwise the
     * conversation's recipients are reloaded and the contact cache is dropped before
     * notifyDataSetChanged, so the redrawn rows show fresh names.
     */
    private void refreshMsgThreads(long thread_id) {
        MmsLog.debug(TAG, "refreshMsgThreads id = " + thread_id);

        if (thread_id != -1) {
            Conversation c = Conversation.getByThreadId(this,
                    thread_id, false, false);
            c.refreshRecipientContacts();
            Contact.invalidateCache();
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Without a custom background, colours are applied (except in EZ mode) and any decoded bitmap
     * is released. With one, the image is reloaded only when resetBackgroundIfNeeded agrees: reset
     * false always reloads, while reset true reloads only after the settings screen has raised the
     * reset flag.
     */
    private void updateBackground(boolean reset) {
        boolean hasCustomBackground = MessageUtils.hasCustomBackground(this);
        View ll = findViewById(R.id.main_layout);

        if (!hasCustomBackground) {
            // Set back ground color
            if (!MessageUtils.isEzMode(this)) {
                updateBackgroundColors();
            }

            // Reset the background bitmap
            getWindow().setBackgroundDrawable(null);
            if (mBackgroundBitmap != null) {
                mBackgroundBitmap.recycle();
                mBackgroundBitmap = null;
            }
        } else if (resetBackgroundIfNeeded(this, reset)) {
            // Set back ground color
            updateBackgroundColors();

            // Reset the background bitmap
            String path;
            // The landscape and portrait images are stored in separate files, so mOrientation must
            // already be current before this runs.
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                path = ComposeMessageBackgroundSettingsActivity.getConversationListBgLandscapeFileName(this);
            } else {
                path = ComposeMessageBackgroundSettingsActivity.getConversationListBgFileName(this);
            }

            File file = new File(this.getFilesDir(), path);

            if (file == null || !file.exists()) {

            } else {
                // times becomes inSampleSize, and each OutOfMemoryError doubles it, so the retries
                // decode at 1, 1/2, 1/4 … of the width and height. For example, a 2000x1200 image
                // is retried at 1000x600. The loop ends at the break after a successful decode, or
                // when the file cannot be opened.
                int times = 1;

                while (true) {
                    FileInputStream fis = null;
                    try {
                        // Any earlier bitmap, including one from a failed attempt, is recycled
                        // first so its memory is free before the next decode.
                        if (mBackgroundBitmap != null) {
                            mBackgroundBitmap.recycle();
                            mBackgroundBitmap = null;
                        }
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = times;
                        fis = new FileInputStream(file);
                        mBackgroundBitmap = BitmapFactory.decodeStream(fis, null, opts);
                        Drawable d = new BitmapDrawable(getResources(), mBackgroundBitmap);
                        ((View) ll).setBackgroundColor(0x00000000);
                        getWindow().setBackgroundDrawable(d);
                    } catch (FileNotFoundException ex) {
                        MmsLog.verbose(TAG, "FileNotFoundException, ex = " + ex);
                        break;
                    } catch (OutOfMemoryError om) {
                        times *= 2;
                        MmsLog.verbose(TAG, "OutOfMemoryError, ex = " + om);
                        continue;
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ioe) {
                                MmsLog.verbose(TAG, "IOException, ex = " + ioe);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sets up two action buttons on the ActionBar.
     */
    private void setupActionButtons(View customContainer) {
        setupSearchButton(customContainer);
        setupMenuButton(customContainer);
    }

    /**
     * Measure to see how wide the popup dialog should be.
     *
     * @return the dialog width
     */
    private int measureContentWidth(ListAdapter adapter) {
        // UNSPECIFIED specs let each row report its natural width rather than a width forced by a
        // parent.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int maxWidth = 0;
        View itemView = null;
        FrameLayout measureParent = null;
        int itemType = 0;

        final int count = adapter.getCount();
        Resources resources = getResources();
        // The cap is the larger of half the screen width and the popup dimension. For example, a
        // 1080 px wide screen with a 400 px dimension gives 540.
        int dialogMinWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
                resources.getDimensionPixelSize(R.dimen.menu_popup_window_dialog_width));

        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A row view is reused only between positions of the same view type. A change of type
            // drops it so getView inflates a fresh one.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (measureParent == null) {
                measureParent = new FrameLayout(this);
            }

            itemView = adapter.getView(i, itemView, measureParent);

            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            // A row at or above the cap ends the loop, because no later row could make the popup
            // wider than the cap.
            if (itemWidth >= dialogMinWidth) {
                maxWidth = dialogMinWidth; // Don't measure more than we can
                break;
            }

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }

    /**
     * Start the process of putting up a dialog to confirm deleting all messages in the
     * conversation.
     */
    public static void deleteThread(long threadId, AsyncQueryHandler handler, boolean hasLocked) {
        // A threadId of -1 leaves the list null, which is the value the delete dialog treats as
        // all threads.
        ArrayList<Long> threadIds = null;
        if (threadId != -1) {
            threadIds = new ArrayList<Long>();
            threadIds.add(threadId);
        }
        deleteThreads(threadIds, handler, hasLocked);
    }

    /**
     * Build and show the proper delete thread dialog. The UI is slightly different
     * depending on whether there are locked messages in the thread(s) and whether we're
     * deleting single/multiple threads or all threads.
     *
     * @param listener           gets called when the delete button is pressed
     * @param threadIds          the thread IDs to be deleted (pass null for all threads)
     * @param hasLockedMessages  whether the thread(s) contain locked messages
     * @param context            used to load the various UI elements
     */
    public static void showDeleteThreadDialog(final ConfirmDeleteListener listener,
                                              final Collection<Long> threadIds,
                                              final boolean hasLockedMessages,
                                              final Context context) {
        final View contents = View.inflate(context, R.layout.delete_thread_dialog_view, null);
        TextView msg = (TextView) contents.findViewById(R.id.message);

        // With a null collection the dialog asks about every conversation. Otherwise the plural
        // string receives the count twice, once to pick the plural form and once as the shown
        // number, so three ids give the form for 3.
        if (threadIds == null) {
            msg.setText(R.string.confirm_delete_all_conversations);
        } else {
            // Show the number of threads getting deleted in the confirmation dialog.
            int cnt = threadIds.size();
            msg.setText(context.getResources().getQuantityString(
                    R.plurals.confirm_delete_conversation, cnt, cnt));
        }

        final CheckBox checkbox = (CheckBox) contents
                .findViewById(R.id.delete_locked);
        // The locked-message checkbox is shown only when locked messages exist. Its initial state
        // is copied into the listener at once, so the listener's flag is right even if the box is
        // never clicked.
        if (!hasLockedMessages) {
            checkbox.setVisibility(View.GONE);
        } else {
            listener.setResendFlag(checkbox.isChecked());
            checkbox.setOnClickListener(new CheckBoxClickListener(listener, checkbox));
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.delete)
                .setCancelable(true)
                .setPositiveButton(R.string.delete, listener)
                .setNegativeButton(R.string.no, null)
                .setView(contents);
        builder.show();
    }

    /**
     * args must match the placeholders in format, because String.format throws on a mismatch. The
     * current thread id is put first so interleaved logs from several threads can be told apart.
     */
    void logWithThreadId(String format, Object... args) {
        String message = String.format(format, args);
        MmsLog.debug(TAG, "[" + Thread.currentThread().getId() + "] " + message);
    }

    private void addMenuItem(ArrayList<ItemInfo> items, int menuResId, boolean checked) {
        // The label is resolved from the same resource id that identifies the item, so the popup
        // text and the item identity cannot drift apart.
        items.add(new ItemInfo(menuResId, checked, getString(menuResId)));
    }

    public static void deleteThreads(Collection<Long> threadIds,
                                     AsyncQueryHandler handler, boolean hasLockedMessages) {
        // Starts an asynchronous query for locked messages tagged with
        // DELETE_OBSOLETE_THREADS_TOKEN. The result comes back through the given handler's
        // completion callback, not through this method.
        Conversation.startQueryHaveLockedMessages(handler, threadIds,
                DELETE_OBSOLETE_THREADS_TOKEN, hasLockedMessages);
    }

    private void setupSearchButton(View view) {
        // The dark-mode icon replaces the default one. loadDrawable sets the bounds that
        // setCompoundDrawables needs to draw the icon.
        Drawable drawable = loadDrawable(R.drawable.asus_message_ic_search);
        if (MmsConfig.isDarkModeEnabled(this)) {
            drawable = loadDrawable(R.drawable.asus_ic_search);
        }
        TextView mSearch = (TextView) view.findViewById(R.id.search_button);
        mSearch.setCompoundDrawables(drawable, null, null, null);
        mSearch.setOnClickListener(new ConversationListClickListener(this));
    }

    private void setupMenuButton(View view) {
        Drawable drawable = loadDrawable(R.drawable.asus_message_ic_menu);
        if (MmsConfig.isDarkModeEnabled(this)) {
            drawable = loadDrawable(R.drawable.asus_ic_menu);
        }
        TextView mMenu = (TextView) view.findViewById(R.id.menu_button);
        mMenu.setCompoundDrawables(drawable, null, null, null);
        // The click listener is built with this activity, so menu clicks reach it and open the
        // options popup anchored to this button.
        mMenu.setOnClickListener(new MenuBarClickListener(this));
    }

    final boolean hasLockedThreads(String cons) {
        Cursor cursor = null;
        boolean hasLocked = false;
        try {
            // The query runs synchronously on the calling thread. The private locked URI is used
            // in private mode and the platform locked URI otherwise, and cons is the selection.
            cursor = getContentResolver().query(
                    (isPrivateMode()
                            ? MessageUtils.PRIVATE_LOCKED_URI
                            : Telephony.MmsSms.CONTENT_LOCKED_URI), Conversation.getProjection(),
                    cons, null, "date DESC");
            // A null cursor counts as no locked messages, and one or more rows counts as locked.
            hasLocked = (cursor != null) ? cursor.getCount() > 0 : false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasLocked;
    }

    /**
     * Both the passed cursor and the unread cursor are closed in the finally block, so a caller
     * must not use the passed cursor after this call. A null cursor returns without touching the
     * counts. An empty one clears all counts and still triggers a refresh.
     */
    final void updateUnreadCounts(final Cursor mCursor) {
        Cursor unreadCursor = null;
        try {
            if (mCursor == null) {
                MmsLog.debug(TAG, "queryUnreadMessagesCount(): bad cursor data => return");
                return;
            } else if (!mCursor.moveToFirst()) {
                MmsLog.debug(TAG, "queryUnreadMessagesCount(): no results found for cursor => return");
                Conversation.removeAllUnreadMessagesCount2();
                sendRefreshMessage();
                return;
            }

            // The unread query follows private mode, so private and normal counts come from
            // separate sources.
            unreadCursor = UnreadBadgeUtils.queryUnreadCursor(this, isPrivateMode());

            if (unreadCursor != null && unreadCursor.moveToFirst()) {
                final int columnIdx = unreadCursor.getColumnIndex(Telephony.Sms.THREAD_ID);
                Conversation.removeAllUnreadMessagesCount2();

                // Each unread row adds to its thread either 1, when the unread URI is supported,
                // or the value in column 1. For example, three rows for one thread with support on
                // add 1 three times. The counts are committed only after the whole loop, and then
                // a refresh is sent.
                do {
                    Conversation.addUnreadMessagesCount2(unreadCursor.getLong(columnIdx),
                            MessageFeatures.isUnreadUriSupported() ? 1 : unreadCursor.getInt(1));
                } while (unreadCursor.moveToNext());

                Conversation.commitUnreadMessagesCounts();
                sendRefreshMessage();
            } else if (unreadCursor != null) {
                Conversation.removeAllUnreadMessagesCount2();
                sendRefreshMessage();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (StaleDataException sde) {
            sde.printStackTrace();
        } finally {
            if (mCursor != null && (!mCursor.isClosed())) {
                mCursor.close();
            }
            if (unreadCursor != null && (!unreadCursor.isClosed())) {
                unreadCursor.close();
            }
            // Runs even after a caught exception, so backgroundThread is always cleared once a
            // pass ends.
            if (backgroundThread != null) {
                backgroundThread = null;
            }
        }
    }

    private Drawable loadDrawable(int resource) {
        Drawable d = getResources().getDrawable(resource);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its intrinsic size here.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    /**
     * Does nothing when there is no list view or when the empty view is not a TextView.
     */
    final void setEmptyViewText(int res) {
        final ListView listView = getListView();
        if (listView == null) {
            return;
        }

        final View v = listView.getEmptyView();
        if (!(v instanceof TextView)) {
            return;
        }

        ((TextView) v).setText(res);
    }

    /**
     * Row views are found by tag: thread 42 gives "UnreadView42", "CounterView42" and so on.
     * Nothing happens unless the unread view of that thread is currently attached. Otherwise the
     * count is shown, the other counter is hidden, and sender, draft, subject and date are made
     * bold.
     */
    final void updateUnreadCount(long threadId, int unread_count) {
        TextView tv_unread = (TextView) getListView().findViewWithTag("UnreadView" + threadId);
        if (tv_unread != null) {
            tv_unread.setText(Integer.toString(unread_count));
            tv_unread.setVisibility(View.VISIBLE);
            TextView tv_count = (TextView) getListView().findViewWithTag("CounterView" + threadId);
            if (tv_count != null) {
                tv_count.setVisibility(View.GONE);
            }
            Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            TextView tv_from = (TextView) getListView().findViewWithTag("FromView" + threadId);
            if (tv_from != null) {
                tv_from.setTypeface(typeface);
            }
            TextView tv_draft = (TextView) getListView().findViewWithTag("DraftView" + threadId);
            if (tv_draft != null) {
                tv_draft.setTypeface(typeface);
            }
            TextView tv_subject = (TextView) getListView().findViewWithTag("SubjectView" + threadId);
            if (tv_subject != null) {
                tv_subject.setTypeface(typeface);
            }
            TextView tv_date = (TextView) getListView().findViewWithTag("DateView" + threadId);
            if (tv_date != null) {
                tv_date.setTypeface(typeface);
            }
        }
    }

    /**
     * Registered once in onCreate and unregistered in onDestroy. Screen-off events reach
     * onScreenStatusChange through the listener added here.
     */
    private void registerScreenReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenStateReceiver = new ScreenStateReceiver();
        mScreenStateReceiver.addListener(this);
        registerReceiver(mScreenStateReceiver, filter);
    }

    /**
     * Listens for an app-defined broadcast action and forwards each one to onUserLeave2. It is
     * unregistered in onDestroy.
     */
    private void registerUserLeaveReceiver() {
        final IntentFilter filter = new IntentFilter("com.teltario.message.action.userleave");
        mUserLeaveReceiver = new UserLeaveReceiver();
        mUserLeaveReceiver.addListener(this);
        registerReceiver(mUserLeaveReceiver, filter);
    }

    /**
     * Returns true when reset is false, or when reset is true and the stored flag is true. Both
     * paths write the flag back to false. So onCreate and orientation changes, which pass false,
     * always reload and clear the flag, while onResume reloads only after the flag was raised.
     */
    private boolean resetBackgroundIfNeeded(Context context, boolean reset) {
        final SharedPreferences pref = context.getSharedPreferences(
                "PREF_MESSAGE_BACKGROUND", Context.MODE_PRIVATE);
        boolean boolRet = false;
        if (!reset || pref.getBoolean(
                ComposeMessageBackgroundSettingsActivity.getConversationListResetKey(context), false)) {
            final SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(ComposeMessageBackgroundSettingsActivity.getConversationListResetKey(context), false);
            editor.commit();
            boolRet = true;
        }
        return boolRet;
    }

    /**
     * The popup reference is dropped once dismissed. The menu button is restored by a runnable 100
     * ms later on a new Handler, which belongs to the calling thread's looper.
     */
    private void dismissOptionsPopup() {
        if (mOptionsPopup != null && mOptionsPopup.isShowing()) {
            mOptionsPopup.dismiss();
            mOptionsPopup = null;
            Runnable mShowMenuButtonRun = new ShowMenuButtonRunnable(this);
            Handler handle = new Handler();
            handle.postDelayed(mShowMenuButtonRun, 100);
        }
    }

    /**
     * Removing any queued refresh before sending a new one merges a burst of count changes into a
     * single list refresh.
     */
    private void sendRefreshMessage() {
        if (mUpdateHandler != null) {
            mUpdateHandler.removeMessages(EVENT_CONVERSATION_LIST_REFRESH);
            Message.obtain(mUpdateHandler, EVENT_CONVERSATION_LIST_REFRESH).sendToTarget();
        }
    }

    /**
     * mForceLeavePrivMode is cleared so that leaving for search does not reset private mode. The
     * private flag travels with the intent so the search covers the same group.
     */
    private void launchSearchActivity() {
        mForceLeavePrivMode = false;
        Intent intent = new Intent(this, FilterSearchActivity.class);
        intent.putExtra("com.android.mms.ui.FilterSearchActivity.launchedFrom", 1);
        intent.putExtra("in_private_mode", isPrivateMode());
        startActivity(intent);
    }

    /**
     * Any intent action other than MAIN and the enter-conversation action is forwarded to the
     * compose activity with its data, type and extras. This activity then finishes and true is
     * returned. A null intent or a null action returns false and the list loads normally.
     */
    private boolean redirectCustomAction() {
        if (null != getIntent() && null != getIntent().getAction()) {
            if (!getIntent().getAction().equals(Intent.ACTION_MAIN) &&
                    !getIntent().getAction().equals(
                            "android.intent.action.ASUS_ENTER_MESSAGE_CONVERSATION")) {
                Intent intent = getIntent();
                if (intent != null) {
                    Intent newIntent = new Intent();
                    if (intent.getAction() != null) {
                        newIntent.setAction(intent.getAction());
                    }
                    // Data and type are set together when both exist, because Intent.setData
                    // clears the type and setType clears the data.
                    if (intent.getData() != null && intent.getType() != null) {
                        newIntent.setDataAndType(intent.getData(), intent.getType());
                    } else {
                        if (intent.getType() != null) {
                            newIntent.setType(intent.getType());
                        }
                        if (intent.getData() != null) {
                            newIntent.setData(intent.getData());
                        }
                    }
                    if (intent.getExtras() != null) {
                        newIntent.putExtras(intent.getExtras());
                    }
                    newIntent.setClass(this, MessageUtils.getComposeActivityClass(this));

                    startActivity(newIntent);
                    finish();
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Dark mode gets a solid colour plus a custom divider colour and height. Otherwise the default
     * background drawable is applied and the divider is left unchanged.
     */
    private void updateBackgroundColors() {
        Resources res = getResources();
        View view = findViewById(R.id.main_layout);
        if (view != null) {
            if (MmsConfig.isDarkModeEnabled(this)) {
                view.setBackgroundColor(res.getColor(
                        R.color.asus_conversation_list_screen_background_dark));
                if (getListView() != null) {
                    getListView().setDivider(
                            new ColorDrawable(getResources().getColor(
                                    R.color.auss_conversation_list_divider_dark)));
                    getListView().setDividerHeight((int) getResources().getDimension(
                            R.dimen.conversation_list_divider_height_dark));
                }
            } else {
                view.setBackgroundResource(
                        R.drawable.asus_message_conversation_list_screen_background);
            }
        }
    }

    /**
     * mOptionMenuBadge must already be inflated by createCustomActionBarView, because this method
     * uses it without a null check.
     */
    private void updateOptionMenuBadge() {
        if (MessageSettingsStore.getSetting(OPTION_MENU_SETTINGS) > 0) {
            if (mOptionMenuBadge.getVisibility() != View.VISIBLE) {
                mOptionMenuBadge.setVisibility(View.VISIBLE);
            }
        } else {
            hideOptionMenuBadge();
        }
    }

    private void hideOptionMenuBadge() {
        if (mOptionMenuBadge.getVisibility() != View.GONE) {
            mOptionMenuBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Items appear in the order they are added, each guarded by its own feature or state check.
     * Settings, feedback and help always appear. The popup width is measured only on the first
     * build, so a later, longer item list keeps that first width.
     */
    private PopupMenuAdapter buildOptionsMenuItems() {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        boolean showDeleteMultiple = shouldShowDeleteMultiple();
        if (showDeleteMultiple) {
            addMenuItem(items,
                    R.string.asus_menu_delete_multiple_threads, false);
        }
        if (MessageUtils.hasDraftItem()) {
            addMenuItem(items, R.string.menu_draft_messages, false);
        }
        boolean showBlock = MmsConfig.isDefaultSmsApp(this);
        if (MessageFeatures.isBlockSupported() && showBlock && isVoiceCapable2()) {
            addMenuItem(items, R.string.menu_block_messages, false);
        }
        if (shouldShowMarkAllRead()) {
            addMenuItem(items, R.string.menu_mark_all_read, false);
        }
        if (!isPrivateMode()) {

        }

        if (shouldShowPrivateOption() && !isPrivateMode()) {

        }
        if (isPrivateMode()) {
            addMenuItem(items, R.string.private_reset_pin, false);
        }
        if (MessageUtils.isCellBroadcastEnabled()) {
            addMenuItem(items, R.string.menu_cell_broadcasts, false);
        }
        addMenuItem(items, R.string.menu_preferences, isSettingsMenuEnabled());
        if (MessageUtils.isEncourageUsSupported(MmsApp.getApplication().getBaseContext())) {
            addMenuItem(items, R.string.menu_encourage_us,
                    isEncourageMenuEnabled());
        }
        addMenuItem(items, R.string.uf_sdk_feedback_and_help, false);
        // When checkCnSku is true the family entry is left out and a warning is logged instead.
        if (!DeviceUtils.checkCnSku()) {
            items.add(new ItemInfo(R.id.action_zen_ui_family, isZenUiMenuEnabled(),
                    getString(ZenUiFamily.getZenUiFamilyTitle())));
        } else {
            MmsLog.warn(TAG, "CN sku, disable AsusUpdateSdk");
        }
        PopupMenuAdapter adapter = new PopupMenuAdapter(this, items);
        return adapter;
    }

    /**
     * Each of these three checks is true only when its stored setting is above zero. The result
     * becomes the checked flag of the matching popup item.
     */
    private boolean isSettingsMenuEnabled() {
        if (MessageSettingsStore.getSetting(MENU_ITEM_SETTINGS) > 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isEncourageMenuEnabled() {
        if (MessageSettingsStore.getSetting(MENU_ITEM_ENCOURAGE_US) > 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isZenUiMenuEnabled() {
        if (MessageSettingsStore.getSetting(MENU_ITEM_ZEN_UI_FAMILY) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delete-multiple is hidden when this app is not the default SMS app or the adapter has no
     * rows. A null adapter still shows it.
     */
    private boolean shouldShowDeleteMultiple() {
        if (!MmsConfig.isDefaultSmsApp(this)) {
            return false;
        }
        if (mListAdapter != null && mListAdapter.getCount() <= 0) {
            return false;
        }
        return true;
    }

    private boolean shouldShowMarkAllRead() {
        return MmsConfig.isDefaultSmsApp(this);
    }

    private boolean shouldShowPrivateOption() {
        return MmsConfig.isDefaultSmsApp(this);
    }

    /**
     * Block messages is offered only on devices whose TelephonyManager reports voice capability.
     */
    private boolean isVoiceCapable2() {
        return MmsApp.getApplication().getTelephonyManager().isVoiceCapable();
    }

    /**
     * mGroupTypeLabels and mGroupTypeLabelIds are parallel arrays, so index i names the same group
     * in both. Compatible devices get All, VIP and private, and other devices get All only.
     */
    private void initGroupTypes() {
        mAllGroupLabel = this.getString(R.string.group_type_all_L);
        mVIPGroupLabel = this.getString(R.string.group_type_vip_L);
        mPrivateGroupLabel = this.getString(R.string.group_type_private);
        if (MessageFeatures.isDeviceCompatible()) {
            mGroupTypeLabels = new String[]{mAllGroupLabel, mVIPGroupLabel, mPrivateGroupLabel};
            mGroupTypeLabelIds = new int[]{R.string.group_type_all_L, R.string.group_type_vip_L,
                    R.string.group_type_private};
        } else {
            mGroupTypeLabels = new String[]{mAllGroupLabel};
            mGroupTypeLabelIds = new int[]{R.string.group_type_all_L};
        }
    }

    /**
     * The content listener and the recycler listener both point at the new adapter. createAdapter
     * must therefore run first, and calling this again replaces the adapter and its listeners
     * together.
     */
    private void setupListAdapter() {
        createAdapter();
        mListAdapter.setOnContentChangedListener(mAdapterListener);
        setListAdapter(mListAdapter);
        getListView().setRecyclerListener(mListAdapter);
        getListView().setOnScrollListener(this);
    }

    /**
     * Once this flag is stored, onCreate no longer runs the one-time storage limit check.
     */
    final void markCheckedMessageLimit() {
        MmsLog.verbose(TAG, "markCheckedMessageLimit");
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("checked_message_limits", true);
        editor.apply();
    }

    /**
     * Cancels pending operations for both tokens so no query result lands after onStop.
     */
    final void cancelQueries() {
        if (mQueryHandler != null) {
            mQueryHandler.cancelOperation(THREAD_LIST_QUERY_TOKEN);
            mQueryHandler.cancelOperation(1702);
        }
    }

    /**
     * When no PIN exists yet, the list is cleared and the loading text shown before the PIN screen
     * opens. An OK result then arrives in onActivityResult under
     * REQUEST_CODE_COMPOSE_MESSAGE_ACTIVITY. Returns false when no activity handles the action.
     */
    final boolean launchPrivatePin() {
        final Intent i = new Intent();
        i.setAction(ACTION_PRIVATE_PIN);

        try {
            if (!PinPrefs.hasPin(this)) {
                mListAdapter.changeCursor(null);
                setEmptyViewText(R.string.loading_conversations);
            }
            startActivityForResult(i, REQUEST_CODE_COMPOSE_MESSAGE_ACTIVITY);
            return true;
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the view-contact intent for the contact in either mode. onContextItemSelected uses
     * it for the first recipient.
     */
    public Intent getContactIntent(Contact contact) {
        Intent i = null;
        if (!MessageUtils.isEzMode(this)) {
            i = MessageUtils.createViewContactIntent(contact);
        } else {
            i = MessageUtils.createViewContactIntent(contact);
        }

        return i;
    }

    /**
     * Clearing mForceLeavePrivMode keeps private mode while the conversation is open. Setting
     * mRefreshOnResume to false makes the next onStop skip the badge update.
     */
    protected void openConversation(long id) {
        mForceLeavePrivMode = false;

        startActivity(ComposeMessageActivity.createIntent(this, id, isPrivateMode()));
        mRefreshOnResume = false;
    }

    @Override
    public void onNotificationClick(View view) {
        if (!mToggleFlag) {
            mToggleFlag = true;
        } else {
            mToggleFlag = false;
        }
        mHandler.removeMessages(NO_NOTIFICATIONS);
        mHandler.sendEmptyMessage(NO_NOTIFICATIONS);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * EZ mode uses the draft context menu listener instead of the full conversation menu.
     */
    protected void registerContextMenu(ListView listView) {
        if (!MessageUtils.isEzMode(this)) {
            listView.setOnCreateContextMenuListener(mConvListOnCreateContextMenuListener);
        } else {
            listView.setOnCreateContextMenuListener(mDraftCreateContextMenuListener);
        }
    }

    @Override
    public void onDraftChanged(boolean drafted, long id, boolean checkMode) {
        // Posted to mQueryHandler rather than run inline, so the change is handled on that
        // handler's looper after the work already queued there.
        mQueryHandler.post(new DraftChangedRunnable(this, drafted, id, checkMode));
    }

    @Override
    public boolean onActionItemSelected(ActionMode mode, MenuItem item, HashSet<Long> checkedItems) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.delete:
                if (checkedItems.size() > 0) {
                    HashSet<Long> cloneHashset = (HashSet<Long>) checkedItems.clone();
                    new ThreadQueryTask(this, cloneHashset).execute();
                } else {
                    // Finish ActionMode
                    mode.finish();
                }
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /*
     * Show the options popup menu
     * @param View view the anchor view that the popup window should be anchored to
     */
    public void showOptionsPopup(View view) {
        if (view != null) {
            try {
                mOptionsPopup = new ListPopupWindow(this);
                PopupMenuAdapter adapter = buildOptionsMenuItems();
                mOptionsPopup.setAdapter(adapter);
                mOptionsPopup.setAnchorView(view);
                mOptionsPopup.setModal(true);
                if (!mPopupWidthMeasured) {
                    mPopupWidth = measureContentWidth(adapter);
                    mPopupWidthMeasured = true;
                }
                mOptionsPopup.setContentWidth(mPopupWidth);
                mOptionsPopup.setOnItemClickListener(mItemClickListener);

                mOptionsPopup.show();
                hideOptionMenuBadge();
                if (MessageSettingsStore.getSetting(OPTION_MENU_SETTINGS) > 0) {
                    MessageSettingsStore.putSetting(this, OPTION_MENU_SETTINGS, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScreenStatusChange(boolean screenStatus) {
        MmsLog
                .debug(TAG, "onScreenStatusChange() inPrivMode = " + isPrivateMode()
                        + ", on = " + screenStatus);

        if (screenStatus == false && isPrivateMode()) {
            enterPrivateMode();
        }
    }

    @Override
    public void onSimStateChanged(String mIccCardstatus) {
        Contact.invalidateCache();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the search intent for the query in either mode.
     */
    public Intent getSearchIntent(String query) {
        Intent i = null;
        if (!MessageUtils.isEzMode(this)) {
            i = MessageUtils.buildSearchIntent(query);
        } else {
            i = MessageUtils.buildSearchIntent(query);
        }

        return i;
    }

    /**
     * While an action mode is active the button is always hidden, whatever visible says.
     */
    protected void setFabVisible(boolean visible) {
        if (mFab != null) {
            if (visible && mActionMode == null) {
                mFab.setVisibility(View.VISIBLE);
            } else {
                mFab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The notification row is shown only for a compatible device, the CN SKU, block notifications
     * on, EZ mode off and the All group. Any other type hides it. A layout without that row view
     * would throw here.
     */
    protected void setGroupType(int type) {
        mGroupTypeResId = type;
        mGroupType.setText(getResources().getString(type));
        View notificationItem = findViewById(R.id.conversation_list_notification_item_root);
        if (MessageFeatures.isDeviceCompatible() && MmsConfig.getSku().equals("CN")
                && CallerIdHelper.isSmsBlockNotificationOn(ConversationList.this)
                && !MessageUtils.isEzMode(ConversationList.this)
                && (type == R.string.group_type_all_L)) {
            notificationItem.setVisibility(View.VISIBLE);
            notificationItem.setBackgroundColor(0);
        } else {
            notificationItem.setVisibility(View.GONE);
        }
    }

    /**
     * setContentView must run before the notification item is looked up. The visibility rule
     * matches setGroupType, using the current mGroupTypeResId.
     */
    protected void initContentView() {
        setContentView(R.layout.conversation_list_screen);
        mNotificationItem = (ConversationListNotificationItem) findViewById(
                R.id.conversation_list_notification_item_root);
        if (MessageFeatures.isDeviceCompatible() && MmsConfig.getSku().equals("CN")
                && CallerIdHelper.isSmsBlockNotificationOn(this) && !MessageUtils.isEzMode(this)
                && mGroupTypeResId == R.string.group_type_all_L) {
            mNotificationItem.setVisibility(View.VISIBLE);
            mNotificationItem.setBackgroundColor(0);
        } else {
            mNotificationItem.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when the EZ mode recorded at creation no longer matches the current mode. In
     * that case a fresh instance of this activity is also started, and onStart then recreates this
     * one.
     */
    protected boolean checkPrivateModeConsistency() {
        if (MessageUtils.isEzMode(this)) {
            if (mPrivateModeOnCreate == false) {
                Intent intent = new Intent();
                intent.setClass(this, ConversationList.class);
                startActivity(intent);
                return false;
            }
        } else {
            if (mPrivateModeOnCreate == true) {
                Intent intent = new Intent();
                intent.setClass(this, ConversationList.class);
                startActivity(intent);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPositiveConvertToDefaultSms() {
        super.onPositiveConvertToDefaultSms();
        mPrivateModeActive = defaultSms;
        invalidateOptionsMenu();
        setFabVisible(mPrivateModeActive);
    }

    @Override
    protected void onNegativeConvertToDefaultSms() {
        super.onNegativeConvertToDefaultSms();
        mPrivateModeActive = defaultSms;
        invalidateOptionsMenu();
    }

    @Override
    public void onUserLeave2() {
        MmsLog.debug(TAG, "onUserLeave() inPrivMode = " + isPrivateMode());

        if (isPrivateMode()) {
            enterPrivateMode();
        }
    }

    /**
     * Thread id 0 with private false opens an empty compose screen. mForceLeavePrivMode is cleared
     * first so the private list is kept on return.
     */
    protected void openNewMessage() {
        mForceLeavePrivMode = false;
        startActivity(ComposeMessageActivity.createIntent(this, 0, false));
    }

    protected Activity getActivity() {
        return this;
    }

    /**
     * setGroupType switches to All before the adapter is told, so isPrivateMode is already false
     * and the adapter leaves private mode. The cursor is dropped and the loading text shown until
     * the next query fills the list.
     */
    protected void enterPrivateMode() {
        mPrivateModeRefresh = true;
        setGroupType(R.string.group_type_all_L);
        mListAdapter.setPrivateMode(isPrivateMode());
        mListAdapter.changeCursor(null);
        setEmptyViewText(R.string.loading_conversations);
    }

    /**
     * Inflated with the action bar's themed context so it matches the bar's theme. The badge view
     * must be found before updateOptionMenuBadge runs.
     */
    protected View createCustomActionBarView() {
        View view = View.inflate(mActionBar.getThemedContext(),
                R.layout.conversation_list_custom_actionbar, null);
        setupActionButtons(view);
        mOptionMenuBadge = (ImageView) view.findViewById(R.id.new_setting_badge);
        updateOptionMenuBadge();
        return view;
    }

    protected void startAsyncQuery() {
        // Skipped while mDeletingMsgs is true. SQLite errors are passed to SqliteWrapper instead
        // of being thrown.
        MmsLog.debug(TAG, "startAsyncQuery mDeletingMsgs = " + mDeletingMsgs);

        if (!mDeletingMsgs) {
            try {
                Conversation.startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN,
                        isPrivateMode(), true, mToggleFlag, this);
            } catch (SQLiteException e) {
                SqliteWrapper.checkSQLiteException(this, e);
            }
        }
    }

    protected boolean isPrivateMode() {
        return mGroupTypeResId == R.string.group_type_private;
    }

    /**
     * Must run after initContentView, because the button is looked up in the inflated layout and
     * its visibility follows mPrivateModeActive.
     */
    protected void initFab() {
        mFab = (FloatingActionButton) findViewById(R.id.conversation_new_message_view);
        mFab.setOnClickListener(new ResetClickListener(this));
        setFabVisible(mPrivateModeActive);
    }

    /**
     * In EZ mode nothing here runs, so mTitle, mGroupType and mActionBarView stay null. Later code
     * null-checks mTitle, and onKeyDown checks mActionBarView before use. initGroupTypes must run
     * before the spinner adapter reads mGroupTypeLabels.
     */
    protected void initActionBar() {
        if (!MessageUtils.isEzMode(this)) {
            mActionBar = getActionBar();
            initGroupTypes();
            mActionBar.setHomeButtonEnabled(true);

            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBarView = createCustomActionBarView();
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(mActionBarView,
                    new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL));
            mUnreadConvCount = (TextView) mActionBarView
                    .findViewById(R.id.unread_conv_count);
            mTitleContainer = mActionBarView
                    .findViewById(R.id.action_bar_title_container);
            mTitle = (TextView) mActionBarView
                    .findViewById(R.id.action_bar_title);
            mGroupType = (TextView) mActionBarView
                    .findViewById(R.id.group_type);
            mGroupTypeDropdownIcon = (ImageView) mActionBarView
                    .findViewById(R.id.group_type_dropdown_icon);
            if (MessageFeatures.isDeviceCompatible()) {
                mGroupTypeDropdownIcon.setVisibility(View.VISIBLE);
                mGroupTypeSpinner = new GroupTypePopupWindow(this, this);
                DropdownSpinnerAdapter groupTypeMenuAdapter =
                        new DropdownSpinnerAdapter(getBaseContext(), mGroupTypeLabels);
                mGroupTypeSpinner.setAdapter(groupTypeMenuAdapter);
                mTitleContainer.setOnClickListener(new ShowMenuClickListener(this,
                        groupTypeMenuAdapter));
            } else {
                mGroupTypeDropdownIcon.setVisibility(View.GONE);
            }

            // An incoming showVipOnly extra opens the list on the VIP group.
            if (getIntent().getBooleanExtra("showVipOnly", false)) {
                setGroupType(R.string.group_type_vip_L);
            }
        }
    }

    /**
     * Opens the filter search screen, the same path onSearchRequested uses.
     */
    public void openSearch() {
        launchSearchActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case BLOCK_IN_CONVERSATION_LIST:
                    // A block result moves the thread to the block list only when both "block all"
                    // and "move to block list" are set. The thread is refreshed either way, and a
                    // missing id of -1 skips the refresh.
                    final long threadIdToBlock = data.getLongExtra("ASUS_CALLER_BLOCK_THREAD_ID", -1);
                    boolean isBlockAll = data.getBooleanExtra("ASUS_CALLER_BLOCK_RESULT", false);
                    boolean isMoveToblock = data.getBooleanExtra("ASUS_CALLER_BLOCK_MOVE_TO_BLOCK_LIST", false);
                    if (isBlockAll && isMoveToblock) {
                        BlockListUtils.blockThreadAsync(this, threadIdToBlock);
                    }
                    refreshMsgThreads(threadIdToBlock);
                    break;
                case REQUEST_CODE_COMPOSE_MESSAGE_ACTIVITY:
                    // An OK result from the PIN screen enters private mode. The cursor is dropped,
                    // the adapter and group are switched, and NO_NOTIFICATIONS is requeued to load
                    // the private threads.
                    mListAdapter.changeCursor(null);
                    setEmptyViewText(R.string.loading_conversations);
                    mListAdapter.setPrivateMode(true);
                    setGroupType(R.string.group_type_private);
                    mHandler.removeMessages(NO_NOTIFICATIONS);
                    mHandler.sendEmptyMessage(NO_NOTIFICATIONS);
                    break;
                case CALLER_INFO_ACTIVITY:
                    refreshMsgThreads(data.getLongExtra("ASUS_CALLER_BLOCK_THREAD_ID", -1));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MmsLog.verbose(TAG, "onConfigurationChanged: " + newConfig);
        super.onConfigurationChanged(newConfig);

        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            updateBackground(false);
            dismissOptionsPopup();
        }

        MmsApp.applyStatusBarAndTitle(this);
        if (mTitle != null) {
            mTitle.setTextColor(MmsApp.getActionBarTitleColor(this));
        }
        if (mFab != null) {
            mFab.setColor(MmsApp.getStatusBarColor(this));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final Cursor cursor = (Cursor) mListAdapter.getItem(info.position);

        if (cursor != null && cursor.getCount() > 0 && cursor.getPosition() >= 0) {
            final Conversation conv =
                    Conversation.fromCursor(getActivity(), cursor, isPrivateMode());
            final long threadId = conv.getThreadId();

            switch (item.getItemId()) {
                case MENU_DELETE_THREAD:
                    deleteThread(threadId, mQueryHandler, isPrivateMode());
                    break;
                case MENU_OPEN_THREAD:
                    openConversation(threadId);
                    break;
                case MENU_VIEW_CONTACT:
                    ContactList contacts = conv.getRecipients();
                    // Uses the first recipient. If the contact app cannot be found, the plain
                    // view-contact intent is tried, and a toast is shown if that also fails.
                    Contact mContact = contacts.get(0);
                    try {
                        Intent intent = getContactIntent(mContact);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        try {
                            Intent intent = MessageUtils.createViewContactIntent(mContact);
                            startActivity(intent);
                        } catch (ActivityNotFoundException f) {
                            MmsLog.error("ConversationList", "ActivityNotFoundException for AsusContacts");
                            Toast.makeText(getActivity(), getResources().getString(R.string.later_action_no_apps), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case MENU_ADD_TO_CONTACTS:
                    ContactList msgcontacts = conv.getRecipients();
                    Contact msgContact = msgcontacts.get(0);
                    String contactNumber = msgContact.getNumber();

                    try {
                        // Tries the add-contact intent for the first recipient's number, then the
                        // insert-contact intent, then shows a toast.
                        final Intent intent = MessageUtils.createAddContactIntent(contactNumber);

                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        try {
                            Intent intent = MessageUtils.createInsertContactIntent(contactNumber);
                            startActivity(intent);
                        } catch (ActivityNotFoundException f) {
                            MmsLog.error("ConversationList", "ActivityNotFoundException for AsusContacts");
                            Toast.makeText(getActivity(), getResources().getString(R.string.later_action_no_apps), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case MENU_BLOCK_NUMBER: {
                    ContactList contactList = conv.getRecipients();
                    // Blocking is done only for single-recipient threads, and a group thread is
                    // silently skipped.
                    if (contactList.size() == 1) {
                        BlockListUtils.blockNumber(getActivity(), contactList.get(0), threadId);
                    }
                    break;
                }
                case MENU_EMAIL_CONVERSATION: {
                    new ConversationSender(ConversationList.this, threadId, isPrivateMode()).emailConversation();
                    break;
                }
                case MENU_MOVE_NOTIFICATION:
                    // The later and undo-later actions run only when DoItLater reports support on
                    // this device.
                    if (DoItLater.isSupported(this)) {
                        DoItLaterUtils.replyLater(this, conv);
                    }
                    break;
                case MENU_UNDO_MOVE_NOTIFICATION:
                    if (DoItLater.isSupported(this)) {
                        DoItLaterUtils.finishLater(this, conv);
                    }
                    break;
                case MENU_SEND_CONVERSATION: {
                    // The export runs inside a progress dialog that shows the processing text
                    // until the runnable finishes.
                    new ProgressDialogController(this).runWithProgress(
                            new MoveMessagesRunnable(
                                    this, conv),
                            null,
                            R.string.backup_processing
                    );
                    break;
                }
                case MENU_MOVE_NOTIFICATION_ITEM:
                    new ProgressDialogController(this).runWithProgress(
                            new NotificationMoveRunnable(this, conv),
                            null,
                            R.string.backup_processing
                    );
                    break;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setPendingDefaultSmsCheck(true);

        Context myContext = getApplicationContext();
        if (!PermissionUtils.hasRequiredPermissions(myContext)) {
            MmsLog.debug(TAG, "request permission");

            Intent permissionCheckIntent = new Intent(this, PermissionCheckActivity.class);
            permissionCheckIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myContext.startActivity(permissionCheckIntent);
            finish();
        } else {
            MmsLog.debug(TAG, "has permission");
            MmsLog.debug(TAG, "onCreate");

            if (!MessageUtils.isEzMode(this)) {
                mPrivateModeOnCreate = false;
                boolean checkDarkmode = MmsConfig.isDarkModeEnabled(this);
                if (checkDarkmode) {
                    setTheme(R.style.MmsHoloTheme_Dark_OneLineTitle_NoHomeIcon);
                    mPrivateModeOnCreate2 = true;
                } else {
                    setTheme(R.style.MmsHoloTheme_OneLineTitle_NoHomeIcon);
                    mPrivateModeOnCreate2 = false;
                }
            } else {
                setTheme(R.style.MmsHoloTheme_OneLineTitle_NoHomeIcon);
                mPrivateModeOnCreate = true;
            }

            // Resets the selected and draft thread ids. On a large screen the screen state is
            // moved to 2 with last screen 1 and the DDS flag set, unless it is already 2. On a
            // small screen the state becomes 1.
            MmsApp.selectedThreadId = 0;
            MmsApp.draftThreadId = 0;
            if (MmsApp.isLargeScreen((Context) getActivity())) {
                if (2 != MmsApp.getNowScreen()) {
                    MmsLog.debug(TAG, "User press home key and DDS");
                    MmsApp.setIsDDS(true);
                    MmsApp.setLastScreen(1);
                    MmsApp.setNowScreen(2);
                } else {
                    MmsLog.debug(TAG, "User not press home key and DDS");
                }
            } else {
                MmsLog.debug(TAG, "Not DDS case");
                MmsApp.setNowScreen(1);
            }
            MmsApp.logScreenState("ConversationList");
            // With now 2, last 1 and DDS set, the flag is cleared and the large-screen list is
            // started in a new cleared task. This activity finishes without building any view.
            if ((MmsApp.getNowScreen() == 2) &&
                    (MmsApp.getLastScreen() == 1) &&
                    MmsApp.isDDS) {
                MmsApp.setIsDDS(false);
                Intent myIntent = new Intent(this, ConversationListPad.class);
                myIntent.setAction(Intent.ACTION_MAIN);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MmsLog.debug(TAG, "Is DDS Moving to Pad CL");
                startActivity(myIntent);
                finish();
            } else {
                // Otherwise a screen state of 2 forwards the incoming intent, with action, data,
                // type and extras, to the large-screen list and finishes here.
                if (MmsApp.getNowScreen() == 2) {
                    Intent oldIntent = getIntent();
                    if (oldIntent != null) {
                        Intent intent = new Intent();
                        if (oldIntent.getAction() != null) {
                            intent.setAction(oldIntent.getAction());
                        }
                        if (oldIntent.getData() != null && oldIntent.getType() != null) {
                            intent.setDataAndType(oldIntent.getData(), oldIntent.getType());
                        } else {
                            if (oldIntent.getType() != null) {
                                intent.setType(oldIntent.getType());
                            }
                            if (oldIntent.getData() != null) {
                                intent.setData(oldIntent.getData());
                            }
                        }
                        if (oldIntent.getExtras() != null) {
                            intent.putExtras(oldIntent.getExtras());
                        }
                        intent.setClass(this, ConversationListPad.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }

                // The normal path builds the UI only when redirectCustomAction has not already
                // handed off to compose. The query handler must exist before setupListAdapter and
                // the first query.
                if (!redirectCustomAction()) {
                    MessageUtils.initDefaults(this);
                    mPrivateModeActive = defaultSms;
                    statusBarColor = MmsApp.getStatusBarColor(this);
                    MmsApp.applyStatusBarAndTitle(this);
                    initContentView();

                    mQueryHandler = new ThreadListQueryHandler(this, getContentResolver());
                    final ListView listView = getListView();
                    registerContextMenu(listView);
                    listView.setOnKeyListener(mThreadListKeyListener);

                    mMultiChoiceListener = new MultiSelectCallback(this, this);
                    // Tell the list view which view to display when the list is empty
                    listView.setEmptyView(findViewById(R.id.empty));
                    // The orientation is read before updateBackground so the matching portrait or
                    // landscape image is loaded.
                    mOrientation = getResources().getConfiguration().orientation;
                    updateBackground(false);
                    setupListAdapter();
                    initFab();
                    initActionBar();
                    setTitle(R.string.app_label);
                    mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                    // The storage limit check runs only until markCheckedMessageLimit stores its
                    // flag.
                    final boolean checkedMessageLimits = mPrefs.getBoolean(
                            "checked_message_limits", false);
                    MmsLog.verbose(TAG, "checkedMessageLimits: " + checkedMessageLimits);
                    if (!checkedMessageLimits) {
                        runStorageLimitCheck();
                    }

                    // Restores the saved scroll position. A fresh start uses -1 and 0, meaning no
                    // saved position.
                    if (savedInstanceState != null) {
                        mLastListPosition = savedInstanceState.getInt("last_list_pos", -1);
                        mLastListOffset = savedInstanceState.getInt("last_list_offset", 0);
                    } else {
                        mLastListPosition = -1;
                        mLastListOffset = 0;
                    }

                    // The draft file is created if missing so the observer has a real path to
                    // watch. The observer is started on every pass through here and stopped in
                    // onDestroy.
                    if (mDraftWatcher == null) {
                        File draftFile = getFileStreamPath("draft");
                        if (!draftFile.exists()) {
                            try {
                                draftFile.createNewFile();
                            } catch (IOException ioe) {
                                MmsLog.error(TAG, "Can't create draft file: " + ioe);
                            }
                        }
                        mDraftWatcher = new DraftFileObserver2(this, draftFile.getPath(), 8);
                    }
                    mDraftWatcher.startWatching();
                    PackageVersionManager pm = PackageVersionManager.getInstance(this);
                    pm.refreshVersion(1);
                    mOrientation = getResources().getConfiguration().orientation;
                    registerScreenReceiver();
                    registerUserLeaveReceiver();

                    // Starts a refresh on a separate thread so the first data work does not block
                    // onCreate.
                    new Thread(new ConversationListRefreshRunnable2(this)).start();
                    MessageUtils.startBackgroundTasks(this);
                    mListView = getListView();

                    // Swipe handling is attached only outside EZ mode. onListItemClick reads its
                    // mIsSwipeStarted flag either way.
                    mListTouchListener = new ListTouchListener(this, this, listView);

                    if (!MessageUtils.isEzMode(this)) {
                        listView.setOnTouchListener(mListTouchListener);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        MmsLog.verbose(TAG, "onDestroy");

        super.onDestroy();

        if (mDraftWatcher != null) {
            mDraftWatcher.stopWatching();
            mDraftWatcher = null;
        }

        if (mListAdapter != null) {
            mListAdapter.persistSelectMode();
            mListAdapter.changeCursor(null);
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }

        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }

        if (mScreenStateReceiver != null) {
            mScreenStateReceiver.removeListener(this);
            unregisterReceiver(mScreenStateReceiver);
        }

        if (mUserLeaveReceiver != null) {
            mUserLeaveReceiver.removeListener(this);
            unregisterReceiver(mUserLeaveReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mActionBarView != null) {
                View anchorView = mActionBarView.findViewById(R.id.menu_button);
                if (anchorView != null) {
                    showOptionsPopup(anchorView);
                }
            }
        } else if (!MessageFeatures.isDeviceCompatible() && keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * Opens the clicked conversation, or updates its check state in multi-select mode.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // During multi-select a click updates the checked state instead of opening. A click that
        // ends a swipe is ignored.
        if (mActionMode != null) {
            mMultiChoiceListener.onItemCheckedStateChanged(mActionMode, position, id,
                        l.isItemChecked(position));
        } else if (!mListTouchListener.mIsSwipeStarted) {
            // The cursor row is turned into a Conversation, and its id is stored as both the
            // selected and draft thread before the conversation opens.
            Cursor c = (Cursor) getListView().getItemAtPosition(position);
            Conversation conv = Conversation.fromCursor(this, c, isPrivateMode());
            long threadId = conv.getThreadId();

            MmsApp.setSelectedThreadId(threadId);
            MmsApp.setDraftThreadId(threadId);
            MmsLog.debug(TAG, "onListItemClick: pos=" + position + ", view=" + v + ", tid="
                    + threadId);

            openConversation(threadId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        MmsLog.verbose(TAG, "onNewIntent");

        setIntent(intent);

        if (!redirectCustomAction()) {
            mHandler.removeMessages(NO_NOTIFICATIONS);
            mHandler.sendEmptyMessage(NO_NOTIFICATIONS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remember where the list is scrolled to so we can restore the scroll position when
        // we come back to conversation list.
        ListView listView = getListView();
        mLastListPosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        mLastListOffset = (v == null) ? 0 : v.getTop();

        // Stop receiving SIM status change intents
        if (mSimStateReceiver != null) {
            unregisterReceiver(mSimStateReceiver);
            mSimStateReceiver.removeListener(this);
            mSimStateReceiver = null;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!MessageUtils.isEzMode(this)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (PermissionUtils.hasPrivatePinPermission(getActivity())
                        && PermissionUtils.hasPrivatePinDataPermission(getActivity())) {
                    launchPrivatePin();
                } else {
                    if (SystemClock.elapsedRealtime() - mLastPermissionRequestTime < 250) {
                        startActivity(new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + getPackageName())
                                )
                        );
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        MmsLog.debug(TAG, "onResume");
        super.onResume();
        mRefreshOnResume = true;
        boolean isDarkModeEnabled = MmsConfig.isDarkModeEnabled(this);
        if ((isDarkModeEnabled && !mPrivateModeOnCreate2) ||
                (!isDarkModeEnabled && mPrivateModeOnCreate2)) {
            recreate();
            return;
        }

        if (statusBarColor != MmsApp.getStatusBarColor(this)) {
            recreate();
            return;
        }

        mNotificationItem.refresh();
        updateBackground(true);
        mSimStateReceiver = new IccCardStatusReceiver(this);
        registerReceiver(mSimStateReceiver, new IntentFilter(
                        "android.intent.action.SIM_STATE_CHANGED")
        );
        mSimStateReceiver.addListener(this);
        mForceLeavePrivMode = true;
        MmsApp.applyStatusBarAndTitle(this);
        if (mTitle != null) {
            mTitle.setTextColor(MmsApp.getActionBarTitleColor(this));
        }
        if (mFab != null) {
            mFab.setColor(MmsApp.getStatusBarColor(this));
        }

        new Handler().postDelayed(new DetectMissingThreadsRunnable(this), 1000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Remember where the list is scrolled to.
        outState.putInt("last_list_pos", mLastListPosition);
        outState.putInt("last_list_offset", mLastListOffset);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (getListView() != null && mFab != null && mActionMode == null) {
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                mFab.hide();
            } else if (scrollState == SCROLL_STATE_IDLE) {
                mHandler.removeMessages(MSG_LIST_ANIMATION_FINISH);
                Message msg = new Message();
                msg.what = MSG_LIST_ANIMATION_FINISH;
                mHandler.sendMessageDelayed(msg, 300);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        launchSearchActivity();
        return true;
    }

    @Override
    protected void onStart() {
        MmsLog.verbose(TAG, "onStart");
        super.onStart();
        if (!checkPrivateModeConsistency()) {
            recreate();
            return;
        }
        if (mPrivateModeActive != defaultSms) {
            mPrivateModeActive = defaultSms;
            invalidateOptionsMenu();
            setFabVisible(mPrivateModeActive);
        }

        isInForeground = true;
        TransactionHelper.cancelNotification(getApplicationContext(), 239);

        BusyStateManager busyStateManager = BusyStateManager.getInstance();
        if (busyStateManager != null) {
            busyStateManager.addListener(this);
        }
        started = true;

        if (mPrivateModeRefresh) {
            mPrivateModeRefresh = false;
        }
        ConversationListNotificationItem.addListener(this);

        if (mGroupTypeResId == R.string.group_type_vip_L) {
            Conversation.startDeleteObsoleteThreads(mQueryHandler, DELETE_OBSOLETE_VIP_THREADS_TOKEN);
        }
        mHandler.removeMessages(NO_NOTIFICATIONS);
        mHandler.sendEmptyMessage(NO_NOTIFICATIONS);
    }

    @Override
    protected void onStop() {
        MmsLog.verbose(TAG, "onStop");
        super.onStop();
        cancelQueries();

        isInForeground = false;

        BusyStateManager.getInstance().removeListener(this);

        ConversationListNotificationItem.removeListener(this);

        MessageUtils.clearListSelection(null, getListView());
        Contact.invalidateCache();

        if (MmsApp.isLargeScreen((Context) getActivity())) {
            MmsApp.setNowScreen(2);
        } else {
            MmsApp.setNowScreen(1);
        }

        // The two cases together mean now 2 with last 1 or 2. In that case DDS is set and the last
        // screen becomes 1.
        if (((MmsApp.getNowScreen() == 2) &&
                (MmsApp.getLastScreen() == 2)) ||
                ((MmsApp.getNowScreen() == 2) &&
                        (MmsApp.getLastScreen() == 1))) {
            MmsApp.setIsDDS(true);
            MmsApp.setLastScreen(1);
        }
        // The badge is updated only when the activity was not left to open a conversation.
        if (mRefreshOnResume) {
            UnreadBadgeUtils.updateBadge(this, false, true);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        MmsLog.debug(TAG, "onUserLeaveHint() inPrivMode = " + isPrivateMode()
                + ", mForceLeavePrivMode = " + mForceLeavePrivMode);

        if (isPrivateMode() && mForceLeavePrivMode) {
            enterPrivateMode();
        }
    }

    /**
     * EZ mode uses its own adapter subclass. Both adapters start with a null cursor until the
     * first query result arrives.
     */
    protected void createAdapter() {
        if (!MessageUtils.isEzMode(this)) {
            mListAdapter = new ConversationListAdapter(
                    this, null);
        } else {
            mListAdapter = new EzModeConversationAdapter(
                    this, null);
        }
    }

    /**
     * Synchronized so two callers cannot start the check at the same moment. The check is skipped
     * when auto-delete is already on. Otherwise it runs on a named background thread.
     */
    public synchronized void runStorageLimitCheck() {
        if (MessageDeleteLimit.isAutoDeleteEnabled(this)) {
            MmsLog.verbose(TAG, "recycler is already turned on");
            return;
        }

        new Thread(new ConversationLimitChecker(this),
                "ConversationList.runOneTimeStorageLimitCheckForLegacyMessages").start();
    }

    /**
     * Earlier checked rows are cleared so a new action mode starts with nothing selected. The
     * returned mode is kept in mActionMode, which hides the button and changes how clicks behave.
     */
    protected ActionMode startMultiSelect() {
        getListView().clearChoices();
        mActionMode = startActionMode(mMultiChoiceListener);
        return mActionMode;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        MmsLog.debug(TAG, "startActivityForResult intent = " + intent
                + ", requestCode = " + requestCode);
        // Leaving for the store page keeps the private mode on return.
        if (intent != null && intent.getData() != null
                && intent.getData().equals(Uri.parse("market://details?id=com.teltario.message&hl=EN"))) {
            mForceLeavePrivMode = true;
        } else {
            mForceLeavePrivMode = false;
        }
    }
}

/*
 * Shows the conversation list, narrowed by a query typed into a SearchView in the action bar.
 * onActivityCreated sets up the search view, two query handlers and a ConversationListAdapter
 * whose filter queries go through a FilterQueryRunner. onStart attaches the query listener and
 * re-runs any query already typed, and onStop detaches it and drops the adapter cursor.
 * applyFilter and refreshConversations both queue a delayed REFRESH_REAL on mHandler.
 * updateThreads rebuilds unread counts from a finished load. The collect methods turn SMS, MMS,
 * conversation and draft rows into "_id=<thread>" selection pieces, using private URIs when
 * privMode is set, and in that mode a screen-off or user-leave event finishes the activity.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.provider.Telephony.TextBasedSmsColumns;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PrivacyChangeCallback;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.ScreenStateReceiver;
import com.android.mms.util.UnreadBadgeUtils;
import com.android.mms.util.UserLeaveListener;
import com.android.mms.util.UserLeaveReceiver;
import com.teltario.message.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registers itself with the screen-state receiver, the user-leave receiver, BusyStateManager and
 * the adapter, so each of these can call back into it while it is registered.
 */
public class FilterSearchFragment extends ListFragment implements AdapterChangeListener,
        ScreenStateListener, PrivacyChangeCallback, UserLeaveListener {

    private static final String TAG = "FilterSearchFragment";
    /**
     * Delay in milliseconds before REFRESH_REAL runs after applyFilter or refreshConversations; a
     * newer call drops the pending message and starts the delay again.
     */
    private static final int REFRESH_CONVS_DELAY = 500;

    /**
     * Passed as both arguments of DelayedRefreshTimer when the adapter reports a change.
     */
    private static final long FILTER_SEARCH_REFRESH_CONVS_DELAY = 150L;
    /**
     * Message codes handled by mHandler. REFRESH_REAL and REFRESH_BADGE_UPDATE are always removed
     * together before a new REFRESH_REAL is queued.
     */
    private static final int REFRESH_REAL = 3;
    private static final int REFRESH_BADGE_UPDATE = 4;
    private static final int HANDLE_CHECK_FIRST_LAUNCH = 5;
    private static final int MSG_FILTER_TIME_OUT = 6;

    /**
     * Context menu item ids, added in onCreateContextMenu and matched in onContextItemSelected.
     */
    private static final int MENU_VIEW_CONTACT = 1;
    private static final int MENU_ADD_ADDRESS_TO_CONTACTS = 2;
    private static final int MENU_DELETE = 3;
    private static final int MENU_ADD_TO_BLOCK_LIST = 4;

    private ScreenStateReceiver screenStateReceiver;
    private UserLeaveReceiver userLeaveReceiver;
    protected ConversationListQueryHandler2 queryHandler;
    private ConversationQueryHandler2 updateHandler;

    SearchView searchView;

    /**
     * Closed and set to null in onStop when still open.
     */
    Cursor mCursor = null;
    /**
     * Reset to null by updateThreads on every path, including a null cursor.
     */
    Thread loadThread = null;
    private int refreshCount = 0;
    boolean autoRefresh = true;
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    private Bitmap backgroundBitmap = null;
    ArrayList<Conversation> threads = new ArrayList<Conversation>();

    /**
     * Chooses the private content URIs in every query here. onActivityCreated also copies it into
     * the adapter's select mode, so set it before that point. In this mode, screen-off and
     * user-leave events finish the activity.
     */
    boolean privMode = false;
    /**
     * Set true in onResume and cleared just before opening a conversation, so onUserLeaveHint only
     * finishes the activity when the user leaves some other way.
     */
    private boolean forceLeavePrivMode = false;

    /**
     * Receives this fragment so delayed refresh, badge, first-launch and filter time-out messages
     * can act on it.
     */
    Handler mHandler = new ConversationListHandler3(this);

    private SearchView.OnQueryTextListener queryTextListener = new SearchQueryListener2(this);

    private Filter.FilterListener filterListener = new FilterCompleteListener(this);

    @Override
    public void onAdapterChanged(ConversationListAdapter adapter) {
        // Starts a fresh timer on each adapter change; timers already running are not cancelled
        // here.
        new DelayedRefreshTimer(this, FILTER_SEARCH_REFRESH_CONVS_DELAY, FILTER_SEARCH_REFRESH_CONVS_DELAY).start();
    }

    @Override
    public void onDraftChanged(boolean pMode, long id, boolean flag) {
        // Ignores draft changes from the other mode. Removing the message before sending it leaves
        // at most one HANDLE_CHECK_FIRST_LAUNCH pending.
        if (pMode == privMode) {
            mHandler.removeMessages(HANDLE_CHECK_FIRST_LAUNCH);
            mHandler.sendEmptyMessage(HANDLE_CHECK_FIRST_LAUNCH);
        }
    }

    @Override
    public void onScreenStatusChange(boolean status) {
        MmsLog.debug(TAG, "onScreenStatusChange() mPrivMode = " + privMode + ", on = " + status);
        // Finishes the activity only when the status is false and the private list is shown.
        if (!status && privMode) {
            getActivity().finish();
        }
    }

    /**
     * Only updates the field. The adapter's select mode was already set from privMode in
     * onActivityCreated and does not follow later calls.
     */
    public void setPrivMode(boolean privMode) {
        this.privMode = privMode;
    }

    public void setQuery(String query) {
        // searchView stays null until onActivityCreated finds the action bar's custom view, so
        // calling this earlier throws. Passing true submits the query.
        searchView.setQuery(query, true);
    }

    /**
     * Closes the passed cursor on every path except a null one, and always clears loadThread.
     * Unread counts are rebuilt when the unread query returns rows, and cleared when it returns
     * none. A null result leaves the previous counts in place and does not post
     * HANDLE_CHECK_FIRST_LAUNCH.
     */
    final void updateThreads(final Cursor cursor) {
        final Cursor oldCursor = cursor;
        if (oldCursor == null) {
            if (loadThread != null) {
                loadThread = null;
            }
            return;
        }
        Cursor thcur = null;
        try {
            if (getActivity() == null) {
                oldCursor.close();
                return;
            }
            // The shape of this cursor depends on MessageFeatures.isUnreadUriSupported, so the two
            // loops below read it differently.
            thcur = UnreadBadgeUtils.queryUnreadCursor(getActivity(), privMode);
            if (thcur != null && thcur.moveToFirst()) {
                final int threadIdColumn = thcur.getColumnIndex(TextBasedSmsColumns.THREAD_ID);
                // Here each row stands for one unread message, so each row adds 1 to its thread.
                // Three rows for thread 7 add three times, 1 each.
                if (MessageFeatures.isUnreadUriSupported()) {
                    Conversation.removeAllUnreadMessagesCount2();
                    do {
                        final int unreadCount = 1;
                        final long threadId = thcur.getLong(threadIdColumn);
                        Conversation.addUnreadMessagesCount2(threadId, unreadCount);
                    } while (thcur.moveToNext());
                } else {
                    Conversation.removeAllUnreadMessagesCount2();
                    // Column 1 holds a count per thread. For example, rows (7, 3) and (9, 1) add 3
                    // for thread 7 and 1 for thread 9.
                    final int unreadCountColumn = 1;
                    do {
                        final long threadId = thcur.getLong(threadIdColumn);
                        final int unreadCount = thcur.getInt(unreadCountColumn);
                        Conversation.addUnreadMessagesCount2(threadId, unreadCount);
                    } while (thcur.moveToNext());
                }

                // Commits the rebuilt counts and then asks the handler for one first-launch check.
                Conversation.commitUnreadMessagesCounts();
                mHandler.removeMessages(HANDLE_CHECK_FIRST_LAUNCH);
                mHandler.sendEmptyMessage(HANDLE_CHECK_FIRST_LAUNCH);
            } else if (thcur != null) {
                Conversation.removeAllUnreadMessagesCount2();
                Conversation.commitUnreadMessagesCounts();
                mHandler.removeMessages(HANDLE_CHECK_FIRST_LAUNCH);
                mHandler.sendEmptyMessage(HANDLE_CHECK_FIRST_LAUNCH);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (StaleDataException e) {
            e.printStackTrace();
        } finally {
            if (oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }
            if (thcur != null && !thcur.isClosed()) {
                thcur.close();
            }
            if (loadThread != null) {
                loadThread = null;
            }
        }
    }

    private void registerScreenStateReceiver() {
        // Listens for screen on and off; the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateReceiver = new ScreenStateReceiver();
        screenStateReceiver.addListener(this);
        getActivity().registerReceiver(screenStateReceiver, filter);
    }

    private void registerUserLeaveReceiver() {
        // Same action string that onUserLeaveHint broadcasts.
        IntentFilter filter = new IntentFilter("com.teltario.message.action.userleave");
        userLeaveReceiver = new UserLeaveReceiver();
        userLeaveReceiver.addListener(this);
        getActivity().registerReceiver(userLeaveReceiver, filter);
    }

    private void applyBackground(boolean isFirstEnter) {
        // When isCustomBackgroundEnabled returns false, the window background is removed and any
        // loaded bitmap is recycled. When it returns true, an image file is decoded and set as the
        // window background.
        boolean isDefaultBackground = ComposeUtils.isCustomBackgroundEnabled(getActivity());
        View conversationListScreen = getActivity().findViewById(R.id.fragment_main);

        if (!isDefaultBackground) {
            if (!ComposeUtils.isDefaultTheme(getActivity())) {
                applyListBackground();
            }

            getActivity().getWindow().setBackgroundDrawable(null);
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
        } else {
            // Returns true whenever isFirstEnter is false. onActivityCreated passes false, so the
            // image is reloaded there.
            boolean reset = resetBackgroundPreference(getActivity(), isFirstEnter);

            if (reset) {
                applyListBackground();

                String fileName;
                // mOrientation is read from the configuration in onActivityCreated just before
                // applyBackground runs, which picks the landscape or the portrait file.
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fileName = ComposeMessageBackgroundSettingsActivity.getConversationListBgLandscapeFileName(getActivity());
                } else {
                    fileName = ComposeMessageBackgroundSettingsActivity.getConversationListBgFileName(getActivity());
                }
                File background = new File(getActivity().getFilesDir(), fileName);
                if (background != null && background.exists()) {
                    try {
                        // Recycles the previous bitmap before decoding the new one, so at most one
                        // is held at a time.
                        if (backgroundBitmap != null) {
                            backgroundBitmap.recycle();
                            backgroundBitmap = null;
                        }
                        FileInputStream in = new FileInputStream(background);
                        try {
                            backgroundBitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            try {
                                in.close();
                            } catch (IOException e) {
                                MmsLog.verbose(TAG, "IOException, e = " + e);
                            }
                        }

                        BitmapDrawable result = new BitmapDrawable(getResources(), backgroundBitmap);
                        // Color 0 makes the list screen transparent, so the window's image shows
                        // through it.
                        conversationListScreen.setBackgroundColor(0);
                        getActivity().getWindow().setBackgroundDrawable(result);
                    } catch (FileNotFoundException ex) {
                        MmsLog.verbose(TAG, "FileNotFoundException, ex = " + ex);
                    }
                }
            }
        }
    }

    /**
     * Runs sSel against SMS and mSel against MMS, both in the current mode. Every matching thread
     * id is appended to tidsFilter as "_id=<tid>", without duplicates.
     */
    final void collectFilterTids(ContentResolver resolver, ArrayList<String> tidsFilter, String sSel, String mSel) {
        MmsLog.debug(TAG, "+++++ collectFilterTids sms +++++");
        collectTidsFromCursor(resolver.query(
                privMode ? ComposeUtils.PRIVATE_SMS_URI :
                Telephony.Sms.CONTENT_URI,
                new String[] { TextBasedSmsColumns.THREAD_ID },
                sSel, null, null), tidsFilter, TextBasedSmsColumns.THREAD_ID);
        MmsLog.debug(TAG, "----- collectFilterTids sms -----");

        MmsLog.debug(TAG, "+++++ collectFilterTids mms +++++");
        collectTidsFromCursor(resolver.query(
                privMode ? ComposeUtils.PRIVATE_MMS_URI :
                Telephony.Mms.CONTENT_URI,
                new String[] { TextBasedSmsColumns.THREAD_ID },
                mSel, null, null), tidsFilter, TextBasedSmsColumns.THREAD_ID);
        MmsLog.debug(TAG, "----- collectFilterTids mms -----");
    }

    /**
     * A null cursor is skipped. Otherwise every row is read and the cursor is closed. For example,
     * tid 42 becomes "_id=42" and is added only if that exact string is not already in the list.
     * contains scans the whole list, so each check costs time in proportion to its size.
     */
    private void collectTidsFromCursor(Cursor c, ArrayList<String> tidsFilter, String threadIdKey) {
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    final long tid = c.getLong(c.getColumnIndex(threadIdKey));
                    // BaseColumns._ID is "_id", so each entry can be used directly as a condition
                    // in a selection.
                    final String filterTid = BaseColumns._ID + "=" + tid;
                    if (!tidsFilter.contains(filterTid)) {
                        tidsFilter.add(filterTid);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    /**
     * Uses nums as the selection against conversations and then against drafts, adding thread ids
     * to ids.
     */
    void collectTidsByRecipient(ContentResolver resolver, ArrayList<String> ids, String nums) {
        Cursor c = null;
        final String threadIdKey = TextBasedSmsColumns.THREAD_ID;
        try {
            MmsLog.debug(TAG, "+++++ collectFilterTidsByRecipient +++++");
            c = resolver.query(
                    privMode ? ComposeUtils.PRIVATE_CONVERSATIONS_URI : Telephony.MmsSms.CONTENT_CONVERSATIONS_URI,
                    new String[] { threadIdKey }, nums, null, null);
            collectTidsFromCursor(c, ids, threadIdKey);
        } catch (Exception e) {
            e.printStackTrace();
            MmsLog.warn(TAG, "collectFilterTidsByRecipient mPrivMode= " + privMode + ", selection= \n " + nums
                   + " \n exception= \n " + e);
        } finally {
            // collectTidsFromCursor has usually closed the cursor already; the isClosed check
            // avoids a second close.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        collectTidsFromCursor(resolver.query(
                privMode ? ComposeUtils.PRIVATE_DRAFT_URI : Telephony.MmsSms.CONTENT_DRAFT_URI,
                new String[] { threadIdKey },
                nums, null, null), ids, threadIdKey);
        MmsLog.debug(TAG, "----- collectFilterTidsByRecipient -----");
    }

    /**
     * Does nothing unless the list adapter is a CursorAdapter.
     */
    void applyFilter(String constraint) {
        final ListAdapter adapterNullForLint = getListAdapter();
        if (adapterNullForLint instanceof CursorAdapter) {
            final CursorAdapter adapter = (CursorAdapter) adapterNullForLint;
            mHandler.removeMessages(REFRESH_REAL);
            mHandler.removeMessages(REFRESH_BADGE_UPDATE);
            // Pending refresh and badge messages are replaced by one REFRESH_REAL 500 ms later.
            mHandler.sendEmptyMessageDelayed(REFRESH_REAL, REFRESH_CONVS_DELAY);
            Filter filter = adapter.getFilter();
            // CursorAdapter's filter runs the query off the main thread through the
            // FilterQueryProvider set in onActivityCreated, then calls filterListener when done.
            filter.filter(constraint, filterListener);
        }
    }

    private void applyListBackground() {
        View conversationListScreen = getActivity().findViewById(R.id.fragment_main);
        Resources res = getResources();
        boolean isDarkMode = MmsConfig.isDarkModeEnabled(getActivity());
        // Dark mode sets a flat color and a thin dark divider. Otherwise a drawable is used and
        // the divider is left unchanged.
        if (isDarkMode) {
            conversationListScreen.setBackgroundColor(res.getColor(R.color.asus_conversation_list_screen_background_dark));
            if (getListView() != null) {
                // set thin dark divider in conversations list screen
                getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.auss_conversation_list_divider_dark)));
                getListView().setDividerHeight((int) getResources().getDimension(R.dimen.conversation_list_divider_height_dark));
            }
        } else {
            conversationListScreen.setBackgroundResource(R.drawable.asus_message_conversation_list_screen_background);
        }
    }

    /**
     * Returns true, and stores false under the reset key, when isFirstEnter is false or the stored
     * flag is true. With isFirstEnter true and the flag false it returns false and writes nothing.
     */
    private boolean resetBackgroundPreference(Context context, boolean isFirstEnter) {
        boolean result = false;

        SharedPreferences prefs = context.getSharedPreferences(
                "PREF_MESSAGE_BACKGROUND", Context.MODE_PRIVATE);

        if (!isFirstEnter || prefs.getBoolean(ComposeMessageBackgroundSettingsActivity.getConversationListResetKey(context),
                false)) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(ComposeMessageBackgroundSettingsActivity.getConversationListResetKey(context), false);
            // commit writes at once, so the cleared flag is saved before the caller loads the
            // image.
            prefsEditor.commit();
            result = true;
        }

        return result;
    }

    /**
     * Does nothing once detached. Otherwise it reschedules REFRESH_REAL and starts three
     * asynchronous queries: all conversations on both handlers with token 2, and rows matching
     * read=0 on queryHandler with token 3.
     */
    final void refreshConversations() {
        final Activity a = getActivity();
        if (a != null) {
            mHandler.removeMessages(REFRESH_REAL);
            mHandler.removeMessages(REFRESH_BADGE_UPDATE);
            mHandler.sendEmptyMessageDelayed(REFRESH_REAL, REFRESH_CONVS_DELAY);
            try {
                Conversation.startQueryForAll(queryHandler, 2, privMode, false, false, a);
                Conversation.startQueryForAll(updateHandler, 2, privMode, false, false, a);
                Conversation.startQuery(queryHandler, 3, "read=0", privMode);
            } catch (SQLiteException e) {
                // SQLite errors from starting the queries go to SqliteWrapper.checkSQLiteException
                // instead of propagating.
                SqliteWrapper.checkSQLiteException(a, e);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                // Installs the custom action bar view. The SearchView found in it gets no submit
                // button and uses the searchable configuration of the hosting activity.
                actionBar.setCustomView(R.layout.filter_search_action_bar_custom_view);
                actionBar.setDisplayShowCustomEnabled(true);
                View view = actionBar.getCustomView();
                if (view != null) {
                    this.searchView = (SearchView) view.findViewById(R.id.filter_search_action_bar_search_view);
                    this.searchView.setSubmitButtonEnabled(false);
                    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                    SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                    searchView.setSearchableInfo(searchableInfo);
                }
            }

            ContentResolver contentResolver = activity.getContentResolver();
            // Both handlers are created here, so refreshConversations run before this point would
            // pass null handlers.
            queryHandler = new ConversationListQueryHandler2(this, contentResolver);

            updateHandler = new ConversationQueryHandler2(this, contentResolver);
            // The adapter starts without a cursor, so rows appear only after a filter or query
            // sets one. It reports changes to onAdapterChanged and gets its filter results from
            // FilterQueryRunner.
            ConversationListAdapter adapter = new ConversationListAdapter(activity, null);
            adapter.setOnContentChangedListener(this);
            adapter.setSelectMode(privMode);
            adapter.setFilterQueryProvider(new FilterQueryRunner(this));
            setListAdapter(adapter);
            ListView listView = getListView();
            if (listView != null) {
                listView.setRecyclerListener(adapter);
            }
            mOrientation = getResources().getConfiguration().orientation;
            // Passing false makes resetBackgroundPreference return true, so the background image
            // is reloaded.
            applyBackground(false);
            // Both receivers are registered only when an activity exists, and onDestroy
            // unregisters only those that were created.
            registerScreenStateReceiver();
            registerUserLeaveReceiver();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final Activity activity = getActivity();
        if (activity == null) {
            return super.onContextItemSelected(item);
        }
        // Handle contact-specific actions
        ContextMenuInfo menuInfo = item.getMenuInfo();
        if (!(menuInfo instanceof AdapterContextMenuInfo)) {
            return super.onContextItemSelected(item);
        }
        // The adapter's cursor is moved to the clicked row and then put back, so the adapter's own
        // position is left as it was.
        int position = ((AdapterContextMenuInfo) menuInfo).position;
        final ListAdapter listAdapter = getListAdapter();
        if (!(listAdapter instanceof CursorAdapter)) {
            return super.onContextItemSelected(item);
        }
        final CursorAdapter cursorAdapter = (CursorAdapter) listAdapter;
        final Cursor cursorNullForLint = cursorAdapter.getCursor();
        if (cursorNullForLint == null) {
            return super.onContextItemSelected(item);
        }
        int oldCursorPosition = cursorNullForLint.getPosition();
        cursorNullForLint.moveToPosition(position);
        final Conversation con = Conversation.fromCursor(activity,
                cursorNullForLint, privMode);
        cursorNullForLint.moveToPosition(oldCursorPosition);

        final ContactList recipients = con.getRecipients();
        switch (item.getItemId()) {
        case MENU_VIEW_CONTACT: {
            // This item is added only when there is exactly one recipient, so get(0) exists.
            final Intent intent = ComposeUtils.createViewContactIntent(recipients.get(0));
            startActivity(intent);
            return true;
        }
        case MENU_ADD_ADDRESS_TO_CONTACTS: {
            final String address = recipients.get(0).getNumber();
            final Intent intent = ComposeUtils.createAddContactIntent(address);
            startActivity(intent);
            return true;
        }
        case MENU_DELETE:
            final long threadId = con.getThreadId();
            // Does not delete here. It starts an asynchronous check for locked messages in the
            // thread with token 1, and queryHandler acts on the result.
            Conversation.startQueryHaveLockedMessagesForThread(queryHandler, threadId, 1, privMode);
            return true;
        case MENU_ADD_TO_BLOCK_LIST:
            // Blocks only single-recipient threads; for any other count the item is still reported
            // as handled.
            if (recipients.size() == 1) {
                final Contact contact = recipients.get(0);
                BlockListUtils.blockNumber(activity, contact, con.getThreadId());
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only list rows backed by a cursor get a menu; any other source gets no items from this
        // method.
        if (!(menuInfo instanceof AdapterContextMenuInfo)) {
            return;
        }
        int position = ((AdapterContextMenuInfo) menuInfo).position;
        // Get the conversation
        final ListAdapter listAdapter = getListAdapter();
        if (!(listAdapter instanceof CursorAdapter)) {
            return;
        }

        final CursorAdapter cursorAdapter = (CursorAdapter) listAdapter;
        final Cursor cursorNullForLint = cursorAdapter.getCursor();
        if (cursorNullForLint == null) {
            return;
        }
        int oldCursorPosition = cursorNullForLint.getPosition();
        cursorNullForLint.moveToPosition(position);
        final Conversation con = Conversation.fromCursor(v.getContext(), cursorNullForLint, privMode);
        cursorNullForLint.moveToPosition(oldCursorPosition);

        final ContactList recipients = con.getRecipients();
        // A thread without recipients is titled as a draft. Otherwise the names are joined with
        // commas.
        if (recipients.size() == 0) {
            menu.setHeaderTitle(R.string.has_draft);
        } else {
            menu.setHeaderTitle(recipients.formatNames(",", privMode));
        }

        // Only show "View Contact" and "Add to Contacts"
        // options when there is exactly one recipient.
        if (recipients.size() == 1) {
            if (recipients.get(0).existsInDatabase()) {
                menu.add(0, MENU_VIEW_CONTACT, 0, R.string.menu_view_contact);
            } else {
                String source = ComposeUtils.getContactsAppLabel(getActivity());
                if (source != null) {
                    menu.add(0, MENU_ADD_ADDRESS_TO_CONTACTS, 0,
                            getString(R.string.menu_add_to_contacts_from_package, source));
                } else {
                    menu.add(0, MENU_ADD_ADDRESS_TO_CONTACTS, 0, R.string.menu_add_to_contacts);
                }
            }
        }

        // Delete is offered for every row, whatever the recipient count.
        menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
        if (MessageFeatures.isBlockSupported()) {
            if (!privMode
                    && MmsApp.getInstance().getTelephonyManager().isVoiceCapable()
                    && MmsConfig.isPrimaryUser(MmsApp.getInstance().getBaseContext())) {
                // Block is offered only outside private mode, on a voice-capable primary user, and
                // for one recipient.
                if (recipients.size() == 1) {
                    MenuItem blockOption = menu.add(0, MENU_ADD_TO_BLOCK_LIST, 0,
                            R.string.menu_add_to_block_list);
                    // StringCheckTask receives the item and the number, so it can enable the item
                    // later.
                    blockOption.setEnabled(false);

                    // The item stays disabled until the number has been checked.
                    new StringCheckTask(this, blockOption).execute(
                            recipients.get(0).getNumber());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filter_search_fragment, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover an onActivityCreated that ran without an activity and so registered
        // nothing.
        if (screenStateReceiver != null) {
            screenStateReceiver.removeListener(this);
            getActivity().unregisterReceiver(screenStateReceiver);
        }

        if (userLeaveReceiver != null) {
            userLeaveReceiver.removeListener(this);
            getActivity().unregisterReceiver(userLeaveReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        // Recycles the decoded background before the view goes away; applyBackground decodes a new
        // one when the fragment is set up again.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        final Activity a = getActivity();
        if (a != null) {
            // The adapter is a CursorAdapter, so the item at the position is its cursor moved to
            // that row.
            final Cursor cursor = (Cursor) l.getItemAtPosition(position);
            Conversation con = Conversation.fromCursor(a,
                    cursor, privMode);
            final long threadId = con.getThreadId();
            MmsApp.setSelectedThreadId(threadId);
            MmsApp.setDraftThreadId(threadId);
            Intent intent = ComposeMessageActivity.createIntent(a,
                    threadId, privMode);

            if (searchView != null) {
                CharSequence query = searchView.getQuery();
                if (!TextUtils.isEmpty(query)) {
                    // Passes the current non-empty query to the compose screen under this key.
                    intent.putExtra("com.android.mms.ui.ComposeMessageActivity.highlightFilterQuery", query.toString());
                }
            }

            // Cleared so that leaving for the compose screen does not trigger the private-mode
            // exit in onUserLeaveHint.
            forceLeavePrivMode = false;
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-armed on every resume, so a user leave after returning from compose finishes the
        // private list again.
        forceLeavePrivMode = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Activity a = getActivity();
        if (a != null) {
            TransactionHelper.cancelNotification(a.getApplicationContext(), 239);

            BusyStateManager.getInstance().addListener(this);

            // Replaces any pending time-out message with one that runs at once.
            mHandler.removeMessages(MSG_FILTER_TIME_OUT);
            mHandler.sendEmptyMessage(MSG_FILTER_TIME_OUT);

            if (searchView != null) {
                // The listener is attached only while started and removed in onStop.
                searchView.setOnQueryTextListener(this.queryTextListener);
                CharSequence query = searchView.getQuery();
                // onStop clears the adapter cursor, so a query still in the box is applied again
                // here to refill the list.
                if (!TextUtils.isEmpty(query)) {
                    this.applyFilter(query.toString());
                }
            }

            ListView listView = getListView();
            if (listView != null) {
                registerForContextMenu(listView);
            }
        }
    }

    @Override
    public void onStop() {
        final Activity a = getActivity();
        if (a != null) {
            if (searchView != null) {
                searchView.setOnQueryTextListener(null);
            }

            final ListView listView = getListView();
            ComposeUtils.clearListSelection(null, listView);
            // Clears cached contacts so names are looked up again after the fragment restarts.
            Contact.invalidateCache();
            if (listView != null) {
                unregisterForContextMenu(listView);
            }

            BusyStateManager.getInstance().removeListener(this);

            final ListAdapter listAdapterNullForLint = getListAdapter();
            if (listAdapterNullForLint instanceof CursorAdapter) {
                ((CursorAdapter) listAdapterNullForLint).changeCursor(null);
            }

            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
                mCursor = null;
            }

            super.onStop();
        }
    }

    /**
     * Acts only in private mode and only while forceLeavePrivMode is set. It broadcasts the
     * user-leave action and then finishes the activity.
     */
    public void onUserLeaveHint() {
        MmsLog.debug(TAG, "onUserLeaveHint() mPrivMode = " + privMode + ", mForceLeavePrivMode = "
                + forceLeavePrivMode);
        if (privMode && forceLeavePrivMode) {
            Intent intent = new Intent("com.teltario.message.action.userleave");
            getActivity().sendBroadcast(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onUserLeave2() {
        MmsLog.debug(TAG, "onUserLeave() mPrivMode = " + privMode);
        if (privMode) {
            getActivity().finish();
        }
    }
}

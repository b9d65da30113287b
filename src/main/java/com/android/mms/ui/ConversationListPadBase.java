/*
 * Runs the two-pane messaging screen on tablets, with a conversation list fragment on the left and
 * a compose fragment on the right, and on other devices sends the user on to another activity.
 * `onCreate` first runs `handleDds`, which reads the screen counters, draft id and selected thread
 * id kept as statics on `MmsApp` and may start the conversation list or compose activity in a new
 * cleared task and finish this one; `onStop` writes those counters for the next start. Key
 * presses, back presses, activity results and default-SMS changes are forwarded to the compose
 * fragment when one is attached. Gray mask views cover a pane while it must not be used. A
 * per-orientation background image is loaded from the app's files directory, driven by a reset
 * flag in shared preferences.
 */
package com.android.mms.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Conversation;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.model.CreationMode;
import com.android.mms.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class ConversationListPadBase extends BaseActivity implements
        ConversationListFragment.FragmentActionModeListener {
    private static final String TAG = "ConversationListPadBase";
    /**
     * Starts as the list mode; `isDraftList` compares it with `CONVERSATION_DRAFT_LIST_PAD`.
     * Static fields are initialized before instance fields, so the value here is already 0.
     */
    protected int miConversationListPadMode = CONVERSATION_LIST_PAD;
    /**
     * Mode values for `miConversationListPadMode`: 0 for the normal list and 1 for the draft list.
     */
    public static int CONVERSATION_LIST_PAD = 0;
    public static int CONVERSATION_DRAFT_LIST_PAD = 1;
    /**
     * Both are created in `handleDds` via `initThreadIdObserver`; the observer registers itself on
     * the observable, so each `setThreadId` call reaches `ThreadidObserver.update`.
     */
    private ThreadidObservable mThreadidObservable;
    private ThreadidObserver mThreadidObserver;
    /**
     * Null until `onCreateOptionsMenu` runs; the search key does nothing to the menu before then.
     */
    private Menu mOptionsMenu;

    /**
     * Seeded in `onCreate` and compared in `onConfigurationChanged`; selects which background file
     * `updateComposeMessageEmptyBackground` decodes.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Owned by this activity: it is recycled when replaced, when the personal background is turned
     * off, and in `onDestroy`.
     */
    private Bitmap mBackgroundBitmap = null;
    /**
     * Resolved lazily on the first action-mode callback and cached, because the view stub behind
     * it can be inflated only once.
     */
    private View mViewTranslucentGray = null;
    private FrameLayout mFrameLayout = null;
    public static boolean mbOpenFirstItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Runs before any layout is set, because it may start another activity and call
        // `finish()`. `finish()` does not return early, so the rest of `onCreate` still runs.
        handleDds();
        if (null != getIntent()) {
            Log.d(TAG, "intent = " + getIntent().toString());
        }

        // Only tablets get the two-pane layout; on other devices this method sets no content view.
        if (MmsApp.isTablet(this)) {
            initLayout();
        }


        MessageUtils.initCTADialog(this);

        // `initUserVoice` runs on a separate thread, so `onCreate` does not block on it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                MmsConfig.initUserVoice(ConversationListPadBase.this);

            }
        }).start();

        // Recorded before the background is loaded, because the file choice depends on
        // orientation. Passing false loads the image whatever the reset flag says.
        mOrientation = getResources().getConfiguration().orientation;
        updateComposeMessageEmptyBackground(false);
    }

    /**
     * Decides whether this activity stays or forwards the user, based on the `MmsApp` screen
     * values that `onStop` writes: 2 on tablets, 1 otherwise.
     */
    protected void handleDds() {
        // The observer pair is created on every path, before any redirect.
        initThreadIdObserver();
        MmsApp.dumpDDSInfo(TAG);
        // On a tablet the now-screen is set to 2 and the activity stays.
        if (MmsApp.isTablet(this)) {
            Log.d(TAG, "Not DDS case");
            MmsApp.setNowScreen(2);

        } else {
            final int TEMP_SCREEN = 1;
            // On other devices a now-screen other than 1 is recorded as last 2 / now 1, and the
            // conversation list is started in a fresh task.
            if (TEMP_SCREEN != MmsApp.getNowScreen()) {
                Log.d(TAG, "User press home key and DDS");
                MmsApp.setLastScreen(2);
                MmsApp.setNowScreen(TEMP_SCREEN);
                goToConversationList();
            } else {
                Log.d(TAG, "User not press home key and DDS");
                // With now-screen 1 and last-screen 2, the draft id picks the target: 0 opens the
                // conversation list; a non-zero id opens compose, unless a save is in progress.
                if ((MmsApp.getNowScreen() == TEMP_SCREEN)
                        && (MmsApp.getLastScreen() == 2)
                        && (MmsApp.mDraftThreadId == 0)) {
                    MmsApp.setIsDDS(false);
                    goToConversationList();

                } else if ((MmsApp.getNowScreen() == TEMP_SCREEN)
                        && (MmsApp.getLastScreen() == 2)
                        && (MmsApp.mDraftThreadId != 0)) {
                    if (MmsApp.getIsSaving()) {
                        MmsApp.setIsDDS(false);
                        goToConversationList();
                        finish();
                    } else {
                        MmsApp.setIsDDS(false);
                        // The selected thread wins over the draft. For example, draft 5 with
                        // selected 0 opens thread 5, while draft 5 with selected 9 opens thread 9.
                        if (MmsApp.mDraftThreadId != 0
                                && MmsApp.mSelectedThreadId == 0) {
                            Log.d(TAG, "go to already saved draft=" + MmsApp.mDraftThreadId);
                            goToComposeMessageActivity(MmsApp.mDraftThreadId);
                        } else {
                            Log.d(TAG, "go to selected threadId=" + MmsApp.mSelectedThreadId);
                            goToComposeMessageActivity(MmsApp.mSelectedThreadId);
                        }
                    }
                } else if (MmsApp.getNowScreen() == TEMP_SCREEN) {
                    Log.d(TAG, "User press recent app, we start ConversationListPhone");
                    MmsApp.setIsDDS(false);
                    goToConversationList();
                } else {
                    Log.e(TAG, "Not DDS case,or maybe goes into an didn't expect case");
                }
            }
        }
    }

    /**
     * Protected, so a subclass can supply a different layout; `onCreate` calls it only on tablets.
     */
    protected void initLayout() {
        setContentView(R.layout.conversationlist_screen_pad);
    }

    /**
     * Splits the display width between the list (left) and compose (right) containers using weight
     * resources. The landscape pair is used when width exceeds height, and the portrait pair
     * otherwise.
     */
    protected void initFragementWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Log.d(TAG, "displaymetrics.widthPixels = " + displaymetrics.widthPixels
                + " displaymetrics.heightPixels=" + displaymetrics.heightPixels);
        int rightWeight = 0;
        int leftWeight = 0;
        if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
            Log.d(TAG, "landscape");
            rightWeight = getResources().getInteger(R.integer.rightPanelWeightLandscape);
            leftWeight = getResources().getInteger(R.integer.leftPanelWeightLandscape);
        } else {
            Log.d(TAG, "portrait");
            rightWeight = getResources().getInteger(R.integer.rightPanelWeightPortrait);
            leftWeight = getResources().getInteger(R.integer.leftPanelWeightPortrait);
        }
        // Division happens in float before multiplying by the left weight. For example, width 1000
        // with left weight 1 and right weight 2 gives 333.33, truncated to 333, and the remainder
        // goes to the right pane (667). If both weights are 0, the result is NaN and the cast
        // gives 0.
        int leftWidth = (int)( (float)displaymetrics.widthPixels / ((float)(rightWeight + leftWeight)) * leftWeight);
        int rightWidth = displaymetrics.widthPixels - leftWidth;
        int leftMargin = getResources().getDimensionPixelOffset(R.dimen.left_margin_fragment_layout);

        Log.d(TAG, "rightWeight=" + rightWeight + " leftWeight=" + leftWeight
                + " rightWidth = " + rightWidth + " leftWidth = " + leftWidth + " leftMargin = " + leftMargin);

        FrameLayout composerLayout = (FrameLayout) findViewById(R.id.compose_message_fragment);

        FrameLayout listLayout = (FrameLayout) findViewById(R.id.conversation_list_fragment);
        if (composerLayout != null) {
            // The compose container is `rightWidth - leftMargin` wide with a left margin of
            // `leftMargin`, so together they fill exactly `rightWidth`, aligned to the parent's
            // right edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    rightWidth + leftMargin * -1,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(leftMargin, 0, 0, 0);
            composerLayout.setLayoutParams(params);
            composerLayout.requestLayout();
        }
        if (listLayout != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    leftWidth ,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The list is placed to the left of the compose container, so the compose params must
            // exist for this rule to position it.
            params.addRule(RelativeLayout.LEFT_OF, R.id.compose_message_fragment);
            listLayout.setLayoutParams(params);
            listLayout.requestLayout();
        }
    }

    /**
     * Clamps the requested list width before laying out the panes as `initFragementWidth` does.
     * `minWidth` is twice the default list width. With a default of 300, `minWidth` is 600: a
     * width of 250 becomes twice `min_margin`, 400 becomes 600, and 700 is kept.
     */
    protected void changeFragementWidth(int width) {
        int minWidth = getResources().getDimensionPixelOffset(R.dimen.defaultConversationListWidth) * 2;
        if (width < minWidth) {
            if (width < minWidth / 2) {
                width = getResources().getDimensionPixelOffset(R.dimen.min_margin) * 2;
            } else {
                width = minWidth;
            }
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Log.d(TAG, "displaymetrics.widthPixels = " + displaymetrics.widthPixels
                + " displaymetrics.heightPixels=" + displaymetrics.heightPixels);

        int leftWidth = width;
        // Unlike `initFragementWidth`, no weights are used: the compose pane gets whatever the
        // clamped list width leaves of the display.
        int rightWidth = displaymetrics.widthPixels - leftWidth;
        int leftMargin = getResources().getDimensionPixelOffset(R.dimen.left_margin_fragment_layout);

        FrameLayout composerLayout = (FrameLayout) findViewById(R.id.compose_message_fragment);

        FrameLayout listLayout = (FrameLayout) findViewById(R.id.conversation_list_fragment);
        if (composerLayout != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    rightWidth + leftMargin * -1,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(leftMargin, 0, 0, 0);
            composerLayout.setLayoutParams(params);
            composerLayout.requestLayout();
        }
        if (listLayout != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    leftWidth ,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.LEFT_OF, R.id.compose_message_fragment);
            listLayout.setLayoutParams(params);
            listLayout.requestLayout();
        }
    }

    @Override
    protected void onRestart() {
        Log.v(TAG, "onRestart");
        super.onRestart();
        // Forwards the restart to the compose fragment when one is attached, since fragments get
        // no `onRestart` of their own.
        if (getCMAFragment() != null) {
            getCMAFragment().onRestart();
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        MmsApp.getApplication().dumpMemoryInfo(TAG);

        // Passing true reloads the background only when the reset flag in preferences is set; the
        // flag is cleared once read.
        updateComposeMessageEmptyBackground(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Kept so that `onKeyDown` can toggle the search action view.
        mOptionsMenu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // Records the current screen: 2 on tablets, 1 elsewhere; `handleDds` reads this on the
        // next create.
        if (MmsApp.isTablet(this)) {
            MmsApp.setNowScreen(2);
        } else {
            MmsApp.setNowScreen(1);
        }
        // Only on non-tablets, with last-screen 1 or 2, is the DDS flag set and last-screen forced
        // to 2. For example, phone with last 1 gives `isDDS` true and last 2.
        if (((MmsApp.getNowScreen() == 1) && (MmsApp.getLastScreen() == 2))
                || ((MmsApp.getNowScreen() == 1) && (MmsApp.getLastScreen() == 1))) {
            MmsApp.setIsDDS(true);
            MmsApp.setLastScreen(2);
        }
        MmsApp.getApplication().dumpMemoryInfo(TAG);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        CreationMode cm = MmsApp.getApplication().getCreationMode();
        // Only when this activity holds the creation-mode lock: a showing alert dialog is
        // dismissed, otherwise the lock is released directly.
        if (cm != null && cm.isThisActivityLocked(this)) {
            if (cm.getAlertDialog() != null) {
                cm.getAlertDialog().dismiss();
            } else {
                cm.releaseLock();
            }
        }

        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG, "onConfigurationChanged: " + newConfig);
        super.onConfigurationChanged(newConfig);
        // Other configuration changes leave the image alone. A real orientation change reloads the
        // file for the new orientation, passing false so the reset flag is ignored.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            updateComposeMessageEmptyBackground(false);
        } 
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // When the compose fragment shows a dialog instead of dismissing,
        // `BackPressedFragmentResultListener` finishes the activity once the dialog is answered.
        Fragment fragment = getFragment(R.id.compose_message_fragment);
        if (fragment != null) {
            ComposeMessageFragment mComposeFragment = (ComposeMessageFragment) fragment;
            if (!mComposeFragment.onDismiss(new BackPressedFragmentResultListener())) {
                // Dialog shown, don't finish yet
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown=" + event.toString());
        Fragment fragment = getFragment(R.id.compose_message_fragment);
        final ComposeMessageFragment mComposeMessageFragment;
        // Enter, delete and back go to the compose fragment, and its result is returned without
        // calling super. Without a compose fragment they fall through to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                Log.d(TAG, "KEYCODE_ENTER");
                if (fragment != null) {
                    mComposeMessageFragment = (ComposeMessageFragment) fragment;
                    return mComposeMessageFragment.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                Log.d(TAG, "KEYCODE_DEL");
                if (fragment != null) {
                    mComposeMessageFragment = (ComposeMessageFragment) fragment;
                    return mComposeMessageFragment.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                Log.d(TAG, "KEYCODE_BACK");
                if (fragment != null) {
                    mComposeMessageFragment = (ComposeMessageFragment) fragment;
                    return mComposeMessageFragment.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                Log.d(TAG, "KEYCODE_SEARCH");
                // Search toggles the menu's search action view between expanded and collapsed,
                // then still passes the key to super.
                if (mOptionsMenu != null) {
                    MenuItem searchMenuItem = mOptionsMenu.findItem(R.id.action_search);
                    if (searchMenuItem != null) {
                        if (searchMenuItem.isActionViewExpanded()) {
                            searchMenuItem.collapseActionView();
                        } else {
                            searchMenuItem.expandActionView();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Fragment getFragment(int fragmentId) {
        Fragment fragment = getFragmentManager().findFragmentById(fragmentId);
        return fragment;
    }

    /**
     * Returns the fragment in the compose container as a `ComposeMessageFragment`, or null when
     * none is attached.
     */
    protected ComposeMessageFragment getCMAFragment() {
        ComposeMessageFragment mComposeFragment = (ComposeMessageFragment) getFragmentManager()
                .findFragmentById(R.id.compose_message_fragment);

        if (mComposeFragment == null) {
            Fragment fragment = getFragment(R.id.compose_message_fragment);
            if (fragment instanceof ComposeMessageFragment) {
                Log.d(TAG, "pad mode, we get compose fragment in R.id.compose_message_fragment");
                mComposeFragment = (ComposeMessageFragment) fragment;
            }
        }
        return mComposeFragment;
    }

    /**
     * A new pair is created on every `onCreate`, replacing any earlier one.
     */
    private void initThreadIdObserver() {
        Log.d(TAG, "initThreadIdObserver");
        mThreadidObservable = new ThreadidObservable();
        mThreadidObserver = new ThreadidObserver(mThreadidObservable);
    }

    public ThreadidObservable getThreadidObservable() {
        return mThreadidObservable;
    }

    /**
     * Notifies its observers whenever a thread id is set; observers do not receive the value
     * itself.
     */
    public class ThreadidObservable extends Observable {
        private long threadId = 0;
        public ThreadidObservable() {
        }

        public void setThreadId(long icc) {
            threadId = icc;
            // `Observable.notifyObservers` does nothing unless the changed flag is set first, so
            // this call must precede it.
            setChanged();
            notifyObservers();
        }
    }

    public class ThreadidObserver implements Observer {
        public ThreadidObserver(ThreadidObservable o) {
            o.addObserver(this);
        }

        @Override
        public void update(Observable o, Object arg) {
            Log.d("ConversationListPad.ThreadidObserver", "update");
            // Reads `MmsApp` statics directly rather than the notified value. With now-screen 1
            // and last-screen 2, a draft id of 0 opens a new compose (thread 0), and a non-zero id
            // opens that draft. Any other state does nothing.
            if ((MmsApp.mNowScreen == 1)
                    && (MmsApp.mLastScreen == 2)
                    && (MmsApp.mDraftThreadId == 0)) {
                Log.v("ConversationListPad.ThreadidObserver", "update,threadId=" + MmsApp.mDraftThreadId);
                MmsApp.setIsDDS(false);
                goToComposeMessageActivity(0);

            } else if ((MmsApp.mNowScreen == 1)
                    && (MmsApp.mLastScreen == 2)
                    && (MmsApp.mDraftThreadId != 0)) {
                Log.v("ConversationListPad.ThreadidObserver", "update,threadId=" + MmsApp.mDraftThreadId);
                MmsApp.setIsDDS(false);
                goToComposeMessageActivity(MmsApp.mDraftThreadId);
            }
        }
    }

    /**
     * `FLAG_ACTIVITY_CLEAR_TASK` with `NEW_TASK` makes compose the only activity of a fresh task.
     * The `dds` extra and the thread id tell it how it was reached, and this activity then
     * finishes.
     */
    private void goToComposeMessageActivity(long ThreadId) {
        Log.d(TAG, "goToComposeMessageActivity=" + ThreadId);
        Intent intent = new Intent(this, MessageUtils.getComposeMessageClass(this));
        intent.putExtra("thread_id", ThreadId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dds", true);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the same cleared-task launch as compose, without extras; the target class is picked by
     * `MessageUtils` for the device.
     */
    private void goToConversationList() {
        Intent intent = new Intent(this, MessageUtils.getConversationListClass(this));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the gray mask over the list pane, making the list usable again.
     */
    void enableConversationListFragment() {
        View translucentGrayMask = findViewById(R.id.translucent_gray_mask);
        if (null != translucentGrayMask) {
            translucentGrayMask.setVisibility(View.GONE);            
        }
    }

    /**
     * Shows the mask on top of the list container's children and clears focus there. It also hides
     * the soft keyboard so no input reaches the covered list.
     */
    void disableConversationListFragment() {
        View translucentGrayMask = findViewById(R.id.translucent_gray_mask);
        if (null != translucentGrayMask) {
            translucentGrayMask.setVisibility(View.VISIBLE);
            FrameLayout leftContainerLayout = (FrameLayout) findViewById(R.id.conversation_list_fragment);
            leftContainerLayout.bringChildToFront(translucentGrayMask);
            if (leftContainerLayout.hasFocus()) {
                leftContainerLayout.clearFocus();
            }
            InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imManager.hideSoftInputFromWindow(
                    translucentGrayMask.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Looks up the list fragment and delegates to the overload.
     */
    void resetComposeMessageFragmentAfterDeletion() {
        ConversationListFragment conversationListFragment = (ConversationListFragment) getFragmentManager()
                .findFragmentById(R.id.conversation_list_fragment);
        resetComposeMessageFragmentAfterDeletion(conversationListFragment);
    }

    /**
     * Runs only when both fragments are added and the compose fragment has a working message and a
     * conversation; otherwise nothing changes. It discards the draft, clears the thread id, resets
     * compose, and asks the list to start a new message.
     */
    void resetComposeMessageFragmentAfterDeletion(ConversationListFragment conversationListFragment) {
        if (null != conversationListFragment && conversationListFragment.isAdded()) {
            ComposeMessageFragment composeFragment = (ComposeMessageFragment) getFragmentManager()
                    .findFragmentById(R.id.compose_message_fragment);
            if (null != composeFragment && composeFragment.isAdded()) {
                WorkingMessagePad workingMessagePad = composeFragment.getWorkingMessage();
                Conversation conv = composeFragment.getConversation();
                if (null != workingMessagePad && null != conv) {
                    workingMessagePad.discard();
                    conv.clearThreadId();
                    composeFragment.resetMessage();
                    conversationListFragment.createNewMessage();
                }
            }
        }
    }

    /**
     * Covers the compose pane with a gray mask while the list's action mode is active. The cached
     * view is used first, then the existing view by id; the stub is inflated only when neither
     * exists.
     */
    @Override
    public void onPrepareFragmentActionMode(ActionMode mode, Menu menu) {
        if (null == mViewTranslucentGray) {
            mViewTranslucentGray = findViewById(R.id.translucent_gray_mask_for_cab);
        }
        if (null == mViewTranslucentGray) {
            mViewTranslucentGray = ((ViewStub) findViewById(R.id.stub_translucent_gray))
                    .inflate();
        }
        mViewTranslucentGray.setVisibility(View.VISIBLE);
        if (null == mFrameLayout) {
            mFrameLayout = (FrameLayout) findViewById(R.id.compose_message_fragment);
        }
        // Bringing the mask to the front of the compose container keeps it drawn over the
        // fragment's views, and clearing focus stops input there.
        mFrameLayout.bringChildToFront(mViewTranslucentGray);
        if (mFrameLayout.hasFocus()) {
            mFrameLayout.clearFocus();
        }
        InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imManager.hideSoftInputFromWindow(
                mViewTranslucentGray.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroyFragmentActionMode(ActionMode mode) {
        // Resolves the mask the same way as `onPrepareFragmentActionMode`, so hiding works even if
        // that callback never ran (inflating the stub just to hide it).
        if (null == mViewTranslucentGray) {
            mViewTranslucentGray = findViewById(R.id.translucent_gray_mask_for_cab);
        }
        if (null == mViewTranslucentGray) {
            mViewTranslucentGray = ((ViewStub) findViewById(R.id.stub_translucent_gray))
                    .inflate();
        }
        mViewTranslucentGray.setVisibility(View.GONE);
    }

    public boolean isDraftList() {
        return miConversationListPadMode == CONVERSATION_DRAFT_LIST_PAD;
    }

    private class BackPressedFragmentResultListener
    implements ComposeMessageFragment.DialogResultListener {
        @Override
        public void onDialogResult(boolean positiveButton) {
            // Finishes whichever button was chosen.
            finish();	
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 201 goes to the base class, and 99 refreshes the list's new-message button
        // from the current SMS-enabled state. Any other code is forwarded to the compose fragment
        // when one is attached.
        switch(requestCode) {
        case 201:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        case 99:
            boolean isSmsEnabled = MmsConfig.isSmsEnabled(MmsApp.getApplication().getApplicationContext());
            ConversationListFragment conversationListFragment = (ConversationListFragment) getFragmentManager()
                    .findFragmentById(R.id.conversation_list_fragment);
            if (null != conversationListFragment) {
                conversationListFragment.updateNewMessageButtonView(isSmsEnabled);
            }
            break;
        default:
            ComposeMessageFragment mComposeFragment = (ComposeMessageFragment) getFragmentManager()
                    .findFragmentById(R.id.compose_message_fragment);
           if (null != getCMAFragment()) {
               mComposeFragment.onActivityResult(requestCode, resultCode, data);
           }
            break;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The compose fragment is told about the pending request before the launch, so it knows it
        // is waiting on a sub-activity with this request code.
        Fragment fragment = getFragment(R.id.compose_message_fragment);
        if (fragment != null) {
            ComposeMessageFragment mComposeFragment = getCMAFragment();
            if (mComposeFragment != null) {
                mComposeFragment.updateWaitingForSubActivity(intent, requestCode);
            }
        }
        super.startActivityForResult(intent, requestCode);
    }

    public void updateSendButtonState() {
        Fragment fragment = getFragment(R.id.compose_message_fragment);
        if (fragment != null) {
            ComposeMessageFragment mComposeFragment = getCMAFragment();
            if (mComposeFragment != null) {
                mComposeFragment.updateSendButtonState();
            }
        }
    }

    @Override
    protected void positiveConvertToDefaultSmsRunnable() {
        // After the base class handles the default-SMS answer, its `mDefaultSms` value is pushed
        // to the compose fragment; the negative path below does the same.
        super.positiveConvertToDefaultSmsRunnable();
        Fragment fragment = getFragment(R.id.compose_message_fragment);
        if (fragment != null) {
            ComposeMessageFragment mComposeFragment = getCMAFragment();
            if (mComposeFragment != null) {
                mComposeFragment.setIsEnableSms(mDefaultSms);
                mComposeFragment.updateDefaultSmsChange();
            }
        }
    }

    @Override
    protected void negativeConvertToDefaultSmsRunnable() {
        super.negativeConvertToDefaultSmsRunnable();
        Fragment fragment = getFragment(R.id.compose_message_fragment);
        if (fragment != null) {
            ComposeMessageFragment mComposeFragment = getCMAFragment();
            if (mComposeFragment != null) {
                mComposeFragment.setIsEnableSms(mDefaultSms);
                mComposeFragment.updateDefaultSmsChange();
            }
        }
    }

    /**
     * Returns whether the background must be reloaded. With `checkReset` false it always returns
     * true and clears the flag. With true it returns false without writing when the flag is unset;
     * otherwise it clears the flag and returns true.
     */
    private boolean updatePrefResetBackgroundValue(Context context, boolean checkReset) {
    boolean result = false;
        SharedPreferences prefs = context.getSharedPreferences("PREF_MESSAGE_BACKGROUND",
                Context.MODE_PRIVATE);


        if (checkReset) {
            boolean resetBackground = prefs.getBoolean(
                ComposeMessageBackgroundSettingsActivity.getPrefResetConversationBackground(context), false);
            if (!resetBackground) {
                return result;
            } 
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(
                ComposeMessageBackgroundSettingsActivity.getPrefResetConversationBackground(context), false);
        // `commit` writes synchronously, so the cleared flag is stored before the image loads and
        // the next `onResume` will not reload again.
        editor.commit();

        return true;
    }

    /**
     * onCreate and orientation changes pass false, so the background is loaded unconditionally
     * there. onResume passes true and reloads only when the reset flag was set. Without the
     * background view, nothing happens.
     */
    private void updateComposeMessageEmptyBackground(boolean checkReset) {
        boolean bPersonalBackground = MessageUtils.getShowConversationPersonalBackground(this);
        ImageView composeBackground = (ImageView) findViewById(R.id.compose_message_background_view);
        if (composeBackground != null) {
            // With the personal background off, the drawable is removed before the bitmap is
            // recycled, so the view never draws a recycled bitmap.
            if (!bPersonalBackground) {
                composeBackground.setImageDrawable(null);
                if (mBackgroundBitmap != null) {
                    mBackgroundBitmap.recycle();
                    mBackgroundBitmap = null;
                }
            } else {
                boolean bNeedUpdate = updatePrefResetBackgroundValue(this, checkReset);
                if (bNeedUpdate) {
                    String fileName;
                    // Landscape uses `getConversationBackgroundFileName`; portrait and undefined
                    // orientations use the rotate variant.
                    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fileName = ComposeMessageBackgroundSettingsActivity.getConversationBackgroundFileName(this);
                    } else {
                        fileName = ComposeMessageBackgroundSettingsActivity.getConversationRotateBackgroundFileName(this);
                    }
                    File file = new File(getFilesDir(), fileName);
                    // A missing file leaves the current image in place, even though the reset flag
                    // has already been cleared.
                    if (null != file && file.exists()) {
                        try {
                            if (mBackgroundBitmap != null) {
                                mBackgroundBitmap.recycle();
                                mBackgroundBitmap = null;
                            }
                            FileInputStream fileInputStream = new FileInputStream(file);
                            try {
                                // `decodeStream` returns null when the data cannot be decoded; the
                                // drawable then has no bitmap and shows nothing.
                                mBackgroundBitmap = BitmapFactory.decodeStream(fileInputStream);
                            } finally {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    Log.v(TAG, "IOException, e = " + e);
                                }
                            }
                            Drawable drawable = new BitmapDrawable(getResources(), mBackgroundBitmap);
                            composeBackground.setImageDrawable(drawable);
                        } catch (FileNotFoundException ex) {
                            Log.v(TAG, "FileNotFoundException, ex = " + ex);
                        }
                    }
                }
            }
        }
    }
}

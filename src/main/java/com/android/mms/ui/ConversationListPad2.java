/*
 * Hosts the two-pane conversation list and compose screen on large screens; on other screens
 * creation redirects to the phone list or to a compose screen, chosen from screen-state and draft
 * values held in MmsApp. Creation runs handleDdsLaunch first, which builds the thread id notifier
 * and observer pair and may start another activity and finish this one, then sets the layout and
 * loads the background image. Most key presses, activity results and lifecycle events go on to the
 * compose fragment in the compose_message_fragment container whenever it exists. The activity owns
 * the background bitmap: each reload or disable recycles the previous one, and onDestroy recycles
 * the last.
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
import com.android.mms.data.WorkingMessage;
import com.android.mms.model.RestrictionDialog;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ConversationListPad2 extends BaseActivity implements
		ActionModeCallback {

	// Types of activity layout modes
	protected int mMode = MODE_PHONE;
	/**
	 * Value that isPadLayout compares mMode against; mMode starts at MODE_PHONE and is not changed
	 * in this class.
	 */
	public static int MODE_PHONE = 0;
	public static int MODE_PAD = 1;

	/**
	 * Saved in onCreateOptionsMenu so that onKeyDown can toggle the search item; it stays null
	 * until the menu has been created.
	 */
	private Menu mOptionsMenu;

	/**
	 * Last orientation seen, seeded in onCreate. It selects which background file updateBackground
	 * reads, and onConfigurationChanged reloads the background only when this value changes.
	 */
	private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

	/**
	 * Bitmap shown in the background ImageView. It is recycled before a replacement is decoded,
	 * when backgrounds are disabled, and in onDestroy, and the field is nulled each time.
	 */
	private Bitmap mBackgroundBitmap = null;

	public static boolean sBackgroundDirty = false;

	/**
	 * Built by initThreadIdObserver during handleDdsLaunch. ThreadIdObserver2 registers itself on
	 * it, so each setThreadId call reaches that observer's update.
	 */
	private ThreadIdNotifier mThreadIdNotifier;
	private ThreadIdObserver2 mThreadIdObserver;
	/**
	 * Cached after the first lookup or ViewStub inflation. Once a stub is inflated it leaves the
	 * hierarchy, so this reference is how later calls reach the mask again.
	 */
	private View mGrayMask = null;
	/**
	 * Compose container, looked up once by prepareActionMode and reused after that.
	 */
	private FrameLayout mComposeContainer = null;

	/*
	 * open the compose screen for the given thread
	 */
	final void openComposeForThread(long threadId) {
		MmsLog.debug("ConversationListPadBase", "goToComposeMessageActivity="
				+ threadId);
		// CLEAR_TASK together with NEW_TASK clears the current task so the compose activity
		// becomes its root, and the thread_id and dds extras are set for it. finish then ends this
		// screen too. ThreadIdObserver2 passes 0 here when there is no draft.
		Intent it = new Intent(this, ComposeUtils.getComposeActivityClass(this));
		it.putExtra("thread_id", threadId);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra("dds", true);
		startActivity(it);
		finish();
	}

	private Fragment findFragmentById2(int fragmentId) {
		return getFragmentManager().findFragmentById(fragmentId);
	}

	/**
	 * getThreadIdNotifier returns null until this runs, and handleDdsLaunch calls it before
	 * anything else.
	 */
	private void initThreadIdObserver() {
		MmsLog.verbose("ConversationListPadBase", "initThreadIdObserver");
		mThreadIdNotifier = new ThreadIdNotifier(this);
		mThreadIdObserver = new ThreadIdObserver2(this, mThreadIdNotifier);
	}

	/**
	 * Returns true and clears the stored reset flag when checkEnablePreference is false or the
	 * flag is set; otherwise it writes nothing and returns false. For example, onResume passes
	 * true, so the background reloads only if the flag was set, while onCreate and orientation
	 * changes pass false and always reload.
	 */
	private boolean resetBackgroundPreference(Context context, boolean checkEnablePreference) {
		boolean reset = false;
		final SharedPreferences prefs = context.getSharedPreferences(
				"PREF_MESSAGE_BACKGROUND",
				Context.MODE_PRIVATE);
		if (!checkEnablePreference || prefs.getBoolean(ComposeMessageBackgroundSettingsActivity.getConversationResetKey(context), false)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(ComposeMessageBackgroundSettingsActivity.getConversationResetKey(context), false);
			// commit writes synchronously, so the cleared flag is already stored when the caller
			// goes on to reload the image.
			editor.commit();
			reset = true;
		}
		return reset;
	}

	/**
	 * Does nothing when the layout has no background ImageView. When backgrounds are disabled it
	 * clears the image and frees the bitmap. When they are enabled it reloads only if
	 * resetBackgroundPreference returns true, and a missing file leaves the current image in
	 * place.
	 */
	private void updateBackground(boolean checkEnablePreference) {
		boolean backgroundEnabled = ComposeUtils.isBackgroundEnabled(this);
		ImageView backgroundImage = (ImageView)findViewById(R.id.empty_personal_background);
		if (backgroundImage != null) {
			if (!backgroundEnabled) {
				// The drawable is cleared before the recycle so the ImageView is not left drawing
				// a recycled bitmap.
				backgroundImage.setImageDrawable(null);
				if (mBackgroundBitmap != null) {
					mBackgroundBitmap.recycle();
					mBackgroundBitmap = null;
				}
			} else if (resetBackgroundPreference(this, checkEnablePreference)) {
				// The file name depends on mOrientation, which is why an orientation change
				// triggers a reload.
				String imageName = (mOrientation == Configuration.ORIENTATION_LANDSCAPE) ?
						ComposeMessageBackgroundSettingsActivity.getConversationBgFileName(this) : ComposeMessageBackgroundSettingsActivity.getConversationBgLandscapeFileName(this);
				final File backgroundFile = new File(getFilesDir(), imageName);
				try {
					if ((backgroundFile != null) && (backgroundFile.exists())) {
						if (mBackgroundBitmap != null) {
							mBackgroundBitmap.recycle();
							mBackgroundBitmap = null;
						}
						FileInputStream in = new FileInputStream(backgroundFile);
						// The finally block closes the stream whether or not decoding throws; a
						// failure to close is only logged.
						try {
							mBackgroundBitmap = BitmapFactory.decodeStream(in);
						} finally {
							try {
								in.close();
							} catch (IOException e) {
								MmsLog.verbose("ConversationListPadBase", "IOException, e = " + e);
							}
						}
						backgroundImage.setImageDrawable(new BitmapDrawable(getResources(), mBackgroundBitmap));
					}
				} catch (FileNotFoundException ex) {
					MmsLog.verbose("ConversationListPadBase", "FileNotFoundException, ex = " + ex);
				}
			}
		}
	}

	// Splits the screen at the given left pane width, raised to a minimum if too narrow
	protected void setLeftPaneWidth(int width) {
		int cellHeight = getResources().getDimensionPixelOffset(
				R.dimen.asus_conversation_list_item_height);
		// Worked example with a cell height of 100: a width of 80 is below one cell (cellHeight *
		// 2 / 2), so it becomes twice the overlay right margin; 150 lies between one and two cells
		// and becomes 200; 250 is kept unchanged.
		if (width < (cellHeight * 2)) {
			if (width < (cellHeight * 2 / 2)) {
				width = getResources().getDimensionPixelOffset(
						R.dimen.asus_message_list_fragment_overlay_margin_right) * 2;
			} else {
				width = (cellHeight * 2);
			}
		}
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		MmsLog.debug("ConversationListPadBase",
				"displaymetrics.widthPixels = " + displaymetrics.widthPixels
						+ " displaymetrics.heightPixels="
						+ displaymetrics.heightPixels);
		// The compose pane takes the rest of the display width, less the overlay margin, and the
		// same margin is applied on its left. For example, a display of 1200 with a left width of
		// 400 gives a compose width of 800 minus the margin.
		int rightWidth = displaymetrics.widthPixels - width;
		int leftMargin = (int) (getResources().getDimensionPixelOffset(
				R.dimen.asus_message_overlay_margin_width));
		FrameLayout fragmentM = (FrameLayout)findViewById(R.id.compose_message_fragment);
		FrameLayout fragmentT = (FrameLayout)findViewById(R.id.left_container);

		// Either container may be absent from the layout, and each is resized only when it is
		// found.
		if (fragmentM != null) {
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					rightWidth + (-1) * leftMargin,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.setMargins(leftMargin, 0, 0, 0);
			fragmentM.setLayoutParams(layout);
			fragmentM.requestLayout();
		}

		if (fragmentT != null) {
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					width, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The list pane is positioned to the left of the compose pane, not against the
			// parent's edge.
			layout.addRule(RelativeLayout.LEFT_OF, R.id.compose_message_fragment);
			fragmentT.setLayoutParams(layout);
			fragmentT.requestLayout();
		}
	}

	/**
	 * Resets the compose pane to an empty message with no thread and has the list open an empty
	 * thread. It returns without changes unless both the list and compose fragments are added. It
	 * also skips the reset when the compose fragment has no working message or conversation.
	 */
	void refreshComposeAndList(ConversationListFragment cf) {
		if (cf == null || !cf.isAdded()) {
			return;
		}
		ComposeMessageFragment cl = (ComposeMessageFragment) getFragmentManager()
				.findFragmentById(R.id.compose_message_fragment);
		if (cl == null || !cl.isAdded()) {
			return;
		}
		WorkingMessage m = cl.getWorkingMessage();
		Conversation c = cl.getConversation();
		if (m != null && c != null) {
			m.discard();
			c.clearThreadId();
			cl.resetMessage();
			cf.openEmptyThread();
		}
	}

	@Override
	public void prepareActionMode(ActionMode mode, Menu menu) {
		// The mask is looked up first, and the ViewStub is inflated only if the mask is not yet in
		// the hierarchy. The result is cached, so later calls skip both steps.
		if (mGrayMask == null) {
			mGrayMask = findViewById(R.id.conversation_list_activity_imageview_translucent_gray);
		}
		if (mGrayMask == null) {
			ViewStub vs = (ViewStub) findViewById(R.id.conversation_list_activity_viewstub);
			mGrayMask = vs.inflate();
		}
		mGrayMask.setVisibility(View.VISIBLE);
		if (mComposeContainer == null) {
			mComposeContainer = (FrameLayout) findViewById(R.id.compose_message_fragment);
		}
		// The mask is raised above the compose container's other children, focus leaves that
		// container, and the soft keyboard is hidden using the mask's window token.
		mComposeContainer.bringChildToFront(mGrayMask);
		if (mComposeContainer.hasFocus()) {
			mComposeContainer.clearFocus();
		}
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(mGrayMask.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Uses the same lookup-or-inflate steps as prepareActionMode so that mGrayMask is non-null
	 * before it is hidden.
	 */
	@Override
	public void destroyActionMode(ActionMode mode) {
		if (mGrayMask == null) {
			mGrayMask = findViewById(R.id.conversation_list_activity_imageview_translucent_gray);
		}
		if (mGrayMask == null) {
			ViewStub vs = (ViewStub) findViewById(R.id.conversation_list_activity_viewstub);
			mGrayMask = vs.inflate();
		}
		mGrayMask.setVisibility(View.GONE);
	}

	/**
	 * Acts on the list-side mask, a separate view from mGrayMask, and does nothing if the layout
	 * lacks it.
	 */
	void hideGrayMask() {
		View hide = findViewById(R.id.conversation_list_activity_translucent_gray_mask);
		if (hide != null) {
			hide.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the list-side mask above the left container's other children, clears focus there and
	 * hides the soft keyboard. It expects left_container to exist whenever the mask exists.
	 */
	void showGrayMask() {
		View show = findViewById(R.id.conversation_list_activity_translucent_gray_mask);
		if (show != null) {
			show.setVisibility(View.VISIBLE);
			FrameLayout left = (FrameLayout) findViewById(R.id.left_container);
			left.bringChildToFront(show);
			if (left.hasFocus()) {
				left.clearFocus();
			}
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(show.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Passes the list fragment, which may be null, to refreshComposeAndList, and that method
	 * handles the null case.
	 */
	void refreshConversationList() {
		refreshComposeAndList((ConversationListFragment)getFragmentManager()
				.findFragmentById(R.id.conversation_list_fragment));
	}

	/**
	 * Returns true if we are in pad mode
	 */
	public boolean isPadLayout() {
		return mMode == MODE_PAD;
	}

	/**
	 * Tells the compose fragment that its data changed, but only when one is attached to the
	 * compose container.
	 */
	public void refreshComposeFragment() {
		if (findFragmentById2(R.id.compose_message_fragment) != null) {
			ComposeMessageFragment composeFragment = getComposeFragment();
			if (composeFragment != null) {
				composeFragment.onDataChanged();
			}
		}
	}

	/**
	 * Request code 99 sets the list's new-message button visibility from whether this app is the
	 * default SMS app. Code 201 goes to the base class. Every other code goes to the compose
	 * fragment and is dropped when there is no compose fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 99:
			boolean l = MmsConfig.isDefaultSmsApp(MmsApp.getInstance()
					.getApplicationContext());
			ConversationListFragment f = (ConversationListFragment) getFragmentManager()
					.findFragmentById(R.id.conversation_list_fragment);
			if (f != null) {
				f.setNewMessageButtonVisible(l);
			}
			break;
		case 201:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			ComposeMessageFragment fragment = (ComposeMessageFragment)getFragmentManager().findFragmentById(R.id.compose_message_fragment);
			if (getComposeFragment() != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	/**
	 * With a compose fragment present, default back handling runs only if onDismissRequest returns
	 * true; otherwise the ExitOnConfirmListener passed to it finishes this activity when its
	 * onResult is called.
	 */
	@Override
	public void onBackPressed() {
		MmsLog.verbose("ConversationListPadBase", "onBackPressed");
		Fragment f = findFragmentById2(R.id.compose_message_fragment);
		if (f == null) {
			super.onBackPressed();
		} else {
			if (((ComposeMessageFragment) f).onDismissRequest(new ExitOnConfirmListener(this))) {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MmsLog.verbose("ConversationListPadBase", "onConfigurationChanged: " + newConfig);
		super.onConfigurationChanged(newConfig);

		// Passing false bypasses the reset flag, so the background is always reloaded for the new
		// orientation.
		if (mOrientation != newConfig.orientation) {
			mOrientation = newConfig.orientation;
			updateBackground(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MmsLog.verbose("ConversationListPadBase", "onCreate");
		super.onCreate(savedInstanceState);
		// Runs before any layout is set; it creates the notifier and observer and may start
		// another activity and call finish.
		handleDdsLaunch();
		if ( getIntent() != null ) {
			MmsLog.debug("ConversationListPadBase" , "intent = " + getIntent().toString());
		}
		// Only large screens get the two-pane content view here.
		if (MmsApp.isLargeScreen(this)) {
			setMainLayout();
		}

		ComposeUtils.initCTADialog(this);

		// MmsConfig.initUserVoice runs on a new thread through StartupTask, so onCreate does not
		// wait for it.
		new Thread(new StartupTask(this)).start();

		// The orientation has to be known before updateBackground runs, because it selects the
		// background file.
		mOrientation = this.getResources().getConfiguration().orientation;

		updateBackground(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Kept for the search-key handling in onKeyDown.
		mOptionsMenu = menu;
		return true;
	}

	@Override
	protected void onDestroy() {
		MmsLog.verbose("ConversationListPadBase", "onDestroy");
		super.onDestroy();
		// If the shared restriction dialog model belongs to this activity, its dialog is
		// dismissed, or its lock is released when there is no dialog.
		final RestrictionDialog composerModel = MmsApp.getInstance().getComposerModel();
		if ((composerModel != null) && (composerModel.isDialogFor(this))) {
			if (composerModel.getDialog() != null) {
				composerModel.getDialog().dismiss();
			} else {
				composerModel.releaseLock();
			}
		}

		// Frees the last background bitmap; nulling the field stops any later call from recycling
		// it a second time.
		if (mBackgroundBitmap != null) {
			mBackgroundBitmap.recycle();
			mBackgroundBitmap = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MmsLog.verbose("ConversationListPadBase", "onKeyDown=" + event.toString());

		Fragment fragment = findFragmentById2(R.id.compose_message_fragment);

		// Search expands or collapses the menu's search action view. Back, delete and enter go to
		// the compose fragment when it is present, and its result is returned directly, skipping
		// the default handling. Every other key, and those three when there is no compose
		// fragment, falls through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			MmsLog.verbose("ConversationListPadBase", "KEYCODE_SEARCH");
			if (mOptionsMenu != null) {
				MenuItem item = null;
				item = mOptionsMenu.findItem(R.id.asus_conversation_list_fragment_options_menu_search);
				if (item != null) {
					if (item.isActionViewExpanded()) {
						item.collapseActionView();
					} else {
						item.expandActionView();
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			MmsLog.verbose("ConversationListPadBase", "KEYCODE_BACK");
			if (fragment != null) {
				return ((ComposeMessageFragment) fragment).onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_DEL:
			MmsLog.verbose("ConversationListPadBase", "KEYCODE_DEL");
			if (fragment != null) {
				return ((ComposeMessageFragment) fragment).onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
			MmsLog.verbose("ConversationListPadBase", "KEYCODE_ENTER");
			if (fragment != null) {
				return ((ComposeMessageFragment) fragment).onKeyDown(keyCode, event);
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		MmsLog.verbose("ConversationListPadBase", "onPause");
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onPositiveConvertToDefaultSms() {
		super.onPositiveConvertToDefaultSms();
		// defaultSms is read after the base class call returns; the compose layout is set from it
		// and the fragment is then refreshed. The negative path below does the same.
		if (findFragmentById2(R.id.compose_message_fragment) != null) {
			ComposeMessageFragment composeFragment = getComposeFragment();
			if (composeFragment != null) {
				composeFragment.setInlineLayout(defaultSms);
				composeFragment.onDataChanged();
			}
		}
	}

	@Override
	protected void onNegativeConvertToDefaultSms() {
		super.onNegativeConvertToDefaultSms();
		if (findFragmentById2(R.id.compose_message_fragment) != null) {
			ComposeMessageFragment composeFragment = getComposeFragment();
			if (composeFragment != null) {
				composeFragment.setInlineLayout(defaultSms);
				composeFragment.onDataChanged();
			}
		}
	}

	@Override
	protected void onRestart() {
		MmsLog.verbose("ConversationListPadBase", "onRestart");
		super.onRestart();
		if (getComposeFragment() != null) {
			getComposeFragment().onRestart();
		}
	}

	@Override
	protected void onResume() {
		MmsLog.verbose("ConversationListPadBase", "onResume");
		super.onResume();
		// Passing true means a resume reloads the background only if the stored reset flag is set.
		updateBackground(true);
	}

	@Override
	protected void onStart() {
		MmsLog.verbose("ConversationListPadBase", "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		MmsLog.verbose("ConversationListPadBase", "onStop");
		super.onStop();
		// Records the current screen as 2 on large screens and 1 otherwise.
		if (MmsApp.isLargeScreen(this)) {
			MmsApp.setNowScreen(2);
		} else {
			MmsApp.setNowScreen(1);
		}
		// Both branches call setIsDDS(true) and set the last screen to 2. For example, a small
		// screen with last screen 1 ends with now 1, last 2 and DDS true; a large screen changes
		// neither value.
		if ((MmsApp.getNowScreen() == 1)
				&& (MmsApp.getLastScreen() == 2)) {
			MmsApp.setIsDDS(true);
			MmsApp.setLastScreen(2);
		} else if ((MmsApp.getNowScreen() == 1)
				&& (MmsApp.getLastScreen() == 1)) {
			MmsApp.setIsDDS(true);
			MmsApp.setLastScreen(2);
		}
	}

	/**
	 * Returns null until handleDdsLaunch has run initThreadIdObserver.
	 */
	public ThreadIdNotifier getThreadIdNotifier() {
		return mThreadIdNotifier;
	}

	/**
	 * The compose fragment is told about every outgoing result request before it starts, whichever
	 * part of the screen made the request.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (findFragmentById2(R.id.compose_message_fragment) != null) {
			ComposeMessageFragment composeFragment = getComposeFragment();
			if (composeFragment != null) {
				composeFragment.onResultIntent(intent, requestCode);
			}
		}
		super.startActivityForResult(intent, requestCode);
	}

	protected void handleDdsLaunch() {
		initThreadIdObserver();
		MmsApp.logScreenState("ConversationListPadBase");
		// Large screens only record screen 2 and stay on this activity. On other screens, a
		// current screen other than 1 is rewritten to last 2 and now 1, and the phone list is
		// launched. When the current screen is already 1: last screen 2 with no draft launches the
		// phone list; last screen 2 with a draft opens compose unless a save is in progress; any
		// other last screen launches the phone list.
		if (MmsApp.isLargeScreen(this)) {
			MmsLog.debug("ConversationListPadBase", "Not DDS case");
			MmsApp.setNowScreen(2);
		} else if (1 != MmsApp.getNowScreen()) {
			MmsLog.debug("ConversationListPadBase",
					"User press home key and DDS");
			MmsApp.setLastScreen(2);
			MmsApp.setNowScreen(1);
			launchPhoneActivity();
		} else {
			MmsLog.debug("ConversationListPadBase",
					"User not press home key and DDS");
			if ((MmsApp.getNowScreen() == 1)
					&& (MmsApp.getLastScreen() == 2)
					&& (MmsApp.draftThreadId == 0)) {
				MmsApp.setIsDDS(false);
				launchPhoneActivity();
			} else if ((MmsApp.getNowScreen() == 1)
					&& (MmsApp.getLastScreen() == 2)
					&& (MmsApp.draftThreadId != 0)) {
				if (MmsApp.getIsSaving()) {
					MmsApp.setIsDDS(false);
					launchPhoneActivity();
					finish();
				} else {
					MmsApp.setIsDDS(false);
					// In this branch draftThreadId is non-zero, so the choice rests on
					// selectedThreadId alone. For example, draft 5 with selected 0 opens thread 5,
					// while draft 5 with selected 7 opens thread 7.
					if ((MmsApp.draftThreadId == 0)
							|| (MmsApp.selectedThreadId != 0)) {
						MmsLog.debug("ConversationListPadBase",
								"go to selected threadId=" + MmsApp.selectedThreadId);
						openComposeForThread(MmsApp.selectedThreadId);
					} else {
						MmsLog.debug("ConversationListPadBase",
								"go to already saved draft=" + MmsApp.draftThreadId);
						openComposeForThread(MmsApp.draftThreadId);
					}
				}
			} else if (MmsApp.getNowScreen() == 1) {
				MmsLog.debug("ConversationListPadBase",
						"User press recent app, we start ConversationListPhone");
				MmsApp.setIsDDS(false);
				launchPhoneActivity();
			} else {
				MmsLog.error("ConversationListPadBase",
						"Not DDS case,or maybe goes into an didn't expect case");
			}
		}
	}

	/**
	 * Starts the conversation-list class picked by ComposeUtils as the root of a cleared task,
	 * then finishes this activity.
	 */
	private void launchPhoneActivity() {
		Intent it = new Intent(this, ComposeUtils.getConversationListClass(this));
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
		finish();
	}

	/**
	 * Splits the display width between the panes using resource weights, taking the landscape
	 * weights when the display is wider than it is tall and the portrait weights otherwise.
	 */
	protected void layoutPanes() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		MmsLog.debug("ConversationListPadBase",
				"displaymetrics.widthPixels = " + displaymetrics.widthPixels
						+ " displaymetrics.heightPixels="
						+ displaymetrics.heightPixels);
		int rightWeight;
		int leftWeight;
		if (displaymetrics.widthPixels > displaymetrics.heightPixels) {
			MmsLog.debug("ConversationListPadBase", "landscape");
			rightWeight = getResources().getInteger(
					R.integer.asus_landscape_compose_message_fragment_weight);
			leftWeight = getResources().getInteger(
					R.integer.asus_landscape_conversation_list_fragment_weight);
		} else {
			MmsLog.debug("ConversationListPadBase", "portrait");
			rightWeight = getResources().getInteger(
					R.integer.asus_portrait_compose_message_fragment_weight);
			leftWeight = getResources().getInteger(
					R.integer.asus_portrait_conversation_list_fragment_weight);
		}

		// Example: a width of 1200 with left weight 2 and right weight 3 gives leftWidth = 1200 /
		// 5 * 2 = 480. rightWidth is taken as the remainder, 720, so truncation never leaves
		// unused pixels.
		int leftWidth = (int) (((float) displaymetrics.widthPixels / (float) (rightWeight + leftWeight)) * leftWeight);
		int rightWidth = displaymetrics.widthPixels - leftWidth;
		int leftMargin = (int) (getResources().getDimensionPixelOffset(
				R.dimen.asus_message_overlay_margin_width));
		MmsLog.debug("ConversationListPadBase", "rightWeight=" + rightWeight
				+ " leftWeight=" + leftWeight + " rightWidth = " + rightWidth
				+ " leftWidth = " + leftWidth + " leftMargin = " + leftMargin);
		FrameLayout fragmentM = (FrameLayout)findViewById(R.id.compose_message_fragment);
		FrameLayout fragmentT = (FrameLayout)findViewById(R.id.left_container);

		if (fragmentM != null) {
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					rightWidth + (-1) * leftMargin,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.setMargins(leftMargin, 0, 0, 0);
			fragmentM.setLayoutParams(layout);
			fragmentM.requestLayout();
		}

		if (fragmentT != null) {
			RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(
					leftWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			layout1.addRule(RelativeLayout.LEFT_OF, R.id.compose_message_fragment);
			fragmentT.setLayoutParams(layout1);
			fragmentT.requestLayout();
		}
	}

	/**
	 * Called from onCreate on large screens only; subclasses can override it to supply another
	 * layout.
	 */
	protected void setMainLayout() {
		setContentView(R.layout.conversation_list_activity);
	}

	/**
	 * Returns the fragment in the compose container, or null when the container holds none.
	 */
	protected ComposeMessageFragment getComposeFragment() {
		ComposeMessageFragment composeFragment = (ComposeMessageFragment)getFragmentManager().findFragmentById(R.id.compose_message_fragment);
		if (composeFragment == null) {
			Fragment f = findFragmentById2(R.id.compose_message_fragment);
			if (f instanceof ComposeMessageFragment) {
				MmsLog.debug("ConversationListPadBase",
						"pad mode, we get compose fragment in R.id.compose_message_fragment");
				composeFragment = (ComposeMessageFragment) f;
			}
		}
		return composeFragment;
	}
}

package com.android.mms.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.mms.MmsApp;
import com.android.mms.R;
import com.android.mms.chips.ChipsUtils;
import com.android.mms.data.Conversation;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MmsLog;

public class FinishableComposer extends ComposeMessageFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "ComposeNewMessageFragment";
	private static final int MENU_DISCARD = 201;
	private static final int MENU_SETTING = 202;

	/**
	 * Detects the soft keyboard from layout changes of the compose root.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mRootOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {		
		@Override
		public void onGlobalLayout() {
            LinearLayout root = (LinearLayout) getActivity().findViewById(R.id.root_compose_message);
            // The keyboard counts as shown when the root is over 100 px shorter than its root
            // view. For example, 1920 - 1100 = 820 > 100.
            boolean isKeyboardShown = root.getRootView().getHeight()
                            - root.getHeight() > 100;
            if (isKeyboardShown) {
                // The recent contacts grid is hidden only when one of the editors has focus.
                if ((recipientsEditor != null && recipientsEditor.isFocused()) 
                	|| (textEditor != null && textEditor.isFocused()) 
                	|| (composerLayout != null && composerLayout.hasFocus()) 
                	|| (subjectEditor != null && subjectEditor.isFocused())) {
                	hideRecentContactView();
				}
            }			
		}
	};
	@Override
	public void onStart() {
		MmsLog.d(TAG, "onStart");
		super.onStart();
		// Exceptions are swallowed, e.g. a NullPointerException when the activity has no action
		// bar.
		try {
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {}
	}
	
    @Override
    protected void configureSoftInput() {
    	// ADJUST_RESIZE is always set so the root shrinks under the keyboard, which the height
    	// check in the layout listener depends on.
    	int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    	Conversation conversation = getConversation();
    	boolean hasDraft = BusyStateManager.getInstance().isBusy(false, conversation.getThreadId());
    	if (hasDraft) {
    		softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    	} else {
    		// New thread: the keyboard opens only when there are no recent contacts. Otherwise the
    		// state flag is left unset. An existing thread without a draft hides it.
    		if (conversation.getThreadId() <= 0) {
    			if (!RecentContactsManager.getInstance().hasRecentContacts()) {
    				softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    			}
    		} else {
    			softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    		}
    	}
    	
    	getActivity().getWindow().setSoftInputMode(softInputMode);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Resources res = getResources();
        int action = MenuItem.SHOW_AS_ACTION_ALWAYS;
        // Orders come from resources. Discard always sits in the action bar, and Preferences only
        // in the overflow.
        int order = res.getInteger(R.integer.discard_action_order);
		MenuItem delete = menu.add(
			0, 
			MENU_DISCARD, 
			order, 
			R.string.discard_message);
		delete.setIcon(R.drawable.ic_menu_delete_holo_dark);
		delete.setShowAsAction(action);
		
		action = MenuItem.SHOW_AS_ACTION_NEVER;
		order = res.getInteger(
			R.integer.compose_message_fragment_menu_item_base_order);
		MenuItem setting = menu.add(
			0, 
			MENU_SETTING, 
			order, 
			R.string.menu_preferences);
		setting.setIcon(android.R.drawable.ic_menu_preferences);
		setting.setShowAsAction(action);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case MENU_DISCARD:
            WorkingMessagePad sendMessage = getWorkingMessage();
            if (sendMessage != null) {
                workingMessage.discard();
            }
            // This runs whether or not a working message exists.
            removeRedundantDraft();
            {
                Activity activity = getActivity();
                if (activity != null) {
                    InputMethodManager imm = (InputMethodManager) activity
                                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View focuView = activity.getCurrentFocus();
                    // Without a focused view, the keyboard is not hidden, but the activity still
                    // finishes.
                    if (focuView != null) {
                        IBinder iBinder = focuView.getWindowToken();
                        imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    activity.finish();
                }
            }
            break;
        case MENU_SETTING: {
           final Activity activity = getActivity();
           Intent settings = new Intent(activity, MessagingPreferenceActivity.class);
           // A negative request code means no result is expected.
           activity.startActivityIfNeeded(
        	settings, 
        	-1);
            }
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
	}
	@Override
	protected void hideMainIfNoThread() {
		// A no-op, so the parent's thread id check never runs for this fragment.
		return;
	}
	
	@Override
	protected void onStartCompleted() {
		// Focus is left untouched unless canCompose is set.
		if (!canCompose) {
			return;
		}
		
		if (isRecipientsVisible() 
			&& TextUtils.isEmpty(recipientsEditor.getText())
			&& (composerLayout == null 
			|| !composerLayout.isFocused())
			&& (textEditor == null
			|| !textEditor.isFocused())) {
			// With recent contacts, the grid takes focus and the keyboard is hidden so the grid
			// stays usable. Otherwise the recipients editor gets focus.
			if (RecentContactsManager.getInstance().hasRecentContacts()) {
				if (attachmentGrid != null) {
					attachmentGrid.requestFocus();
					hideSoftInput();
				}
			} else {
				recipientsEditor.requestFocus();
			}
		} else if (composerLayout != null 
				&& composerLayout.isShown()) {
			composerLayout.requestFocusOnLastItem();
		} else if (textEditor != null 
				&& textEditor.isShown()) {
			textEditor.requestFocus();
		}
	}
	
    /**
     * Static, so it is shared by all instances. It is true only after onPause saved a draft, until
     * the next onResume or onStop.
     */
    public static boolean sJustLeave = false;
    @Override
    protected void onSendSucceed() {
    	MmsLog.d(TAG, "sendMessageSucceed");
        ConversationListPad.mbOpenFirstItem = true;
        boolean needFinish = true;
        // Finish is skipped while a BaseActivity shows a dialog, and when the activity is already
        // finishing.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity.dialogInProgress) {
                needFinish = false;
            }
        }
		if (needFinish && !getActivity().isFinishing()) {
			getActivity().finish();
		}
    }
    
	@Override
	protected int getLayoutId() {
		return R.layout.zzz_compose_message_fragment;
	}
	
	public void onPreMessageSent() {
		return;
	}
	
    @Override
    public void onResume() {
    	MmsLog.d(TAG, "onResume");
    	sJustLeave = false;
    	super.onResume();
    }
    
    @Override
    public void onStop() {
    	MmsLog.d(TAG, "onStop");
    	sJustLeave = false;
    	super.onStop();
    }
	
	@Override
	public void onPause() {
		MmsLog.d(TAG, "onPause");
    	super.onPause();
    	// Nothing is saved when there is no working message or it is not worth saving. sJustLeave
    	// is then left unchanged.
    	if (workingMessage == null || !workingMessage.isWorthSaving()) { 
    		return; 
    	}
        sJustLeave = true;
        MmsLog.d(TAG, "saveDraft");
        workingMessage.saveDraft(true, false);
	}
	
	@Override
	public void onRestart() {
		MmsLog.d(TAG, "onRestart");
		super.onRestart();
		// A draft with no recipients is deleted asynchronously on restart.
		if (getConversation().getRecipients().size() == 0 
				&& getConversation().hasDraft()) {
			workingMessage.deleteSmsDraft(getConversation());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes RecentContactsManager's list directly, so the grid adapter must show
		// contacts in the same order.
		ChipsUtils.createChip(
			getActivity(), 
			RecentContactsManager.getInstance().getContact(position), 
			chipsLayout);
		hideRecentContactView();
		// Focus goes to the MMS editor when the message needs MMS, otherwise to the SMS editor.
		if (workingMessage != null
				&& workingMessage.hasMmsFlags()) {
			if (composerLayout != null) {
				composerLayout.requestFocusOnLastItem();
			}
		} else if (textEditor != null) {
			textEditor.requestFocus();
		}
	}
	
	@Override
	protected void initRecipientsEditor() {
		super.initRecipientsEditor();
		// The grid is wired only when recent contacts exist. Otherwise it is not assigned here,
		// which is why callers null-check it.
		if (RecentContactsManager.getInstance().getContacts().size() > 0) {
			attachmentGrid = (GridView) getActivity()
					.findViewById(R.id.recent_contacts_gridview);
			attachmentGrid.setAdapter(new RecentContactsAdapter(
					getActivity()));
			attachmentGrid.setOnItemClickListener(this);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Known recipients hide the recent contacts grid. A conversation without recipients shows
		// it.
		if (getConversation() != null && getConversation().getRecipients() != null
				&& getConversation().getRecipients().size() > 0) {
			hideRecentContactView();
		} else {
			showRecentContactView();
		}
		LinearLayout root_view = (LinearLayout) getActivity().findViewById(
            R.id.root_compose_message);
        // The keyboard listener is attached only when the root view is found.
        if (root_view != null) {
                root_view.getViewTreeObserver().addOnGlobalLayoutListener(
                                mRootOnGlobalLayoutListener);
                root_view.invalidate();
        }
	}
	
	@Override
	protected void setViewText(View view, String strName) {
		super.setViewText(view, strName);
		// Focus returns to the edited view, and the grid is hidden to make room for typing.
		view.requestFocus();
		hideRecentContactView();
	}
	
	@Override
	protected void bindText(View view, String strMessage) {
		super.bindText(view, strMessage);
		view.requestFocus();
		hideRecentContactView();
	}
}

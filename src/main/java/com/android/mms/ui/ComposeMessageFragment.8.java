package com.android.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.ChipsUtils;
import com.android.mms.chips.ContactEntry;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.MessageStatusListener;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PhoneFormatterHelper;
import com.teltario.message.R;
import java.lang.ref.SoftReference;
import java.util.Locale;

public class ComposeMessageFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener,
        ChipDeleteListener, ChipsChangeListener, RecipientsListener, MessageStatusListener, ConversationListener,
        ComposeCallback, ActionModeListener, ContactUpdateListener {

	private static final String TAG = "ComposeMessageFragment";
	protected EditText textEditor;
	protected ComposeMessageEditScrollView scrollView;
	protected ComposerItemLayout composerLayout;
	TextView textCounter;
	protected EditText subjectEditor;
	AttachmentEditor attachmentEditor;
	View attachmentContainer;
	public MessageListAdapter messageListAdapter;
	protected RecipientsEditor recipientsEditor;
	private LinearLayout bottomPanel2;
	private ImageButton attachButton;
	private RecipientsAdapterHolder currentMessage;
	protected FixGridLayout chipsLayout;
	RelativeLayout bottomBarLayout;
	protected boolean canCompose;
	boolean hideKeyboardPending;
	boolean deferredRunnableRan;
    private boolean draftDiscardPending;
    private int attachmentCount;
    boolean isAttachmentChanged;
    private View attachmentPanel;
    protected GridView attachmentGrid;
    private Drawable actionBarIcon;
    private SoftReference<Bitmap> cachedBitmap;
    Drawable backgroundDrawable;

	private long draftId;
	private TextView dualSimHint;

	public boolean dismissAndSaveDraft(ResultCallback resultCallback, boolean awkFinish) {
		MmsLog.debug(TAG, "onDismiss,backkey = " + awkFinish);
		if (awkFinish) {
		    MmsLog.warn(TAG, "wrong dismiss parameter!");
		    return false;
		}
		if (workingMessage != null) {
		    MmsLog.debug(TAG, "mWorkingMessage != null && mWorkingMessage.isModified()");
		    if (workingMessage.hasDataToSave() && (isRecipientsVisible() || getRecipientCount() > 0)) {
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
	public void setHasResult(boolean flag) {
	    draftDiscardPending = flag;
	}

	void setSubject(String highlightString) {
        this.highlightString = highlightString;
        if (messageListAdapter != null) {
            messageListAdapter.setSearchText(highlightString);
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
	        if (workingMessage.hasDataToSave()) {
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
    public void onContactsUpdated() {
        updateRecipientsState();
    }

    @Override
    public void onChipDeleted(ContactEntry entry) {
        ChipsUtils.removeChip(this, entry, chipsLayout, true);
    }

    @Override
    public void onWorkingMessageChanged() {
        getActivity().runOnUiThread(refreshRunnable);
    }

    @Override
    public void onMessageQueued() {
        saveDraft(false, false);
        getActivity().runOnUiThread(new MessageQueuedRunnable(this));
    }

    @Override
    public void onMessageSent() {
        getActivity().runOnUiThread(new MessageSentRunnable(this));
    }

    private final TextWatcher messageWatcher = new ComposeTextWatcher2(this);
    protected WorkingMessagePad workingMessage;

	ConversationQueryHandler queryHandler;
	protected EmptyQueryHandler contactPicker;
	Conversation conversation;
	private long threadId;
	Runnable refreshRunnable = new RefreshTask(this);
    ActionMode mActionMode = null;

    private boolean composeEnabled;

    private boolean isSearching = false;
    private Intent mIntent = null;
    private String highlightString = null;
    private int mOrientation = 0;
    boolean privateMode = false;
	ContentResolver mContentResolver;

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
        final boolean isMmsMode = workingMessage.requiresMms();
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
        if (sub2Enable && isMmsMode && MessageUtils.isSimLocked()) {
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

    RecipientsAdapterHolder getRecipientDialog() {
        if (currentMessage == null) {
            currentMessage = new RecipientsAdapterHolder(getActivity());
        }
        return currentMessage;
    }

    protected EditText getTextEditor() {
        if (textEditor.getVisibility() == View.VISIBLE) {
            return textEditor;
        }
        return composerLayout.getTextEditor();
    }

	public void resetMessage() {
		MmsLog.debug(TAG, "resetMessage");
		attachmentEditor.clear();
		attachmentContainer.setVisibility(View.GONE);
		setSubjectEditorVisible(false);
		workingMessage.unbindConversation(conversation, false);

		workingMessage = WorkingMessagePad.newInstance(this);
		workingMessage.setConversation(conversation);
        if (MessageUtils.hasDraftText(getActivity())) {
            workingMessage.setText(MessageUtils.getDraftText(getActivity()));
        }
        updateEditorState();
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
        if (threadId == 0) {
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
                chipsLayout.setChipsChangeListener(this);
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
            recipientsEditor.setChangeWatcher(new RecipientsChangeWatcher(this));
            recipientsEditor.setAdapter(new RecipientChipAdapter(activity));
            recipientsEditor.setText("");

            new Thread(new ContactLoader(this, contacts)).start();

            recipientsEditor.setItemListener(new RecipientsItemListener(this));
            recipientsEditor.addTextChangedListener(messageWatcher);
            recipientsEditor.setShowInputRunnable(new ShowInputRunnable(this));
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
    public void onEditorHidden() {
        Activity aa = getActivity();
        if (aa instanceof ComposeHost) {
            ((ComposeHost)aa).showGrayMask();
        }

        bottomBarLayout.setVisibility(View.GONE);
        bottomPanel2.setVisibility(View.GONE);
    }

    @Override
    public void onEditorShown() {
        Activity aa = getActivity();
        if (aa instanceof ComposeHost) {
            ((ComposeHost)aa).hideGrayMask();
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
}

package com.android.mms.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.model.SlideshowModel;
import com.android.mms.ui.custom.CustomSendButtonWithTheme;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;
import com.google.android.mms.MmsException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ComposeMessageFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener, RecipientsListener, ChipsChangeListener, ChipDeleteListener, DraftListener, ConversationListener, ItemCheckListener, SendListener, ComposeListener {
  /**
   * Query token that pickAttachment passes to startMsgListQuery.
   */
  private final static int ADD_ATTACHMENT = 9527;
  final Handler bottomPanelHandler = new FragmentActionHandler(this);
  final Handler draftHandler = new FragmentMessageItemHandler(this);
  MessageListView messageList;
  protected ComposerItemLayout composerLayout;
  protected EditText textEditor;
  protected ComposeMessageEditScrollView scrollView;
  protected EditText subjectEditor;
  protected RecipientsEditor recipientsEditor;
  protected FixGridLayout recipientChipsLayout;
  private View bottomPanel;
  private View sendSmsButton;
  private View sendMmsButton;
  private ImageButton attachButton;
  private LinearLayout bottomPanel2;
  private EditorAnimation slideAnimation;
  private CheckableRelativeLayout allSelectionBar;
  private CheckBox allSelectionCheckBox;
  private LinearLayout composeArea;
  RelativeLayout bottomBarLayout;
  private TextView recipientNameView;
  private TextView recipientNumberView;
  ImageButton attachButton2;
  ImageButton sendButton;
  private RecipientsSpinner recipientsSpinner;
  TextView textCounter;
  View attachmentContainer;
  public MessageListAdapter messageListAdapter;
  Conversation conversation;
  protected WorkingMessagePad workingMessage;
  AttachmentEditor attachmentEditor;
  Handler mHandler = new FragmentMessageHandler(this);
  private ProgressDialog addingRecipientsDialog;
  private TelephonyManager mTelephonyManager;
  private String highlightString = null;
  private boolean isEditingSubject = false;
  private long draftId;
  private boolean composeEnabled;
  private ImageView editorDivider;
  private TextView dualSimHint;
  private View attachmentPanel;
  ImageButton emoticonButton;
  boolean privateMode = false;
  private StateListDrawable mAttachmentDrawable = null, attachStateDrawable = null;
  private StateListDrawable emoticonStateDrawable = null, callStateDrawable = null;
  private int mLastAdapterVersion = -1;
  private Runnable attachmentDoneAction = new UpdateRecipientsRunnable(this);
  private final MessageListChangeListener contactsListener = new RecipientsChangeListener(this);
  private final TextWatcher textWatcher = new RecipientTextWatcher2(this);
  private final View.OnCreateContextMenuListener contextMenuListener = new MediaContextMenuCreator(this);
  private View.OnKeyListener bodyKeyListener = new DeleteKeyListener(this);

  private void initSendButtons() {
    if (mAttachmentDrawable != null) {
      mAttachmentDrawable = null;
    }
    if (attachStateDrawable != null) {
      attachStateDrawable = null;
    }
    mAttachmentDrawable = CustomSendButtonWithTheme.createSendButtonDrawable(getActivity(), CustomSendButtonWithTheme.Type.SMS);
    if (sendSmsButton != null) {
      // The send_button_sms id marks the single-SIM layout. Otherwise the dual-SIM layout is in
      // use, and the icons live in separate ImageViews looked up through the activity.
      if(sendSmsButton.getId() == R.id.send_button_sms){
        ((ImageButton)sendSmsButton).setImageDrawable(mAttachmentDrawable);
      }else{
        // The second SIM view gets its own drawable instance. A Drawable has one callback and one
        // state set, so sharing it between two ImageViews would mix their pressed states.
        attachStateDrawable = CustomSendButtonWithTheme.createSendButtonDrawable(getActivity(), CustomSendButtonWithTheme.Type.SMS);
        ImageView vwSMSSim1 = (ImageView)getActivity().findViewById(R.id.send_button_sms_sim1_drawable);
        if (vwSMSSim1 != null) {
          vwSMSSim1.setImageDrawable(mAttachmentDrawable);
        }
        ImageView vwSMSSim2 = (ImageView)getActivity().findViewById(R.id.send_button_sms_sim2_drawable);
        if (vwSMSSim2 != null) {
          vwSMSSim2.setImageDrawable(attachStateDrawable);
        }
      }
      
    }
    if (emoticonStateDrawable != null) {
      emoticonStateDrawable = null;
    }
    if (callStateDrawable != null) {
      callStateDrawable = null;
    }
    emoticonStateDrawable = CustomSendButtonWithTheme.createSendButtonDrawable(getActivity(), CustomSendButtonWithTheme.Type.MMS);
    if (sendMmsButton != null) {
      if(sendMmsButton.getId() == R.id.send_button_mms){
        ((ImageButton)sendMmsButton).setImageDrawable(emoticonStateDrawable);
      }else{
        // The MMS icons follow the same rule: each SIM view gets a separate drawable instance.
        callStateDrawable = CustomSendButtonWithTheme.createSendButtonDrawable(getActivity(), CustomSendButtonWithTheme.Type.MMS);
        ImageView vwMMSSim1 = (ImageView)getActivity().findViewById(R.id.send_button_mms_sim1_drawable);
        if (vwMMSSim1 != null) {
          vwMMSSim1.setImageDrawable(emoticonStateDrawable);
        }
        ImageView vwMMSSim2 = (ImageView)getActivity().findViewById(R.id.send_button_mms_sim2_drawable);
        if (vwMMSSim2 != null) {
          vwMMSSim2.setImageDrawable(callStateDrawable);
        }
      }
      
    }
  }

  /**
   * Exactly one recipient, and it is not an email address, so it can be dialled.
   */
  private boolean hasSingleRecipient() {
    final ContactList recipients = this.getRecipients();
    return recipients.size() == 1 && !recipients.containsEmail();
  }

  private void callSingleRecipient() {
    if (this.hasSingleRecipient()) {
      final Intent ib = ComposeUtils.createCallIntent(getRecipients().get(0).getNumber());
      // Without an app to handle the call intent, a toast is shown instead of the activity
      // crashing.
      try {
        startActivity(ib);
      } catch (ActivityNotFoundException e1) {
        MmsLog.error("ComposeMessageFragment", "ActivityNotFoundException for AsusDialer");
        Toast.makeText(getActivity(),getResources().getString(R.string.later_action_no_apps),Toast.LENGTH_LONG).show();
      }
    }
  }

  final ProgressDialog getAddingRecipientsDialog() {
    // The dialog is created lazily once and then reused. It cannot be cancelled, so it stays up
    // until adding finishes.
    if (this.addingRecipientsDialog == null) {
      (this.addingRecipientsDialog = new ProgressDialog(getActivity())).setMessage(this.getText(R.string.adding_recipients));
      this.addingRecipientsDialog.setIndeterminate(true);
      this.addingRecipientsDialog.setCancelable(false);
    }
    return this.addingRecipientsDialog;
  }

  /**
   * Returns whether the intent is flagged as forwarded. The list is cleared and attachButton2
   * disabled even when msg_uri is missing. In that case the working message is left unchanged.
   */
  private boolean handleForwardedMessage() {
    final Intent intent = this.getIntent();
    final boolean booleanExtra = intent.getBooleanExtra("forwarded_message", false);
    if (booleanExtra) {
      final Uri uri = (Uri) intent.getParcelableExtra("msg_uri");
      MmsLog.verbose("ComposeMessageFragment", uri+"");
      if (uri != null) {
        this.workingMessage = WorkingMessagePad.openDraft(this, uri);
        this.workingMessage.setSubject(intent.getStringExtra("subject"), false);
      }
      this.messageListAdapter.changeCursor(null);
      if (this.attachButton2 != null) {
        this.attachButton2.setEnabled(false);
      }
    }
    return booleanExtra;
  }

  /**
   * Returns true only when the intent's stream or text was taken into the message.
   */
  private boolean handleSharedIntent() {
    boolean b = false;
    final Intent intent = getIntent();
    final Bundle extras = intent.getExtras();
    if (extras != null) {
      String s;
      // A null type becomes "", so the later equals checks never see null.
      if (intent.getType() != null) {
        s = intent.getType();
      } else {
        s = "";
      }
      final String action = intent.getAction();
      if ("android.intent.action.SEND".equals(action) || "android.intent.action.SENDTO".equals(action)) {
        // For SEND and SENDTO, a stream takes precedence over text. The stream is attached in the
        // background under a progress dialog, with no action afterwards.
        if (extras.containsKey("android.intent.extra.STREAM")) {
          final Uri uri = (Uri) extras.getParcelable("android.intent.extra.STREAM");
          this.getRecipientDialog().runWithProgress(new SingleAttachRunnable(this, s, uri), null, R.string.adding_attachments_title);
          b = true;
        } else if (extras.containsKey("android.intent.extra.TEXT")) {
          String joinEmailAddressWithSubject2 = extras.getString("android.intent.extra.TEXT");
          // The email address and subject from ComposeUtils are appended to the shared text only
          // when that option is on.
          if (ComposeUtils.isJoinEmailAddressWithSubject(this.getActivity())) {
            final String joinEmailAddressWithSubject = ComposeUtils.getEmailAddressWithSubject(this.getActivity());
            joinEmailAddressWithSubject2 += joinEmailAddressWithSubject;
          }
          this.workingMessage.setText(joinEmailAddressWithSubject2);
          b = true;
        }
      } else if ("android.intent.action.SEND_MULTIPLE".equals(action) && extras.containsKey("android.intent.extra.STREAM")) {
        final SlideshowModel slideshow = this.workingMessage.getSlideshow();
        final ArrayList parcelableArrayList = extras.getParcelableArrayList("android.intent.extra.STREAM");
        int mmsSize = 0;
        if (slideshow != null) {
          mmsSize = slideshow.size();
        }
        // Shared streams are capped so the slideshow holds at most 20 items. For example, 15
        // existing slides and 8 shared streams give 23 > 20, so min becomes min(5, 8) = 5 and the
        // toast reports 20 and 5.
        int min = parcelableArrayList.size();
        if (min + mmsSize > 20) {
          min = Math.min(20 - mmsSize, min);
          Toast.makeText(this.getActivity(), this.getString(R.string.too_many_attachments, new Object[] { 20, min }), Toast.LENGTH_LONG).show();
        }
        // attachmentDoneAction runs once all attachments are added. SEND_MULTIPLE without a stream
        // falls through, and the method returns false.
        this.getRecipientDialog().runWithProgress(new MultiAttachRunnable(this, min, parcelableArrayList, s), this.attachmentDoneAction, R.string.adding_attachments_title);
        b = true;
      }
    }
    return b;
  }

  final void drawBottomPanel() {
    this.resetTextCounter();
    MmsLog.verbose("ComposeMessageFragment", "CMA.drawBottomPanel");
    this.bottomPanel.setVisibility(View.VISIBLE);
    final CharSequence text = this.workingMessage.getText();
    if (this.textEditor != null && this.composeEnabled) {
      if (text != null) {
        try{
            // setTextKeepState tries to restore the old selection, which can fall past the end of
            // shorter new text. If it throws, plain setText is used instead.
            textEditor.setTextKeepState(text.toString());
        }catch(StringIndexOutOfBoundsException e){
            MmsLog.error("ComposeMessageFragment", "drawBottomPanel setTextKeepState fail");
            textEditor.setText(text.toString());
        }
        final int length = text.length();
        if (length > 0) {
          int n = length;
          // The LengthFilter set in initResourceRefs truncates the text to
          // MmsConfig.getMaxMessageTextSize(), so the cursor is clamped to that size to stay
          // inside the truncated text. For example, with a limit of 1000 and a 1200-character
          // draft, the cursor goes to 1000.
          if (length > MmsConfig.getMaxMessageTextSize()) {
            n = MmsConfig.getMaxMessageTextSize();
          }
          this.textEditor.setSelection(n);
        }
      } else {
        this.textEditor.setText("");
      }
    }
    if (this.textEditor != null) {
      this.textEditor.setEnabled(this.composeEnabled);
    }
    if (this.composerLayout != null) {
    	this.composerLayout.setEnabled(this.composeEnabled);
    }
    if (this.attachButton != null) {
      this.attachButton.setEnabled(this.composeEnabled);
    }
    if (getActiveTextEditor() != null) {
      getActiveTextEditor().setEnabled(this.composeEnabled);
    }
    if (this.composerLayout != null) {
      this.composerLayout.setItemsEnabled(this.composeEnabled);
    }
    if (this.subjectEditor != null) {
      this.subjectEditor.setEnabled(this.composeEnabled);
    }
    if (this.recipientsEditor != null) {
      this.recipientsEditor.setEnabled(this.composeEnabled);
    }
  }

  private void hideBottomPanel() {
    MmsLog.verbose("ComposeMessageFragment", "CMA.hideBottomPanel");
    // INVISIBLE keeps the panel's layout space, unlike GONE.
    this.bottomPanel.setVisibility(View.INVISIBLE);
  }

  private EditText getActiveTextEditor() {
    // A visible text editor means SMS mode. Otherwise the active item editor of the MMS composer
    // is used.
    return (this.textEditor.getVisibility() == View.VISIBLE) ? this.textEditor : this.composerLayout.getActiveEditor();
  }

  private void setupSendButtonLabels() {
    // This runs only in the dual-SIM layout, which is detected by the sms_sim1 button. The other
    // three buttons and labels are assumed to exist with it. Slot 0 and slot 1 operator names
    // label the buttons.
    if (this.getActivity() != null && this.getActivity().findViewById(R.id.send_button_sms_sim1) != null) {
      ((View) this.getActivity().findViewById(R.id.send_button_sms_sim1)).setOnClickListener((View.OnClickListener) this);
      ((View) this.getActivity().findViewById(R.id.send_button_sms_sim2)).setOnClickListener((View.OnClickListener) this);
      ((View) this.getActivity().findViewById(R.id.send_button_mms_sim1)).setOnClickListener((View.OnClickListener) this);
      ((View) this.getActivity().findViewById(R.id.send_button_mms_sim2)).setOnClickListener((View.OnClickListener) this);
      ((TextView) this.getActivity().findViewById(R.id.send_button_sms_sim1_operation_name)).setText(ComposeUtils.getOperatorName(0));
      ((TextView) this.getActivity().findViewById(R.id.send_button_sms_sim2_operation_name)).setText(ComposeUtils.getOperatorName(1));
      ((TextView) this.getActivity().findViewById(R.id.send_button_mms_sim1_operation_name)).setText(ComposeUtils.getOperatorName(0));
      ((TextView) this.getActivity().findViewById(R.id.send_button_mms_sim2_operation_name)).setText(ComposeUtils.getOperatorName(1));
    }
  }

  private void initMmsEditor() {
    // When an MMS draft is pending but no URI exists yet, there is no slideshow to load. The
    // current content is converted instead, if conversion is needed.
    if (this.workingMessage.getMmsUri() == null && this.workingMessage.isMmsDraftPending()) {
      MmsLog.warn("ComposeMessageFragment", "mWorkingMessage.getMmsUri() was null!");
      this.convertToMmsIfNeeded();
      return;
    }
    try {
      this.workingMessage.setSlideshow(this.composerLayout.loadSlideshow(this.workingMessage.getMmsUri(), this.workingMessage.getSlideshow()));
      this.showMmsEditor();
      this.updateMessageSizeCounter();
      this.updateSendButtonState();
    } catch (Exception ex) {
        MmsLog.error("ComposeMessageFragment", "compose, Editor init failed");
    }
  }

  private void restoreSmsDraft() {
    final CharSequence text = this.workingMessage.getText();
    if (text != null) {
      this.textEditor.setTextKeepState(text.toString());
    }
    this.showSmsEditor();
    // This only detaches the slideshow. Unlike restoreSmsEditor, it does not release or empty it.
    if (this.workingMessage.getSlideshow() != null) {
      this.workingMessage.setSlideshow((SlideshowModel) null);
    }
  }

  final void convertToMmsByEmail() {
    if (this.composerLayout != null) {
      try {
        // The MMS slideshow is built from the existing slideshow plus the current text. On
        // MmsException the SMS editor stays as it is.
        final SlideshowModel slideshow = this.composerLayout.convertToSlideshow(this.workingMessage.getSlideshow(), this.workingMessage.getText());
        this.workingMessage.setSlideshow(slideshow);
        this.showMmsEditor();
        this.updateMessageSizeCounter();
        this.updateSendButtonState();
      } catch (MmsException e) {
        e.printStackTrace();
        MmsLog.error("ComposeMessageFragment", "intialMms convert to MMS by Email address cause error!");
      }
    }
  }

  final void restoreSmsEditor() {
    final CharSequence text = this.workingMessage.getText();
    final SlideshowModel slideshow = this.workingMessage.getSlideshow();
    if (slideshow != null) {
      slideshow.release();
      // The slideshow is released and emptied before it is detached. Returning to SMS therefore
      // drops its content, and only the text is kept.
      slideshow.removeAll(null);
      this.workingMessage.setSlideshow((SlideshowModel) null);
    }
    if (text != null) {
      this.textEditor.setText(text);
      if (text.length() > 0) {
        this.textEditor.setSelection(text.length());
      }
    }
    this.showSmsEditor();
  }

  private void showMmsEditor() {
	composerLayout.setVisibility(View.VISIBLE);
    this.scrollView.setVisibility(View.VISIBLE);
    this.textEditor.setVisibility(View.GONE);
    // Focus moves to the composer only if the recipients editor does not hold it, so typing a
    // recipient is not interrupted.
    if (this.recipientsEditor == null || !this.recipientsEditor.hasFocus()) {
    	composerLayout.requestItemFocus();
    }
    // The divider and the slide animation apply only once the conversation has messages. The
    // animation is created once and then reused.
    if (this.conversation.getMessageCount() > 0) {
      if (this.editorDivider != null) {
        this.editorDivider.setVisibility(View.VISIBLE);
        this.editorDivider.setOnClickListener((View.OnClickListener) this);
      }
      if (this.slideAnimation == null) {
        this.slideAnimation = new EditorAnimation(this.bottomPanel2);
        this.slideAnimation.setAnimationListener((Animation.AnimationListener) this);
      }
    }
    // toggleSimSend runs only when MMS is enabled and compose is allowed. On the ATT SKU it also
    // needs GCF mode.
    if (MmsConfig.isMmsEnabled() && this.composeEnabled && (!MmsConfig.isATTSku() || MmsConfig.isGcfMode()))
      this.toggleSimSend();
  }

  final void pickAttachment() {
	startMsgListQuery(ADD_ATTACHMENT);
  }

  private void setupMessageList() {
    final Activity activity = this.getActivity();
    final Intent intent = activity.getIntent();
    // The adapter is built only once. Later calls leave the list as it is.
    if (this.messageListAdapter == null && intent != null) {
      final String stringExtra = intent.getStringExtra("highlight");
      // The search text is quoted, so regex characters in it match literally. The leading \b
      // anchors matches to the start of a word, ignoring case: "at" matches "At noon" but not
      // "cat".
      final Pattern pattern = (stringExtra == null) ? null : Pattern.compile("\\b" + Pattern.quote(stringExtra), Pattern.CASE_INSENSITIVE);
      (this.messageListAdapter = MessageListAdapter.create(activity, null, this.messageList, true, pattern)).setMessageListChangeListener(this.contactsListener);
      this.messageListAdapter.setItemHandler(this.draftHandler);
      this.messageListAdapter.setHighlight(this.highlightString);
      this.messageList.setAdapter(this.messageListAdapter);
      this.messageList.setVisibility(0);
      this.messageList.setItemsCanFocus(true);
      this.messageList.setOnItemLongClickListener(new ListLongClickListener(this));
      final int size = this.conversation.getRecipients().size();
      // Only conversations with more than one recipient post DelayedScrollRunnable, 1000 ms later.
      if (size > 1) {
        this.mHandler.postDelayed(new DelayedScrollRunnable(this), 1000L);
      }
    }
  }

  private boolean loadDraft() {
    // If the working message already has content, it is kept and the editor is redrawn. Returning
    // false tells the caller that no draft was loaded, so that content is not overwritten.
    if (this.workingMessage != null && this.workingMessage.hasContent()) {
      MmsLog.warn("ComposeMessageFragment", "called with non-empty working message");
      this.saveWorkingMessage();
      return false;
    }
    MmsLog.verbose("ComposeMessageFragment", "call WorkingMessagePad.loadDraft");
    // Loading continues through DraftLoadRunnable. The recipients and the bottom panel are set up
    // right away from the conversation.
    this.workingMessage = WorkingMessagePad.loadDraft(this, this.conversation, new DraftLoadRunnable(this));
    this.workingMessage.setWorkingRecipients(this.conversation);
    this.drawBottomPanel();
    return true;
  }

  final boolean canSendMessage() {
    final int recipientCount = this.getRecipientCount();
    // Sending needs between 1 and MmsConfig.getRecipientLimit() recipients, compose enabled, and
    // at least one kind of content. For example, with a limit of 20, 21 recipients blocks sending.
    return recipientCount > 0  && recipientCount <= MmsConfig.getRecipientLimit() && this.composeEnabled && (this.workingMessage.hasAttachment() || this.workingMessage.hasText() || this.workingMessage.hasSubject() || this.workingMessage.hasSlideshow());
  }

  private void showMmsWarning() {
    if (this.workingMessage.requiresMms()) {
      ComposeUtils.showMmsConvertNotice(this.getActivity());
    }
  }

  // Chips plus numbers still typed in the editor while the recipients editor is shown.
  private int getRecipientCount() {
    return this.isRecipientsVisible() ? (this.recipientChipsLayout.getChildCount() + this.recipientsEditor.getTypedRecipientCount()) : this.getRecipients().size();
  }

  private void toggleSimSend() {
    // If subjects are unsupported, only the notice is shown and the subject editor stays hidden.
    if (ComposeUtils.isSubjectUnsupported()) {
      ComposeUtils.showSubjectUnsupportedNotice();
    } else {
      this.setSubjectEditorVisible(true);
      // An empty subject is set when none exists, so the send button state is computed with the
      // subject editor in place.
      if (!this.workingMessage.hasSubject()) {
        this.workingMessage.setSubject("", true);
      }
      this.updateSendButtonState();
      this.subjectEditor.requestFocus();
    }
  }

  private void removeFromFragmentManager() {
    MmsLog.verbose("ComposeMessageFragment", "removeFromFragmentManager");
    try {
      final FragmentManager fragmentManager = this.getFragmentManager();
      // Committing after the activity has saved its state, or with no fragment manager, throws.
      // Such errors are only logged.
      final FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
      beginTransaction.remove(this);
      beginTransaction.commit();
    } catch (Exception e) {
      MmsLog.error("ComposeMessageFragment", "Exception= ", e);
    }
  }

  private boolean initResourceRefs() {
    MmsLog.verbose("ComposeMessageFragment", "initResourceRefs");
    messageList = (MessageListView)getActivity().findViewById(R.id.history);
    // With no history list, the compose layout is absent. The method then returns false before any
    // other view is looked up.
    if (messageList == null) {
      return false;
    }
    messageList.setDivider(null);
    messageList.setClipToPadding(false);
    messageList.setListTouchListener(new ListTouchListener(this));
    bottomPanel = getActivity().findViewById(R.id.bottom_panel);
    scrollView = (ComposeMessageEditScrollView)getActivity().findViewById(R.id.composer_scroll_view);
    try {
    	// The composer is bound only once, so its item listeners are not attached again on a
    	// repeat call.
    	if (composerLayout == null) {
    		composerLayout = (ComposerItemLayout) getActivity().findViewById(R.id.embedded_mms_text_editor);
    		composerLayout.addItemTextWatcher(this.textWatcher);
    		composerLayout.setItemContextMenuListener(this.contextMenuListener);
    		composerLayout.setHandler(this.bottomPanelHandler);
    		composerLayout.setItemKeyListener(this.bodyKeyListener);
    	}
      textEditor = (EditText)getActivity().findViewById(R.id.embedded_sms_text_editor);
      textEditor.addTextChangedListener(textWatcher);
      textEditor.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MmsConfig.getMaxMessageTextSize()) });
      textCounter = (TextView)getActivity().findViewById(R.id.text_counter);
      sendSmsButton = (ImageButton)getActivity().findViewById(R.id.send_button_sms);
      sendSmsButton.setOnClickListener(this);
      sendMmsButton = (ImageButton)getActivity().findViewById(R.id.send_button_mms);
      sendMmsButton.setOnClickListener(this);
      initSendButtons();
      mLastAdapterVersion = MmsApp.getStatusBarColor(getActivity());
      // The taller minimum editor height applies only when multi-SIM is enabled and both slots
      // report ready.
      if(ComposeUtils.isMultiSimEnabled()&&ComposeUtils.isSimReady(0)&&ComposeUtils.isSimReady(1)){
        updateSendButtons(false);
        int minHeightForDualSim = getResources().getDimensionPixelSize(R.dimen.asus_embedded_text_editor_min_hight_for_dual_sim);
        textEditor.setMinimumHeight(minHeightForDualSim);
        scrollView.setMinimumHeight(minHeightForDualSim);
      }
      bottomBarLayout = (RelativeLayout)getActivity().findViewById(R.id.compose_message_fragment_rltvlyt_recipient_action_bar);
      recipientNameView = (TextView)getActivity().findViewById(R.id.compose_message_fragment_recipient_action_bar_txtvw_recipient_name);
      recipientsSpinner = (RecipientsSpinner)getActivity().findViewById(R.id.group_spinner);
      if(recipientNameView != null) {
        recipientNameView.setMovementMethod(ScrollingMovementMethod.getInstance());
      }
      recipientNumberView = (TextView)getActivity().findViewById(R.id.compose_message_fragment_recipient_action_bar_txtvw_recipient_number);
      attachButton2 = (ImageButton)getActivity().findViewById(R.id.compose_message_fragment_recipient_action_bar_imgbtn_delete_messages);
      sendButton = (ImageButton)getActivity().findViewById(R.id.compose_message_fragment_recipient_action_bar_imgbtn_forward_message);
      emoticonButton = (ImageButton)getActivity().findViewById(R.id.compose_message_fragment_recipient_action_bar_imgbtn_private_message);
      if (emoticonButton != null){
        if (privateMode) {
          emoticonButton.setImageResource(R.drawable.asus_message_ic_private_delete);
        } else {
          emoticonButton.setImageResource(R.drawable.asus_message_ic_private_add);
        }
      }
      attachmentPanel = getActivity().findViewById(R.id.recipients_subject_linear);
      attachmentPanel.setFocusable(false);
      attachmentEditor = (AttachmentEditor)getActivity().findViewById(R.id.attachment_editor);
      attachmentEditor.setHandler(this.bottomPanelHandler);
      attachmentContainer = getActivity().findViewById(R.id.attachment_editor_scroll_view);
      mTelephonyManager = new TelephonyManager(getActivity());
      hideMainIfNoThread();
      allSelectionBar = (CheckableRelativeLayout)getActivity().findViewById(R.id.compose_message_fragment_checkablerelativelayout_all_selection_bar);
      allSelectionCheckBox = (CheckBox)getActivity().findViewById(R.id.compose_message_fragment_all_selection_bar_checkbox);
      bottomPanel2 = (LinearLayout)getActivity().findViewById(R.id.compose_message_fragment_lnrlyt_editor);
      editorDivider = (ImageView)getActivity().findViewById(R.id.divider);
      composeArea = (LinearLayout)getActivity().findViewById(R.id.compose_content);
      dualSimHint = (TextView)getActivity().findViewById(R.id.send_button_operation_name);
      return true;
    } catch (Exception e) {
      MmsLog.error("ComposeMessageFragment", "Exception= ", e);
      return false;
    }
  }

  final void saveWorkingMessage() {
    MmsLog.debug("ComposeMessageFragment", "mWorkingMessage requiresMms=" + this.workingMessage.requiresMms());
    if(composerLayout != null && composerLayout.getChildCount()>0){
      composerLayout.release();
    }
    // A message that requires MMS always gets the MMS editor, whatever the intent type.
    if (this.workingMessage.requiresMms()) {
      this.initMmsEditor();
      return;
    }
    final Intent intent = this.getIntent();
    if (intent != null) {
      String type;
      if (intent.getType() != null) {
        type = intent.getType();
      } else {
        type = "";
      }
      // A missing type or a text/plain type restores the SMS editor. Any other type opens the MMS
      // editor.
      if (type.equals("text/plain") || type.equals("")) {
        this.restoreSmsDraft();
      } else {
        this.initMmsEditor();
      }
      // The type is cleared after its first use, so later calls fall back to the SMS path instead
      // of being steered again by the type of the original shared intent.
      intent.setType("");
    } else {
      this.restoreSmsDraft();
    }
  }

  private void convertToMmsIfNeeded() {
    // Email recipients, message length or the recipient set can each force MMS. If none applies,
    // nothing changes.
    if (this.workingMessage.hasEmailRecipients()) {
      MmsLog.debug("ComposeMessageFragment", "We have Email address in recipients, we convert to Mms");
      this.convertToMmsByEmail();
    } else if (this.workingMessage.requiresMmsForLength()) {
      MmsLog.debug("ComposeMessageFragment", "We have Length Require Mms, we convert to Mms");
      this.convertToMmsByEmail();
    } else if (this.workingMessage.requiresMmsForRecipients()) {
      MmsLog.debug("ComposeMessageFragment", "We have Multiple recipients require Mms, we convert to Mms");
      this.convertToMmsByEmail();
    }
  }

  private void bindPendingConversation() {
    // A draftId of 0 means no pending conversation.
    if (this.draftId != 0L) {
      final Conversation byThreadId = Conversation.getByThreadId(MmsApp.getInstance(), this.draftId, false, privateMode);
      // Only a thread with no recipients and an existing draft is adopted. The id is then reset,
      // so this happens once. If the check fails, the id is kept for a later call.
      if (byThreadId != null && byThreadId.getRecipients().size() == 0 && byThreadId.hasDraft()) {
        this.workingMessage.setConversation(byThreadId);
        this.draftId = 0L;
      }
    }
  }

  private void showSmsEditor() {
	composerLayout.setVisibility(View.GONE);
    this.scrollView.setVisibility(View.GONE);
    this.textEditor.setVisibility(View.VISIBLE);
    // Focus goes to the text editor only if the recipients editor does not already hold it.
    if (this.recipientsEditor == null || !this.recipientsEditor.hasFocus()) {
      this.textEditor.requestFocus();
    }
    if (this.editorDivider != null) {
      this.editorDivider.setVisibility(View.GONE);
      this.editorDivider.setOnClickListener((View.OnClickListener)null);
    }
    final ViewGroup.LayoutParams layoutParams = this.textCounter.getLayoutParams();
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = (int)this.getResources().getDimension(R.dimen.asus_compose_message_activity_text_counter_margin_top);
      this.textCounter.setLayoutParams(layoutParams);
    }
    // Leaving subject-edit mode restores the list, scrolling and editor layout. The flag flips
    // from true back to false.
    if (this.isEditingSubject) {
      this.messageList.setVisibility(0);
      if (this.scrollView != null) {
        this.scrollView.setScrollEnabled(true);
      }
      this.setEditorLayoutParams(false);
      this.isEditingSubject = !this.isEditingSubject;
    }
  }

  final void toggleKeyboard() {
    final InputMethodManager inputMethodManager = (InputMethodManager)this.getActivity().getSystemService("input_method");
    if (inputMethodManager.isActive()) {
      // The flag values are InputMethodManager.SHOW_IMPLICIT (1) and HIDE_NOT_ALWAYS (2). The
      // toggle is skipped when no input method is active.
      inputMethodManager.toggleSoftInput(1, 2);
    }
  }

  private boolean isSendButtonVisible() {
    // A visibility of 0 is View.VISIBLE.
    return this.attachButton != null && this.attachButton.getVisibility() == 0;
  }
}

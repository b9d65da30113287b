package com.android.mms.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.TempFileProvider;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessage;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.MmsLog;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.UserLeaveListener;
import com.teltario.message.R;

/**
 * Compose screen for one conversation. It handles results from launched pickers and activities,
 * expands and collapses the bottom panel with an animation, and sends through the chosen SIM.
 */
public class ComposeMessageActivity extends BaseActivity
        implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener,
                    RecipientsListener, ChipsChangeListener, ChipDeleteListener, DraftListener,
                    ConversationListener, ItemCheckListener, ComposeCallback, SimStateListener, ScreenStateListener, UserLeaveListener {

    ComposeMessageHolder     queryHandler;
    private View            mBottomPanel;
    EditText                mTextEditor;
    ComposeMessageEditScrollView    composeScrollView;
    private View            mSmsSendButton;
    private View            mMmsSendButton;
    AttachmentEditor        mAttachmentEditor;
    protected MessageListView messageListView;
    private LinearLayout    bottomPanel;
    RecipientsEditor        recipientsEditor;
    private ImageButton     mRecipientsButton;
    private boolean         draftPending;
    private boolean         exitingToContacts;
    WorkingMessage          mWorkingMessage;        // The message currently being edited.
    private boolean         launchingActivity;
    Intent                  contactIntent;
    FixGridLayout           recipientsGrid;
    private ImageView       bottomPanelView;
    private LinearLayout    mComposeContent;
    private HeightAnimation fadeAnimation;
    private int             mSavedPanelHeight;
    Conversation            conversation;
    long                    mCheckDownloadThreadId = -100L;

    private String mLocale = "";
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    protected boolean pendingSend = false;

    ContextMenu mContextMenu = null;
    private boolean mAnimationDone = true; // Indicate the animation is Done
    private boolean mPanelHidden = false;  // Indicate the Bottom Panel is hidden
    private boolean         needsReload = false;
    private boolean         draftSavedOnStop = false;

    PopupWindow             mPopupWindow    = null;

    final View.OnCreateContextMenuListener mImageContextMenuListener = new MessageContextMenuCreator(this);

    final View.OnCreateContextMenuListener mVideoContextMenuListener = new VideoContextMenuCreator(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MmsLog.debug("ComposeMessageActivity", "onActivityResult: requestCode=" + requestCode +
                ", resultCode=" + resultCode + ", data=" + data);

        // Cleared for every returned result, including cancelled ones, before any early return.
        launchingActivity = false;
        draftPending = false;
        
        if (mWorkingMessage != null) {
            if (mWorkingMessage.isFakeMmsForDraft()) {
                mWorkingMessage.clearFakeMmsFlag();
            }
        }

        // Returning from adding a contact: reload the cached contact
        if (requestCode == 110) {
            if (contactIntent != null) {
                // The email extra is preferred; the phone extra is read only when no email was
                // passed. The reload runs whatever resultCode is.
                String address = contactIntent.getStringExtra(ContactsContract.Intents.Insert.EMAIL);
                if (address == null) {
                    address = contactIntent.getStringExtra(ContactsContract.Intents.Insert.PHONE);
                }
                if (address != null) {
                    Contact contact = Contact.get(address, false);
                    if (contact != null) {
                        contact.reload();
                    }
                }
            }
        }

        // Handled before the RESULT_OK check, so any non-null data is processed even when the
        // result is not RESULT_OK. It also returns before saving is disabled below.
        if (requestCode == 111) { // REQUEST_CODE_PICK
            if (data != null) {
                MmsLog.debug("ComposeMessageActivity", "REQUEST_CODE_PICK=" + data);
                needsReload = true;
                processPickResult(data);
            } else {
                MmsLog.warn("ComposeMessageActivity", "data was null");
            }
            return;
        } else if (resultCode == 2 && requestCode == 122) { // REQUEST_CODE_PICK_COMPATIBLE
            if (data != null) {
                MmsLog.debug("ComposeMessageActivity", "REQUEST_CODE_PICK_COMPATIBLE=" + data);
                processPickResultCompatible(data);
            } else {
                MmsLog.warn("ComposeMessageActivity", "Case REQUEST_CODE_PICK_COMPATIBLE, data was null");
            }
            return;
        } else if (requestCode == 99) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode != RESULT_OK) {
            MmsLog.debug("ComposeMessageActivity", "bail due to resultCode=" + resultCode);
            return;
        }

        if (mWorkingMessage != null) {
            // Saving is turned off for every successful result before the switch adds any
            // attachment.
            mWorkingMessage.setSaveEnabled(false);
        }

        // Codes 100 to 107 and 124 add to the editor's focused page and pass true. Codes 114 to
        // 119 add to the context menu's focus page and pass false.
        switch (requestCode) {
            case 100:
                if (data != null && data.getData() != null) {
                    getTaskRunner().runWithProgress(new AddImageToEditorRunnable(this, data),
                            null, R.string.adding_attachments_title);
                }
                break;

            case 101:
                getTaskRunner().runWithProgress(new AddPictureToEditorRunnable(this),
                        null, R.string.adding_attachments_title);
                break;

            case 102:
                if (data != null) {
                    Uri videoUri = data.getData();
                    // Without that package the video is added directly. Otherwise ModifyVideoTask
                    // receives the URI first.
                    if (!MessageUtils.isPackageInstalled(this, "com.teltario.videotrimmer")) {
                        addVideoAsync(videoUri, true, getMmsEditorFocusPage());
                        break;
                    }
                    new ModifyVideoTask(this, videoUri).execute(new Void[0]);
                }
                break;

            case 103:
                {
                    Uri videoUri = TempFileProvider.getTempFileUri(".3gp", String.valueOf(System.currentTimeMillis()), this);
                    // The cached entry for this URI is removed first, so the recording is read
                    // again rather than taken from the cache.
                    MmsApp.getInstance().getSecondaryCacheManager().remove(videoUri);
                    addVideoAsync(videoUri, true, getMmsEditorFocusPage());
                    break;
                }

            case 104:
                {
                    Uri recordSoundUri = (Uri) data.getParcelableExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A result equal to the default ringtone URI adds no audio.
                    if (!Settings.System.DEFAULT_RINGTONE_URI.equals(recordSoundUri)) {
                        addAudioAsync(recordSoundUri, true, getMmsEditorFocusPage());
                    }
                    break;
                }

            case 105:
                if (data != null) {
                    addAudioAsync(data.getData(), true, getMmsEditorFocusPage());
                }
                break;

            case 106:
                addVCard(data.getData());
                break;

            case 107:
                {
                    MmsLog.debug("ComposeMessageActivity", "onActivityResult: REQUEST_CODE_ATTACH_VCALENDAR data="
                            + data.getExtras().get(Intent.EXTRA_STREAM).toString());
                    handleVCalSelected((Uri) data.getExtras().get(Intent.EXTRA_STREAM));
                    break;
                }

            case 108:
                break;

            case 109:
                // The message is sent only when emergency callback mode was actually left.
                boolean outOfEmergencyMode = data.getBooleanExtra("exit_ecm_result", false);
                if (outOfEmergencyMode) {
                    sendMessage(false);
                }
                break;

            case 112: // REQUEST_CODE_MULTI_DELETE
                if (resultCode == RESULT_OK) {
                    MmsLog.debug("ComposeMessageActivity",
                            "onActivityResult: REQUEST_CODE_MULTI_DELETE and RESULT_OK");
                    if (data != null) {
                        // deleteCount bounds both loops below. The URI and locked-status extras
                        // must hold at least that many entries.
                        int deleteCount = data.getIntExtra("com.android.mms.ui.delete_count", 0);
                        MmsLog.debug("ComposeMessageActivity", "onActivityResult: deleteCount=" + deleteCount);
                        boolean deleteLocked = data.getBooleanExtra("com.android.mms.ui.delete_locked", false);
                        MmsLog.debug("ComposeMessageActivity", "onActivityResult: deleteLocked=" + deleteLocked);
                        String[] deleteUriStrings = new String[deleteCount];
                        deleteUriStrings = data.getStringArrayExtra("com.android.mms.ui.delete_uris");
                        boolean[] deleteLockedStatusArray = new boolean[deleteCount];
                        deleteLockedStatusArray = data.getBooleanArrayExtra("com.android.mms.ui.delete_locked_array");
                        for (int i = 0; i < deleteCount; i++) {
                            MmsLog.debug("ComposeMessageActivity",
                                    "onActivityResult(): deleteUriStrings[" + i + "]=" + deleteUriStrings[i]);
                            MmsLog.debug("ComposeMessageActivity",
                                    "onActivityResult(): deleteLockedStatusArray[" + i + "]="
                                    + deleteLockedStatusArray[i]);
                        }
                        Uri[] deleteUris = new Uri[deleteCount];
                        for (int i = 0; i < deleteCount; i++) {
                            deleteUris[i] = Uri.parse(deleteUriStrings[i]);
                            MmsLog.debug("ComposeMessageActivity",
                                    "onActivityResult(): deleteUris[" + i + "]=" + deleteUris[i]);
                            // Locked messages are kept unless the user chose to delete them too
                            if (!deleteLocked && deleteLockedStatusArray[i]) {
                                MmsLog.debug("ComposeMessageActivity",
                                        "onActivityResult(): do not delete locked message => " + deleteUris[i]);
                            } else {
                                // Each URI gets its own asynchronous delete on queryHandler, all
                                // with token 9700.
                                queryHandler.startDelete(9700, null, deleteUris[i], null, null);
                            }
                        }
                    }
                    break;
                }
                if (resultCode == RESULT_CANCELED) {
                    MmsLog.debug("ComposeMessageActivity",
                            "onActivityResult: REQUEST_CODE_MULTI_DELETE and RESULT_CANCELED");
                }
                break;

            case 114:
                if (data != null && data.getData() != null) {
                    getTaskRunner().runWithProgress(new AddImageToPageRunnable(this, data),
                            null, R.string.adding_attachments_title);
                }
                break;

            case 115:
                getTaskRunner().runWithProgress(new AddPictureToPageRunnable(this),
                        null, R.string.adding_attachments_title);
                break;

            case 116:
                if (data != null) {
                    addVideoAsync(data.getData(), false, getContextMenuFocusPage());
                }
                break;

            case 117:
                {
                    Uri videoUri = TempFileProvider.getTempFileUri(".3gp", String.valueOf(System.currentTimeMillis()), this);
                    MmsApp.getInstance().getSecondaryCacheManager().remove(videoUri);
                    addVideoAsync(videoUri, false, getContextMenuFocusPage());
                    break;
                }

            case 118:
                {
                    Uri recordSoundUri = (Uri) data.getParcelableExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (!Settings.System.DEFAULT_RINGTONE_URI.equals(recordSoundUri)) {
                        addAudioAsync(recordSoundUri, false, getContextMenuFocusPage());
                    }
                    break;
                }

            case 119:
                if (data != null) {
                    addAudioAsync(data.getData(), false, getContextMenuFocusPage());
                }
                break;

            case 123:
                attachPickedUri(data.getData());
                break;

            case 124:
                addVideoAsync(data.getData(), true, getMmsEditorFocusPage());
                break;

            case 125: // REQUEST_CODE_START_DETAIL_INFO
                if (data != null) {
                   data.getLongExtra("THREAD_ID", -100L);
                   // The -100 default matches the field's initial value, so a missing extra reads
                   // as no thread.
                   mCheckDownloadThreadId = data.getLongExtra("THREAD_ID", -100L);
                   MmsLog.verbose("ComposeMessageActivity",
                           "REQUEST_CODE_START_DETAIL_INFO, mCheckDownloadThreadId = " + mCheckDownloadThreadId);
                   // Close the conversation when all of its messages were deleted meanwhile
                   if (conversation != null && mCheckDownloadThreadId == conversation.getThreadId()
                           && conversation.getMessageCount() == 0) {
                       MmsLog.verbose("ComposeMessageActivity",
                               "REQUEST_CODE_START_DETAIL_INFO, mConversation.getMessageCount() is empty");
                       finish();
                   }
                }
                break;

            case 500001:
                {
                    // threadID is -1 when the extra is absent. Blocking needs both the result flag
                    // and the move-to-block-list flag.
                    long threadID = data.getLongExtra("ASUS_CALLER_BLOCK_THREAD_ID", -1L);
                    boolean result = data.getBooleanExtra("ASUS_CALLER_BLOCK_RESULT", false);
                    boolean isMoveToBlockList = data.getBooleanExtra("ASUS_CALLER_BLOCK_MOVE_TO_BLOCK_LIST", false);
                    if (result && isMoveToBlockList) {
                        BlockListUtils.blockThreadAsync(this, threadID);
                    }
                    // Recipient contacts are refreshed whether or not a block was requested.
                    conversation.refreshRecipientContacts();
                    // On smaller screens this returns to the conversation list. CLEAR_TOP removes
                    // the activities above it, including this one.
                    if (!MmsApp.isLargeScreen((Context) this)) {
                        Intent intent = new Intent(this, MessageUtils.getConversationListClass(this));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                }

            default:
                {
                    MmsLog.debug("ComposeMessageActivity", "bail due to unknown requestCode=" + requestCode);
                    break;
                }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // While false, onClick starts no new panel animation. onAnimationEnd sets it back.
        mAnimationDone = false;
        // mPanelHidden still holds the state from before the animation; it flips only in
        // onAnimationEnd. Expanding disables scrolling and stretches the panel. Collapsing shows
        // the list again first.
        if (!mPanelHidden) {
            if (composeScrollView != null) 
            {
                composeScrollView.setScrollEnabled(false);
            }
            mBottomPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            messageListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!mPanelHidden) {
            messageListView.setVisibility(View.GONE);
            bottomPanelView.setImageDrawable(getResources().getDrawable(
                    R.drawable.asus_message_page_down));
            setEditorExpanded(true);
        } else {
            if (composeScrollView != null) 
            {
                composeScrollView.setScrollEnabled(true);
            }
            bottomPanelView
                    .setImageDrawable(getResources().getDrawable(R.drawable.asus_message_page_up));
            setEditorExpanded(false);
        }
        // Flipped only after both branches above have read the old state.
        mPanelHidden = !mPanelHidden;
        mAnimationDone = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        // In multi-SIM mode the operator name on the send button decides which SIM's lock is
        // checked. A locked SIM shows a dialog and blocks this send.
        if ((v == mSmsSendButton || v == mMmsSendButton) && canSendMessage()) {
            boolean sendAllowed = true;
            if (MessageUtils.isMultiSimEnabled()) {
                String sendBtnOpName = ((TextView)findViewById(R.id.send_button_operation_name)).getText().toString();
                if (sendBtnOpName.equals(MessageUtils.getOperatorName(0))
                        && MessageUtils.isSimLocked(0)) {
                    MmsLog.debug("ComposeMessageActivity", "show Sim1 LockedDialog");
                    MessageUtils.showSimLockedDialog(this, 0);
                    sendAllowed = false;
                } else if (sendBtnOpName.equals(MessageUtils.getOperatorName(1))
                        && MessageUtils.isSimLocked(1)) {
                    MmsLog.debug("ComposeMessageActivity", "show Sim2 LockedDialog");
                    MessageUtils.showSimLockedDialog(this, 1);
                    sendAllowed = false;
                }
            }
            // mSubId is static and reset on every click: 0 by default, 1 only when multi-SIM is on
            // and SIM 1 is preferred. It is set even when the send is blocked.
            WorkingMessage.mSubId = 0;
            if (MessageUtils.isMultiSimEnabled()
                    && MessageUtils.isPreferredSim(1)) {
                WorkingMessage.mSubId = 1;
            }

            if (sendAllowed) {
                sendMessage();
            }
            // Pending grid input is cleared whether or not the message went out.
            if (recipientsGrid != null) {
                recipientsGrid.clearInput();
            }
        } else if (v == mRecipientsButton) {
            Object obj = this;
            // These request codes match the pick branches at the top of onActivityResult.
            MessageUtils.launchContactPicker(obj, 111, 122);
        } else if ((v.getId() == R.id.send_button_sms_sim1
                   || v.getId() == R.id.send_button_mms_sim1
                   || v.getId() == R.id.send_button_sms_sim2
                   || v.getId() == R.id.send_button_mms_sim2) && canSendMessage()) {

            // The two SIM 1 buttons keep index 0.
            int iSimIndex = 0;
            boolean sendStatus = false;

            // The second SIM's buttons send with SIM index 1
            if (v.getId() == R.id.send_button_sms_sim2
                || v.getId() == R.id.send_button_mms_sim2) {
                iSimIndex = 1;
            }
            MmsLog.debug("ComposeMessageActivity", "iSimIndex = " + iSimIndex);

            if (MessageUtils.isSimLocked(iSimIndex)) {
                MmsLog.debug("ComposeMessageActivity", "show SimLockedDialog");
                MessageUtils.showSimLockedDialog(this, iSimIndex);
            } else if (v.getId() == R.id.send_button_mms_sim1
                       || v.getId() == R.id.send_button_mms_sim2) {
                MmsLog.debug("ComposeMessageActivity", "is Mms");

                // MMS needs isSendAvailable with true and a data connection. Each failure picks a
                // dialog in this order: mobile data disabled (only when that check is enabled),
                // data restricted, then the generic dialog.
                if (!MessageUtils.isSendAvailable(iSimIndex, true)) {
                    if (!MessageUtils.isDataConnectionAvailable(iSimIndex)) {
                        if (MmsConfig.isMobileDataCheckEnabled()
                                && MmsConfig.isMobileDataDisabled()) {
                            MessageUtils.showMobileDataDisabledDialog(this);
                        } else if (MessageUtils.isDataRestricted()) {
                            MessageUtils.showDataRestrictedDialog(this);
                        } else {
                            MmsLog.debug("ComposeMessageActivity", "show No swap in calling dialog");
                            MessageUtils.showNoSwapInCallingMmsDialog(this);
                        }
                    } else {
                        MmsLog.debug("ComposeMessageActivity", "show No swap in calling dialog");
                        MessageUtils.showNoSwapInCallingDialog(this);
                    }
                } else if (!MessageUtils.isDataConnectionAvailable(iSimIndex)) {
                    if (MmsConfig.isMobileDataCheckEnabled()
                            && MmsConfig.isMobileDataDisabled()) {
                        MessageUtils.showMobileDataDisabledDialog(this);
                    } else if (MessageUtils.isDataRestricted()) {
                        MessageUtils.showDataRestrictedDialog(this);
                    } else {
                        MmsLog.debug("ComposeMessageActivity", "show NoDataConnectionDialog iSimIndex=" + iSimIndex);
                        MessageUtils.createNoDataConnectionDialog(this, iSimIndex)
                                .setPositiveButton(R.string.yes,
                                    new NoDataConnectionClickListener(this, iSimIndex))
                                .show();
                    }
                } else {
                    // Reached only when sending is available and a data connection exists.
                    sendStatus = true;
                }
            } else {
                // SMS needs only isSendAvailable with false; no data connection check applies.
                if (!MessageUtils.isSendAvailable(iSimIndex, false)) {
                    MmsLog.debug("ComposeMessageActivity", "show No swap in calling dialog");
                    MessageUtils.showNoSwapInCallingDialog(this);
                } else {
                    MmsLog.debug("ComposeMessageActivity", "is Sms");
                    sendStatus = true; 
                }
            }

            if (sendStatus) {
                // The clicked SIM becomes mSubId only after all checks passed.
                WorkingMessage.mSubId = iSimIndex;
                sendMessage();
            }
           
        } else if (v == bottomPanelView && mAnimationDone) {
            // Expand the bottom panel over the compose content, or restore its saved height
            if (!mPanelHidden) {
                // The panel height is saved before expanding so collapsing can return to it. The
                // last argument is 0 when expanding and 1 when collapsing. The mAnimationDone
                // guard keeps animations from overlapping.
                mSavedPanelHeight = bottomPanel.getHeight();
                fadeAnimation.setAnimationRange(mSavedPanelHeight, mComposeContent.getHeight(), 0);
            } else {
                fadeAnimation.setAnimationRange(mComposeContent.getHeight(), mSavedPanelHeight, 1);
            }
            /* Start Animation */
            bottomPanel.startAnimation(fadeAnimation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        // Locales are compared by display language. On a change the draft flag is set and
        // LocaleChangedRunnable runs after 1000 ms; the rest of the handling is skipped for this
        // change.
        String newLocale = newConfig.locale.getDisplayLanguage();
        if(!mLocale.equalsIgnoreCase(newLocale)) {
            MmsLog.verbose("ComposeMessageActivity", "Local diff, update now");
            mLocale = newLocale;
            draftSavedOnStop = true;
            new Handler().postDelayed(new LocaleChangedRunnable(this), 1000L);
        } else {
            // The background is redrawn only when the orientation actually changed.
            if (mOrientation != newConfig.orientation) {
                mOrientation = newConfig.orientation;
                updateBackground(false);
            }
            MmsLog.verbose("ComposeMessageActivity", "onConfigurationChanged: " + newConfig);

            MmsApp.applyStatusBarAndTitle(this);
            updateSendButtons2();
            if (updateConfigurationState(newConfig)) 
            {
                // Attachment state is refreshed only when updateConfigurationState reports true.
                refreshAttachmentState(isSubjectVisible());
            }
            // Together the two branches call onOrientationChanged for every orientation, except
            // when screenLayout equals SCREENLAYOUT_SIZE_XLARGE.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && newConfig.screenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
            {
                MessageUtils.onOrientationChanged();
            }
            else
            {
                if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE 
                    && newConfig.screenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE)
                {
                    MessageUtils.onOrientationChanged();
                }
            }
            
            MmsLog.verbose("ComposeMessageActivity", "CMA.onConfigurationChanged: " + newConfig + ", mIsKeyboardOpen=" + exitingToContacts);

            updateEditorFocus();

            if (mWorkingMessage != null && mWorkingMessage.hasVCardAttachment()) {
                // Attachment views are shown again for the new configuration. Each is skipped when
                // mWorkingMessage is null.
                mAttachmentEditor.showVCardAttachment(mImageContextMenuListener, mWorkingMessage.getVCardParts());
            }

            if (mWorkingMessage != null && mWorkingMessage.hasVCalendarAttachment()) {
                mAttachmentEditor.showVCalendarAttachment(mVideoContextMenuListener, mWorkingMessage.getVCalendarParts());
            }
            
            if (recipientsEditor != null) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    recipientsEditor.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    // In landscape the drop-down shows a single item plus its padding
                    Drawable dropdownBg = recipientsEditor.getDropDownBackground();
                    Rect result = new Rect();
                    dropdownBg.getPadding(result);
                    int itemHeight = getResources().getDimensionPixelSize(R.dimen.mms_chips_recipient_dropdown_item_height);
                    // For example, a 48 px item with 8 px top and 8 px bottom padding gives a 64
                    // px drop-down.
                    int maxHeight = itemHeight + result.bottom + result.top;
                    recipientsEditor.setDropDownHeight(maxHeight);
                }
            }
            final ContactList contacts;
            // The title and hint use the grid's contacts while the recipients editor is shown, and
            // the conversation's recipients otherwise.
            if (isRecipientsEditorVisible() && recipientsEditor != null) {
                contacts = recipientsGrid.getContactList();
            } else {
                contacts = getRecipients();
            }
            updateActionBarTitle(contacts);
            updateRecipientHint(contacts);

            if (mWorkingMessage != null) {
                // Slideshow states 2 and 3 need the composer initialized again
                SlideshowModel slideshow = mWorkingMessage.getSlideshow();
                if (slideshow != null) {
                    final int contentSafetyState = slideshow.getContentState().getState();
                    if (contentSafetyState == 2 || contentSafetyState == 3) {
                        initComposer();
                    }
                }
            }
            // Set the text again so the cursor can be placed after the layout change
            if (mTextEditor != null && mTextEditor.hasFocus()) {
                // The selection end is read before setText so it can be put back afterwards.
                int selectionEnd = mTextEditor.getSelectionEnd();
                mTextEditor.setText(mTextEditor.getText());
                // Some text resets the cursor to position 0 instead of restoring the old selection
                // end.
                if (MessageUtils.shouldResetSelection(this, mTextEditor.getText().toString())) {
                    mTextEditor.setSelection(0);
                } else {
                    mTextEditor.setSelection(selectionEnd);
                }
            }
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // Cleared whenever any context menu closes.
        pendingSend = false;
        // A different menu may be open by now; only the matching one is released.
        if (mContextMenu != null && mContextMenu == menu) {
            mContextMenu = null;      // only clean it for the same menu
        }
    }
}

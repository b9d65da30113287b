package com.android.mms.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.ChipsUtils;
import com.android.mms.chips.ContactEntry;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessage;
import com.android.mms.util.AddressUtils;
import com.android.mms.util.MmsDialogs;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.UserLeaveListener;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Compose screen for one conversation. While privateMode is set, the screen closes itself when the
 * user leaves it or the screen turns off.
 */
public class ComposeMessageActivity extends BaseActivity implements
        View.OnClickListener, Animation.AnimationListener,
        AdapterView.OnItemClickListener,
        RecipientsListener, ChipsChangeListener, ChipDeleteListener,
        DraftListener, ConversationListener, ItemCheckListener,
        ComposeCallback, SimStateListener, ScreenStateListener, UserLeaveListener {

    /**
     * Static, so every instance of this activity shares the same recipient list while the
     * recipients editor is visible. It is created lazily in getRecipients().
     */
    private static ContactList sRecipientsCache;
    ComposeMessageHolder queryHandler;
    private boolean exitOnSent;        // Should we finish() after sending a message?
    EditText mTextEditor;
    ComposeMessageEditScrollView composeScrollView;
    protected MessageListView messageListView;
    public MessageListAdapter messageListAdapter;
    private LinearLayout bottomPanel;
    protected boolean editable;          // Indicates if views should be enabled or disabled
    private ThreadIdObservable composeAdapter;
    Drawable backgroundDrawable;
    WorkingMessage mWorkingMessage;         // The message currently being composed.
    long pendingMessageId;
    boolean pendingMessageReady;
    private ProgressDialogController asyncTaskRunner;
    private Drawable actionBarDrawable;
    private SoftReference<Bitmap> cachedBackgroundBitmap;
    FixGridLayout recipientsGrid;
    private TextView mSendButtonOperationName;
    Conversation conversation;      // Conversation we are working in
    ActionMode mActionMode = null;
    boolean draftPersisted = false;
    private boolean editingEnabled = false;
    protected boolean pendingRefresh = false;
    final Handler delayHandler = new ComposeHandler(this);
    ArrayList<Intent> contextIntents = null;
    Runnable refreshRunnable = new RefreshViewRunnable(this);
    boolean privateMode = false;

    protected void showMessageMenu(MessageItem msgItem){
        if (msgItem == null) {
            MmsLog.e("ComposeMessageActivity", "msgItem is null");
            return;
        }
        // items and actions are parallel lists. The label at index i runs the action code at index
        // i, so every add to one must be matched by an add to the other, in the same order.
        ArrayList<String> items = new ArrayList<String>();
        final ArrayList<Integer> actions = new ArrayList<Integer>();
        contextIntents = new ArrayList<Intent>();
        contextIntents = MessageUtils.addCommonMenuItems(this, items, actions, msgItem, 27);
        if (editable) {
            items.add(getResources().getString(R.string.asus_menu_delete_message));
            actions.add(18);
        }
        if (msgItem.isNotReadReport() && editable) {
            items.add(getResources().getString(R.string.menu_forward));
            actions.add(21);
        }
        if(msgItem.isSms()){
            // Edit is offered for SMS only with exactly one recipient, box type 4 or 5, and an
            // editable screen.
            if(getRecipients().size() == 1 && (msgItem.boxType == 4 || msgItem.boxType == 5) && editable){
                items.add(getResources().getString(R.string.menu_edit));
                actions.add(14);
            }

            items.add(getResources().getString(R.string.copy_message_text));
            actions.add(24);

            if(MessageUtils.isMultiSimEnabled()){
                if((msgItem.boxType == 1  || msgItem.boxType == 2 )&& getRecipients().size() == 1){
                    // Each SIM gets its own action code (36 for index 0, 48 for index 1), so the
                    // click handler can tell which SIM to copy to. The label carries the SIM name
                    // so the two entries can be told apart.
                    if(MessageUtils.canCopyToSim(0)){
                        items.add(getResources()
                               .getString(R.string.menu_copy_to_sim)+"(" +MessageUtils.getSimName(0) + ")");
                        actions.add(36);
                     }
                     if(MessageUtils.canCopyToSim(1)){
                         items.add(getResources()
                                .getString(R.string.menu_copy_to_sim)+"(" +MessageUtils.getSimName(1) + ")");
                         actions.add(48);
                      }
                }
            } else {
                // The single-SIM path reuses action 36 and also requires a card to be present.
                if((msgItem.boxType == 1  || msgItem.boxType == 2 ) && MmsApp.getInstance().getTelephonyManager().hasIccCard() && getRecipients().size() == 1){
                     items.add(getResources().getString(R.string.menu_copy_to_sim));
                     actions.add(36);
                }
            }
        }

        if (MmsConfig.isATTSku() && msgItem.isSms()){
            items.add(getResources().getString(R.string.menu_report_as_spam));
            actions.add(55);
        }

        if (msgItem.isMms()) {
            switch (msgItem.boxType) {
                case 1:
                    if (AddressUtils.isGroupMmsMessage(getApplication(), msgItem.getUri())) {
                        items.add(getResources().getString(R.string.menu_reply_to));
                        items.add(getResources().getString(R.string.menu_reply_all));
                        actions.add(33);
                        actions.add(34);
                    }
                    break;
                case 4:
                    if ((getRecipients().size() == 1) && editable) {
                        items.add(getResources().getString(R.string.menu_edit));
                        actions.add(14);
                    }
                    break;
                default:
                    break;
            }
            // simIndex 0 adds nothing here. Values 1, 2, 4 and 5 may add copy to storage, but
            // slideshow only for 1 or 2. Any other value may also add slideshow and the
            // ringtone-save entry.
            switch (msgItem.simIndex) {
                case 0:
                    break;
                case 1:
                case 2:
                case 4:
                case 5:
                    if (hasCopyableContent(msgItem.messageId)) {
                        items.add(getResources().getString(R.string.copy_to_sdcard));
                        actions.add(25);
                    }
                    if (msgItem.isNotReadReport() && ((msgItem.simIndex == 1) || (msgItem.simIndex == 2))) {
                            items.add(getResources().getString(R.string.view_slideshow));
                            actions.add(16);
                    }
                    break;
                default:
                    if (hasCopyableContent(msgItem.messageId)) {
                        items.add(getResources().getString(R.string.copy_to_sdcard));
                        actions.add(25);
                    }
                    if (msgItem.isNotReadReport() && haveSomethingCanSlideShow(msgItem.messageId)) {
                        items.add(getResources().getString(R.string.view_slideshow));
                        actions.add(16);
                    }
                    if (isThreadInvalid(msgItem.messageId)) {
                        items.add(getResources().getString(getRingtoneSaveStringId(msgItem.messageId)));
                        actions.add(30);
                    }
                    break;
            }
        }
        // Lock and unlock are mutually exclusive, and neither appears when the screen is not
        // editable.
        if (msgItem.locked && editable) {
            items.add(getResources().getString(R.string.menu_unlock));
            actions.add(29);
        }else if (editable){
            items.add(getResources().getString(R.string.menu_lock));
            actions.add(28);
        }

        // Message details is always added, so the dialog is never empty.
        items.add(getResources().getString(R.string.view_message_details));
        actions.add(17);

        if (msgItem.deliveryStatus != MessageItem.DeliveryStatus.NONE || msgItem.read) {
            items.add(getResources().getString(R.string.view_delivery_report));
            actions.add(20);
        }
        if(!privateMode && DoItLater.isSupported(msgItem.mContext)){
            items.add(getResources().getString(R.string.reply_later));
            actions.add(53);
        }

        // The array keeps the order of items, which the click listener relies on to index into
        // actions.
        String[] strMenuItems = new String[items.size()];
        for (int i = 0; i < items.size(); i++){
            strMenuItems[i] = items.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.message_options);
        builder.setItems(strMenuItems,new MessageOptionsClickListener(this ,actions,
                msgItem));
        builder.setOnDismissListener(new MenuDismissListener(this));
        builder.setOnCancelListener(new MenuCancelListener(this));
        builder.show();
    }

    public void forwardMessage(MessageItem msgItem, boolean z) {
        // Clears any pending message state before a new forward starts. This also happens when the
        // forward is refused for restricted MMS.
        pendingMessageId = 0L;
        pendingMessageReady = false;
        // Restricted MMS only shows a notice. No build task runs.
        if (msgItem.messageType.equals("mms") && MessageUtils.isMmsRestricted()) {
            MessageUtils.showMmsRestrictedNotice();
        } else {
            getTaskRunner().runWithProgress(new ForwardBuildRunnable(this, msgItem, z),
                    new ForwardDoneRunnable(this, msgItem), R.string.building_slideshow_title);
        }
    }

    @Override
    public void onCreateSelectionMenu(SelectionMode mode, Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (mode instanceof PrivateSelectionMode) {
            inflater.inflate(R.menu.conversation_multi_select_private_menu, menu);
        } else if (mode instanceof DeleteSelectionMode) {
            if (MmsConfig.isDarkModeEnabled(this)){
                inflater.inflate(R.menu.conversation_multi_select_menu_dark, menu);
            } else {
                inflater.inflate(R.menu.conversation_multi_select_menu, menu);
            }
        } else if (mode instanceof ForwardSelectionMode) {
            inflater.inflate(R.menu.conversation_multi_select_forward_menu, menu);
        }
    }

    protected void startSearch(Pattern pattern) {
        this.messageListAdapter = MessageListAdapter.create(this, null, this.messageListView, true, pattern);
        this.messageListAdapter.setPrivateMode(this.privateMode);
    }

    @Override
    public boolean onSelectionActionItemClicked(ActionMode mode, MenuItem item,
            HashSet<MessageItem> selectedItems) {
        switch (item.getItemId()) {
            case R.id.menu_no:
                // mActionMode is null once onActionModeFinished has run, hence the check before
                // finish().
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                return true;
        case R.id.menu_forward:
            if (mActionMode != null) {
                mActionMode.finish();
            }
            // With an empty selection the mode still closes, but nothing is forwarded.
            if(selectedItems.size() > 0){
                forwardMessages(selectedItems);
            }
            return true;
        case R.id.menu_move:
            if (mActionMode != null) {
                mActionMode.finish();
            }
            if(selectedItems.size() > 0){
                // No completion runnable is passed, so nothing runs on this screen after the move
                // finishes.
                getTaskRunner().runWithProgress(new SelectedMessagesRunnable(this, selectedItems), null, R.string.backup_processing);
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onDeleteActionItemClicked(ActionMode mode, MenuItem item,
            HashSet<MessageItem> checkedItems, HashSet<MessageItem> checkedSilentItems) {
        switch (item.getItemId()) {
        case R.id.delete:
            // The delete dialog opens if either set is non-empty. Normal and silent items are
            // passed separately.
            if(checkedItems.size() > 0 || checkedSilentItems.size() > 0){
                MmsDialogs.showDeleteThreadDialog(ComposeMessageActivity.this, checkedItems, checkedSilentItems, queryHandler,
                            9700, privateMode);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onMessageTypeChanged(int type){
        runOnUiThread(new PictureErrorRunnable(this, type));
    }

    @Override
    public void onScreenStatusChange(boolean on){
        MmsLog.d("ComposeMessageActivity", "onScreenStatusChange() mPrivMode = " + privateMode + ", on = " + on);
        // In private mode, turning the screen off closes the conversation instead of leaving it on
        // screen.
        if (!on && privateMode) {
            finish();
        }
    }

    @Override
    public void onSimStateChanged(String iccId){
        // The contact cache is dropped first so the delayed refresh (100 ms) re-reads contacts.
        // The adapter is notified at once and must already exist.
        Contact.invalidateCache();
        delayHandler.postDelayed(new SimStateRefreshRunnable(this), 100L);
        messageListAdapter.notifyDataSetChanged();
    }

    protected void setActionBarIcon(ActionBar actionBar, int actionBarIconSize){
        if (actionBar != null) {
            ImageView actionbarIcon =(ImageView) findViewById(R.id.compose_message_activity_action_bar_icon);
            ImageView actionbarOverlayIcon =(ImageView) findViewById(R.id.compose_message_acitivty_action_bar_overlay_icon);
            if (actionbarIcon != null) {
                // The background is scaled to a square of actionBarIconSize pixels on each side.
                cachedBackgroundBitmap = new SoftReference<Bitmap>(
                        Bitmap.createScaledBitmap(MessageListItem.drawableToBitmap(backgroundDrawable),
                        actionBarIconSize,
                        actionBarIconSize,
                        true));
                actionBarDrawable = new BitmapDrawable(getResources(),
                                                                    cachedBackgroundBitmap.get());

                actionbarIcon.setVisibility(View.VISIBLE);
                actionbarIcon.setImageDrawable(actionBarDrawable);
            }
            if (actionbarOverlayIcon != null) {
                actionbarOverlayIcon.setVisibility(View.VISIBLE);
                // Outside dark mode the overlay keeps whatever image the layout set.
                if (MmsConfig.isDarkModeEnabled(this)) {
                    actionbarOverlayIcon.setImageResource(R.drawable.asus_message_phone_message_picture_dark);
                }
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int id){
        super.onDialogNegativeClick(dialog, id);
        // If the screen was opened to send and exit, cancelling the dialog also closes it.
        if(exitOnSent){
            finish();
        }
    }

    public void handleUriResult(Uri uri, int requestCode){
        // A null uri is ignored without logging. Only codes 104 and 118 are handled.
        if(uri != null){
            if (requestCode == 104) {
                // Code 104 adds audio at the editor's focus page with true. Code 118 uses the
                // context menu's focus page with false.
                addAudioAsync(uri, true, getMmsEditorFocusPage());
            } else if (requestCode == 118) {
                addAudioAsync(uri, false, getContextMenuFocusPage());
            }else{
                MmsLog.e("ComposeMessageActivity", "Can't recognize request_code = " + requestCode);
            }
        }
    }

    @Override
    public void onRefreshRequested() {
        postDelayedRefresh();
    }

    @Override
    public void onChipAdded(ContactEntry content) {
        ChipsUtils.createChips(ComposeMessageActivity.this, content, recipientsGrid, true);
    }

    protected ContactList getRecipients(){
        ContactList pList;
        // With the editor visible this returns the shared static list, never null. Otherwise it
        // returns the conversation's recipients, which requires conversation to be set.
        if (isRecipientsEditorVisible()){
            if(sRecipientsCache == null) {
                sRecipientsCache = new ContactList();
            }
            pList = sRecipientsCache;
        }else{
            pList = conversation.getRecipients();
        }
        return pList;
    }

    @Override
    public void onDraftSaved(){
        runOnUiThread(refreshRunnable);
    }

    @Override
    public void onDraftDiscarded() {
        // The draft is saved with false before the follow-up runs on the UI thread.
        saveDraft(false);
        runOnUiThread(new TooManyUnsentRunnable(ComposeMessageActivity.this));
    }

    @Override
    public void onRecipientsChanged(){
        runOnUiThread(new InterruptSendingRunnable(ComposeMessageActivity.this));
    }

    protected void initContentView(){
        setContentView(R.layout.compose_message_activity);
    }

    @Override
    public void onActionModeStarted() {
        // The bottom panel is hidden for as long as a selection mode is active.
        bottomPanel.setVisibility(View.GONE);
    }

    @Override
    public void onActionModeFinished() {
        bottomPanel.setVisibility(View.VISIBLE);
        // Cleared so later finish() calls are skipped once the mode has ended.
        mActionMode = null;

    }

    /**
     * Returns true in every case except when MessageUtils.needsExit() holds. In that case the
     * screen first switches to the conversation list, then returns false.
     */
    protected boolean shouldBlockSend(){
        boolean block = true;
        if(MessageUtils.needsExit(ComposeMessageActivity.this)){
            goToConversationList2(true);
            block = false;
        }
        return block;
    }

    protected void setupActionBar(){
        final ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The custom up indicator is set only on SDK 21 or later on compatible devices.
            // Otherwise the default indicator stays.
            if (Build.VERSION.SDK_INT >= 21 && MessageFeatures.isDeviceCompatible()) {
                actionBar.setHomeAsUpIndicator(R.drawable.asus_ic_previous_web);
            }
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
       }
    }

    public void onResumeRefresh(){
        // Read marking is skipped while a draft is persisted. The block flag is set before
        // markAsRead runs.
        if (!draftPersisted) {
            conversation.setMarkAsReadBlocked(true, privateMode);
            conversation.markAsRead(privateMode);
        }
        launchPickRequest();
        refreshSendFailedNotification();
    }

    @Override
    protected void onPositiveConvertToDefaultSms() {
        super.onPositiveConvertToDefaultSms();
        // Either answer leaves editable equal to the resulting defaultSms state.
        editable = defaultSms;
        refreshComposeState();
    }

    @Override
    protected void onNegativeConvertToDefaultSms() {
        super.onNegativeConvertToDefaultSms();
        editable = defaultSms;
        refreshComposeState();
    }

    protected void updateSendButtons(){
        // check if the compose conditions allow send
        boolean enable = false;
        if (canSendMessage()) {
            enable = true;
        }
        // These are logged before the multi-SIM mode below can override them.
        boolean text_sub1_Ready = MessageUtils.isSimReady(0);
        boolean text_sub2_Ready = MessageUtils.isSimReady(1);
        MmsLog.d("ComposeMessageActivity", "sim1State=" + text_sub1_Ready + " sim2State=" + text_sub2_Ready + " enable=" + enable);

        boolean prevent = MessageUtils.isSendingPrevented(ComposeMessageActivity.this);
        boolean hasMessage = mWorkingMessage.requiresMms();
        // hasMessage selects the MMS or SMS editor panel, and the returned view is the send
        // control that gets enabled.
        View view = switchEditorPanel( hasMessage);

        if (!MessageUtils.isMultiSimEnabled()) {
            // Single-SIM devices use only SIM index 0, and the operation name label is always
            // hidden.
            boolean canSend = enable && text_sub1_Ready && !prevent;
            view.setEnabled(canSend);
            view.setFocusable(canSend);
            if (mSendButtonOperationName != null) {
                mSendButtonOperationName.setText("");
                mSendButtonOperationName.setVisibility(View.GONE);
            }
        } else {
            if (!MessageFeatures.isDeviceCompatible() && !PermissionUtils.skipMsimModeSetting()) {
                // A missing setting reads as -1, which hits the default branch. The default logs
                // and leaves both ready flags unchanged.
                int mode = Settings.System.getInt(getContentResolver(), "msim_mode_setting", -1);
                switch (mode) {
                    // Mode 0 disables both SIMs, 1 keeps only SIM 1, 2 keeps only SIM 2, and 3
                    // keeps both.
                    case 0:
                        text_sub2_Ready = false;
                        text_sub1_Ready = false;
                        break;
                    case 1:
                        text_sub2_Ready = false;
                        break;
                    case 2:
                        text_sub1_Ready = false;
                        break;
                    case 3:
                        break;
                    default:
                        MmsLog.e("ComposeMessageActivity", "msimMode = " + mode);
                        break;
                }
            }
            boolean sim1CanSend = (enable && text_sub1_Ready && !prevent);
            boolean sim2CanSend = (enable && text_sub2_Ready && !prevent);

            // MMS from the second SIM is disabled when MessageUtils.isSecondSimLte() is true. SMS
            // from that SIM is unaffected.
            if (sim2CanSend && hasMessage && MessageUtils.isSecondSimLte()) {
                sim2CanSend = false;
            }
            // The shared send view stays usable if either SIM can send.
            view.setEnabled(sim1CanSend || sim2CanSend);
            view.setFocusable(sim1CanSend || sim2CanSend);

            // The dual layout depends on readiness alone, not on sim*CanSend. Both SIM buttons can
            // therefore show while disabled, for example when there is no text yet.
            if (text_sub1_Ready && text_sub2_Ready) {
                updateSendButtonsDual(hasMessage);
                int minimumHeight = getResources().getDimensionPixelSize(R.dimen.asus_embedded_text_editor_min_hight_for_dual_sim);
                mTextEditor.setMinimumHeight(minimumHeight);
                composeScrollView.setMinimumHeight(minimumHeight);
            } else {
                updateSendButtonsSingle(hasMessage);
                int minimumHeight = getResources().getDimensionPixelSize(R.dimen.asus_compose_message_activity_sms_mms_edit_area_min_height);
                mTextEditor.setMinimumHeight(minimumHeight);
                composeScrollView.setMinimumHeight(minimumHeight);
            }
            View sim1Button = findViewById(R.id.send_button_sms_sim1_drawable);
            sim1Button.setEnabled(sim1CanSend);
            View sim2Button = findViewById(R.id.send_button_sms_sim2_drawable);
            sim2Button.setEnabled(sim2CanSend);
            View sim1ButtonMms = findViewById(R.id.send_button_mms_sim1_drawable);
            sim1ButtonMms.setEnabled(sim1CanSend);
            View sim2ButtonMms = findViewById(R.id.send_button_mms_sim2_drawable);
            sim2ButtonMms.setEnabled(sim2CanSend);
            sim1Button.setFocusable(sim1CanSend);
            sim2Button.setFocusable(sim2CanSend);
            sim1ButtonMms.setFocusable(sim1CanSend);
            sim2ButtonMms.setFocusable(sim2CanSend);
            // Listeners are removed from disabled buttons, so clicks on them never reach onClick.
            if (sim1CanSend) {
                findViewById(R.id.send_button_sms_sim1).setOnClickListener(this);
                findViewById(R.id.send_button_mms_sim1).setOnClickListener(this);
            } else {
                findViewById(R.id.send_button_sms_sim1).setOnClickListener(null);
                findViewById(R.id.send_button_mms_sim1).setOnClickListener(null);
            }
            if (sim2CanSend) {
                findViewById(R.id.send_button_sms_sim2).setOnClickListener(this);
                findViewById(R.id.send_button_mms_sim2).setOnClickListener(this);
            } else {
                findViewById(R.id.send_button_sms_sim2).setOnClickListener(null);
                findViewById(R.id.send_button_mms_sim2).setOnClickListener(null);
            }
        }
    }

    public ThreadIdObservable getComposeAdapter(){
        return composeAdapter;
    }

    boolean isPendingRefresh() {
        return pendingRefresh;
    }

    @Override
    public void onUserLeave2() {
        MmsLog.d("ComposeMessageActivity", "onUserLeave() mPrivMode = " + privateMode);
        if (privateMode) {
            finish();
        }
    }

    public boolean isEditingEnabled() {
        return editingEnabled;
    }

    /**
     * Created lazily on first use, and the same controller is reused for every later task.
     */
    ProgressDialogController getTaskRunner() {
        if (asyncTaskRunner == null) {
            asyncTaskRunner = new ProgressDialogController(this);
        }
        return asyncTaskRunner;
    }
}

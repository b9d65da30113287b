package com.android.mms.ui;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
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
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.ui.custom.CustomSendButtonWithTheme;
import com.android.mms.util.AttachmentHelper;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.UserLeaveListener;
import com.teltario.message.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComposeMessageActivity extends BaseActivity
        implements View.OnClickListener, Animation.AnimationListener,
        AdapterView.OnItemClickListener,
        RecipientsListener, ChipsChangeListener, ChipDeleteListener,
        DraftListener, ConversationListener,
        ItemCheckListener, SendListener, SimStateListener,
        ScreenStateListener, UserLeaveListener {

    private static final String TAG = "ComposeMessageActivity";

    private boolean forwardedMessage;
    private View mRecipientsPanel;
    private View mBottomPanel;
    EditText mTextEditor;
    ComposeMessageEditScrollView mComposeMessageEditScrollView;
    ComposerItemLayout mComposerItemLayout;
    TextView mTextCounter;          // Shows the number of characters used in text editor
    private View mSendButtonSms;
    private View mSendButtonMms;
    EditText mSubjectTextEditor;    // Text editor for MMS subject
    AttachmentEditor mAttachmentEditor;
    View mAttachmentEditorScrollView;
    protected MessageListView mMsgListView;   // ListView for messages in this conversation
    public MessageListAdapter mMsgListAdapter; // and its corresponding ListAdapter
    private CheckableRelativeLayout mAllSelectionLayout;
    private CheckBox mAllSelectionCheckBox;
    private LinearLayout mEditorLayout;
    RecipientsEditor mRecipientsEditor;           // UI control for editing recipients
    private ImageButton mRecipientsButton;
    private Bundle mPendingExtras;
    private String mPendingMimeType;
    private Uri mPendingStreamUri;
    private boolean fromBlocklist;
    protected boolean editable;
    private ThreadIdObservable composeAdapter;
    private ThreadIdObserver mThreadIdObserverRegistry;
    private boolean exitingToContacts;
    WorkingMessage mWorkingMessage;         // The message currently being composed.
    private AlertDialog mSmileyDialog;
    FixGridLayout recipientsGrid;
    ProgressDialog mAddingRecipientsDialog;
    private ImageView mBottomPanelView;
    private TextView mSendButtonOperationName;
    private LinearLayout mComposeContent;
    private GridView mRecentContactsGrid;
    Conversation mConversation;      // Conversation we are working in
    boolean draftPersisted = false;
    Handler mHandler = new ComposeRecipientHandler(this);
    /**
     * -1 means no focused slide. Values above 20 are treated the same way by the focus helpers.
     */
    int focusSlideIndex = -1;
    private StateListDrawable sms_send_Dr = null;
    private StateListDrawable sms_send_Dr_sim2 = null;
    private StateListDrawable mmsOnFocused_send_Dr = null;
    private StateListDrawable mmsNonFocused_send_Dr = null;
    /**
     * Stays -1 until initViews runs.
     */
    private int cachedAppState = -1;
    private final View.OnCreateContextMenuListener mContextMenuListener = new ComposerContextMenuListener(this);
    final Handler mAttachmentHandler = new ComposeAttachmentHandler(this);
    private final TextWatcher mRecipientsWatcher = new RecipientsTextWatcher(this);
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new HistoryLayoutListener(this);
    private final TextWatcher mTextEditorWatcher = new TextEditorWatcher(this);
    private View.OnKeyListener mKeyListener = new EditorKeyListener(this);

    /**
     * Three states. When not editable, every editor is made unfocusable and shows the
     * not-default-app hint. When exitingToContacts is set, they become focusable in touch mode.
     * Otherwise they are made unfocusable, which on Android also clears focusable-in-touch-mode.
     */
    private void updateEditorFocus(){
        if (!editable) {
            if (mRecipientsEditor != null) {
                mRecipientsEditor.setFocusable(false);
                mRecipientsEditor.setFocusableInTouchMode(false);
            }
            if (mSubjectTextEditor != null) {
                mSubjectTextEditor.setFocusable(false);
                mSubjectTextEditor.setFocusableInTouchMode(false);
            }
            if (mTextEditor != null) {
                mTextEditor.setFocusable(false);
                mTextEditor.setFocusableInTouchMode(false);
                mTextEditor.setHint(R.string.sending_disabled_not_default_app);
            }
        } else {
            if (exitingToContacts) {
                if (mRecipientsEditor != null) {
                    mRecipientsEditor.setFocusableInTouchMode(true);
                    mRecipientsEditor.setFocusable(true);
                }
                if (mSubjectTextEditor != null) {
                    mSubjectTextEditor.setFocusableInTouchMode(true);
                    mSubjectTextEditor.setFocusable(true);
                }
                if (mTextEditor != null) {
                    mTextEditor.setFocusableInTouchMode(true);
                    mTextEditor.setFocusable(true);
                    mTextEditor.setHint(R.string.type_to_compose_text_enter_to_send);
                }
            } else {
                if (mRecipientsEditor != null) {
                    mRecipientsEditor.setFocusable(false);
                }
                if (mSubjectTextEditor != null) {
                    mSubjectTextEditor.setFocusable(false);
                }
                if (mTextEditor != null) {
                    mTextEditor.setFocusable(false);
                    mTextEditor.setHint(R.string.open_keyboard_to_compose_message);
                }
            }
        }
    }
    
    final void hideRecipientsEditor() {
        if (mRecipientsEditor != null) {
            // The watcher is removed before hiding, so the editor no longer reacts to text
            // changes. This assumes mRecipientsButton exists whenever mRecipientsEditor does.
            mRecipientsEditor.removeTextChangedListener(mRecipientsWatcher);
            mRecipientsEditor.setVisibility(View.GONE);
            mRecipientsButton.setVisibility(View.GONE);
            updateBottomPanelVisibility();
        }
    }

    /**
     * Tries "prefix.suffix" first, then "prefix_2.suffix", "prefix_3.suffix", and so on, until a
     * name is free. For example, if "photo.jpg" and "photo_2.jpg" exist, "photo_3.jpg" is
     * returned. The file itself is not created here.
     */
    private File createUniqueFile(String prefixName, String suffix){
        File file = new File(prefixName + "." +suffix);
        int nameId = 2;
        while(file.exists()){
            file = new File(prefixName + "_" + nameId + "." + suffix);
            nameId++;
        }
        return file;
    }
    
    /**
     * The window token is taken from whichever editor is shown, preferring the MMS layout. If
     * neither is shown, the keyboard is left alone.
     */
    final void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mComposerItemLayout != null && mComposerItemLayout.isShown()) {
            imm.hideSoftInputFromWindow(mComposerItemLayout.getWindowToken(), 0);
        } else {
            if (mTextEditor != null && mTextEditor.isShown()) {
                imm.hideSoftInputFromWindow(mTextEditor.getWindowToken(), 0);
            }
        }
    }
    
    private void restoreFocus() {
        if (exitingToContacts) {
            // && binds tighter than ||, so the third test is the whole conjunction. The editor
            // gets focus when recipients are hidden or already typed. Otherwise focus goes to the
            // recent contacts grid, and failing that to the recipients editor.
            if (!isRecipientsEditorVisible() || !TextUtils.isEmpty(mRecipientsEditor.getText()) || mComposerItemLayout != null
                    && mComposerItemLayout.isFocused() && mTextEditor != null && mTextEditor.isFocused()) {
                if (mComposerItemLayout != null && mComposerItemLayout.isShown()) {
                    mComposerItemLayout.requestEditorFocus();
                } else if (mTextEditor != null && mTextEditor.isShown()) {
                    mTextEditor.requestFocus();
                }
            } else if (RecentContactsManager.getInstance().hasRecentContacts()) {
                if (mRecentContactsGrid != null) {
                    mRecentContactsGrid.requestFocus();
                    hideSoftKeyboard();
                }
            } else if (mRecipientsPanel != null && mRecipientsPanel.getVisibility() != View.GONE) {
                mRecipientsEditor.requestFocus();
            }
        }
    }

    private void showSmileyDialog() {
        if (mSmileyDialog == null) {
            int[] icons = AttachmentHelper.DEFAULT_SMILEY_RES_IDS;
            String[] names = getResources().getStringArray(R.array.default_smiley_names);
            String[] texts = getResources().getStringArray(R.array.default_smiley_texts);
            final int N = names.length;

            // Entries with an icon already used by an earlier index are skipped, so the first name
            // and text for each icon win. The loop assumes icons and texts are at least as long as
            // names.
            List<Map<String, ?>> entries = new ArrayList<Map<String, ?>>();
            for (int i = 0; i < N; i++) {
                // We might have different ASCII for the same icon, skip it if
                // the icon is already added.
                boolean added = false;
                for (int j = 0; j < i; j++) {
                    if (icons[i] == icons[j]) {
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    HashMap<String, Object> entry = new HashMap<String, Object>();

                    entry.put("icon", icons[i]);
                    entry.put("name", names[i]);
                    entry.put("text", texts[i]);

                    entries.add(entry);
                }
            }

            final SimpleAdapter a = new SimpleAdapter(
                    this,
                    entries,
                    R.layout.smiley_menu_item,
                    new String[] {"icon", "name", "text"},
                    new int[] {R.id.smiley_icon, R.id.smiley_name, R.id.smiley_text});
            a.setViewBinder(new SmileyViewBinder(this));

            AlertDialog.Builder b = new AlertDialog.Builder(this);

            b.setTitle(getString(R.string.menu_insert_smiley));

            b.setCancelable(true);
            b.setAdapter(a, new SmileyItemClickListener(this, a));

            // Built on first use and reused afterwards, so later changes to the smiley arrays are
            // not picked up.
            mSmileyDialog = b.create();
        }

        mSmileyDialog.show();
    }
    
    private void showTextTemplateDialog() {
        // Built anew on every call, so the current templates are always listed.
        String[] items = TemplateStore.getInstance().getTextTemplatesStringArray();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, items);

        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setTitle(getString(R.string.menu_insert_text_template));

        b.setCancelable(true);
        b.setAdapter(adapter, new TextTemplateClickListener(this, adapter));

        AlertDialog dialog = b.create();
        dialog.show();
    }
    
    private void disableBlockListMode() {
        // The flag and the Contact listener move in opposite directions: disabling the mode
        // registers this activity, and enabling it unregisters.
        ConversationListItem.updateContactEnabled = false;
        Contact.addListener(this);
    }

    private void enableBlockListMode() {
        ConversationListItem.updateContactEnabled = true;
        Contact.removeListener(this);
    }

    final void refreshThreadIdIfRunning() {
        // draftPersisted takes precedence over fromBlocklist. In that case -2 is passed instead of
        // the conversation's id.
        if (draftPersisted) {
            TransactionHelper.updateThreadId(-2L);
            MmsLog.verbose(TAG, "updateThreadIdIfRunning: threadId: " + mConversation.getThreadId() +
                    ", from block list");
        } else if (fromBlocklist && mConversation != null) {
            MmsLog.verbose(TAG, "updateThreadIdIfRunning: threadId: " + mConversation.getThreadId());
            TransactionHelper.updateThreadId(mConversation.getThreadId());
        } else {
            MmsLog.verbose(TAG, "updateThreadIdIfRunning: mIsRunning: " + fromBlocklist + " mConversation: "
                    + mConversation);
        }
    }
    
    private void initThreadIdObserver() {
        MmsLog.debug(TAG, "initThreadIdObserver");
        composeAdapter = new ThreadIdObservable(this);
        mThreadIdObserverRegistry = new ThreadIdObserver(this, composeAdapter);
    }
    
    final int getContextMenuFocusPage() {
        MmsLog.debug(TAG, "getContextMenuFocusPage=" + focusSlideIndex);
        // Only -1 and values above 20 fall back to page 0; every other stored value, including
        // other negatives, is returned as it is.
        if (!(focusSlideIndex == -1 || focusSlideIndex > 20)) {
            return focusSlideIndex;
        }
        return 0;
    }

    final int getMmsEditorFocusPage() {
        int currentFocusSlideIndex = -1;
        if (mComposerItemLayout != null) {
            currentFocusSlideIndex = mComposerItemLayout.getFocusedPage();
        }
        // With no usable focused page, fall back to the last slide, then clamp. For example, 3
        // slides give 2, an empty slideshow gives -1 and then 0, and 25 slides give 24 and then 0.
        if (currentFocusSlideIndex == -1 || currentFocusSlideIndex > 20) {
            if (!(mWorkingMessage == null || mWorkingMessage.getSlideshow() == null)) {
                currentFocusSlideIndex = mWorkingMessage.getSlideshow().size() - 1;
            }
            if (currentFocusSlideIndex < 0 || currentFocusSlideIndex > 20) {
                currentFocusSlideIndex = 0;
            }
            MmsLog.debug(TAG, "getMmsEditorFocusPage=" + currentFocusSlideIndex);
            return currentFocusSlideIndex;
        }
        MmsLog.debug(TAG, "getMmsEditorFocusPage=" + currentFocusSlideIndex);
        return currentFocusSlideIndex;
    }
    
    private void updateMmsSize() {
        if (this.mWorkingMessage.hasMmsFlags()) {
            int unitKB;
            int mmsSize = 0;
            if (this.mWorkingMessage.getSlideshow() != null) {
                MmsLog.debug(TAG,
                        "updateMmsSize: getTotalMessageSize: " + this.mWorkingMessage.getSlideshow().getTotalSize()
                                + ", getCurrentMessageSize: " + this.mWorkingMessage.getSlideshow().getCurrentSize());
                mmsSize = 0 + this.mWorkingMessage.getSlideshow().getCurrentSize();
            }
            MmsLog.debug(TAG, "updateMmsSize: mms total size: " + mmsSize);
            // Sizes below one unit are raised to one unit, so a non-empty MMS never reads 0.
            // Integer division floors the rest. With a unit of 1024, 500 bytes shows 1, 3000 bytes
            // shows 2, and 307200 shows 300.
            unitKB = mmsSize > com.android.mms.MmsConfig.getMmsUnitKbSize() ? mmsSize
                    : com.android.mms.MmsConfig.getMmsUnitKbSize();
            if (this.mTextCounter != null) {
                this.mTextCounter.setText("MMS " + unitKB / com.android.mms.MmsConfig.getMmsUnitKbSize() + "/"
                        + (com.android.mms.MmsConfig.getMaxMessageSize() / com.android.mms.MmsConfig.getMmsUnitKbSize())
                        + "KB");
                this.mTextCounter.setVisibility(View.VISIBLE);
                MmsLog.debug(TAG, "final mTextCounter updateMmsSize size = "
                        + unitKB / com.android.mms.MmsConfig.getMmsUnitKbSize() + "KB" + "/"
                        + (com.android.mms.MmsConfig.getMaxMessageSize() / com.android.mms.MmsConfig.getMmsUnitKbSize())
                        + "KB");
            }
        } else if (mComposerItemLayout != null && mComposerItemLayout.isShown()) {
            String text = mComposerItemLayout.getText();
            if (text != null) {
                updateCharCounter(text, 0, 0, 0);
            }
        } else if (mTextEditor != null && mTextEditor.isShown()) {
            String text = mTextEditor.getText().toString();
            if (text != null) {
                updateCharCounter(text, 0, 0, 0);
            }
        }
    }
    
    /**
     * Order matters for the menu only. drawBottomPanel calls updateEditorFocus again itself.
     */
    private void refreshComposeState(){
        invalidateOptionsMenu();
        updateEditorFocus(); 
        drawBottomPanel();
    }
    
    /**
     * Drops any pending 10001 message before posting a new one, so a burst of calls yields a
     * single message 150 ms after the last call.
     */
    final void postDelayedRefresh(){
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = 10001;
            if (mHandler.hasMessages(10001)) {
                mHandler.removeMessages(10001);
            }
            mHandler.sendMessageDelayed(msg, 150);
        }
    }
    
    /**
     * Removes only when the message has MMS flags and the focused page is within the slideshow.
     * Any exception, such as a null layout or slideshow, is logged and swallowed, leaving the
     * message unchanged.
     */
    final void removeSlide3(){
        MmsLog.debug(TAG, "removeSlide()");
        try {
            SlideshowModel slideshowModel = mWorkingMessage.getSlideshow();
            int currentFocusSlideIndex = mComposerItemLayout.getFocusedPage();
            MmsLog.debug(TAG,"removeSlide() focusSlideIndex = " + currentFocusSlideIndex);
            if (this.mWorkingMessage.hasMmsFlags() && currentFocusSlideIndex >= 0
                    && currentFocusSlideIndex < slideshowModel.size()) {
                // The type argument 7 is passed through as it stands.
                this.mWorkingMessage.removeAttachmentOfType(true, currentFocusSlideIndex, 7);
                return;
            }
            MmsLog.warn(TAG, "Unexpected value: mWorkingMessage.requiresMms() = " + this.mWorkingMessage.hasMmsFlags());
            MmsLog.warn(TAG, "Unexpected value: focusSlideIndex = " + currentFocusSlideIndex);
            MmsLog.warn(TAG, "Unexpected value: slideshowModel.size() = " + slideshowModel.size());
        } catch (Exception e) {
            MmsLog.warn(TAG, e);
        }
    }
    
    final void hideRecentContactView(){
        MmsLog.debug(TAG, "hideRecentContactView");
        if (com.android.mms.MmsConfig.isRecentContactsEnabled(this) &&
                mRecentContactsGrid != null){
            mRecentContactsGrid.setVisibility(View.GONE);
        }
    }
    
    private void showRecentContactView(){
        MmsLog.debug(TAG, "showRecentContactView"); 
        if (!com.android.mms.MmsConfig.isRecentContactsEnabled(this) || mRecentContactsGrid == null) {
            return;
        }
        mRecentContactsGrid.setVisibility(View.VISIBLE);
    }
    
    private void updateSendButtons2(){
        if (sms_send_Dr != null) {
            sms_send_Dr = null;
        }
        if (sms_send_Dr_sim2 != null) {
            sms_send_Dr_sim2 = null;
        }
        sms_send_Dr = CustomSendButtonWithTheme.createSendButtonDrawable(this, CustomSendButtonWithTheme.Type.SMS);
        if(mSendButtonSms != null){
            if(mSendButtonSms.getId() == R.id.send_button_sms){
                ((ImageButton)mSendButtonSms).setImageDrawable(sms_send_Dr);
            } else {
                sms_send_Dr_sim2 = CustomSendButtonWithTheme.createSendButtonDrawable(this, CustomSendButtonWithTheme.Type.SMS);
                ImageView sms_send_drawable1 = (ImageView)findViewById(R.id.send_button_sms_sim1_drawable);
                if(sms_send_drawable1 != null){
                    sms_send_drawable1.setImageDrawable(sms_send_Dr);
                }
                ImageView sms_send_drawable2 = (ImageView)findViewById(R.id.send_button_sms_sim2_drawable);
                if(sms_send_drawable2 != null){
                    sms_send_drawable2.setImageDrawable(sms_send_Dr_sim2);
                }
            }
        }
        if (mmsOnFocused_send_Dr != null) {
            mmsOnFocused_send_Dr = null;
        }
        if(mmsNonFocused_send_Dr != null){
            mmsNonFocused_send_Dr = null;
        }
        mmsOnFocused_send_Dr = CustomSendButtonWithTheme.createSendButtonDrawable(this, CustomSendButtonWithTheme.Type.MMS);
        if(mSendButtonMms != null){
            if(mSendButtonMms.getId() == R.id.send_button_mms){
                ((ImageButton)mSendButtonMms).setImageDrawable(mmsOnFocused_send_Dr);
            }else{
                // Separate instance for the SIM 2 image for the same reason as the SMS drawables
                // above.
                mmsNonFocused_send_Dr = CustomSendButtonWithTheme.createSendButtonDrawable(this, CustomSendButtonWithTheme.Type.MMS);
                ImageView mms_send_drawable1 = (ImageView)findViewById(R.id.send_button_mms_sim1_drawable);
                if(mms_send_drawable1 != null){
                    mms_send_drawable1.setImageDrawable(mmsOnFocused_send_Dr);
                }
                ImageView mms_send_drawable2 = (ImageView)findViewById(R.id.send_button_mms_sim2_drawable);
                if(mms_send_drawable2 != null){
                    mms_send_drawable2.setImageDrawable(mmsNonFocused_send_Dr);
                }
            }
        }
    }
    
    /**
     * Only child views currently attached to the list are unbound. Rows that are not a
     * MessageListItem are skipped.
     */
    private void unbindMessageItems(){
        if(mMsgListView != null){
            for(int i=0; i<mMsgListView.getChildCount();i++){
                View child = mMsgListView.getChildAt(i);
                if(child instanceof MessageListItem){
                    MessageListItem messageListItem = (MessageListItem)child;
                    messageListItem.unbind();
                }
            }
        }
    }
    
    /**
     * Also requires recipientsGrid, so callers such as drawBottomPanel can read its contact list
     * when this returns true.
     */
    final boolean isRecipientsEditorVisible() {
        return (null != mRecipientsEditor)
                && (null != recipientsGrid)
                && (View.VISIBLE == mRecipientsEditor.getVisibility());
    }
    
    final boolean isSubjectVisible(){
        return (mSubjectTextEditor != null) &&
                (View.VISIBLE == mSubjectTextEditor.getVisibility());
    }
    
    private boolean isSingleRecipient(){
        ContactList recipients = getRecipients();
        // A group counts as not single, even when it is the only entry.
        boolean single = recipients.size() == 1 && !recipients.isGroup();
        return single;
    }
    
    /**
     * Does nothing unless there is exactly one non-group recipient. If no app handles the dial
     * intent, a toast is shown instead of crashing.
     */
    private void callSingleRecipient() {
        if (isSingleRecipient()) {
            String contact = getRecipients().get(0).getNumber();
            Intent intent = MessageUtils.createDialIntent(contact);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MmsLog.error(TAG, "ActivityNotFoundException for AsusDialer");
                Toast.makeText(this,
                        getResources().getString(R.string.later_action_no_apps),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Created once and reused. It cannot be cancelled by the user, so whoever shows it must
     * dismiss it.
     */
    final ProgressDialog getAddingRecipientsDialog() {
        if (mAddingRecipientsDialog == null) {
            mAddingRecipientsDialog = new ProgressDialog(this);
            mAddingRecipientsDialog.setMessage(getText(R.string.adding_recipients));
            mAddingRecipientsDialog.setIndeterminate(true);
            mAddingRecipientsDialog.setCancelable(false);
        }
        return mAddingRecipientsDialog;
    }

    /**
     * Returns true whenever the forwarded flag is set, even if no msg_uri was supplied. In that
     * case the current working message is kept, but the history cursor is still cleared.
     */
    private boolean loadMessageFromUri() {
        Intent intent = this.getIntent();
        boolean z = false;
        if (this.forwardedMessage) {
            Uri uri = (Uri) intent.getParcelableExtra("msg_uri");
            MmsLog.debug(TAG, "" + uri);
            if (uri != null) {
                this.mWorkingMessage = WorkingMessage.loadDraftUri(this, uri);
                this.mWorkingMessage.setSubject(intent.getStringExtra("subject"), false);
            }
            // Clearing the cursor empties the message list for a forwarded message.
            this.mMsgListAdapter.changeCursor(null);
            z = true;
        }
        return z;
    }
    
    /**
     * Returns true when the intent was consumed, including when reading a stream waits on the
     * storage permission. Returns false when there are no extras, or when SEND_MULTIPLE carries no
     * stream.
     */
    private boolean handleShareIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }
        // A missing MIME type becomes an empty string, so later code never sees null here.
        String mimeType = intent.getType() != null ? intent.getType() : "";
        MmsLog.debug(TAG, "mimeType = " + mimeType);
        String action = intent.getAction();
        if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SENDTO.equals(action)) {
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                    && extras.containsKey(Intent.EXTRA_STREAM)) {
                if (PermissionUtils.hasStoragePermission(getApplicationContext())) {
                    addAttachmentsFromIntent(extras, mimeType);
                } else {
                    // The extras and type are kept so the permission result for code 127 can add
                    // the attachments later.
                    mPendingExtras = extras;
                    mPendingMimeType = mimeType;
                    // request code for the storage permission when sharing several streams
                    requestPermissions(new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, 127);
                }
                return true;
            }
        } else if (extras.containsKey(Intent.EXTRA_STREAM)) {
            // The working message is disabled before the attachment is added, or before it waits
            // on permission code 128.
            this.mWorkingMessage.setEnabled(false);
            Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
            if (PermissionUtils.hasStoragePermission(getApplicationContext())) {
                addAttachmentFromUri(mimeType, uri);
            } else {
                // The URI and type are kept for the permission result for code 128.
                mPendingMimeType = mimeType;
                mPendingStreamUri = uri;
                // request code for the storage permission when sharing a single stream
                requestPermissions(new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, 128);
            }
            return true;
        } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
            String extraText = extras.getString(Intent.EXTRA_TEXT);
            if (MessageUtils.isSignatureEnabled(this)) {
                // The signature is appended to shared text only when signatures are enabled.
                extraText = extraText + MessageUtils.getSignatureText(this);
            }
            this.mWorkingMessage.setText(extraText);
            return true;
        }
        return false;
    }
    
    /**
     * The recipients hint is drawn from the grid while the recipients editor is visible, otherwise
     * from the conversation. An empty list leaves the hint untouched.
     */
    final void drawBottomPanel() {
        clearSubject();
        MmsLog.verbose(TAG, "CMA.drawBottomPanel");
        mBottomPanel.setVisibility(View.VISIBLE);
        CharSequence text = mWorkingMessage.getText();

        // Text is only written back while editable. A null text clears the editor.
        if (mTextEditor != null && editable) {
            if (text != null) {
                try {
                    mTextEditor.setTextKeepState(text.toString());
                } catch (StringIndexOutOfBoundsException ex) {
                    MmsLog.error(TAG, "drawBottomPanel setTextKeepState fail");
                    mTextEditor.setText(text.toString());
                }
                int length = text.length();
                if (length > 0) {
                    // The length filter on mTextEditor can truncate the text to the maximum, so
                    // the caret index is clamped to keep setSelection inside the text.
                    if (length > MmsConfig.getMaxMessageTextSize()) {
                        length = MmsConfig.getMaxMessageTextSize();
                    }
                    // Right-to-left text puts the caret at index 0 instead of after the last
                    // character.
                    if (MessageUtils.isRtlText(this, mTextEditor.getText().toString())) {
                        mTextEditor.setSelection(0);
                    } else {
                        mTextEditor.setSelection(length);
                    }
                }

            } else {
                mTextEditor.setText("");
            }
        }
        updateEditorFocus();
        ContactList recipients;
        if (isRecipientsEditorVisible()) {
            recipients = recipientsGrid.getContactList();
        } else {
            recipients = getRecipients();
        }
        if(recipients != null && recipients.size() !=0){
            updateRecipientHint(recipients);
        }
        if(mTextEditor != null){
            mTextEditor.setEnabled(editable);
        }
        if(mComposerItemLayout != null){
            mComposerItemLayout.setEnabled(editable);
        }
        if(mRecipientsButton != null) {
            mRecipientsButton.setEnabled(editable);
        }
        if (getActiveEditText() != null) {
            getActiveEditText().setEnabled(editable);
        }
        if (mComposerItemLayout != null) {
            mComposerItemLayout.setEditable(editable);
        }
        if(mSubjectTextEditor != null){
            mSubjectTextEditor.setEnabled(editable);
        }
        if(mRecipientsEditor != null){
            mRecipientsEditor.setEnabled(editable);
        }
    }
    
    private void hideBottomPanel() {
        MmsLog.verbose(TAG, "CMA.hideBottomPanel");
        mBottomPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Assumes both mTextEditor and mComposerItemLayout are set. The plain text editor wins
     * whenever it is visible.
     */
    final EditText getFocusableEditor() {
        return mTextEditor.getVisibility() == View.VISIBLE ? mTextEditor
                : mComposerItemLayout.getFocusableEditor();
    }

    private EditText getActiveEditText() {
        return mTextEditor.getVisibility() == View.VISIBLE ? mTextEditor
                : mComposerItemLayout.getActiveEditText();
    }
    
    private void initViews() {
        mMsgListView = (MessageListView) findViewById(R.id.history);
        mMsgListView.setDivider(null);
        mMsgListView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        mMsgListView.setClipToPadding(false);
        mMsgListView.setSizeChangeListener(new SizeChangeListener(this));
        
        mBottomPanel = findViewById(R.id.bottom_panel);
        mComposeMessageEditScrollView = (ComposeMessageEditScrollView) findViewById(R.id.composer_scroll_view);
        // The layout is looked up and wired only once, so repeated calls do not add duplicate
        // watchers or listeners.
        if (this.mComposerItemLayout == null) {
            this.mComposerItemLayout = (ComposerItemLayout) findViewById(R.id.embedded_mms_text_editor);
            this.mComposerItemLayout.addTextWatcher(this.mTextEditorWatcher);
            this.mComposerItemLayout.setContextMenuListener(this.mContextMenuListener);
            this.mComposerItemLayout.setHandler(this.mAttachmentHandler);
            this.mComposerItemLayout.setKeyListener(this.mKeyListener);
        }
        
        mTextEditor = (EditText)findViewById(R.id.embedded_sms_text_editor);
        mTextEditor.addTextChangedListener(mTextEditorWatcher);
        // Caps typed and pasted text at the configured maximum. drawBottomPanel relies on this
        // when clamping the caret.
        mTextEditor.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(MmsConfig.getMaxMessageTextSize())});
        MessageUtils.setupEditText(this, mTextEditor, 0);
        mTextCounter = (TextView)findViewById(R.id.text_counter);
        
        mSendButtonSms = (ImageButton) findViewById(R.id.send_button_sms);
        mSendButtonSms.setOnClickListener(this);
        mSendButtonMms = (ImageButton) findViewById(R.id.send_button_mms);
        mSendButtonMms.setOnClickListener(this);
        // Stored before the send drawables are built, so this value is in place first.
        cachedAppState = MmsApp.getStatusBarColor(this);
        updateSendButtons2();
        
        // Both SIMs must be active before the dual-SIM buttons and the taller editor are used.
        if (MessageUtils.isMultiSimEnabled()
                && MessageUtils.isSimActive(0)
                && MessageUtils.isSimActive(1)) {
            updateSendButtonsDual(false);

            int minHeight = getResources().getDimensionPixelSize(
                R.dimen.asus_embedded_text_editor_min_hight_for_dual_sim);
            mTextEditor.setMinimumHeight(minHeight);
            mComposeMessageEditScrollView.setMinimumHeight(minHeight);
        }
        
        mRecipientsPanel = findViewById(R.id.recipients_subject_linear);
        mRecipientsPanel.setFocusable(false);
        this.mAttachmentEditor = (AttachmentEditor) findViewById(R.id.attachment_editor);
        this.mAttachmentEditor.setAttachmentHandler(this.mAttachmentHandler);
        this.mAttachmentEditorScrollView = findViewById(R.id.attachment_editor_scroll_view);

        this.mAllSelectionLayout = (CheckableRelativeLayout) findViewById(
                    R.id.compose_message_activity_checkablerelativelayout_all_selection_bar);
        this.mAllSelectionCheckBox = (CheckBox) findViewById(
                    R.id.compose_message_activity_all_selection_bar_checkbox);
        if (MmsConfig.isDarkModeEnabled(this)) {
            this.mAllSelectionLayout.setBackgroundResource(R.drawable.asus_conversation_list_item_selector_dark);
        }
        this.mEditorLayout = (LinearLayout) findViewById(R.id.compose_message_activity_lnrlyt_editor);
        this.mBottomPanelView = (ImageView) findViewById(R.id.divider);
        this.mComposeContent = (LinearLayout) findViewById(R.id.compose_content);
        this.mSendButtonOperationName = (TextView) findViewById(R.id.send_button_operation_name);
    }
}

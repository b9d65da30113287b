package com.android.mms.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.mms.ExceedMessageSizeException;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.UnsupportContentTypeException;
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
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.android.mms.util.ScreenStateListener;
import com.android.mms.util.UserLeaveListener;
import com.teltario.message.R;
import com.google.android.mms.MmsException;
import java.util.HashSet;

/**
 * Compose screen. It edits mWorkingMessage, keeps the recipient chips, shows the attachment popup
 * and takes in shared attachments. It also handles draft, conversation, SIM, screen and user-leave
 * callbacks.
 */
public class ComposeMessageActivity extends BaseActivity
        implements View.OnClickListener, Animation.AnimationListener,
            AdapterView.OnItemClickListener, RecipientsListener, ChipsChangeListener,
            ChipDeleteListener, DraftListener, ConversationListener,
            ItemCheckListener, ComposeCallback, SimStateListener, ScreenStateListener,
            UserLeaveListener {
    /**
     * These are used as prefixes to tell which MediaStore collection a shared uri belongs to when
     * its MIME type alone does not decide it.
     */
    static final String VIDEO_CONTENT_URI_STRING = MediaStore.Video.Media.getContentUri("external").toString();
    private static final String AUDIO_CONTENT_URI_STRING = MediaStore.Audio.Media.getContentUri("external").toString();
    static final String IMAGE_CONTENT_URI_STRING = MediaStore.Images.Media.getContentUri("external").toString();

    EditText mTextEditor;
    TextView mTextCounter;
    View mAttachmentContainer;
    public MessageListAdapter messageListAdapter;
    private Uri mPendingAttachmentUri;
    private boolean mPendingAttachmentCreateMode;
    FixGridLayout recipientsGrid;
    Conversation conversation;
    AttachmentEditor mAttachmentEditor;
    boolean mShowInputFocus = false;
    private boolean focusOnResume = false;
    WorkingMessage mWorkingMessage;

    Handler mHandler = new ComposeRecipientHandler(this);
    boolean forceLeavePrivMode = false;

    AttachmentMenuAdapter mMediaGridAdapter;
    AttachmentMenuAdapter mAttachmentGridAdapter;
    ContactList pickedContacts = null;
    PopupWindow mPopupWindow = null;
    /**
     * Set from SystemClock.elapsedRealtime when storage permission is requested.
     */
    long mLastPermissionRequestTime;
    // Display height in pixels
    int mDisplayHeight = 0;
    HeightAnimation mAttachmentAnimation = null;
    final Handler mAttachmentHandler = new AttachmentLoadHandler(this);
    final AttachmentLoadListener dialogCallback = new AttachmentLoadDialogListener(this);
    boolean privateMode = false;
    Cursor mCursor = null;

    final void showAddAttachmentDialog2(final boolean hasTypeAttachment){
        // This acts as a toggle: a call while the attachment popup is showing only dismisses it.
        if(mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
            return;
        }
        try {
            // Records whether the editor had input focus before the root view takes focus below,
            // so focus can be handed back once the popup shows.
            focusOnResume = mShowInputFocus;

            int popupwindowHeight = 0;
            // Building and showing happen only while mPopupWindow is null, so the popup appears
            // again only after that field is set back to null.
            if(mPopupWindow == null){
                mPopupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.attachment_gridview_layout, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                // The popup does not interact with the soft keyboard and may cover its area; the
                // keyboard is hidden at the end.
                mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                // PopupWindow needs a non-null background to close on outside touches. This
                // drawable has no bitmap, so nothing is drawn.
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

                if(MmsConfig.isDarkModeEnabled(this)){
                    RelativeLayout gridViewRoot = (RelativeLayout) mPopupWindow.getContentView().findViewById(R.id.attachment_gridview_root);
                    if(gridViewRoot != null){
                        gridViewRoot.setBackgroundColor(getResources().getColor(R.color.asus_compose_new_message_fragment_horizontal_divider_color_dark));
                    }
                }

                mPopupWindow.getContentView().setFocusable(true);
                mPopupWindow.getContentView().setFocusableInTouchMode(true);
                mPopupWindow.getContentView().setOnKeyListener(new BackKeyListener(this));

                mPopupWindow.setOnDismissListener(new PopupDismissListener(this));
                GridView gridview = (GridView) mPopupWindow.getContentView().findViewById(R.id.attachment_gridview);

                gridview.setBackgroundColor(getResources().getColor(R.color.asus_message_attachment_popupwindow_background_color));
                if(MmsConfig.isDarkModeEnabled(this)){
                    // In dark mode this overrides the color set just above.
                    gridview.setBackgroundColor(getResources().getColor(R.color.asus_compose_message_activity_bottom_panel_background_dark));
                }

                // The type-attachment adapter is created once and reused. The media adapter is
                // rebuilt on every build because its items come from the attachment types
                // available for the current mWorkingMessage.
                if(hasTypeAttachment){
                    if(mAttachmentGridAdapter == null){
                        mAttachmentGridAdapter = new AttachmentMenuAdapter(this,
                                2,
                                R.layout.attachment_gridview_item);
                    }
                    gridview.setAdapter(mAttachmentGridAdapter);
                    gridview.setOnItemClickListener(
                            new AttachmentItemClickListener(this, hasTypeAttachment));
                } else{
                    mMediaGridAdapter = new AttachmentMenuAdapter(this,
                            0,
                            MessageUtils.getAvailableAttachmentTypes(mWorkingMessage),
                            R.layout.attachment_gridview_item);
                    gridview.setAdapter(mMediaGridAdapter);

                    gridview.setOnItemClickListener(
                            new SecondAttachmentItemClickListener(this, hasTypeAttachment));
                }
                popupwindowHeight = getResources().getDimensionPixelSize(R.dimen.attachment_popupwindow_height);
                MmsLog.debug("ComposeMessageActivity", "popupwindowHeight = " + popupwindowHeight);
                final LinearLayout activityRootView = (LinearLayout) findViewById(R.id.root);
                activityRootView.requestFocus();

                if(!MessageUtils.hasCustomBackground(this)){
                    if(MmsConfig.isDarkModeEnabled(this)){
                        getWindow().getDecorView().setBackgroundResource(R.drawable.asus_conversation_list_item_selector_dark);
                    }else{
                        getWindow().getDecorView().setBackgroundResource(R.drawable.asus_conversation_list_item_selector);
                    }
                }
                mPopupWindow.setAnimationStyle(R.style.UpDownPopupWindowAnimation);
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

                if(focusOnResume){
                    mTextEditor.requestFocus();
                }
                mAttachmentAnimation = null;
                mAttachmentAnimation = new HeightAnimation(activityRootView, getResources().getInteger(R.integer.attachment_popupwindow_rootview_animation_duration));
                MmsLog.debug("ComposeMessageActivity", "showAddAttachmentDialog() activityRootView.getHeight() = " + activityRootView.getHeight());
                final int rootHeight = activityRootView.getHeight();
                // This is the space above the popup. With mDisplayHeight 1920 and a popup height
                // of 600, the target is 1320, and an 1800-pixel root takes the shrinking range.
                // While mDisplayHeight is still 0, the target is negative, so any root counts as
                // taller.
                final int targetHeight = mDisplayHeight - popupwindowHeight;
                MmsLog.debug("ComposeMessageActivity", "targetHeight = " + targetHeight);
                // Shrink the root view when it is taller than the space left above the popup
                if(rootHeight > targetHeight){
                    mAttachmentAnimation.setAnimationRange(rootHeight, targetHeight, 1);
                }else{
                    mAttachmentAnimation.setAnimationRange(rootHeight, targetHeight, 0);
                }

                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                activityRootView.startAnimation(mAttachmentAnimation);

                hideSoftKeyboard();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MmsLog.error("ComposeMessageActivity", e.toString());
        }
    }

    final void refreshAttachmentState(final boolean subjSet) {
        // The container is shown only when the editor has something to show for this message.
        boolean haveAttachment = mAttachmentEditor.shouldShowFor(mWorkingMessage);
        mAttachmentContainer.setVisibility(haveAttachment ?
                View.VISIBLE : View.GONE);

        // subjSet keeps the subject field shown even when the message has no subject yet.
        updateSubjectField(subjSet || mWorkingMessage.hasSubject());

        updateMmsSize();

        // The menu is rebuilt after the state changes so its items match the current attachments.
        invalidateOptionsMenu();

        updateEditorFocus();
    }

    public static long computeAttachmentSizeLimit(
            final long totalMessageSize, final long mediaSize) {
        MmsLog.debug("ComposeMessageActivity", "computeAttachmentSizeLimit totalMessageSize=" + totalMessageSize + " mediaSize=" + mediaSize);
        // The limit is the configured maximum, minus 1024 bytes of headroom, minus what the
        // message already holds, plus mediaSize, so the bytes counted for that media in
        // totalMessageSize become free again. With a maximum of 300000, totalMessageSize 120000
        // and mediaSize 50000, the limit is 228976. Nothing clamps the result, so it is zero or
        // negative once the message is at or over the limit.
        final long sizeLimit =
                MmsConfig.getMaxMessageSize() - 1024
                 - totalMessageSize + mediaSize;
        MmsLog.debug("ComposeMessageActivity", "computeAttachmentSizeLimit sizeLimit=" + sizeLimit);
        return sizeLimit;
    }

    private String getFormattedString(final int resId, final String string) {
        final Resources res = getResources();
        return res.getString(resId, string);
    }

    private void handleAddAttachmentError(final int error,
            final int mediaTypeRrrorstringId, final boolean usingDialog) {
        MmsLog.debug("ComposeMessageActivity", "handleAddAttachmentError error=" + error + " mediaTypeStringId=" + mediaTypeRrrorstringId + " usingDialog=" + usingDialog);
        // An error of 0 means there is nothing to report. Any other value is reported on the UI
        // thread, so this may be called from a worker thread.
        if (error == 0) {
            return;
        }

        runOnUiThread(new AttachmentErrorRunnable(this, mediaTypeRrrorstringId, error, usingDialog));
    }

    private void filterGroupCursor(int token, Object cookie, Cursor cursor) {
        MmsLog.debug("ComposeMessageActivity", "filterGroupCursor");
        // Filtering runs on its own thread, and this method does not touch the cursor after
        // handing it off.
        new Thread(new FilterCursorRunnable(this, cursor, token, cookie)).start();
    }

    private void showDeliveryReport(long messageId, String type, String address) {
        Intent reportIntent = new Intent(this, DeliveryReportActivity.class);
        reportIntent.putExtra("message_id", messageId);
        reportIntent.putExtra("message_type", type);
        reportIntent.putExtra("message_address", address);
        reportIntent.putExtra("private", privateMode);

        forceLeavePrivMode = false; // turn off flag before starting the activity
        startActivity(reportIntent);
    }

    private void showMessageDetails(long messageId, String type, boolean is_group_sms) {
        Intent intent = new Intent(this, MessageDetailsActivity.class);
        intent.putExtra("message_id", messageId);
        intent.putExtra("message_type", type);
        intent.putExtra("is_group_sms", is_group_sms);
        if (conversation != null) {
            // The thread id is sent only when a conversation exists.
            intent.putExtra("thread_id", conversation.getThreadId());
        }
        intent.putExtra("private", privateMode);
        // The result comes back with request code 125.
        startActivityForResult(intent, 125);
    }

    private void showDeleteConfirmDialog(DialogInterface.OnClickListener listener, boolean is_group_sms){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // A group SMS gets the locked-message wording, and No only closes the dialog.
        builder.setMessage(is_group_sms ? R.string.confirm_delete_locked_message : R.string.confirm_delete_message);
        builder.setPositiveButton(R.string.delete, listener);
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    private void addVideoAsync(final Uri src,
            final boolean append, final int replaceIndex) {
        MmsLog.debug("ComposeMessageActivity", "addVideoAsync uri=" + src + " page=" + replaceIndex);
        getTaskRunner().runWithProgress(new AddVideoRunnable(this, src, append, replaceIndex),
                null, R.string.adding_attachments_title);
    }

    private void addContactMenuItem (Menu menu) {
        // This is offered only for a single recipient; the loop reads that one contact and stops.
        if (getRecipients().size() == 1) {
            for (Contact c : getRecipients()) {
                MmsLog.debug("ComposeMessageActivity", "c.existsInDatabase()=" + c.existsInDatabase() + " canAddToContacts(c)=" + canAddToContacts(c));
                // The item is added only for a number that is not in the contacts database and can
                // be added.
                if (!c.existsInDatabase() && canAddToContacts(c)) {
                    Intent intent = MessageUtils.getAddContactIntent(c.getNumber());
                    menu.add (0, 27, 0, R.string.activity_title_confirm_add_detail)
                        .setIcon(android.R.drawable.ic_menu_add)
                        .setIntent(intent);
                }
                break;
            }
        }
    }

    private void populateRecipients(ContactList contacts, boolean isConfressContacts, String from){
        if(recipientsGrid == null){
            MmsLog.warn("ComposeMessageActivity", "populateRecipients mRecipientChipsContainer is null, return");
            return;
        }

        // add the contacts to the recently used contacts
        try{
            // Contacts go to the recent list only when isConfressContacts is set. A failure there
            // is logged and does not stop the update.
            if(isConfressContacts){
                for(Contact c : contacts){
                    RecentContactsManager.getInstance().addContact(c);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        MmsLog.debug("ComposeMessageActivity", from + " getContactList +++");
        ContactList newList = null;
        // Lists are merged in this order: pickedContacts, then the grid's list, then contacts.
        // pickedContacts is cleared once it has been used.
        if(pickedContacts != null && recipientsGrid.getContactList() != null){
            newList = mergeContactLists(pickedContacts, recipientsGrid.getContactList());
            pickedContacts = null;
        } else if(pickedContacts != null){
            newList = pickedContacts;
            pickedContacts = null;
        } else{
            newList = recipientsGrid.getContactList();
        }
        if(newList != null && contacts != null){
            newList = mergeContactLists(newList, contacts);
        } else if(newList == null && contacts != null){
            MmsLog.error("ComposeMessageActivity", "populateRecipients newList is null");
            newList = contacts;
        } else if(newList == null && contacts == null){
            MmsLog.error("ComposeMessageActivity", "populateRecipients newList and pick are null");
            return;
        } else if(newList != null && contacts == null){
            MmsLog.error("ComposeMessageActivity", "populateRecipients pick is null");
        }

        MmsLog.debug("ComposeMessageActivity", from + " getContactList ---");
        // A copy is stored so that later changes to newList, which may be the grid's own list, do
        // not reach pickedContacts.
        pickedContacts = (ContactList)newList.clone();
        runOnUiThread(new RecipientsUpdateRunnable(this, from));
    }

    private void executeMessageItemTask(final MessageItem msgItem, final int operationId) {
        CopyToSimTask task = new CopyToSimTask(this);
        task.execute(msgItem, Integer.valueOf(operationId));
    }

    private void updateCharCounter(CharSequence s, int start, int before, int count) {
        final WorkingMessage workingMessage = mWorkingMessage;
        // While the message is MMS, typing or a same-length replacement keeps it MMS without
        // recounting. Only deletions (before > count) fall through and may switch it back to SMS.
        if(workingMessage.hasMmsFlags() && (before <= count)){
            switchEditorPanel(workingMessage.hasMmsFlags());
            return;
        }
        int[] params = SmsMessage.calculateLength(s, false);
        /* SmsMessage.calculateLength returns an int[4] with:
         *   int[0] being the number of SMS's required,
         *   int[1] the number of code units used,
         *   int[2] is the number of code units remaining until the next message.
         *   int[3] is the encoding type that should be used for the message.
         */

        final int msgCount = params[0];

        // Without multipart SMS, any text that needs a second segment becomes MMS. With it,
        // conversion happens only above the configured threshold, and a threshold of zero or less
        // turns conversion off.
        if(!MmsConfig.isEnableMultipartSms()){
            mWorkingMessage.setSmsToMmsTextFlag(msgCount > 1, true);
        } else{
            int smsToMmsThreshold = MmsConfig.getSmsToMmsTextThreshold();
            mWorkingMessage.setSmsToMmsTextFlag(
                    (smsToMmsThreshold > 0) && (msgCount > smsToMmsThreshold),
                    true);
        }
        // Read after setSmsToMmsTextFlag so it reflects the flag just set from this text.
        boolean isSMS = !workingMessage.hasMmsFlags();

        switchEditorPanel(workingMessage.hasMmsFlags());

        // If using SMS, show the character counter; otherwise refresh the MMS size.
        if(isSMS){
            int numberOfcharactersUsed = params[1];
            int chramaxlimit = params[2];
            // The shown limit is the used plus the remaining code units, capped at the maximum
            // text size, and a negative used count adds nothing. For params {2, 170, 136, ...} and
            // a larger cap, the counter reads "(2) 170/306".
            chramaxlimit = Math.min(chramaxlimit + ((numberOfcharactersUsed >= 0) ? numberOfcharactersUsed : 0),
                    MmsConfig.getMaxMessageTextSize());
            numberOfcharactersUsed = Math.min(numberOfcharactersUsed, MmsConfig.getMaxMessageTextSize());
            // format like this: (4) 3/10

            String counterText = "";
            if(params[0] > 1){
                counterText = "(" + String.valueOf(params[0]) + ") ";
            }
            counterText += numberOfcharactersUsed + "/"
                + chramaxlimit;
            if(mTextCounter != null){
                mTextCounter.setText(counterText);
                mTextCounter.setVisibility(View.VISIBLE);
            }
        } else{
            updateMmsSize();
        }
    }

    private void addSharedAttachment(final String type, final Uri uri, final boolean appendorreplace) {
        // A null uri is ignored without error.
        if (uri != null) {
            if (MessageUtils.isUnsupportedUri(this, uri)){
                throw new UnsupportContentTypeException("UNSUPPORTED_TYPE");
            }

            // Check if the type is one of images, videos, audio, text, vcard and vcalendar.
            boolean wildCardType = "*/*".equals(type);
            // A comma-separated type list is honoured only when appendorreplace is true.
            boolean mimeTypes = (appendorreplace && null != type && type.contains(","));
            if (mimeTypes ? (type.contains("image/") && uri.toString().startsWith(IMAGE_CONTENT_URI_STRING))
                    : (type.startsWith("image/") || (wildCardType && uri.toString()
                            .startsWith(IMAGE_CONTENT_URI_STRING)))) {
                Context applicationContext = getApplicationContext();

                // The uri and mode are stored before the permission check, so they describe this
                // attachment while request 97 is pending.
                mPendingAttachmentUri = uri;
                mPendingAttachmentCreateMode = appendorreplace;
                if (PermissionUtils.hasStoragePermission(applicationContext)) {
                    MessageUtils.startAttachmentLoad(ComposeMessageActivity.this, uri,
                            appendorreplace, getMmsEditorFocusPage(), mWorkingMessage,
                            mAttachmentHandler, dialogCallback);
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            97);

                    // elapsedRealtime is monotonic, so this stamp is unaffected by wall-clock
                    // changes.
                    mLastPermissionRequestTime = SystemClock.elapsedRealtime();
                }

            } else if (mimeTypes ? (type.contains("video/") && uri.toString().startsWith(
                    VIDEO_CONTENT_URI_STRING)) : (type.startsWith("video/") || (wildCardType && uri
                            .toString().startsWith(VIDEO_CONTENT_URI_STRING)))) {
                // Map the attach result codes to exceptions
                switch (attachUriType2(uri, appendorreplace)) {
                // Negative codes from attachUriType2 become exceptions. Any other value falls
                // through and the method returns normally.
                case -4:
                    throw new ExceedMessageSizeException("IMAGE_TOO_LARGE");
                case -3:
                    throw new UnsupportContentTypeException("UNSUPPORTED_TYPE");
                case -2:
                    throw new ExceedMessageSizeException("MESSAGE_SIZE_EXCEEDED");
                case -1:
                    throw new MmsException("UNKNOWN_ERROR");
                case -5:
                    throw new MmsException("Violate creation mode warning");
                case -6:
                    throw new MmsException("Violate creation mode restricted");
                }
            } else if (type.startsWith("audio/") || (wildCardType && uri
                            .toString().startsWith(AUDIO_CONTENT_URI_STRING))) {
                // This uses the same code mapping as video, with AUDIO_TOO_LARGE for -4. The audio
                // check reads only the type prefix, never a comma list.
                switch (attachUriType3(uri, appendorreplace)) {
                    case -4:
                        throw new ExceedMessageSizeException("AUDIO_TOO_LARGE");
                    case -3:
                        throw new UnsupportContentTypeException("UNSUPPORTED_TYPE");
                    case -2:
                        throw new ExceedMessageSizeException("MESSAGE_SIZE_EXCEEDED");
                    case -1:
                        throw new MmsException("UNKNOWN_ERROR");
                    case -5:
                        throw new MmsException("Violate creation mode warning");
                    case -6:
                        throw new MmsException("Violate creation mode restricted");
                }
            } else if (type.startsWith("text/")) {
                if (type.equals("text/plain")) {
                    MmsLog.debug("ComposeMessageActivity", uri.toSafeString());
                    // A file uri is taken only when it ends in .text or .txt; other file names are
                    // ignored.
                    if (uri.getScheme().equals("file") && (uri.toString().endsWith(".text") || uri.toString().endsWith(".txt"))) {
                        MmsLog.debug("ComposeMessageActivity", "Add text file");
                        handleTextSelected(uri);
                    } else if (uri.getScheme().equals("content")) {
                        // A content uri is resolved to a file path through the DATA column. A null
                        // or empty cursor adds nothing, and the cursor is always closed.
                        Cursor fileCursor = getContentResolver().query(uri, null, null, null, null);
                        try{
                            if(fileCursor != null && fileCursor.moveToFirst()){
                                String filePath = "file:/" + fileCursor.getString(fileCursor.getColumnIndexOrThrow(MediaColumns.DATA));
                                MmsLog.debug("ComposeMessageActivity", "we get file path from media provider=" + filePath);
                                handleTextSelected(Uri.parse(filePath));
                            }
                        } finally{
                            if (null != fileCursor) {
                                fileCursor.close();
                            }
                        }
                    }
                } else if (type.equals("text/x-vcalendar") || type.equals("text/x-vCalendar")) {
                    MmsLog.debug("ComposeMessageActivity", "we got vCalendar share file uri=" + uri.toSafeString());
                    if (uri.getScheme().equals("file") && uri.toString().endsWith(".vcs")) {
                        MmsLog.debug("ComposeMessageActivity", "Add vCalendar");
                        handleVCalSelected(uri);
                    } else if (uri.getScheme().equals("content") ) {
                        Cursor fileCursor = getContentResolver().query(uri, null, null, null, null);
                        try{
                            if(fileCursor != null && fileCursor.moveToFirst()){
                                String filePath = "file:/" + fileCursor.getString(fileCursor.getColumnIndexOrThrow(MediaColumns.DATA));
                                MmsLog.debug("ComposeMessageActivity", "we get file path from media provider=" + filePath);
                                handleVCalSelected(Uri.parse(filePath));
                            }
                        } finally{
                            if (null != fileCursor) {
                                fileCursor.close();
                            }
                        }
                    }
                } else if ("text/x-vcard".equals(type) || "text/x-vCard".equals(type)) {
                    MmsLog.debug("ComposeMessageActivity", "we got vCard share file");
                    // The vCard goes to mHandler as message 10002, so it is processed after this
                    // method returns, not here.
                    Message msg = new Message();
                    msg.what = 10002;
                    msg.obj = uri;
                    mHandler.sendMessage(msg);
                } else if ("text/*".equals(type)) {
                    MmsLog.debug("ComposeMessageActivity", "got text/* uri=" + uri.toSafeString());
                    if (uri.getScheme().equals("file")) {
                        if (uri.toString().endsWith(".text") || uri.toString().endsWith(".txt")) {
                            MmsLog.debug("ComposeMessageActivity", "Add text file");
                            handleTextSelected(uri);
                        } else if (uri.getScheme().equals("file") && uri.toString().endsWith(".vcf")) {
                            MmsLog.debug("ComposeMessageActivity", "we got vCard share file");
                            exportMessages(uri);
                        } else if (uri.toString().endsWith(".vcs")) {
                            MmsLog.debug("ComposeMessageActivity", "Add vCalendar");
                            handleVCalSelected(uri);
                        }
                    } else if (uri.getScheme().equals("content") ) {
                        Cursor fileCursor = getContentResolver().query(uri, null, null, null, null);
                        try{
                            if(fileCursor != null && fileCursor.moveToFirst()){
                                String filePath = "file:/" + fileCursor.getString(fileCursor.getColumnIndexOrThrow(MediaColumns.DATA));
                                MmsLog.debug("ComposeMessageActivity", "we get file path from media provider=" + filePath);
                                Uri realfileuri = Uri.parse(filePath);
                                if (realfileuri.getScheme().equals("file") && (realfileuri.toString().endsWith(".text") || realfileuri.toString().endsWith(".txt"))) {
                                    MmsLog.debug("ComposeMessageActivity", "Add text file");
                                    handleTextSelected(realfileuri);
                                } else if (realfileuri.getScheme().equals("file") && realfileuri.toString().endsWith(".vcf")) {
                                    MmsLog.debug("ComposeMessageActivity", "we got vCard share file");
                                    exportMessages(realfileuri);
                                } else if (realfileuri.getScheme().equals("file") && realfileuri.toString().endsWith(".vcs")) {
                                    MmsLog.debug("ComposeMessageActivity", "Add vCalendar");
                                    handleVCalSelected(realfileuri);
                                }
                            }
                        } finally{
                            if (null != fileCursor) {
                                fileCursor.close();
                            }
                        }
                    }
                }
            }else {
                // A type that matches no branch is rejected rather than ignored.
                throw new MmsException("UNKNOWN_TYPE");
            }
        }
    }

    private void forwardMessages (HashSet<MessageItem> msgList){
        Intent intent = createConversationIntent(this, 0, false);
        intent.putExtra("exit_on_sent", true);
        intent.putExtra("forwarded_message", true);

        MessageItem[] msgItemsPick = msgList.toArray(new MessageItem[msgList.size()]);
        String textToForward = "";
        // Texts are joined with a blank line between them, in HashSet iteration order, which need
        // not match message order. An empty set forwards an empty body.
        for(int k = 0; k < msgItemsPick.length; k++){
            // The separator is added only once some text has been collected, so an empty first
            // text gets no separator.
            if(!textToForward.equalsIgnoreCase("")){
                textToForward = textToForward + "\n\n";
            }
            MessageItem currentItem = msgItemsPick[k];
            textToForward = textToForward + MessageUtils.getMessageText(MmsApp.getInstance()
                    .getApplicationContext(), currentItem);
        }
        intent.putExtra("sms_body", textToForward);
        intent.setClassName(this, MessageUtils.getComposeActivityClassName(this));

        startActivity(intent);

        // After the forward starts, this screen's cursors are closed and detached from the
        // adapter, and background loading stops.
        if (null != messageListAdapter) {
            final Cursor cursor = messageListAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            messageListAdapter.changeCursor(null);
            messageListAdapter.cancelBackgroundLoading();
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }
    }
}

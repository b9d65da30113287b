package com.android.mms.ui;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.TempFileProvider;
import com.android.mms.chips.ChipDeleteListener;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.FixGridLayout;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.SimSettings;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.model.SlideshowModel;
import com.android.mms.observer.CacheInvalidationObserver;
import com.android.mms.util.MmsLog;
import java.lang.ref.SoftReference;

/*
 * ComposeMessageFragment is the main UI for editing a conversation
 * (a group of messages to or from the same recipient list).
 */
public class ComposeMessageFragment extends Fragment implements View.OnClickListener,
        Animation.AnimationListener,
        RecipientsListener,
        ChipsChangeListener, ChipDeleteListener,
        DraftListener, ConversationListener, ItemCheckListener, SendListener,
        ComposeListener {

    private static final String TAG = "ComposeMessageFragment";

    // Context menu IDs
    public static final int MENU_VIEW_CONTACT = 12;
    public static final int MENU_ADD_TO_CONTACTS = 13;
    public static final int MENU_EDIT_SMS = 51;

    //Context dialog IDs
    protected static final int MENU_DELETE_MESSAGE = 50;

    /**
     * This token is passed with each asynchronous delete issued from multi-delete results.
     */
    public static final int DELETE_MESSAGE_TOKEN  = 9700;

    // Activity request codes
    public static final int REQUEST_CODE_ATTACH_IMAGE           = 100;
    public static final int REQUEST_CODE_TAKE_PICTURE           = 101;
    public static final int REQUEST_CODE_ATTACH_VIDEO           = 102;
    public static final int REQUEST_CODE_TAKE_VIDEO             = 103;
    public static final int REQUEST_CODE_ATTACH_SOUND           = 104;
    public static final int REQUEST_CODE_RECORD_SOUND           = 105;
    public static final int REQUEST_CODE_ATTACH_VCARD           = 106;
    public static final int REQUEST_CODE_ATTACH_VCALENDAR       = 107;
    public static final int REQUEST_CODE_ECM_EXIT_DIALOG        = 109;
    public static final int REQUEST_CODE_ADD_CONTACT            = 110;
    public static final int REQUEST_CODE_PICK                   = 111;
    public static final int REQUEST_CODE_MULTI_DELETE           = 112;
    public static final int REQUEST_CODE_ATTACH_IMAGE_SLB       = 114;
    public static final int REQUEST_CODE_TAKE_PICTURE_SLB       = 115;
    public static final int REQUEST_CODE_ATTACH_VIDEO_SLB       = 116;
    public static final int REQUEST_CODE_TAKE_VIDEO_SLB         = 117;
    public static final int REQUEST_CODE_ATTACH_SOUND_SLB       = 118;
    public static final int REQUEST_CODE_RECORD_SOUND_SLB       = 119;
    public static final int REQUEST_CODE_PICK_COMPATIBLE        = 122;
    public static final int REQUEST_SAVE_ATTACHMENT             = 123;
    public static final int REQUEST_CODE_CONVERSATION_SETTINGS_UPDATE = 500001;

    private EditorAnimation slideAnimation;
    /**
     * This is the bottom panel height measured just before expanding; the collapse animation
     * returns to it.
     */
    private int collapsedHeight;
    private boolean composeEnabled;

    // Whether the editor is currently expanded over the message list
    private boolean editorExpanded = false;
    // False while the expand/collapse animation is running
    private boolean animationFinished = true;

    private SelectionMode actionModeCallback;
    /**
     * This stays null until a selection action mode is started from the recipient action bar.
     */
    ActionMode mActionMode = null;

    //a special condition for orientation changes.
    private int mOrientation = 0;

    private final TextWatcher textWatcher = new RecipientTextWatcher2(this);

    /**
     * This is the intent sent to add a contact. Its email or phone extra identifies which cached
     * contact to reload on return.
     */
    Intent contactIntent;

    // Context menu listeners for attachments shown in the attachment editor
    final View.OnCreateContextMenuListener attachmentMenuListener = new VCardContextMenuCreator(this);
    final View.OnCreateContextMenuListener attachmentContextMenuListener = new VCalendarContextMenuCreator(this);

    /**
     * The garbage collector may clear this at any time, so get() must be checked before use.
     */
    private SoftReference<Bitmap> cachedBitmap;
    Drawable backgroundDrawable;
    private Drawable actionBarIcon;
    public MessageListAdapter messageListAdapter;

    private CacheInvalidationObserver contactsObserver;

    Conversation conversation;       // Conversation we are working in

    private View bottomPanel;
    private LinearLayout bottomPanel2;
    protected FixGridLayout chipsLayout;

    private boolean draftCheckPending;

    MessageListView messageList;
    MessageLoader queryHandler;
    protected ComposeMessageEditScrollView scrollView;
    private LinearLayout composeArea;

    private ImageView editorDivider;
    protected EditText textEditor;
    protected WorkingMessagePad workingMessage;           // Working message being composed
    protected boolean canCompose;                         // Whether the keyboard is open
    private View sendSmsButton;
    private View sendMmsButton;

    AttachmentEditor attachmentEditor;
    private ImageButton attachButton;
    private boolean draftDiscardPending;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MmsLog.debug(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode="
                + resultCode + ", data=" + data);

        // Every returning activity clears both pending draft flags and drops an attachment still
        // marked pending, before the result is examined.
        draftCheckPending = draftDiscardPending = false;
        if (workingMessage != null && workingMessage.isAttachmentPending()) {
            workingMessage.cancelPendingAttachment();
        }

        // This is handled whatever the result code is, and it reads the intent that launched the
        // contact editor rather than the returned data. The email extra is preferred over the
        // phone extra, and the cached contact for that address is reloaded. The request then also
        // passes through the result-code branch below.
        if (requestCode == REQUEST_CODE_ADD_CONTACT && contactIntent != null) {

            String address = contactIntent.getStringExtra(ContactsContract.Intents.Insert.EMAIL);
            if (address == null) {
                address = contactIntent.getStringExtra(ContactsContract.Intents.Insert.PHONE);
            }

            if (address != null) {
                Contact contact = Contact.get(address, false);
                if (null != contact) {
                    contact.reload();
                }
            }
        }

        // This result is processed on data alone, and the result code is not checked. The
        // compatible picker result is used only when the result code is 2; with any other code it
        // goes to the branch below and ends in one of the bail logs.
        if (requestCode == REQUEST_CODE_PICK) {
            if (data != null) {
                MmsLog.debug(TAG, "REQUEST_CODE_PICK=" + data);
                hideRecentContactView();
                processPickResult(data);
            } else {
                MmsLog.warn(TAG, "data was null");
            }
        } else if (resultCode == 2 && requestCode == REQUEST_CODE_PICK_COMPATIBLE) {
            if (data != null) {
                MmsLog.debug(TAG, "REQUEST_CODE_PICK_COMPATIBLE=" + data);
                processPickResultCompatible(data);
            } else {
                MmsLog.warn(TAG, "Case REQUEST_CODE_PICK_COMPATIBLE, data was null");
            }
        } else {
            if (requestCode == 99) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            if (resultCode != Activity.RESULT_OK) {
                MmsLog.verbose(TAG, "bail due to resultCode=" + resultCode);
            } else {
                if (workingMessage != null) {
                    // This is reached only for RESULT_OK, so the cases below never run for a
                    // cancelled or failed result.
                    workingMessage.setAttachmentPending(false);
                }
                switch (requestCode) {
                    case REQUEST_CODE_ATTACH_IMAGE:
                        if (data != null && data.getData() != null) {
                            getRecipientDialog().runWithProgress(new PickAttachmentRunnable(this, data),
                                    null, com.teltario.message.R.string.adding_attachments_title);
                        }
                        break;
                    case REQUEST_CODE_TAKE_PICTURE:
                        getRecipientDialog().runWithProgress(new CameraCaptureRunnable(this),
                                null, com.teltario.message.R.string.adding_attachments_title);
                        break;
                    case REQUEST_CODE_ATTACH_VIDEO:
                        if (data != null) {
                            addVideoAsync(data.getData(), true, getMmsEditorFocusPage());
                        }
                        break;
                    case REQUEST_CODE_TAKE_VIDEO: {
                        // The temp file URI takes the current time as its name part. Its cache
                        // entry is invalidated before the video is added, so a stale cached copy
                        // is not reused. If the provider returns no URI, the URI in the result
                        // intent is used instead.
                        Uri videoUri = TempFileProvider.getTempFileUri(".3gp",
                                String.valueOf(System.currentTimeMillis()), getActivity());
                        MmsApp.getInstance().getSecondaryCacheManager().remove(videoUri);

                        MmsLog.verbose(TAG, "REQUEST_CODE_TAKE_VIDEO: " + videoUri);
                        if (videoUri == null) {
                            MmsLog.verbose(TAG, "videoUri in TempFileProvider was null, try using intent data uri");
                            videoUri = data.getData();
                        }
                        addVideoAsync(videoUri, true, getMmsEditorFocusPage());
                        break;
                    }
                    case REQUEST_CODE_ATTACH_SOUND: {
                        Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        // Choosing the default ringtone entry attaches nothing.
                        if (!Settings.System.DEFAULT_RINGTONE_URI.equals(uri)) {
                            addAudioAsync(uri, true, getMmsEditorFocusPage());
                        }
                        break;
                    }
                    case REQUEST_CODE_RECORD_SOUND:
                        if (data != null) {
                            addAudioAsync(data.getData(), true, getMmsEditorFocusPage());
                        }
                        break;
                    case REQUEST_CODE_ATTACH_VCARD:
                        attachVcard(data.getData());
                        break;
                    case REQUEST_CODE_ATTACH_VCALENDAR:
                        MmsLog.verbose(TAG, "onActivityResult: REQUEST_CODE_ATTACH_VCALENDAR data="
                                + data.getExtras().get("android.intent.extra.STREAM").toString());
                        selectVCalendar((Uri) data.getExtras().get("android.intent.extra.STREAM"));
                        break;
                    case 108:
                        // No result handling needed.
                        break;
                    case REQUEST_CODE_ECM_EXIT_DIALOG:
                        if (data.getBooleanExtra("exit_ecm_result", false)) {
                            sendMessageWithEcmCheck(false);
                        }
                        break;
                    case REQUEST_CODE_MULTI_DELETE:
                        if (resultCode == Activity.RESULT_OK) {
                            MmsLog.debug(TAG, "onActivityResult: REQUEST_CODE_MULTI_DELETE and RESULT_OK");
                            if (data != null) {
                                int deleteCount = data.getIntExtra("com.android.mms.ui.delete_count", 0);
                                boolean deleteLocked = data.getBooleanExtra("com.android.mms.ui.delete_locked", false);
                                MmsLog.debug(TAG, "onActivityResult: deleteCount=" + deleteCount + ", deleteLocked=" + deleteLocked);

                                // deleteCount drives both loops, so the URI extra and the
                                // locked-status extra must each hold at least deleteCount entries.
                                // A count of 0 deletes nothing.
                                String[] deleteUriStrings = new String[deleteCount];
                                deleteUriStrings = data.getStringArrayExtra("com.android.mms.ui.delete_uris");

                                boolean[] deleteLockedStatusArray = new boolean[deleteCount];
                                deleteLockedStatusArray = data.getBooleanArrayExtra("com.android.mms.ui.delete_locked_array");
                                for (int i = 0; i < deleteCount; i++) {
                                    MmsLog.debug(TAG, "onActivityResult(): deleteUriStrings[" + i + "]=" + deleteUriStrings[i]);
                                    MmsLog.debug(TAG, "onActivityResult(): deleteLockedStatusArray[" + i + "]=" + deleteLockedStatusArray[i]);
                                }

                                Uri[] deleteUris = new Uri[deleteCount];
                                for (int i = 0; i < deleteCount; i++) {
                                    deleteUris[i] = Uri.parse(deleteUriStrings[i]);
                                    MmsLog.debug(TAG, "onActivityResult(): deleteUris[" + i + "]=" + deleteUris[i]);

                                    // cannot delete locked message
                                    if (deleteLocked == false && deleteLockedStatusArray[i] == true) {
                                        MmsLog.debug(TAG, "onActivityResult(): do not delete locked message => " + deleteUris[i]);
                                        continue;
                                    }
                                    // Each remaining URI gets its own asynchronous delete, and all
                                    // of them share DELETE_MESSAGE_TOKEN.
                                    queryHandler.startDelete(DELETE_MESSAGE_TOKEN, null, deleteUris[i], null, null);
                                }
                            }
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            MmsLog.debug(TAG, "onActivityResult: REQUEST_CODE_MULTI_DELETE and RESULT_CANCELED");
                        }
                        break;
                    // The _SLB cases mirror the plain ones but pass false and the context menu's
                    // focus page, where the plain cases pass true and the editor's focus page.
                    case REQUEST_CODE_ATTACH_IMAGE_SLB:
                        getRecipientDialog().runWithProgress(new PickCompatibleRunnable(this, data),
                                null, com.teltario.message.R.string.adding_attachments_title);
                        break;
                    case REQUEST_CODE_TAKE_PICTURE_SLB:
                        getRecipientDialog().runWithProgress(new SlideCameraCaptureRunnable(this),
                                null, com.teltario.message.R.string.adding_attachments_title);
                        break;
                    case REQUEST_CODE_ATTACH_VIDEO_SLB:
                        if (data != null) {
                            addVideoAsync(data.getData(), false, getContextMenuFocusPage());
                        }
                        break;
                    case REQUEST_CODE_TAKE_VIDEO_SLB: {
                        Uri videoUri = TempFileProvider.getTempFileUri(".3gp",
                                String.valueOf(System.currentTimeMillis()), getActivity());
                        MmsApp.getInstance().getSecondaryCacheManager().remove(videoUri);
                        addVideoAsync(videoUri, false, getContextMenuFocusPage());
                        break;
                    }
                    case REQUEST_CODE_ATTACH_SOUND_SLB: {
                        Uri uriSlb = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        if (!Settings.System.DEFAULT_RINGTONE_URI.equals(uriSlb)) {
                            addAudioAsync(uriSlb, false, getContextMenuFocusPage());
                        }
                        break;
                    }
                    case REQUEST_CODE_RECORD_SOUND_SLB:
                        if (data != null) {
                            addAudioAsync(data.getData(), false, getContextMenuFocusPage());
                        }
                        break;
                    case REQUEST_SAVE_ATTACHMENT:
                        saveAttachment(data.getData());
                        break;
                    case REQUEST_CODE_CONVERSATION_SETTINGS_UPDATE:
                        conversation.refreshRecipientContacts();
                        // After recipients are refreshed from changed settings, the conversation
                        // list's background is flagged dirty.
                        ConversationListPad2.sBackgroundDirty = true;
                        break;
                    default:
                        MmsLog.verbose(TAG, "bail due to unknown requestCode=" + requestCode);
                        break;
                }
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Here editorExpanded has not yet been toggled, so false means the expand animation has
        // just completed.
        if (!editorExpanded) {	// editor is now expanded: hide the message list
            messageList.setVisibility(View.GONE);

            editorDivider.setImageDrawable(getResources().getDrawable(com.teltario.message.R.drawable.asus_message_page_down));
            setEditorLayoutParams(true);
        } else {	// editor is now collapsed
            if (scrollView != null) {
                scrollView.setScrollEnabled(true);
            }

            editorDivider.setImageDrawable(getResources().getDrawable(com.teltario.message.R.drawable.asus_message_page_up));
        }

        // The flag still holds the pre-animation state during the branches above and in
        // onAnimationStart, so it is flipped only here, after the views match the new state.
        // Flipping it earlier would invert both branches.
        editorExpanded = !editorExpanded;
        animationFinished = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    	// This is cleared here and set again in onAnimationEnd. onClick ignores divider taps while
    	// it is false, so a second slide cannot start over a running one.
    	animationFinished = false;

    	if (!editorExpanded) {	// expanding: let the editor panel fill the parent
    		if (scrollView != null) {
    			scrollView.setScrollEnabled(false);
    		}
    		bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
    		        LinearLayout.LayoutParams.MATCH_PARENT));
    	} else {	// collapsing: show the message list again
    		messageList.setVisibility(View.VISIBLE);
    	}
    }

    @Override
    public void onAttach(Activity activity) {
        MmsLog.verbose(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        boolean sendNow = false;
        switch (v.getId()) {
            case com.teltario.message.R.id.compose_message_fragment_recipient_action_bar_imgbtn_delete_messages:
                useSelectionPlain();
                mActionMode = getActivity().startActionMode(actionModeCallback);
                break;

            case com.teltario.message.R.id.compose_message_fragment_recipient_action_bar_imgbtn_private_message:
                useSelectionCheckable();
                mActionMode = getActivity().startActionMode(actionModeCallback);
                break;

            case com.teltario.message.R.id.compose_message_fragment_recipient_action_bar_imgbtn_forward_message:
                useSelectionAlt();
                mActionMode = getActivity().startActionMode(actionModeCallback);
                break;

            default:
                if ((v == sendSmsButton || v == sendMmsButton) && canSendMessage()) {
                    boolean simReady;
                    if (MessageUtils.isMultiSimEnabled()) {
                        // Check the SIM named on the send button before sending
                        String operatorName = ((TextView) getActivity()
                                .findViewById(com.teltario.message.R.id.send_button_operation_name)).getText().toString();
                        // The SIM is identified by comparing the operator name shown on the send
                        // button with each SIM's operator name. SIM 0 is tested first, so a name
                        // matching both SIMs reaches the SIM 1 check only when SIM 0 is unlocked.
                        if (operatorName.equals(MessageUtils.getOperatorName(0)) && MessageUtils.isSimLocked(0)) {
                            MmsLog.debug(TAG, "show Sim1 LockedDialog");
                            MessageUtils.showSimLockedDialog(getActivity(), 0);
                            simReady = false;
                        } else if (operatorName.equals(MessageUtils.getOperatorName(1)) && MessageUtils.isSimLocked(1)) {
                            MmsLog.debug(TAG, "show Sim2 LockedDialog");
                            MessageUtils.showSimLockedDialog(getActivity(), 1);
                            simReady = false;
                        } else {
                            simReady = true;
                        }
                    } else {
                        simReady = true;
                    }
                    // The sending SIM is reset to 0, or to 1 when multi-SIM is on and SIM 1 is
                    // preferred. This global is set even when sending is then refused because a
                    // SIM is locked.
                    SimSettings.currentSimIndex = 0;
                    if (MessageUtils.isMultiSimEnabled() && MessageUtils.isPreferredSim(1)) {
                        SimSettings.currentSimIndex = 1;
                    }
                    if (simReady) {
                        sendMessage();
                    }
                    break;
                }
                if (v == attachButton) {
                    MessageUtils.showAttachmentPicker(this /* target */,
                             REQUEST_CODE_PICK /* request code */,
                             REQUEST_CODE_PICK_COMPATIBLE);
                    break;
                }
                // These are the per-SIM send buttons. The two sim2 IDs select index 1 and every
                // other ID selects index 0. SMS needs only canSendOnSim, while MMS also needs a
                // data connection on that SIM.
                if ((v.getId() == com.teltario.message.R.id.send_button_sms_sim1
                        || v.getId() == com.teltario.message.R.id.send_button_mms_sim1
                        || v.getId() == com.teltario.message.R.id.send_button_sms_sim2
                        || v.getId() == com.teltario.message.R.id.send_button_mms_sim2) && canSendMessage()) {
                    int iSimIndex;
                    if (v.getId() == com.teltario.message.R.id.send_button_sms_sim2
                            || v.getId() == com.teltario.message.R.id.send_button_mms_sim2) {
                        iSimIndex = 1;
                    } else {
                        iSimIndex = 0;
                    }
                    MmsLog.debug(TAG, "iSimIndex=" + iSimIndex);
                    if (MessageUtils.isSimLocked(iSimIndex)) {
                        MmsLog.debug(TAG, "show SimLockedDialog");
                        MessageUtils.showSimLockedDialog(getActivity(), iSimIndex);
                    } else if (v.getId() != com.teltario.message.R.id.send_button_mms_sim1
                            && v.getId() != com.teltario.message.R.id.send_button_mms_sim2) {
                        MmsLog.debug(TAG, "is Sms");
                        if (!MessageUtils.canSendOnSim(iSimIndex, false)) {
                            MmsLog.debug(TAG, "show No swap in calling dialog");
                            MessageUtils.showNoSwapInCallingDialog(getActivity());
                        } else {
                            sendNow = true;
                        }
                    } else {
                        MmsLog.debug(TAG, "is Mms");
                        if (!MessageUtils.canSendOnSim(iSimIndex, true)) {
                            if (!MessageUtils.isDataConnected(iSimIndex)) {
                                // In both MMS failure paths, the operator data dialog takes
                                // precedence over the data-disabled dialog, which takes precedence
                                // over the generic one.
                                if (MmsConfig.isGbSku() && MmsConfig.isSim2Operator51502()) {
                                    MessageUtils.showOperatorDataDialog(getActivity());
                                } else if (MessageUtils.isDataDisabled()) {
                                    MessageUtils.showDataDisabledDialog(getActivity());
                                } else {
                                    MmsLog.debug(TAG, "show No swap in calling dialog");
                                    MessageUtils.showNoSwapInCallingDialog(getActivity());
                                }
                            } else {
                                MmsLog.debug(TAG, "show No swap in calling dialog");
                                MessageUtils.showNoSwapInCallingDialog(getActivity());
                            }
                        } else if (!MessageUtils.isDataConnected(iSimIndex)) {
                            if (MmsConfig.isGbSku() && MmsConfig.isSim2Operator51502()) {
                                MessageUtils.showOperatorDataDialog(getActivity());
                            } else if (MessageUtils.isDataDisabled()) {
                                MessageUtils.showDataDisabledDialog(getActivity());
                            } else {
                                MmsLog.debug(TAG, "Mms show NoDataConnectionDialog iSimIndex=" + iSimIndex);
                                // Accepting this dialog hands the SIM index to
                                // PreferNetworkClickListener; nothing is sent from this path.
                                MessageUtils.createNoDataConnectionDialog(getActivity(), iSimIndex)
                                        .setPositiveButton(com.teltario.message.R.string.yes,
                                                new PreferNetworkClickListener(this, iSimIndex))
                                        .show();
                            }
                        } else {
                            sendNow = true;
                        }
                    }
                    if (sendNow) {
                        // The global SIM index is changed here only when the message is actually
                        // sent.
                        SimSettings.currentSimIndex = iSimIndex;
                        sendMessage();
                    }
                    break;
                }
                if (v == editorDivider && animationFinished) {
                    // Ignore clicks while the previous animation is still running
                    if (!editorExpanded) {
                        // The collapsed height is measured only when expanding and kept in
                        // collapsedHeight, so the collapse animation returns to exactly that
                        // height. The last argument is 0 for expanding and 1 for collapsing.
                        collapsedHeight = bottomPanel2.getHeight();
                        slideAnimation.setAnimationRange(collapsedHeight, composeArea.getHeight(), 0);
                    } else {
                        slideAnimation.setAnimationRange(composeArea.getHeight(), collapsedHeight, 1);
                    }

                    bottomPanel2.startAnimation(slideAnimation);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MmsLog.verbose(TAG, "onConfigurationChanged: " + newConfig);

        super.onConfigurationChanged(newConfig);
        // mOrientation starts at 0, so the first change to a defined orientation reapplies the
        // theme colors. Later calls reapply them only when the orientation actually differs.
        if (mOrientation != newConfig.orientation) {

            mOrientation = newConfig.orientation;
            applyThemeColors();
        }

        if (updateOrientation(newConfig)) {
            updateAttachmentEditor(isSubjectVisible());
        }

        MmsLog.debug(TAG, "mIsKeyboardOpen:" + canCompose);
        updateFocusableState();

        //if there is pending attached file, renew its context menu listener
        if (workingMessage != null && workingMessage.hasVcard()) {
            attachmentEditor.setVcardContextMenu(attachmentMenuListener, workingMessage.getVcard());
        }
        if (workingMessage != null && workingMessage.hasVcalendar()) {
            attachmentEditor.setVcalendarContextMenu(attachmentContextMenuListener, workingMessage.getVcalendar());
        }

        // Rebuild the MMS editor for slideshow layouts 2 and 3
        if (workingMessage != null) {
            SlideshowModel slideshow = workingMessage.getSlideshow();
            if (slideshow != null) {
                int slideType = slideshow.getLayout().getLayoutType();
                if (slideType == 2 || slideType == 3) {
                    initMmsEditor();
                }
            }
        }
        // The send buttons are rebuilt on every configuration change, whatever else changed.
        initSendButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MmsLog.verbose(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // The observer is registered at most once per instance and watches all descendants of the
        // contacts URI. onDestroy unregisters it.
        if (contactsObserver == null && getActivity().getContentResolver() != null) {
            contactsObserver = new CacheInvalidationObserver();

            getActivity().getContentResolver().registerContentObserver(
                    ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        if (menuInfo != null) {
            // menuInfo must be a ContactContextMenuInfo; any other non-null type throws
            // ClassCastException here. A null menuInfo leaves the menu empty.
            Contact c = ((ContactContextMenuInfo) menuInfo).contact;
            MessageMenuItemListener l = new MessageMenuItemListener(this, c);

            menu.setHeaderTitle(c.getName());

            // Stored contacts get View. Unstored ones get Add only when isSkippableRecipient
            // accepts them. Delete and Edit are added only while composeEnabled is set.
            if (c.existsInDatabase()) {
                menu.add(0, MENU_VIEW_CONTACT, 0, com.teltario.message.R.string.menu_view_contact)
                        .setOnMenuItemClickListener(l);
            } else if (isSkippableRecipient(c)) {
                menu.add(0, MENU_ADD_TO_CONTACTS, 0,
                        com.teltario.message.R.string.activity_title_confirm_add_detail)
                        .setOnMenuItemClickListener(l);
            }
            if (composeEnabled) {
                menu.add(0, MENU_DELETE_MESSAGE, 0, com.teltario.message.R.string.delete)
                        .setOnMenuItemClickListener(l);
                menu.add(0, MENU_EDIT_SMS, 0, com.teltario.message.R.string.edit)
                        .setOnMenuItemClickListener(l);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // No menu items are added when the host activity is a ConversationDraftListPad.
        if (!(getActivity() instanceof ConversationDraftListPad))
            addMenuItems(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MmsLog.verbose(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // With no container, the fragment creates no view and returns null.
        return container == null ? null : inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        MmsLog.verbose(TAG, "onDestroy");
        super.onDestroy();
        // Clearing the drawable callbacks detaches the drawables from their views, so they stop
        // holding this fragment's view hierarchy.
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
        }
        if (actionBarIcon != null) {
            actionBarIcon.setCallback(null);
        }

        // The soft reference may already have been cleared by the garbage collector, so the bitmap
        // is recycled only if it is still reachable.
        if (cachedBitmap != null && cachedBitmap.get() != null) {
            cachedBitmap.get().recycle();
            cachedBitmap = null;
        }

        if (contactsObserver != null && getActivity().getContentResolver() != null) {
            getActivity().getContentResolver()
                    .unregisterContentObserver(contactsObserver);
        }

        if (chipsLayout != null) {
            chipsLayout.onDestroy();
            chipsLayout = null;
        }

        // The listener is cleared so a still-running animation cannot call back into a destroyed
        // fragment.
        if (slideAnimation != null) {
            slideAnimation.setAnimationListener(null);
            slideAnimation = null;
        }

        unregisterContactListener();

        ComposeNewMessage.removeListener(this);
    }


    @Override
    public void onDestroyView() {
        MmsLog.verbose(TAG, "onDestroyView");
        super.onDestroyView();

        // Removal matches by identity, which works because the watcher is a single final instance.
        if (textEditor != null) {
            textEditor.removeTextChangedListener(textWatcher);
        }
        MessageUtils.releaseResources();
    }


    @Override
    public void onDetach() {
        MmsLog.verbose(TAG, "onDetach");
        super.onDetach();
    }

    /**
     * Every key is reported as handled, including keys this method ignores. The only false return
     * is when the selected list item is not a Cursor.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MmsLog.debug(TAG, "onKeyDown=" + event.toString());
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                MmsLog.debug(TAG, "KEYCODE_BACK");
                // Back does not finish directly; finishing waits until the draft check has run.
                runAfterDraftCheck(new FinishActivityRunnable(this));
                return true;
            case KeyEvent.KEYCODE_DEL:
                MmsLog.debug(TAG, "KEYCODE_DEL");
                // Delete acts only when an adapter exists and the message list has focus. A
                // selected row with no cached item still consumes the key without showing a
                // dialog.
                if (messageListAdapter != null && messageList.isFocused()) {
                    Cursor cursor;
                    try {
                        cursor = (Cursor) messageList.getSelectedItem();
                    } catch (ClassCastException e) {
                        MmsLog.error(TAG, "Unexpected ClassCastException.", e);
                        return false;
                    }

                    if (cursor != null) {
                        String type = cursor.getString(MessageListAdapter.COLUMN_MSG_TYPE);
                        long msgId = cursor.getLong(MessageListAdapter.COLUMN_ID);
                        MessageItem msgItem =
                            messageListAdapter.getCachedMessageItem(type, msgId, cursor);
                        if (msgItem != null) {
                            // The confirmation dialog is told whether the message is locked.
                            showConfirmDeleteDialog(new DeleteMessageListener(this, msgItem), msgItem.isLocked());
                        }
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                MmsLog.debug(TAG, "KEYCODE_ENTER");
                // Enter sends only when canSendMessage allows it; otherwise the key is still
                // consumed.
                if (canSendMessage()) {
                    MmsLog.debug(TAG, "isPreparedForSending()");
                    sendMessage();
                    return true;
                }
                break;
            default:
                break;
        }

        return true;
    }

}

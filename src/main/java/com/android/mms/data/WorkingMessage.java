/*
 * Holds the message being composed in a conversation screen: its text, subject, a slideshow of
 * media, and separate vCard and vCalendar parts. A bit set in mStateFlags decides whether it goes
 * out as SMS or MMS, and mAttachmentType records what kind of attachment the slideshow holds.
 * Drafts are read from and written to the SMS and MMS providers, in either the regular or the
 * private boxes, mostly on background threads. Sending builds a SendReq, persists the message into
 * an outbox row and starts a send transaction, and changes are reported through the DraftListener.
 * setConversation must run before saveDraft, send or discard, and prepareForSave flushes
 * recipients and syncs text before anything is persisted.
 */
package com.android.mms.data;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.android.common.analytics.ActivityAnalytics;
import com.android.common.contacts.PhoneNumberExtension;
import com.android.mms.ExceedMessageSizeException;
import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.NullSlideshowModelException;
import com.android.mms.ResolutionException;
import com.android.mms.UnsupportContentTypeException;
import com.android.mms.model.ImageModel;
import com.android.mms.model.SlideElement;
import com.android.mms.model.SlideMedia;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.model.TextModel;
import com.android.mms.transaction.MmsSendTransaction;
import com.android.mms.transaction.SendMessageBase;
import com.android.mms.transaction.SendTransaction;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.ComposerEventListener;
import com.android.mms.ui.MessageUtils;
import com.android.mms.ui.MessagingPreferenceActivity;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MessageDeleteLimit;
import com.android.mms.util.MmsLog;
import com.android.mms.util.ResultCallback;
import com.android.mms.util.SecondaryCacheManager;
import com.android.vcard.VCardEntry.EmailData;
import com.android.vcard.VCardEntry.EntryData;
import com.android.vcard.VCardEntry.ImData;
import com.android.vcard.VCardEntry.NameData;
import com.android.vcard.VCardEntry.OrganizationData;
import com.android.vcard.VCardEntry.PhoneData;
import com.android.vcard.VCardEntry.PostalData;
import com.android.vcard.VCardComposer;
import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntry.WebsiteData;
import com.android.mms.widget.WidgetUpdater;
import com.teltario.message.R;
import com.teltario.pdu.MessageMoveHelper;
import com.teltario.providers.telephony.DualSimDatabaseHelper;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WorkingMessage {
    private static final String TAG = "WorkingMessage";

    /**
     * Read once when the class loads. When it is false, updateState returns at once, so the flags
     * stay zero and no flag change can turn the message into MMS.
     */
    protected static boolean mStateEnabled = MmsConfig.isMmsEnabled();
    /**
     * Column order matters: index 1 is the message size, which getPendingOutboxSize and
     * sendMmsWorker add up.
     */
    protected static final String[] ID_SIZE_PROJECTION = new String[] {
        Mms._ID,
        Mms.MESSAGE_SIZE
    };
    /**
     * Static, so it is shared by every instance. sendMmsWorker sets it to the thread id while it
     * updates an existing draft, and resets it to -1 after the send attempt or on a size or
     * persist error.
     */
    public static long mSendingThreadId = -1;
    /**
     * Static subscription index shared by every instance. It is used for the send transactions,
     * the IMSI lookup and the sub id columns written to the sent row.
     */
    public static int mSubId = 0;
    /**
     * Indexes read by callers: 0 is the row id, and 1 and 2 are the subject and its charset, which
     * are passed together to getStringFromCursor.
     */
    protected static final String[] DRAFT_PROJECTION = new String[] {
        Mms._ID,
        Mms.SUBJECT,
        Mms.SUBJECT_CHARSET,
    };
    protected static final String[] BODY_PROJECTION = {
        Sms.BODY,
    };

    // Database access stuff
    protected final Activity mActivity;
    /**
     * Taken from mActivity in the constructors and used for every query, insert and delete made by
     * this instance.
     */
    protected final ContentResolver mContentResolver;

    // Our callback for communicating state changes back to ComposeMessageActivity.
    protected final DraftListener mMessageCallback;

    /**
     * Set by setConversation and null before that. saveDraft throws without it, while send,
     * discard and flushRecipients use it directly.
     */
    protected Conversation mConversation;

    /**
     * Null for a plain text message; ensureSlideshow creates one with a single empty slide. When
     * there is exactly one slide, its text is mirrored with mText by syncTextToSlideshow and
     * syncTextFromSlideshow.
     */
    protected SlideshowModel mSlideshow;
    protected CharSequence mText;
    /**
     * Bits named by stateToString: 0x01 recipients require MMS, 0x02 subject, 0x04 attachment,
     * 0x08 length requires MMS, 0x10 forced MMS, 0x20 multiple recipients. Any nonzero value makes
     * hasMmsFlags true.
     */
    protected int mStateFlags;
    /**
     * Holds one of the codes listed above correctAttachmentState (0 to 6). hasAttachment tests for
     * a value above 0 and hasMultipleAttachments tests for 6.
     */
    protected int mAttachmentType;
    protected CharSequence mSubject;
    /**
     * Uri of the persisted MMS draft row, or null when none exists. removeAttachment and
     * updateDraftSms clear it, and saveState stores it in place of the text.
     */
    protected Uri mMessageUri;

    /**
     * Whether a draft has been saved in SMS
     */
    protected volatile boolean mDraftSavedInSms;

    /**
     * Whether a draft has been saved in MMS
     */
    protected volatile boolean mDraftSavedInMms;

    /**
     * Numbers typed in the composer that are not yet applied. flushRecipients turns them into the
     * conversation's ContactList and sets this back to null.
     */
    protected List<String> mWorkingRecipients;

    protected boolean mEnabled = true;

    // vCard & vCalendar handling
    protected ArrayList<SlideElement> mVCardParts;
    /**
     * vCard and vCalendar parts are kept outside the slideshow. They are written as extra parts
     * after the body is persisted, and their byte sizes are added to the slideshow's total through
     * addSize.
     */
    protected ArrayList<SlideMedia> mVCalendarParts;

    /**
     * Whether discard current working message or not.
     */
    protected boolean mDiscarded = false;

    /**
     * Set to true by setVCardPart, setVCalendarPart and both remove methods, so vCalendar changes
     * set it as well.
     */
    protected boolean mVCardRemoved = false;

    protected boolean mSaveEnabled = true;

    /**
     * Created with this instance and a null second argument. parseVCardContent uses it and empties
     * its collector after each parse.
     */
    private VcardContactParser mVCardParser;
    /**
     * Readable contact text built by parseVCardContent: the empty string when no vCard text could
     * be read, and null when no uri was given.
     */
    private String mVCardContent;

    /**
     * The activity serves both as the host and as the DraftListener. The message starts with empty
     * text, attachment type 0 and empty part lists, while the slideshow and the conversation stay
     * null.
     */
    protected WorkingMessage(ComposeMessageActivity activity) {
        mActivity = activity;
        mContentResolver = mActivity.getContentResolver();
        mMessageCallback = activity;

        mAttachmentType = 0;
        mText = "";
        mVCardParts = new ArrayList<>();
        mVCalendarParts = new ArrayList<>();
        mVCardParser = new VcardContactParser(this, null);
    }

    protected WorkingMessage(ComposeMessageFragment fragment) {
        // mActivity comes from the fragment's activity, so the fragment must be attached before
        // this runs, or getContentResolver on the next line has no activity to call.
        mActivity = fragment.getActivity();
        mContentResolver = mActivity.getContentResolver();
        mMessageCallback = fragment;

        mAttachmentType = 0;
        mText = "";
        mVCardParts = new ArrayList<>();
        mVCalendarParts = new ArrayList<>();
        mVCardParser = new VcardContactParser(this, null);
    }

    /**
     * Finds the MMS draft of a conversation's thread. The first matching row's id is appended to
     * the draft uri and returned, and its decoded subject, if any, is appended to sb. Returns null
     * when no row matches or the query gives no cursor. A private conversation uses the private
     * draft uri both for the query and for the returned uri.
     */
    protected static Uri readDraftMmsMessage(Context context, Conversation conv,
            StringBuilder sb) {
        MmsLog.d(TAG, "readDraftMmsMessage conv: "+conv);
        Uri uri = null;
        ContentResolver cr = context.getContentResolver();
        // The thread id is concatenated into the selection; thread 42 gives "thread_id = 42".
        String selection = Mms.THREAD_ID + " = " + conv.getThreadId();
        Uri uriToQuery = conv.isPrivate() ? MessageUtils.PRIVATE_MMS_DRAFT_URI :
                            Mms.Draft.CONTENT_URI;
        Cursor cursor = SqliteWrapper.query(context, cr, uriToQuery,
                            DRAFT_PROJECTION, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    uri = ContentUris.withAppendedId(
                            conv.isPrivate() ? MessageUtils.PRIVATE_MMS_DRAFT_URI :
                            Mms.Draft.CONTENT_URI, cursor.getLong(0));
                    String subject = MessageUtils.getStringFromCursor(cursor, 1, 2);
                    if (subject != null) {
                        sb.append(subject);
                    }
                    MmsLog.d(TAG, "readDraftMmsMessage uri: ", uri);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri;
    }

    /**
     * Turns the slideshow into a PduBody and persists the SendReq, either into preUri when it is
     * given or as a new row in the draft box. Private messages go through MessageMoveHelper, the
     * others through PduPersister. The vCard and vCalendar parts are then written under the new
     * message id. Returns null for a null slideshow or when any exception is thrown.
     */
    protected static Uri persistDraftMms(PduPersister persister, SendReq req,
            SlideshowModel slideshow, Uri preUri, Context context,
            HashMap<Uri, InputStream> workingMessages, ArrayList<SlideElement> vCardParts,
            ArrayList<SlideMedia> vCalendarParts, boolean isPriv) {
        Uri resultUri;
        if (slideshow == null) {
            return null;
        }
        try {
            PduBody body = slideshow.toPduBody();
            // The body has to be attached to the request before persist, because the parts written
            // come from the request's body.
            req.setBody(body);
            MessageMoveHelper moveHelper = MessageMoveHelper.getInstance(context);
            // The group MMS preference is read here and passed on to persist for both stores.
            boolean enableGroupMms = MessagingPreferenceActivity.isGroupMmsEnabled(context);
            if (isPriv) {
                resultUri = moveHelper.persist(req, preUri == null ?
                        MessageUtils.PRIVATE_MMS_DRAFT_URI :
                        preUri, true, enableGroupMms, workingMessages);
            } else {
                resultUri = persister.persist(req, preUri == null ?
                        Mms.Draft.CONTENT_URI :
                        preUri, true, enableGroupMms, workingMessages);
            }
            // The trailing id of the stored row, for example 17 from a uri ending in /17, is the
            // parent id for the extra parts written below.
            long msgId = ContentUris.parseId(resultUri);

            // persist vCard/vCalendar
            if (vCardParts != null) {
                for (SlideElement element : vCardParts) {
                    if (isPriv) {
                        moveHelper.persistPart(element.getPart(), msgId, null);
                    } else {
                        persister.persistPart(element.getPart(), msgId, null);
                    }
                }
            }

            if (vCalendarParts != null) {
                for (SlideMedia media : vCalendarParts) {
                    if (isPriv) {
                        moveHelper.persistPart(media.getPart(), msgId, null);
                    } else {
                        persister.persistPart(media.getPart(), msgId, null);
                    }
                }
            }
            // Feeds the persisted body back into the slideshow model so both describe the same
            // parts after the write.
            slideshow.syncFromBody(body);
        } catch (MmsException e) {
            MmsLog.w(TAG, "createDraftMmsMessage MmsException=" + e);
            e.printStackTrace(System.out);
            // A null result is how callers learn of the failure; sendMmsWorker then moves its new
            // row back to drafts and stops.
            resultUri = null;
        } catch (Exception e) {
            MmsLog.w(TAG, "createDraftMmsMessage Exception=" + e);
            e.printStackTrace(System.out);
            resultUri = null;
        }
        return resultUri;
    }

    /**
     * Plain factory: builds an empty message without loading any draft.
     */
    static public WorkingMessage create(ComposeMessageActivity activity) {
        return new WorkingMessage(activity);
    }

    /**
     * Create a new WorkingMessage from the specified data URI, which typically
     * contains an MMS message.
     *
     * @param ac
     *            The activity for which this WorkingMessage is being used.
     * @param uri
     *            Contains the URI to a MMS message.
     * @return The new WorkingMessage object or NULL.
     */
    static public WorkingMessage loadDraftUri(final ComposeMessageActivity ac, Uri uri) {
        // A uri outside the draft box is moved into drafts first; if that move fails, null is
        // returned and nothing is loaded.
        WorkingMessage result = null;
        // A prefix test on the string form: a uri under the draft content uri is loaded in place,
        // while any other uri, such as one from the inbox, is moved first.
        if (!uri.toString().startsWith(Mms.Draft.CONTENT_URI.toString())) {
            PduPersister p = PduPersister.getPduPersister(ac);
            MmsLog.d(TAG, "load: moving %s to drafts", uri);
            try {
                uri = p.move(uri, Mms.Draft.CONTENT_URI);
            } catch (MmsException e) {
                MmsLog.logFormattedError(TAG, "Can't move %s to drafts", uri);
                return result;
            }
        }
        WorkingMessage msg = new WorkingMessage(ac);
        // mDraftSavedInMms is set only after a successful load, so a later discard deletes the
        // draft that was loaded.
        if (msg.loadFromUri(uri)) {
            msg.mDraftSavedInMms = true;
            result = msg;
        }
        return result;
    }

    /**
     * Create a new WorkingMessage for the conversation. For an existing thread the
     * draft is loaded in the background, otherwise the callback is run right away.
     *
     * @param callback Runnable invoked when the draft has been loaded
     * @return a new WorkingMessage object
     */
    static public WorkingMessage loadDraft(final ComposeMessageActivity activity,
            final Conversation conv, final Runnable callback) {
        // A new conversation (thread id 0 or less) is handled at once and the callback runs before
        // this returns. An existing thread is loaded by LoadDraftTask, so the returned message is
        // empty until that task's callback runs.
        MmsLog.d(TAG, "loadDraft %s", conv);
        WorkingMessage msg = create(activity);

        if (conv.getThreadId() <= 0) {
            // A new conversation may start with the default text.
            if (MessageUtils.isSignatureEnabled(msg.mActivity)) {
                // readDraftSms only reads when the thread id is above 0, so for this new
                // conversation it returns the empty string. The signature is therefore set
                // whenever signatures are on and the composer has not been modified.
                String text = msg.readDraftSms(conv);
                if (TextUtils.isEmpty(text) && !activity.isComposerModified()) {
                    msg.setText(MessageUtils.getSignature(msg.mActivity));
                }
            }
            if (callback != null) {
                callback.run();
            }
        } else {
            // Runs asynchronously; the message is returned before the draft is in it.
            new LoadDraftTask(msg, conv, activity, callback).execute();
        }

        return msg;
    }

    /**
     * Builds the MMS header: To from the recipients' numbers, a subject only when it is non-empty,
     * and the date in seconds. For example, 12345678 ms becomes 12345 s.
     */
    static protected SendReq buildSendRequest(Conversation conv, CharSequence subject) {
        String[] dests = conv.getRecipients().getNumbers(true);
        SendReq req = new SendReq();
        EncodedStringValue[] encodedNumbers = EncodedStringValue.encodeStrings(dests);
        // The To header is set only when encoding produced an array.
        if (encodedNumbers != null) {
            req.setTo(encodedNumbers);
        }
        if (!TextUtils.isEmpty(subject)) {
            req.setSubject(new EncodedStringValue(subject.toString()));
        }
        req.setDate(System.currentTimeMillis() / 1000);
        return req;
    }

    /**
     * Builds multiline text for one vCard entry. Each section reads "[Label]\n value", optionally
     * with "-Type" after the label, and sections are joined by newlines in this order: name,
     * nickname, phones, emails, postal, birthday, events, IM, websites, organizations. A null
     * entry gives the empty string.
     */
    private String getContactDisplayText(VCardEntry contact) {
        String result = "";
        if (contact == null) {
            MmsLog.d(TAG, "getContactShowingData entry is null!");
            return result;
        }

        Resources res = MmsApp.getInstance().getResources();

        NameData nameData = contact.getNameData();
        String displayName = nameData.displayName;
        String phoneticName = nameData.mPhoneticFamily;
        if (!TextUtils.isEmpty(displayName)) {
            // For example, display name "A B" with phonetic family "C" gives "[<name label>]\n A B
            // C". The phonetic part is added only when a display name exists.
            result = "[" + res.getText(R.string.nameLabelsGroup) + "]\n " + displayName;
            if (!TextUtils.isEmpty(phoneticName)) {
                result = result + " " + phoneticName;
            }
        }

        // Get contact's nick name from vcard
        List<EntryData> entryDataList = contact.getEntryDataList();
        if (entryDataList != null) {
            for (EntryData entryData: entryDataList) {
                // Nickname rows are matched by mime type, and the first item of their data list is
                // the value shown.
                if (entryData.getMimeType().equals("vnd.android.cursor.item/nickname")) {
                    String displayData = (String) entryData.getDataList().get(0);
                    if (!TextUtils.isEmpty(displayData)) {
                        // The newline separator is added only when something was already written,
                        // so the text never starts with a blank line.
                        if (!TextUtils.isEmpty(result)) {
                            result = result + "\n";
                        }

                        result = result + "[" + res.getText(R.string.nicknameLabelsGroup) + "]\n "
                                + displayData;
                    }
                }
            }
        }

        // Get contact's phone number(s) from vcard
        List<PhoneData> phoneList = contact.getPhoneList();
        if (phoneList != null) {
            for (PhoneData phoneData: phoneList) {
                String phoneNumber = phoneData.getNumber();
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    if (!TextUtils.isEmpty(result)) {
                        result = result + "\n";
                    }

                    result = result + "[" + res.getText(R.string.phoneLabelsGroup);

                    // The type label is looked up with an empty custom label; the "-Type" suffix
                    // appears only when it is non-empty, as in "[<phone label>-<mobile label>]\n
                    // 123".
                    String typeName = ContactsContract.CommonDataKinds.Phone
                            .getTypeLabel(res, phoneData.getType(), "").toString();
                    if (!typeName.isEmpty()) {
                        result = result + "-" + typeName;
                    }
                    result = result + "]\n " + phoneNumber;
                }
            }
        }

        // Get contact's email(s) from vcard
        List<EmailData> emailList = contact.getEmailList();
        if (emailList != null) {
            for (EmailData emailData: emailList) {
                String email = emailData.getAddress();
                if (email != null && !email.isEmpty()) {
                    if (!TextUtils.isEmpty(result)) {
                        result = result + "\n";
                    }

                    result = result + "[" + res.getText(R.string.emailLabelsGroup);

                    String typeName = ContactsContract.CommonDataKinds.Email
                            .getTypeLabel(res, emailData.getType(), "").toString();
                    if (!typeName.isEmpty()) {
                        result = result + "-" + typeName;
                    }
                    result = result + "]\n " + email;
                }
            }
        }

        // Get contact's address from vcard
        List <PostalData> postalList = contact.getPostalList();
        if (postalList != null) {
            for (PostalData postalData: postalList) {
                // Only the street field of a postal entry is shown, and an entry without a street
                // is skipped.
                String address = postalData.getStreet();
                if (address != null && !address.isEmpty()) {
                    if (!TextUtils.isEmpty(result)) {
                        result = result + "\n";
                    }

                    result = result + "[" + res.getText(R.string.postalLabelsGroup);

                    String typeName = ContactsContract.CommonDataKinds.StructuredPostal
                            .getTypeLabel(res, postalData.getType(), "").toString();
                    if (!typeName.isEmpty()) {
                        result = result + "-" + typeName;
                    }
                    result = result + "]\n " + address;
                }
            }
        }

        // Get contact's birthday from vcard
        String birthday = contact.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            if (!TextUtils.isEmpty(result)) {
                result = result + "\n";
            }

            result = result + "[" + res.getText(R.string.eventLabelsGroup);

            // The birthday's label comes from the contacts provider's Event TYPE_BIRTHDAY
            // resource.
            String eventName = res.getText(ContactsContract.CommonDataKinds.Event
                    .getTypeResource(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY))
                    .toString();
            if (!eventName.isEmpty()) {
                result = result + "-" + eventName;
            }
            result = result + "]\n " + birthday;
        }

        // Get contact's event from vcard
        if (entryDataList != null) {
            for (EntryData entryData: entryDataList) {
                // Event rows hold the date at index 0, the numeric type at index 1 and, at index
                // 2, a custom label that is used when the type is 0.
                if (entryData.getMimeType().equals("vnd.android.cursor.item/contact_event")) {
                    List<String> dataList = entryData.getDataList();
                    String displayData = dataList.get(0);
                    int type = Integer.parseInt(dataList.get(1));

                    String eventName;
                    if (type != 0) {
                        eventName = res.getText(ContactsContract.CommonDataKinds.Event
                                .getTypeResource(type)).toString();
                    } else {
                        eventName = dataList.get(2);
                    }

                    if (!TextUtils.isEmpty(result)) {
                        result = result + "\n";
                    }

                    result = result + "[" + res.getText(R.string.eventLabelsGroup);
                    if (!eventName.isEmpty()) {
                        result = result + "-" + eventName;
                    }
                    result = result + "]\n " + displayData;
                }
            }
        }

        // Get contact's IM from vcard
        List<ImData> imList = contact.getImList();
        if (imList != null) {
            for (ImData imData: imList) {
                String im = imData.getAddress();
                if (im != null && !im.isEmpty()) {
                    if (!TextUtils.isEmpty(result)) {
                        result = result + "\n";
                    }

                    result = result + "[" + res.getText(R.string.imLabelsGroup);

                    // IM entries are labelled by their protocol rather than by a type.
                    String typeName = ContactsContract.CommonDataKinds.Im
                            .getProtocolLabel(res, imData.getProtocol(), "").toString();
                    if (!typeName.isEmpty()) {
                        result = result + "-" + typeName;
                    }
                    result = result + "]\n " + im;
                }
            }
        }

        // Get contact's website from vcard
        List<WebsiteData> websiteList = contact.getWebsiteList();
        if (websiteList != null) {
            for (WebsiteData websiteData: websiteList) {
                String website = websiteData.getWebsite();
                if (website != null && !website.isEmpty()) {
                    if (!TextUtils.isEmpty(result)) {
                        result = result + "\n";
                    }

                    // Websites get the group label only, with no type suffix.
                    result = result + "[" + res.getText(R.string.websiteLabelsGroup);

                    result = result + "]\n " + website;
                }
            }
        }

        // Get organization info from vcard
        List<OrganizationData> organizationList = contact.getOrganizationList();
        if (organizationList != null) {
            for (OrganizationData organizationData: organizationList) {
                String organizationName = organizationData.getOrganizationName();
                if (organizationName != null && !organizationName.isEmpty()) {
                    if (!TextUtils.isEmpty(result)) {
                        result = result + "\n";
                    }

                    // The organization name is shown, followed after a space by the title when one
                    // exists.
                    result = result + "[" + res.getText(R.string.organizationLabelsGroup) + "]\n " +
                            organizationName;

                    String title = organizationData.getTitle();
                    if (title != null && !title.isEmpty()) {
                        result = result + " " + title;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Rewrites an existing draft row: first its headers, then its parts from the slideshow's body,
     * then the vCard and vCalendar parts again under the same id. A null uri is logged and
     * ignored. Persist errors are logged and not rethrown, and syncFromBody runs even after a
     * failure.
     */
    protected static void updateDraftMms(Uri mmsUri, PduPersister persister,
            SlideshowModel slideshow, SendReq sendReq, HashMap<Uri, InputStream> updateSaveState,
            ArrayList<SlideElement> vCardParts, ArrayList<SlideMedia> vCalendarParts) {
        MmsLog.d(TAG, "updateDraftMmsMessage uri=%s", mmsUri);
        if (mmsUri == null) {
            MmsLog.e(TAG, "updateDraftMmsMessage null uri");
            return;
        }
        Context context = MmsApp.getInstance().getApplicationContext();
        MessageMoveHelper moveHelper = MessageMoveHelper.getInstance(context);
        // The store is chosen from the uri itself, not from the conversation, so a private uri is
        // always updated through MessageMoveHelper.
        boolean priv = MessageUtils.isPrivateUri(mmsUri);
        if (priv) {
            moveHelper.updateHeaders(mmsUri, sendReq);
        } else {
            persister.updateHeaders(mmsUri, sendReq);
        }

        // toPduBody runs outside the try, so an exception it throws reaches the caller before any
        // part is touched.
        final PduBody pb = slideshow.toPduBody();

        try {
            if (priv) {
                moveHelper.updateParts(mmsUri, pb, updateSaveState);
            } else {
                persister.updateParts(mmsUri, pb, updateSaveState);
            }

            long msgId = ContentUris.parseId(mmsUri);

            // persist vCard
            if (vCardParts != null) {
                for (SlideElement element : vCardParts) {
                    if (element != null) {
                        if (priv) {
                            moveHelper.persistPart(element.getPart(), msgId, null);
                        } else {
                            persister.persistPart(element.getPart(), msgId, null);
                        }
                    }
                }
            }

            if (vCalendarParts != null) {
                for (SlideMedia media : vCalendarParts) {
                    if (media != null) {
                        if (priv) {
                            moveHelper.persistPart(media.getPart(), msgId, null);
                        } else {
                            persister.persistPart(media.getPart(), msgId, null);
                        }
                    }
                }
            }
        } catch (MmsException e) {
            MmsLog.e(TAG, "updateDraftMmsMessage: cannot update message " + mmsUri);
        } catch (Exception e) {
            MmsLog.w(TAG, "updateDraftMmsMessage Exception=" + e);
            e.printStackTrace(System.out);
        }

        slideshow.syncFromBody(pb);
    }

    /**
     * For each slide, the cache entry for its image uri is removed, or the video uri when the
     * slide has no image; continue skips the video check once an image is found. If anything was
     * removed, the whole secondary cache is cleared as well.
     */
    public static void clearSlideImageCache(SlideshowModel slideshow) {
        if (slideshow != null) {
            SecondaryCacheManager cache = MmsApp.getInstance().getSecondaryCacheManager();
            boolean removed = false;
            for (Iterator iterator = slideshow.iterator(); iterator.hasNext();) {
                SlideModel slide = (SlideModel) iterator.next();
                if (slide.hasImage()) {
                    cache.remove(slide.getImage().getUri());
                    removed = true;
                    continue;
                }
                if (slide.hasVideo()) {
                    cache.remove(slide.getVideo().getUri());
                    removed = true;
                }
            }
            if (removed) {
                MmsApp.getInstance().getSecondaryCacheManager().clear();
            }
        }
    }

    /**
     * Closes every stream that openPartStreams handed out, then deletes the draft folder under the
     * external cache dir. Nothing happens when the map is null, and errors while deleting are only
     * printed.
     */
    protected static void cleanUpDraftCache(HashMap<Uri, InputStream> updateSaveState) {
        if (updateSaveState != null) {
            for (Uri uri : updateSaveState.keySet()) {
                InputStream is = updateSaveState.get(uri);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // ignore exception
                    }
                }
            }

            boolean result = false;
            try {
                File folder = new File(MmsApp.getInstance().getExternalCacheDir() + "/draft/");
                result = deleteDirectory(folder);
            } catch (Exception e) {
                e.printStackTrace();
            }

            MmsLog.d(TAG, "deleteDirectory result = " + result);
        }
    }

    /**
     * Deletes a directory tree. Each file is renamed to its path plus the current millis and then
     * deleted; subdirectories are handled recursively, and the directory itself is renamed and
     * deleted last. Returns false when the path does not exist, and true without deleting anything
     * when listFiles returns null.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    // For example, "a.txt" at 1000 ms is renamed to "a.txt1000" before it is
                    // deleted.
                    File renameFile = new File(files[i].getAbsolutePath()
                            + System.currentTimeMillis());
                    files[i].renameTo(renameFile);
                    renameFile.delete();
                }
            }

            File renameFile = new File(path.getAbsolutePath() + System.currentTimeMillis());
            path.renameTo(renameFile);
            return renameFile.delete();
        }
        return false;
    }

    static protected String stateToString(int flags) {
        if (flags == 0) {
            return "<none>";
        }
        StringBuilder sb = new StringBuilder();
        if ((flags & 0x01) > 0) {
            sb.append("RECIPIENTS_REQUIRE_MMS | ");
        }
        if ((flags & 0x02) > 0) {
            sb.append("HAS_SUBJECT | ");
        }
        if ((flags & 0x04) > 0) {
            sb.append("HAS_ATTACHMENT | ");
        }
        if ((flags & 0x08) > 0) {
            sb.append("LENGTH_REQUIRES_MMS | ");
        }
        if ((flags & 0x10) > 0) {
            sb.append("FORCE_MMS | ");
        }
        if ((flags & 0x20) > 0) {
            sb.append("MULTIPLE_RECIPIENTS | ");
        }
        sb.delete(sb.length() - 3, sb.length());
        return sb.toString();
    }

    /**
     * Counts the contacts in a vCard lookup uri, whose third path segment joins lookup keys with
     * ':'. More than getMaxVcardRecipients makes it post TooManyContactsNotifier on the UI thread
     * and return false.
     */
    private boolean isContactCountAllowed(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        String lookupValue = pathSegments.get(2);
        // Encoding turns each ':' into "%3A", so the split below counts contacts. For example,
        // "a:b:c" becomes "a%3Ab%3Ac", which is 3 contacts.
        lookupValue = Uri.encode(lookupValue);

        if (lookupValue == null) {
            MmsLog.w(TAG, "Lookup was null!");
            return false;
        }

        String[] contacts = lookupValue.split("%3A"); // URI-encoded ":"
        MmsLog.d(TAG, "lookupKey=" + lookupValue);
        MmsLog.d(TAG, "contacts size=" + contacts.length);
        if (contacts.length > MmsConfig.getMaxVcardRecipients()) {
            MmsLog.w(TAG, "Too many contacts size=" + contacts.length);

            if (mActivity != null) {
                mActivity.runOnUiThread(new TooManyContactsNotifier(this, contacts));
            }

            return false;
        }

        return true;
    }

    /**
     * Writes the current time as "yyyy/MM/dd HH:mm:ss" into the app-private file "draft",
     * replacing earlier content. Any failure is only logged.
     */
    void writeDraftTimestamp() {
        MmsLog.d(TAG, "notifySaveDraftDone");
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strSaveTime = dateFormat.format(new Date());
        FileOutputStream fos = null;
        try {
            fos = mActivity.openFileOutput("draft", Context.MODE_PRIVATE);
            fos.write(strSaveTime.getBytes());
            fos.close();
        } catch (Exception e) {
            MmsLog.e(TAG, "saveDraft exception: " + e);
        }
    }

    /**
     * Sums the message size column over every row of the private MMS outbox; returns 0 when the
     * query gives no cursor.
     */
    private long getPendingOutboxSize() {
        Cursor cursor = SqliteWrapper.query(mActivity, mContentResolver,
                MessageUtils.PRIVATE_MMS_OUTBOX_URI, ID_SIZE_PROJECTION, null, null, null);
        long totalPendingSize = 0;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    totalPendingSize += cursor.getLong(1);
                }
            } finally {
                cursor.close();
            }
        }
        return totalPendingSize;
    }

    // Attachment types: 0 text only, 1 image, 2 video, 3 audio, 4 vCard, 5 vCalendar, 6 multiple
    protected void correctAttachmentState(boolean showToast) {
        int slideCount = 0;

        // If we get an empty slideshow, don't bother.
        if (mSlideshow != null) {
            slideCount = mSlideshow.size();
        } else {
            MmsLog.w(TAG, "correctAttachmentState::mSlideshow=null");
        }

        MmsLog.v(TAG, "correctAttachmentState=" + slideCount + " hasVCardFile=" + hasVCardAttachment());
        // If there are no slides, there should be no media and no attachment.
        if (slideCount == 0) {
            if(hasVCardAttachment()) {
                mAttachmentType = 4;
            } else if(hasVCalendarAttachment()) {
                mAttachmentType = 5;
            } else {
                // removeAttachment also deletes the persisted MMS row asynchronously and clears
                // mMessageUri.
                removeAttachment(false);
            }
        } else if (slideCount > 1) {
            // If we get a slideshow w/ more than one slide, better make it multi-attach.
            mAttachmentType = 6;
        } else {
            // With one slide, more than one element means multiple; otherwise the first match wins
            // in the order image, video, audio, vCard, vCalendar, then text only.
            SlideModel slide = mSlideshow.getSlide(0);

            // If there's just one slide, it may have more then one attachment.
            if (slide.size() > 1) {
                mAttachmentType = 6;
            } else if (slide.hasImage()) {
                mAttachmentType = 1;
            } else if (slide.hasVideo()) {
                mAttachmentType = 2;
            } else if (slide.hasAudio()) {
                mAttachmentType = 3;
            } else if (hasVCardAttachment()) {
                mAttachmentType = 4;
            } else if (hasVCalendarAttachment()) {
                mAttachmentType = 5;
            } else {
                mAttachmentType = 0;
            }
        }

        // Sets the 0x04 bit when the derived type is above 0 and clears it otherwise.
        updateState(0x04, hasAttachment(), showToast);
    }

    /**
     * Drops the slideshow and its cached images, resets the type to 0, starts an asynchronous
     * delete of the persisted MMS row and clears the attachment bit. With notify, the editor also
     * gets onSizeChanged(0, -1).
     */
    public void removeAttachment(boolean notify) {
        MmsLog.d(TAG, "removeAttachment mSlideshow = null");
        clearSlideImageCache(mSlideshow);

        mAttachmentType = 0;
        mSlideshow = null;
        if (mMessageUri != null) {
            asyncDelete(mMessageUri, null, null);
            mMessageUri = null;
        }

        updateState(0x04, false, notify);

        // Tell the editor that attachment has changed to null.
        if (notify) {
            mMessageCallback.onSizeChanged(0, -1);
        }
    }

    /**
     * Empties the vCard list. The size of the first vCard part is subtracted from the slideshow
     * only when notify is true; the size-exceeded path calls this with false because
     * checkAndAddSize threw before addSize, so that size was never added.
     */
    protected void removeVCardPduPart(boolean notify) {
        MmsLog.d(TAG, "removeVCardPduPart");
        mVCardRemoved = true;
        PduPart vCardPart = getVCardPduPart();

        if (mSlideshow != null && vCardPart != null && vCardPart.getData() != null && notify) {
            mSlideshow.removeSize(vCardPart.getData().length);
        }

        mVCardParts.clear();
    }

    /**
     * The vCalendar counterpart of removeVCardPduPart, with the same rule for when the size is
     * subtracted.
     */
    protected void removeVCalendarPduPart(boolean notify) {
        MmsLog.d(TAG, "removeVCalendarPduPart");
        mVCardRemoved = true;
        PduPart mVcsPart = getVCalendarPduPart();

        if (mSlideshow != null && mVcsPart != null && mVcsPart.getData() != null && notify) {
            mSlideshow.removeSize(mVcsPart.getData().length);
        }

        mVCalendarParts.clear();
    }

    /**
     * A subject that is null or only whitespace is replaced by null, which clears the subject bit;
     * for example, "  " stops counting as a reason for MMS.
     */
    protected void clearSubject(boolean showToast) {
        if (!hasSubject()) {
            setSubject((CharSequence) null, showToast);
        }
    }

    /**
     * Order matters: recipients are flushed first, then mText is copied into a single-slide
     * slideshow, and a slideshow is created only when the flags show MMS content.
     */
    protected void prepareForSave(boolean notify) {
        // The recipients are resolved first, so the thread checks while sending see them.
        flushRecipients();
        // Copies text only when exactly one slide exists, so a slideshow created on the next line
        // does not receive the text in this pass.
        syncTextToSlideshow();
        if (hasMmsContent()) {
            ensureSlideshow();
        }
    }

    /**
     * Force the message to be saved as MMS and return the Uri of the message.
     * Typically used when handing off a message to another activity.
     */
    public Uri saveAsMms(boolean notify) {
        Uri uri = null;
        MmsLog.d(TAG, "saveAsMms mConversation=%s", mConversation);

        if (mDiscarded) {
            MmsLog.w(TAG, "saveAsMms mDiscarded: " + mDiscarded + " mConversation: " + mConversation
                    + " returning NULL uri and bailing");
            return null;
        }

        // Make sure updateState is called to set the proper flag indicating the message is
        // an mms.
        updateState(0x10, true, notify);

        prepareForSave(true);
        try {
            // Busy is set inside try/finally so it is cleared even when persisting throws.
            BusyStateManager.getInstance().setBusy(true);
            // The thread id has to exist before persisting, because the draft row is stored under
            // the conversation's thread.
            mConversation.ensureThreadId();
            mConversation.setHasDraft(true);

            PduPersister persister = PduPersister.getPduPersister(mActivity);
            SendReq sendReq = buildSendRequest(mConversation, mSubject);
            if (mMessageUri == null) {
                mMessageUri = persistDraftMms(persister, sendReq, mSlideshow, null,
                        mActivity, null, mVCardParts, mVCalendarParts,
                        mConversation.isPrivate());
            } else {
                updateDraftMms(mMessageUri, persister, mSlideshow, sendReq, null, mVCardParts,
                        mVCalendarParts);
            }

            mDraftSavedInMms = true;
        } finally {
            BusyStateManager.getInstance().setBusy(false);
        }
        // May still be null if persistDraftMms failed.
        uri = mMessageUri;

        return uri;
    }

    public void setSaveEnabled(boolean saveEnabled) {
        mSaveEnabled = saveEnabled;
    }

    public void setVCardContent(String vCardContent) {
        mVCardContent = vCardContent;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    // Result codes: 0 ok, -1 generic error, -2 size exceeded, -3 unsupported content,
    // -4 resolution exceeded, -5 creation mode warning, -6 creation mode restricted,
    // -7 can't add slide
    protected int changeMediaInternal(int type, Uri dataUri, int affectedPage,
            ComposerEventListener listener) {
        // Dispatches types 1 to 3 to the listener's add methods on the given page; any other type
        // returns -3 without change. Exceptions map to the codes listed above.
        int msg = 0;
        try {
            switch (type) {
                case 1:
                    listener.addImage(affectedPage, dataUri);
                    break;
                case 2:
                    listener.addVideo(affectedPage, dataUri);
                    break;
                case 3:
                    listener.addAudio(affectedPage, dataUri);
                    break;
                default:
                    msg = -3;
                    break;
            }
        } catch (MmsException e) {
            MmsLog.e(TAG, "internalChangeMedia MmsException:" + e.getLocalizedMessage());

            // The three special codes are chosen by exact message text; any other MmsException
            // gives -1.
            if ("Violate creation mode warning".equals(e.getLocalizedMessage())) {
                msg = -5;
            } else if ("Violate creation mode restricted".equals(e.getLocalizedMessage())) {
                msg = -6;
            } else if ("can't add slide anymore".equals(e.getLocalizedMessage())) {
                msg = -7;
            } else {
                msg = -1;
            }
        } catch (UnsupportContentTypeException e1) {
            MmsLog.e(TAG, "internalChangeMedia UnsupportContentTypeException:"
                    + e1.getLocalizedMessage());
            msg = -3;
        } catch (ExceedMessageSizeException e2) {
            MmsLog.e(TAG, "internalChangeMedia ExceedMessageSizeException:"
                    + e2.getLocalizedMessage());
            msg = -2;
        } catch (ResolutionException e3) {
            MmsLog.e(TAG, "internalChangeMedia MESSAGE_SIZE_EXCEEDED:"
                    + e3.getLocalizedMessage());
            msg = -4;
        }

        return msg;
    }

    /**
     * Replaces media on slide 0 and expects mSlideshow to exist, which setAttachment ensures. When
     * slide 0 is missing it returns 0 without any change. Type 0 only resets the attachment type.
     */
    protected int changeMedia(int type, Uri dataUri, ComposerEventListener listener) {
        int msg = 0;
        SlideModel slide = mSlideshow.getSlide(0);
        if (slide == null) {
            MmsLog.w(TAG, "[WorkingMessage] changeMedia: no slides!");
            return msg;
        }

        // Reset before adding, so a failed add leaves type 0 until updateAttachmentType recomputes
        // it.
        mAttachmentType = 0;

        if (type != 0) {
            msg = changeMediaInternal(type, dataUri, 0, listener);
        }
        return msg;
    }

    /**
     * Like changeMedia but on the given page, and without the check for a missing slide.
     */
    protected int changeMediaAt(int type, Uri dataUri, ComposerEventListener listener,
            int affectedPage) {
        mAttachmentType = 0;
        int msg;
        if (type == 0) {
            msg = 0;
        } else {
            msg = changeMediaInternal(type, dataUri, affectedPage, listener);
        }
        return msg;
    }

    /**
     * Adds, replaces or removes media and returns the result code. When removing everything from a
     * multi-attachment message it clears the slides first, then makes sure a slideshow exists and
     * applies the change. The type is recomputed from the slideshow, the editor is told the new
     * size, and either the attachment bit or the text-length bit is refreshed.
     */
    public int setAttachment(int type, Uri dataUri, boolean appendMedia) {
        MmsLog.d(TAG, "setAttachment type=%d uri %s", type, dataUri);
        int affectedPage;
        int msg;

        final ComposerEventListener listener =
            new ComposerEventListener(mActivity, mSlideshow);
        // Make sure mSlideshow is set up and has no changes pending.
        if (type == 0 && mAttachmentType == 6 &&
                mSlideshow != null && dataUri == null && (!appendMedia) ) {
            listener.clearSlides();
        }

        ensureSlideshow();
        listener.setSlideshow(mSlideshow);

        if (appendMedia) {
            msg = changeMediaForSlide(type, dataUri, listener);
            // The last slide is the one affected; with 3 slides the page is 2.
            affectedPage = mSlideshow.size() - 1;
        } else {
            msg = changeMedia(type, dataUri, listener);
            affectedPage = 0;
        }

        if (msg == 0) {    // success
            mAttachmentType = type;
        }

        // Recomputing from the slideshow replaces the type set above, so mAttachmentType reflects
        // the actual content rather than the requested type.
        updateAttachmentType();

        // After adding an image, the last slide's image is loaded now if it is not loaded yet,
        // after the last slide's image is released.
        if (mSlideshow != null && type == 1) {
            int size = mSlideshow.size();
            if (size > 0) {
                ImageModel model = mSlideshow.getSlide(size - 1).getImage();
                if (model != null && !model.isLoaded()) {
                    // Release the previous loaded bitmap.
                    releaseLastSlideMedia();
                    model.load((ResultCallback) null);
                }
            }
        }

        mMessageCallback.onSizeChanged(msg, affectedPage);

        // When nothing is attached and nothing was requested, the text length alone decides the
        // length bit.
        if (appendMedia || mAttachmentType != 0 || type != 0) {
            updateState(0x04, hasAttachment(), true);
        } else {
            // Check whether the text length requires the message to be converted to MMS
            int messageCount = SmsMessage.calculateLength(getText(), false)[0];
            if (!MmsConfig.isEnableMultipartSms()) {
                setSmsToMmsTextFlag(messageCount > 1, false);
            } else {
                int threshold = MmsConfig.getSmsToMmsTextThreshold();
                setSmsToMmsTextFlag(threshold > 0 && messageCount > threshold, false);
            }
        }

        return msg;
    }

    /**
     * Like setAttachment but aimed at a given page. A blocked uri returns -3 before any state
     * changes. Appending goes through changeMediaBundle, which reports both the result code and
     * the page actually affected.
     */
    public int setAttachmentAt(int type, Uri dataUri, boolean appendMedia, int affectedPage) {
        MmsLog.d(TAG, "setAttachment type=%d uri %s", type, dataUri);
        int msg;

        if (MessageUtils.isUriBlocked(mActivity, dataUri)) {
            return -3;
        }

        final ComposerEventListener listener = new ComposerEventListener(mActivity,
                mSlideshow);
        // Make sure mSlideshow is set up and has no changes pending.
        if (type == 0
                && mAttachmentType == 6 && mSlideshow != null
                && dataUri == null && (!appendMedia)) {
            listener.clearSlides();
        }

        ensureSlideshow();
        listener.setSlideshow(mSlideshow);

        if (appendMedia) {
            Bundle b = changeMediaBundle(type, dataUri, listener, affectedPage);
            // These keys must match the ones written by addMediaInternal and changeMediaBundle.
            msg = b.getInt("com.android.mms.data.WorkingMessage.AddMediaResult");
            affectedPage = b.getInt("com.android.mms.data.WorkingMessage.AddMediaAffectedPage");
        } else {
            msg = changeMediaAt(type, dataUri, listener, affectedPage);
        }

        if (msg == 0) { // success
            mAttachmentType = type;
        }

        updateAttachmentType();

        if (type == 1 && mSlideshow != null) {
            int size = mSlideshow.size();
            if (size > 0) {
                ImageModel model = mSlideshow.getSlide(size - 1).getImage();
                if (model != null && !model.isLoaded()) {
                    // Release the previous loaded bitmap.
                    releaseLastSlideMedia();
                    model.load((ResultCallback) null);
                }
            }
        }

        mMessageCallback.onSizeChanged(msg, affectedPage);

        if (appendMedia || mAttachmentType != 0
                || type != 0) {
            updateState(0x04, hasAttachment(), true);
        } else {
            // Check whether the text length requires the message to be converted to MMS
            int messageCount = SmsMessage.calculateLength(getText(), false)[0];
            if (!MmsConfig.isEnableMultipartSms()) {
                setSmsToMmsTextFlag(messageCount > 1, false);
            } else {
                int threshold = MmsConfig.getSmsToMmsTextThreshold();
                setSmsToMmsTextFlag(threshold > 0 && messageCount > threshold, false);
            }
        }
        return msg;
    }

    /**
     * Reads the vCard text of a contact uri. When a "lookup" segment exists, the segment after it
     * is the key and the text is read from the contacts vCard uri through readVCardText. Otherwise
     * the trailing id is used with VCardComposer, and every entry is concatenated. A null uri, a
     * failed init or any failed entry gives null.
     */
    public String readVCardFromUri(Uri uri, boolean toAttach) {
        String vCard;
        if (uri != null) {
            String lookupKey = "";
            boolean found = false;
            List<String> pathSegments = uri.getPathSegments();
            // For example, path segments ".../lookup/KEY/7" give the key KEY.
            for (int i = 0; i < pathSegments.size() && !found; i++) {
                if ("lookup".equals(pathSegments.get(i)) && i + 1 < pathSegments.size()) {
                    lookupKey = pathSegments.get(i + 1);
                    found = true;
                }
            }
            MmsLog.d(TAG, "lookupKey=" + lookupKey);
            if (TextUtils.isEmpty(lookupKey)) {
                MmsLog.d(TAG, "Use default method from ICS");
                try {
                    long contactId = ContentUris.parseId(uri);
                    VCardComposer composer = new VCardComposer(mActivity);
                    // Selects the single contact by _id; when init fails there is nothing to read.
                    if (!composer.init("_id=?", new String[] {Long.toString(contactId)})) {
                        return null;
                    }
                    vCard = null;
                    while (!composer.isAfterLast()) {
                        try {
                            if (vCard != null) {
                                vCard = vCard + composer.createOneEntry();
                            } else {
                                vCard = composer.createOneEntry();
                            }
                            MmsLog.v(TAG, "vcard:\n" + vCard);
                        } catch (Exception e) {
                            MmsLog.e(TAG, "Failed to read a contact: " + composer.getErrorReason());
                            return null;
                        }
                    }
                } catch (Exception e) {
                    MmsLog.e(TAG, "Failed to read a contact:");
                    e.printStackTrace();
                    return null;
                }
            } else {
                Uri vCardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                        lookupKey);
                MmsLog.d(TAG, "convert to new uri=" + vCardUri);
                vCard = readVCardText(vCardUri, toAttach);
                MmsLog.v(TAG, "vcard:\n" + vCard);
            }
        } else {
            vCard = null;
        }
        return vCard;
    }

    /**
     * Builds readable text for a vCard without attaching it, reading from a contacts share, a .vcf
     * file uri or a contact picker uri, with a provider file path as fallback. Entries are joined
     * by a blank line. The result is stored in mVCardContent and not added to the parts.
     */
    public void parseVCardContent(int type, Uri dataUri) {
        if (dataUri != null) {
            String vCardString = null;

            MmsLog.d(TAG, "dataUri=" + dataUri.toString());
            // The second path segment is encoded and then compared with the two contacts share
            // types.
            String mulType = Uri.encode(dataUri.getPathSegments().get(1));

            if ("as_vcard".equals(mulType) || "as_multi_vcard".equals(mulType)) {
                MmsLog.d(TAG, "we got vCard share file from contacts");
                // With toAttach false, readVCardText checks only a tenth of the text length
                // against the size limit.
                vCardString = readVCardText(dataUri, false);
            } else if (dataUri.getScheme().equals("file") &&
                    dataUri.toString().endsWith(".vcf")) {
                MmsLog.d(TAG, "we got vCard by share from file uri");
                vCardString = readVCardFile(dataUri);
            } else {
                MmsLog.d(TAG, "we attachment vCard by contact picker");
                vCardString = readVCardFromUri(dataUri, false);

                // Fallback: asks the content uri for its _data column and reads that path when it
                // names a .vcf file.
                if (TextUtils.isEmpty(vCardString)) {
                    // Try to find the vCard by the file path of the content uri
                    Cursor contact = MmsApp.getInstance().getContentResolver().query(dataUri,
                            null, null, null, null);

                    try {
                        MmsLog.d(TAG, "we attachment vCard by sharing a content uri from filemanager or other APP");
                        if (contact.moveToFirst()) {
                            String filePath = "file:/" + contact.getString(contact.getColumnIndexOrThrow("_data"));
                            MmsLog.d(TAG, "we get file path from media provider=" + filePath);
                            Uri fileUri = Uri.parse(filePath);
                            if (fileUri.getScheme().equals("file") &&
                                    fileUri.toString().endsWith(".vcf")) {
                                MmsLog.d(TAG, "we got vCard share file");
                                vCardString = readVCardFile(fileUri);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (contact != null) {
                            contact.close();
                        }
                    }
                }
            }

            // The empty string marks a uri that gave no text, while null is used for a missing
            // uri.
            if (TextUtils.isEmpty(vCardString)) {
                MmsLog.w(TAG, "vCard is null");
                mVCardContent = "";
            } else {
                ArrayList<VCardEntry> entries = mVCardParser.parseContacts(vCardString.getBytes());
                StringBuilder sb = new StringBuilder();
                if (entries != null) {
                    for (int i = 0; i < entries.size(); i++) {
                        VCardEntry entry = entries.get(i);
                        if (i > 0) {
                            sb.append("\n\n");
                        }
                        sb.append(getContactDisplayText(entry));
                    }
                }
                MmsLog.d(TAG, "parseVCardContent result = " + sb.toString());
                // The collector is emptied after the text is built, so these entries are not
                // carried into the next parse.
                mVCardParser.collector.entries.clear();
                mVCardContent = sb.toString();
            }
        } else {
            MmsLog.e(TAG, "setVCardContent dataUri is null");
            mVCardContent = null;
        }
    }

    /**
     * Loads the message's body, then queries its part rows for vCard content types or octet-stream
     * parts named *.vcf. Each match is located in the body by the content location in column 9,
     * added as a vCard part, and has its size checked and added. An ExceedMessageSizeException
     * from checkAndAddSize is not caught here, so it reaches the caller.
     */
    protected void loadVCardFromUri(Context context, Uri uri) {
        PduBody pduBody;
        try {
            pduBody = SlideshowModel.loadPduBody(context, uri);
            String extractMsgId = String.valueOf(ContentUris.parseId(uri));
            Uri newUri;
            newUri = Uri.parse("content://mms/" + extractMsgId + "/part");
            String[] proj = null;
            // Matches either the vCard content type or an octet-stream part whose name ends in
            // .vcf.
            String whereClause = "(ct = 'text/x-vCard' OR (ct = 'application/oct-stream' AND (name like '%.vcf')))";
            String sortOrder = null;
            Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
                    newUri, proj, whereClause, null, sortOrder);

            try {
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        for (int i = 0; i < c.getCount(); i++) {
                            // With a null projection, columns 3 and 9 are read by position as
                            // content type and content location.
                            if (c.getString(3).equalsIgnoreCase("text/x-vCard")
                                    || c.getString(3).equalsIgnoreCase("application/oct-stream")) {

                                MmsLog.d(TAG, "mVCardFilePartToAdd.add");
                                mVCardParts.add(new SlideElement(context, pduBody
                                        .getPartByContentLocation(c.getString(9))));

                                PduPart mVcfPart = mVCardParts.get(mVCardParts.size() - 1).getPart();
                                MmsLog.d(TAG, "loadvCardFromUri: vCard size: "
                                        + mVcfPart.getData().length);

                                if (mSlideshow != null) {
                                    // checkAndAddSize throws before addSize when the part would
                                    // exceed the limit, so the total is then left unchanged.
                                    mSlideshow.checkAndAddSize(mVcfPart.getData().length);
                                    mSlideshow.addSize(mVcfPart.getData().length);
                                    MmsLog.d(TAG, "loadvCardFromUri: mms total size: "
                                        + mSlideshow.getTotalSize());
                                }
                            }
                            c.moveToNext();
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } catch (MmsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs DeleteRowsTask on a new thread and returns at once; the caller gets no result.
     */
    protected void asyncDelete(Uri uri, String selection, String[] selectionArgs) {
        MmsLog.d(TAG, "asyncDelete %s where %s", uri, selection);
        new Thread(new DeleteRowsTask(this, uri, selection, selectionArgs),
                "WorkingMessage.asyncDelete").start();
    }

    /**
     * Sends an MMS in four phases. Under the busy flag it finds the thread, checks a single
     * recipient, creates an outbox row or reuses the draft uri, and checks the pending outbox
     * space. It then persists or updates the message and deletes the SMS draft, resizes it and
     * writes sub ids, and finally starts the transaction and reports back.
     */
    protected void sendMmsWorker(Conversation conv, Uri mmsUri, PduPersister persister,
            SlideshowModel slideshow, SendReq sendReq, boolean textOnly,
            ArrayList<SlideElement> vCardParts, ArrayList<SlideMedia> vCalendarParts) {
        boolean priv = conv.isPrivate();
        Cursor cursor = null;
        long threadId;
        boolean createNew;
        Uri preUri;
        boolean prepared = false;
        try {
            BusyStateManager.getInstance().setBusy(true);

            // Make sure we are still using the correct thread ID for our
            // recipient set.
            if (priv) {
                String address = conv.getRecipients().get(0).getNumber();
                threadId = MessageUtils.getOrCreateThreadIdForAddress(mActivity, address, priv);
            } else {
                threadId = conv.ensureThreadId();
            }

            MmsLog.d(TAG, "sendMmsWorker: update draft MMS message " + mmsUri
                    + " threadId: " + threadId + " toPrivBox: " + priv);
            String[] dests = conv.getRecipients().getNumbers(true);

            // A single recipient is checked again, and a changed number replaces the To header.
            if (dests.length == 1) {
                String newDes = Conversation.verifySingleRecipient(mActivity,
                        conv.getThreadId(), dests[0], priv);

                MmsLog.d(TAG, "sendMmsWorker: newAddress " + newDes
                        + " dests[0]: " + dests[0]);

                if (!newDes.equals(dests[0])) {
                    dests[0] = newDes;
                    // update sendReq
                    EncodedStringValue[] encodedNumbers = EncodedStringValue
                            .encodeStrings(dests);
                    if (encodedNumbers != null) {
                        MmsLog.d(TAG,
                                "sendMmsWorker: REPLACING number!!!");
                        sendReq.setTo(encodedNumbers);
                    }
                }
            }

            createNew = mmsUri == null;
            // Without a draft uri, an empty row is inserted into the outbox, private or regular,
            // and becomes the target that persistDraftMms fills.
            if (createNew) {
                // Create a new MMS message if one hasn't been made yet.
                ContentValues values = new ContentValues();
                values.put("msg_box", 4);
                values.put("thread_id", threadId);
                values.put("m_type", 128);
                // IMSI is stored with the row only when the feature is supported.
                if (MessageFeatures.isImsiSupported()) {
                    values.put("imsi", MessageUtils.getImsi(mSubId));
                }
                if (textOnly) {
                    values.put("text_only", 1);
                }
                Uri uriToInsert = priv ? MessageUtils.PRIVATE_MMS_OUTBOX_URI
                        : Mms.Outbox.CONTENT_URI;
                preUri = SqliteWrapper.insert(mActivity, mContentResolver,
                        uriToInsert, values);
            } else {
                preUri = mmsUri;
            }

            ActivityAnalytics.trackActivity(mActivity);

            // Adds the sizes in the regular outbox to those in the private outbox and compares
            // them with scale times the maximum message size. For example, with scale 4 and a 300
            // KB maximum, 900 KB plus 300 KB reaches the 1200 KB limit and the message is
            // rejected.
            cursor = SqliteWrapper.query(mActivity, mContentResolver,
                    Mms.Outbox.CONTENT_URI, ID_SIZE_PROJECTION, null, null, null);
            if (cursor != null) {
                long maxPendingSize = MmsConfig.getMaxSizeScaleForPendingMms()
                        * MmsConfig.getMaxMessageSize();
                long totalSize = 0;
                while (cursor.moveToNext()) {
                    totalSize += cursor.getLong(1);
                }

                if (totalSize + getPendingOutboxSize() >= maxPendingSize) {
                    // The pending MMS buffer is full: restore the discarded state and
                    // mark the message as failed.
                    unDiscard();
                    mMessageCallback.onDraftDiscarded();
                    moveToOutboxWithError(preUri);
                    return;
                }
            }
            // The busy flag is cleared in this finally only on an early exit; otherwise it stays
            // set until the persist phase's finally.
            prepared = true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (!prepared) {
                BusyStateManager.getInstance().setBusy(false);
            }
        }

        Uri sentUri;
        try {
            if (createNew) {
                sentUri = persistDraftMms(persister, sendReq, slideshow, preUri,
                        mActivity, null, vCardParts, vCalendarParts, priv);
                MmsLog.d(TAG, "preMmsUri = " + preUri + " mmsUri=" + sentUri);
                if (sentUri == null) {
                    MmsLog.w(TAG,
                            "sendMmsWorker create Draft MMS Message Fail, we stop sending process");

                    // When persisting fails, the new row is moved back to drafts, the composer is
                    // told the type is -1, and the recipients are refreshed. A simple slideshow
                    // also has its attachment removed.
                    unDiscard();

                    try {
                        if (priv) {
                            MessageMoveHelper.getInstance(mActivity).move(preUri,
                                    MessageUtils.PRIVATE_MMS_DRAFT_URI);
                        } else {
                            persister.move(preUri, Mms.Draft.CONTENT_URI);
                        }

                        if (slideshow.isSimple()) {
                            mMessageCallback.onMessageTypeChanged(-1);
                            removeAttachment(true);
                            mMessageCallback.onRecipientsChanged();
                            return;
                        }
                        mMessageCallback.onMessageTypeChanged(-1);
                        mMessageCallback.onRecipientsChanged();
                        return;
                    } catch (MmsException e) {
                        MmsLog.e(TAG,
                                "Failed to move message to draft and mark as error: "
                                        + sentUri, e);
                        return;
                    } catch (Exception e) {
                        MmsLog.e(TAG,
                                "Failed to move message to draft and mark as error: "
                                        + sentUri, e);
                        e.printStackTrace();
                        return;
                    }
                }
            } else {
                // Set while an existing draft is updated; it is reset after the send attempt or on
                // error.
                mSendingThreadId = threadId;
                updateDraftMms(preUri, persister, slideshow, sendReq, null, vCardParts,
                        vCalendarParts);
                sentUri = preUri;
            }

            // The thread's SMS draft is deleted once the MMS is stored, so the thread does not
            // keep both.
            deleteDraftSms(threadId, priv);
        } finally {
            BusyStateManager.getInstance().setBusy(false);
        }

        // -2: message size exceeded
        int err = -2;
        try {
            // resize shrinks the stored message to fit; if it cannot, the size exception leaves
            // err at -2.
            slideshow.resize(sentUri);

            ContentValues values = new ContentValues(3);
            ContentValues subValues;
            // The sub id comes from mSubId when several SIMs are on, otherwise from the default
            // data phone; the row is updated only when setSubId returned values.
            if (MessageUtils.isMultiSimEnabled()) {
                subValues = MessageUtils.setSubId(values, mSubId);
            } else {
                subValues = MessageUtils.setSubId(values, MessageUtils.getDefaultDataPhoneId());
            }

            if (subValues != null && subValues.size() > 0) {
                SqliteWrapper.update(mActivity, mContentResolver, sentUri, subValues, null,
                        null);
            }
            err = 0;
        } catch (ExceedMessageSizeException e) {
            // err keeps the size exceeded code
        } catch (MmsException e) {
            err = -1;
        } catch (Exception e) {
            MmsLog.e(TAG, "we have unknow exception " + e);
            e.printStackTrace();
            err = -1;
        }

        // On failure the message is moved to the outbox with an error and the composer gets the
        // error code.
        if (err != 0) {
            moveToOutboxWithError(sentUri);
            mMessageCallback.onMessageTypeChanged(err);
            mSendingThreadId = -1;
            return;
        }

        mMessageCallback.onDraftSaved();

        ContentValues valuesWithDualSimColumns = new ContentValues(3);
        ContentValues subValues;
        if (MessageUtils.isMultiSimEnabled()) {
            // The dual SIM row is written only when IMSI is not supported, because otherwise the
            // IMSI was already stored with the row.
            if (!MessageFeatures.isImsiSupported()) {
                // Insert the Dualsim columns into the database
                DualSimDatabaseHelper.getInstance(MmsApp.getInstance().getApplicationContext())
                        .insertMessage(Long.parseLong(sentUri.getLastPathSegment()),
                                threadId, 1, priv, mSubId, MessageUtils.getSubIdForSlot(mSubId),
                                MessageUtils.getImsi(mSubId));
            }

            subValues = MessageUtils.setSubId(valuesWithDualSimColumns, mSubId);
        } else {
            subValues = MessageUtils.setSubId(valuesWithDualSimColumns,
                    MessageUtils.getDefaultDataPhoneId());
        }
        if (subValues != null && subValues.size() > 0) {
            SqliteWrapper.update(mActivity, mContentResolver,
                    sentUri, subValues, null, null);
        }

        // If the transaction does not pass its initial checks, send returns false and the row is
        // deleted so no stale outgoing message remains.
        SendTransaction transaction = new MmsSendTransaction(mActivity, sentUri,
                slideshow.getTotalSize(), mSubId);
        try {
            if (!transaction.send(threadId))  {
                // The transaction fails to pass through initial requirements, delete the
                // sending message
                SqliteWrapper.delete(mActivity, mContentResolver, sentUri, null, null);
            }
            mSendingThreadId = -1;
            // Enforce send message limit
            MessageDeleteLimit.getMmsInstance().enforceLimit(mActivity, threadId);
        } catch (Exception e) {
            mSendingThreadId = -1;
            MmsLog.e(TAG, "Failed to send message: " + sentUri + ", threadId=" + threadId, e);
        }
        // Runs after both success and failure: the composer is told, the widget refreshes, and the
        // draft cache folder is deleted on another thread.
        mMessageCallback.onSendingStateChanged(priv);
        WidgetUpdater.update(mActivity);
        notifyMessageSent();
    }

    /**
     * Resolves the thread and then either sends or refuses. A regular conversation whose thread
     * changed, or whose recipients differ from the non-empty ones shown in the window, is only
     * logged and not sent. Otherwise the SMS is sent and the thread's SMS draft deleted.
     */
    protected void preSendSmsWorker(Conversation conv, String msgText,
            String recipientsInUI) {
        boolean priv = conv.isPrivate();
        ActivityAnalytics.trackActivity(mActivity);
        mMessageCallback.onDraftSaved();

        long origThreadId = conv.getThreadId();
        long threadId;
        if (priv) {
            threadId = MessageUtils.getOrCreateThreadIdForAddress(mActivity,
                    conv.getRecipients().get(0).getNumber(), priv);
        } else {
            threadId = conv.ensureThreadId();
        }
        String semiSepRecipients = conv.getRecipients().serialize();

        // && binds tighter than ||, so either test can refuse. For example, an original thread of
        // 0 with a new thread 12 and matching recipients goes on to send.
        if (!priv && (origThreadId != 0 && origThreadId != threadId
                || !semiSepRecipients.equals(recipientsInUI) && !TextUtils.isEmpty(recipientsInUI))) {
            String msg;
            if (origThreadId != 0 && origThreadId != threadId) {
                msg = "WorkingMessage.preSendSmsWorker threadId changed or recipients changed. origThreadId: "
                        + origThreadId + " new threadId: " + threadId
                        + " also mConversation.getThreadId(): " + mConversation.getThreadId();
            } else {
                msg = "Recipients in window: \"" + MessageUtils.formatAddress(recipientsInUI)
                        + "\" differ from recipients from conv: \""
                        + MessageUtils.formatAddress(semiSepRecipients) + "\"";
            }
            MmsLog.w(TAG, msg);
            MmsLog.logWarning(msg, mActivity);
        } else {
            sendSmsWorker(msgText, semiSepRecipients, threadId, priv);
            deleteDraftSms(threadId, priv);
        }
    }

    protected void asyncUpdateDraftSms(Conversation conv, String contents, boolean toVoiceMessage) {
        MmsLog.d(TAG, "asyncUpdateDraftSmsMessage tid=%d, contents=\"%s\"",
                conv.getThreadId(), contents);
        // toVoiceMessage is not used
        new Thread(new DraftTextUpdater(this, conv, contents),
                "WorkingMessage.asyncUpdateDraftSmsMessage").start();
    }

    /**
     * For a private conversation, the part streams are opened on the calling thread and handed to
     * DraftMmsUpdater; otherwise null is passed. The write runs on a new thread.
     */
    protected void asyncUpdateDraftMms(Conversation conv, boolean hasReallySavedDraft, long preThreadId, boolean isPriv) {
        MmsLog.d(TAG, "asyncUpdateDraftMmsMessage conv=%s mMessageUri=%s",
                conv, mMessageUri);
        HashMap<Uri, InputStream> updateSaveState = null;
        if (isPriv) {
            updateSaveState = mSlideshow.openPartStreams(mContentResolver);
        }
        new Thread(new DraftMmsUpdater(this, conv, updateSaveState, hasReallySavedDraft, preThreadId),
                "WorkingMessage.asyncUpdateDraftMmsMessage").start();
    }

    /**
     * Any non-null subject, even an empty one, sets the subject bit; clearSubject is what removes
     * a blank one.
     */
    public void setSubject(CharSequence s, boolean notify) {
        mSubject = s;
        updateState(0x02, (s != null), notify);
    }

    /**
     * Replaces the list with a single vCard element holding these bytes, so only one vCard is
     * kept.
     */
    protected void setVCardPart(String data, Uri dataUri, Context context) {
        mVCardRemoved = true;
        mVCardParts.clear();
        mVCardParts.add(new SlideElement(context, "text/x-vCard", "", dataUri, data.getBytes()));
    }

    /**
     * Sends through SendMessageBase on the calling thread; a failure is logged, and the composer
     * and widget are updated either way.
     */
    protected void sendSmsWorker(String msgText, String semiSepRecipients, long threadId,
            boolean isPriv) {
        // Recipients come from serialize(), which separates them with ';'.
        String[] dests = TextUtils.split(semiSepRecipients, ";");

        MmsLog.d("Mms:transaction", "sendSmsWorker sending message: recipients=" +
                semiSepRecipients + ", threadId=" + threadId);

        SendTransaction transaction = new SendMessageBase(mActivity, dests,
                msgText, threadId, mSubId, isPriv);
        try {
            transaction.send(threadId);
            MessageDeleteLimit.getSmsInstance().enforceLimit(mActivity, threadId);
        } catch (Exception e) {
            MmsLog.e(TAG, "Failed to send SMS message, threadId=" + threadId , e);
        }
        mMessageCallback.onSendingStateChanged(isPriv);
        WidgetUpdater.update(mActivity);
    }

    /**
     * Converts the message to MMS when an email gateway is configured and an email
     * recipient together with the text doesn't fit in a single SMS.
     */
    protected boolean preSendSmsWorkerCheck(Conversation conv, String msgTxt) {
        if (MmsConfig.getEmailGatewayNumber() != null) {
            String[] dests = conv.getRecipients().getNumbers(false);
            for (int i = 0; i < dests.length; i++) {
                if ((Mms.isEmailAddress(dests[i]) || MessageUtils.isEmailGatewayAddress(dests[i]))
                        && SmsMessage.calculateLength(dests[i] + " " + msgTxt, false)[0] > 1) {
                    updateState(0x01, true, true);
                    ensureSlideshow();
                    syncTextToSlideshow();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends media on a new slide, except when the slideshow has exactly one slide that is not
     * simple, in which case the media goes onto that slide. If appendSlide fails, 0 is returned
     * and nothing changes. A failed add removes the slide it created.
     */
    protected int changeMediaForSlide(int type, Uri dataUri, ComposerEventListener listener) {
        boolean addSlide = true;
        int msg = 0;
        if (type != 0) {
            // For example, a single slide that already holds an image is not simple, so the new
            // media is added to it instead of to a new slide.
            if (mSlideshow.size() == 1 && !mSlideshow.isSimple()) {
                addSlide = false;
            }
            if (!addSlide || listener.appendSlide()) {
                int slideNum = mSlideshow.size() - 1;
                MmsLog.d(TAG, "uri=" + dataUri + "slideNum=" + slideNum);
                msg = changeMediaInternal(type, dataUri, slideNum, listener);
                // Remove the slide added for the media when adding failed
                if (msg != 0 && addSlide) {
                    listener.removeSlideAt(slideNum);
                }
            }
        }
        return msg;
    }

    protected Bundle addMediaInternal(int type, Uri dataUri, int affectedPage,
            ComposerEventListener listener) {
        // Type 7 inserts an empty slide, and an unknown type gives -3. When an exception is thrown
        // the page stays -1, because page is assigned only after the add returns. -7 is the
        // default error and stays for "can't add slide anymore"; -8 means there was no slideshow.
        int error = -7;
        int msg = 0;
        int page = -1;
        try {
            if (type == 1) {
                affectedPage = listener.addImageAt(affectedPage, dataUri);
            } else if (type == 2) {
                affectedPage = listener.addVideoAt(affectedPage, dataUri);
            } else if (type == 3) {
                affectedPage = listener.addAudioAt(affectedPage, dataUri);
            } else if (type == 7) {
                if (listener.insertSlide(affectedPage)) {
                    msg = 0;
                } else {
                    affectedPage = -1;
                    msg = -7;
                }
            } else {
                affectedPage = -1;
                msg = -3;
            }
            page = affectedPage;
        } catch (MmsException e) {
            MmsLog.e(TAG, "internalChangeMedia MmsException:" + e.getLocalizedMessage());
            if ("Violate creation mode warning".equals(e.getLocalizedMessage())) {
                error = -5;
            } else if ("Violate creation mode restricted".equals(e.getLocalizedMessage())) {
                error = -6;
            } else if (!"can't add slide anymore".equals(e.getLocalizedMessage())) {
                error = -1;
            }
            msg = error;
        } catch (UnsupportContentTypeException e) {
            MmsLog.e(TAG, "internalChangeMedia UnsupportContentTypeException:"
                    + e.getLocalizedMessage());
            msg = -3;
        } catch (ExceedMessageSizeException e) {
            MmsLog.e(TAG, "internalChangeMedia ExceedMessageSizeException:"
                    + e.getLocalizedMessage());
            msg = -2;
        } catch (ResolutionException e) {
            MmsLog.e(TAG, "internalChangeMedia MESSAGE_SIZE_EXCEEDED:"
                    + e.getLocalizedMessage());
            msg = -4;
        } catch (NullSlideshowModelException e) {
            MmsLog.e(TAG, "internalAddMedia NullSlideshowModelException:"
                    + e.getLocalizedMessage());
            msg = -8;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("com.android.mms.data.WorkingMessage.AddMediaResult", msg);
        bundle.putInt("com.android.mms.data.WorkingMessage.AddMediaAffectedPage", page);
        return bundle;
    }

    protected Bundle changeMediaBundle(int type, Uri dataUri, ComposerEventListener listener,
            int affectedPage) {
        Bundle bundle;
        // Type 0 reports success on no page without touching the slideshow.
        if (type == 0) {
            bundle = new Bundle();
            bundle.putInt("com.android.mms.data.WorkingMessage.AddMediaResult", 0);
            bundle.putInt("com.android.mms.data.WorkingMessage.AddMediaAffectedPage", -1);
        } else {
            bundle = addMediaInternal(type, dataUri, affectedPage, listener);
        }
        return bundle;
    }

    /**
     * Reads contact vCard text in 4096-byte chunks after checking the contact count. After each
     * chunk the cumulative length is checked against the size limit: the full length when
     * attaching, a tenth of it for preview. For example, 50000 characters check 50000 or 5000.
     * Going over the limit notifies the UI and returns null.
     */
    protected String readVCardText(Uri dataUri, boolean toAttach) {
        if (!isContactCountAllowed(dataUri)) {
            return null;
        }

        InputStream reader = null;
        try {
            reader = mActivity.getContentResolver().openInputStream(dataUri);
            byte[] data = new byte[4096];
            int count;

            StringBuffer stringBuffer = new StringBuffer();

            while ((count = reader.read(data)) != -1) {
                // Each chunk is decoded with the default charset on its own.
                String parstText = new String(data, 0, count);
                stringBuffer.append(parstText);
                if (mSlideshow != null) {
                    int vCardSize = toAttach ? stringBuffer.length()
                            : (stringBuffer.length() / 10);
                    try {
                        mSlideshow.checkAndAddSize(vCardSize);
                        MmsLog.d(TAG,"checkMessageSize isVCard= " + toAttach+ ", stringBuffer length= " + vCardSize);
                    } catch (ExceedMessageSizeException e) {
                        MmsLog.d(TAG,"isVCard= " + toAttach+", stringBuffer length= " + vCardSize);
                        MmsLog.w("MMS_vCard_ERROR", "createVcardByExport MESSAGE_SIZE_EXCEEDED");
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new ContactAttachFailureNotifier(this, toAttach));
                        }
                        return null;
                    }
                }

            }
            return stringBuffer.toString();
        } catch (Exception e) {
            MmsLog.e(TAG, "Failed to read a contact:");
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore exception
                }
            }
        }
    }

    /**
     * Attaches a vCard, reading it from the same sources as parseVCardContent but checking the
     * full size. The text becomes the single vCard part, and its size is checked and added to the
     * slideshow. If it does not fit, the part is removed without subtracting its size. A null uri
     * removes the current vCard and subtracts its size. The type, the attachment bit and the size
     * callback are then refreshed.
     */
    public void setVCardAttachment(int type, Uri dataUri) {
        if (dataUri != null) {
            String vCardString = null;

            MmsLog.d(TAG, "dataUri=" + dataUri.toString());
            String mulType = Uri.encode(dataUri.getPathSegments().get(1));

            if ("as_vcard".equals(mulType) || "as_multi_vcard".equals(mulType)) {
                // we got vCard share file from contacts
                MmsLog.d(TAG, "we got vCard share file from contacts");
                vCardString = readVCardText(dataUri, true);
            } else if (dataUri.getScheme().equals("file") &&
                    dataUri.toString().endsWith(".vcf")) {
                // we got vCard by share from file uri
                MmsLog.d(TAG, "we got vCard by share from file uri");
                vCardString = readVCardFile(dataUri);
            } else {
                // we attachment vCard by contact picker
                MmsLog.d(TAG, "we attachment vCard by contact picker");
                vCardString = readVCardFromUri(dataUri, true);

                Context context = MmsApp.getInstance();
                if (TextUtils.isEmpty(vCardString)) {
                    // We can't find contact uri by this uri, try to find by file path
                    Cursor contact = context.getContentResolver().query(dataUri, null, null, null, null);

                    try {
                        // we attachment vCard by sharing a content uri from filemanager or APP
                        MmsLog.d(TAG, "we attachment vCard by sharing a content uri from filemanager or other APP");
                        if (contact.moveToFirst()) {
                            String filePath = "file:/" + contact.getString(contact.getColumnIndexOrThrow("_data"));
                            MmsLog.d(TAG, "we get file path from media provider=" + filePath);
                            Uri fileUri = Uri.parse(filePath);
                            if (fileUri.getScheme().equals("file") &&
                                    fileUri.toString().endsWith(".vcf")) {
                                // we got vCard by from uri that get from media provider
                                MmsLog.d(TAG, "we got vCard share file");
                                vCardString = readVCardFile(fileUri);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (contact != null) {
                            contact.close();
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(vCardString)) {
                MmsLog.w(TAG, "vCard is null");
                return;
            }

            setVCardPart(vCardString, dataUri, mActivity);

            try {
                ensureSlideshow();
                // setVCardPart left exactly one element, so the index is 0 and index 0 is used.
                int last_mVcfPartToAdd_position = mVCardParts.size() - 1;
                MmsLog.v("MMS_vCard_last_mVcfPartToAdd_position",
                        String.valueOf(last_mVcfPartToAdd_position));
                if (last_mVcfPartToAdd_position >= 0) {

                    PduPart mVcfPart = mVCardParts.get(0).getPart();
                    MmsLog.v("MMS_vCard_carrier_size", String.valueOf(mVcfPart.getData().length));

                    if (mSlideshow != null) {
                        MmsLog.v("MMS_vCard_total_size", String.valueOf(mSlideshow.getTotalSize()));
                        mSlideshow.checkAndAddSize(mVcfPart.getData().length);
                        mSlideshow.addSize(mVcfPart.getData().length);
                        MmsLog.v("MMS_vCard_total_size", String.valueOf(mSlideshow.getTotalSize()));
                    }
                }
                mAttachmentType = type;
            } catch (ExceedMessageSizeException e) {
                MmsLog.w("MMS_vCard_ERROR", "MESSAGE_SIZE_EXCEEDED");
                if (mActivity != null) {
                    mActivity.runOnUiThread(new VcardAttachFailureDialog(this));
                }
                removeVCardPduPart(false);
            }
        } else {
            removeVCardPduPart(true);
            MmsLog.e(TAG, "setVCardAttachment, error remove vCardPduPart");
        }

        updateAttachmentType();

        updateState(0x04, hasAttachment(), true);

        mMessageCallback.onSizeChanged(0, -1);
    }

    /**
     * Sets or clears bits. If FORCE_MMS is the only bit left after other bits were set before, all
     * bits are cleared. For example, going from 0x14 and clearing 0x04 leaves 0x10 and then 0.
     * With notify, the composer hears about 0 to nonzero (to MMS) and nonzero to 0 (to SMS)
     * changes only.
     */
    protected void updateState(int state, boolean on, boolean notify) {
        if (!mStateEnabled) {
            return;
        }

        int oldState = mStateFlags;

        if (on) {
            mStateFlags |= state;
        } else {
            mStateFlags &= ~state;
        }

        // FORCE_MMS alone is cleared when it was combined with other states before
        if (mStateFlags == 0x10 && (oldState & ~0x10) > 0) {
            mStateFlags = 0;
        }

        if (notify) {
            if (oldState == 0 && (mStateFlags != 0)) {
                MmsLog.d(TAG, "updateState: Convert to MMS");
                mMessageCallback.onAttachmentStateChanged(true);
            } else if ((oldState != 0) && (mStateFlags == 0)) {
                MmsLog.d(TAG, "updateState: Convert to SMS");
                mMessageCallback.onAttachmentStateChanged(false);
            }
        }

        // The first value logged is the bit being changed, not the old flags.
        MmsLog.d(TAG, "updateState oldState: " + stateToString(state) + " nowState="
                + stateToString(mStateFlags));

        if (oldState != mStateFlags) {
            MmsLog.d(TAG, "updateState: %s%s = %s",
                (on ? "+" : "-"),
                    stateToString(state),
                    stateToString(mStateFlags));
        } else {
            MmsLog.d(TAG, "updateState same state: %s%s = %s",
                    (on ? "+" : "-"),
                            stateToString(state),
                            stateToString(mStateFlags));
        }
    }

    /**
     * Deletes draft-type SMS rows of the thread on the calling thread.
     */
    protected void deleteDraftSms(long threadId, boolean priv) {
        SqliteWrapper.delete(mActivity, mContentResolver,
                ContentUris.withAppendedId(priv ?
                MessageUtils.PRIVATE_SMS_CONVERSATIONS_URI : Sms.Conversations.CONTENT_URI,
                threadId), Sms.TYPE + "=" + Sms.MESSAGE_TYPE_DRAFT, null);
    }

    /**
     * The vCalendar counterpart of loadVCardFromUri: parts with the vCalendar type or octet-stream
     * parts named *.vcs are added and their sizes counted.
     */
    protected void loadVCalendarFromUri(Context context, Uri uri) {
        PduBody pduBody;

        try {
            pduBody = SlideshowModel.loadPduBody(context, uri);
            String extractMsgId = String.valueOf(ContentUris.parseId(uri));
            Uri newUri;
            newUri = Uri.parse("content://mms/" + extractMsgId + "/part");

            String[] proj = null;
            String whereClause = "(ct = 'text/x-vCalendar' OR (ct = 'application/oct-stream' AND (name like '%.vcs')))";
            String sortOrder = null;

            Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
                    newUri, proj, whereClause, null, sortOrder);
            try {
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        for (int i = 0; i < c.getCount(); i++) {
                            if (c.getString(3).equalsIgnoreCase("text/x-vCalendar")
                                    || c.getString(3).equalsIgnoreCase("application/oct-stream")) {
                                mVCalendarParts.add(new SlideMedia(context, pduBody
                                        .getPartByContentLocation(c.getString(9))));
                                // Store the size of the vCalendar attachment
                                PduPart mVcsPart = mVCalendarParts.get(mVCalendarParts.size() - 1).getPart();
                                MmsLog.d(TAG, "loadvCalendarFromUri: vCalendar size: "
                                        + mVcsPart.getData().length);

                                if (mSlideshow != null) {
                                    mSlideshow.checkAndAddSize(mVcsPart.getData().length);
                                    mSlideshow.addSize(mVcsPart.getData().length);
                                    MmsLog.d(TAG, "loadvCalendarFromUri: mms total size: "
                                            + mSlideshow.getTotalSize());
                                }
                            }
                            c.moveToNext();
                        }
                    }
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (MmsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a non-blank subject, and either the draft uri or, when there is none, non-blank text;
     * restoreState reloads the text from the uri.
     */
    public void saveState(Bundle bundle) {
        if (hasSubject()) {
            bundle.putString("subject", mSubject.toString());
        }
        if (mMessageUri != null) {
            bundle.putParcelable("msg_uri", mMessageUri);
        } else if (hasText()) {
            bundle.putString("sms_body", mText.toString());
        }
    }

    /**
     * Does nothing for a thread id of 0 or less. Otherwise inserts a draft SMS row with the body,
     * deletes the thread's MMS draft and forgets the MMS uri.
     */
    protected void updateDraftSms(Conversation conv, String contents) {
        long threadId = conv.getThreadId();
        MmsLog.d(TAG, "updateDraftSmsMessage tid=%d, contents=\"%s\"",
                threadId, contents);

        if (threadId <= 0) {
            return;
        }

        Uri uri2send = conv.isPrivate() ? MessageUtils.PRIVATE_SMS_URI
                : Sms.CONTENT_URI;
        ContentValues values = new ContentValues(3);
        values.put(Sms.THREAD_ID, threadId);
        values.put(Sms.BODY, contents);
        values.put(Sms.TYPE, Sms.MESSAGE_TYPE_DRAFT);
        SqliteWrapper.insert(mActivity, mContentResolver, uri2send, values);
        // Clean the conversation's MMS draft, too!
        deleteMmsDraft(conv);
        mMessageUri = null;
    }

    public void clearConversation(Conversation conv, boolean hasReallySavedDraft) {
        conv.setHasDraft(false);
        // The thread id is cleared only when a draft was really saved and no unblocked messages
        // remain; for example, 5 messages of which 5 are blocked gives 0.
        if (hasReallySavedDraft && conv.getMessageCount() - conv.getBlockMessageCount() == 0) {
            MmsLog.d(TAG, "clearConversation calling clearThreadId");
            conv.clearThreadId();
        }
    }

    /**
     * The text is taken from the new slideshow, so mText follows it when it has one slide with
     * text.
     */
    public void setSlideshow(SlideshowModel slideShow) {
        MmsLog.d(TAG, "setSlideshow=" + slideShow);
        mSlideshow = slideShow;

        if (mSlideshow != null) {
            syncTextFromSlideshow();
        }
    }

    /**
     * Replaces the list with one vCalendar element holding these bytes.
     */
    protected void setVCalendarPart(String data, Uri dataUri, Context context) {
        mVCardRemoved = true;
        mVCalendarParts.clear();
        mVCalendarParts.add(new SlideMedia(context, "text/x-vCalendar", "", dataUri, data
            .getBytes()));
    }

    /**
     * Removes the media of the given type on a page, or the whole slide for type 7. Types 4 and 5
     * are only logged. One slide is kept, then the type and attachment bit are recomputed, and
     * with apply the size is reported.
     */
    public void removeAttachmentOfType(boolean apply, int affectedPage, int type) {
        MmsLog.d(TAG, "removeAttachment notify=" + apply + " page=" + affectedPage + " type=" + type);

        clearSlideImageCache(mSlideshow);

        final ComposerEventListener listener = new ComposerEventListener(mActivity,
                mSlideshow);
        // The codes of the focused media: 0 text, 1 image, 2 video, 3 audio, and 7 a whole slide;
        // vCard and vCalendar have their own removal methods.
        switch (type) {
            case 0:
                listener.removeText(affectedPage);
                break;
            case 1:
                listener.removeImage(affectedPage);
                break;
            case 2:
                listener.removeVideo(affectedPage);
                break;
            case 3:
                listener.removeAudio(affectedPage);
                break;
            case 4:
                MmsLog.w(TAG, "We should use removeVcardAttachment");
                break;
            case 5:
                MmsLog.w(TAG, "We should use removeVcalendarAttachment");
                break;
            case 7:
                listener.removeSlideAt(affectedPage);
                break;
            default:
                break;
        }

        // Keep one slide in the slideshow
        if (mSlideshow != null && mSlideshow.isEmpty()) {
            listener.insertSlide(0);
        }

        updateAttachmentType();
        updateState(0x04, hasAttachment(), apply);

        if (apply) {
            mMessageCallback.onSizeChanged(0, affectedPage);
        }
    }

    /**
     * Saves the draft in the background. A discarded message is skipped and a missing conversation
     * throws. MMS goes through DraftMmsUpdater when there is MMS content; otherwise non-blank text
     * that is not just the signature is saved as an SMS draft. Blank or signature-only text
     * deletes any MMS draft.
     */
    public void saveDraft(boolean isStopping, boolean isPriv) {
        if (mDiscarded) {
            MmsLog.w(TAG, "saveDraft mDiscarded: " + mDiscarded + " mConversation: " + mConversation
                    + " skipping saving draft and bailing");
            return;
        }
        if (mConversation == null) {
            throw new IllegalStateException("saveDraft() called with no conversation");
        }
        MmsLog.d(TAG, "saveDraft for mConversation " + mConversation);
        MmsApp.setIsSaving(true);

        // The old thread id is kept only when the conversation has a draft that was saved as MMS;
        // otherwise it is -1.
        long origThreadId = mConversation.hasDraft() && mDraftSavedInMms ?
                mConversation.getThreadId() : -1L;
        prepareForSave(false);
        // With MMS flags but no MMS content, such as 0x20 alone with blank text, nothing is saved.
        if (hasMmsFlags()) {
            if (hasMmsContent()) {
                asyncUpdateDraftMms(mConversation, isStopping, origThreadId, isPriv);
                mDraftSavedInMms = true;
            }
        } else {
            if (hasText()) {
                String draftText = mText.toString();
                if ((!TextUtils.isEmpty(draftText))
                        && !MessageUtils.isSignature(mActivity, draftText)) {
                    asyncUpdateDraftSms(mConversation, draftText, isStopping);
                    mDraftSavedInSms = true;
                    return;
                } else {
                    deleteMmsDraft(mConversation);
                    mMessageUri = null;
                    // The MMS drafts of the earlier thread are also deleted when that thread is
                    // known.
                    if (origThreadId != -1L) {
                        deleteDraftThread(origThreadId);
                    }
                }
            } else {
                MmsLog.w(TAG, "saveDraft: isStopping = " + isStopping + ", mText = " + mText);
            }
        }
    }

    /**
     * Attaches a vCalendar from a file. The path is built as in readVCardFile and forced to end in
     * .vcs, then made canonical and rejected if it is inside the app data dir. The file is read
     * whole, and in finally it is deleted once vcsPath holds its path. A read failure shows a
     * toast and returns, while a size overflow shows a notice and removes the part.
     */
    public void setVCalendarAttachment(int type, Uri dataUri) {
        if (dataUri != null) {
            MmsLog.d("MMS_vCal_selected", dataUri.toString());
            MmsLog.d("MMS_vCal_selected", dataUri.getPath().toString());
            // Path of the .vcs file, deleted once it has been read
            String vcsPath = "";
            String f = "";
            try {
                String path;
                if (dataUri.toString().indexOf("file:/") == 0) {
                    path = dataUri.getPath();
                    if (!TextUtils.isEmpty(dataUri.getAuthority().toString())) {
                        path = "/" + dataUri.getAuthority().toString() + path;
                    }
                } else {
                    path = dataUri.getPath();
                }

                // Every ".vcs" is removed and one is appended; "/x/ev.vcs" and "/x/ev" both become
                // "/x/ev.vcs".
                path = path.replace(".vcs", "");
                path += ".vcs";
                MmsLog.d("MMS_vCal_selected dir:", path);
                File file = new File(path).getCanonicalFile();
                if (isInAppDataDir(file)) {
                    throw new IOException("vCalendar file is inside the application data directory");
                }
                // vcsPath is set only after the data-dir check, so a rejected file is not deleted
                // in finally.
                vcsPath = file.getPath();
                long buffersize = file.length();
                MmsLog.d("MMS_vCal_selected", "buffersize:" + buffersize);
                byte[] bytes = new byte[(int) buffersize];

                FileInputStream is = new FileInputStream(file);
                is.read(bytes);
                f = new String(bytes);
                is.close();
            } catch (IOException ex) {
                if (mActivity != null) {
                    String str = mActivity.getResources().
                            getQuantityString(R.plurals.add_invalid_contact_error, 1);
                    mActivity.runOnUiThread(new ToastMessageShower(this, str));
                }
                return;
            } finally {
                File file = new File(vcsPath);
                boolean exists = file.exists();
                MmsLog.d(TAG, "setVCalendarAttachment(): " + vcsPath + " existed=" + exists);
                if (exists == true) {
                    boolean delresult = file.delete();
                    MmsLog.d(TAG, "setVCalendarAttachment(): delete result=" + delresult);
                }
            }

            if (TextUtils.isEmpty(f)) {
                MmsLog.w(TAG, "vCalendar is null");
                return;
            }

            setVCalendarPart(f, dataUri, mActivity);

            try {
                if (mSlideshow != null) {
                }
                ensureSlideshow();
                int last_mVcsPartToAdd_position = mVCalendarParts.size() - 1;
                MmsLog.v("MMS_vCalendar_last_mVcsPartToAdd_position",
                        String.valueOf(last_mVcsPartToAdd_position));
                if (last_mVcsPartToAdd_position >= 0) {
                    PduPart mVcfPart = mVCalendarParts.get(0).getPart();

                    MmsLog.v("MMS_vCalendar_carrier_size",
                            String.valueOf(mVcfPart.getData().length));
                    if (mSlideshow != null) {
                        MmsLog.v("MMS_vCalendar_total_size",
                                String.valueOf(mSlideshow.getTotalSize()));
                        mSlideshow.checkAndAddSize(mVcfPart.getData().length);
                        mSlideshow.addSize(mVcfPart.getData().length);
                        MmsLog.v("MMS_vCalendar_total_size",
                                String.valueOf(mSlideshow.getTotalSize()));
                    }
                }
                mAttachmentType = type;
            } catch (ExceedMessageSizeException e) {
                MmsLog.w("MMS_vCalendar_ERROR", "MESSAGE_SIZE_EXCEEDED");
                if (mActivity != null) {
                    mActivity.runOnUiThread(new CalendarAttachFailureNotifier(this));
                }
                removeVCalendarPduPart(false);
            }
        } else {
            removeVCalendarPduPart(true);
            MmsLog.e(TAG, "setVCardAttachment, error remove VCalendarPduPart");
        }

        updateAttachmentType();

        updateState(0x04, hasAttachment(), true);

        mMessageCallback.onSizeChanged(0, -1);
    }

    /**
     * The subject is restored without notify, and a null subject clears its bit. A saved uri
     * reloads the whole draft; otherwise the text comes from the bundle and may be null.
     */
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            String subject = bundle.getString("subject");
            setSubject(subject, false);
            Uri uri = (Uri) bundle.getParcelable("msg_uri");
            if (uri != null) {
                loadFromUri(uri);
            } else {
                mText = bundle.getString("sms_body");
            }
        }
    }

    /**
     * Same thread test as clearConversation, then a thread id is made again, which gives a fresh
     * thread when the old one was cleared.
     */
    protected void cleanUpConversation(Conversation conv, boolean hasReallySavedDraft) {
        if (hasReallySavedDraft && conv.getMessageCount() - conv.getBlockMessageCount() == 0) {
            conv.clearThreadId();
        }
        conv.ensureThreadId();
    }

    /**
     * When an email gateway is set, this never sets the recipients bit; preSendSmsWorkerCheck
     * decides at send time instead.
     */
    public void updateRecipientsMmsFlag(boolean requiresMms, boolean showToast) {
        if (MmsConfig.getEmailGatewayNumber() != null) {
            updateState(0x01, false, showToast);
        } else {
            updateState(0x01, requiresMms, showToast);
        }
    }

    /**
     * The multiple-recipients bit is set only when group MMS is enabled in preferences.
     */
    public void setSubjectFlag(boolean multiRecipients, boolean showToast) {
        updateState(0x20,
                (multiRecipients && MessagingPreferenceActivity.isGroupMmsEnabled(mActivity)),
                showToast);
    }

    public void dump() {
        MmsLog.i(TAG, "WorkingMessage:");
        dumpRecipients();
        if (mConversation != null) {
            MmsLog.i(TAG, "mConversation: " + mConversation.toString());
        }
    }

    /**
     * The forceMms argument is passed as updateState's notify flag.
     */
    public void setSmsToMmsTextFlag(boolean tooLong, boolean forceMms) {
        if (MmsConfig.isEnableSmsToMmsTextThreshold()) {
            updateState(0x08, tooLong, forceMms);
        } else {
            MmsLog.v(TAG, "SmsToMmsTextThreshold didn't enable");
        }
    }

    /**
     * Loads a stored MMS: the slideshow, then vCard and vCalendar parts, shrinking the stored
     * message when the total exceeds the maximum size. Returns false on a load or size error,
     * without setting mMessageUri.
     */
    protected boolean loadFromUri(Uri uri) {
        MmsLog.d(TAG, "loadFromUri %s", uri);
        try {
            mSlideshow = SlideshowModel.createFromUri(mActivity, uri);
            MmsLog.d(TAG, "loadFromUri mSlideshow created");
            loadVCardFromUri(mActivity, uri);
            loadVCalendarFromUri(mActivity, uri);

            if (mSlideshow != null && mSlideshow.getTotalSize() > MmsConfig.getMaxMessageSize()) {
                MmsLog.d(TAG,
                        "loadFromUri TotalMessageSize > MaxMessageSize, do re-size, uri = " + uri);
                mSlideshow.resize(uri);
            }
        } catch (MmsException e) {
            MmsLog.logFormattedError(TAG, "Couldn't load URI %s", uri);
            return false;
        } catch (ExceedMessageSizeException e) {
            MmsLog.e(TAG, "Couldn't load URI = " + uri, e);
            return false;
        }

        // The uri is stored only after a full load, so a failed load keeps the earlier one.
        mMessageUri = uri;

        // Set up mText and make sure mSlideshow is all set up.
        syncTextFromSlideshow();

        // sync the "hasAttachment" state with the slide show
        correctAttachmentState(false);

        return true;
    }

    /**
     * Stores the conversation and sets the recipient bits from it, without notifying the composer.
     */
    public void setConversation(Conversation conv) {
        MmsLog.d(TAG, "setConversation %s -> %s", mConversation, conv);
        mConversation = conv;

        ContactList recipients = conv.getRecipients();
        updateRecipientsMmsFlag(recipients.requiresMms(), false);
        setSubjectFlag((recipients.size() > 1), false);
    }

    public void setWorkingRecipients(List<String> numbers) {
        // The list is stored as given and applied later by flushRecipients.
        mWorkingRecipients = numbers;
        if (numbers != null) {
            int num = numbers.size();
            switch (num) {
                case 0:
                    break;
                case 1:
                    String addr = numbers.get(0);
                    break;
                default:
                    String dummy = "{...} len=" + num;
                    break;
            }
        }
    }

    protected void recheckAttachmentState() {
        correctAttachmentState(false);
    }

    /**
     * The same type rules as correctAttachmentState but without removing anything or touching the
     * flags; with no slides and no vCard or vCalendar the type is 0.
     */
    protected void updateAttachmentType() {
        int slideCount = 0;

        // If we get an empty slideshow, don't bother.
        if (mSlideshow != null) {
            slideCount = mSlideshow.size();
        }

        MmsLog.v(TAG, "correctAttachmentState=" + slideCount + " hasVCardFile="
                + hasVCardAttachment() + " hasVCalendarFile=" + hasVCalendarAttachment());
        // If there are no slides, there should be no media and no attachment.
        if (slideCount == 0) {
            if (hasVCardAttachment()) {
                mAttachmentType = 4;
            } else if (hasVCalendarAttachment()) {
                mAttachmentType = 5;
            } else {
                mAttachmentType = 0;
            }
        } else if (slideCount > 1) {
            // If we get a slideshow w/ more than one slide, better make it multi-attach.
            mAttachmentType = 6;
        } else {
            SlideModel slide = mSlideshow.getSlide(0);

            // If there's just one slide, it may have more then one attachment.
            if (slide.size() > 1) {
                mAttachmentType = 6;
            } else if (slide.hasImage()) {
                mAttachmentType = 1;
            } else if (slide.hasVideo()) {
                mAttachmentType = 2;
            } else if (slide.hasAudio()) {
                mAttachmentType = 3;
            } else if (hasVCardAttachment()) {
                mAttachmentType = 4;
            } else if (hasVCalendarAttachment()) {
                mAttachmentType = 5;
            } else {
                mAttachmentType = 0;
            }
        }

        MmsLog.v(TAG, "correctAttachmentState mAttachmentType=" + mAttachmentType);
    }

    public Uri getMessageUri() {
        return mMessageUri;
    }

    /**
     * True only when mText is blank but slide 0 carries non-blank text.
     */
    public boolean hasSimpleSlideshowText() {
        boolean textOnly = false;

        MmsLog.d(TAG, "hasSimpleSlideshowText hasText()=" + hasText() + " mSlideshow=" + mSlideshow);
        if (!hasText() && mSlideshow != null) {
            if (mSlideshow.isEmpty()) {
                MmsLog.d(TAG, "hasSimpleSlideshowText slideshow is empty");
            } else {
                SlideModel slide = mSlideshow.getSlide(0);
                if (slide != null) {
                    TextModel text = slide.getText();
                    if (text != null && text.getText() != null) {
                        if (TextUtils.getTrimmedLength(text.getText().toString()) > 0) {
                            textOnly = true;
                        }
                    }
                }
            }
        }

        MmsLog.d(TAG, "hasSimpleSlideshowText=" + textOnly);

        return textOnly;
    }

    public String getVCardContent() {
        return mVCardContent;
    }

    /**
     * A message is not worth saving when its text is blank or only the signature and it has no
     * slide text, subject or attachment; FORCE_MMS alone still makes it worth saving.
     */
    public boolean isWorthSaving() {
        if ((!hasText() || MessageUtils.isSignature(mActivity, mText.toString()))
                && !hasSimpleSlideshowText() && !hasSubject() && !hasAttachment()
                && !hasMultipleAttachments()) {
            if (isFakeMmsForDraft()) {
                MmsLog.d(TAG, "WorthSaving isFakeMmsForDraft");
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Releases the image of the last slide, if there is one.
     */
    protected void releaseLastSlideMedia() {
        int slidesNum = 0;
        if (mSlideshow != null) {
            slidesNum = mSlideshow.size();
        }

        if (slidesNum > 0) {
            ImageModel image = mSlideshow.getSlide(slidesNum - 1).getImage();
            if (image != null) {
                image.release();
            }
        }
    }

    public boolean isFakeMmsForDraft() {
        return (mStateFlags & 0x10) > 0;
    }

    /**
     * Creates a slideshow holding one empty slide, but only when none exists.
     */
    protected void ensureSlideshow() {
        if (mSlideshow != null) {
            return;
        }

        SlideshowModel slideshow = SlideshowModel.createEmpty(mActivity);
        slideshow.add(new SlideModel(slideshow));
        mSlideshow = slideshow;
    }

    public SlideshowModel getSlideshow() {
        return mSlideshow;
    }

    public boolean hasMultipleAttachments() {
        return (mAttachmentType == 6);
    }

    public boolean hasVCardAttachment() {
        return (mVCardParts != null && !mVCardParts.isEmpty());
    }

    public boolean hasAttachment() {
        return (mAttachmentType > 0);
    }

    /**
     * read vCard file to Contact model
     *
     * @param fileUri file uri
     * @return parseString
     */
    protected String readVCardFile(Uri fileUri) {
        MmsLog.d("MMS_vCard_selected", fileUri.toString());
        MmsLog.d("MMS_vCard_selected", fileUri.getPath().toString());

        String parseString = "";
        try {
            String path;
            if (fileUri.toString().indexOf("file:/") == 0) {
                path = fileUri.getPath();
                if (!TextUtils.isEmpty(fileUri.getAuthority().toString())) {
                    path = "/" + fileUri.getAuthority().toString() + path;
                }
            } else {
                path = fileUri.getPath();
            }

            MmsLog.d("MMS_vCard_selected dir:", path);
            File file = new File(path).getCanonicalFile();
            if (isInAppDataDir(file)) {
                throw new IOException("vCard file is inside the application data directory");
            }
            long buffersize = file.length();

            MmsLog.d("MMS_vCard_selected", "buffersize:" + buffersize);

            long remainsize;
            if (getSlideshow() != null) {
                remainsize = MmsConfig.getMaxMessageSize() - getSlideshow().getTotalSize() - 1024;
            } else {
                remainsize = MmsConfig.getMaxMessageSize() - 1024;
            }

            MmsLog.d(TAG, "remainsize = " + remainsize);

            if (buffersize < remainsize) {
                byte[] bytes = new byte[(int) buffersize];

                FileInputStream is = new FileInputStream(file);
                is.read(bytes);

                parseString = new String(bytes);

                is.close();
            } else {
                if (mActivity != null) {
                    mActivity.runOnUiThread(new VcardAttachFailureNotifier(this));
                }
            }

        } catch (IOException ex) {
            if (mActivity != null) {
                String parseError = mActivity.getResources()
                        .getQuantityString(R.plurals.add_invalid_contact_error, 1);
                mActivity.runOnUiThread(new ToastMessageTask(this, parseError));
            }
            parseString = "";
        }
        return parseString;
    }

    private boolean isInAppDataDir(File file) throws IOException {
        // Both paths are canonical; adding the separator stops "/data/app1" from matching
        // "/data/app".
        String dataDir = new File(mActivity.getApplicationInfo().dataDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    }

    protected void updateWithPhoneNumber(Conversation conv) {
        ContactList list = conv.getRecipients();
        String[] selectedNumber = list.getNumbers(false);
        ArrayList<String> selectedNumbers = new ArrayList<String>(
                Arrays.asList(selectedNumber));

        try {
            // A failure here is logged and does not stop the caller.
            PhoneNumberExtension mExtention = new PhoneNumberExtension(mActivity);
            mExtention.updateWithPhoneNumber(selectedNumbers);
        } catch (Exception e) {
            MmsLog.e(TAG, "updateWithPhoneNumber failed, exception = " + e);
        }
    }

    /**
     * Marks the conversation private or not, clears its draft flag and any blank subject, then
     * prepares the message. MMS flags or an email gateway case send through SendDraftTask on a new
     * thread, otherwise SaveDraftRunnable sends SMS. A missing uaProf url throws on the calling
     * thread before any thread starts. The message is then marked discarded so later saves are
     * skipped.
     */
    public void send(final String recipientsInUI, final boolean isPrivate) {
        MmsLog.d(TAG, "send");
        mConversation.setPrivate(isPrivate);

        MmsLog.d(TAG, "send origThreadId: " + mConversation.getThreadId());
        final long origThreadId = mConversation.hasDraft() && mDraftSavedInMms ?
                mConversation.getThreadId() : -1L;
        mConversation.setHasDraft(false);

        // useless to send empty subject
        clearSubject(true);

        prepareForSave(true);
        final Conversation conv = mConversation;
        final String msgTxt = mText.toString();

        if (hasMmsFlags() || preSendSmsWorkerCheck(conv, msgTxt)) {
            if (MmsConfig.getUaProfUrl() == null) {
                NullPointerException nullPointExcept = new NullPointerException(
                        "WorkingMessage.send MMS sending failure. "
                        + "mms_config.xml is missing uaProfUrl setting.  uaProfUrl is required "
                        + "for MMS service, but can be absent for SMS.");
                MmsLog.e(TAG,
                        "WorkingMessage.send MMS sending failure. "
                        + "mms_config.xml is missing uaProfUrl setting.  "
                        + "uaProfUrl is required for MMS service, "
                        + "but can be absent for SMS.",
                        nullPointExcept);
                throw nullPointExcept;
            }

            Uri mmsUri = mMessageUri;
            PduPersister persister = PduPersister.getPduPersister(mActivity);
            SlideshowModel slideShow = mSlideshow;
            final CharSequence subject = mSubject;
            // Attachment type 0 marks the MMS as text only.
            boolean textOnly = mAttachmentType == 0;

            MmsLog.d(TAG, "Send mmsUri: " + mmsUri);
            new Thread(new SendDraftTask(this, conv, subject, slideShow, mmsUri, persister, textOnly),
                    "WorkingMessage.send MMS").start();
        } else { // SMS
            String text = mText.toString();
            new Thread(new SaveDraftRunnable(this, origThreadId, conv, text, recipientsInUI),
                    "WorkingMessage.send SMS").start();
        }
        RecipientCache.updateThreadRecipients(conv.getThreadId(), conv.getRecipients());
        // Blocks saveDraft and saveAsMms after sending; sendMmsWorker calls unDiscard when it must
        // hand the message back.
        mDiscarded = true;
    }

    /**
     * Null when there are no vCalendar parts, never an empty list.
     */
    public ArrayList<SlideMedia> getVCalendarParts() {
        if (!hasVCalendarAttachment() || mVCalendarParts == null || mVCalendarParts.size() <= 0) {
            return null;
        }

        return mVCalendarParts;
    }

    public boolean isSaveEnabled() {
        return mSaveEnabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean hasVCalendarAttachment() {
        return !(mVCalendarParts == null || mVCalendarParts.isEmpty());
    }

    public CharSequence getSubject() {
        return mSubject;
    }

    public boolean hasSubject() {
        return mSubject != null && TextUtils.getTrimmedLength(mSubject) > 0;
    }

    /**
     * Only for exactly one slide: creates a "text_0.txt" TextModel in the layout's text region
     * when the slide has none, then stores mText in it.
     */
    protected void syncTextToSlideshow() {
        if (mSlideshow == null || mSlideshow.size() != 1) {
            return;
        }

        SlideModel slide = mSlideshow.getSlide(0);
        TextModel text;
        if (!slide.hasText()) {
            text = new TextModel(mActivity, "text/plain", "text_0.txt", mSlideshow
                    .getLayout().getTextRegion());
            slide.addText(text);
        } else {
            text = slide.getText();
        }
        text.setText(mText);
    }

    public CharSequence getText() {
        return mText;
    }

    /**
     * Update the mText field according to the state of the slideshow.
     */
    protected void syncTextFromSlideshow() {
        // Leaves mText unchanged unless the slideshow has exactly one slide with text.
        if (mSlideshow == null) {
            MmsLog.w(TAG, " syncTextFromSlideshow but slideshow was null!");
            return;
        }
        if (mSlideshow.size() != 1) {
            return;
        }

        SlideModel slide = mSlideshow.getSlide(0);
        if (slide == null) {
            return;
        }
        if (!slide.hasText()) {
            return;
        }
        mText = slide.getText().getText();
    }

    /**
     * Pending numbers replace the conversation's recipients and refresh the multiple-recipients
     * bit with notify; mConversation must be set when numbers are pending.
     */
    public void flushRecipients() {
        if (mWorkingRecipients != null) {
            ContactList contactList = ContactList.getByNumbers(mWorkingRecipients, false);
            mConversation.setRecipients(contactList);
            setSubjectFlag((contactList.size() > 1), true);
            mWorkingRecipients = null;
        }
    }

    public int getAttachmentType() {
        return mAttachmentType;
    }

    public String getRecipientsString() {
        // Null when no numbers are pending.
        return mWorkingRecipients == null ?
                null : ContactList.getByNumbers(mWorkingRecipients, false).serialize();
    }

    /**
     * Clears FORCE_MMS without notifying; if it was the last bit, the message becomes SMS without
     * a callback.
     */
    public void clearFakeMmsFlag() {
        updateState(0x10, false, false);
    }

    /**
     * Runs once per message: releases images, deletes whichever drafts were saved, and clears the
     * conversation's draft flag. hasReallySavedDraft is true only when the conversation has no
     * messages, so only then can the thread id be cleared.
     */
    public synchronized void discard() {
        MmsLog.d(TAG, "[WorkingMessage] discard");

        if (mDiscarded) {
            return;
        }
        mDiscarded = true;
        releaseLastSlideMedia();
        clearSlideImageCache(mSlideshow);

        if (mDraftSavedInMms) {
            deleteMmsDraft(mConversation);
        }

        if (mDraftSavedInSms) {
            deleteSmsDraft(mConversation);
        }

        if (mConversation.getMessageCount() > 0) {
            clearConversation(mConversation, false);
        } else {
            clearConversation(mConversation, true);
        }
    }

    /**
     * Discards only when an MMS draft was saved.
     */
    public void discardIfSaved() {
        if (mDraftSavedInMms) {
            discard();
        }
    }

    public void unDiscard() {
        MmsLog.d(TAG, "unDiscard");
        mDiscarded = false;
    }

    public boolean isDiscarded() {
        return mDiscarded;
    }

    protected void dumpRecipients() {
        MmsLog.i(TAG, "-- mWorkingRecipients:");
        if (mWorkingRecipients != null) {
            int num = mWorkingRecipients.size();
            for (int i = 0; i < num; i++) {
                MmsLog.i(TAG, "   [" + i +"] " + mWorkingRecipients.get(i));
            }
            MmsLog.i(TAG, "");
        }
    }

    public Conversation getConversation() {
        return mConversation;
    }

    public boolean isRecipientsRequireMms() {
        return (mStateFlags & 0x01) > 0;
    }

    public boolean isLengthRequiresMms() {
        return (mStateFlags & 0x08) > 0;
    }

    public boolean hasMultipleRecipients() {
        return (mStateFlags & 0x20) > 0;
    }

    /**
     * Any set bit, including FORCE_MMS or multiple recipients alone, counts.
     */
    public boolean hasMmsFlags() {
        return mStateFlags > 0;
    }

    protected boolean hasMmsContent() {
        // For example, 0x20 alone with blank text gives false, 0x20 with text gives true, and 0x04
        // gives true.
        return mStateFlags != 0 && (mStateFlags != 0x20 || hasText());
    }

    protected void notifyMessageSent() {
        // Deletes the draft cache folder on a new thread after a send.
        new Thread(new DeleteDraftDirRunnable(this)).start();
    }

    /**
     * Returns the first vCard part, or null when there is none.
     */
    public PduPart getVCardPduPart() {
        MmsLog.d(TAG, "getVCardPduPartToAdd");
        PduPart vCardPart = null;

        if (hasVCardAttachment()) {
            MmsLog.d(TAG, "Is vCard mVcfPartToAdd count=" + mVCardParts.size());
            if (mVCardParts != null && mVCardParts.size() > 0) {
                vCardPart = mVCardParts.get(0).getPart();
            }
        }

        return vCardPart;
    }

    public PduPart getVCalendarPduPart() {
        MmsLog.d(TAG, "getVCalnedarPduPart");
        PduPart vCalPart = null;
        if (hasVCalendarAttachment()) {
            MmsLog.d(TAG, "is vCalendar mVcsPartToAdd count=" + mVCalendarParts.size());

            if (mVCalendarParts != null && mVCalendarParts.size() > 0) {
                vCalPart = mVCalendarParts.get(0).getPart();
            }
        }
        return vCalPart;
    }

    public ArrayList<SlideElement> getVCardParts() {
        if (!hasVCardAttachment() || mVCardParts == null || mVCardParts.size() <= 0) {
            return null;
        }

        return mVCardParts;
    }

    /**
     * Reads the first draft SMS body of a thread when the id is above 0 and the conversation is
     * private or has a draft. A draft in a thread with no unblocked messages is deleted and the
     * conversation cleared, yet its body is still returned.
     */
    protected String readDraftSms(Conversation conv) {
        long threadId = conv.getThreadId();
        String body = "";
        boolean haveDraft = false;
        MmsLog.d(TAG, "readDraftSmsMessage conv: " + conv + ", priv = " + conv.isPrivate());
        if ((threadId > 0) && (conv.isPrivate() || conv.hasDraft())) {
            Uri thread_uri = ContentUris.withAppendedId(
                    conv.isPrivate() ? MessageUtils.PRIVATE_SMS_CONVERSATIONS_URI :
                        Sms.Conversations.CONTENT_URI, threadId);
            MmsLog.d(TAG, "readDraftSmsMessage thread_uri = " + thread_uri);
            Cursor c = SqliteWrapper.query(mActivity, mContentResolver, thread_uri,
                            BODY_PROJECTION, Sms.TYPE + "=" + Sms.MESSAGE_TYPE_DRAFT,
                            null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        body = c.getString(0);
                        haveDraft = true;
                    }
                } finally {
                    c.close();
                }
            }
            MmsLog.d(TAG, "haveDraft = " + haveDraft + ", body = " + body);
            if (haveDraft && conv.getMessageCount() - conv.getBlockMessageCount() == 0) {
                deleteSmsDraft(conv);
                clearConversation(conv, true);
            }
            MmsLog.d(TAG, "readDraftSmsMessage haveDraft: ",
                    !TextUtils.isEmpty(body));
        }
        return body;
    }

    /**
     * Moves the message into the outbox matching its uri and sets err_type 10 on its pending row.
     * Failures are only logged.
     */
    protected void moveToOutboxWithError(Uri uri) {
        try {
            boolean isPrivate = MessageUtils.isPrivateUri(uri);

            if (isPrivate) {
                MessageMoveHelper.getInstance(mActivity).move(uri, MessageUtils.PRIVATE_MMS_OUTBOX_URI);
            } else {
                PduPersister.getPduPersister(mActivity).move(uri, Mms.Outbox.CONTENT_URI);
            }

            // Mark the pending message with a permanent error
            ContentValues values = new ContentValues(1);
            values.put("err_type", 10);
            long msgId = ContentUris.parseId(uri);
            Uri intendedPendingUri = isPrivate ? MessageUtils.PRIVATE_PENDING_MMS_URI :
                Telephony.MmsSms.PendingMessages.CONTENT_URI;
            SqliteWrapper.update(mActivity, mContentResolver, intendedPendingUri,
                    values, "msg_id=" + msgId, null);
        } catch (MmsException e) {
            MmsLog.e(TAG, "Failed to move message to outbox and mark as error: " + uri, e);
        } catch (Exception e) {
            MmsLog.e(TAG, "Failed to move message to outbox and mark as error: " + uri, e);
            e.printStackTrace();
        }
    }

    public boolean hasText() {
        return mText != null && TextUtils.getTrimmedLength(mText) > 0;
    }

    /**
     * Delete the SMS draft of the conversation.
     * @param adpter : Conversation
     */
    public void deleteSmsDraft(Conversation adpter) {
        mDraftSavedInSms = false;
        long tid = adpter.getThreadId();
        Uri smsThread;
        if (tid > 0) {

            smsThread = ContentUris.withAppendedId(adpter.isPrivate() ?
                    MessageUtils.PRIVATE_SMS_CONVERSATIONS_URI :
                        Sms.Conversations.CONTENT_URI, tid);
            asyncDelete(smsThread, Sms.TYPE + "=" + Sms.MESSAGE_TYPE_DRAFT, null);
        }
    }

    /**
     * Delete a Mms draft
     *
     * @param conv , the Conversation model, we can get mThreadId from it.
     */
    public void deleteMmsDraft(Conversation conv) {
        mDraftSavedInMms = false;
        long threadId = conv.getThreadId();
        // We get NULL when entering a conversation with no message
        String where = Mms.THREAD_ID + (threadId > 0 ? " = " + threadId : " IS NULL");
        asyncDelete(conv.isPrivate() ? MessageUtils.PRIVATE_MMS_DRAFT_URI :
                Mms.Draft.CONTENT_URI, where, null);
    }

    /**
     * Uses regular uris only. It first looks for a non-empty SMS draft, and the return inside
     * finally skips the MMS check when one is found. mDraftSavedInMms is set only when the first
     * MMS draft yields a non-null subject.
     */
    public void loadDraftState(Conversation adpter){
        long tid = adpter.getThreadId();
        Uri smsThread;

        if(tid <= 0 || !(adpter.hasDraft())){
            return;
        }

        smsThread = ContentUris.withAppendedId(
                Sms.Conversations.CONTENT_URI, tid);

        Cursor c = mContentResolver.query(smsThread, BODY_PROJECTION,
                Sms.TYPE + "=" + Sms.MESSAGE_TYPE_DRAFT, null,
                null);
        if (c != null) {
            try {
                if (c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                    mDraftSavedInSms = true;
                }
            } finally {
                c.close();
                if(mDraftSavedInSms)
                    return;
            }
        }
        String selection = Mms.THREAD_ID + " = " + adpter.getThreadId();
        c = mContentResolver.query(Mms.Draft.CONTENT_URI, DRAFT_PROJECTION,
                selection, null, null);

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    Uri mDaftMms = ContentUris.withAppendedId(Mms.Draft.CONTENT_URI, c.getLong(0));
                    String subject = MessageUtils.getStringFromCursor(c, 1,
                            2);
                    if (subject != null) {
                        mDraftSavedInMms = true;
                    }

                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Deletes the old thread's drafts from the regular draft box only.
     */
    public void deleteDraftThread(long origThread) {
        mDraftSavedInMms = false;
        String where = Mms.THREAD_ID + " = " + origThread;
        asyncDelete(Mms.Draft.CONTENT_URI, where, null);
    }

    /**
     * Changes only the text; no flags or slideshow text are updated.
     */
    public void setText(CharSequence s) {
        mText = s;
    }
}

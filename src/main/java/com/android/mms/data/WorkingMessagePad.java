/*
 * Extends WorkingMessage with the compose screen's draft and send logic: reading SMS and MMS
 * drafts from the telephony provider, saving them, and sending. Loading starts in loadDraft, which
 * applies a signature directly for threadless conversations or hands off to DraftLoadTask.
 * openDraft moves a non-draft message into the draft box before loadFromUri builds the slideshow.
 * saveDraft and send both call prepareForSave first, then branch on hasMmsFlags to an MMS or SMS
 * path, with the provider work started on new threads through helper runnables. The fields
 * mDiscarded, mDraftSavedInMms and mDraftSavedInSms are shared state that decides whether later
 * saves or discards touch stored drafts.
 */
package com.android.mms.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Draft;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.android.common.analytics.ActivityAnalytics;
import com.android.mms.ExceedMessageSizeException;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.model.ImageModel;
import com.android.mms.model.SlideElement;
import com.android.mms.model.SlideMedia;
import com.android.mms.model.SlideshowModel;
import com.android.mms.transaction.MmsSendTransaction;
import com.android.mms.transaction.SendMessageBase;
import com.android.mms.transaction.SendTransaction;
import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.ComposerEventListener;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.MessageDeleteLimit;
import com.android.mms.util.MmsLog;
import com.android.mms.widget.WidgetUpdater;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WorkingMessagePad extends WorkingMessage
{
    protected static String TAG = "WorkingMessagePad";
    /**
     * When false, saveDraft returns without saving anything.
     */
    private boolean autoSave = true;
    // An attachment picked in another app that has not come back yet.
    private boolean attachmentPending;

    protected WorkingMessagePad(ComposeMessageFragment fragment)
    {
        super(fragment);
    }

    public static WorkingMessagePad newInstance(ComposeMessageFragment fragment) 
    {
        return new WorkingMessagePad(fragment);
    }

    /**
     * Queries the draft box for rows of the conversation's thread and returns the first row's URI,
     * or null when none exists. The string built from columns 1 and 2 of DRAFT_PROJECTION is
     * appended to bodyReceiver, which is left untouched when that string is null.
     */
    protected 
    static Uri readDraftMmsMessage(
            final Context context, Conversation conv, StringBuilder bodyReceiver) 
    {
        Uri uri = null;
        MmsLog.debug(TAG, "readDraftMmsMessage conv: " + conv);
        ContentResolver cr = MmsApp.getInstance().getContentResolver();

        String selection = Draft.THREAD_ID + " = " + conv.getThreadId();
        Cursor cursor = SqliteWrapper.query(
                MmsApp.getInstance(), cr,
                Draft.CONTENT_URI, DRAFT_PROJECTION, selection, null, null);
        
        try {
            // No draft row: returning null tells callers to skip loading an MMS draft.
            if (!cursor.moveToFirst()) 
                return uri;
            uri = ContentUris.withAppendedId(Draft.CONTENT_URI,
                    cursor.getLong(0));
            String text = MessageUtils.getStringFromCursor(cursor, 1, 2);
            if (text != null) {
                bodyReceiver.append(text);
            }
            MmsLog.debugFormat(TAG, "readDraftMmsMessage uri: ", uri);
        } finally {
            // Runs on both the early return and the normal path, so the cursor is closed either
            // way.
            cursor.close();
        }
        return uri;
    }
    
    /**
     * Returns a pad loaded from uri with mDraftSavedInMms set, or null when moving into the draft
     * box or loading fails. A prefix test on the URI string decides whether the message is already
     * in the draft box.
     */
    public static 
    WorkingMessagePad openDraft(final ComposeMessageFragment fragment, final Uri uri)
    {
        WorkingMessagePad ret = null;
        Uri draftUri = uri;
        if (!uri.toString().startsWith(Draft.CONTENT_URI.toString())) {
            // A message outside the draft box is moved into it before loading.
            PduPersister persister = PduPersister.getPduPersister(fragment.getActivity());
            MmsLog.debugFormat(TAG, "load: moving %s to drafts", uri);
            try {
                draftUri = persister.move(uri, Draft.CONTENT_URI);
            } catch (MmsException e) {
                MmsLog.logFormattedError(TAG, "Can't move %s to drafts", uri);
                return ret;
            }
        }
        
        WorkingMessagePad draft = new WorkingMessagePad(fragment);
        if (draft.loadFromUri(draftUri)) {
            draft.mDraftSavedInMms = true;
            ret = draft;
        }
        return ret;
    }
    
    /**
     * Returns the pad at once. For a conversation with a thread id the draft fills in
     * asynchronously and onLoaded runs after that; otherwise onLoaded runs before the return.
     */
    public static WorkingMessagePad loadDraft(
            final ComposeMessageFragment fragment, final Conversation conv, final Runnable onLoaded) 
    {
        MmsLog.debugFormat(TAG, "loadDraft %s", conv);
        final WorkingMessagePad workingPad = newInstance(fragment);
        
        if (conv.getThreadId() <= 0) {
            if (MessageUtils.isSignatureEnabled(workingPad.mActivity)) {
                // readDraftSms returns an empty string for a thread id of zero or less, so here
                // only the signature can be applied, and only to an unmodified composer.
                String str = workingPad.readDraftSms(conv);
                if (TextUtils.isEmpty(str) && !fragment.isModified()) {
                    workingPad.setText(MessageUtils.getSignature(workingPad.mActivity));
                }
            }
            if (onLoaded != null)
                onLoaded.run();
        } else
            new DraftLoadTask(workingPad, conv, fragment, onLoaded).execute();
        return workingPad;
    }

    /**
     * Overwrites the app-private file "draft" with the current local time as year/month/day
     * hour:minute:second; any failure is logged and swallowed.
     */
    final void writeDraftTimestamp() 
    {
        MmsLog.debug(TAG, "notifySaveDraftDone");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String text = sdf.format(new Date());
        
        try 
        {
            FileOutputStream output = mActivity.openFileOutput("draft", Context.MODE_PRIVATE);
            output.write(text.getBytes());
            output.close();
        } catch (Exception e) {
            MmsLog.error(TAG, "saveDraft exception: " + e);
        }
    }
    
    /**
     * Commits pending recipients, then makes sure a slideshow exists for MMS content. When the
     * thread's message count minus its blocked count is zero and there are unsaved changes, the
     * thread id is cleared; for example 3 messages with 3 blocked gives 3 - 3 = 0.
     */
    @Override
    protected void prepareForSave(boolean sending) 
    {
        flushRecipients();
        if (hasMmsContent()) 
        {
            ensureSlideshow();
            if (mConversation.getThreadId() > 0
                    && mConversation.getMessageCount()
                            - mConversation.getBlockMessageCount() == 0
                    && hasUnsavedChanges()) 
            {
                MmsLog.debug(TAG, "MMS draft clearThreadId");
                mConversation.clearThreadId();
            }
        }
    }

    /**
     * Works only on slide 0. With no slide it logs and returns 0. Otherwise it resets the
     * attachment type to text and returns 0 when oldAttachment is already 0, or else the result of
     * changeMediaInternal for slide 0.
     */
    @Override
    protected int changeMedia(int oldAttachment, Uri mediaUri, ComposerEventListener l) 
    {
        int result = 0;
        mSlideshow.getSlide(0 /*mCurrentSlideNumber*/);

        if (mSlideshow.getSlide(0) == null) {
            MmsLog.warn("Mms", "[WorkingMessagePad] changeMedia: no slides!");
        } else {
            // attachment type 0 is plain text
            mAttachmentType = 0;

            if (oldAttachment == 0) 
            {
                // Nothing to remove, we are text.
            } else {
                result = changeMediaInternal(oldAttachment, mediaUri, 0 /*mCurrentSlideNumber*/, l);
            }
        }
        return result;
    }
    
    /**
     * Adds, replaces or removes media at a slide and returns the result code, which is also passed
     * to onSizeChanged. After the media change, the method recomputes either the SMS-to-MMS text
     * flag or the attachment state.
     */
    @Override
    public int setAttachmentAt(int oldAttachment, Uri mediaUri, 
            boolean removeAttachment, int mCurrentSlideNumber) 
    {
        MmsLog.debugFormat(TAG, "setAttachment type=%d uri %s", oldAttachment, mediaUri);
        
        ComposerEventListener composerListener = new ComposerEventListener(mActivity, mSlideshow);
            
        // Switching to text (0) from type 6 with no new media and no removal clears all slides
        // before the slideshow is ensured.
        if (oldAttachment == 0 
                && mAttachmentType == 6 
                && mSlideshow != null 
                && mediaUri == null 
                && !removeAttachment) 
        {
            composerListener.clearSlides();
        }
        ensureSlideshow();
        composerListener.setSlideshow(this.mSlideshow);

        int result;
        if (removeAttachment) {
            Bundle bundle = changeMediaBundle(
                    oldAttachment, mediaUri, composerListener, mCurrentSlideNumber);
            result = bundle.getInt("com.android.mms.data.WorkingMessage.AddMediaResult");
            mCurrentSlideNumber = bundle.getInt("com.android.mms.data.WorkingMessage.AddMediaAffectedPage");
        } else {
            result = changeMediaAt(
                    oldAttachment, mediaUri, composerListener, mCurrentSlideNumber);
        }

        // A zero result sets the flag that hasUnsavedChanges reports and restores the attachment
        // type to oldAttachment before updateAttachmentType recomputes it.
        if (result == 0) 
        {
            mVCardRemoved = true;            
            mAttachmentType = oldAttachment;
        }
        updateAttachmentType();

        // For type 1, an image on the last slide that has not finished loading has its media
        // released and its load callback removed.
        if (oldAttachment == 1 && mSlideshow != null) {
            int size = mSlideshow.size();
            if (size > 0) {
                ImageModel imageModel =
                    mSlideshow.getSlide(size - 1).getImage();
                if (imageModel != null 
                        && !imageModel.isLoaded()) 
                {
                    releaseLastSlideMedia();
                    imageModel.setLoadCallback(null);
                }
            }
        }

        mMessageCallback.onSizeChanged(result, mCurrentSlideNumber);
        // When text stays text, the SMS-to-MMS text flag is recomputed from the text length; any
        // other change updates state 4 with whether an attachment remains.
        if (!removeAttachment && (
                mAttachmentType == 0 
                && oldAttachment == 0)) 
        {
            // Index 0 of calculateLength's result is the number of SMS segments the text needs.
            final int unicodeLength = SmsMessage.calculateLength(getText(), false)[0];
            if (!MmsConfig.isEnableMultipartSms()) 
            {
                // Without multipart SMS, text needing more than one segment is flagged for MMS.
                setSmsToMmsTextFlag(unicodeLength > 1, false);
            } else {
                // With multipart SMS, conversion happens only for a positive threshold that is
                // exceeded; for example threshold 4 converts at 5 segments, and threshold 0 never
                // converts.
                int smsToMmsTextThreshold = MmsConfig.getSmsToMmsTextThreshold();
                boolean convertToMms = smsToMmsTextThreshold > 0
                    && unicodeLength > smsToMmsTextThreshold;
                setSmsToMmsTextFlag(convertToMms, false);
            }
        } else {
            updateState(4, hasAttachment(), true);
        }
        return result;
    }
    
    @Override
    protected void asyncDelete(Uri uri, String selection, String[] selectionArgs) {
        MmsLog.debugFormat(TAG, "asyncDelete %s where %s", uri, selection);
        // The delete runs on a new named thread, so this returns before the rows are gone.
        new Thread(new UriDeleter(this, uri, selection, selectionArgs), "WorkingMessagePad.asyncDelete").start();
    }
    
    /**
     * Marks the app busy, ensures a thread id, rewrites a lone recipient when verification returns
     * a different number, and picks the row to use: the existing URI, or a new outbox row flagged
     * text-only when isModify. It then checks the pending outbox size, persists or updates the
     * MMS, resizes it, stores the subscription id and sends it.
     */
    @Override
    protected void sendMmsWorker(
            Conversation conv, Uri existingUri, 
            PduPersister persister, SlideshowModel slideshow, 
            SendReq sendReq, boolean isModify, 
            ArrayList<SlideElement> curElements, 
            ArrayList<SlideMedia> delMedias) 
    {
        long threadId = 0;
        Cursor c = null;
        Uri dummyUri;
        boolean createNewMessage;
        // Set once the first phase succeeds, so its finally leaves the busy state on for the
        // persist phase, whose finally clears it; any early exit clears it at once.
        boolean busyHandedOver = false;
        try {
            BusyStateManager.getInstance().setBusy(true);
            threadId = conv.ensureThreadId();
            MmsLog.debug(TAG, "sendMmsWorker: update draft MMS message " + existingUri
                    + " threadId: " + threadId);

            String[] dests = conv.getRecipients().getNumbers(true);
            String newAddress = null;
            if (dests.length == 1) 
            {
                newAddress = Conversation.verifySingleRecipient(
                    mActivity, conv.getThreadId(), dests[0], false);
                MmsLog.debug(TAG, "sendMmsWorker: newAddress " + newAddress
                                    + " dests[0]: " + dests[0]);
                // Only a changed number replaces the To header, and only if encoding succeeds.
                if (!newAddress.equals(dests[0])) 
                {
                    dests[0] = newAddress;
                    EncodedStringValue[] encodedNumbers = EncodedStringValue.encodeStrings(dests);
                    if (encodedNumbers != null) 
                    {
                        MmsLog.debug(TAG, "sendMmsWorker: REPLACING number!!!");
                        sendReq.setTo(encodedNumbers);
                    }
                }
            }

            createNewMessage = (existingUri == null);
            if (!createNewMessage) 
            {
                dummyUri = existingUri;
            } else {
                ContentValues values = new ContentValues();
                values.put(Mms.MESSAGE_BOX, Mms.MESSAGE_BOX_OUTBOX);
                values.put(Mms.Outbox.THREAD_ID, threadId);
                values.put(Mms.MESSAGE_TYPE, PduHeaders.MESSAGE_TYPE_SEND_REQ);
                if (isModify) 
                {
                    // Set the flag for text only.
                    values.put(Mms.TEXT_ONLY, 1);
                }

                dummyUri =
                    SqliteWrapper.insert(mActivity, mContentResolver, Mms.Outbox.CONTENT_URI, values);
            }

            ActivityAnalytics.recordSend(mActivity);
            // Check the size of the pending outbox against the limit
            c = SqliteWrapper.query(mActivity, mContentResolver,
                    Mms.Outbox.CONTENT_URI, ID_SIZE_PROJECTION,
                    null,
                    null,
                    null);
            if (c != null) 
            {
                long total = 0;
                // The limit is the pending-size scale times the maximum message size from
                // MmsConfig; for example scale 4 with a limit of 300000 bytes allows 1200000
                // bytes. The loop below sums column 1 of every outbox row against it.
                long byteLimit = MmsConfig.getMaxSizeScaleForPendingMms() * MmsConfig.getMaxMessageSize();
                long id = -1;
                while (c.moveToNext()) 
                {
                    id = c.getLong(1);
                    total += id;
                }
                if (total < byteLimit) 
                {
                    // Pending message size is below the limit
                } else {
                    // At or above the limit the pad is undiscarded, the UI is told the draft was
                    // discarded, the row goes to the outbox with an error, and sending stops.
                    unDiscard();
                    mMessageCallback.onDraftDiscarded();
                    moveToOutboxWithError(dummyUri);
                    return;
                }
            }
            busyHandedOver = true;
        } finally {
            if (c != null) 
            {
                c.close();
            }
            if (!busyHandedOver) 
            {
                BusyStateManager.getInstance().setBusy(false);
            }
        }

        Uri mmsUri;
        try {
            if (createNewMessage) 
            {
                mmsUri =
                    persistDraftMms(persister, sendReq, slideshow, dummyUri, mActivity, null,
                            curElements, delMedias, conv.isPrivate());
                MmsLog.debug(TAG, "preMmsUri = " + dummyUri +
                                    " mmsUri=" + mmsUri);
                // A null result means persisting failed, so the row is moved back into drafts,
                // type -1 is reported and recipients are refreshed; sending stops on every branch
                // here.
                if (mmsUri == null) 
                {
                    MmsLog.warn(TAG, "sendMmsWorker create Draft MMS Message Fail, we stop sending process");
                    unDiscard();
                    try 
                    {
                        PduPersister.getPduPersister(mActivity).move(dummyUri, Mms.Draft.CONTENT_URI);
                        // A simple slideshow also has its attachment removed before the recipients
                        // callback.
                        if (slideshow.isSimple()) 
                        {
                            mMessageCallback.onMessageTypeChanged(-1);
                            removeAttachment(true);
                            mMessageCallback.onRecipientsChanged();
                            return;
                        }
                        mMessageCallback.onMessageTypeChanged(-1);
                        mMessageCallback.onRecipientsChanged();
                        return;
                    } catch (MmsException e) {
                        MmsLog.error(TAG, "Failed to move message to draft and mark as error: " +
                                mmsUri, e);
                        return;
                    } catch (Exception e) {
                        MmsLog.error(TAG, "Failed to move message to draft and mark as error: " +
                                mmsUri, e);
                        e.printStackTrace();
                        return;
                    }
                }
            } else {
                updateDraftMms(dummyUri, persister, slideshow, sendReq, null, curElements,
                        delMedias);
                mmsUri = dummyUri;
            }
            // Once the MMS row is stored, the thread's SMS draft is removed and obsolete threads
            // are cleaned on another thread.
            deleteDraftSms(threadId, false);
            new Thread(new ObsoleteThreadsCleaner(this)).start();
        } finally {
            BusyStateManager.getInstance().setBusy(false);
        }

        // Set to -2 when resizing exceeds the size limit and to -1 for any other failure; a
        // non-zero value moves the message to the outbox with an error and reports the code as the
        // message type.
        int messageError = 0;
        try 
        {
            slideshow.resize(mmsUri);
        } 
        catch (ExceedMessageSizeException ex) {
            messageError = -2;
        }
        catch (MmsException ex) {
            messageError = -1;
        } catch (Exception ex) {
            messageError = -1;
            MmsLog.error(TAG, "we have unknow exception "+ex);
            ex.printStackTrace();
        }
        if (messageError != 0) 
        {
            moveToOutboxWithError(mmsUri);
            mMessageCallback.onMessageTypeChanged(messageError);
            return;
        }

        mMessageCallback.onDraftSaved();

        // The subscription id goes into the message row: mSubId with multi-SIM, else the default
        // data phone id. The update is skipped when setSubId returns null or empty values.
        ContentValues contentValues = new ContentValues(1);
        if (MessageUtils.isMultiSimEnabled()) 
        {
            // Store the subscription that we're using for sending
            // this thing out.
            contentValues = MessageUtils.setSubId(contentValues, mSubId);
        } else {
            contentValues = MessageUtils.setSubId(contentValues, MessageUtils.getDefaultDataPhoneId());
        }

        if (contentValues != null && contentValues.size() > 0) 
        {
            SqliteWrapper.update(mActivity, mContentResolver, mmsUri, contentValues, null, null);
        }

        SendTransaction transaction = new MmsSendTransaction(mActivity, mmsUri,
                slideshow.toPduBody(), mSubId);

        try 
        {
            // A failed send deletes the message row, and the thread's MMS limit is enforced
            // afterwards; an exception skips both steps and is only logged.
            boolean success = transaction.send(threadId);
            if (!success) {
                SqliteWrapper.delete(mActivity, mContentResolver, mmsUri, null, null);
            }
            MessageDeleteLimit.getMmsInstance().enforceLimit(mActivity, threadId);
        } catch (Exception e) {
            MmsLog.error(TAG, "Failed to send message: " + mmsUri + ", threadId=" + threadId, e);
        }

        // Sending state and widgets are updated whatever the send outcome, and the draft cache
        // cleanup runs on a new thread.
        mMessageCallback.onSendingStateChanged(false);
        WidgetUpdater.update(mActivity);

        new Thread(new DraftCacheCleaner(this)).start();
    }
    
    /**
     * Ensures a thread id, then sends the text to the conversation's serialized recipients and
     * deletes the thread's SMS draft. A thread id that changed from a non-zero original, or UI
     * recipients that differ from the conversation's, are only logged; sending still uses the
     * conversation's recipients.
     */
    @Override
    protected void preSendSmsWorker(Conversation conv, String msgText, String recipientsInUI) 
    {
        ActivityAnalytics.recordSend(this.mActivity);

        mMessageCallback.onDraftSaved();

        long origThreadId = conv.getThreadId();
        long conThreadId = conv.ensureThreadId();

        String recipientStr = conv.getRecipients().serialize();

        if (((origThreadId != 0 && origThreadId != conThreadId) ||
                (!recipientStr.equals(recipientsInUI) && !TextUtils.isEmpty(recipientsInUI)))) 
        {
            String logMessage = origThreadId != 0 && origThreadId != conThreadId
                    ? "WorkingMessagePad.preSendSmsWorker threadId changed or " +
                    "recipients changed. origThreadId: " + origThreadId +
                    " new threadId: " + conThreadId +
                    " also mConversation.getThreadId(): " + mConversation.getThreadId()
                    : "Recipients in window: \"" +
                    MessageUtils.formatAddress(recipientsInUI) +
                    "\" differ from recipients from conv: \"" +
                    MessageUtils.formatAddress(recipientStr) + "\"";
            MmsLog.warn(TAG, logMessage);
            MmsLog.logWarning(logMessage, mActivity);
        }

        sendSmsWorker(msgText, recipientStr, conThreadId, false);
        deleteDraftSms(conThreadId, false);
    }

    @Override
    protected void asyncUpdateDraftSms(Conversation conv, String contents, boolean isStopping) 
    {
    	MmsLog.debugFormat(TAG, "asyncUpdateDraftSmsMessage tid=%d, contents=\"%s\"", 
                conv.getThreadId(), contents);
        // Hands the draft write for conv to a new named thread and returns immediately.
        new Thread(new AsyncSmsDraftUpdater(this, conv, contents), "WorkingMessagePad.asyncUpdateDraftSmsMessage").start();
    }
    
    /**
     * Once a conversation is attached, any subject change counts as an unsaved change; state 2
     * records whether a subject is set, with notify passed through to updateState.
     */
    @Override
    public void setSubject(CharSequence s, boolean notify) 
    {
        mVCardRemoved = mVCardRemoved || (mConversation != null); 
        mSubject = s;
        updateState(2, mSubject != null, notify);
    }

    /**
     * Splits the recipients on semicolons, so "a;b" gives two destinations, and sends through
     * SendMessageBase. Send failures are logged rather than rethrown, and the sending state and
     * widgets update in every case.
     */
    @Override
    protected void sendSmsWorker(String msgText, String semiSepRecipients, long threadId, boolean isPrivate) 
    {
        String[] dests = TextUtils.split(semiSepRecipients, ";");
        MmsLog.debug("Mms:transaction", "sendSmsWorker sending message: recipients="
                + semiSepRecipients + ", threadId=" + threadId);
        SendTransaction transaction = new SendMessageBase(
                mActivity, dests, msgText, threadId, mSubId, isPrivate);

        try 
        {
            transaction.send(threadId);
            MessageDeleteLimit.getSmsInstance().enforceLimit(mActivity, threadId);
        } catch (Exception e) {
            MmsLog.error(TAG, "Failed to send SMS message, threadId=" + threadId, e);
        }

        mMessageCallback.onSendingStateChanged(false);
        WidgetUpdater.update(mActivity);
    }

    /**
     * Does nothing once the pad is discarded or when auto-save is off, and throws if no
     * conversation is set. MMS content is saved synchronously when isBlocking, else on a worker
     * thread. Text that is empty or equal to the signature deletes the MMS draft instead of being
     * saved as an SMS draft.
     */
    @Override
    public void saveDraft(final boolean isStopping, boolean isBlocking) 
    {
        if (mDiscarded) 
        {
            MmsLog.warn(TAG, "saveDraft mDiscarded: true mConversation: " +
                    mConversation + " skipping saving draft and bailing");
            return;
        }
        if (!isAutoSave()) 
        {
            MmsLog.debug(TAG, "sms restoring with clear all or keep unread option, do not save draft conv = " + mConversation);
            return;
        }

        if (mConversation == null) 
        {
            throw new IllegalStateException("saveDraft() called with no conversation");
        }

        MmsLog.debug(TAG, "saveDraft for mConversation " + mConversation);

        MmsApp.setIsSaving(true);
        
        // Captured before prepareForSave, which may clear the thread id, so the old thread of an
        // MMS draft can still be deleted below; -1 means there is none.
        long origThreadId = -1;
        if (mConversation.hasDraft() && mDraftSavedInMms) 
        {
            origThreadId = mConversation.getThreadId();
        }

        prepareForSave(false /* not sending */);

        if (hasMmsFlags()) 
        {
            if (isBlocking) 
            {
                saveAsMms(false);
            } else {
                asyncUpdateDraftMmsMessage(mConversation, isStopping);
                // Set once the update is queued, so a later discard tries to delete the MMS draft
                // even if the worker has not finished.
                mDraftSavedInMms = true;
            }
            return;
        }

        if (hasText()) 
        {
            final String txt = mText.toString();
            // SMS draft
            if (TextUtils.isEmpty(txt) || MessageUtils.isSignature(mActivity, txt)) 
            {
                deleteMmsDraft(mConversation);
                mMessageUri = null;
                if (origThreadId != -1) 
                {
                    deleteDraftThread(origThreadId);
                }
                return;
            }

            asyncUpdateDraftSms(mConversation, txt, isStopping);
            mDraftSavedInSms = true;
        } else {
            MmsLog.warn(TAG, "saveDraft: isStopping = " + isStopping + ", mText = " + mText);
        }
    }

    protected void asyncUpdateDraftMmsMessage(final Conversation conv, final boolean isStopping)
    {
    	MmsLog.debugFormat(TAG, "asyncUpdateDraftMmsMessage conv=%s mMessageUri=%s", conv, mMessageUri);
    	// Part streams are opened on the calling thread and handed to the worker together with the
    	// conversation.
    	HashMap<Uri, InputStream> inStreams = mSlideshow.openPartStreams(mContentResolver);
        new Thread(new AsyncMmsDraftUpdater(this, conv, isStopping, inStreams), "WorkingMessagePad.asyncUpdateDraftMmsMessage").start();
    }
    
    @Override
    public void dump()
    {
        MmsLog.info(TAG, "WorkingMessagePad:");
        dumpRecipients();

        if (mConversation != null) 
        {
            MmsLog.info(TAG, "mConversation: " + mConversation.toString());
        }
    }
    
    /**
     * Builds the slideshow plus vCard and vCalendar data from uri, resizing when the total exceeds
     * the maximum message size. It returns false without setting mMessageUri on a load or resize
     * failure. On success it clears the unsaved-change flag, records the URI, and syncs text and
     * attachment state from the slideshow.
     */
    @Override
    protected boolean loadFromUri(Uri uri) 
    {
        MmsLog.debugFormat(TAG, "loadFromUri %s", uri);
        try 
        {
            // Load slideshow model
            mSlideshow = SlideshowModel.createFromUri(MmsApp.getInstance(), uri);
            loadVCardFromUri(mActivity, uri);
            loadVCalendarFromUri(mActivity, uri);
            MmsLog.debug(TAG, "loadFromUri mSlideshow created");
            if (mSlideshow.getTotalSize() > MmsConfig.getMaxMessageSize()) 
            {
                MmsLog.debug(TAG, "loadFromUri TotalMessageSize > MaxMessageSize, " + 
                        "do re-size, uri = " + uri);
                mSlideshow.resize(uri);
            }
        } catch (MmsException e) {
            MmsLog.logFormattedError(TAG, "Couldn't load URI %s", uri);
            return false;
        }
        catch (ExceedMessageSizeException e){
        	MmsLog.error(TAG,"Couldn't load URI = " + uri,e);
        	return false;
        }
        
        mVCardRemoved = false;
        mMessageUri = uri;

        syncTextFromSlideshow();
        recheckAttachmentState();
        
        return true;
    }
    
    /**
     * Stores the numbers for flushRecipients to commit later and marks the pad as changed.
     */
    @Override
    public void setWorkingRecipients(List<String> numbers) 
    {
        mVCardRemoved = true;
        mWorkingRecipients = numbers;
        if (numbers != null) 
        {
            switch (numbers.size()) 
            {
                case 0:
                    break;
                case 1:
                    String number = numbers.get(0);
                    break;
                default:
                    String logSummary = "{...} len=" + numbers.size();
                    break;
            }
        }
    }
    
    /**
     * Marks the pad as discarded at the end, so a later saveDraft does nothing.
     */
    @Override
    public void send(final String recipientsInUI, boolean sendToDestination) 
    {
        MmsLog.debug(TAG, "send");

        long origThreadId = mConversation.getThreadId();
        MmsLog.debug(TAG, "send origThreadId: " + origThreadId);

        long existingThreadId = -1;
        // Only a stored MMS draft yields an existing thread id; otherwise the SMS saver receives
        // -1.
        if (mConversation.hasDraft() && mDraftSavedInMms) 
        {
            existingThreadId = mConversation.getThreadId();
        }
        // The conversation's draft flag is cleared and the sending state raised before
        // prepareForSave commits recipients.
        mConversation.setHasDraft(false);
        mMessageCallback.onSendingStateChanged(true);
        prepareForSave(true /* sending */);

        Conversation conversation = mConversation;
        String msgTxt = mText.toString();
        // MMS is chosen when MMS flags are set or preSendSmsWorkerCheck accepts the text. A
        // missing UA profile URL then throws a NullPointerException before any thread starts.
        if (hasMmsFlags() || preSendSmsWorkerCheck(conversation, msgTxt)) 
        {
            if (MmsConfig.getUaProfUrl() == null) 
            {
                String errorMsg =
                        "WorkingMessagePad.send MMS sending failure. mms_config.xml is missing" +
                        " uaProfUrl setting.  uaProfUrl is required for MMS service, but can be" +
                        " absent for SMS.";
                NullPointerException npe = new NullPointerException(errorMsg);
                MmsLog.error(TAG, errorMsg, npe);
                throw npe;
            }

            // Fields are read into locals so the worker gets the values as of this call, even if
            // the fields are reassigned later.
            Uri dummyUri = mMessageUri;

            PduPersister persister = PduPersister.getPduPersister(mActivity);
            SlideshowModel slideshow = mSlideshow;
            CharSequence subject = mSubject;
            // Attachment type 0 (plain text) asks the saver to convert to text-only.
            boolean convertToTextOnly = (mAttachmentType == 0);

            MmsLog.debug(TAG, "Send mmsUri: " + dummyUri);
            new Thread(
                    new DraftMmsSaver(this, conversation, subject, slideshow, dummyUri, persister, convertToTextOnly),
                    "WorkingMessagePad.send MMS")
            .start();
        } else {
            msgTxt = mText.toString();
            new Thread(
                    new DraftSmsSaver(this, existingThreadId, conversation, msgTxt, recipientsInUI),
                    "WorkingMessagePad.send SMS")
            .start();
        }
        RecipientCache.updateThreadRecipients(conversation.getThreadId(), conversation.getRecipients());
        // Set after the worker starts, so a saveDraft arriving later, for example when the screen
        // stops, skips saving.
        mDiscarded = true;
    }

	/**
	 * Returns the mVCardRemoved flag, which setText, setSubject, setWorkingRecipients and
	 * setAttachmentAt set as the unsaved-change marker.
	 */
	public boolean hasUnsavedChanges() {
		return mVCardRemoved;
	}

	public boolean isAutoSave() {
		return autoSave;
	}

    /**
     * Commits the working recipients to the conversation once, then clears them. If the stored
     * recipients differ, the SMS draft kept under the old recipients is deleted first. More than
     * one recipient turns the subject flag on.
     */
    @Override
    public void flushRecipients() 
    {
        if (mWorkingRecipients != null) 
        {
            ContactList recipientList = ContactList.getByNumbers(mWorkingRecipients, false);
            ContactList oldConversationRecipients = mConversation.getRecipients();
            if (oldConversationRecipients != null
                    && mConversation.recipientsDiffer(oldConversationRecipients, recipientList))
            {
                deleteSmsDraft(mConversation);
            }
            mConversation.setRecipients(recipientList);
            setSubjectFlag(recipientList.size() > 1, true);
            mWorkingRecipients = null;
        }
    }

    /**
     * Synchronized and guarded by mDiscarded, so only the first call releases media, deletes the
     * stored MMS and SMS drafts and clears the conversation.
     */
    @Override
    public synchronized void discard() 
    {
        MmsLog.debug(TAG, "[WorkingMessagePad] discard");
        if (!mDiscarded) 
        {
        	mDiscarded = true;
            releaseLastSlideMedia();
            if (mDraftSavedInMms) {
                deleteMmsDraft(mConversation);
            }
            if (mDraftSavedInSms) {
                deleteSmsDraft(mConversation);
            }
            clearConversation(mConversation, true);
        }
    }
    
    /**
     * Returns the body of the first type=3 message (the provider's draft type) in the thread. It
     * returns an empty string when the thread id is not positive, the conversation reports no
     * draft, or nothing matches.
     */
    @Override
    protected String readDraftSms(Conversation conv) {
        String body = "";
        long thread_id = conv.getThreadId();
        boolean haveDraft = false;

        MmsLog.debug(TAG, "readDraftSmsMessage conv: " + conv);

        if (thread_id > 0) {
            if (conv.hasDraft()) {
                Uri thread_uri =
                    ContentUris.withAppendedId(Telephony.Sms.Conversations.CONTENT_URI, thread_id);
                // Look for the draft for this thread.
                Cursor c =
                    SqliteWrapper.query(mActivity, mContentResolver, thread_uri,
                            BODY_PROJECTION, "type=3", null, null);
                try {
                    if (c != null) {
                        if (c.moveToFirst()) {
                            haveDraft = true;
                            body = c.getString(0);
                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (haveDraft && conv.getMessageCount()
                        - conv.getBlockMessageCount() == 0) {
                }
                MmsLog.debugFormat(TAG, "readDraftSmsMessage haveDraft: ",
                        !TextUtils.isEmpty(body));
            }
        }
        return body;
    }

	/**
	 * Counts as a change only when a conversation and previous text exist and the new text differs
	 * ignoring case, so "Hi" to "hi" is not a change; s must be non-null in that case.
	 */
	@Override
	public void setText(CharSequence s) {
		mVCardRemoved = mVCardRemoved || 
				(mConversation != null && mText != null && !mText.toString().equalsIgnoreCase(s.toString()));
		mText = s;
	}

    public boolean isAttachmentPending() {
        return attachmentPending;
    }

    /**
     * Cleared by cancelPendingAttachment as well as by passing false here.
     */
    public void setAttachmentPending(boolean pending) {
        attachmentPending = pending;
    }

    public void cancelPendingAttachment() {
        attachmentPending = false;
    }
}

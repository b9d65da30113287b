package com.android.mms.util;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.mms.MmsApp;
import com.android.mms.R;
import com.android.mms.data.WorkingMessage;
import com.android.mms.model.LayoutModel;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.ui.IconListItem;
import com.android.mms.ui.LayoutSelectorAdapter;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MessageUtils;
import com.android.mms.ui.ComposerEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 *  A class to handle messaging app related dialogs.
 *  <br>
 *  Note: Do NOT use this class to handle dialogs of other applications or apps,
 *        If you want to create several dialogs in your function to finish certain function,
 *        move those functions into a new class to create your own dialogs.
 *  <br>
 *  This class is widely open to every member of messaging app,
 *  and it would be convenient for people to use the same dialog as their want,
 *  without having to write idential code or checking for previous dialog function.
 *
 */
public class DialogUtils {
    /**
     * Interface definition of what the confirm delete draft messages.
     */
    public interface OnConfirmDeleteDraftMessagesListener {
        /**
         * Receives the same collection object that was passed to
         * showConfirmDeleteDraftMessagesDialog. It is not a copy.
         */
        public void onConfirmDeleteDraftMessages(Collection<Long> threadIds);
    }

    /**
     * Display a dialog to delete draft message.
     *
     * @param context Application context.
     * @param dialogMsg The message displayed in AlertDialog.
     * @param onConfirmDeleteDraftMessagesListener Callback invoked when
     *     the user confirms the deletion.
     * @param threadId The threadId of message item.
     * @see {@link android.content.Context}
     */
    public static void showConfirmDeleteDraftMessagesDialog(
            final Context context, final String dialogMsg,
            final OnConfirmDeleteDraftMessagesListener onConfirmDeleteDraftMessagesListener,
            final Long threadId) {
        // With a null context, message or id, no dialog is shown and the listener is never called.
        if (null == context || null == dialogMsg || null == threadId) {
            return;
        }

        // convert the threadId to threadIds
        final HashSet<Long> threadIds = new HashSet<Long>();
        // A single id is wrapped in a set so that both overloads share one dialog path.
        threadIds.add(threadId);
        showConfirmDeleteDraftMessagesDialog(context, dialogMsg, onConfirmDeleteDraftMessagesListener, threadIds);
    }

    /**
     * Display a dialog to delete draft message.
     *
     * @param context Application context.
     * @param dialogMsg The message displayed in AlertDialog.
     * @param onConfirmDeleteDraftMessagesListener Callback invoked when
     *     the user confirms the deletion.
     * @param threadIds The threadId of message items.
     *     It should always be a collection, no matter how many elements is included.
     * @see {@link android.content.Context}
     */
    public static void showConfirmDeleteDraftMessagesDialog(
            final Context context, final String dialogMsg,
            final OnConfirmDeleteDraftMessagesListener onConfirmDeleteDraftMessagesListener,
            final Collection<Long> threadIds) {
        if (null == context || null == dialogMsg || null == threadIds) {
            return;
        }

        // Reuses the single-message delete dialog. Only the positive button acts, and a null
        // listener turns confirmation into a no-op.
        final AlertDialog alertDialog = MessageUtils.createConfirmDialog(
                context,
                dialogMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                if (null != onConfirmDeleteDraftMessagesListener) {
                                    // threadIds is captured by reference, so any changes the
                                    // caller makes before the user confirms are what the listener
                                    // sees.
                                    onConfirmDeleteDraftMessagesListener.onConfirmDeleteDraftMessages(threadIds);
                                }
                                break;
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Display the dialog that told users deleting messages.
     *
     * @param context The context used to instantiate {@link AlertDialog.Builder}.
     * @param selectedLockMessageItems The collection of message items to be deleted.
     * @param selectedUnlockMessageItems The collection of message items to be deleted.
     * @param asyncQueryHandler The {@link AsyncQueryHandler}
     *     used to delete message from database.
     * @param token The token used while delete message in AsyncQueryHandler.
     * @param privateMode Whether in private mode or not.
     * @see {@link android.content.Context}
     * @see {@link android.os.AsyncTask}
     * @see {@link android.content.AsyncQueryHandler}
     * @see {@link android.app.AlertDialog}
     */
    public static void showConfirmDeleteMessageDialog(
            final Context context,
            final HashSet<MessageItem> selectedLockMessageItems,
            final HashSet<MessageItem> selectedUnlockMessageItems,
            final AsyncQueryHandler asyncQueryHandler, final int token,
            final boolean privateMode) {
        // If any argument is null, the method returns without a dialog and nothing is deleted.
        if (null == context || null == selectedLockMessageItems
                || null == selectedUnlockMessageItems
                || null == asyncQueryHandler) {
            return;
        }

        View contents = View.inflate(context, R.layout.delete_message_dialog_view, null);
        TextView msg = (TextView) contents.findViewById(R.id.dialog_message);
        final int lockCount = selectedLockMessageItems.size();
        int unLockCount = selectedUnlockMessageItems.size();
        int count = lockCount + unLockCount;
        msg.setText(context.getResources().getString(R.string.confirm_delete_messages));

        final CheckBox deleteLockMessagesCheckBox = (CheckBox)
                contents.findViewById(R.id.delete_locked_messages);
        // Starts unchecked, so locked messages are kept unless the user opts in. It is hidden when
        // there are no locked items.
        deleteLockMessagesCheckBox.setChecked(false);
        if (lockCount == 0) {
            deleteLockMessagesCheckBox.setVisibility(View.GONE);
        } else {
            deleteLockMessagesCheckBox.setVisibility(View.VISIBLE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.delete)
        .setCancelable(true)
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The union of unlocked items and, if chosen, locked items. The set drops
                        // an item that appears in both inputs.
                        final HashSet<MessageItem> selectedMessageItemHashSet =
                            new HashSet<MessageItem>();

                        selectedMessageItemHashSet.addAll(selectedUnlockMessageItems);

                        if (deleteLockMessagesCheckBox.isChecked()) {
                            selectedMessageItemHashSet.addAll(selectedLockMessageItems);
                        }

                        final MessageItem[] selectedMessageItemArray = selectedMessageItemHashSet
                                .toArray(new MessageItem[selectedMessageItemHashSet
                                                .size()]);
                        final DeleteMessageAsyncTask deleteMessageAsyncTask =
                            new DeleteMessageAsyncTask(asyncQueryHandler, token, privateMode);
                        // Runs from the click handler, which is on the UI thread as
                        // AsyncTask.execute requires.
                        deleteMessageAsyncTask.execute(selectedMessageItemArray);
                        break;
                }
            }
        })
        .setNegativeButton(R.string.no, null)
        .setView(contents);
        AlertDialog alertDialog = builder.create();
        // A touch outside the dialog does not dismiss it. Back still cancels it because
        // setCancelable is true.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Display a dialog to delete specified message.
     *
     * @param context Application context.
     * @param dialogMsg The message displayed in AlertDialog.
     * @param onPositiveButtonClickListener PositiveButton click listener.
     * @param onNegativeButtonClickListener NegativeButton click listener.
     * @see {@link android.content.Context}
     */
    public static void showConfirmDeleteSingleMessageDialog(
            final Context context, final String dialogMsg,
            final DialogInterface.OnClickListener onPositiveButtonClickListener,
            final DialogInterface.OnClickListener onNegativeButtonClickListener) {
        if (null == context || null == dialogMsg) {
            return;
        }

        final AlertDialog alertDialog = MessageUtils.createConfirmDialog(
                context,
                dialogMsg,
                onPositiveButtonClickListener,
                onNegativeButtonClickListener);

        alertDialog.show();
    }

    /**
     * Shows a dialog that asks fro confirmation
     * to report the message to the service provider as being spam.
     *
     * @param context The context used to instantiate {@link AlertDialog.Builder}.
     * @param dialogMsg The message displayed in AlertDialog.
     * @param onPositiveButtonClickListener PositiveButton click listener.
     * @param onNegativeButtonClickListener NegativeButton click listener.
     * @see {@link android.content.Context}
     * @see {@link android.app.AlertDialog}
     */
    public static void showReportAsSpamDialog(
            final Context context, final String dialogMsg,
            final DialogInterface.OnClickListener onPositiveButtonClickListener,
            final DialogInterface.OnClickListener onNegativeButtonClickListener) {
        if (null == context || null == dialogMsg) {
            return;
        }

        final AlertDialog alertDialog = MessageUtils.createConfirmDialog(
                context,
                dialogMsg,
                onPositiveButtonClickListener,
                onNegativeButtonClickListener);

        alertDialog.show();
    }

    /**
     * Display a dialog that asks how to share the vCard.
     *
     * @param context The context used to instantiate {@link AlertDialog.Builder}.
     * @param dialogMsg The message displayed in AlertDialog.
     * @param onPositiveButtonClickListener PositiveButton click listener.
     * @param onNegativeButtonClickListener NegativeButton click listener.
     * @see {@link android.content.Context}
     * @see {@link android.app.AlertDialog}
     */
    public static void shareContactAsVCardDialog(
            final Context context, final String dialogMsg,
            final DialogInterface.OnClickListener onPositiveButtonClickListener,
            final DialogInterface.OnClickListener onNegativeButtonClickListener) {
        if (null == context || null == dialogMsg) {
            return;
        }

        final AlertDialog alertDialog = MessageUtils.createConfirmDialog(
                context,
                dialogMsg,
                onPositiveButtonClickListener,
                onNegativeButtonClickListener);

        alertDialog.show();
    }

    /**
     * Display a dialog to set value of slide duration.
     *
     * @param context Application context.
     * @param slideshowModel {@link SlideshowModel}.
     * @param slideIndex The index of slide.
     * @see {@link android.content.Context}
     * @see {@link android.app.AlertDialog}
     */
    public static void showDurationDialog(
            final Context context, final SlideshowModel slideshowModel, final int slideIndex) {
        if (null == context || null == slideshowModel) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String title = context.getResources().getString(R.string.duration_selector_title);
        // Shows a one-based position. For example, slideIndex 0 in a 3-slide show gives title +
        // "1/3".
        builder.setTitle(title + (slideIndex + 1) + "/" + slideshowModel.size());

        final NumberPicker durationPicker = new NumberPicker(context);

        durationPicker.setMaxValue(Integer.MAX_VALUE);
        durationPicker.setMinValue(1);

        SlideModel sm = slideshowModel.getSlide(slideIndex);
        // When getSlide returns null, no dialog is shown at all.
        if (sm != null) {
            int slideDuration = sm.getDuration();
            // duration is stored in milliseconds, the picker shows seconds
            int defaultDuration = Math.max(slideDuration / 1000, 1);
            durationPicker.setValue(defaultDuration);
            // Stops the wheel from wrapping from 1 round to the maximum.
            durationPicker.setWrapSelectorWheel(false);
            builder.setView(durationPicker);
            builder.setPositiveButton(R.string.duration_selector_yes_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ComposerEventListener slideShowEditor
                                        = new ComposerEventListener(context, slideshowModel);
                                    if (durationPicker  != null) {
                                        // Clearing focus commits a value typed into the picker's
                                        // text field, so getValue returns it.
                                        durationPicker.clearFocus();
                                        slideShowEditor.setDuration(slideIndex,
                                                durationPicker.getValue() * 1000);
                                    }
                                    break;
                            }
                        }
                    });
            builder.show();
        }
    }

    /**
     * Display a AlertDialog to select layout for multi-part message.
     *
     * @param context Application context.
     * @param layoutModel {@link LayoutModel}.
     * @see {@link android.content.Context}
     * @see {@link android.app.AlertDialog}
     */
    public static void showLayoutDialog(final Context context, final LayoutModel layoutModel) {
        if (null == context || null == layoutModel) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_layout);
        final LayoutSelectorAdapter layoutSelectorAdapter = new LayoutSelectorAdapter(context);
        builder.setAdapter(layoutSelectorAdapter, new DialogInterface.OnClickListener() {
            public final void onClick(final DialogInterface dialog, final int which) {
                // Ignores any index outside the adapter's range.
                if (which >= 0 && which < layoutSelectorAdapter.getCount()) {
                    IconListItem iconListItem
                        = (IconListItem) layoutSelectorAdapter.getItem(which);

                    if (iconListItem != null) {
                        int layoutID = iconListItem.getValue();
                        layoutModel.setTextAlign(layoutID);
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Deletes the given messages in the background: MMS through batched
     * provider operations, SMS through selections split into chunks, the
     * remaining ones via {@link android.content.AsyncQueryHandler}.
     */
    private static class DeleteMessageAsyncTask extends AsyncTask<MessageItem, Void, Void> {

        /**
         * The token and handler are used for the SMS deletes only. MMS batches go straight to the
         * content resolver.
         */
        private AsyncQueryHandler mAsyncQueryHandler;
        private int mToken;
        private boolean mPrivateMode;

        public DeleteMessageAsyncTask(
                final AsyncQueryHandler asyncQueryHandler, final int token,
                final boolean privateMode) {
            mAsyncQueryHandler = asyncQueryHandler;
            mToken = token;
            mPrivateMode = privateMode;
        }

        @Override
        protected Void doInBackground(MessageItem... params) {
            final ArrayList<ContentProviderOperation> mmsOperationList =
                new ArrayList<ContentProviderOperation>();
            final ArrayList<String> smsSelections = new ArrayList<String>();
            // In private mode, SMS rows are deleted from a separate URI. MMS always uses the Mms
            // authority.
            final Uri smsContentUri = mPrivateMode ? MessageUtils.PRIVATE_SMS_URI
                    : Sms.CONTENT_URI;
            for (final MessageItem messageItem : params) {
                if (messageItem.isMms()) {
                    // Cached thumbnails and the loaded PDU are dropped first, so the deleted
                    // message is not served from cache.
                    WorkingMessage.clearSlideImageCache(messageItem.getSlideshow());
                    MmsApp.getInstance().getCacheManager().remove(messageItem.getUri());
                    final ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newDelete(messageItem.getUri());
                    mmsOperationList.add(builder.build());
                } else {
                    // Builds the selection from the URI's last segment, for example ".../sms/42"
                    // becomes "_id=42".
                    smsSelections.add(Sms._ID + "=" + messageItem.getUri().getLastPathSegment());
                }
            }

            if (mmsOperationList.size() > 0) {
                try {
                    int MAX_COUNT = 500;
                    // Ceiling division. 1200 operations give 2 + 1 = 3 batches (0-500, 500-1000,
                    // 1000-1200), and exactly 1000 gives 2.
                    int subCount = mmsOperationList.size() / MAX_COUNT + (mmsOperationList.size() % MAX_COUNT == 0 ? 0 : 1);
                    for (int i = 0 ; i < subCount; ++i) {
                        int fromIndex = i * MAX_COUNT;
                        // The last batch takes whatever remains.
                        int toIndex = (i == subCount -1) ? mmsOperationList.size() : (i + 1) * MAX_COUNT;
                        ArrayList<ContentProviderOperation> subList = new ArrayList<ContentProviderOperation>(mmsOperationList.subList(fromIndex, toIndex));
                        if (subList.size() > 0) {
                            MmsApp.getApplication().getContentResolver().
                                applyBatch(Mms.CONTENT_URI.getAuthority(), subList);
                        }
                    }
                } catch (Exception e) {
                    MmsLog.e("DeleteMessageAsyncTask", "delete mms fail", e);
                }
            }

            String restId = null;
            if (smsSelections.size() > 0) {
                // The last SMS is taken out and deleted by its own URI, for example "_id=42" gives
                // restId "42".
                String id = smsSelections.remove(smsSelections.size() - 1);
                restId = id.substring(id.lastIndexOf("=") + 1);
            }

            int MAX_COUNT = 500;
            int subCount = smsSelections.size();
            int i = 0;
            // Selections are deleted synchronously, 500 at a time joined by OR. Example: 1201
            // selections, minus the last, leaves 1200. Two rounds delete 0-500 and 500-1000, and
            // 200 remain for 627.
            while (subCount > MAX_COUNT) {
                ArrayList<String> subList = new ArrayList<String>(smsSelections.subList(i * MAX_COUNT, (i + 1) * MAX_COUNT));
                String selection = TextUtils.join(" OR ", subList);
                MmsApp.getApplication().getContentResolver().delete(smsContentUri, selection, null);
                subCount -= MAX_COUNT;
                i++;
            }

            // The remaining 0 to 500 selections go through the async handler with mToken.
            ArrayList<String> subList = new ArrayList<String>(smsSelections.subList(i * MAX_COUNT, smsSelections.size()));
            if (subList.size() > 0) {
                final String selection = TextUtils.join(" OR ", subList);
                mAsyncQueryHandler.startDelete(mToken, null, smsContentUri,
                        selection, null);
            }

            // One startDelete with mToken is always issued. The "_id=-1" selection matches no row,
            // so a completion still arrives when there are no SMS. With a non-empty tail at 627,
            // the handler gets two completions for the same token.
            if (!TextUtils.isEmpty(restId)) {
                mAsyncQueryHandler.startDelete(mToken, null, Uri.withAppendedPath(smsContentUri, restId),
                        null, null);
            } else {
                mAsyncQueryHandler.startDelete(mToken, null, smsContentUri,
                        Sms._ID + "=-1", null);
            }

            return null;
        }
    }
}

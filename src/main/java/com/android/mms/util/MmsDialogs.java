/*
 * Static helpers that build and show message dialogs; each method first returns silently when a
 * required argument is null. The layout and duration pickers change the given models through their
 * listeners. The confirm helpers wrap one or many IDs in a ConfirmClickListener that reports them
 * on the positive button. The delete dialog hands the locked and unlocked items and a
 * delete-locked checkbox to DeleteMessagesClickListener, and the two-button, option and
 * unless-blocked variants all build their dialog with MessageUtils.createConfirmDialog.
 */
package com.android.mms.util;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.mms.model.LayoutModel;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MessageUtils;
import com.android.mms.ui.TextAlignAdapter;
import com.teltario.message.R;

import java.util.Collection;
import java.util.HashSet;

public class MmsDialogs {

    public static void showLayoutPicker(Context ctxt, LayoutModel model) {
        if (ctxt == null || model == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
        builder.setTitle(R.string.layout_selector_title);

        // The adapter and model both go to ItemSelectClickListener, which handles the picked row.
        final TextAlignAdapter adapter = new TextAlignAdapter(ctxt);
        builder.setAdapter(
                adapter,
                new ItemSelectClickListener(adapter, model));
        builder.show();
    }

    public static void showDurationPicker(Context ctxt, SlideshowModel slideshow, int index) {
        if (ctxt == null || slideshow == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
        Resources res = ctxt.getResources();
        // Shows the 1-based slide position over the slide count, e.g. index 0 of 3 slides gives
        // "1/3" after the title text.
        builder.setTitle(res.getString(R.string.duration_selector_title) + (index + 1) + "/" + slideshow.size());

        // durationPicker initialized to 1 ~ Integer.MAX_VALUE seconds
        final NumberPicker durationPicker = new NumberPicker(ctxt);
        durationPicker.setMaxValue(Integer.MAX_VALUE);
        durationPicker.setMinValue(1);
        SlideModel slide = slideshow.getSlide(index);
        // A missing slide at that index means no dialog is shown at all.
        if (slide != null) {
            // Integer division by 1000, then raised to at least 1, e.g. 500 gives 0 and becomes 1,
            // while 4999 gives 4.
            durationPicker.setValue(Math.max(slide.getDuration() / 1000, 1));
            // With wrapping off, scrolling below 1 can't jump to the huge maximum.
            durationPicker.setWrapSelectorWheel(false);
            builder.setView(durationPicker);
            builder.setPositiveButton(
                    R.string.yes,
                    new NumberPickerClickListener(ctxt, slideshow, durationPicker, index));
            builder.show();
        }
    }

    /**
     * Shows a two button dialog asking for confirmation on a single ID
     */
    public static void showConfirmForId(Context ctxt, String message,
            IdCollectionCallback onConfirm, Long id) {
        if (ctxt == null || message == null || id == null) {
            return;
        }

        // Wrapping the ID in a one-element set lets both confirm paths share showConfirmForIds;
        // onConfirm may be null, and then the positive button does nothing.
        HashSet<Long> ids = new HashSet<Long>();
        ids.add(id);
        showConfirmForIds(ctxt, message, onConfirm, ids);
    }

    /**
     * Shows a two button dialog asking for confirmation on a multiple IDs
     */
    public static void showConfirmForIds(Context ctxt, String message,
            IdCollectionCallback onConfirm, Collection<Long> ids) {
        if (ctxt == null || message == null || ids == null) {
            return;
        }

        // Only the positive button reaches onConfirm; the cancel side uses
        // EmptyDialogClickListener.
        MessageUtils.createConfirmDialog(ctxt, message, new ConfirmClickListener(onConfirm, ids),
                new EmptyDialogClickListener()).show();
    }

    /**
     * Shows a multi-delete dialog asking for confirmation
     */
    public static void showDeleteThreadDialog(Context ctxt, HashSet<MessageItem> lockedItems,
            HashSet<MessageItem> unlockedItems, AsyncQueryHandler handler, int token,
            boolean isAllNo) {
        if (ctxt == null || lockedItems == null || unlockedItems == null || handler == null) {
            return;
        }

        final View dialogView = View.inflate(ctxt, R.layout.delete_thread_dialog_view, null);

        TextView title = (TextView) dialogView.findViewById(R.id.message);
        int mLockedNum = lockedItems.size();
        int mUnlockedNum = unlockedItems.size();
        int mTotalNum = mLockedNum + mUnlockedNum;
        title.setText(ctxt.getResources().getString(R.string.multi_delete_confirm));

        final CheckBox checkbox = (CheckBox) dialogView.findViewById(R.id.delete_locked);

        checkbox.setChecked(false);
        // The checkbox starts unchecked and is hidden when no locked item is selected, so the
        // listener can read its state in either case.
        if (mLockedNum == 0) {
            checkbox.setVisibility(View.GONE);
        } else {
            checkbox.setVisibility(View.VISIBLE);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(ctxt);
        // A null negative listener just closes the dialog.
        builder.setTitle(R.string.delete).setCancelable(true)
                .setPositiveButton(R.string.delete,
                        new DeleteMessagesClickListener(unlockedItems, checkbox, lockedItems, ctxt,
                                handler, token, isAllNo))
                .setNegativeButton(R.string.no, null).setView(dialogView);

        final AlertDialog dialog = builder.create();
        // Touching outside doesn't dismiss the dialog, but back still cancels it because
        // setCancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Shows a two button dialog
     */
    public static void showTwoButtonDialog(Context ctxt, String message,
            DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
        if (ctxt == null || message == null) {
            return;
        }

        MessageUtils.createConfirmDialog(ctxt, message, okClickListener, cancelClickListener).show();
    }

    /**
     * Shows an option dialog
     */
    public static void showOptionDialog(Context ctxt, String message,
            DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
        if (ctxt == null || message == null) {
            return;
        }

        // Builds exactly the same dialog as showTwoButtonDialog.
        MessageUtils.createConfirmDialog(ctxt, message, okClickListener, cancelClickListener).show();
    }

    /**
     * Shows a dialog unless the activity is finishing
     */
    public static void showDialogUnlessBlocked(Context ctxt, String message,
            DialogInterface.OnClickListener okClickListener, DialogInterface.OnClickListener cancelClickListener) {
        // Also returns when the activity is finishing.
        if (ctxt == null || message == null || MessageUtils.isActivityFinishing(ctxt)) {
            return;
        }

        MessageUtils.createConfirmDialog(ctxt, message, okClickListener, cancelClickListener).show();
    }

}

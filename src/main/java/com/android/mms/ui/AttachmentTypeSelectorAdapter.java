/*
 * Builds the list of attachment choices shown by this adapter: getData picks a light or dark set
 * of nine resource values, then adds one AttachmentListItem per choice with a localized title and
 * an integer command, skipping choices that configuration or the disable set rule out. The
 * constructors pass that list to IconListAdapter, and buttonToCommand later turns a picked list
 * position back into its command, so positions shift whenever an earlier choice is left out.
 */
package com.android.mms.ui;

import android.content.Context;

import com.android.mms.MmsConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * An adapter that shows a list of possible MMS attachment types.
 */
public class AttachmentTypeSelectorAdapter extends IconListAdapter {
    public AttachmentTypeSelectorAdapter(final Context context, int mode) {
        super(context, getData(mode, context));
    }

    public AttachmentTypeSelectorAdapter(final Context context, int mode, HashSet<Integer> disableItems) {
        super(context, getData(mode, context, disableItems));
    }

    /**
     * Converts from a button index to a command id.
     */
    public int buttonToCommand(int whichButton) {
        // Every entry built by getData comes from addItem, which always creates an
        // AttachmentListItem, so this cast holds for positions in that list.
        AttachmentListItem item = (AttachmentListItem) getItem(whichButton);
        return item.getCommand();
    }

    /**
     * A list item that encapsulates the command associated with an item.
     */
    public static class AttachmentListItem extends IconListAdapter.IconListItem {
        private int mCommand;
        public AttachmentListItem(final String title, int resource, int command) {
            // The command is handed to IconListItem and also kept here so getCommand can return
            // it.
            super(title, resource, command);
            mCommand = command;
        }
        public int getCommand() {
            return mCommand;
        }
    }

    protected static List<IconListItem> getData(int mode, Context context) {
        // Passing null here means the three choices guarded by disableItems are never added
        // outside mode 2.
        return getData(mode, context, null);
    }

    protected static List<IconListItem> getData(int mode, Context context, HashSet<Integer> disableItems) {
        List<IconListItem> data = new ArrayList<IconListItem>(10);
        int[] resourceId = {2130837829,
                            2130837825,
                            2130837833,
                            2130837827,
                            2130837821,
                            2130837823,
                            2130837834,
                            2130837582,
                            2130837570};

        // Dark mode replaces all nine entries, keeping each index tied to the same choice.
        if (MmsConfig.isDarkMode(context)) {
            resourceId[0] = 2130837828;
            resourceId[1] = 2130837824;
            resourceId[2] = 2130837832;
            resourceId[3] = 2130837826;
            resourceId[4] = 2130837820;
            resourceId[5] = 2130837822;
            resourceId[6] = 2130837835;
            resourceId[7] = 2130837593;
            resourceId[8] = 2130837581;
        }

        // Mode 2 offers commands 0 to 5 and 10 only and ignores disableItems; command 4 needs
        // audio attachments to be allowed and command 10 needs location picker support.
        if (mode == 2) {
            addItem(data, context.getString(2131165898),
                    resourceId[0], 0);
            addItem(data, context.getString(2131165899),
                    resourceId[1], 1);
            addItem(data, context.getString(2131165900),
                    resourceId[2], 2);
            addItem(data, context.getString(2131165901),
                    resourceId[3], 3);
            if (MmsConfig.getAllowAttachAudio()) {
                addItem(data, context.getString(2131165902),
                        resourceId[4], 4);
            }
            addItem(data, context.getString(2131165903),
                    resourceId[5], 5);
            if (MessageUtils.isLocationPickerSupported(context)) {
                addItem(data, context.getString(2131165399),
                        resourceId[6], 10);
            }
        } else {
            addItem(data, context.getString(2131165898),
                    resourceId[0], 0);
            addItem(data, context.getString(2131165899),
                    resourceId[1], 1);
            addItem(data, context.getString(2131165900),
                    resourceId[2], 2);
            addItem(data, context.getString(2131165901),
                    resourceId[3], 3);
            if (MmsConfig.getAllowAttachAudio()) {
                addItem(data, context.getString(2131165902),
                        resourceId[4], 4);
            }
            addItem(data, context.getString(2131165903),
                    resourceId[5], 5);
            if (MessageUtils.isLocationPickerSupported(context)) {
                addItem(data, context.getString(2131165399),
                        resourceId[6], 10);
            }
            // A null set drops all three extra choices rather than none, while a non-null set
            // drops only the commands it contains. For example, with audio and location available
            // and disableItems {7}, the list holds commands 0, 1, 2, 3, 4, 5, 10, 11, 8 in order,
            // so buttonToCommand(7) returns 11 and buttonToCommand(8) returns 8.
            if (disableItems != null && !disableItems.contains(11)) {
                // Labels for these extra choices append a parenthesised qualifier to a base
                // string.
                String AttachEventLbl = context.getString(2131165672) + " (" + context.getString(2131165506) + ")";
                addItem(data, AttachEventLbl, resourceId[7], 11);
            }
            if (disableItems != null && !disableItems.contains(7)) {
                String AttachCntLbl = context.getString(2131165672) + " (" + context.getString(2131165904) + ")";
                // Shares resourceId[7] with command 11, so only the label tells the two apart.
                addItem(data, AttachCntLbl, resourceId[7], 7);
            }
            if (disableItems != null && !disableItems.contains(8)) {
                String AttachNoteLbl = context.getString(2131165376) + " (" + context.getString(2131165905) + ")";
                addItem(data, AttachNoteLbl, resourceId[8], 8);
            }
        }
        return data;
    }

    protected static void addItem(List<IconListItem> data, String title,
            int resource, int command) {
        AttachmentListItem temp = new AttachmentListItem(title, resource, command);
        data.add(temp);
    }
}

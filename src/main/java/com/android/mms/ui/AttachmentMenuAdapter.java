/*
 * Builds the attachment choices for the compose screen and hands them to AttachmentTypeAdapter for
 * display. buildAttachmentItems first picks light or dark icons. It then appends
 * AttachmentCommandItem entries in a fixed order, each carrying a command code that getCommand
 * returns for a clicked position. Media entries depend on config checks. Contact and calendar
 * entries appear only for a type other than 2, and only when a removal set is passed that does not
 * name them.
 */
package com.android.mms.ui;

import android.content.Context;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AttachmentMenuAdapter extends AttachmentTypeAdapter {
    public AttachmentMenuAdapter(Context context, int msgType, int layout) {
        super(context, buildDefaultItems(msgType, context), layout);
    }

    public AttachmentMenuAdapter(Context context, int msgType, HashSet<Integer> remove, int layout) {
        super(context, buildAttachmentItems(msgType, context, remove), layout);
    }

    /**
     * List order is display order, and command codes are not contiguous: 0 to 5 for media, 10 for
     * location, and 11, 7 and 8 for contact and calendar.
     */
    protected static List<AttachmentItem> buildAttachmentItems(int type, Context context,
            HashSet<Integer> remove) {
        List<AttachmentItem> itemList = new ArrayList<AttachmentItem>(10);
        // Indexes 0 to 8 are fixed slots: 0 to 5 media, 6 location, 7 contact card (shared by two
        // entries), 8 calendar; the dark branch must keep the same slot meanings.
        int[] attachItemRes = {
                R.drawable.ic_attach_picture_holo_light,
                R.drawable.ic_attach_capture_picture_holo_light,
                R.drawable.ic_attach_video_holo_light,
                R.drawable.ic_attach_capture_video_holo_light,
                R.drawable.ic_attach_audio_holo_light,
                R.drawable.ic_attach_capture_audio_holo_light,
                R.drawable.ic_attach_video_holo_location,
                R.drawable.asus_ic_vcard,
                R.drawable.asus_ic_vcalendar
        };
        // Dark icons are used only when dark mode is on and MmsApp.getNowScreen() is not 2.
        if (MmsConfig.isDarkModeEnabled(context) && MmsApp.getNowScreen() != 2) {
            attachItemRes[0] = R.drawable.ic_attach_picture_holo_dark;
            attachItemRes[1] = R.drawable.ic_attach_capture_picture_holo_dark;
            attachItemRes[2] = R.drawable.ic_attach_video_holo_dark;
            attachItemRes[3] = R.drawable.ic_attach_capture_video_holo_dark;
            attachItemRes[4] = R.drawable.ic_attach_audio_holo_dark;
            attachItemRes[5] =R.drawable.ic_attach_capture_audio_holo_dark;
            attachItemRes[6] = R.drawable.ic_attach_video_holo_location_dark;
            attachItemRes[7] = R.drawable.asus_ic_vcard_dark;
            attachItemRes[8] = R.drawable.asus_ic_vcalendar_dark;
        }
        // Type 2 yields at most seven entries, the media choices plus location, and never the
        // contact or calendar entries.
        if (type == 2) {
            addItem(itemList,
                    context.getString(R.string.attach_image),
                    attachItemRes[0],
                    0);

            addItem(itemList,
                    context.getString(R.string.attach_take_photo),
                    attachItemRes[1],
                    1);

            addItem(itemList,
                    context.getString(R.string.attach_video),
                    attachItemRes[2],
                    2);

            addItem(itemList,
                    context.getString(R.string.attach_record_video),
                    attachItemRes[3],
                    3);

            // Picking an existing audio file is offered only when the config allows it, while
            // recording sound is always listed.
            if(MmsConfig.isAllowAttachAudio()){
                addItem(itemList,
                        context.getString(R.string.attach_sound),
                        attachItemRes[4],
                        4);
            }

            addItem(itemList,
                    context.getString(R.string.attach_record_sound),
                    attachItemRes[5],
                    5);
            // Location is listed only when ComposeUtils reports a location picker for this
            // context.
            if (ComposeUtils.isLocationPickerSupported(context)) {
                addItem(itemList, context.getString(R.string.attach_location),
                        attachItemRes[6],
                        10);
            }
        } else {
            addItem(itemList,
                    context.getString(R.string.attach_image),
                    attachItemRes[0],
                    0);

            addItem(itemList,
                    context.getString(R.string.attach_take_photo),
                    attachItemRes[1],
                    1);

            addItem(itemList,
                    context.getString(R.string.attach_video),
                    attachItemRes[2],
                    2);

            addItem(itemList,
                    context.getString(R.string.attach_record_video),
                    attachItemRes[3],
                    3);
            if(MmsConfig.isAllowAttachAudio()){
                addItem(itemList,
                        context.getString(R.string.attach_sound),
                        attachItemRes[4],
                        4);
            }

            addItem(itemList,
                    context.getString(R.string.attach_record_sound),
                    attachItemRes[5],
                    5);
            if (ComposeUtils.isLocationPickerSupported(context)) {
                addItem(itemList, context.getString(R.string.attach_location),
                        attachItemRes[6],
                        10);
            }
            // A null set drops all three contact and calendar entries, so buildDefaultItems never
            // shows them, while an empty set shows all three; example: remove = {7} keeps entries
            // 11 and 8 in that order.
            if (remove != null && !remove.contains(11)) {
                addItem(itemList,
                        context.getString(R.string.shortcutContact)+ " (" +
                        context.getString(R.string.message_text) + ")",
                        attachItemRes[7],
                        11);
            }

            if (remove != null && !remove.contains(7)) {
                addItem(itemList,
                        context.getString(R.string.shortcutContact)+ " (" +
                        context.getString(R.string.attach_vcard) + ")",
                        attachItemRes[7],
                        7);
            }
            if (remove != null && !remove.contains(8)) {
                addItem(itemList,
                        context.getString(R.string.attach_vcalendar_alias)+ " (" +
                        context.getString(R.string.attach_vcalendar) + ")",
                        attachItemRes[8],
                        8);
            }
        }

        return itemList;
    }

    /**
     * Every entry is an AttachmentCommandItem, which getCommand relies on when it casts.
     */
    protected static void addItem(List<AttachmentItem> data, String title, int imageId,
            int intentNo) {
        data.add(new AttachmentCommandItem(title, imageId, intentNo));
    }

    /**
     * Passes no removal set, so only media and location entries result.
     */
    protected static List<AttachmentItem> buildDefaultItems(int type, Context context) {
        return buildAttachmentItems(type, context, null);
    }

    /**
     * Maps a position to its command code; example: with audio picking disabled, position 4 is
     * record sound and returns 5.
     */
    public int getCommand(int index) {
        return ((AttachmentCommandItem) getItem(index)).getCommand();
    }
}

/*
 * Static helpers for the tablet compose screen, all called through a Fragment. Picker and capture
 * methods build an intent and start it with startActivityForResult. If no activity handles it,
 * they fall back to another intent or show an "activity not found" toast. Image helpers shrink a
 * picture to fit the space left under the MMS size limit, either on the caller's thread or on a
 * worker thread that reports back through a Handler. The reply helpers show a chooser of
 * recipients and open the chosen thread through the conversation list fragment in the same
 * activity.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.mms.ExceedMessageSizeException;
import com.android.mms.Feature;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.R;
import com.android.mms.TempFileProvider;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.util.Log;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageUtilsPad extends MessageUtils {

    /**
     * Protected because every member is static; only subclasses or this package can instantiate
     * it.
     */
    protected MessageUtilsPad(){
    //nothing to do.
    }

    /**
     * Copies the image to the cache, then attaches it to the working message. If the attach result
     * is -4 or -2, the image is resized to fit the remaining byte budget, stored as a part of a
     * freshly saved MMS, and attached again. Returns the final attach result, or -1 if resizing,
     * saving or persisting fails. This runs entirely on the calling thread.
     */
    public static int addImageAndResizeNonAsync(Uri uri, boolean append, WorkingMessagePad mWorkingMessagePad, Context context) {
        if (Log.isLoggable("Mms:app", 2)) {
        }
        log("addImageNonAsync");
        int result;
        log("append=" + append + ", uri=" + uri);

        Uri resmedia_uri = saveDataToCacheDirAndReturnNewUri (uri);

        try {
            result = mWorkingMessagePad.setAttachment(1, resmedia_uri, append);
        } catch (ExceedMessageSizeException e) {
            log("Exceeded! try compressing image");
            result = -2;
        }

        // The -2 here also covers ExceedMessageSizeException, which the catch above maps to -2.
        if (result == -4 || result == -2) { // -2: message size exceeded
            if (Log.isLoggable("Mms:app", 2)) {
            }
            log("resize image " + resmedia_uri);

            PduPart part = null;
            try {
                UriImage image = new UriImage(context, resmedia_uri);

                int widthLimit = MmsConfig.getMaxImageWidth();
                int heightLimit = MmsConfig.getMaxImageHeight();
                // Swap the width and height limits for portrait images.
                if (image.getHeight() > image.getWidth()) {
                    int temp = widthLimit;
                    widthLimit = heightLimit;
                    heightLimit = temp;
                }

                // Without a slideshow, 5000 bytes are reserved. For example, if the max message
                // size were 300000, the image could use 295000 bytes.
                int currentMessageSize = 5000;  //about 5k bytes margin for text and frame, etc.
                if (mWorkingMessagePad.getSlideshow() != null) {
                    currentMessageSize = mWorkingMessagePad.getSlideshow().getCurrentMessageSize();
                }
                // always resize image even if it's smaller than Max size
                log("current Message Size is = " + currentMessageSize);
                part = image.getResizedImageAsPart(widthLimit, heightLimit, MmsConfig.getMaxMessageSize() - currentMessageSize);
            } catch (Exception ex) {
                // Any exception leaves part null, which the next check turns into -1.
                ex.printStackTrace();
            }

            if (part == null) {
                result = -1;
            } else {
                PduPersister persister = PduPersister.getPduPersister(context);
                // The message is saved as MMS first so its id can own the persisted part; if
                // saving yields no URI, the resize counts as failed.
                Uri newMmsUri = mWorkingMessagePad.saveAsMms(true);
                if (newMmsUri == null) {
                    result = -1;
                } else {
                    try {
                        // The persisted part's data URI replaces the original attachment in the
                        // second setAttachment call.
                        Uri dataUri = persister.persistPart(
                                part, ContentUris.parseId(newMmsUri), null);

                        result = mWorkingMessagePad.setAttachment(1, dataUri, append);

                        if (Log.isLoggable("Mms:app", 2)) {
                            log("addImageNonAsync ResizeImageResult:" + result + " dataUri=" + dataUri);
                        }
                    } catch (MmsException e) {
                        result = -1;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Throws IllegalArgumentException for a null fragment. Tries a custom audio picker action
     * first, then the standard ringtone picker with the same extras. It shows a toast only if
     * neither can be started.
     */
    public static void selectAudio(Fragment fragInst, Context ctx, int requestCode) {
        if (null == fragInst) {
            throw new IllegalArgumentException();
        }

        Intent intent;

        intent = new Intent("asus.intent.action.AUDIO_PICKER");
        // The extras hide the default and silent entries, exclude DRM ringtones, and set the
        // picker title.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, fragInst.getString(R.string.select_audio));

        try {
            fragInst.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("MessageUtilsPad", "selectAudio ActivityNotFoundException try default");
            //try default intent
            intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // The fallback intent repeats the extras so the standard picker behaves like the first
            // one.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, fragInst.getString(R.string.select_audio));

            try {
                fragInst.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e2) {
                Log.w("MessageUtilsPad", "selectAudio by default ActivityNotFoundException");

                showToast(MmsApp.getApplication().getResources().getString(R.string.activity_not_found));
            }
        }
    }

    /**
     * The camera writes to the shared scrap content URI, capped at the max message size, so the
     * caller reads the result from that URI.
     */
    public static void capturePicture(Fragment fragInst, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.SCRAP_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, MmsConfig.getMaxMessageSize());

        try {
            fragInst.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("MessageUtilsPad", "capturePicture ActivityNotFoundException");
            showToast(MmsApp.getApplication().getResources().getString(R.string.activity_not_found));
        }
    }


    /**
     * The type argument is used as the request code. An explicit recorder component is chosen in
     * the order shown. If neither package is installed, the method logs a warning and returns
     * without starting anything or showing a toast.
     */
    static public void recordSound(Fragment fragInst,int type, long sizeLimit) {
        if (fragInst == null) {
            throw new IllegalArgumentException();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/amr");
        // prefer the ASUS sound recorder, fall back to the stock one
        if (hasApplicationInstalled("com.teltario.soundrecorder")) {
            intent.setClassName("com.teltario.soundrecorder", "com.teltario.soundrecorder.SoundRecorder");
            Log.d("MessageUtilsPad", "Set package name to com.teltario.soundrecorder, class name to com.teltario.soundrecorder.SoundRecorder");
        } else if (hasApplicationInstalled("com.android.soundrecorder")) {
            intent.setClassName("com.android.soundrecorder", "com.android.soundrecorder.SoundRecorder");
            Log.d("MessageUtilsPad", "Set package name to com.android.soundrecorder, class name to com.android.soundrecorder.SoundRecorder");
        } else {
            Log.w("MessageUtilsPad", "There is no valid application installed for record sound.");
            return;
        }
        // EXTRA_MAX_BYTES caps the recording at sizeLimit bytes.
        intent.putExtra(MediaStore.EXTRA_MAX_BYTES, sizeLimit);
        try {
            fragInst.startActivityForResult(intent, type);
        } catch (ActivityNotFoundException ex) {
            Log.w("MessageUtilsPad", "recordSound:ActivityNotFoundException" + ex);
            showToast(MmsApp.getApplication().getResources().getString(R.string.activity_not_found));
        }
    }

    public static void recordVideo(Fragment fragInst, int requestCode, long sizeLimit) {
        if (fragInst == null) {
            throw new IllegalArgumentException();
        }
        // Remove a leftover scrap file so the new capture doesn't start oversized.
        String filePath = TempFileProvider.getScrapPath(MmsApp.getApplication());
        File tempFile = new File(filePath);

        if(tempFile != null){
            log("tempFile.length()=" + tempFile.length());;
        if (tempFile.length() > 0) {
            boolean delResult = tempFile.delete();
            log("tempFile.length() > 0, we remove it to prevent oversize. Remove result=" + delResult);
          }
        }

        // The duration cap is derived from the byte limit, then narrowed to int as the extra
        // expects.
        int durationLimit = (int) getVideoCaptureDurationLimit(sizeLimit);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
        // A video quality of 0 requests the low-quality capture mode of MediaStore.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit);
        // Like capturePicture, the result lands at the scrap URI, which is why the leftover file
        // above is deleted first.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.SCRAP_CONTENT_URI);

        try {
            fragInst.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("MessageUtilsPad", "recordVideo ActivityNotFoundException");
            showToast(MmsApp.getApplication().getResources().getString(R.string.activity_not_found));
        }
    }

    public static void getLocation(Fragment fragInst, int requestCode) {
        // The picker intent comes from Feature; a missing handler is reported with a toast.
        Intent intent = Feature.getLocationPickerIntent();
        try {
            fragInst.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("MessageUtilsPad", "getLocation ActivityNotFoundException");
            showToast(MmsApp.getApplication().getResources().getString(R.string.activity_not_found));
        }

    }

    public static void selectVCard(Fragment fragInst, int requestCode) {
        if (fragInst == null) {
            throw new IllegalArgumentException();
        }
        // ACTION_PICK on the contacts URI returns the chosen contact's URI in the result.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        try {
            fragInst.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("MessageUtilsPad", "selectVCard ActivityNotFoundException");
            showToast(MmsApp.getApplication().getResources().getString(R.string.activity_not_found));
        }
    }

    /**
     * Throws for a null fragment. Starts an explicit calendar search activity with an "mms" flag
     * set. A missing activity shows a toast, and any other exception while building or starting
     * the intent is only logged.
     */
    public static void selectVCalendar(Fragment fragInst, int requestCode) {
        if (fragInst == null) {
            throw new IllegalArgumentException();
        }
        Log.v("MMS_vCal_select", "Start Calendar picker!");
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEARCH");
          intent.putExtra("mms",true);
            intent.setClassName("com.teltario.calendar", "com.android.calendar.SearchActivity");
            try {
            fragInst.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Log.w("MessageUtilsPad", "selectVCalendar ActivityNotFoundException");
                showToast(MmsApp.getApplication().getResources().getString(R.string.activity_not_found));
            }

        } catch (Exception e) {
            Log.e("MMS_vCal_select", e.toString());
        }
    }

    public static void selectVideo(Fragment fragInst, int requestCode) {
        // Videos are restricted to local files; images are not.
        selectMediaByType(fragInst, requestCode, "video/*", true);
    }

    public static void selectImage(Fragment fragInst, int requestCode) {
        selectMediaByType(fragInst, requestCode, "image/*", false);
    }

    /**
     * Throws for a null fragment. The GET_CONTENT intent is wrapped in a chooser, so the user
     * always picks the source app even when only one exists.
     */
    private static void selectMediaByType(
            Fragment fragInst, int requestCode, String contentType, boolean localFilesOnly) {
        if (fragInst == null) {
            throw new IllegalArgumentException();
        }

        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);

        innerIntent.setType(contentType);
        if (localFilesOnly) {
            innerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }

        Intent wrapperIntent = Intent.createChooser(innerIntent, null);

        try {
        fragInst.startActivityForResult(wrapperIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w("MessageUtilsPad", "selectMediaByType ActivityNotFoundException");
            showToast(MmsApp.getApplication().getResources().getString(R.string.activity_not_found));
        }

    }

    /**
     * Receives the resized part on the handler's thread, together with the append flag and page
     * number that were passed to resizeImageAsync, returned unchanged.
     */
    interface ResizeImageResultCallback {

        void onResizeResult(PduPart part, boolean append, int page);
    }

    /**
     * Resizes the image on a worker thread and hands the resulting part
     * to the callback on the handler's thread.
     */
    public static void resizeImageAsync(final Activity activity, final Uri imageUri, final Handler handler, final MessageUtilsPad.ResizeImageResultCallback cb, final boolean append, final int currentMessageSize, final int curPage) {
        final Runnable showProgress = new Runnable() {
            public void run() {
                Toast.makeText(activity, R.string.compressing, Toast.LENGTH_SHORT).show();
            }
        };
        // The "compressing" toast appears only if resizing takes longer than 200 ms; otherwise the
        // finally block removes it before it runs.
        handler.postDelayed(showProgress, 200);

        new Thread(new Runnable() {
            public void run() {
                PduPart part;
                try {
                    UriImage image = new UriImage(activity, imageUri);

                    int widthLimit = MmsConfig.getMaxImageWidth();
                    int heightLimit = MmsConfig.getMaxImageHeight();
                    if (image.getHeight() > image.getWidth()) {
                        int temp = widthLimit;
                        widthLimit = heightLimit;
                        heightLimit = temp;
                    }

                    // always resize image even if it's smaller than Max size
                    if (currentMessageSize > 5000) {
                        part = image.getResizedImageAsPart(widthLimit, heightLimit, MmsConfig.getMaxMessageSize() - currentMessageSize);
                    } else {
                        part = image.getResizedImageAsPart(widthLimit, heightLimit, MmsConfig.getMaxMessageSize() - 5000);
                    }
                } finally {
                    // The finally block cancels the pending toast even if resizing throws.
                    handler.removeCallbacks(showProgress);
                }

                // A final copy is needed so the anonymous Runnable can capture the result.
                final PduPart part1 = part;
                // Posting to the handler delivers the callback on the handler's thread rather than
                // the worker thread.
                handler.post(new Runnable() {
                    public void run() {
                        cb.onResizeResult(part1, append, curPage);
                    }
                });
            }
        }, "MessageUtilsPad.resizeImageAsync").start();
    }

    /**
     * The intent carries the address and exit_on_sent. It is opened as thread 0 through the
     * conversation list fragment.
     */
    protected static void replyToMessage(ComposeMessageFragment cmposeFrag, String recipients) {
        Intent intent = new Intent();
        intent.putExtra("exit_on_sent", true);
        intent.putExtra("address", recipients);
        openThreadByConversationList(cmposeFrag, intent);
    }

    /**
     * Each map's "title" and "value" fill text1 and text2 of a row, and the dialog is titled with
     * the number. The recipients list passed in is the adapter's data. Choosing a row replies to
     * that row's "value", and both choosing and cancelling empty the caller's list.
     */
    protected static void showRelpyToDialog(String number, final ArrayList<HashMap<String, String>> recipients, final ComposeMessageFragment cmposeFrag) {
        final SimpleAdapter adapter = new SimpleAdapter(
                cmposeFrag.getActivity(), recipients, R.layout.simple_list_item_2, new String[]{"title",
                "value"}, new int[]{android.R.id.text1, android.R.id.text2});
        final AlertDialog.Builder builder = new AlertDialog.Builder(cmposeFrag.getActivity());
        builder.setTitle(number);
        builder.setCancelable(true);

        builder.setAdapter(adapter,
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> map = (HashMap<String, String>) adapter.getItem(which);
                        MessageUtilsPad.replyToMessage(cmposeFrag, map.get("value"));
                        dialog.dismiss();
                        // Clearing happens after the reply is started, because the chosen map was
                        // already read from the list.
                        recipients.clear();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                log("onCancel");
                recipients.clear();
            }
        });
        builder.show();
    }

    protected static void openThreadByConversationList(ComposeMessageFragment cmposeFrag,Intent intent) {

        // If the fragment is detached, or the conv_list_frag slot does not hold a
        // ConversationListFragment, nothing is opened.
        if(cmposeFrag.getActivity()!=null){
            Fragment fragment = (Fragment) cmposeFrag.getActivity().getFragmentManager().findFragmentById(R.id.conv_list_frag);
            if (fragment instanceof ConversationListFragment) {
                ((ConversationListFragment)fragment).openThread(0, intent);
            }
        }
    }
}

/*
 * Lets the user choose custom background images for the conversation list and for a single
 * conversation, store them in app-private storage, and restore the defaults. A pick preference
 * launches an image picker with crop extras, and the picker writes its output to a file in the
 * external cache. onActivityResult then copies that file into the files directory, together with a
 * copy rotated 90 degrees for the other orientation. If no cache file appears, it starts a
 * separate crop activity, and if no crop activity exists it decodes the picked file directly.
 * Flags in the "PREF_MESSAGE_BACKGROUND" preferences record which backgrounds are set and drive
 * the restore-default entries; large screens use their own file names and keys, so each device
 * class keeps separate backgrounds.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.ui.custom.AsusFullScreenLinearLayout;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class ComposeMessageBackgroundSettingsActivity extends PreferenceActivity
        implements Preference.OnPreferenceClickListener {

    /**
     * Preference entries looked up in initPreferences; the two restore entries are enabled or
     * disabled by updateRestoreDefaults.
     */
    private Preference conversationListPickPref;
    private Preference conversationListRestorePref;
    private Preference conversationPickPref;
    private Preference conversationRestorePref;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The two pick
     * codes start the flow, and the two crop codes finish it after a separate crop activity, so
     * all four must stay distinct.
     */
    private final int requestPickListBg = 0;
    private final int requestPickBg = 1;
    private final int requestCropListBg = 2;
    private final int requestCropBg = 3;
    /**
     * One container reused by every setContentView call and created lazily on the first wrap.
     */
    private AsusFullScreenLinearLayout fullScreenLayout;

    /**
     * Makes the given view the only child of the shared full-screen layout, dropping any view
     * added by an earlier call, and returns the layout for the framework setContentView.
     */
    private View wrapInFullScreenLayout(View view) {

        if (fullScreenLayout == null) {
            fullScreenLayout = new AsusFullScreenLinearLayout(this);
            fullScreenLayout.setOrientation(LinearLayout.VERTICAL);
        }
        fullScreenLayout.removeAllViews();
        fullScreenLayout.addView(view);
        return fullScreenLayout;
    }

    /**
     * Launches an external crop activity on the image the picker returned, asking it to write a
     * screen-sized JPEG to uriDst. Nothing happens when data or its URI is null. When no activity
     * handles the crop action, it shows a toast and rethrows, so the caller in onActivityResult
     * can fall back to savePickedImage.
     */
    private void startCrop(Intent data, int requestCode, Uri uriDst) {

        if (data != null) {
            Uri uri = data.getData();

            if (uri != null) {
                //change image sizes to fit the screen size
                int[] screenSize = getScreenSize();
                int width = screenSize[0];
                int height = screenSize[1];

                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriDst);
                intent.putExtra("aspectX", getAspectX());
                intent.putExtra("aspectY", getAspectY());
                // outputX/outputY come from getScreenSize, e.g. {1080, 1920} on a phone, matching
                // the 9:16 aspect set above.
                intent.putExtra("outputX", width);
                intent.putExtra("outputY", height);
                intent.putExtra("crop", "true");
                intent.putExtra("outputFormat", "JPEG");
                // The cropped image is read back from the uriDst file, not from the returned
                // intent.
                intent.putExtra("return-data", false);

                intent.putExtra("orientation", 0);

                try {
                    startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException anfe) {
                    MmsLog.error("ComposeMessageBackgroundSettingsActivity",
                            "ActivityNotFoundException for camera.action.CROP");
                    Toast.makeText(this, getResources().getString(R.string.later_action_no_apps),
                            Toast.LENGTH_LONG).show();
                    // Rethrown so onActivityResult can catch it and take the no-crop path.
                    throw anfe;
                }
            }

        }

    }


    // Saves a copy of the bitmap rotated by 90 degrees, then recycles both bitmaps
    private void saveRotatedBitmap(final Bitmap bitmap, final String landscapeBgFileName) {

        // The rotated copy goes into the app's files directory. Because the source bitmap is
        // recycled here, callers must not use it afterwards; savePickedImage finishes its own
        // compress before calling this.
        File destFile = new File(getFilesDir(), landscapeBgFileName);
        FileOutputStream oStream = null;

        try {

            Matrix matrix = new Matrix();
            // Rotating 90 degrees swaps the sides, so a 1080x1920 portrait image becomes a
            // 1920x1080 landscape file.
            matrix.postRotate(90);
            Bitmap RotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            oStream = new FileOutputStream(destFile);
            RotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, oStream);
            bitmap.recycle();
            RotatedBitmap.recycle();
            oStream.close();

        } catch (Exception ex) {
            // Failures are only printed. The portrait file already written by the caller stays,
            // and nothing is reported back.
            ex.printStackTrace();
        }

    }


    // Saves the picked image and a rotated copy without cropping, reading the file path from the content
    private boolean savePickedImage(Intent data, final String portraitBgFileName, final String landscapeBgFileName) {

        // Returns false on a null intent or URI, a null cursor, a missing file, or any decode or
        // write exception. An empty cursor skips the copy yet still returns true, since only the
        // moveToFirst branch writes.
        MmsLog.debug("ComposeMessageBackgroundSettingsActivity", "savePickViewToDataFiles data = " + data);

        if (data == null || data.getData() == null) {
            MmsLog.error("ComposeMessageBackgroundSettingsActivity", "savePickViewToDataFiles intent is null");
            return false;
        }

        Uri uri = data.getData();
        // Resolves the content URI to a filesystem path through the MediaStore DATA column,
        // because the image is decoded from a File rather than from the content stream.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

        if (cursor == null) {
            return false;
        }

        try {
            if (cursor.moveToFirst()) {

                String filePath = cursor.getString(0);
                File selectedFile = new File(filePath);

                if (selectedFile == null || !selectedFile.exists()) {
                    return false;
                }

                File destFile = new File(getFilesDir(), portraitBgFileName);
                // Removes any earlier portrait background before the new one is written.
                destFile.delete();

                // Downsamples the decode so the bitmap is roughly screen-sized instead of full
                // resolution; see calculateSampleSize.
                int scaleRate = calculateSampleSize(selectedFile);

                try {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = scaleRate;

                    FileInputStream iStream = new FileInputStream(selectedFile);
                    Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, options);

                    FileOutputStream oStream = new FileOutputStream(destFile);
                    // Compress must run before saveRotatedBitmap, which recycles this bitmap.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, oStream);

                    //Save landscape photo for rotation changed
                    saveRotatedBitmap(bitmap, landscapeBgFileName);

                    iStream.close();
                    oStream.close();


                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        } finally {
            // Closes the cursor on every exit, including the early false returns inside the try.
            cursor.close();
        }
        return true;

    }

    /**
     * Names of the stored background files in getFilesDir(). The portrait names also serve as the
     * external-cache names for picker and crop output, and large screens use the "_pad" variants.
     */
    public static String getConversationListBgFileName(Context context) {
        return (MmsApp.isLargeScreen(context) ? "cvl_background_pad.jpg" : "cvl_background.jpg");
    }

    public static String getConversationListBgLandscapeFileName(Context context) {
        return (MmsApp.isLargeScreen(context) ? "cvl_background_pad_V.jpg" : "cvl_background_H.jpg");
    }

    public static String getConversationBgFileName(Context context) {
        return (MmsApp.isLargeScreen(context) ? "cv_background_pad.jpg" : "cv_background.jpg");
    }

    public static String getConversationBgLandscapeFileName(Context context) {
        return (MmsApp.isLargeScreen(context) ? "cv_background_pad_V.jpg" : "cv_background_H.jpg");
    }


    /**
     * Keys in "PREF_MESSAGE_BACKGROUND". The bg key is set true once a custom background has been
     * saved and is the flag that updateRestoreDefaults checks.
     */
    public static String getConversationListBgKey(Context context) {
        return (MmsApp.isLargeScreen(context) ? "pref_key_enable_conversation_list_bg_pad" : "pref_key_enable_conversation_list_bg");
    }

    public static String getConversationBgKey(Context context) {
        return (MmsApp.isLargeScreen(context) ? "pref_key_enable_conversation_bg_pad" : "pref_key_enable_conversation_bg");
    }


    /**
     * Reset keys are set true alongside the bg keys in onActivityResult; the reset methods below
     * clear only the bg keys.
     */
    public static String getConversationListResetKey(Context context) {
        return (MmsApp.isLargeScreen(context) ? "pref_key_reset_conversation_list_bg_pad" : "pref_key_reset_conversation_list_bg");
    }

    public static String getConversationResetKey(Context context) {
        return (MmsApp.isLargeScreen(context) ? "pref_key_reset_conversation_bg_pad" : "pref_key_reset_conversation_bg");
    }


    /**
     * Static, so other code can clear both backgrounds with just a Context.
     */
    public static void resetAllBackgrounds(Context context) {
        resetConversationListBackground(context);
        resetConversationBackground(context);
    }

    public static void resetConversationListBackground(Context context) {
        // Commits the flag synchronously, then deletes the portrait and landscape files;
        // File.delete returns false without error when a file is absent.
        SharedPreferences.Editor editor = context.getSharedPreferences("PREF_MESSAGE_BACKGROUND", 0).edit();
        editor.putBoolean(getConversationListBgKey(context), false);
        editor.commit();
        deleteBackgroundFile(context, getConversationListBgFileName(context));
        deleteBackgroundFile(context, getConversationListBgLandscapeFileName(context));
    }

    public static void resetConversationBackground(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PREF_MESSAGE_BACKGROUND", 0).edit();
        editor.putBoolean(getConversationBgKey(context), false);
        editor.commit();
        deleteBackgroundFile(context, getConversationBgFileName(context));
        deleteBackgroundFile(context, getConversationBgLandscapeFileName(context));
    }


    //calculate the best sampSize for showing for decoding the file
    private int calculateSampleSize(final File file) {

        // Stays 1 (no downsampling) when the bounds cannot be read or any exception occurs.
        int sampleSize = 1;

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth/outHeight without allocating pixels.
            options.inJustDecodeBounds = true;

            //decode file before calculate the sample size
            FileInputStream iStream = new FileInputStream(file);
            BitmapFactory.decodeStream(iStream, null, options);

            int[] screenSize = getScreenSize();
            int screenWidth = screenSize[0];
            int screenHeight = screenSize[1];
            int fileWidth = options.outWidth;
            int fileHeight = options.outHeight;

            if (fileWidth > 0 && fileHeight > 0) {
                // Each axis ratio is rounded up and the smaller one is used. Example: a 4000x3000
                // file on a 1080x1920 screen gives ceil(3.70)=4 and ceil(1.56)=2, so sampleSize is
                // 2 and the decode is about 2000x1500.
                int radioWidth = (int) Math.ceil((double) fileWidth / screenWidth);
                int radioHeight = (int) Math.ceil((double) fileHeight / screenHeight);
                if (radioWidth > 0 && radioHeight > 0) {
                    sampleSize = Math.min(radioWidth, radioHeight);
                }
            }

            //close the stream used for decoding the bounds
            iStream.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sampleSize;

    }

    /**
     * Copies the picker or crop output from the external cache into the files directory, then
     * writes the rotated landscape copy. It returns false when the cache file does not exist,
     * which onActivityResult treats as "no cropped output yet", or when the copy throws. It
     * returns true even if the rotated copy fails, because copyRotatedFromCache only prints its
     * errors.
     */
    private boolean copyFromExternalCache(final String portraitSrcName, final String portraitBgFileName,
                                          final String landscapeBgFileName) {

        File srcCacheFile = new File(getExternalCacheDir(), portraitSrcName);

        if (srcCacheFile != null && srcCacheFile.exists()) {
            //Save Portrait Photo
            File destFile = new File(getFilesDir(), portraitBgFileName);
            destFile.delete();

            try {
                FileInputStream iStream = new FileInputStream(srcCacheFile);
                FileChannel iChannel = iStream.getChannel();

                FileOutputStream oStream = new FileOutputStream(destFile);
                FileChannel oChannel = oStream.getChannel();

                // The channel transfer copies the whole file in one call.
                oChannel.transferFrom(iChannel, 0, iChannel.size());
                iChannel.close();
                oChannel.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            //Save landscape photo for rotation changed
            copyRotatedFromCache(portraitSrcName, landscapeBgFileName);
            return true;
        }

        return false;
    }

    /**
     * Starts the system picker with the same crop extras as startCrop. When the picker writes a
     * cropped file to uri, onActivityResult copies it directly; otherwise a separate crop is
     * started. A missing picker only shows a toast, with no rethrow.
     */
    private void startPickImage(Uri uri, int requestCode) {
        //change image sizes to fit the screen size
        int[] screenSize = getScreenSize();

        Intent intent_pickImage = new Intent(Intent.ACTION_PICK);
        intent_pickImage.setType("image/*");
        intent_pickImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);


        intent_pickImage.putExtra("aspectX", getAspectX());
        intent_pickImage.putExtra("aspectY", getAspectY());
        intent_pickImage.putExtra("outputX", screenSize[0]);
        intent_pickImage.putExtra("outputY", screenSize[1]);
        intent_pickImage.putExtra("crop", "true");
        intent_pickImage.putExtra("outputFormat", "JPEG");

        intent_pickImage.putExtra("orientation", 0);

        try {
            startActivityForResult(intent_pickImage, requestCode);
        } catch (ActivityNotFoundException anfe) {
            MmsLog.error("ComposeMessageBackgroundSettingsActivity",
                    "ActivityNotFoundException for action.PICK intent");
            Toast.makeText(this, getResources().getString(R.string.later_action_no_apps),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void initPreferences() {
        addPreferencesFromResource(R.xml.preferences_set_background);

        conversationListPickPref = findPreference("pref_key_conversation_list_pick_image");
        conversationListRestorePref = findPreference("pref_key_conversation_list_restore_default");

        conversationPickPref = findPreference("pref_key_conversation_pick_image");
        conversationRestorePref = findPreference("pref_key_conversation_restore_default");

        // Only the pick entries get listeners here; the restore entries get theirs in
        // updateRestoreDefaults, which runs from onResume.
        conversationListPickPref.setOnPreferenceClickListener(this);
        conversationPickPref.setOnPreferenceClickListener(this);

    }

    /**
     * Decodes the cached portrait image at full size (no sample size), rotates it 90 degrees and
     * writes it under landscapeBgFileName; errors are only printed.
     */
    private void copyRotatedFromCache(final String portraitSrcName, final String landscapeBgFileName) {

        File srcCacheFile = new File(getExternalCacheDir(), portraitSrcName);
        File destFile = new File(getFilesDir(), landscapeBgFileName);
        // The old landscape file is removed first, so a failed decode leaves no file of that name.
        destFile.delete();
        FileOutputStream oStream = null;

        try {

            FileInputStream iStream = new FileInputStream(srcCacheFile);
            Bitmap portraitBitmap = BitmapFactory.decodeStream(iStream);
            iStream.close();

            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap landscapeBitmap = Bitmap.createBitmap(portraitBitmap, 0, 0,
                    portraitBitmap.getWidth(), portraitBitmap.getHeight(), matrix, true);

            oStream = new FileOutputStream(destFile);
            landscapeBitmap.compress(Bitmap.CompressFormat.JPEG, 80, oStream);
            oStream.close();
            portraitBitmap.recycle();
            landscapeBitmap.recycle();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Enables each restore entry only while its bg flag is true. The preferences are re-read on
     * every call, so the entries reflect both resets and newly saved images.
     */
    private void updateRestoreDefaults() {
        SharedPreferences prefs = getSharedPreferences("PREF_MESSAGE_BACKGROUND", 0);

        if (prefs.getBoolean(getConversationListBgKey(ComposeMessageBackgroundSettingsActivity.this), false)) {
            conversationListRestorePref.setEnabled(true);
            conversationListRestorePref.setOnPreferenceClickListener(this);
        } else {
            conversationListRestorePref.setEnabled(false);
            conversationListRestorePref.setOnPreferenceChangeListener(null);
        }

        if (prefs.getBoolean(getConversationBgKey(ComposeMessageBackgroundSettingsActivity.this), false)) {
            conversationRestorePref.setEnabled(true);
            conversationRestorePref.setOnPreferenceClickListener(this);
        } else {
            conversationRestorePref.setEnabled(false);
            conversationRestorePref.setOnPreferenceChangeListener(null);
        }
    }

    /**
     * Builds a file URI for the cache file that the picker or crop activity writes. Any old copy
     * is deleted first, so copyFromExternalCache only finds output from the current request. When
     * no external cache directory is available, it falls back to a path under external storage.
     */
    private Uri createConversationListImageUri() {
        String cacheFileName = getConversationListBgFileName(this);
        File backgroundFile = getExternalCacheDir();
        if (backgroundFile ==null) {
            backgroundFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.teltario.message/cache");
            backgroundFile.mkdirs();
        }
        final File file = new File(backgroundFile, cacheFileName);
        file.delete();
        return Uri.fromFile(file.getAbsoluteFile());
    }

    /**
     * Same steps as createConversationListImageUri, for the conversation background name.
     */
    private Uri createConversationImageUri() {
        String cacheFileName = getConversationBgFileName(this);
        File backgroundFile = getExternalCacheDir();
        if (backgroundFile ==null) {
            backgroundFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.teltario.message/cache");
            backgroundFile.mkdirs();
        }
        File file = new File(backgroundFile, cacheFileName);
        file.delete();
        return Uri.fromFile(file.getAbsoluteFile());
    }

    // Returns the image output size (width, height) for the device type and current orientation
    private int[] getScreenSize() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Phones always get {shorter, longer} and large screens {longer, shorter}, whatever the
        // current orientation. Example: a phone at 1080x1920 gives {1080, 1920}, and rotated to
        // 1920x1080 it still gives {1080, 1920}; a large screen at 1600x2560 or 2560x1600 gives
        // {2560, 1600}.
        int smallerScreenDimen = displayMetrics.heightPixels;
        int largerScreenDimen = displayMetrics.widthPixels;

        int[] screenSize = {0, 0};

        if (MmsApp.isLargeScreen(this)) {
            if (largerScreenDimen > smallerScreenDimen) {
                //it is cropped by landscape
                screenSize[0] = largerScreenDimen;
                screenSize[1] = smallerScreenDimen;
            } else {
                //it is cropped by portrait
                screenSize[0] = smallerScreenDimen;
                screenSize[1] = largerScreenDimen;
            }
        } else {
            if (largerScreenDimen > smallerScreenDimen) {
                //it is cropped by landscape
                screenSize[0] = smallerScreenDimen;
                screenSize[1] = largerScreenDimen;
            } else {
                //it is cropped by portrait
                screenSize[0] = largerScreenDimen;
                screenSize[1] = smallerScreenDimen;
            }
        }

        return screenSize;

    }

    private int getAspectX() {

        // Aspect is 9:16 on phones and 16:9 on large screens, matching the shape getScreenSize
        // returns for each.
        return (MmsApp.isLargeScreen(this) ? 16 : 9);
    }

    private int getAspectY() {

        return (MmsApp.isLargeScreen(this) ? 9 : 16);
    }

    private void pickConversationListImage() {

        // Creating the URI clears the old cache file before the picker starts, so a stale image
        // cannot be mistaken for this pick.
        Uri uri = createConversationListImageUri();
        startPickImage(uri, requestPickListBg);

    }

    private void pickConversationImage() {

        Uri uri = createConversationImageUri();
        startPickImage(uri, requestPickBg);
    }

    private static void deleteBackgroundFile(Context context, String fileName) {

        // Deletes only from getFilesDir(); picker output left in the external cache is not
        // touched.
        File destFile = new File(context.getFilesDir(), fileName);
        destFile.delete();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not consulted. Each branch decides by whether the expected cache file
        // exists, so a cancelled pick with no data leaves startCrop doing nothing.
        SharedPreferences.Editor editor = getSharedPreferences("PREF_MESSAGE_BACKGROUND", 0).edit();

        switch (requestCode) {
            case requestPickListBg:
                // The cache source and the portrait destination share a name but live in different
                // directories: the external cache versus the files directory.
                if (copyFromExternalCache(getConversationListBgFileName(this), getConversationListBgFileName(this), getConversationListBgLandscapeFileName(this))) {
                    editor.putBoolean(getConversationListBgKey(ComposeMessageBackgroundSettingsActivity.this), true);
                    editor.putBoolean(getConversationListResetKey(ComposeMessageBackgroundSettingsActivity.this), true);
                    editor.commit();
                } else {
                    // The picker left no cropped file, so the code recreates the empty cache
                    // target and hands the picked image to a separate crop activity, which returns
                    // with requestCropListBg.
                    Uri uri = createConversationListImageUri();
                    try {
                        startCrop(data, requestCropListBg, uri);
                    } catch (ActivityNotFoundException anfe) {
                        // No crop activity exists, so the picked file is decoded directly:
                        // downsampled toward screen size but not cropped.
                        if (savePickedImage(data, getConversationListBgFileName(this), getConversationListBgLandscapeFileName(this))) {
                            editor.putBoolean(getConversationListBgKey(ComposeMessageBackgroundSettingsActivity.this), true);
                            editor.putBoolean(getConversationListResetKey(ComposeMessageBackgroundSettingsActivity.this), true);
                            editor.commit();
                        }
                    }
                }
                break;

            case requestPickBg:
                if (copyFromExternalCache(getConversationBgFileName(this), getConversationBgFileName(this), getConversationBgLandscapeFileName(this))) {
                    editor.putBoolean(getConversationBgKey(ComposeMessageBackgroundSettingsActivity.this), true);
                    editor.putBoolean(getConversationResetKey(ComposeMessageBackgroundSettingsActivity.this), true);
                    editor.commit();
                } else {
                    Uri uri = createConversationImageUri();
                    try {
                        startCrop(data, requestCropBg, uri);
                    } catch (ActivityNotFoundException anfe) {
                        if (savePickedImage(data, getConversationBgFileName(this), getConversationBgLandscapeFileName(this))) {
                            editor.putBoolean(getConversationBgKey(ComposeMessageBackgroundSettingsActivity.this), true);
                            editor.putBoolean(getConversationResetKey(ComposeMessageBackgroundSettingsActivity.this), true);
                            editor.commit();
                        }
                    }
                }
                break;


            // Crop results only need the cache copy. If the crop produced no file, nothing is
            // saved and the flags keep their previous values.
            case requestCropListBg:
                if (copyFromExternalCache(getConversationListBgFileName(this), getConversationListBgFileName(this), getConversationListBgLandscapeFileName(this))) {
                    editor.putBoolean(getConversationListBgKey(ComposeMessageBackgroundSettingsActivity.this), true);
                    editor.putBoolean(getConversationListResetKey(ComposeMessageBackgroundSettingsActivity.this), true);
                    editor.commit();
                }

                break;

            case requestCropBg:
                if (copyFromExternalCache(getConversationBgFileName(this), getConversationBgFileName(this), getConversationBgLandscapeFileName(this))) {
                    editor.putBoolean(getConversationBgKey(ComposeMessageBackgroundSettingsActivity.this), true);
                    editor.putBoolean(getConversationResetKey(ComposeMessageBackgroundSettingsActivity.this), true);
                    editor.commit();
                }
                break;

            default:
                //do nothing
                break;


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // applyStatusBarAndTitle runs before super.onCreate and again in onResume.
        MmsApp.applyStatusBarAndTitle(this);
        super.onCreate(savedInstanceState);
        // Records the current screen in MmsApp: 2 on large screens, 1 otherwise. When the stored
        // value differs, the other value becomes the last screen and setIsDDS(true) is called;
        // setNowScreen then runs in either case.
        if (MmsApp.isLargeScreen(this)) {
            if (2 != MmsApp.getNowScreen()) {
                MmsLog.debug("ComposeMessageBackgroundSettingsActivity", "User press home key and DDS");
                MmsApp.setIsDDS(true);
                MmsApp.setLastScreen(1);
                MmsApp.setNowScreen(2);
            }
            MmsApp.setNowScreen(2);
        } else {
            if (1 != MmsApp.getNowScreen()) {
                MmsLog.debug("ComposeMessageBackgroundSettingsActivity", "User press home key and DDS");
                MmsApp.setIsDDS(true);
                MmsApp.setLastScreen(2);
                MmsApp.setNowScreen(1);
            }
            MmsApp.setNowScreen(1);
        }
        MmsApp.logScreenState("ComposeMessageBackgroundSettingsActivity");
        initPreferences();
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The custom up indicator is set only on API 21+ and when
        // MessageFeatures.isDeviceCompatible() is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (MessageFeatures.isDeviceCompatible()) {
                actionBar.setHomeAsUpIndicator(com.teltario.message.R.drawable.asus_ic_previous_web);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation just closes this screen.
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean result = false;
        SharedPreferences.Editor editor = getSharedPreferences("PREF_MESSAGE_BACKGROUND", 0).edit();

        // Returns true for the four known keys; any other preference gets false, so default
        // handling continues.
        if ("pref_key_conversation_list_pick_image".contentEquals(preference.getKey())) {

            pickConversationListImage();
            return true;
        } else if ("pref_key_conversation_list_restore_default".contentEquals(preference.getKey())) {
            resetConversationListBackground(ComposeMessageBackgroundSettingsActivity.this);
            // Refreshing right after a reset disables the entry just clicked, since its flag is
            // now false.
            updateRestoreDefaults();
            return true;
        } else if ("pref_key_conversation_pick_image".contentEquals(preference.getKey())) {
            pickConversationImage();
            return true;
        } else if ("pref_key_conversation_restore_default".contentEquals(preference.getKey())) {
            resetConversationBackground(ComposeMessageBackgroundSettingsActivity.this);
            updateRestoreDefaults();
            return true;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so flags set there are reflected in the restore
        // entries here.
        updateRestoreDefaults();
        MmsApp.applyStatusBarAndTitle(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        // The root argument supplies layout params from the container. It is evaluated before
        // wrapInFullScreenLayout runs, so on the first call fullScreenLayout may still be null.
        super.setContentView(wrapInFullScreenLayout(
                getLayoutInflater().inflate(layoutResId, fullScreenLayout, false)
        ));
    }

    @Override
    public void setContentView(View view) {
        // All three setContentView overloads route through wrapInFullScreenLayout, so any content
        // view sits inside the full-screen layout.
        super.setContentView(wrapInFullScreenLayout(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The params apply to the wrapper, not to the wrapped view.
        super.setContentView(wrapInFullScreenLayout(view), params);
    }
}

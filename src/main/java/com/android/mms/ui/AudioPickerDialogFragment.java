/*
 * Builds a single-choice dialog listing the audio files in the media store and hands the chosen
 * file's Uri back to the hosting ComposeMessageActivity through onThemeSelected, tagged with the
 * request code given at construction. The constructor fills a title-to-Uri map at once, so the
 * list is fixed before the dialog is created. The list listener only records the tapped position,
 * and the OK button turns that position back into a title and looks up its Uri.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioPickerDialogFragment extends DialogFragment {
    /**
     * Keyed by display name, so two files with the same name keep only the one the cursor returned
     * last.
     */
    HashMap<String, Uri> audioUris = new HashMap<>();
    /**
     * Position of the current choice; it starts at 0 to match the first row, which the dialog
     * preselects.
     */
    int index = 0;
    /**
     * Request code echoed back to the activity so it can tell which picker answered.
     */
    int code = 0;

    public AudioPickerDialogFragment(Activity activity, int code) {
        this.code = code;
        loadAudioFiles(activity);
    }

    private void loadAudioFiles(Activity activity) {
        // A finishing activity gets no query, which leaves the map empty.
        if (activity.isFinishing()) {
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        String projection[] = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};
        Cursor c = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            do {
                String title = c.getString(0);
                String path = c.getString(1);
                // The Uri is built from the file path in the DATA column, so it is a file: Uri
                // rather than a content: one.
                Uri uri = Uri.fromFile(new File(path));
                audioUris.put(title, uri);
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            index = which;
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        ArrayList<String> titles = new ArrayList<>();
        // Titles follow the HashMap's iteration order, not the media store's order. The OK handler
        // reads this same list, so the positions line up.
        for (String title : audioUris.keySet()) {
            titles.add(title);
        }

        builder.setSingleChoiceItems(
                titles.toArray(new CharSequence[titles.size()]), 0, clickListener);

        builder.setTitle(getActivity().getResources().
                getString(R.string.select_audio));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MmsLog.d("AudioPickerDialogFragment",
                        "[onCreateDialog] callback audio uri");

                // Maps the stored position back through the same titles list that filled the
                // dialog.
                CharSequence selectedTitle = titles.get(index);
                Uri uri = audioUris.get(selectedTitle);

                // Callback and dismiss this dialog
                if (uri != null) {
                    ((ComposeMessageActivity) getActivity()).onThemeSelected(code, uri);
                } else {
                    Toast.makeText(getActivity(), "null file", Toast.LENGTH_LONG).show();
                }
                dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        return builder.create();
    }

    public int getAudioCount() {
        return audioUris == null ? 0 : audioUris.size();
    }
}

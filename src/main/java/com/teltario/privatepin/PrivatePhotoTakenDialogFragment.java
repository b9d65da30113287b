/*
 * Shows a dialog after a private photo has been captured: it displays the photo whose Uri is kept
 * in PinPrefs, then either moves it to the public Pictures directory or deletes it. While no Uri
 * is known, the OK button is disabled and a progress bar stands in for the photo; onPictureTaken
 * later supplies the Uri on the UI thread. OK starts MovePictureAsyncTask, which copies the file
 * with CommonUtils.copyFile, deletes the original, clears the stored Uri and asks the media
 * scanner to index the copy. Cancel and the back key delete the original on a background thread.
 * Both paths call onPhotoTakenDialogFragClick, so the host must be a PrivatePinDialogActivity.
 */
package com.teltario.privatepin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.message.R;

import java.io.File;

public class PrivatePhotoTakenDialogFragment extends DialogFragment {

    private static final String TAG = PrivatePhotoTakenDialogFragment.class.getSimpleName();

    private TextView mMsgBody;
    private EditText mEditText;
    private ImageView mTakenPhoto;
    private RelativeLayout mTakenPhotoViewGroup;
    private ProgressBar mProgressBar;
    /**
     * Null means the capture has not reported yet. That state keeps OK disabled and the progress
     * bar visible.
     */
    private Uri mTakenPhotoUri;

    public static PrivatePhotoTakenDialogFragment newInstance() {
        PrivatePhotoTakenDialogFragment dialog = new PrivatePhotoTakenDialogFragment();
        // Not cancelable, so touching outside cannot dismiss it; the back key is handled by the
        // key listener instead.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;

        // After a recreation the Uri comes from saved state instead of PinPrefs. If none was saved
        // it stays null and the dialog waits for onPictureTaken.
        if (savedInstanceState != null) {
            String uriStr = savedInstanceState.getString("key_photo_uri");
            if (uriStr != null) {
                mTakenPhotoUri = Uri.parse(uriStr);
            }
        } else {
            mTakenPhotoUri = PinPrefs.getTakenPhotoUri(getActivity());
        }
        Log.d(TAG, "onPictureTaken mTakenPhotoUri = " + mTakenPhotoUri);

        LayoutInflater layoutInflator = getActivity().getLayoutInflater();
        View rootView = layoutInflator.inflate(R.layout.private_pin_dialog_content_layout, null);
        mMsgBody = (TextView) rootView.findViewById(R.id.message);
        mEditText = (EditText) rootView.findViewById(R.id.edittext);
        mTakenPhoto = (ImageView) rootView.findViewById(R.id.taken_photo_view);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        mTakenPhotoViewGroup = (RelativeLayout) rootView.findViewById(R.id.private_accounts_photo_view_group);

        mMsgBody.setText(getResources().getString(R.string.accounts_photo_has_been_taken_msg_body));
        // The shared layout also holds the PIN text field; here that field is hidden and the photo
        // area shown.
        mEditText.setVisibility(View.GONE);
        mTakenPhotoViewGroup.setVisibility(View.VISIBLE);

        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.accounts_photo_has_been_taken_dialog_title);
        builder.setView(rootView);
        builder.setPositiveButton(getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Reads the Uri from PinPrefs again instead of using mTakenPhotoUri,
                            // so the task acts on whatever is stored at click time. The task keeps
                            // the activity as its Context, which it later uses for the progress
                            // dialog, toast and broadcast.
                            new MovePictureAsyncTask(getActivity(), PinPrefs.getTakenPhotoUri(getActivity())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The task is started before the dialog closes and the activity is
                        // notified, so the activity Context it needs is taken while the fragment
                        // is still attached.
                        dialog.cancel();
                        ((PrivatePinDialogActivity) getActivity()).onPhotoTakenDialogFragClick();
                    }
                });
        builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancel();
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes every back event so the dialog's default back handling never runs.
                // cancel runs only on key release, so one press triggers it once. Other keys
                // return false and pass through.
                boolean res = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP)
                            cancel();
                        break;
                    default:
                        res = false;
                }
                return res;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Log.d(TAG, "onShow");
                // Runs once the buttons exist; getButton returns null before the dialog is shown.
                // This sets the OK state and the photo or progress display for the current Uri.
                updatePhotoUri((AlertDialog) getDialog(), mTakenPhotoUri);
            }
        });

        return dialog;
    }

    /**
     * Closes the dialog and notifies the activity first, then deletes the captured file off the UI
     * thread. The stored Uri is cleared only when the delete succeeds, so after a failed delete
     * PinPrefs still names the file. A null stored Uri throws inside the thread, where it is only
     * printed.
     */
    private void cancel() {
        // The thread may run after the fragment has left the finishing activity.
        final Context context = getActivity();
        getDialog().cancel();
        ((PrivatePinDialogActivity) context).onPhotoTakenDialogFragClick();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getPath reads the Uri as a file path, so only a Uri that names a local file
                    // leads to a delete.
                    File originPitucre = new File(PinPrefs.getTakenPhotoUri(context).getPath());
                    boolean result = originPitucre.delete();
                    if (result) {
                        PinPrefs.saveTakenPhotoUri(context, null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shared by onShow and onPictureTaken. Each view is null-checked because this can run before
     * the dialog or its views exist.
     */
    private void updatePhotoUri(AlertDialog dialog, Uri uri) {
        mTakenPhotoUri = uri;

        // Enable/Disable OK button
        if (dialog != null) {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setEnabled(mTakenPhotoUri != null);
            }
        }

        // Show/Hide progressBar
        if (mTakenPhoto != null && mProgressBar != null) {
            if (mTakenPhotoUri != null) {
                CommonUtils.setPhotoToViewByUri(mTakenPhoto, mTakenPhotoUri);
                mTakenPhoto.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            } else {
                mTakenPhoto.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * May be called from any thread once the capture finishes. The update is posted to the UI
     * thread because it touches views, and getActivity is dereferenced, so the fragment must still
     * be attached.
     */
    public void onPictureTaken(final Uri uri) {
        Log.d(TAG, "onPictureTaken uri = " + uri);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePhotoUri((AlertDialog) getDialog(), uri);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // When mTakenPhotoUri is null nothing is stored, so onCreateDialog restores null and keeps
        // waiting.
        if (savedInstanceState != null) {
            if (mTakenPhotoUri != null) {
                savedInstanceState.putString("key_photo_uri", mTakenPhotoUri.toString());
            }
        }
    }

    /**
     * Non-static inner class, so it holds the fragment and uses the fragment's getString in
     * onPreExecute. onPreExecute shows a non-cancelable progress dialog on the UI thread.
     * doInBackground copies and deletes the file. onPostExecute closes the progress dialog and, on
     * success, shows a toast and broadcasts a media scan of the new file.
     */
    class MovePictureAsyncTask extends AsyncTask<Void, Void, Boolean> {
        Context _context;
        Uri _pictureUri;
        ProgressDialog progressDialog;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the post-execute step.
         */
        String _newFilePath;

        public MovePictureAsyncTask(Context context, Uri pictureUri) {
            _context = context;
            _pictureUri = pictureUri;
        }

        @Override
        protected void onPostExecute(Boolean createSuc) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
            // Unboxed safely because every path of doInBackground returns a non-null Boolean.
            if (createSuc) {
                try {
                    Toast.makeText(_context, _context.getResources().getString(R.string.picture_save_suc_msg),
                            Toast.LENGTH_SHORT).show();
                    // scan new photo to gallery
                    _context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(new File(_newFilePath))));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(_context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.movePhoto_progress_bar_message));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Move photo
            if (_pictureUri != null) {
                try {
                    File storageDir = CommonUtils.getTakePictureTargetDir();
                    // The copy keeps the original file name. For example, a Uri ending in
                    // /photos/IMG_1.jpg becomes the Pictures directory plus /IMG_1.jpg, and any
                    // file already there is overwritten.
                    _newFilePath = storageDir.toString() + File.separator
                            + _pictureUri.getLastPathSegment();
                    // If the copy fails, the original file and the stored Uri are both left in
                    // place.
                    if (!CommonUtils.copyFile(_context.getContentResolver(), _pictureUri, _newFilePath)) {
                        return false;
                    }
                    File originPitucre = new File(_pictureUri.getPath());
                    // Returns the delete result, so a copy whose original could not be deleted
                    // reports false and shows no toast or scan.
                    boolean result = originPitucre.delete();
                    if (result) {
                        PinPrefs.saveTakenPhotoUri(_context, null);
                    }
                    return result;
                } catch (Exception ex) {
                    // A RuntimeException from getTakePictureTargetDir ends up here and the task
                    // reports false.
                    ex.printStackTrace();
                }
            }

            return false;
        }
    }
}

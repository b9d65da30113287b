package com.teltario.privatepin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;

import com.android.mms.util.MmsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Target of com.teltario.message.intent.action.private_pin: asks for the PIN of the private group
 * and answers RESULT_OK to the right one. Without a PIN, PrivatePinSettingActivity sets it first.
 * A wrong PIN is refused and counted, and the front camera takes a photo of whoever typed it; the
 * next right PIN shows that photo (PrivatePhotoTakenDialogFragment) before letting the user in.
 */
public class PrivatePinDialogActivity extends Activity implements
        PrivatePinDialogFragment.onClickListener, Camera.PictureCallback {
    private static final String TAG = PrivatePinDialogActivity.class.getSimpleName();
    private static final String TAG_PIN_DIALOG = "pin_dialog";
    private static final String TAG_PHOTO_DIALOG = "photo_dialog";
    private static final int REQUEST_SET_PIN = 1;

    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (PinPrefs.hasPin(this)) {
                PrivatePinDialogFragment.newInstance().show(getFragmentManager(), TAG_PIN_DIALOG);
            } else {
                startActivityForResult(new Intent(this, PrivatePinSettingActivity.class), REQUEST_SET_PIN);
            }
        }
    }

    // A PIN just set lets the user in; leaving the setting screen without one does not.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onClick(String pinCode) {
        PrivatePinDialogFragment dialog = (PrivatePinDialogFragment) getFragmentManager()
                .findFragmentByTag(TAG_PIN_DIALOG);
        if (pinCode != null && pinCode.equals(PinPrefs.getPin(this))) {
            PinPrefs.resetTryCount(this);
            dialog.dismiss();
            if (mCamera != null || PinPrefs.getTakenPhotoUri(this) != null) {
                PrivatePhotoTakenDialogFragment.newInstance().show(getFragmentManager(), TAG_PHOTO_DIALOG);
            } else {
                onPhotoTakenDialogFragClick();
            }
        } else {
            PinPrefs.increaseTryCount(this);
            MmsLog.d(TAG, "wrong pin, try count = " + PinPrefs.getTryCount(this));
            dialog.updateMode(1);
            if (mCamera == null && PinPrefs.getTakenPhotoUri(this) == null) {
                takePhoto();
            }
        }
    }

    void onPhotoTakenDialogFragClick() {
        setResult(RESULT_OK);
        finish();
    }

    private void takePhoto() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    mCamera = Camera.open(id);
                    mCamera.setPreviewTexture(new SurfaceTexture(0));
                    mCamera.startPreview();
                    mCamera.takePicture(null, null, this);
                } catch (Exception e) {
                    MmsLog.e(TAG, "takePhoto failed", e);
                    releaseCamera();
                }
                return;
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    // The photo goes to the app's own photo directory until the owner keeps or deletes it.
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        releaseCamera();
        File file = new File(CommonUtils.getPhotoStorageDir(this), "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            MmsLog.e(TAG, "Failed to save the taken photo", e);
            return;
        }
        Uri uri = Uri.fromFile(file);
        PinPrefs.saveTakenPhotoUri(this, uri);
        PrivatePhotoTakenDialogFragment dialog = (PrivatePhotoTakenDialogFragment) getFragmentManager()
                .findFragmentByTag(TAG_PHOTO_DIALOG);
        if (dialog != null) {
            dialog.onPictureTaken(uri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }
}

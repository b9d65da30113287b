/*
 * Shows progress while fonts reload. setListener registers the dialog as a callback on a
 * FontServiceClient, and progress then arrives through onFontsInstalled. onLoadingFinished clears
 * keep-screen-on and dismisses the dialog. Both dismiss paths unregister the callback, so the
 * client stops calling into a closed dialog. initContentView, which onCreateDialog calls, must run
 * before any progress update, because it creates the text views that onFontsInstalled writes to.
 */
package com.android.mms.ui.fonts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.message.R;

public class FontLoadingDialog extends BaseColorDialogFragment implements FontListener
{
    private View loadingView;

    private FontServiceClient listener;

    private TextView percentView;
    private TextView packageView;
    private TextView resultView;

    private String titleText;

    /**
     * Expects at least three entries: the percent, the package name and the result count. Null
     * entries are skipped, so a caller can update only some fields. For example, {"40", null, "3"}
     * shows the title followed by (40%) and a result message built with 3.
     */
    @Override
    public void onFontsInstalled(String... installParams) {
        if (installParams == null) {
            return;
        }
        if (installParams[0] != null) {
            percentView.setText(titleText + "(" + installParams[0] + "%)");
        }
        if (installParams[1] != null) {
            packageView.setText(installParams[1]);
        }
        if (installParams[2] != null) {
            resultView.setText(mContext.getString(R.string.settings_font_type_reload_dialog_message_result, installParams[2]));
        }
    }

    @Override
    public void dismiss() {
        if (listener != null) {
            listener.removeCallback(this);
        }
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also runs when the dialog closes through the cancel button or back key.
        if (listener != null) {
            listener.removeCallback(this);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onLoadingFinished() {
        // Releases the keep-screen-on flag set in initContentView, then closes.
        if (loadingView != null) {
            loadingView.setKeepScreenOn(false);
        }
        dismiss();
    }

    /**
     * A null client is ignored, and any client set earlier is kept.
     */
    public void setListener(FontServiceClient listener) {
        if (listener != null) {
            this.listener = listener;
            this.listener.addCallback(this);
        }
    }

    @Override
    public void startLoading() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initContentView();
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setNegativeButton(android.R.string.cancel, new FontCancelClickListener(this))
                        .setTitle(R.string.settings_font_type_reload_dialog_title)
                        .setCancelable(true).create();
        // Zero spacing lets the inflated layout fill the body of the dialog.
        dialog.setView(loadingView, 0, 0, 0, 0);
        return BaseColorDialogFragment.styleDialog(dialog, getTypeface(), true);
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        loadingView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.icon_settings_selector_font_style_loading_dialog, null);
        // Keeps the display on while fonts load. onLoadingFinished releases this flag.
        loadingView.setKeepScreenOn(true);
        percentView = (TextView) loadingView.findViewById(R.id.msg_title);
        packageView = (TextView) loadingView.findViewById(R.id.msg_pkg);
        resultView = (TextView) loadingView.findViewById(R.id.msg_result);

        titleText = mContext.getString(R.string.settings_font_type_reload_dialog_message_title);
        // Sets starting values so the dialog shows 0% and a zero result before the first progress
        // update arrives.
        percentView.setText(titleText + "(0%)");
        packageView.setText("");
        resultView.setText(mContext.getString(R.string.settings_font_type_reload_dialog_message_result, "0"));
    }

    @Override
    public void onServiceConnected() {
    }
}

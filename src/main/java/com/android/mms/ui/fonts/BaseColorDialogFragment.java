package com.android.mms.ui.fonts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.TextView;

/**
 * Base of the icon-settings dialogs (theme color, font color, font loading). They show their texts
 * in the chosen typeface, and their content is inflated at the chosen font scale.
 */
public abstract class BaseColorDialogFragment extends DialogFragment {
    protected Context mContext;
    private Typeface mTypeface = Typeface.DEFAULT;
    private float mFontScale;
    private int mType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setFontScale(float fontScale) {
        mFontScale = fontScale;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Called by a subclass before it inflates its content. With a font scale set, the content is
     * inflated through a context of that scale.
     */
    protected void initContentView() {
        if (mFontScale > 0) {
            Configuration config = new Configuration(getActivity().getResources().getConfiguration());
            config.fontScale = mFontScale;
            ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), getActivity().getTheme());
            context.applyOverrideConfiguration(config);
            mContext = context;
        }
    }

    /**
     * Once shown, the title and buttons of the AlertDialog take the typeface, and the positive
     * button starts enabled or not.
     */
    public static Dialog styleDialog(final Dialog dialog, final Typeface typeface,
            final boolean enablePositive) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface d) {
                AlertDialog alert = (AlertDialog) dialog;
                TextView title = (TextView) alert.findViewById(com.android.internal.R.id.alertTitle);
                if (title != null) {
                    title.setTypeface(typeface);
                }
                int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
                for (int which : buttons) {
                    Button button = alert.getButton(which);
                    if (button != null) {
                        button.setTypeface(typeface);
                    }
                }
                Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positive != null) {
                    positive.setEnabled(enablePositive);
                }
            }
        });
        return dialog;
    }
}

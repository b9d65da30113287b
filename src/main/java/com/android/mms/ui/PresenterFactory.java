package com.android.mms.ui;

import android.content.Context;

import com.android.mms.model.MediaModel2;
import com.android.mms.util.MmsLog;

/**
 * Makes the presenter named by its class name in this package.
 */
public class PresenterFactory {
    public static MmsPresenter create(String className, Context context, Resettable view,
            MediaModel2 model) {
        try {
            return (MmsPresenter) Class.forName("com.android.mms.ui." + className)
                    .getConstructor(Context.class, Resettable.class, MediaModel2.class)
                    .newInstance(context, view, model);
        } catch (ReflectiveOperationException e) {
            MmsLog.e("PresenterFactory", "Cannot make " + className, e);
            return null;
        }
    }
}

/*
 * Parcelable creator that rebuilds CheckableRelativeLayout.SavedState objects from a Parcel and
 * allocates arrays of them of the requested size.
 */
package com.android.mms.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<CheckableRelativeLayout.SavedState> {
    public CheckableRelativeLayout.SavedState createFromParcel(Parcel in) {
        return new CheckableRelativeLayout.SavedState(in);
    }

    public CheckableRelativeLayout.SavedState[] newArray(int size) {
        return new CheckableRelativeLayout.SavedState[size];
    }
}

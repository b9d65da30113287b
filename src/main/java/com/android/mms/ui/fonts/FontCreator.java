/*
 * A Parcelable creator that rebuilds Font objects through Font's parcel constructor, returning
 * null when that constructor throws JSONException, and allocates Font arrays for the framework.
 */
package com.android.mms.ui.fonts;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

final class FontCreator implements Parcelable.Creator {

    public Font[] newFontArray(int size) {
        return new Font[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return parseFont(in);
    }

    @Override
    public Object[] newArray(int size) {
        // Allocates a real Font[] so typed array reads get the right runtime type.
        return newFontArray(size);
    }

    // Returns null if a JSONException is thrown while reading the parcel
    public Font parseFont(Parcel in) {
        Font rtnVal = null;
        
        try {
            rtnVal = new Font(in);
        } catch (JSONException jsonE) {}

        return rtnVal;
    }
}

/*
 * Describes one font entry (package, file, name, label, read flag and rank) that travels as a
 * single JSON string. toJson builds the object and toString serializes it. writeToParcel writes
 * that one string, and the Parcel constructor reads it back and passes it to the String
 * constructor. The String constructor reads all six keys with the strict JSONObject getters, so a
 * missing key throws JSONException. Sorting uses rank alone, through compareTo and compareByRank.
 */
package com.android.mms.ui.fonts;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Font implements Parcelable, Comparable
{
    private String mPackageName;
    private String fileName;
    private String mName;
    private boolean read;
    private String label;
    private int rank;

    public Font(Parcel in) throws JSONException {
        this(in.readString());
    }

    public Font(String source) throws JSONException {
        JSONObject json = new JSONObject(source);
        mPackageName = json.getString("pkg");
        fileName = json.getString("file");
        mName = json.getString("name");
        read = json.getBoolean("read");
        rank = json.getInt("rank");
        label = json.getString("label");
    }

    public Font(String packageName, String fileName, String name, String label, boolean read, int rank) {
        mPackageName = packageName;
        this.fileName = fileName;
        mName = name;
        this.read = read;
        this.rank = rank;
        this.label = label;
    }

    /**
     * Integer.compare avoids the overflow that subtracting ranks could cause. For example, ranks 2
     * and 5 give a negative result, so the lower rank sorts first.
     */
    public int compareByRank(Font font) {
        return Integer.compare(rank, font.rank);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean status) {
        read = status;
    }

    /**
     * If put fails, the stack trace is printed and the object is returned holding only the keys
     * added so far.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("pkg", mPackageName);
            json.put("file", fileName);
            json.put("name", mName);
            json.put("read", read);
            json.put("rank", rank);
            json.put("label", label);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    @Override
    public int compareTo(Object another) {
        // The raw Comparable accepts any Object, so passing anything other than a Font throws
        // ClassCastException.
        return compareByRank((Font) another);
    }

    /**
     * Parcelable needs this public static field named CREATOR to rebuild Font objects when they
     * are read from a Parcel.
     */
    public static final Parcelable.Creator<Font> CREATOR = new FontCreator();
}

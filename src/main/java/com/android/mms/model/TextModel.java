package com.android.mms.model;

import android.content.Context;

import com.google.android.mms.pdu.CharacterSets;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * The text of a slide. Its size is that of the text as UTF-8, the charset it is sent in.
 */
public class TextModel extends RegionMedia {
    private CharSequence mText = "";

    public TextModel(Context context, String contentType, String src, String region) {
        super(context, contentType, src, null, region);
    }

    /**
     * Text of a part; charset 0 means none was given.
     */
    TextModel(Context context, String contentType, String src, String region, byte[] data,
            int charset) {
        this(context, contentType, src, region);
        if (data != null) {
            try {
                mText = charset == CharacterSets.ANY_CHARSET ? new String(data)
                        : new String(data, CharacterSets.getMimeName(charset));
            } catch (UnsupportedEncodingException e) {
                mText = new String(data);
            }
        }
    }

    public String getText() {
        return mText.toString();
    }

    public void setText(CharSequence text) {
        mText = text == null ? "" : text;
        notifyModelChanged(true);
    }

    /**
     * Freezes the text, which may still be the editor's own Editable, for the sending thread.
     */
    void cloneText() {
        mText = mText.toString();
    }

    @Override
    public int getSize() {
        return mText.toString().getBytes(StandardCharsets.UTF_8).length;
    }
}

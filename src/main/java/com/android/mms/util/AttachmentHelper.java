package com.android.mms.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.teltario.message.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the smiley codes of message text (":-)", ";-)" ...) as their icons. The icons run in
 * parallel with R.array.default_smiley_texts and default_smiley_names.
 */
public class AttachmentHelper {
    public static final int[] DEFAULT_SMILEY_RES_IDS = {
            com.android.internal.R.drawable.emo_im_happy,
            com.android.internal.R.drawable.emo_im_sad,
            com.android.internal.R.drawable.emo_im_winking,
            com.android.internal.R.drawable.emo_im_tongue_sticking_out,
            com.android.internal.R.drawable.emo_im_surprised,
            com.android.internal.R.drawable.emo_im_kissing,
            com.android.internal.R.drawable.emo_im_yelling,
            com.android.internal.R.drawable.emo_im_cool,
            com.android.internal.R.drawable.emo_im_money_mouth,
            com.android.internal.R.drawable.emo_im_foot_in_mouth,
            com.android.internal.R.drawable.emo_im_embarrassed,
            com.android.internal.R.drawable.emo_im_angel,
            com.android.internal.R.drawable.emo_im_undecided,
            com.android.internal.R.drawable.emo_im_crying,
            com.android.internal.R.drawable.emo_im_lips_are_sealed,
            com.android.internal.R.drawable.emo_im_laughing };

    private static AttachmentHelper sInstance;

    private final Context mContext;
    private final HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
    private final Pattern mPattern;

    private AttachmentHelper(Context context) {
        mContext = context;
        String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
        for (int i = 0; i < texts.length; i++) {
            mSmileyToRes.put(texts[i], DEFAULT_SMILEY_RES_IDS[i]);
        }
        // Longer codes first, so "O:-)" wins over ":-)".
        String[] sorted = texts.clone();
        Arrays.sort(sorted, new Comparator<String>() {
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        StringBuilder regex = new StringBuilder();
        for (String text : sorted) {
            regex.append(regex.length() == 0 ? "(" : "|").append(Pattern.quote(text));
        }
        mPattern = Pattern.compile(regex.append(')').toString());
    }

    public static void init(Context context) {
        sInstance = new AttachmentHelper(context);
    }

    public static AttachmentHelper getInstance() {
        return sInstance;
    }

    // Keeps the spans the text already has (search highlights, for example).
    public CharSequence formatText(CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        process(builder);
        return builder;
    }

    public void process(SpannableStringBuilder text) {
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            int resId = mSmileyToRes.get(matcher.group());
            text.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}

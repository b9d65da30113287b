/*
 * Groups one thread id with the title and image views built for it.
 */
package com.android.mms.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class ThreadViewHolder {
    public long id;
    TextView title;
    ImageView imageView;
    public ThreadViewHolder(long mid, TextView mtitle, ImageView msdv) {
        id = mid;
        title = mtitle;
        imageView = msdv;
    }
}

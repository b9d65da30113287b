/*
 * Holds the checked text view of one font list row so that it can be reused.
 */
package com.android.mms.ui.fonts;

import android.widget.CheckedTextView;

class FontItemHolder
{
    CheckedTextView checkedText;
}

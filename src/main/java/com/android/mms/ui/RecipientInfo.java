/*
 * Plain holder for one recipient's type, name, number, tag and title, tied to a compose fragment.
 */
package com.android.mms.ui;

class RecipientInfo {
    final ComposeMessageFragment composeFragment;
    int type;
    String name;
    String number;
    String tag;
    String title;

    RecipientInfo(ComposeMessageFragment composeMessageFragment) {
        this.composeFragment = composeMessageFragment;
    }
}

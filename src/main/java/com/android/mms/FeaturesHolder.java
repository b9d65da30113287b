/*
 * Holds the one MessageFeatures instance, which is created when this class is first initialized.
 */
package com.android.mms;

class FeaturesHolder {
    final static MessageFeatures instance = new MessageFeatures();
}

/*
 * An empty, package-private class with no members or behavior.
 */
package com.android.mms.ui.fonts;

class Placeholder
{
}

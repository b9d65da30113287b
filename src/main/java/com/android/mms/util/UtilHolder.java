/*
 * Empty package-private class with no members or behaviour.
 */
package com.android.mms.util;

class UtilHolder {}

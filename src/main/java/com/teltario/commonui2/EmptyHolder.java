/*
 * Declares an empty final class with no declared members.
 */
package com.teltario.commonui2;

public final class EmptyHolder {
}

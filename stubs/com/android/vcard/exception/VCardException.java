/* Stand-in for the Android vCard library (com.android.vcard, not served by any registry): the
 * checked exception that the parser throws on input that is no vCard. */
package com.android.vcard.exception;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}

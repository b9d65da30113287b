/*
 * Defines an unchecked exception type with a no-argument constructor and one taking a message.
 */
package com.android.mms;

public class NullSlideshowModelException extends RuntimeException {
    private static final long serialVersionUID = -2949320746720017821L;
    public NullSlideshowModelException(){
    }

    public NullSlideshowModelException(String message){
        super(message);
    }
}

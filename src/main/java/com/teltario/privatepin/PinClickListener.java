/*
 * Callback the host activity implements to receive each submitted pin, which may be null.
 */
package com.teltario.privatepin;

public abstract interface PinClickListener
{
  public abstract void onPinEntered(String pin);
}

/*
 * Single-step action started through execute; the implementation shown returns true or throws.
 */
package com.teltario.doitlater;

interface ScreenshotAction {

    public boolean execute();
}

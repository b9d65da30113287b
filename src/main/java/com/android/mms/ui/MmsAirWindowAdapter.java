/*
 * Exposes the service's window geometry and layout flags through the AirWindowServiceStub methods.
 * Each getter reads the service's layout params afresh, so callers see the current position and
 * size rather than a snapshot.
 */
package com.android.mms.ui;

import com.teltario.airwindow.AirWindowServiceStub;

class MmsAirWindowAdapter extends AirWindowServiceStub {
    final MmsAirWindowService service;
    MmsAirWindowAdapter(MmsAirWindowService service) {
        this.service = service;
    }

    @Override
    public int getHeight() {
        return service.getLayoutParams().height;
    }

    @Override
    public int getWidth() {
        return service.getLayoutParams().width;
    }

    @Override
    public int getX() {
        return service.getLayoutParams().x;
    }

    @Override
    public int getY() {
        return service.getLayoutParams().y;
    }

    @Override
    public boolean isHorizontalFit() {
        return service.isHorizontalFit();
    }

    @Override
    public boolean isVerticalFlipped() {
        return service.isVerticalFlipped();
    }
}

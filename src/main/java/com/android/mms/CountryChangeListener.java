/*
 * Receives country-detection callbacks and stores the reported ISO code in the owning MmsApp's
 * countryIso field, then logs it; getCountryIso afterwards returns that stored value without
 * detecting again.
 */
package com.android.mms;

import android.location.Country;
import android.location.CountryListener;

import com.android.mms.util.MmsLog;

class CountryChangeListener implements CountryListener {
    final MmsApp app;
    CountryChangeListener(MmsApp instance){
        app = instance;
    }
    @Override
    public synchronized void onCountryDetected(Country country) {
        app.countryIso = country.getCountryIso();
        MmsLog.d("MmsApp", "country iso = " + app.countryIso);
    }
}

package com.android.mms.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.mms.util.MmsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a fetched company logo as the PNG file that CallerIdHelper.getCompanyLogo reads back for
 * the number (params[0]) within the cool-down.
 */
class CompanyLogoLoader extends AsyncTask<String, Void, Void> {
    final Bitmap logo;

    CompanyLogoLoader(Bitmap logo) {
        this.logo = logo;
    }

    @Override
    protected Void doInBackground(String... numbers) {
        if (logo == null || numbers[0] == null) {
            return null;
        }
        File file = new File(CallerIdHelper.ASUS_FILE_PATH + numbers[0] + ".png");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            MmsLog.d("AsusCallerID", "Fail to save company logo, Exception = " + e);
        }
        return null;
    }
}

/*
 * Shows the contacts carried as vCard text in the launching intent and offers to import them.
 * onCreate sends the user to PermissionCheckActivity when the required permissions are missing.
 * Otherwise it parses each string from the "vCard" extra into VCardEntry objects and lists them.
 * Import joins the raw strings, writes them to a file through MessageUtils and starts a
 * VCardFileObserver on that file's path. When storage permission is missing it is requested first,
 * and the same write runs from onRequestPermissionsResult; the observer is stopped in onDestroy.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.mms.MmsApp;
import com.android.mms.MessageFeatures;
import com.android.mms.util.AppLog;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryConstructor;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.exception.VCardException;
import com.teltario.message.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VCardDetailActivity extends Activity {

    private final String TAG;

    private final int unused;

    /**
     * Built by loadEntries from the raw strings and passed to the list adapter in setupListView.
     */
    private ArrayList<VCardEntry> mEntries;

    private ListView mListView;

    /**
     * Created on the first successful write, reused by later ones, and stopped in onDestroy.
     */
    private VCardFileObserver vCardWatcher;

    /**
     * Elapsed-realtime moment of the last storage permission request, compared in
     * onRequestPermissionsResult.
     */
    private long permissionRequestTime;

    /**
     * Raw vCard strings from the intent; when this is null, import writes nothing.
     */
    private ArrayList<String> vCardStrings;

    Handler mHandler;

    {
        TAG = "VCardDetailActivity";
        unused = 0;
        vCardStrings = null;
        mHandler = new VCardDetailHandler(this);
    }

    /**
     * Runs one V2.1 parser over the bytes, with a VCardEntryConstructor passing each built entry
     * to a VCardEntryCollector, and returns the collected list. IOException and VCardException are
     * printed, not rethrown, and the collector's entries are returned either way.
     */
    private ArrayList<VCardEntry> parseVCards(byte[] data) {
        VCardEntryCollector collector = new VCardEntryCollector(this);
        VCardEntryConstructor builder = new VCardEntryConstructor(-1073741824, null);
        builder.addEntryHandler(collector);
        VCardParser_V21 parser = new VCardParser_V21();
        parser.addInterpreter(builder);
        InputStream inputStream = new ByteArrayInputStream(data);
        try {
            parser.parse(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (VCardException e2) {
            e2.printStackTrace();
        }
        return collector.getEntries();
    }

    private void loadEntries(ArrayList<String> cards) {
        this.mEntries = new ArrayList();
        // Null or empty input leaves mEntries as an empty list.
        if (cards != null) {
            if (cards.size() != 0) {
                for (String vCardString : cards) {
                    // Each string is parsed separately with the platform default charset, and
                    // every entry it yields is appended in order.
                    ArrayList<VCardEntry> entries = parseVCards(vCardString.getBytes());
                    if (entries != null) {
                        for (VCardEntry entry : entries) {
                            this.mEntries.add(entry);
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins the cards, each followed by a newline, so "A" and "B" become "A\nB\n"; a null list
     * gives null instead of an empty builder.
     */
    private StringBuilder joinVCardStrings(ArrayList<String> cards) {
        StringBuilder list = null;
        if (cards == null) {
            MmsLog.debug("VCardDetailActivity", "no vCard!");
        } else {
            MmsLog.debug("VCardDetailActivity", "cards.size " + cards.size());
            list = new StringBuilder();
            for (String vCardString : cards) {
                list.append(vCardString).append("\n");
            }
        }
        return list;
    }

    private void initViews() {
        this.mListView = (ListView) findViewById(R.id.listView_vcard);
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.attach_vcard);
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= 21 && MessageFeatures.isDeviceCompatible()) {
                actionBar.setHomeAsUpIndicator(R.drawable.asus_ic_previous_web);
            }
        }
    }

    private void setupListView() {
        this.mListView.setAdapter(new VCardEntryAdapter(this, this.mEntries));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is re-chosen on every configuration change with the same large-screen test
        // used in onCreate.
        if (MmsApp.isLargeScreen((Context) this)) {
            setRequestedOrientation(4);
        } else {
            setRequestedOrientation(1);
        }
        MmsApp.applyStatusBarAndTitle(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MmsApp.applyStatusBarAndTitle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vcard_detail_content_activity);
        Context context = getApplicationContext();
        // Without the required permissions the screen hands off to PermissionCheckActivity and
        // finishes before reading any data; the launch goes through the application context, which
        // needs the new-task flag.
        if (!PermissionUtils.hasRequiredPermissions(context)) {
            MmsLog.debug("VCardDetailActivity", "request permission");
            Intent permIntent = new Intent(this, PermissionCheckActivity.class);
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
            permIntent.setFlags(335544320);
            context.startActivity(permIntent);
            finish();
            return;
        }
        MmsLog.debug("VCardDetailActivity", "has permission");
        // Only non-large screens get a fixed orientation here; large screens are left unchanged.
        if (!MmsApp.isLargeScreen((Context) this)) {
            setRequestedOrientation(1);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "vCard" extra gives null, which loadEntries turns into an empty list.
            this.vCardStrings = intent.getStringArrayListExtra("vCard");
            loadEntries(this.vCardStrings);
        }
        // initViews must run before setupListView, which reads mListView.
        setupActionBar();
        initViews();
        setupListView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vcard_detail_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.vCardWatcher != null) {
            this.vCardWatcher.stopWatching();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.import_ok:
                // With storage permission the file is written now; otherwise the request below,
                // with code 0, defers the write to onRequestPermissionsResult.
                if (PermissionUtils.hasStoragePermission(getApplicationContext())) {
                    MmsLog.debug("VCardDetailActivity", "have permission to import vcard");
                    if (vCardStrings != null) {
                        Uri uri = MessageUtils.writeVCardFile(this, joinVCardStrings(vCardStrings));
                        // A null URI from the write ends the action without starting the observer.
                        if (uri == null) {
                            break;
                        }
                        // The observer is created only once and reused by later imports.
                        if (this.vCardWatcher == null) {
                            // 32: FileObserver.OPEN
                            this.vCardWatcher = new VCardFileObserver(this, uri.getPath(), 32);
                        }
                        this.vCardWatcher.startWatching();
                    }
                    break;
                }
                AppLog.log("[VCardDetailActivity::onOptionsItemSelected] Need to request permission - Manifest.permission.WRITE_EXTERNAL_STORAGE");
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
                // The time is recorded right after asking, for the quick-denial check in
                // onRequestPermissionsResult.
                this.permissionRequestTime = SystemClock.elapsedRealtime();
                return true;
            case R.id.import_no:
                finish();
                break;
            // Any other item, including the up button, closes the screen.
            default:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppLog.log("[VCardDetailActivity::onRequestPermissionsResult] requestCode=" + requestCode);
        switch (requestCode) {
            case 0:
                // An empty result array means the request was interrupted, so nothing is done.
                if (grantResults.length == 0) {
                    return;
                }
                // A first result of 0 runs the same write-and-watch steps as the import menu item.
                if (grantResults[0] == 0) {
                    if (vCardStrings != null) {
                        Uri uri = MessageUtils.writeVCardFile(this, joinVCardStrings(vCardStrings));
                        if (uri == null) {
                            break;
                        }
                        if (this.vCardWatcher == null) {
                            this.vCardWatcher = new VCardFileObserver(this, uri.getPath(), 32);
                        }
                        this.vCardWatcher.startWatching();
                    }
                    break;
                }
                // A denial right after the request means the system did not ask the user; open app settings
                if (SystemClock.elapsedRealtime() - this.permissionRequestTime < 250) {
                    // For example, a denial 100 ms after the request opens this app's details page
                    // in system settings, while one after two seconds just returns.
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    return;
                }
                return;
            default:
                // Any other request code is only logged.
                AppLog.error("[VCardDetailActivity::onRequestPermissionsResult] Unsupported requestCode=" + requestCode);
                return;
        }
    }
}

package com.android.mms.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;
import android.provider.Telephony.Mms;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.mms.MmsConfig;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.MmsLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A contact looked up by phone number or email address through the contacts provider, one cached
 * instance per address. Lookups run on a background thread unless the caller may block; every
 * change of the looked-up data is reported to the registered ConversationListeners.
 */
public class Contact {
    private static final String TAG = "Mms/contact";

    private static final String[] PHONE_PROJECTION = {
        PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.STARRED
    };
    private static final String[] EMAIL_PROJECTION = {
        Email.CONTACT_ID, Email.DISPLAY_NAME, Email.STARRED
    };
    private static final String[] PROFILE_PROJECTION = {
        Profile._ID, Profile.DISPLAY_NAME, Profile.STARRED
    };

    private static Context sContext;
    private static final HashMap<String, Contact> sCache = new HashMap<String, Contact>();
    private static final ArrayList<ConversationListener> sListeners =
            new ArrayList<ConversationListener>();
    private static final ExecutorService sLoader = Executors.newSingleThreadExecutor();
    private static Contact sMe;

    private final String mNumber;
    private final boolean mIsMe;
    private String mName;
    private String mSortKey;
    private long mContactId;
    private boolean mVip;
    private boolean mBlocked;
    // The number belongs to the private store; outside private mode it is shown without name.
    private boolean mPrivate;
    private Bitmap mPhoto;
    private CallerInfo mCallerInfo;
    private boolean mStale = true;
    private boolean mLoading;

    private Contact(String number, boolean isMe) {
        mNumber = number;
        mIsMe = isMe;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        RecipientCache.init(sContext);
        PrivateRecipientIdCache.init(sContext);
        invalidateCache();
    }

    public static Contact get(String number, boolean canBlock) {
        if (number == null) {
            number = "";
        }
        String key = Mms.isEmailAddress(number) ? number.toLowerCase()
                : PhoneNumberUtils.stripSeparators(number);
        Contact contact;
        synchronized (sCache) {
            contact = sCache.get(key);
            if (contact == null) {
                contact = new Contact(number, false);
                sCache.put(key, contact);
            }
        }
        contact.load(canBlock);
        return contact;
    }

    public static Contact getMe(boolean canBlock) {
        synchronized (sCache) {
            if (sMe == null) {
                sMe = new Contact("", true);
            }
        }
        sMe.load(canBlock);
        return sMe;
    }

    /**
     * Marks every cached contact stale, so the next get looks it up again.
     */
    public static void invalidateCache() {
        synchronized (sCache) {
            for (Contact c : sCache.values()) {
                c.mStale = true;
            }
            if (sMe != null) {
                sMe.mStale = true;
            }
        }
    }

    public static void addListener(ConversationListener l) {
        synchronized (sListeners) {
            sListeners.add(l);
        }
    }

    public static void removeListener(ConversationListener l) {
        synchronized (sListeners) {
            sListeners.remove(l);
        }
    }

    public static void log(String tag, String msg) {
        MmsLog.d(tag, msg);
    }

    public void removeFromCache() {
        synchronized (sCache) {
            sCache.values().remove(this);
        }
    }

    /**
     * Looks the contact up again in the background.
     */
    public void reload() {
        synchronized (this) {
            mStale = true;
        }
        load(false);
    }

    private void load(boolean canBlock) {
        synchronized (this) {
            if (!mStale || sContext == null || (mLoading && !canBlock)) {
                return;
            }
            mLoading = true;
        }
        if (canBlock) {
            query();
        } else {
            sLoader.execute(new Runnable() {
                public void run() {
                    query();
                }
            });
        }
    }

    private void query() {
        ContentResolver cr = sContext.getContentResolver();
        boolean email = isEmail();
        Uri uri;
        String[] projection;
        if (mIsMe) {
            uri = Profile.CONTENT_URI;
            projection = PROFILE_PROJECTION;
        } else if (email) {
            uri = Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(mNumber));
            projection = EMAIL_PROJECTION;
        } else {
            uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumber));
            projection = PHONE_PROJECTION;
        }
        long id = 0;
        String name = null;
        String sortKey = null;
        boolean vip = false;
        Bitmap photo = null;
        Cursor c = TextUtils.isEmpty(mNumber) && !mIsMe ? null
                : cr.query(uri, projection, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                    name = c.getString(1);
                    vip = c.getInt(2) == 1;
                }
            } finally {
                c.close();
            }
        }
        if (id > 0) {
            Uri contactUri = mIsMe ? Profile.CONTENT_URI
                    : ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
            c = cr.query(contactUri, new String[] { Contacts.SORT_KEY_PRIMARY }, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        sortKey = c.getString(0);
                    }
                } finally {
                    c.close();
                }
            }
            InputStream in = Contacts.openContactPhotoInputStream(cr, contactUri);
            if (in != null) {
                try {
                    photo = BitmapFactory.decodeStream(in);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        MmsLog.d(TAG, "closing photo stream failed: " + e);
                    }
                }
            }
        }
        CallerInfo callerInfo = null;
        if (id <= 0 && !email && !mIsMe && MmsConfig.isSharedFlagOne()) {
            callerInfo = CallerIdHelper.getCallerInfo(sContext, mNumber);
        }
        boolean blocked = !mIsMe && BlockListUtils.isNumberBlocked(sContext, mNumber);
        boolean isPrivate = false;
        if (!mIsMe && !TextUtils.isEmpty(mNumber)) {
            c = cr.query(PrivateRecipientIdCache.CANONICAL_ADDRESSES_URI, new String[] { "_id" },
                    "address=?", new String[] { mNumber }, null);
            if (c != null) {
                isPrivate = c.getCount() > 0;
                c.close();
            }
        }
        boolean changed;
        synchronized (this) {
            changed = mContactId != id || !TextUtils.equals(mName, name) || mVip != vip
                    || mBlocked != blocked || mPrivate != isPrivate || (mPhoto == null) != (photo == null)
                    || (callerInfo != null && !TextUtils.equals(getTag(), callerInfo.tagName));
            mContactId = id;
            mName = name;
            mSortKey = sortKey;
            mVip = vip;
            mPhoto = photo;
            mCallerInfo = callerInfo;
            mBlocked = blocked;
            mPrivate = isPrivate;
            mStale = false;
            mLoading = false;
        }
        MmsLog.d(TAG, "loaded " + this + " changed: " + changed);
        if (changed) {
            ArrayList<ConversationListener> listeners;
            synchronized (sListeners) {
                listeners = new ArrayList<ConversationListener>(sListeners);
            }
            for (ConversationListener l : listeners) {
                l.onUpdate(this);
            }
        }
    }

    public String getNumber() {
        return mNumber;
    }

    public String getNormalizedNumber() {
        return isEmail() ? mNumber : PhoneNumberUtils.normalizeNumber(mNumber);
    }

    /**
     * The name from the contacts provider, or the number when the contact has none.
     */
    public synchronized String getName() {
        return TextUtils.isEmpty(mName) ? mNumber : mName;
    }

    public synchronized String getNameAndNumber() {
        return TextUtils.isEmpty(mName) || mName.equals(mNumber) ? mNumber
                : mName + " <" + mNumber + ">";
    }

    public synchronized String getSortKey() {
        return mSortKey;
    }

    public synchronized int getContactId() {
        return (int) mContactId;
    }

    public synchronized Uri getUri() {
        return mContactId > 0 ? ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactId) : null;
    }

    public synchronized Drawable getAvatar(Context context, Drawable defaultValue) {
        return mPhoto == null ? defaultValue : new BitmapDrawable(context.getResources(), mPhoto);
    }

    /**
     * The caller-ID tag of a number that is no contact, e.g. "Fraud"; null when there is none.
     */
    public synchronized String getTag() {
        return mCallerInfo == null ? null : mCallerInfo.tagName;
    }

    /**
     * The caller-ID tag status: 0 crank or fraud, 1 business, 4 named, 5 otherwise.
     */
    public synchronized int getTagType() {
        return mCallerInfo == null ? 5 : mCallerInfo.tagStatus;
    }

    public int getTagColor() {
        return getTagType() == 0 ? Color.RED : -1;
    }

    public int getTitleColor() {
        return getTagType() == 0 ? Color.RED : -1;
    }

    public synchronized CallerInfo getCallerInfo() {
        return mCallerInfo;
    }

    public synchronized boolean existsInDatabase() {
        return mContactId > 0;
    }

    public boolean isEmail() {
        return Mms.isEmailAddress(mNumber);
    }

    public synchronized boolean isVip() {
        return mVip;
    }

    public synchronized boolean isBlocked() {
        return mBlocked;
    }

    /**
     * True for a number of the private store: outside private mode it shows its number only.
     */
    public synchronized boolean isNumberDisplayed() {
        return mPrivate;
    }

    @Override
    public synchronized String toString() {
        return String.format("{ number=%s, name=%s, contactId=%d }", mNumber, mName, mContactId);
    }
}

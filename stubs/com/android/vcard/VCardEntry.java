/*
 * Stand-in for the Android vCard library (com.android.vcard): one contact read from a vCard, with
 * the parts this app shows (name, phones, emails, addresses, IM, websites, organizations,
 * birthday, and nickname / X-ANDROID-CUSTOM rows as EntryData). Types are ContactsContract's.
 */
package com.android.vcard;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class VCardEntry {
    /** IM properties in the order of ContactsContract's Im.PROTOCOL_* numbers. */
    private static final List<String> IM = Arrays.asList("X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ",
            "X-GOOGLE-TALK", "X-ICQ", "X-JABBER");

    public static class NameData {
        public String displayName;
        public String mPhoneticFamily;
    }

    public static class PhoneData {
        private final String mNumber;
        private final int mType;
        private final boolean mPrimary;

        PhoneData(String number, int type, boolean primary) {
            mNumber = number;
            mType = type;
            mPrimary = primary;
        }

        public String getNumber() { return mNumber; }
        public int getType() { return mType; }
        public boolean isPrimary() { return mPrimary; }
    }

    public static class EmailData {
        private final String mAddress;
        private final int mType;
        private final boolean mPrimary;

        EmailData(String address, int type, boolean primary) {
            mAddress = address;
            mType = type;
            mPrimary = primary;
        }

        public String getAddress() { return mAddress; }
        public int getType() { return mType; }
        public boolean isPrimary() { return mPrimary; }
    }

    public static class PostalData {
        private final String mStreet;
        private final int mType;

        PostalData(String street, int type) {
            mStreet = street;
            mType = type;
        }

        public String getStreet() { return mStreet; }
        public int getType() { return mType; }
    }

    public static class ImData {
        private final String mAddress;
        private final int mProtocol;

        ImData(String address, int protocol) {
            mAddress = address;
            mProtocol = protocol;
        }

        public String getAddress() { return mAddress; }
        public int getProtocol() { return mProtocol; }
    }

    public static class WebsiteData {
        private final String mWebsite;

        WebsiteData(String website) {
            mWebsite = website;
        }

        public String getWebsite() { return mWebsite; }
    }

    public static class OrganizationData {
        private String mOrganizationName;
        private String mTitle;

        public String getOrganizationName() { return mOrganizationName; }
        public String getTitle() { return mTitle; }
    }

    /** A data row by mime type, e.g. a nickname or an X-ANDROID-CUSTOM row (data1, data2 ...). */
    public static class EntryData {
        private final String mMimeType;
        private final List<String> mDataList;

        EntryData(String mimeType, List<String> dataList) {
            mMimeType = mimeType;
            mDataList = dataList;
        }

        public String getMimeType() { return mMimeType; }
        public List<String> getDataList() { return mDataList; }
    }

    private final NameData mNameData = new NameData();
    private final List<PhoneData> mPhoneList = new ArrayList<PhoneData>();
    private final List<EmailData> mEmailList = new ArrayList<EmailData>();
    private final List<PostalData> mPostalList = new ArrayList<PostalData>();
    private final List<ImData> mImList = new ArrayList<ImData>();
    private final List<WebsiteData> mWebsiteList = new ArrayList<WebsiteData>();
    private final List<OrganizationData> mOrganizationList = new ArrayList<OrganizationData>();
    private final List<EntryData> mEntryDataList = new ArrayList<EntryData>();
    private String mBirthday;

    void addProperty(String name, Set<String> types, List<String> values) {
        String value = values.get(0);
        boolean pref = types.contains("PREF");
        if (name.equals("FN")) {
            mNameData.displayName = value;
        } else if (name.equals("N") && mNameData.displayName == null) {
            // N is family;given;middle;prefix;suffix; the display name reads prefix given middle family suffix.
            List<String> parts = new ArrayList<String>();
            for (int i : new int[] { 3, 1, 2, 0, 4 }) {
                if (i < values.size() && !TextUtils.isEmpty(values.get(i))) parts.add(values.get(i));
            }
            mNameData.displayName = parts.isEmpty() ? null : TextUtils.join(" ", parts);
        } else if (name.equals("X-PHONETIC-LAST-NAME")) {
            mNameData.mPhoneticFamily = value;
        } else if (name.equals("TEL")) {
            int type = types.contains("CELL") ? Phone.TYPE_MOBILE : types.contains("FAX")
                    ? (types.contains("WORK") ? Phone.TYPE_FAX_WORK : Phone.TYPE_FAX_HOME)
                    : types.contains("PAGER") ? Phone.TYPE_PAGER : types.contains("WORK") ? Phone.TYPE_WORK
                    : types.contains("HOME") ? Phone.TYPE_HOME : Phone.TYPE_OTHER;
            mPhoneList.add(new PhoneData(value, type, pref));
        } else if (name.equals("EMAIL")) {
            int type = types.contains("CELL") ? Email.TYPE_MOBILE : types.contains("WORK") ? Email.TYPE_WORK
                    : types.contains("HOME") ? Email.TYPE_HOME : Email.TYPE_OTHER;
            mEmailList.add(new EmailData(value, type, pref));
        } else if (name.equals("ADR")) {
            // ADR is pobox;extended;street;city;region;postal code;country.
            mPostalList.add(new PostalData(values.size() > 2 ? values.get(2) : null, types.contains("WORK")
                    ? StructuredPostal.TYPE_WORK : types.contains("HOME") ? StructuredPostal.TYPE_HOME : StructuredPostal.TYPE_OTHER));
        } else if (IM.contains(name)) {
            mImList.add(new ImData(value, IM.indexOf(name)));
        } else if (name.equals("URL")) {
            mWebsiteList.add(new WebsiteData(value));
        } else if (name.equals("ORG") || name.equals("TITLE")) {
            if (mOrganizationList.isEmpty() || (name.equals("ORG") ? organization().mOrganizationName : organization().mTitle) != null) {
                mOrganizationList.add(new OrganizationData());
            }
            if (name.equals("ORG")) organization().mOrganizationName = value;
            else organization().mTitle = value;
        } else if (name.equals("BDAY")) {
            mBirthday = value;
        } else if (name.equals("NICKNAME")) {
            mEntryDataList.add(new EntryData("vnd.android.cursor.item/nickname", values));
        } else if (name.equals("X-ANDROID-CUSTOM")) {
            mEntryDataList.add(new EntryData(value, values.subList(1, values.size())));
        }
    }

    private OrganizationData organization() {
        return mOrganizationList.get(mOrganizationList.size() - 1);
    }

    public NameData getNameData() { return mNameData; }
    public List<PhoneData> getPhoneList() { return mPhoneList; }
    public List<EmailData> getEmailList() { return mEmailList; }
    public List<PostalData> getPostalList() { return mPostalList; }
    public List<ImData> getImList() { return mImList; }
    public List<WebsiteData> getWebsiteList() { return mWebsiteList; }
    public List<OrganizationData> getOrganizationList() { return mOrganizationList; }
    public List<EntryData> getEntryDataList() { return mEntryDataList; }
    public String getBirthday() { return mBirthday; }
}

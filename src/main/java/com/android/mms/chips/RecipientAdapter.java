package com.android.mms.chips;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Contactables;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The dropdown of the recipients editor: the contacts' phone numbers and/or email addresses whose
 * name or address matches what is typed. queryMode is 0 for email, 1 for phone, 2 for both.
 */
public abstract class RecipientAdapter extends BaseAdapter implements Filterable {
    // In the column order RecipientCursorRow reads.
    private static final String[] PROJECTION = { Contactables.DISPLAY_NAME, Contactables.DATA,
            Contactables.TYPE, Contactables.LABEL, Contactables.CONTACT_ID, Contactables._ID,
            Contactables.PHOTO_THUMBNAIL_URI, Contactables.CONTACT_PRESENCE };

    private final Context mContext;
    private final int mMaxResults;
    private final Uri mFilterUri;
    private List<RecipientCursorRow> mEntries = new ArrayList<RecipientCursorRow>();

    public RecipientAdapter(Context context, int maxResults, int queryMode) {
        mContext = context;
        mMaxResults = maxResults;
        mFilterUri = queryMode == 0 ? Email.CONTENT_FILTER_URI
                : queryMode == 1 ? Phone.CONTENT_FILTER_URI : Contactables.CONTENT_FILTER_URI;
    }

    protected abstract int getItemLayoutId();

    public int getNameViewId() {
        return R.id.name;
    }

    public int getAddressViewId() {
        return R.id.number;
    }

    public int getIconViewId() {
        return R.id.icon;
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mEntries.get(position).dataId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false);
        RecipientCursorRow entry = mEntries.get(position);
        ((TextView) view.findViewById(getNameViewId())).setText(entry.displayName);
        ((TextView) view.findViewById(getAddressViewId())).setText(entry.number);
        ImageView icon = (ImageView) view.findViewById(getIconViewId());
        if (entry.photoUri != null) {
            icon.setImageURI(Uri.parse(entry.photoUri));
        } else {
            icon.setImageResource(R.drawable.asus_ic_contact_picture_selector);
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return new EntryFilter();
    }

    private class EntryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<RecipientCursorRow> entries = new ArrayList<RecipientCursorRow>();
            if (!TextUtils.isEmpty(constraint)) {
                Uri uri = mFilterUri.buildUpon().appendPath(constraint.toString())
                        .appendQueryParameter("limit", String.valueOf(mMaxResults)).build();
                Cursor cursor = mContext.getContentResolver().query(uri, PROJECTION, null, null,
                        null);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext() && entries.size() < mMaxResults) {
                            entries.add(new RecipientCursorRow(cursor, false));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = entries;
            results.count = entries.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mEntries = (List<RecipientCursorRow>) results.values;
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((RecipientCursorRow) resultValue).number;
        }
    }
}

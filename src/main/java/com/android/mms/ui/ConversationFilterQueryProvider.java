package com.android.mms.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.FilterQueryProvider;

import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

class ConversationFilterQueryProvider implements FilterQueryProvider {
    final ConversationListFragment fragment;

    ConversationFilterQueryProvider(final ConversationListFragment owner) {
        fragment = owner;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        Cursor cursor;
        Activity activity = fragment.getActivity();
        if (activity == null || !fragment.isAdded()) {
            cursor = null;
        } else if (TextUtils.isEmpty(constraint)) {
            // no filter: let the fragment reload the unfiltered list
            activity.runOnUiThread(new RefreshListRunnable(this));
            cursor = null;
        } else {
            String search = constraint.toString();
            String lowerSearch = search.toLowerCase(Locale.US);
            HashSet<Pair<String, String>> seen = new HashSet<Pair<String, String>>();
            ArrayList<String> matchedNumbers = new ArrayList<String>();
            synchronized (fragment.selectedThreads) {
                for (Conversation conv : fragment.selectedThreads) {
                    for (Contact contact : conv.getRecipients()) {
                        String name = contact.getName();
                        String number = contact.getNumber();
                        if (!seen.contains(Pair.create(name, number))) {
                            seen.add(Pair.create(name, number));
                            if (name != null) {
                                if (name.toLowerCase(Locale.US).contains(lowerSearch)) {
                                    matchedNumbers.add(number);
                                }
                            }
                        }
                    }
                }
            }
            ContentResolver cr = activity.getContentResolver();
            Uri.Builder builder = Telephony.MmsSms.CONTENT_URI
                    .buildUpon()
                    .appendPath("filter")
                    .appendQueryParameter("address_contains", search);
            for (String number : matchedNumbers) {
                builder.appendQueryParameter("address_equals", number);
            }
            builder.appendQueryParameter("messageText_contains", search)
                    .appendQueryParameter("mmsSubject_contains", search);
            try {
                cursor = cr.query(builder.build(), null, null, null, null);
            } catch (java.lang.IllegalStateException e) {
                // fall back to matching the thread snippets
                String selection = "(date > block_timestamp) AND (snippet LIKE ?)";
                cursor = cr.query(Conversation.simpleThreadsUri, Conversation.sConversationProjection, selection,
                        new String[] { "%" + search + "%" }, "date DESC");
            }
        }
        return cursor;
    }
}

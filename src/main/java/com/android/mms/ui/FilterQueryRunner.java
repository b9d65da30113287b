/*
 * Turns a search string into a cursor of matching conversation threads for the list's filter. It
 * collects address clauses from the names of known contacts in the fragment's thread list and from
 * the raw query, then asks the fragment to gather thread-id clauses. Both steps are done in
 * batches so that no single SQL selection grows too large. The final thread query is split into
 * several cursors and merged, optionally excluding fully blocked threads. If the query throws
 * IllegalStateException, a snippet-only search is used instead. An empty query returns null and
 * posts a full list refresh.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.FilterQueryProvider;

import com.android.mms.MessageFeatures;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.util.MmsLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

class FilterQueryRunner implements FilterQueryProvider {
        final FilterSearchFragment mFragment;

        FilterQueryRunner(FilterSearchFragment fragment) {
            this.mFragment = fragment;
        }

        /**
         * Runs on the filter's worker thread. A null activity means the fragment is detached, so
         * null is returned without querying.
         */
        @Override
        public Cursor runQuery(CharSequence constraint) {
            MmsLog.debug("FilterSearchFragment", "+++++ runQuery +++++");
            Activity activity = mFragment.getActivity();
            if (activity == null) {
                return null;
            }
            // Removing pending code 6 before sending it again merges rapid clears into a single
            // reload.
            if (TextUtils.isEmpty(constraint)) {
                mFragment.mHandler.removeMessages(6);
                mFragment.mHandler.sendEmptyMessage(6);
                return null;
            }
            // Single quotes are doubled so the query text stays inside the SQL string literals
            // built below. For example, O'Neil becomes O''Neil.
            String escapedQuery = constraint.toString().replace("'", "''");
            String lowerQuery = escapedQuery.toLowerCase(Locale.US);
            // Pairs of name and number already handled, so a contact who appears in many threads
            // adds only one clause.
            HashSet<Pair<String, String>> seenContacts = new HashSet<Pair<String, String>>();
            ArrayList<String> addressClauses = new ArrayList<String>();
            boolean strictComparison = mFragment.getResources().getBoolean(com.android.internal.R.bool.config_use_strict_phone_number_comparation);
            // The lock on the shared thread list is held for the whole walk, so other code that
            // synchronizes on the same list cannot change it during the iteration.
            synchronized (mFragment.threads) {
                Iterator<Conversation> iterator;
                iterator = mFragment.threads.iterator();

                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Conversation conversation = iterator.next();
                    Iterator<Contact> contactIterator = conversation.getRecipients().iterator();
                    while (contactIterator.hasNext()) {
                        Contact contact = contactIterator.next();
                        if (contact.existsInDatabase()) {
                            String name = contact.getName();
                            String number = contact.getNumber();
                            if (!seenContacts.contains(Pair.create(name, number))) {
                                seenContacts.add(Pair.create(name, number));
                                // A contact matches when its lower-cased name contains the
                                // lower-cased query. Its number is then compared with stored
                                // addresses through PHONE_NUMBERS_EQUAL, in strict or loose mode
                                // according to the platform setting.
                                if (name != null && name.toLowerCase(Locale.US).contains(lowerQuery)) {
                                    addressClauses.add((new StringBuilder()).append("PHONE_NUMBERS_EQUAL(address,'").append(number == null ? null : number.replace("'", "''")).append("',").append(strictComparison ? "1" : "0").append(")").toString());
                                }
                            }
                        }
                    }

                } while (true);
            }
            // Also matches addresses that contain the typed text with their spaces removed. This
            // clause is always added, so the list of address clauses is never empty here.
            addressClauses.add((new StringBuilder()).append("REPLACE(address,' ','') LIKE '%").append(escapedQuery).append("%'").toString());
            Cursor cursor = null;
            ContentResolver contentResolver = activity.getContentResolver();
            try {
                String smsSelection;
                ArrayList<String> threadIdClauses = new ArrayList<String>();
                smsSelection = (new StringBuilder()).append("body LIKE '%").append(escapedQuery).append("%'").toString();
                String mmsSelection = (new StringBuilder()).append("_id IN (SELECT DISTINCT pdu._id FROM pdu, (SELECT * FROM part WHERE part.ct='text/plain') AS part WHERE pdu._id = part.mid AND (part.text LIKE '%").append(escapedQuery).append("%' OR pdu.sub LIKE '%").append(escapedQuery).append("%')) OR _id IN (SELECT DISTINCT msg_id FROM addr WHERE msg_id IN (SELECT DISTINCT _id FROM pdu) AND type=151").toString();
                if (addressClauses.size() > 0) {
                    int clauseCount = addressClauses.size();
                    // Ceiling of clauseCount/150. For 300 clauses this gives 300/150+1-1 = 2
                    // batches, and for 301 clauses it gives 2+1-0 = 3. Each batch holds 150
                    // clauses, and the last batch runs up to clauseCount.
                    int batchCount = ((clauseCount / 150) + 1) - (clauseCount % 150 != 0 ? 0 : 1);
                    int batch = 0;
                    while (batch < batchCount) {
                        String addressSelection = TextUtils.join(" OR ", addressClauses.subList(batch * 150, batch != batchCount - 1 ? (1 + batch) * 150 : clauseCount));
                        // For each batch, thread ids are gathered twice: once from threads whose
                        // recipients match the addresses, and once from SMS bodies and MMS text,
                        // subject or address that match. Both results go into threadIdClauses.
                        mFragment.collectTidsByRecipient(contentResolver, threadIdClauses, (new StringBuilder()).append("thread_id in (select distinct _id from threads where _id in (SELECT DISTINCT _id FROM threads WHERE recipient_ids in (SELECT _id FROM canonical_addresses WHERE ").append(addressSelection).append(")))").toString());
                        mFragment.collectFilterTids(contentResolver, threadIdClauses, (new StringBuilder()).append(smsSelection).append(" OR ").append(addressSelection).toString(), (new StringBuilder()).append(mmsSelection).append(" AND (").append(addressSelection).append("))").toString());
                        batch++;
                    }
                }
                String blockSelection;
                // When blocking is supported, threads whose messages are all blocked are left out,
                // but empty threads are kept.
                if (MessageFeatures.isBlockSupported()) {
                    blockSelection = "(message_count > block_message_count OR message_count = 0)";
                } else {
                    blockSelection = null;
                }
                if (threadIdClauses.size() > 0) {
                    int size = threadIdClauses.size();
                    // Ceiling of size/500, which gives one cursor per 500 clauses. For example,
                    // 1200 clauses give 3 cursors covering 0–500, 500–1000 and 1000–1200.
                    int cursorCount = (size / 500) + 1 - (size % 500 == 0 ? 1 : 0);
                    Cursor cursors[] = new Cursor[cursorCount];
                    String selection;
                    for (int index = 0; index < cursorCount; index++) {
                        int thread_index_from = index * 500;
                        int threads_index_to;
                        if (index == cursorCount - 1) {
                            threads_index_to = size;
                        } else {
                            threads_index_to = 500 * (1 + index);
                        }
                        if (TextUtils.isEmpty(blockSelection)) {
                            selection = TextUtils.join(" OR ", threadIdClauses.subList(thread_index_from, threads_index_to)).toString();
                        } else {
                            selection = (new StringBuilder()).append(blockSelection).append(" AND (").append(TextUtils.join(" OR ", threadIdClauses.subList(thread_index_from, threads_index_to))).append(")").toString();
                        }
                        // Private mode reads from the private threads URI. All queries sort by
                        // date, newest first.
                        Uri uri = mFragment.privMode ? Conversation.privateSimpleThreadsUri : Conversation.simpleThreadsUri;
                        try {
                            cursors[index] = contentResolver.query(uri, Conversation.getProjection(), selection, null, "date DESC");
                        } catch (IllegalStateException e) {
                            // If a later query fails, the cursors already opened are closed before
                            // the exception is rethrown, so none are left open. The outer catch
                            // then falls back to the snippet search.
                            for (int opened = 0; opened < index; opened++) {
                                if (cursors[opened] != null) {
                                    cursors[opened].close();
                                }
                            }
                            throw e;
                        }
                    }
                    cursor = new MergeCursor(cursors);
                    MmsLog.debug("FilterSearchFragment", "----- runQuery -----");
                    return cursor;
                } else {
                    // The selection "0" matches no rows, so an empty cursor with the usual
                    // projection is returned instead of null.
                    String emptySelection = "0";
                    cursor = contentResolver.query((mFragment.privMode ? Conversation.privateSimpleThreadsUri : Conversation.simpleThreadsUri), Conversation.getProjection(), emptySelection, null, "date DESC");
                    MmsLog.debug("FilterSearchFragment", "----- runQuery -----");
                    return cursor;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // This fallback is reached only after an IllegalStateException. It matches only the
            // thread snippet and always applies the blocked-thread condition, whether blocking is
            // supported or not.
            String snippet = (new StringBuilder()).append("snippet LIKE '%").append(escapedQuery).append("%'").append(" AND ").append("(message_count > block_message_count OR message_count = 0)").toString();
            Uri uri = mFragment.privMode ? Conversation.privateSimpleThreadsUri : Conversation.simpleThreadsUri;
            cursor = contentResolver.query(uri, Conversation.getProjection(), snippet, null, "date DESC");
            MmsLog.debug("FilterSearchFragment", "----- runQuery -----");
            return cursor;
        }
    }

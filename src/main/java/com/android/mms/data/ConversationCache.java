/*
 * Process-wide set of Conversation objects, guarded by the monitor of the single instance; every
 * static method locks sInstance before touching the set. Lookups are linear scans by thread id or
 * recipient list. put refuses duplicates as defined by Conversation's equals and hashCode, and
 * retainThreadIds prunes entries whose thread id is not in a given set.
 */
package com.android.mms.data;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.android.mms.util.MmsLog;

class ConversationCache {

    private static ConversationCache sInstance;

    /**
     * Membership depends on Conversation's equals and hashCode; the initial capacity of 10 only
     * sizes the table.
     */
    private final HashSet<Conversation> conversations = new HashSet<Conversation>(10);

    static {
        // Created eagerly in the static initializer, so every synchronized block has a non-null
        // lock object.
        sInstance = new ConversationCache();
    }

    private ConversationCache() {
    }

    static void put(Conversation c) {
        synchronized (sInstance) {
            MmsLog.debug("Mms/conv", "Conversation.PrivateCache.put: conv= "
                    + c + ", hash: " + c.hashCode());

            // A duplicate insert is treated as an error and throws instead of silently keeping the
            // old entry.
            if (sInstance.conversations.contains(c)) {
                throw new IllegalStateException("private cache already contains "
                        + c + " threadId: " + c.threadId);
            }

            sInstance.conversations.add(c);
        }
    }

    /**
     * Returns true only when an equal conversation was already cached. HashSet.add does not
     * replace an existing equal element, so the entry is removed first; re-adding it then stores c
     * itself in place of the earlier instance.
     */
    static boolean touch(Conversation c) {
        synchronized (sInstance) {
            MmsLog.debug("Mms/conv", "Conversation.PrivateCache.put: conv= "
                    + c + ", hash: " + c.hashCode());

            // If it's not in the cache, do not add it.
            if (!sInstance.conversations.contains(c)) {
                return false;
            }

            sInstance.conversations.remove(c);
            sInstance.conversations.add(c);

            return true;
        }
    }

    /**
     * Returns the first entry whose thread id matches, or null when none does.
     */
    static Conversation getByThreadId(long threadId) {
        synchronized (sInstance) {
            MmsLog.debug("Mms/conv", "Private Conversation get with threadId: " + threadId);
            for (Conversation c : sInstance.conversations) {
                MmsLog.debug("Mms/conv", "Private Conversation get() threadId: "
                        + threadId + " c.getThreadId(): " + c.getThreadId());
                if (c.getThreadId() == threadId) {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * Compares each entry's recipients to list with equals and returns the first match, or null.
     */
    static Conversation getByContactList(ContactList list) {
        synchronized (sInstance) {
            MmsLog.debug("Mms/conv", "Private Conversation get with ContactList: " + list);
            for (Conversation c : sInstance.conversations) {
                if (c.getRecipients().equals(list)) {
                    return c;
                }
            }
            return null;
        }
    }

    static void remove(long threadId) {
        synchronized (sInstance) {
            MmsLog.debug("Mms/conv", "remove threadid: " + threadId);
            for (Conversation c : sInstance.conversations) {
                if (c.getThreadId() == threadId) {
                    sInstance.conversations.remove(c);
                    // Breaking right after remove stops the for-each from advancing over the
                    // modified set, which would throw ConcurrentModificationException. Only the
                    // first matching entry is removed.
                    break;
                }
            }
        }
    }
    /**
     * Dumps the contents of the private cache to the log.
     */
    static void dumpCache() {
        synchronized (sInstance) {
            MmsLog.debug("Mms/conv", "Private Conversation dumpPrivateCache: ");
            for (Conversation c : sInstance.conversations) {
                MmsLog.debug("Mms/conv", "   private conv: " + c.toString() + " hash: " + c.hashCode());
            }
        }
    }

    /**
     * Clears the checked flag on every cached conversation while holding the cache lock.
     */
    static void deactivateAll() {
        synchronized (sInstance) {
            for (Conversation c : sInstance.conversations) {
                c.setChecked(false);
            }
        }
    }

    static ConversationCache getInstance() {
        return sInstance;
    }

    /**
     * Uses the iterator's own remove so entries can be dropped during iteration. For example, with
     * threads {3, 5}, a cached conversation on thread 7 is removed and one on thread 3 stays.
     */
    static void retainThreadIds(Set<Long> threads) {
        synchronized (sInstance) {
            Iterator<Conversation> iter = sInstance.conversations.iterator();
            while (iter.hasNext()) {
                Conversation c = iter.next();
                if (!threads.contains(c.getThreadId())) {
                    iter.remove();
                }
            }
        }
        MmsLog.debug("Mms/conv", "after retainThreadIds");
    }
}

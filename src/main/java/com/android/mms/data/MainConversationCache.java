package com.android.mms.data;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.android.mms.util.MmsLog;

/**
 * Process-wide set of the general store's Conversation objects; the twin of ConversationCache,
 * which holds the private ones. Every access locks the single instance.
 */
class MainConversationCache {

    private static final MainConversationCache sInstance = new MainConversationCache();

    private final HashSet<Conversation> conversations = new HashSet<Conversation>(10);

    private MainConversationCache() {
    }

    static MainConversationCache getInstance() {
        return sInstance;
    }

    static void put(Conversation c) {
        synchronized (sInstance) {
            if (sInstance.conversations.contains(c)) {
                throw new IllegalStateException("cache already contains " + c
                        + " threadId: " + c.threadId);
            }
            sInstance.conversations.add(c);
        }
    }

    static boolean touch(Conversation c) {
        synchronized (sInstance) {
            if (!sInstance.conversations.contains(c)) {
                return false;
            }
            sInstance.conversations.remove(c);
            sInstance.conversations.add(c);
            return true;
        }
    }

    static Conversation getByThreadId(long threadId) {
        synchronized (sInstance) {
            for (Conversation c : sInstance.conversations) {
                if (c.getThreadId() == threadId) {
                    return c;
                }
            }
            return null;
        }
    }

    static Conversation getByContactList(ContactList list) {
        synchronized (sInstance) {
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
            for (Conversation c : sInstance.conversations) {
                if (c.getThreadId() == threadId) {
                    sInstance.conversations.remove(c);
                    break;
                }
            }
        }
    }

    static void dumpCache() {
        synchronized (sInstance) {
            for (Conversation c : sInstance.conversations) {
                MmsLog.d("Mms/conv", "   conv: " + c + " hash: " + c.hashCode());
            }
        }
    }

    static void deactivateAll() {
        synchronized (sInstance) {
            for (Conversation c : sInstance.conversations) {
                c.setChecked(false);
            }
        }
    }

    static void retainThreadIds(Set<Long> threads) {
        synchronized (sInstance) {
            Iterator<Conversation> iter = sInstance.conversations.iterator();
            while (iter.hasNext()) {
                if (!threads.contains(iter.next().getThreadId())) {
                    iter.remove();
                }
            }
        }
    }
}

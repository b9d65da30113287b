/*
 * Keeps the user's list of text templates in memory and mirrors it in the "TextTemplatesPrefs"
 * shared preferences, where each list position N has its own id_N, text_N, sorted_id_N and
 * modified_N keys, plus a "numbers" count. init builds the single instance and loads the list,
 * getInstance hands it out afterwards, and screens change the list through addTemplate,
 * updateTemplate, deleteTemplates and moveTemplate. Each edit changes the static in-memory list
 * first and then writes the affected positions back. Add and update write directly; delete and
 * move write on a background thread under the instance's lock. Entries not marked modified take
 * their text from the default_text_templates_array resource instead of from storage.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.mms.MmsApp;
import com.teltario.message.R;
import com.android.mms.util.MmsLog;

import java.util.ArrayList;
import java.util.Collections;

public class TemplateStore {
    /**
     * Singleton set by init or resetToDefault; it stays null until one of them has run.
     */
    private static TemplateStore sInstance;
    private SharedPreferences mTextTemplatesPrefs = null;
    private Context mContext = null;
    /**
     * Static, so every instance shares this one list; loadTextTemplates clears and refills it, and
     * the edit methods set each item's sortedId to its list index.
     */
    private static ArrayList<TextTemplate> mTemplatesArray = new ArrayList<TextTemplate>();

    public TemplateStore(Context context) {
        mContext = context;
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        mTextTemplatesPrefs = mContext.getSharedPreferences("TextTemplatesPrefs", 0);
    }

    /**
     * Builds and loads the singleton only on the first call; later calls return the existing
     * instance whatever context they pass. If loading throws, the stored templates are wiped and
     * the defaults reloaded instead of leaving a half-built list.
     */
    public static TemplateStore init(Context context) {
        if (sInstance == null) {
            sInstance = new TemplateStore(context);
            try {
                sInstance.loadTextTemplates();
            } catch (Exception ex) {
                ex.printStackTrace();
                if (sInstance != null) {
                    sInstance.resetToDefault();
                } else {
                    MmsLog.w("TextTemplatesSharedPreferencesLoader",
                            "init fail, and sInstance was null");
                }
            }
        }
        return sInstance;
    }

    /**
     * Clears every key in the same preference file the instance reads, so the reload finds no
     * count and rebuilds positions 0 to 8 from the default strings. If no instance exists yet, it
     * is created from the application context.
     */
    public void resetToDefault() {
        SharedPreferences textTemplatesPrefs = MmsApp.getApplication().getSharedPreferences(
                "TextTemplatesPrefs", 0);
        if (textTemplatesPrefs != null) {
            textTemplatesPrefs.edit().clear().commit();
            MmsLog.w("TextTemplatesSharedPreferencesLoader",
                    "loadTextTemplates exception, try reset to default");
            if (sInstance != null) {
                sInstance.loadTextTemplates();
            } else {
                sInstance = new TemplateStore(MmsApp.getApplication());
                sInstance.loadTextTemplates();
            }
        }
    }

    public ArrayList<TextTemplate> loadTextTemplates() {
        mTemplatesArray.clear();
        // With no stored count, nine positions are read, matching default ids 0 to 8.
        int count = mTextTemplatesPrefs.getInt("numbers", 9);

        String[] defaultTemplateStrings = mContext.getResources().getStringArray(
                R.array.default_text_templates_array);
        for (int i = 0; i < count; i++) {
            // -11 marks a missing key for the two integer fields.
            int templateSortedId = mTextTemplatesPrefs.getInt("sorted_id_" + i, -11);
            int templateId = mTextTemplatesPrefs.getInt("id_" + i, -11);
            String text = mTextTemplatesPrefs.getString("text_" + i, "");
            boolean isModified = mTextTemplatesPrefs.getBoolean("modified_" + i, false);
            MmsLog.d("TextTemplatesSharedPreferencesLoader", "loadTextTemplates templateSortedId="
                    + templateSortedId + " templateId=" + templateId + " text=" + text
                    + " isModified=" + isModified);

            if (templateSortedId != -11) { // -11 means nothing is stored for this
                                           // position, so the default template
                                           // at this index is used.
                if (isModified) {
                    MmsLog.i("TextTemplatesSharedPreferencesLoader",
                            "loadTextTemplates templateId is modified!");
                    // A modified entry whose id was never stored takes its position as its id.
                    if (templateId == -11) {
                        MmsLog.i("TextTemplatesSharedPreferencesLoader",
                                "loadTextTemplates templateId not existed!");
                        mTemplatesArray.add(new TextTemplate(i, text, i, true));
                    } else {
                        mTemplatesArray.add(new TextTemplate(templateId, text, i, true));
                    }
                } else {
                    // Unmodified entries are not read from stored text, so the text comes from the
                    // default array at the stored id. Ids of 9 or more have no default, so the
                    // entry is left out of the list.
                    if (templateId < 9) {
                        mTemplatesArray.add(new TextTemplate(templateId,
                                defaultTemplateStrings[templateId], i, false));
                    } else {
                        MmsLog.w("TextTemplatesSharedPreferencesLoader",
                                "loadTextTemplates we should not exist non-modified templates ID large than 8="
                                        + templateId + " templates count=" + count);
                    }
                }
            } else {
                MmsLog.i("TextTemplatesSharedPreferencesLoader",
                        "loadTextTemplates templateId is not modified!");
                // Trace of a fresh install: no keys exist, so count is 9, and each position i
                // yields default string i with id i and sortedId i.
                if (templateId < 9) {
                    mTemplatesArray.add(new TextTemplate(i, defaultTemplateStrings[i], i, false));
                } else {
                    MmsLog.w("TextTemplatesSharedPreferencesLoader",
                            "loadTextTemplates templateSortedId not find=" + templateId
                                    + " templates count=" + count);
                }
            }
        }

        return mTemplatesArray;
    }

    /**
     * Null until init has run. Every call refreshes unmodified defaults from the current
     * resources, so a language change shows up without a reload.
     */
    public static TemplateStore getInstance() {
        if (sInstance != null) {
            sInstance.updatingDefaultLanguage();
        }
        return sInstance;
    }

    public ArrayList<TextTemplate> getTemplates() {
        return mTemplatesArray;
    }

    /**
     * Copies the texts in current list order into a new array that does not follow later edits.
     */
    public String[] getTextTemplatesStringArray() {
        String[] templates = new String[mTemplatesArray.size()];
        for (int i = 0; i < mTemplatesArray.size(); i++) {
            templates[i] = mTemplatesArray.get(i).getText();
        }
        return templates;
    }

    /**
     * Skips modified items so user-edited text is not replaced; only ids 0 to 8 have a resource
     * string to refresh from.
     */
    private void updatingDefaultLanguage() {
        String[] defaultTemplateStrings = mContext.getResources().getStringArray(
                R.array.default_text_templates_array);
        for (TextTemplate item : mTemplatesArray) {
            if (item.getId() < 9 && !item.isModified()) {
                item.setText(defaultTemplateStrings[item.getId()]);
            }
        }
    }

    /**
     * The new item's id and sortedId are both the current size. For example, 9 items give id 9 and
     * keys id_9 to modified_9, then numbers becomes 10. It is marked modified so a later load
     * reads its text from storage rather than from the default array.
     */
    public synchronized void addTemplate(String text) {
        MmsLog.d("TextTemplatesSharedPreferencesLoader", "updateTemplate text=" + text);
        if ((text != null) && !"".equals(text)) {
            TextTemplate item = new TextTemplate(mTemplatesArray.size(), text,
                    mTemplatesArray.size(), true);
            mTemplatesArray.add(item);
            updatePrefsData(item);
            updatePrefsCount();
        } else {
            MmsLog.d("TextTemplatesSharedPreferencesLoader", "we don't insert empty text");
        }
    }

    /**
     * sortedId is the list index of the item to change. Setting modified stops default refreshes
     * from overwriting the new text, and the entry's four keys are rewritten at that position.
     * Empty or unchanged text leaves both the list and the storage alone.
     */
    public void updateTemplate(int sortedId, String text) {
        MmsLog.d("TextTemplatesSharedPreferencesLoader", "updateTemplate text=" + text + " sortedId="
                + sortedId);
        TextTemplate item = mTemplatesArray.get(sortedId);
        if (text != null && !"".equals(text) && !item.getText().equals(text)) {
            item.setModified(true);
            item.setText(text);
            item.setSortedId(sortedId);
            updatePrefsData(item);
        } else {
            MmsLog.i("TextTemplatesSharedPreferencesLoader",
                    "updateTemplate didn't need to update empty or unchanged text");
        }
    }

    /**
     * Keys are named by the item's sortedId, so callers must set sortedId to the target position
     * before calling; each key is committed separately.
     */
    private void updatePrefsData(TextTemplate item) {
        MmsLog.d("TextTemplatesSharedPreferencesLoader", "updatePrefsData textItem="
                + item.toString());
        mTextTemplatesPrefs.edit().putInt("id_" + item.getSortedId(), item.getId()).commit();

        mTextTemplatesPrefs.edit().putString("text_" + item.getSortedId(), item.getText())
                .commit();

        mTextTemplatesPrefs.edit().putInt("sorted_id_" + item.getSortedId(), item.getSortedId())
                .commit();

        mTextTemplatesPrefs.edit()
                .putBoolean("modified_" + item.getSortedId(), item.isModified()).commit();
    }

    private void updatePrefsCount() {
        mTextTemplatesPrefs.edit().putInt("numbers", mTemplatesArray.size()).commit();
    }

    /**
     * Removes each target with List.remove(Object), which matches by equals; a target not in the
     * list is skipped. Renumbering and saving run once, after all removals.
     */
    public synchronized void deleteTemplates(final TextTemplate[] removeTargets) {
        for (int i = 0; i < removeTargets.length; i++) {
            MmsLog.d("TextTemplatesSharedPreferencesLoader",
                    "deleteTemplates remove=" + removeTargets[i]);
            mTemplatesArray.remove(removeTargets[i]);
        }

        resortedTemplatesAfterDelete();
    }

    /**
     * from and to are list indexes. With from=1 and to=3, the moving item gets sortedId 3, and the
     * items at 2 and 3 get 1 and 2. With from=3 and to=1, the mover gets 1, and the items at 1 and
     * 2 get 2 and 3. The sort then reorders the list.
     */
    public synchronized void moveTemplate(final int from, final int to) {
        MmsLog.d("TextTemplatesSharedPreferencesLoader", "exchangePosition from=" + from + " to=" + to);
        if (from != to) {
            TextTemplate movingItem = mTemplatesArray.get(from);
            movingItem.setSortedId(to);
            MmsLog.d("TextTemplatesSharedPreferencesLoader",
                    "exchangePosition move fromItem to new position=" + movingItem.toString());

            if (from > to) { // sorted of other items will be down by 1
                for (int i = to; i < from; i++) {
                    MmsLog.d("TextTemplatesSharedPreferencesLoader",
                            "exchangePosition move below Item to new position before="
                                    + mTemplatesArray.get(i));
                    mTemplatesArray.get(i).setSortedId(i + 1);
                    MmsLog.i("TextTemplatesSharedPreferencesLoader",
                            "exchangePosition move below Item to new position after="
                                    + mTemplatesArray.get(i));
                }
            } else { // sorted of other items will be up by 1
                for (int i = from + 1; i <= to; i++) {
                    MmsLog.d("TextTemplatesSharedPreferencesLoader",
                            "exchangePosition move upper Item to new position before="
                                    + mTemplatesArray.get(i));
                    mTemplatesArray.get(i).setSortedId(i - 1);
                    MmsLog.i("TextTemplatesSharedPreferencesLoader",
                            "exchangePosition move upper Item to new position after="
                                    + mTemplatesArray.get(i));
                }
            }
            Collections.sort(mTemplatesArray);
            MmsLog.d("TextTemplatesSharedPreferencesLoader",
                    "exchangePosition after resorting=" + mTemplatesArray);

            // Only positions between from and to changed, so the background write covers just that
            // range plus the count. Holding the store's lock keeps it from interleaving with add,
            // delete or another move, which lock the same instance.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (TemplateStore.this) {
                    updatePrefsCount();
                    // Reads the list through getInstance, which also refreshes default texts
                    // before they are written.
                    ArrayList<TextTemplate> templatesArray = TemplateStore
                            .getInstance().getTemplates();

                    MmsLog.d("TextTemplatesSharedPreferencesLoader",
                            "exchangePosition background Update size=" + templatesArray.size());
                    if (from > to) {
                        for (int i = to; i <= from; i++) {
                            MmsLog.d("TextTemplatesSharedPreferencesLoader",
                                    "exchangePosition background Update " + i + "th textItem="
                                            + templatesArray.get(i));
                            updatePrefsData(templatesArray.get(i));
                        }
                    } else {
                        for (int i = from; i <= to; i++) {
                            MmsLog.d("TextTemplatesSharedPreferencesLoader",
                                    "exchangePosition background Update " + i + "th textItem="
                                            + templatesArray.get(i));
                            updatePrefsData(templatesArray.get(i));
                        }
                    }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Renumbers each remaining item to its list index. For example, removing the item at position
     * 2 of five turns sortedIds 3 and 4 into 2 and 3.
     */
    private void resortedTemplatesAfterDelete() {

        for (int i = 0; i < mTemplatesArray.size(); i++) {
            TextTemplate textItem = mTemplatesArray.get(i);
            MmsLog.d("TextTemplatesSharedPreferencesLoader", "resortingTemplates " + i + "th textItem="
                    + textItem.toString());

            if (textItem.getSortedId() != i) {
                textItem.setSortedId(i);
            }
        }

        // The store is cleared and rewritten with the item keys and the count in one commit on a
        // background thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (TemplateStore.this) {
                    ArrayList<TextTemplate> templatesArray = TemplateStore
                            .getInstance().getTemplates();

                    MmsLog.d("TextTemplatesSharedPreferencesLoader",
                            "resortingTemplates background Update size=" + templatesArray.size());
                    // Clearing first drops the keys for positions past the new size. After
                    // deleting two of ten items, only positions 0 to 7 remain and numbers is 8.
                    SharedPreferences.Editor editor = mTextTemplatesPrefs.edit().clear();
                    for (int i = 0; i < templatesArray.size(); i++) {
                        TextTemplate item = templatesArray.get(i);
                        MmsLog.d("TextTemplatesSharedPreferencesLoader",
                                "resortingTemplates background Update " + i + "th textItem="
                                        + item);
                        editor.putInt("id_" + item.getSortedId(), item.getId());
                        editor.putString("text_" + item.getSortedId(), item.getText());
                        editor.putInt("sorted_id_" + item.getSortedId(), item.getSortedId());
                        editor.putBoolean("modified_" + item.getSortedId(), item.isModified());
                    }
                    editor.putInt("numbers", templatesArray.size());
                    editor.commit();
                }
            }
        });
        thread.start();
    }
}

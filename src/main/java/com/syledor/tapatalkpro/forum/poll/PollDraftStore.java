/*
 * Keeps at most one poll draft in a private shared-preferences file, tagged with the forum id it
 * was saved for and a submitted flag. Options are stored as a count plus one string key per index.
 * Every read first checks isOtherForum, so a draft from another forum looks absent.
 * CreatePollActivity saves a submitted draft when the poll is accepted and an unsubmitted one when
 * the user saves on close, and clears it on discard.
 */
package com.syledor.tapatalkpro.forum.poll;

import android.content.Context;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PollDraftStore {
    private static final String prefName          = "poll_draft";
    /**
     * Options live under this prefix plus "_" and the index, for example item_0 and item_1.
     */
    private static final String attrItem          = "item";
    private static final String attrTimeLength    = "time_length";
    private static final String attrForumId       = "forumId";
    private static final String attrSubmit        = "submit";
    private static final String attrSubject       = "subject";
    private static final String attrItemSize      = "item_size";

    private Context context;
    private int forumId;

    public PollDraftStore(Context context, int forumId) {
        this.context = context;
        this.forumId = forumId;
    }

    public void saveDraft(String subject, List<String> options, int timeLength, boolean submit) {
        // An empty subject together with an empty option list writes nothing, so any earlier draft
        // stays as it was.
        if (StringUtils.isEmpty((CharSequence) subject) && StringUtils.isEmptyList(options)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putInt(attrForumId, forumId);
        editor.putBoolean(attrSubmit, submit);
        editor.putString(attrSubject, subject);
        // The count tells getOptions and clearDraft how many item keys to visit.
        editor.putInt(attrItemSize, options.size());
        editor.putInt(attrTimeLength, timeLength);
        // Saving fewer options than before leaves the higher item keys in place, but readers stop
        // at item_size and never read them.
        for (int i=0; i<options.size(); i++) {
            editor.putString(attrItem + "_" + i, options.get(i));
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    public void clearDraft() {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.remove(attrForumId);
        editor.remove(attrSubmit);
        editor.remove(attrSubject);
        editor.remove(attrItemSize);
        editor.remove(attrItem);
        editor.remove(attrTimeLength);
        // The count comes from the stored values, which the pending removals have not changed yet,
        // so each saved item key is visited.
        int size = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(attrItemSize, 0);
        for (int i = 0; i < size; i++) {
            editor.remove(attrItem + "_" + i);
        }
        editor.apply();
    }

    /**
     * submit is written on every save, so its presence marks a stored draft; one saved in another
     * forum does not count.
     */
    public boolean hasDraft() {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.contains(attrSubmit) && !isOtherForum(forumId);
    }

    /**
     * True only for a draft saved with submit true for this store's forum.
     */
    public boolean isDraftSubmitted() {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.contains(attrSubmit) && preferences.getBoolean(attrSubmit, false) && !isOtherForum(forumId);
    }

    /**
     * This getter and the ones below return defaults ("", 0 or an empty list) when compId differs
     * from the forum this store was built with or from the forum the stored draft belongs to.
     */
    public String getSubject(int compId) {
        if (isOtherForum(compId)) {
            return "";
        }
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(attrSubject, "");
    }

    public int getTimeLength(int compId) {
        if (isOtherForum(compId)) {
            return 0;
        }
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(attrTimeLength, 0);
    }

    public List<String> getOptions(int compId) {
        if (isOtherForum(compId)) {
            return new ArrayList<>();
        }
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Reads exactly item_size entries; a missing key reads as an empty string.
        int               size        = preferences.getInt(attrItemSize, 0);
        List<String> items       = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(preferences.getString("item_" + i, ""));
        }
        return items;
    }

    /**
     * True when compId is not this store's forum or when the stored forum id differs. With no
     * stored id, the default equals compId and only the first test applies. For example, for a
     * store built for forum 5 holding a draft for forum 7, isOtherForum(5) is true.
     */
    private boolean isOtherForum(int compId) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return compId != forumId || preferences.getInt(attrForumId, compId) != compId;
    }
}

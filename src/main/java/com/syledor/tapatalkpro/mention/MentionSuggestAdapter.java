/*
 * Offers autocomplete suggestions from one list that mixes plain entries with "@"-prefixed mention
 * entries. The filter matches plain entries by case-sensitive prefix and mentions by
 * case-insensitive prefix of the text from the first "@". It remembers the text before that "@" so
 * that a chosen mention is returned with that text in front. Results replace the adapter's shown
 * items, while allItems keeps the full list for later filtering.
 */
package com.syledor.tapatalkpro.mention;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

public class MentionSuggestAdapter extends ArrayAdapter<String> {
    Filter mentionFilter = new Filter() {
        // Set only when the input contains "@", and it keeps its last value otherwise.
        String prefix = "";
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            if (resultValue.toString().startsWith("@")) {
                return prefix + super.convertResultToString(resultValue);
            }
            else return super.convertResultToString(resultValue);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint == null? "" : constraint.toString();

            ArrayList<String> matchedItems = new ArrayList<String>();

            // Empty input offers all plain entries and no mentions.
            if (filterString.length() == 0) {
                for (String group : allItems) {
                    if (!group.startsWith("@")) {
                        matchedItems.add(group);
                    }
                }
            }
            else {
                if (!filterString.startsWith("@")) {
                    for (String group : allItems) {
                        if (group.startsWith(filterString))
                            matchedItems.add(group);
                    }
                }

                // Example: input "hi @jo" sets prefix "hi " and matches "@John"; choosing it then
                // yields "hi @John".
                if (filterString.contains("@")) {
                    prefix = filterString.substring(0, filterString.indexOf("@"));
                    String mentionString = filterString.substring(filterString.indexOf("@"));
                    for (String group : allItems) {
                        if (group.toLowerCase().startsWith(mentionString.toLowerCase())) matchedItems.add(group);
                    }
                }
                //remove group if match
                if (matchedItems.size() == 1 && filterString.contains(matchedItems.get(0))) {
                    matchedItems.remove(0);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matchedItems;
            results.count = matchedItems.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> resultValues = (ArrayList<String>) results.values;
            // With zero results the shown items stay as they were, because clear() runs only when
            // something matched.
            if (results.count > 0){
                clear();
                try {
                    for (int i = 0; i < resultValues.size(); i++)
                        add(resultValues.get(i));
                    notifyDataSetChanged();
                }
                catch (Exception ignored) {
                }
            }
        }
    };

    private ArrayList<String> allItems;
    private ArrayList<String> matchedItems;

    public MentionSuggestAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        // The copy is needed because clear() and add() in publishResults change the list handed to
        // super, which would otherwise empty allItems as well.
        allItems = (ArrayList<String>) items.clone();
        matchedItems = new ArrayList<String>();
    }

    @Override
    public Filter getFilter() {
        return mentionFilter;
    }

}

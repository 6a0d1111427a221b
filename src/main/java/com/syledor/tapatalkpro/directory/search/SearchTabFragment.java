/*
 * Builds one plain RecyclerView whose rows are the suggestions first, dimmed, and then the result
 * labels. search clears the results for a blank keyword; otherwise it calls the subclass's load,
 * which is expected to call showResults. The setters and the adapter share the three row lists.
 * Changes are pushed to the list only once the view exists; data set earlier is still shown when
 * the view is created. The activity field must be set before a suggestion is tapped, because that
 * tap calls activity.applyQuery.
 */
package com.syledor.tapatalkpro.directory.search;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of TKSearchContainerActivity. It lists the suggestions for the search box (tapping one
 * searches it) and then the results of the last search; subclasses find the results in load and
 * open a tapped result in openResult.
 */
public abstract class SearchTabFragment extends Fragment {

    /**
     * Assigned from outside and read only when a suggestion row is tapped; it is null until then.
     */
    public TKSearchContainerActivity activity;
    /**
     * Starts empty, so refresh before any search clears the results instead of calling load.
     */
    protected String keyword = "";
    /**
     * Only stored here; subclasses read it in load.
     */
    protected List<?> data;
    private final List<String> suggestions = new ArrayList<>();
    /**
     * Parallel to results: the label at index i is the row for the result at index i. Only the
     * labels are counted as rows.
     */
    private final List<String> resultLabels = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    /**
     * Null until onCreateView runs; notifyChanged skips the update before then.
     */
    private RowAdapter adapter;

    /** Finds the results for keyword and passes them to showResults. */
    protected abstract void load(String keyword);

    /**
     * Receives the object at the tapped row's index in the items list last passed to showResults.
     */
    protected abstract void openResult(Object result);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new RowAdapter();
        list.setAdapter(adapter);
        return list;
    }

    /** The list the tab searches in, handed over by the activity (e.g. followed forums or users). */
    public void setResults(List<?> data) {
        this.data = data;
    }

    /**
     * Copies the entries, so later changes to the caller's list do not show. Null leaves no
     * suggestions.
     */
    public void setSuggestions(List<String> suggestions) {
        this.suggestions.clear();
        if (suggestions != null) {
            this.suggestions.addAll(suggestions);
        }
        notifyChanged();
    }

    public void search(String keyword) {
        // A null keyword is stored as empty, so refresh and the length check never see null.
        this.keyword = keyword == null ? "" : keyword;
        if (this.keyword.length() == 0) {
            showResults(null, null);
        } else {
            load(this.keyword);
        }
    }

    /** Searches the current keyword again. */
    public void refresh() {
        search(keyword);
    }

    /** labels.get(i) is shown for items.get(i); null clears the results. */
    protected void showResults(List<String> labels, List<?> items) {
        resultLabels.clear();
        results.clear();
        // Both lists must be non-null; if either is null, the results are only cleared.
        if (labels != null && items != null) {
            resultLabels.addAll(labels);
            results.addAll(items);
        }
        notifyChanged();
    }

    private void notifyChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Example: 3 suggestions and 5 labels give 8 rows, with rows 0–2 as suggestions and
            // rows 3–7 as results.
            return suggestions.size() + resultLabels.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    parent.getResources().getDisplayMetrics());
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            TextView row = (TextView) holder.itemView;
            // Example: with 3 suggestions, position 4 shows resultLabels.get(1).
            if (position < suggestions.size()) {
                row.setText(suggestions.get(position));
                // Alpha is set on both branches because rows are recycled; a result row reused
                // from a suggestion row would otherwise stay dimmed.
                row.setAlpha(0.6f);
            } else {
                row.setText(resultLabels.get(position - suggestions.size()));
                row.setAlpha(1f);
            }
            // The index is read at tap time from the holder, not taken from the bound position, so
            // it still matches after the lists have changed.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    // NO_POSITION means the row was removed and the list has not yet been laid out
                    // again, so the tap is ignored.
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (index < suggestions.size()) {
                        activity.applyQuery(suggestions.get(index), true);
                    } else {
                        openResult(results.get(index - suggestions.size()));
                    }
                }
            });
        }
    }
}

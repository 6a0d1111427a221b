/*
 * Base list page for the user's own items. onCreateView builds the views in code: a RecyclerView
 * filling a FrameLayout, with a centred spinner and a hidden empty line drawn over it.
 * onActivityCreated then calls the subclass's loadItems, whose callback must end in showItems or
 * showError, or the spinner stays. The adapter reads items directly and passes row binding and
 * taps to bindItem and onItemClick, so any change to items needs a notify after it, as showItems
 * does.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's own items (history, posts, photos, attachments): a list with a spinner
 * while it loads and a "no data" line when it comes back empty. Subclasses load the items and
 * say how a row looks and what a tap does.
 */
abstract class MyListFragment<T> extends BaseFragment {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyView;
    /**
     * The one list the adapter reads. It is final, so it is changed in place; MyPhotosFragment
     * removes from it directly and then calls showItems again.
     */
    final ArrayList<T> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later children of the FrameLayout draw above earlier ones, so the spinner and the empty
        // line lie over the list.
        FrameLayout root = new FrameLayout(inflater.getContext());
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The spinner shows from creation until the first showItems or showError.
        progressBar = new ProgressBar(inflater.getContext());
        FrameLayout.LayoutParams centered = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        root.addView(progressBar, centered);
        emptyView = new TextView(inflater.getContext());
        emptyView.setText(R.string.my_list_empty);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(centered));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only after the views exist; showItems still checks for a missing view.
        loadItems();
    }

    /** Starts loading; the result goes to showItems or showError. */
    abstract void loadItems();

    abstract void bindItem(ItemHolder holder, T item);

    abstract void onItemClick(T item);

    /**
     * Copies loaded into items, with null counted as empty. The adapter is notified even when no
     * view has been created.
     */
    void showItems(List<T> loaded) {
        items.clear();
        if (loaded != null) {
            items.addAll(loaded);
        }
        adapter.notifyDataSetChanged();
        // With no view, only the data changes. emptyView is created together with progressBar, so
        // checking one covers both.
        if (progressBar == null) return;
        progressBar.setVisibility(View.GONE);
        // Example: a null or empty list shows the empty line, and a list of three items hides it.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void showError(String message) {
        // An error shows as an empty list: items are cleared first, so a failed reload also drops
        // the rows shown before.
        showItems(null);
        // Only a non-empty message replaces the text. Nothing sets it back, so a later empty
        // result shows that message instead of the default line.
        if (emptyView != null && message != null && message.length() > 0) {
            emptyView.setText(message);
        }
    }

    /**
     * Holds the avatar, title and content views of the my_list_item row, found once per row.
     * Subclasses hide or fill them in bindItem.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleView;
        final TextView contentView;

        ItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.avatar);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_list_item, parent, false);
            final ItemHolder holder = new ItemHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, because rows shift as the list changes.
                    // NO_POSITION, or a fragment with no activity, means the tap is ignored.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && getActivity() != null) {
                        onItemClick(items.get(position));
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            bindItem(holder, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}

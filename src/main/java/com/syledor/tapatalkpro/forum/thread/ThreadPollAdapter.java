/*
 * Feeds a RecyclerView with the poll's header at position 0 and each answer at the position after
 * its index, computing each answer's share of the votes as it binds the row. setPoll derives the
 * open, revote and voted flags and turns the user's recorded votes into ticked positions.
 * Check-box callbacks go through toggle, which edits those ticks, enforces the pick limit, sets
 * selectionChanged and canSubmit, and asks the hosting activity to rebuild its options menu.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.Poll;
import com.syledor.tapatalkpro.bean.VoteOption;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of ThreadPollActivity: the poll's title and state first, then one row per answer with
 * its share of the votes and a check box while the user may vote. A poll with more than one pick
 * allowed takes up to that many ticks; otherwise a tick replaces the previous one.
 */
public class ThreadPollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_OPTION = 1;

    /** For the screen's own reactions; the adapter asks nothing of it yet. */
    public interface PollListener {
    }

    private Context context;
    private long endTime;
    private Poll poll;
    private PollListener listener;
    /**
     * Holds adapter positions (answer index + 1), not answer indexes or ids.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    boolean isPollOpen;
    boolean canRevote;
    boolean hasVoted;
    /** The ticks differ from what was loaded. */
    boolean selectionChanged;
    /** Ticks exist that were not sent yet. */
    boolean canSubmit;

    public ThreadPollAdapter(Context context, long endTime, Poll poll) {
        this.context = context;
        this.endTime = endTime;
        setPoll(poll);
    }

    public void setListener(PollListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a newly loaded poll; the user's votes become the ticks.
     */
    public void setPoll(Poll poll) {
        this.poll = poll;
        // endTime is compared with the current time in seconds; a poll length of 0 skips that
        // check, so such a poll stays open while voting is allowed.
        isPollOpen = poll.isCanVote() && (poll.getLength() == 0 || System.currentTimeMillis() / 1000 < endTime);
        canRevote = poll.isCanRevoting();
        // A votes list that exists but is empty still counts as voted.
        hasVoted = poll.getMyVotesList() != null;
        selectionChanged = false;
        selectedPositions.clear();
        if (poll.getMyVotesList() != null) {
            for (int i = 0; i < poll.getOptions().size(); i++) {
                if (poll.getMyVotesList().contains(poll.getOptions().get(i).getId())) {
                    // Plus one because row 0 is the header: the first answer is position 1.
                    selectedPositions.add(i + 1);
                }
            }
        }
        // Ticks are only loaded when a votes list exists, which also sets hasVoted, so this comes
        // out false after every load.
        canSubmit = !hasVoted && !selectedPositions.isEmpty();
    }

    /** The adapter positions of the ticked answers. */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /** The poll for position 0, else the VoteOption of that row. */
    public Object getItem(int position) {
        return position == 0 ? poll : poll.getOptions().get(position - 1);
    }

    private boolean isVotable() {
        return isPollOpen && (canRevote || !hasVoted);
    }

    private void toggle(int position) {
        // Boxed so that remove takes out this value instead of the element at index position.
        Integer boxed = position;
        if (selectedPositions.contains(boxed)) {
            selectedPositions.remove(boxed);
        } else {
            // A limit of 0 or 1 means a single choice: the new tick replaces any earlier one.
            if (poll.getMaxOptions() <= 1) {
                selectedPositions.clear();
            } else if (selectedPositions.size() >= poll.getMaxOptions()) {
                // At the limit the tick is refused, and the refresh puts back the box the user
                // just checked; with a limit of 2 and positions 1 and 3 ticked, tapping row 2
                // leaves it unchecked.
                notifyDataSetChanged();
                return;
            }
            selectedPositions.add(boxed);
        }
        selectionChanged = true;
        canSubmit = !selectedPositions.isEmpty();
        notifyDataSetChanged();
        // Rebuilding the menu lets the activity reread canSubmit.
        if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).invalidateOptionsMenu();
        }
    }

    @Override
    public int getItemCount() {
        // The answers plus one header row.
        return poll == null ? 0 : poll.getOptions().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_OPTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.layout_poll_header, parent, false));
        }
        return new OptionHolder(inflater.inflate(R.layout.layout_poll_vote_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            header.title.setText(poll.getTitle());
            header.state.setText(context.getString(isPollOpen ? R.string.poll_open : R.string.poll_closed)
                    + " · " + context.getString(R.string.poll_total_votes, poll.getTotalVotes()));
            return;
        }
        final OptionHolder optionHolder = (OptionHolder) holder;
        VoteOption option = poll.getOptions().get(position - 1);
        // The total is summed from the answers' own counts, not taken from the header's total.
        int total = 0;
        for (VoteOption each : poll.getOptions()) {
            total += each.getVoteCount();
        }
        // Integer division truncates: 1 vote of 3 gives 33, and no votes at all gives 0 instead of
        // dividing by zero.
        int percent = total == 0 ? 0 : option.getVoteCount() * 100 / total;
        optionHolder.text.setText(option.getText());
        optionHolder.count.setText(option.getVoteCount() + " (" + percent + "%)");
        optionHolder.bar.setProgress(percent);
        // The old listener is cleared first so that setting the state of a recycled row does not
        // call toggle.
        optionHolder.check.setOnCheckedChangeListener(null);
        optionHolder.check.setChecked(selectedPositions.contains(position));
        // Boxes are disabled once the poll is closed, or after a vote when revoting is not
        // allowed.
        optionHolder.check.setEnabled(isVotable());
        optionHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read at click time, so a row moved since binding still toggles
                // the right answer.
                toggle(optionHolder.getAdapterPosition());
            }
        });
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView state;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.poll_subject);
            state = itemView.findViewById(R.id.poll_tip);
        }
    }

    private static class OptionHolder extends RecyclerView.ViewHolder {
        final CompoundButton check;
        final TextView text;
        final TextView count;
        final ProgressBar bar;

        OptionHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
            text = itemView.findViewById(R.id.poll_option_text);
            count = itemView.findViewById(R.id.post_count);
            bar = itemView.findViewById(R.id.progressbar);
        }
    }
}

package com.syledor.tapatalkpro.bean;

import com.syledor.tools.json.MapConfigReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A topic's poll as get_thread gives it: title, answers with their votes, how many answers one
 * vote may pick, how long it runs (seconds from the topic's creation, 0 for no end) and what the
 * user may do and has voted.
 */
public class Poll implements Serializable {

    private String id;
    private String title;
    private long length;
    private int maxOptions;
    private int totalVotes;
    private boolean canVote;
    private boolean canRevoting;
    private ArrayList<VoteOption> options = new ArrayList<>();
    /** The option ids the user voted for; null when the user has not voted. */
    private List<String> myVotesList;

    /** Reads the "poll" map of a thread; null when there is none. */
    public static Poll createPoll(Object object) {
        if (!(object instanceof HashMap)) {
            return null;
        }
        HashMap map = (HashMap) object;
        MapConfigReader reader = new MapConfigReader(map);
        Poll poll = new Poll();
        poll.id = reader.getString("poll_id", "");
        poll.title = reader.getString("title", "");
        poll.length = reader.getInt("length", 0);
        poll.maxOptions = Math.max(1, reader.getInt("max_options", 1));
        poll.totalVotes = reader.getInt("total_votes", 0);
        poll.canVote = reader.getBoolean("can_vote", false);
        poll.canRevoting = reader.getBoolean("can_revoting", false);
        Object options = map.get("options");
        if (options instanceof Object[]) {
            for (Object option : (Object[]) options) {
                if (option instanceof HashMap) {
                    poll.options.add(VoteOption.createVoteOption((HashMap) option));
                }
            }
        }
        Object myVotes = map.get("my_votes");
        if (myVotes instanceof Object[]) {
            poll.myVotesList = new ArrayList<>();
            for (Object vote : (Object[]) myVotes) {
                poll.myVotesList.add(String.valueOf(vote));
            }
        } else if (reader.getBoolean("is_voted", false)) {
            poll.myVotesList = new ArrayList<>();
        }
        return poll;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getLength() {
        return length;
    }

    public int getMaxOptions() {
        return maxOptions;
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public boolean isCanVote() {
        return canVote;
    }

    public boolean isCanRevoting() {
        return canRevoting;
    }

    public ArrayList<VoteOption> getOptions() {
        return options;
    }

    public List<String> getMyVotesList() {
        return myVotesList;
    }

    public void setMyVotesList(List<String> myVotesList) {
        this.myVotesList = myVotesList;
    }
}

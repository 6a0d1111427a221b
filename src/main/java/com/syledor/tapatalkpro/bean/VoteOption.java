package com.syledor.tapatalkpro.bean;

import com.syledor.tools.json.MapConfigReader;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One answer of a poll: its id, text and number of votes.
 */
public class VoteOption implements Serializable {

    private String id;
    private String text;
    private int voteCount;

    /** Reads an entry of the poll's "options" (option_id, option_text, vote_count). */
    public static VoteOption createVoteOption(HashMap map) {
        MapConfigReader reader = new MapConfigReader(map);
        VoteOption option = new VoteOption();
        option.id = reader.getString("option_id", "");
        option.text = reader.getString("option_text", "");
        option.voteCount = reader.getInt("vote_count", 0);
        return option;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getVoteCount() {
        return voteCount;
    }
}

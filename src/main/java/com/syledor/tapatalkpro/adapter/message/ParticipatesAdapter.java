/*
 * Shows the participants of a conversation in a ListView, with an avatar, a name and a VIP or tt
 * badge per row. The constructor builds the participant list from a raw map of user id to user
 * data and attaches itself and a click listener to the list view. loadFollowStatus sends every
 * participant id for a follow check. FollowCheckHandler then fills followStatusMap and calls
 * notifyDataSetChanged, and getView reads that map to pick each row's badge.
 */
package com.syledor.tapatalkpro.adapter.message;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Participant;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.follow.UserFollowChecker;
import com.syledor.tapatalkpro.forum.conversation.ParticipatesActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ParticipatesAdapter extends BaseAdapter  {

    /**
     * Stored in each row's tag so that recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        View vipIconView;
        View ttIconView;
        RoundedImageView avatarView;
        TextView nameView;

    }

    Context context = null;
    ListView listView = null;
    /**
     * Maps a user id to a map holding "username" as bytes and "icon_url" as a string; it is read
     * only in the constructor.
     */
    private HashMap participantData = null;
    ForumStatus forumStatus = null;
    /**
     * Row order follows the key iteration order of participantData, which a HashMap does not
     * define.
     */
    public ArrayList<Participant> participants = new ArrayList<>();
    /**
     * Keyed by user id; it may stay null until a follow check returns, and FollowCheckHandler
     * writes to it directly.
     */
    HashMap<String,ProfilesCheckFollowBean> followStatusMap;

    public ParticipatesAdapter(final Activity cx, ForumStatus forumStatus, ListView listView, HashMap hashMap) {
        this.context = cx;
        // The context must be a ParticipatesActivity or this cast throws. If the activity's map is
        // null, FollowCheckHandler later creates a new map that only this adapter holds.
        this.followStatusMap = ((ParticipatesActivity)this.context).followStatusMap;
        this.forumStatus = forumStatus;
        this.listView = listView;
        this.participantData = hashMap;
        this.listView.setAdapter(this);
        if (this.participantData != null && this.participantData.size() > 0) {
            Set<String> keys = participantData.keySet();
            for (String key : keys) {
                HashMap userData = (HashMap) this.participantData.get(key);
                Participant user = new Participant();
                user.setUserId(key);
                // The user name arrives as a byte array and is decoded with the platform default
                // charset.
                user.setUserName(new String((byte[]) userData.get("username")));
                user.setIcon_url((String) userData.get("icon_url"));
                participants.add(user);
            }
            StringUtils.onDataLoaded();
        }
        listView.setOnItemClickListener(new ParticipantClickListener(this));
    }


    /**
     * Example: forum id 7 with participants 12 and 40 gives "7-12,7-40"; no comma follows the last
     * pair.
     */
    public void loadFollowStatus() {

        // ids are "forumId-userId" pairs separated by commas
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < participants.size(); i++) {
            Participant participant = participants.get(i);
            builder.append(forumStatus.getForumId()).append("-");
            builder.append(participant.getUserId());
            if (i < participants.size() - 1) {
                builder.append(",");
            }
        }
        String ids = builder.toString();
        // The handler stores the returned profiles in followStatusMap and refreshes the list.
        new UserFollowChecker(context).checkFollowStatus(ids, false, new FollowCheckHandler(this));
    }


    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Object getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is simply its position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.participates_layout, null);
            holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.avater_bg);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.participatesUser);
            holder.ttIconView = convertView.findViewById(R.id.tt_icon);
            holder.vipIconView = convertView.findViewById(R.id.vip_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        if (!StringUtils.isEmpty(participants.get(position).getUserName()))
            holder.nameView.setText(participants.get(position).getUserName());
        else
            holder.nameView.setText("");

        // Runs for every row: a tap on the VIP icon opens the VIP purchase screen.
        VipPurchaseManager.bindPurchaseClick((Activity)context,holder.vipIconView);

        // Badges are shown only inside ParticipatesActivity and only for users with a follow-status
        // entry. Other rows have both badges hidden.
        if (context instanceof ParticipatesActivity && followStatusMap!=null && followStatusMap.containsKey(participants.get(position).getUserId())) {
            // The containsKey check above guarantees an entry, but its vip status may still be
            // unparsable.
            ProfilesCheckFollowBean bean = followStatusMap.get(participants.get(position).getUserId());
            try {
                // VIP takes precedence over tid: a vip status of "2" shows only the VIP icon even
                // when isTid is true. A null or non-numeric status throws, and the catch then
                // hides both badges.
                if (Integer.parseInt(bean.getVipStatus()) > 0) {
                    holder.vipIconView.setVisibility(View.VISIBLE);
                    holder.ttIconView.setVisibility(View.GONE);
                }
                else if (bean.isTid()) {
                    holder.vipIconView.setVisibility(View.GONE);
                    holder.ttIconView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.vipIconView.setVisibility(View.GONE);
                    holder.ttIconView.setVisibility(View.GONE);
                }
            }catch (Exception e) {
                e.printStackTrace();
                holder.vipIconView.setVisibility(View.GONE);
                holder.ttIconView.setVisibility(View.GONE);
            }
        } else {
            holder.vipIconView.setVisibility(View.GONE);
            holder.ttIconView.setVisibility(View.GONE);
        }

        // If no avatar loads, the fallback drawable matches the light or dark theme.
        ImageLoader.loadAvatar(forumStatus.getId(), participants.get(position).getUserId(), participants.get(position).getIcon_url(), holder.avatarView,
                ThemeSettings.isLightTheme(context)? R.drawable.default_avatar:R.drawable.default_avatar_dark);
        return convertView;
    }
}

/*
 * Holds one forum account of a public profile and renders it as a list row. The static getView
 * reuses or inflates a row view, then fills in the name, the forum name with a role label, and the
 * avatar from the account's properties.
 */
package com.syledor.tapatalkpro.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.Serializable;

/**
 * One forum account of a directory public profile: the forum, the user's id and names there, the
 * avatar and the role ("admin", "mod" or none).
 */
public class PublicProfilesForumAccount implements Serializable {

    private String fid;
    private String uid;
    /**
     * auid is only written here; no getter reads it.
     */
    private String auid;
    private String username;
    private String displayName;
    private String forumName;
    private String avatar;
    private String userIdentity;

    /**
     * The row of the account in the public profile list: avatar, name and forum name.
     */
    public static View getView(View view, PublicProfilesForumAccount account, LayoutInflater inflater,
                               int position, ViewGroup parent, Context context) {
        // A recycled view from another layout lacks the forum-name view, so it is replaced by a
        // fresh row; only a row of this layout is reused.
        if (view == null || view.findViewById(R.id.person_item_forum_name) == null) {
            // Inflated against the parent for its layout params but not attached, since the list
            // attaches the returned row itself.
            view = inflater.inflate(R.layout.public_profiles_forum_account_item, parent, false);
        }
        ImageView avatarView = view.findViewById(R.id.person_item_avatar);
        TextView nameView = view.findViewById(R.id.person_item_username);
        TextView forumView = view.findViewById(R.id.person_item_forum_name);
        // The display name wins, and an empty one falls back to the user name.
        nameView.setText(StringUtils.isEmpty(account.getDisplayName()) ? account.getUsername() : account.getDisplayName());
        // "admin" and "mod" map to their string resources; any other value, null included, gives
        // no role.
        String role = "admin".equals(account.getUserIdentity()) ? context.getString(R.string.admin_label)
                : "mod".equals(account.getUserIdentity()) ? context.getString(R.string.mod_label) : "";
        // With forum "Cars" and identity "mod", the line reads "Cars · " followed by the mod
        // label; with no role it is just "Cars".
        forumView.setText(StringUtils.isEmpty(role) ? account.getForumName() : account.getForumName() + " · " + role);
        // default_avatar is passed as the fallback image.
        ImageLoader.loadAvatar(account.getAvatar(), avatarView, R.drawable.default_avatar);
        return view;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAuid(String auid) {
        this.auid = auid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserIdentity() {
        return userIdentity;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }
}

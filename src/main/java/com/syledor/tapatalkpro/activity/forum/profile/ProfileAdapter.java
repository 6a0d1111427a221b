/*
 * Drives the profile screen's RecyclerView. getItemViewType maps each item in the inherited list
 * to a view-type code by its Java type. onCreateViewHolder inflates a matching holder for that
 * code, and onBindViewHolder casts the item back and binds it, after which FeedAdapter's own
 * binding runs for every row. Codes not recognised here fall through to FeedAdapter. Listeners are
 * handed to holders only when those holders are created, so a holder made before a setter call
 * keeps the listener it was given then.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ForumUser;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.PublicProfilesBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.feed.FeedAdapter;
import com.syledor.tapatalkpro.directory.search.RecommendedGroupViewHolder;
import com.syledor.tapatalkpro.util.CardClickListener;
import com.syledor.tapatalkpro.util.ForumFollowManager;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;

public class ProfileAdapter extends FeedAdapter {
    private ProfileClickListener clickListener;
    private ProfileActionListener actionListener;
    private ForumActionListener forumListener;
    private ProfilesCheckFollowBean profileInfo;
    private ProfileFragment fragment;

    public interface ProfileClickListener {
        void onFollowClick(View view);
    }

    public interface ProfileActionListener { }

    public interface ForumActionListener {
        void onForumClick(View view, TapatalkForum tapatalkForum);
    }

    public ProfileAdapter(ProfileFragment profileFragment, ForumStatus forumStatus) {
        super(profileFragment.getActivity(), forumStatus);
        fragment = profileFragment;
    }

    public void setClickListener(ProfileClickListener listener) {
        clickListener = listener;
    }

    public void setActionListener(ProfileActionListener listener) {
        actionListener = listener;
    }

    public void setForumListener(ForumActionListener listener) {
        forumListener = listener;
    }

    /**
     * Stores the follow-check data and rebinds row 0 only. The user header reads profileInfo in
     * bindUser, so the change shows at once only when that header is the first item. With an empty
     * list, nothing is notified.
     */
    public void setProfileInfo(ProfilesCheckFollowBean profileInfoBean) {
        profileInfo = profileInfoBean;
        if (getItems().size() > 0) {
            notifyItemChanged(0);
        }
    }

    /**
     * Tells whether a name/value info row (code 3003) ends its run, so its divider can be hidden.
     * Example: with types [3001, 3003, 3003, 3004], position 1 is followed by 3003 and returns
     * false. Position 2 is followed by 3004 and returns true, and a 3003 in the last position also
     * returns true.
     */
    public boolean isLastUserInfo(int pos) {
        if (getItemViewType(pos) != 3003) {
            return false;
        }
        if (pos == getItemCount() - 1) {
            return true;
        }
        if (pos < getItemCount() - 1) {
            boolean isLast = getItemViewType(pos + 1) != 3003;
            return isLast;
        }
        return false;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(fragment.activity);

        if (3003 == viewType) {
            View view = inflater.inflate(R.layout.userinfo_item, parent, false);
            return new UserInfoViewHolder(view);
        } else if (3001 == viewType || 3006 == viewType)  {
            View view = inflater.inflate(R.layout.profile_user_new, parent, false);
            return new ProfileViewHolder(view, 3006 == viewType, clickListener, actionListener);
        } else if (3004 == viewType) {
            // On a forum card, the follow icon toggles following and any other view opens the
            // forum through forumListener. The item is re-read from the list at the clicked
            // position and ignored unless it is a TapatalkForum.
            CardClickListener cardClickListener = new CardClickListener() {
                @Override
                public void onItemClick(final View v, final int position) {
                    Object tapatalkForumO = getItems().get(position);
                    if (!(tapatalkForumO instanceof TapatalkForum)) return;
                    final TapatalkForum tapatalkForum = (TapatalkForum) tapatalkForumO;
                    if (v.getId() != R.id.follow_icon) {
                        ((ForumClickListener) forumListener).onForumClick(v, tapatalkForum);
                    } else {
                        if (tapatalkForum == null) {
                            return;
                        }

                        // Tags the forum with the Profile channel before toggling, and logs an
                        // event labelled Blog for site type 3 and Forum otherwise.
                        tapatalkForum.setChannel("Profile");
                        ForumFollowManager manager = new ForumFollowManager(activity);
                        String where = tapatalkForum.getSiteType() == 3 ? "Blog" : "Forum";
                        manager.trackEvent("SearchEntryView", where, where, -1);

                        // The toggle stream is bound to the activity's lifecycle through
                        // bindToLifecycle. Errors and completion are ignored.
                        manager.toggleFollow(tapatalkForum)
                                .compose(((BaseActivity) activity).bindToLifecycle())
                                .subscribe(new Subscriber<Object>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        // On a true value, only the card at that position is
                                        // rebound, so its follow icon reflects the new state.
                                        if ((Boolean)o) {
                                            notifyItemChanged(position);
                                        }
                                    }
                                });
                    }
                }
            };
            return new RecommendedGroupViewHolder(inflater.inflate(R.layout.layout_recommended_group, parent, false),
                    cardClickListener, -1, -2,
                    RecommendedGroupViewHolder.GroupChannel.PROFILE);
        } else if (3005 == viewType) {
            return new TrendingGroupsViewHolder(
                    inflater.inflate(R.layout.profile_forum, parent, false), forumListener);
        } else if (3007 == viewType) {
            return new ProfileNoDataViewHolder(
                    inflater.inflate(R.layout.public_profile_nodata_view, parent, false), clickListener);
        } else if (3008 == viewType) {
            return new TrendingGroupTitleHolder(
                    inflater.inflate(R.layout.profile_forum_section_title, parent, false));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 3001:
                ((ProfileViewHolder)holder).bindUser(
                        (ForumUser) getItems().get(position), profileInfo, fragment.isOwnProfile, fragment.forumStatus);
                break;
            case 3006:
                ((ProfileViewHolder)holder).bindPublicProfile(
                        (PublicProfilesBean) getItems().get(position), fragment.isOwnProfile);
                break;
            // Info rows are maps whose name and value entries are strings. The divider flag comes
            // from isLastUserInfo.
            case 3003:
                HashMap<String, Object> userInfo = (HashMap<String, Object>) getItems().get(position);
                ((UserInfoViewHolder)holder).bind(
                        (String) userInfo.get("name"), (String) userInfo.get("value"), isLastUserInfo(position));
                break;
            case 3004:
                ((RecommendedGroupViewHolder)holder).bindForum(getItems().get(position));
                break;
            // Code 3005 expects a map holding a forum list under tk-forums and the owner's name
            // under username. This class's getItemViewType gives such maps 3008, so this case is
            // reached only when FeedAdapter returns 3005.
            case 3005:
                HashMap<String, Object> hashMap = (HashMap<String, Object>) getItems().get(position);
                ArrayList list = (ArrayList) hashMap.get("tk-forums");
                ((TrendingGroupsViewHolder)holder).bindGroups(list, (String) hashMap.get("username"));
                break;
            // Placeholder rows are strings. The value profile_no_additional shows the
            // empty-profile message, worded for a public or own profile. Any other string shows
            // the locked message on a public profile, or the no-permission message otherwise.
            case 3007:
                ProfileNoDataViewHolder noDataViewHolder = (ProfileNoDataViewHolder)holder;
                if (fragment.isPublicProfile) {
                    if (getItems().get(position).equals("profile_no_additional")) {
                        noDataViewHolder.showNoAdditional(true);
                    } else {
                        noDataViewHolder.showLocked();
                    }
                } else {
                    if (getItems().get(position).equals("profile_no_additional")) {
                        noDataViewHolder.showNoAdditional(false);
                    } else {
                        fragment.getUserName();
                        ForumStatus forumStatus = fragment.forumStatus;
                        noDataViewHolder.showNoPermission();
                    }
                }
                break;
            case 3008:
                HashMap<String, Object> cHashMap = (HashMap<String, Object>) getItems().get(position);
                ((TrendingGroupTitleHolder)holder).bindTitle((String) cHashMap.get("username"));
                break;
            default:
                break;
        }
        // FeedAdapter's binding runs after the switch for every row, including the profile types
        // handled above.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters here. Maps are tested first: a map with the key tk-forums becomes the
        // section title (3008) and any other map an info row (3003). Then ForumUser,
        // TapatalkForum, PublicProfilesBean and String are tested in turn, and anything else is
        // left to FeedAdapter.
        if (getItems().get(position) instanceof HashMap) {
            return ((HashMap<String, Object>) getItems().get(position)).containsKey("tk-forums") ?
                    3008 : 3003;
        } else if (getItems().get(position) instanceof ForumUser) {
            return 3001;
        } else if (getItems().get(position) instanceof TapatalkForum){
            return 3004;
        } else if (getItems().get(position) instanceof PublicProfilesBean) {
            return 3006;
        } else if (getItems().get(position) instanceof String || "profile_no_additional".equals(getItems().get(position))){
            return 3007;
        }
        return super.getItemViewType(position);
    }

    @Override
    public Object getItem(int position) {
        return getItems().get(position);
    }
}

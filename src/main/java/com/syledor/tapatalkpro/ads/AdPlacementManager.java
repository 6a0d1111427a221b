/*
 * Groups the ad placements of one screen. Each AdManager made by createPlacement is kept in a list
 * and given the current subforum targeting strings, and destroy later pauses and drops them all.
 * Static helpers decide whether ads may appear at all and pick the forum's ad rows for a place and
 * location. When the forum's in-memory ad list is empty, they load it from ForumRepository.
 * getFrequency reads a frequency value from those rows once per manager, and bindAdView puts a
 * placement's view into a reusable FrameLayout container.
 */
package com.syledor.tapatalkpro.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.FunctionConfig;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.TkForumAd;
import com.syledor.tapatalkpro.cache.TkForumAdDao;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

// PLACEMENT MANAGER
// The manager is in charge of a group of ads - one placement manager for example manages all ad placements in a topic detail screen
public class AdPlacementManager {
    /**
     * Read only when a placement is created, so changing it later does not reach placements
     * already made.
     */
    private boolean adsDisabled = false;

    private Context context;
    private ForumStatus forumStatus;
    private ArrayList<Subforum> subforums;
    private Topic topic;
    private String place;

    /**
     * Zero means not yet computed. getFrequency never stores zero, so its lookup runs at most once
     * per manager.
     */
    private int cachedFrequency = 0;

    /**
     * Comma-joined targeting strings built by updateSubforums; they stay null until a non-empty
     * subforum list arrives.
     */
    private String subforumIds;
    private String subforumIdTags;
    private String subforumNames;

    /**
     * Maps a place key to the title used in the tracking event; any other key gives an empty
     * string.
     */
    static String getPlacementTitle(String place) {
        String title = "";
        switch (place) {
            case "topic_detail":
                title = "Ads Thread";
                break;
            case "topic_list":
                title = "Ads Topic List";
                break;
            case "blog_detail":
                title = "Ads Blog Detail";
                break;
            case "blog_list":
                title = "Ads Blog List";
                break;
        }
        return title;
    }
    /**
     * Holds every placement created here, so destroy and updateSubforums can reach them.
     */
    ArrayList<AdManager> placements = new ArrayList<>();

    public AdPlacementManager(Context context, ForumStatus forumStatus, String place){
        this(context, forumStatus, null, null, place);
    }

    public AdPlacementManager(Context context, ForumStatus forumStatus, ArrayList<Subforum> subforums, Topic topic, String place) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.subforums = subforums;
        this.topic = topic;
        this.place = place;
        // A null list becomes empty, so updateSubforums returns early and the targeting strings
        // stay null.
        if (this.subforums == null) this.subforums = new ArrayList<>();
        updateSubforums(this.subforums);
    }

    public void destroy(){
        if (placements != null){
            for (AdManager placement : placements){
                // Each pause is guarded on its own, so one failing placement does not stop the
                // rest from pausing or the list from being cleared.
                try {
                    placement.onAdPause();
                } catch (Exception ignored){}
            }
            placements.clear();
        }
    }

    /**
     * Rebuilds the targeting strings and pushes them to placements already created.
     */
    public void setSubforums(ArrayList<Subforum> subforums){
        this.subforums = subforums;
        updateSubforums(this.subforums);
    }

    public void setAdsDisabled(boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
    }

    public int getPlacementCount() {
        return placements.size();
    }

    /**
     * Checks in order: VIP users never see ads, then recently active users, then the forum's own
     * ad switch, or the feed-ad config when there is no forum.
     */
    private static boolean shouldShowAds( ForumStatus forumStatus){
        StringUtils.prepare();
        UserSession session = UserSession.getInstance();
        DebugLog.d("vip", "vip status is " + session.isVip());
        DebugLog.d("vip", "vip status2 remove status is " + ThemeSettings.getRemoveAdsStatus(TapatalkApp.getInstance()));

        if (session.isVip()){
            return false;
        }

        // Last active time is in seconds, hence the scaling by 1000, and 2592000 seconds is 30
        // days. A non-new user active 10 days ago gets no ads; one active 40 days ago passes on.
        if (!session.isNewUser() && System.currentTimeMillis() - UserSession.getInstance().getLastActiveTime() * 1000L <= 2592000L * 1000L){
            return false;
        }

        // With no forum, the feed-ad switch decides, and a missing config leaves ads on.
        if (forumStatus == null){
            FunctionConfig functionConfig = FunctionConfig.getFunctionConfig(TapatalkApp.getInstance());
            if (functionConfig != null){
                if (!functionConfig.isEnableFeedAd()){
                    return false;
                }
            }
            return true;
        }

        if (!forumStatus.isAdShow()){
            return false;
        }

        return true;
    }

    public static List<TkForumAd> getForumAds(ForumStatus forumStatus, String place, String location){
        List<TkForumAd> placeLists = new ArrayList<>();

        if (!AdPlacementManager.shouldShowAds(forumStatus))
            return placeLists;

        // Without a forum, every row stored with forum id 0 is returned, without the place and
        // location filter applied below.
        if (forumStatus == null) {
            return DaoManager.getForumAdDao().queryBuilder().where(TkForumAdDao.Properties.ForumId.eq(0L)).list();
        }

        // Ads cached on the forum are used first. An empty cache is filled from ForumRepository,
        // so later calls skip the load.
        List<TkForumAd> forumAdList = forumStatus.tapatalkForum.getForumAdList();
        if (StringUtils.isEmpty(forumAdList)) {
            forumAdList = ForumRepository.loadAds(forumStatus.getId());
            if (StringUtils.isEmpty(forumAdList)) {
                return placeLists;
            } else {
                forumStatus.tapatalkForum.setForumAdList(forumAdList);
            }
        }

        for (TkForumAd ad : forumAdList) {
            // Place and location must both match, ignoring case.
            if (ad.getPlace().equalsIgnoreCase(place) && ad.getLocation().equalsIgnoreCase(location)) {
                placeLists.add(ad);
            }
        }
        DebugLog.d("vip", "ads size is " + placeLists.size());

        return placeLists;
    }

    /**
     * Takes the frequency of the first ad row whose place matches, ignoring location. Zero or no
     * match gives 5: a place with no rows yields 5, and a matching row with frequency 8 yields 8.
     */
    public int getFrequency(){
        if (cachedFrequency == 0){
            ForumStatus forumStatus = this.forumStatus;
            String place = this.place;
            int frequency = 0;
            // The nested if-else below runs only when ads may be shown; otherwise frequency stays
            // 0 and becomes the default 5.
            if (AdPlacementManager.shouldShowAds(forumStatus))
            if (forumStatus == null) {
                List<TkForumAd> result = DaoManager.getForumAdDao().queryBuilder().where(TkForumAdDao.Properties.ForumId.eq(0L)).list();
                if (!StringUtils.isEmpty(result)) {
                    for (TkForumAd ad : result) {
                        if (ad.getPlace().equalsIgnoreCase(place)) {
                            frequency = ad.getFrequency();
                            break;
                        }
                    }
                }
            } else {
                List<TkForumAd> forumAdList = forumStatus.tapatalkForum.getForumAdList();
                if (StringUtils.isEmpty(forumAdList)) {
                    forumAdList = ForumRepository.loadAds(forumStatus.getId());
                    if (!StringUtils.isEmpty(forumAdList)) {
                        forumStatus.tapatalkForum.setForumAdList(forumAdList);
                    }
                }
                if (!StringUtils.isEmpty(forumAdList)) {
                    for (TkForumAd ad : forumAdList){
                        if (ad.getPlace().equalsIgnoreCase(place)){
                            frequency = ad.getFrequency();
                            break;
                        }
                    }
                }
            }
            cachedFrequency = frequency == 0 ? 5 : frequency;
        }

        return this.cachedFrequency;
    }

    /**
     * Reuses convertView when it is a FrameLayout and hands its first child to getAdView as the
     * view to recycle; otherwise a new ad_container is inflated. pendingReload and paused are set
     * before getAdView so it sees them.
     */
    public View bindAdView(AdManager placement, View convertView, ViewGroup parent, boolean pendingReload, boolean paused, AdManager.AdManagerListener listener){
        if (placement == null){
            return null;
        }
        placement.pendingReload = pendingReload;
        placement.paused = paused;
        View adViewHolder = null, adView = null;

        try {
            if (convertView == null || !(convertView instanceof FrameLayout)){
                convertView = LayoutInflater.from(context).inflate(R.layout.ad_container, parent, false);
            } else {
                adViewHolder = ((FrameLayout) convertView).getChildAt(0);
            }
        } catch (Exception ignored){}
        adView = placement.getAdView(adViewHolder, (ViewGroup) convertView, listener);
        if (adView!=null){
            FrameLayout layout = (FrameLayout) convertView;
            // A view can have only one parent, so the container is emptied and the ad view's old
            // parent cleared before adding it. This is skipped when the view is already in this
            // container.
            if (!layout.equals(adView.getParent())){
                try {
                    layout.removeAllViews();
                    if (adView.getParent() != null){
                        ((ViewGroup)adView.getParent()).removeAllViews();
                    }
                    layout.addView(adView);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // The container is returned even when getAdView gives null.
        return convertView;
    }


    /**
     * Tracks an event such as "Ads Topic List Placement" for place topic_list. It then creates a
     * placement that allows small ads only while ads are not disabled, and gives it the current
     * targeting.
     */
    public AdManager createPlacement(String location){
        // Tracking
        String str = getPlacementTitle(place) + " Placement";
        TapatalkTracker.getInstance().trackEvent(str);

        if (placements == null){
            placements = new ArrayList<>();
        }
        AdManager placement = new AdManager(context, forumStatus, topic, place, location);
        placement.setSmallAllowed(!adsDisabled);
        placements.add(placement);
        placement.setTargeting(subforumIds, subforumIdTags, subforumNames);

        return placement;
    }

    /**
     * Joins ids, n-prefixed ids and names with commas: subforums 3 "News" and 7 "Help" give "3,7",
     * "n3,n7" and "News,Help". An empty list returns early and keeps the previous strings.
     */
    private void updateSubforums(ArrayList<Subforum> subforums) {
        if (StringUtils.isEmpty(subforums)) return;
        ArrayList<Subforum> result = new ArrayList<>(subforums);

        // Keeps the comma out before the first entry.
        boolean first = true;
        StringBuilder subforumIds = new StringBuilder();
        StringBuilder subforumIdTags = new StringBuilder();
        StringBuilder subforumNames = new StringBuilder();

        for (Subforum sub : result){
            if (first) {
                first = false;
            } else {
                subforumIds.append(",");

                subforumIdTags.append(",");

                subforumNames.append(",");
            }
            subforumIds.append(sub.getSubforumId());

            subforumIdTags.append("n");
            subforumIdTags.append(sub.getSubforumId());

            subforumNames.append(sub.getName());
        }
        this.subforumIds = subforumIds.toString();
        this.subforumIdTags = subforumIdTags.toString();
        this.subforumNames = subforumNames.toString();

        // Placements made before this call get the new strings too.
        if (!StringUtils.isEmpty(placements)){
            for (AdManager placement : placements){
                placement.setTargeting(this.subforumIds, this.subforumIdTags, this.subforumNames);
            }
        }

    }

}

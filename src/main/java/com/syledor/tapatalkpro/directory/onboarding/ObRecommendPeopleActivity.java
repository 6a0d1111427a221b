/*
 * Shows people recommended for each followed forum during onboarding, and finishes onboarding with
 * the user's picks. onCreate reads the interest tags, the followed forums and an optional
 * precomputed people map from the intent extras. If the map has entries, it is reordered by
 * followed forum; otherwise FollowUserLoader fetches the people and returns them through a weakly
 * held callback. showRecommendedPeople fills the adapter, and for a signed-in user it follows the
 * preselected people at once. Next and skip both end in sendResult, which passes everything to
 * TapatalkIdSignHelper.finishOnboarding.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.api.FollowUserLoader;
import com.syledor.tapatalkpro.follow.FollowManager;
import com.syledor.tapatalkpro.follow.FollowRequester;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.ui.ObNextBtnView;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ObRecommendPeopleActivity extends BaseActivity  {
    ObNextBtnView nextButton;
    PeopleRecommendAdapter adapter;
    private RecyclerView recyclerView;
    private View loadingView, noDataView;
    /**
     * onCreate replaces this and the two fields below with values from the intent extras.
     */
    private ArrayList<InterestTag> interestTags = new ArrayList<>();
    private ArrayList<TapatalkForum> followingForums = new ArrayList<>();

    private HashMap<String, ArrayList<UserBean>> recommendPeople = new HashMap<>();

    /**
     * Skip passes null for the users and next passes the adapter's current selection. Each path
     * logs its own event first.
     */
    private void sendResult(boolean fromNext) {
        TapatalkTracker.getInstance().trackEvent(fromNext ? "ob_pick_int_people_next":"ob_pick_int_people_skip");
        ArrayList<UserBean> selectedUsers = null;
        if (fromNext){
            selectedUsers = adapter.getSelectedUsers();
        }

        TapatalkIdSignHelper.finishOnboarding(this,interestTags,followingForums, selectedUsers,false);
    }

    // Used by the listeners of this screen to finish the step (next or skip).
    static void submitSelection(ObRecommendPeopleActivity activity, boolean fromNext) {
        activity.sendResult(fromNext);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.TkOnboardingGreyStyle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ob_recommend_people_layout);
        // Registering lets OnboardingManager.finishAll close this screen together with the other
        // onboarding steps.
        OnboardingManager.getInstance().register(this);

        setupToolbar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        setNavigationIconRes(R.drawable.app_back);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.all_white)));

        setTitle(R.string.ob_recommend_user_title);


        recyclerView = findViewById(R.id.ob_recommend_people_rv);
        loadingView = findViewById(R.id.ob_recommend_people_loading);
        noDataView = findViewById(R.id.ob_recommend_people_nodata);
        noDataView.setVisibility(View.GONE);
        nextButton = findViewById(R.id.ob_recommend_people_next_btn);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PeopleRecommendAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.setSelectionListener(new ObRecommendPeopleListener(this));
        nextButton.setOnClickListener(new ObRecommendPeopleClickListener(this));

        OnboardingPrefs.saveFollowees(null);

        // getExtras() must not be null here, so the screen has to be started with these extras.
        interestTags = (ArrayList<InterestTag>) getIntent().getExtras().getSerializable("interest_tags");
        followingForums = (ArrayList<TapatalkForum>) getIntent().getExtras().getSerializable("following_forums");
        recommendPeople = (HashMap<String, ArrayList<UserBean>>) getIntent().getExtras().getSerializable("recommend_people");
        TapatalkTracker.getInstance().trackEvent("ob_pick_int_people");
        // The LinkedHashMap keeps insertion order, so groups follow followingForums and are keyed
        // by forum name. Example: forums A then B with a map holding B and A shows A first. A
        // forum missing from the map gets a null list.
        if (null != recommendPeople && recommendPeople.size() > 0){
            LinkedHashMap<String, ArrayList<UserBean>> hashMap = new LinkedHashMap<>();
            for (TapatalkForum forum : followingForums){
                hashMap.put(forum.getName(), recommendPeople.get(forum.getName()));
            }
            showRecommendedPeople(hashMap);
        }else {
            // The loader receives the forum ids as one joined string and the forum names as a
            // separate list.
            String followingForumIds = StringUtils.joinForumIds(followingForums);
            FollowUserLoader uh = new FollowUserLoader(this);
            ArrayList<String> forumNames = new ArrayList<>();
            for (TapatalkForum forum :followingForums)forumNames.add(forum.getName());
            uh.setForumNames(forumNames);
            uh.loadFollowUsers(followingForumIds, new ForumUsersCallback(this));
        }
    }

    /**
     * A static class holding only a weak reference, so a pending load does not keep a closed
     * screen in memory.
     */
    private static final class ForumUsersCallback implements FollowUserLoader.FollowUsersCallback{
        WeakReference<ObRecommendPeopleActivity> activityRef;
        public ForumUsersCallback(ObRecommendPeopleActivity ac) {
            activityRef = new WeakReference<>(ac);
        }

        @Override
        public void onUsers(LinkedHashMap<String, ArrayList<UserBean>> users) {
            if (activityRef == null) return;
            ObRecommendPeopleActivity ac = activityRef.get();
            // Results that arrive after the activity is gone or finishing are dropped.
            if (ac != null && !ac.isFinishing()) ac.showRecommendedPeople(users);
        }
    }

    /**
     * Null or empty input hides loading and shows only the no-data view. The next button is then
     * left as the layout sets it.
     */
    private void showRecommendedPeople(HashMap<String, ArrayList<UserBean>> users){
        loadingView.setVisibility(View.GONE);
        if (StringUtils.isEmpty(users)){
            noDataView.setVisibility(View.VISIBLE);
        }else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
            PeopleRecommendAdapter adapter = this.adapter;

            adapter.setGroups(users);

            // For a signed-in user, each user the adapter reports as selected right after
            // setGroups goes through followUser, unless FollowDataManager already records the
            // follow, since followUser toggles the follow state rather than only following.
            if (UserSession.getInstance().isLoggedIn()) {
                ArrayList<UserBean> alreadyFollow = adapter.getSelectedUsers();
                if (null != alreadyFollow) {
                    int loginUserId = UserSession.getInstance().getUserId();
                    for (UserBean bean : alreadyFollow) {
                        if (!FollowDataManager.isFollowingUser(bean.getFid(), loginUserId, bean.getFuid())) {
                            followUser(bean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing for a signed-out user. If FollowDataManager records the follow, FollowRequester
     * unfollows; otherwise FollowManager follows. Either way the ids are sent as strings.
     */
    public void followUser(final UserBean bean) {
        if (UserSession.getInstance().isLoggedIn()) {
            int loginUserId = UserSession.getInstance().getUserId();
            boolean status = FollowDataManager.isFollowingUser(bean.getFid(), loginUserId, bean.getFuid());
            if (status) {
                FollowRequester requester = new FollowRequester(this);
                requester.unfollowUser(String.valueOf(bean.getFid()), String.valueOf(bean.getFuid()), String.valueOf(bean.getAuid()), null);
            } else {
                FollowManager manager = new FollowManager(this);
                manager.followUserByIds(String.valueOf(bean.getFid()), String.valueOf(bean.getFuid()), String.valueOf(bean.getAuid()), bean.getForumUsername(), loginUserId, "", false, null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 4352 is the id onPrepareOptionsMenu gives the skip item. After sendResult the call still
        // falls through to super.
        if (item.getItemId() == 4352) {
            sendResult(false);
        } else if (item.getItemId() == android.R.id.home) {
            // Up finishes only this screen and does not end onboarding.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removing group 0 first stops repeated prepare calls from stacking skip items. Tapatalk
        // ID users get no skip item.
        menu.removeGroup(0);
        if (!UserSession.getInstance().isTapatalkIdUser()){
            menu.add(0, 4352, 0, getString(R.string.skip)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}

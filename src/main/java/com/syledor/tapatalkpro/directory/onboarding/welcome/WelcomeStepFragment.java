/*
 * Shows one page of the twelve-page tour in NewUserWelcomeActivity, chosen by the position given
 * to newInstance. onCreateView inflates the layout for that position and stores its next and skip
 * views. onActivityCreated registers this fragment as the click listener for both. onClick either
 * ends the tour or asks the activity to advance. Every page shows skip, and the position survives
 * recreation through the saved instance state.
 */
package com.syledor.tapatalkpro.directory.onboarding.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syledor.tapatalkpro.ui.ObNextBtnView;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.kontrolkalemicomforum.R;

public class WelcomeStepFragment extends Fragment implements View.OnClickListener {

    /**
     * There is one pair of skip and next fields per page. An instance fills only the pair for its
     * own position, and the rest stay null.
     */
    private TtfTypeTextView skipPersonalFeed;
    private TtfTypeTextView skipFeedControl;
    private TtfTypeTextView skipNeverMissPost;
    private TtfTypeTextView skipNewSubforum;
    private TtfTypeTextView skipTopInfluencers;
    private TtfTypeTextView skipBlog;
    private TtfTypeTextView skipNavigation;
    private TtfTypeTextView skipManageForums;
    private TtfTypeTextView skipSearch;
    private TtfTypeTextView skipRealTime;
    private TtfTypeTextView skipSocialProfiles;
    private TtfTypeTextView skipFollowers;

    private ObNextBtnView nextPersonalFeed;
    private ObNextBtnView nextFeedControl;
    private ObNextBtnView nextNeverMissPost;
    private ObNextBtnView nextNewSubforum;
    private ObNextBtnView nextTopInfluencers;
    private ObNextBtnView nextBlog;
    private ObNextBtnView nextNavigation;
    private ObNextBtnView nextManageForums;
    private ObNextBtnView nextSearch;
    private ObNextBtnView nextRealTime;
    private ObNextBtnView nextSocialProfiles;
    private ObNextBtnView nextFollowers;

    /**
     * Set by newInstance without arguments. After recreation it comes back only through the
     * "fragment_type" value written in onSaveInstanceState.
     */
    private int position;
    private NewUserWelcomeActivity welcomeActivity;

    public static WelcomeStepFragment newInstance(int position) {
        WelcomeStepFragment fragment = new WelcomeStepFragment();
        fragment.position = position;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host to be NewUserWelcomeActivity; any other host throws ClassCastException
        // on this cast.
        this.welcomeActivity = (NewUserWelcomeActivity) getActivity();
        // onCreateView has already run for the same position, so each case uses the pair it
        // filled. A position outside 0 to 11 matches no case and leaves every view without a
        // listener.
        switch (position) {
            case 0:
                skipPersonalFeed.setOnClickListener(this);
                nextPersonalFeed.setOnClickListener(this);
                break;
            case 1:
                skipFeedControl.setOnClickListener(this);
                nextFeedControl.setOnClickListener(this);
                break;
            case 2:
                skipNeverMissPost.setOnClickListener(this);
                nextNeverMissPost.setOnClickListener(this);
                break;
            case 3:
                skipNewSubforum.setOnClickListener(this);
                nextNewSubforum.setOnClickListener(this);
                break;
            case 4:
                skipTopInfluencers.setOnClickListener(this);
                nextTopInfluencers.setOnClickListener(this);
                break;
            case 5:
                skipBlog.setOnClickListener(this);
                nextBlog.setOnClickListener(this);
                break;
            case 6:
                skipNavigation.setOnClickListener(this);
                nextNavigation.setOnClickListener(this);
                break;
            case 7:
                skipManageForums.setOnClickListener(this);
                nextManageForums.setOnClickListener(this);
                break;
            case 8:
                skipSearch.setOnClickListener(this);
                nextSearch.setOnClickListener(this);
                break;
            case 9:
                // The two registrations are in the other order on this page, with no effect; both
                // views call the same onClick.
                nextRealTime.setOnClickListener(this);
                skipRealTime.setOnClickListener(this);
                break;
            case 10:
                skipSocialProfiles.setOnClickListener(this);
                nextSocialProfiles.setOnClickListener(this);
                break;
            case 11:
                skipFollowers.setOnClickListener(this);
                nextFollowers.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Skip closes the tour from any page without saving anything.
        if (v.getId() == R.id.skip) {
            welcomeActivity.finish();
        } else {
            // Next is delegated with this page's position; for example, page 3 moves to page 4. On
            // page 11, goToPage finishes the activity, so there both buttons close the tour.
            welcomeActivity.goToPage(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null only for positions outside 0 to 11, which return from the default case
        // instead.
        View rootView = null;
        if (savedInstanceState != null) {
            // Restored before the switch so a recreated page inflates the same layout it showed
            // before.
            position = savedInstanceState.getInt("fragment_type");
        }
        switch (position) {
            case 0:
                // Inflated with a null parent, so the pager container does not supply layout
                // parameters to the root view.
                rootView = inflater.inflate(R.layout.welcome_your_personal_feed_layout, null);
                nextPersonalFeed = rootView.findViewById(R.id.next_btn);
                skipPersonalFeed = rootView.findViewById(R.id.skip);
                break;
            case 1:
                // This is the same layout that page 0 of WelcomeGuideStepFragment uses, but here
                // its skip view stays visible and gets a listener.
                rootView = inflater.inflate(R.layout.welcome_more_control_of_your_feed_layout, null);
                nextFeedControl = rootView.findViewById(R.id.next_btn);
                skipFeedControl = rootView.findViewById(R.id.skip);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.welcome_never_miss_a_post_layout, null);
                nextNeverMissPost = rootView.findViewById(R.id.next_btn);
                skipNeverMissPost = rootView.findViewById(R.id.skip);
                break;
            case 3:
                rootView = inflater.inflate(R.layout.welcome_never_miss_new_subforum_layout, null);
                nextNewSubforum = rootView.findViewById(R.id.next_btn);
                skipNewSubforum = rootView.findViewById(R.id.skip);
                break;
            case 4:
                rootView = inflater.inflate(R.layout.welcome_follow_top_infuencers_layout, null);
                nextTopInfluencers = rootView.findViewById(R.id.next_btn);
                skipTopInfluencers = rootView.findViewById(R.id.skip);
                break;
            case 5:
                rootView = inflater.inflate(R.layout.welcome_follow_a_blog_layout, null);
                nextBlog = rootView.findViewById(R.id.next_btn);
                skipBlog = rootView.findViewById(R.id.skip);
                break;
            case 6:
                rootView = inflater.inflate(R.layout.welcom_easy_navigation_layout, null);
                nextNavigation = rootView.findViewById(R.id.next_btn);
                skipNavigation = rootView.findViewById(R.id.skip);
                break;
            case 7:
                rootView = inflater.inflate(R.layout.welcome_manage_your_forums_add_blogs_layout, null);
                nextManageForums = rootView.findViewById(R.id.next_btn);
                skipManageForums = rootView.findViewById(R.id.skip);
                break;
            case 8:
                rootView = inflater.inflate(R.layout.welcome_search_discussion_layout, null);
                nextSearch = rootView.findViewById(R.id.next_btn);
                skipSearch = rootView.findViewById(R.id.skip);
                break;
            case 9:
                rootView = inflater.inflate(R.layout.welcome_real_time_conversation_layout, null);
                nextRealTime = rootView.findViewById(R.id.next_btn);
                skipRealTime = rootView.findViewById(R.id.skip);
                break;
            case 10:
                rootView = inflater.inflate(R.layout.welcome_social_profiles_layout, null);
                nextSocialProfiles = rootView.findViewById(R.id.next_btn);
                skipSocialProfiles = rootView.findViewById(R.id.skip);
                break;
            case 11:
                rootView = inflater.inflate(R.layout.welcome_see_whos_following_you_layout, null);
                nextFollowers = rootView.findViewById(R.id.next_btn);
                skipFollowers = rootView.findViewById(R.id.skip);
                break;
            default:
                // Positions outside 0 to 11 get the base Fragment's view and, in
                // onActivityCreated, no listeners.
                return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key that onCreateView reads, so the page keeps its position when the
        // fragment manager recreates it.
        outState.putInt("fragment_type", position);
    }

}

/*
 * Shows one page of the six-page guide in ObWelcomeGuideActivity, chosen by the position given to
 * newInstance. onCreateView inflates the layout for that position and keeps its next and skip
 * views. onActivityCreated attaches this fragment as their click listener, and onClick either
 * leaves the guide or asks the activity to advance. Only page 0 offers skip; on the other pages
 * the skip view is hidden and gets no listener. The position is saved in the instance state so a
 * recreated fragment shows the same page.
 */
package com.syledor.tapatalkpro.directory.onboarding.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.ui.ObNextBtnView;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.kontrolkalemicomforum.R;

public class WelcomeGuideStepFragment extends Fragment implements View.OnClickListener {

    /**
     * Each page fills only its own pair of skip and next fields; the others stay null in that
     * instance. onActivityCreated therefore touches only the pair for the current position.
     */
    private TtfTypeTextView skipFeedControl;
    private TtfTypeTextView skipNeverMissPost;
    private TtfTypeTextView skipNewSubforum;
    private TtfTypeTextView skipTopInfluencers;
    private TtfTypeTextView skipBlog;
    private TtfTypeTextView skipManageForums;

    private ObNextBtnView nextFeedControl;
    private ObNextBtnView nextNeverMissPost;
    private ObNextBtnView nextNewSubforum;
    private ObNextBtnView nextTopInfluencers;
    private ObNextBtnView nextBlog;
    private ObNextBtnView nextManageForums;

    /**
     * Set directly by newInstance rather than through arguments. After recreation it comes back
     * only through the "fragment_type" value saved in onSaveInstanceState.
     */
    private int position;
    private ObWelcomeGuideActivity guideActivity;

    public static WelcomeGuideStepFragment newInstance(int position) {
        WelcomeGuideStepFragment fragment = new WelcomeGuideStepFragment();
        fragment.position = position;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be ObWelcomeGuideActivity; any other host throws
        // ClassCastException here.
        this.guideActivity = (ObWelcomeGuideActivity) getActivity();
        // Runs after onCreateView, so the views for this position are already found. Positions
        // outside 0 to 5 had no layout and get no listeners.
        switch (position) {
            case 0:
                skipFeedControl.setOnClickListener(this);
                nextFeedControl.setOnClickListener(this);
                break;
            case 1:
                nextNeverMissPost.setOnClickListener(this);
                break;
            case 2:
                nextNewSubforum.setOnClickListener(this);
                break;
            case 3:
                nextTopInfluencers.setOnClickListener(this);
                break;
            case 4:
                nextBlog.setOnClickListener(this);
                break;
            case 5:
                nextManageForums.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Skip does what goToPage(5) does: it stores "tab_home", opens AccountEntryActivity and
        // finishes the guide.
        if (v.getId() == R.id.skip) {
            Intent intent = new Intent(guideActivity, AccountEntryActivity.class);
            PreferenceUtil.saveHomeTab(guideActivity, "tab_home");
            guideActivity.startActivity(intent);
            guideActivity.finish();
        } else {
            // The activity maps this page to the next one; for example, position 2 moves to page
            // 3, and position 5 ends the guide.
            guideActivity.goToPage(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the page after recreation, before the switch picks the layout.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("fragment_type");
        }
        switch (position) {
            case 0: {
                // Inflated with a null parent, so the pager container does not supply layout
                // parameters to the root view.
                View view = inflater.inflate(R.layout.welcome_more_control_of_your_feed_layout, null);
                nextFeedControl = view.findViewById(R.id.next_btn);
                skipFeedControl = view.findViewById(R.id.skip);
                return view;
            }
            case 1: {
                View view = inflater.inflate(R.layout.welcome_never_miss_a_post_layout, null);
                nextNeverMissPost = view.findViewById(R.id.next_btn);
                skipNeverMissPost = view.findViewById(R.id.skip);
                // INVISIBLE hides the skip view but keeps its space in the layout;
                // onActivityCreated sets no listener on it for this page.
                skipNeverMissPost.setVisibility(View.INVISIBLE);
                return view;
            }
            case 2: {
                View view = inflater.inflate(R.layout.welcome_never_miss_new_subforum_layout, null);
                nextNewSubforum = view.findViewById(R.id.next_btn);
                skipNewSubforum = view.findViewById(R.id.skip);
                skipNewSubforum.setVisibility(View.INVISIBLE);
                return view;
            }
            case 3: {
                View view = inflater.inflate(R.layout.welcome_follow_top_infuencers_layout, null);
                nextTopInfluencers = view.findViewById(R.id.next_btn);
                skipTopInfluencers = view.findViewById(R.id.skip);
                skipTopInfluencers.setVisibility(View.INVISIBLE);
                return view;
            }
            case 4: {
                View view = inflater.inflate(R.layout.welcome_follow_a_blog_layout, null);
                nextBlog = view.findViewById(R.id.next_btn);
                skipBlog = view.findViewById(R.id.skip);
                skipBlog.setVisibility(View.INVISIBLE);
                return view;
            }
            case 5: {
                View view = inflater.inflate(R.layout.welcome_manage_your_forums_add_blogs_layout, null);
                nextManageForums = view.findViewById(R.id.next_btn);
                skipManageForums = view.findViewById(R.id.skip);
                skipManageForums.setVisibility(View.INVISIBLE);
                return view;
            }
            default:
                // Positions without a layout fall back to the base Fragment implementation.
                return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("fragment_type", position);
    }

}

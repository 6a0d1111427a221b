/*
 * Shows a read-only list of customizable tabs passed in through newInstance, with a tip message at
 * the top and a confirm button at the bottom. onCreateView inflates the recycler view.
 * onActivityCreated sets its layout manager and a CustomizationTabAdapter with the move icons
 * hidden, then loads the tabs from the arguments. The fragment must be hosted by a
 * SlidingMenuActivity, which also supplies the forum id when it has a status.
 */
package com.syledor.tapatalkpro.activity.forum.more;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.activity.directory.ics.BaseDirectoryFragment;
import com.syledor.tapatalkpro.activity.forum.tab.CustomizationTabAdapter;
import com.syledor.tapatalkpro.activity.forum.tab.CustomizationTabBean;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

@Deprecated
public class TabCustomizationFragment extends BaseDirectoryFragment{
    private RecyclerView recyclerView;
    private CustomizeLinearLayoutManager layoutManager;
    private ArrayList<CustomizationTabBean> tabs;
    private CustomizationTabAdapter adapter;
    private SlidingMenuActivity menuActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a SlidingMenuActivity; any other activity makes this cast throw
        // ClassCastException.
        menuActivity = (SlidingMenuActivity) getActivity();
        layoutManager = new CustomizeLinearLayoutManager(menuActivity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CustomizationTabAdapter(menuActivity);
        adapter.setMoveIconVisible(false);
        // When the activity has no status, no forum id is set on the adapter.
        if (menuActivity.getStatus() != null){
            adapter.setForumId(menuActivity.getStatus().getForumId());
        }
        recyclerView.setAdapter(adapter);
        // The arguments must be set, as newInstance does; without them getArguments() returns null
        // and this line throws.
        tabs = (ArrayList<CustomizationTabBean>) getArguments().getSerializable("tabs");
        adapter.addTabs(tabs);
        // The markers are added after addTabs so they surround the tabs: "tip_message" at index 0,
        // then the tabs, then "confirm_button" last.
        adapter.getItems().add(0, "tip_message");
        adapter.getItems().add("confirm_button");
        adapter.notifyDataSetChanged();
    }

    /**
     * The tabs are kept in the arguments bundle, so a fragment the system recreates still has them.
     */
    public static TabCustomizationFragment newInstance(ArrayList<CustomizationTabBean> tabs){
        TabCustomizationFragment menuFragment = new TabCustomizationFragment();
        Bundle args = new Bundle();
        args.putSerializable("tabs", tabs);
        menuFragment.setArguments(args);
        return menuFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null){

            // The dimension is read again after each configuration change, so the side padding
            // follows the resource for the new configuration.
            int marginSize = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(marginSize, 0,marginSize, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_moretab_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.home_moretab_recyclerview);
        return view;
    }
}

/*
 * Base for list screens. onCreateView inflates a layout holding a swipe-refresh layout, a recycler
 * view and a full-screen loading view, and the fragment switches between these and a no-data
 * message inflated on demand. The subtitle is stored and pushed to the host action bar when set,
 * once the activity exists, and each time the fragment becomes visible.
 */
package app.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkRecyclerView;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.tapatalk.kontrolkalemicomforum.R;

public class RecyclerFragment extends BaseFragment {

    public BaseActivity activity;
    public MultiSwipeRefreshLayout refreshLayout;
    public TkRecyclerView recyclerView;
    protected TapaTalkLoading loadingView;
    private View noDataView;
    private ImageView noDataIcon;
    private TextView noDataMessage;
    private ActionBar actionBar;
    private String subtitle;
    private String noDataText;
    private int noDataIconRes;

    /**
     * A null or empty subtitle leaves whatever subtitle the action bar already shows.
     */
    private void applySubtitle(String subtitle) {
        if (activity != null && actionBar != null && !StringUtils.isEmpty((CharSequence) subtitle))
            actionBar.setSubtitle(subtitle);
    }

    /**
     * The ViewStub is inflated at most once and only after the view exists. It shows the stored
     * text and icon, which is why the show methods store them first.
     */
    protected void inflateNoData() {
        if (noDataView == null && getView() != null) {
            ViewStub noDataStub = (ViewStub) getView().findViewById(R.id.no_data);
            noDataView = noDataStub.inflate();
            if (noDataView == null)
                return;
            noDataIcon = (ImageView) noDataView.findViewById(R.id.message_icon);
            noDataMessage = (TextView) noDataView.findViewById(R.id.message_text);
            noDataView.setVisibility(View.VISIBLE);
            noDataIcon.setImageResource(noDataIconRes);
            noDataMessage.setText(noDataText);
        }
    }

    /**
     * Text and icon are stored before inflating. On later calls the already inflated view is
     * updated directly.
     */
    public void showNoData(String text, int iconRes) {
        this.noDataText = text;
        this.noDataIconRes = iconRes;
        inflateNoData();

        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
            noDataIcon.setImageResource(iconRes);
            noDataMessage.setText(text);
        }
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        if (refreshLayout != null)
            refreshLayout.setEnabled(refreshEnabled);
    }

    /**
     * text is a string resource id. It is resolved through activity, so this needs
     * onActivityCreated to have run, and setText(int) resolves the same id again.
     */
    public void showNoDataRes(int text, int iconRes) {
        this.noDataText = activity.getString(text);
        this.noDataIconRes = iconRes;
        inflateNoData();
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
            noDataIcon.setImageResource(iconRes);
            noDataMessage.setText(text);
        }
    }

    /**
     * Swiping is always re-enabled. While the full-screen loader is visible the refresh spinner is
     * left alone, so the two indicators never show together.
     */
    protected void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
            if(isLoading()){
                return;
            }
            refreshLayout.setRefreshing(refreshing);
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        applySubtitle(subtitle);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        actionBar = activity.getSupportActionBar();
        applySubtitle(subtitle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            // Reapplies the lone horizontal margin as side padding so the list picks up the value
            // for the new configuration.
            int horizontalPadding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout from getLayoutId, which subclasses may override, must contain refresh_layout,
        // recyclerview and full_loading. refresh_layout is used without a null check.
        View v = inflater.inflate(getLayoutId(), container, false);
        refreshLayout = (MultiSwipeRefreshLayout) v
                .findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(ThemeUtil.getRefreshColors());
        recyclerView = (TkRecyclerView) v.findViewById(R.id.recyclerview);
        loadingView=(TapaTalkLoading)v.findViewById(R.id.full_loading);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The subtitle is reapplied each time this fragment becomes visible, because fragments
        // that share the activity may have replaced it.
        if (getUserVisibleHint()) {
            applySubtitle(subtitle);
        }
    }

    protected int getLayoutId() {
        return R.layout.base_recycerview_lay;
    }

    public void hideNoData() {
        if (noDataView != null)
            noDataView.setVisibility(View.GONE);
    }

    public void hideLoading(){
        if(loadingView!=null){
            loadingView.setVisibility(View.GONE);
        }
    }

    public boolean isLoading(){
        return loadingView!=null &&
                loadingView.getVisibility()==View.VISIBLE;
    }

    /**
     * Needs onCreateView to have run. Any refresh spinner is stopped so that only the full-screen
     * loader shows.
     */
    public void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }
}

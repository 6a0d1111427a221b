/*
 * Opens onboarding on a full-screen window with the action bar hidden, registers the activity with
 * OnboardingManager and shows GuidanceWelcomeFragment in the fragment frame. showFragment swaps
 * which fragment occupies the frame and records it as currentFragment. onActivityResult forwards
 * every activity result to that fragment. It also asks FunctionConfig to refresh.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.FunctionConfig;
import com.syledor.tapatalkpro.directory.onboarding.welcome.GuidanceWelcomeFragment;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.tapatalk.kontrolkalemicomforum.R;

public class ObEntryActivity extends BaseActivity {

    private BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.TkOnboardingGreyStyle);
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // laid out without the status bar from the start.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_onboardingentry);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The toolbar is still installed as the support action bar, but it is hidden.
            actionBar.hide();
        }
        OnboardingManager.getInstance().register(this);
        GuidanceWelcomeFragment fragment = new GuidanceWelcomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        showFragment(fragment);

        // refresh function config
        FunctionConfig.refreshFunctionConfig(this);
    }

    public void showFragment(BaseFragment fragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        // If the frame already holds a fragment it is replaced; otherwise the new one is added.
        // The tag is the instance's hashCode, so each instance gets its own tag.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentframe) != null) {
            trans.replace(R.id.fragmentframe, fragment, String.valueOf(fragment.hashCode()));
        } else {
            trans.add(R.id.fragmentframe, fragment, String.valueOf(fragment.hashCode()));
        }

        // currentFragment is set before the commit, which runs later, so it may point at a
        // fragment that is not yet attached.
        currentFragment = fragment;
        trans.commit();
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded, whatever its request code; currentFragment is non-null once
        // onCreate has run.
        currentFragment.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}

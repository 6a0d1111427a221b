/*
 * Shows the first onboarding screen and offers three exits: picking interests, logging in, or
 * skipping straight to account entry. When the host activity is ready, it records a tracking event
 * and starts loading interest tags, handing them to ImagePreloadCallback so their images are
 * requested while this screen is up. Each exit stores the current policy version from
 * FunctionConfig through PreferenceUtil. The pick and login exits first wipe saved tags, followees
 * and a cache entry through clearOnboardingState. The same wipe runs on every resume, so coming
 * back here discards choices made on later screens.
 */
package com.syledor.tapatalkpro.directory.onboarding.welcome;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.FunctionConfig;
import com.syledor.tapatalkpro.b.account.InterestTagLoader;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.directory.onboarding.ObChooseActivity;
import com.syledor.tapatalkpro.directory.onboarding.OnboardingPrefs;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.legal.PolicyLinks;
import com.syledor.tapatalkpro.ui.base.NoBackgroundFragment;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.Collection;

import app.base.BaseActivity;

public class GuidanceWelcomeFragment extends NoBackgroundFragment {
    /**
     * Host activity, filled in onActivityCreated. The click handlers, skipOnboarding and
     * clearOnboardingState read it; clicks and onResume come after onActivityCreated in the
     * fragment lifecycle.
     */
    private BaseActivity activity;
    private RelativeLayout backgroundLayout;


    /**
     * Resets what the interest and follow screens stored. Both saved lists are set to null, and
     * the cache entry whose key CacheManager derives from the host activity is cleared.
     */
    private void clearOnboardingState() {
        OnboardingPrefs.saveSelectedTags(null);
        OnboardingPrefs.saveFollowees(null);
        String key = CacheManager.getCacheKey(activity);
        if (StringUtils.isEmpty((Collection) null)) {
            CacheManager.removeCache(key);
        } else {
            CacheManager.putCache(key, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned only once; a later call keeps the activity already held.
        if (activity == null)
            activity = (BaseActivity) getActivity();
        TapatalkTracker.getInstance().trackEvent("ob_start");
        // The loaded list goes only to ImagePreloadCallback, which requests tag images and keeps
        // nothing; no part of this screen waits on it.
        new InterestTagLoader(activity).loadTags(null, new ImagePreloadCallback(GuidanceWelcomeFragment.this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view == null) return;
        TapatalkTracker.getInstance().sendEvent("Viewed Lets Get Started");
        View chooseCategoryBtn = view.findViewById(R.id.ob_welcome_start_lay);
        TextView loginBtn = view.findViewById(R.id.ob_welcome_login_tv);
        TextView policyTv = view.findViewById(R.id.ob_welcome_policy_text);
        View skipView = view.findViewById(R.id.ob_welcome_skip);
        TextView title = view.findViewById(R.id.ob_welcome_title_tv);
        // The title view is hidden and the logo drawable is shown in its place.
        title.setVisibility(View.GONE);
        ImageView imageViewLogo = view.findViewById(R.id.ob_welcome_logo);
        imageViewLogo.setImageResource(R.drawable.tapatalk_logo_with_title);

        PolicyLinks.setPolicyText(getActivity(), policyTv, null);

        chooseCategoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears before launching so ObChooseActivity starts without tags or followees
                // from an earlier pass.
                clearOnboardingState();
                TapatalkTracker.getInstance().trackEvent("ob_pick_int");
                startActivity(new Intent(activity, ObChooseActivity.class));
                // Every exit writes the same value, so whichever button is used, the stored
                // version matches FunctionConfig's current one.
                PreferenceUtil.savePpVersion(activity, FunctionConfig.getFunctionConfig(activity).getPpVersion());
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipOnboarding();
                PreferenceUtil.savePpVersion(activity, FunctionConfig.getFunctionConfig(activity).getPpVersion());
            }
        });
        // The anchor only styles the second string. The click is handled by the listener on the
        // whole TextView below, not by the href.
        loginBtn.setText(Html.fromHtml(getString(R.string.ob_sign_up_login_message) + " <a href='login'>" + getString(R.string.guidance_welcome_login) + "</a>"));

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearOnboardingState();
                TapatalkTracker.getInstance().sendEvent("Lets Get Started : Log In");
                Intent loginIntent = new Intent(getActivity(), ObJoinActivity.class);
                // These extras tell ObJoinActivity to open in login mode with the onboarding theme
                // and without saving a profile.
                loginIntent.putExtra("function", "login");
                loginIntent.putExtra("is_onboarding_theme", true);
                loginIntent.putExtra("tag_bool_is_save_profile", false);
                startActivity(loginIntent);
                PreferenceUtil.savePpVersion(activity, FunctionConfig.getFunctionConfig(activity).getPpVersion());
            }
        });
    }

    /**
     * Marks the user as onboarding with apply, which writes in the background, then hands off to
     * account entry without clearing onboarding state.
     */
    private void skipOnboarding() {
        TapatalkTracker.getInstance().trackEvent("ob_welcome_skip");
        PreferenceUtil.getSharedPreferences(getActivity()).edit().putBoolean("is_onboarding_user", true).apply();
        TapatalkIdSignHelper.startAccountEntry(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guidance_welcome, container, false);
        backgroundLayout = view.findViewById(R.id.ob_welcome_bg);
        // Below API 21 the background is a plain colour; from 21 on it is a drawable.
        if (Build.VERSION.SDK_INT < 21) {
            backgroundLayout.setBackgroundResource(R.color.text_blue_14B6DA);
        } else {
            backgroundLayout.setBackgroundResource(R.drawable.welcome_bg1);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show too, and again after returning from ObChooseActivity or
        // ObJoinActivity, so choices made there are dropped when the user comes back.
        clearOnboardingState();
    }
}

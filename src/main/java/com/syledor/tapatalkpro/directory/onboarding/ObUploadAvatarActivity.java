/*
 * Hosts one onboarding fragment in a single frame. The fragment is BindTidFragment when the
 * is_bind_tid extra is set and UploadAvatarFragment otherwise, and it receives the intent extras
 * as arguments. It is added only when the frame is empty or holds a fragment of another class, so
 * a fragment of the same class restored after recreation is kept and not stacked.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.directory.tapatalklogin.BindTidFragment;
import com.syledor.tapatalkpro.directory.tapatalklogin.UploadAvatarFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.Stack;

public class ObUploadAvatarActivity extends BaseActivity {

    public ObUploadAvatarActivity() {
        new Stack<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The themes are set before super.onCreate and setContentView, so the layout is inflated
        // with them.
        setTheme(R.style.TkOnboardingGreyStyle);
        if (getIntent().getBooleanExtra("is_onboarding_theme", false))StringUtils.applyOnboardingTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_onboardingentry);
        setupToolbar(findViewById(R.id.toolbar));
        OnboardingManager.getInstance().register(this);
        Fragment fragment;
        if(getIntent().getBooleanExtra("is_bind_tid", false))
            fragment = BindTidFragment.newInstance(getIntent());
        else
            fragment = UploadAvatarFragment.newInstance(this);
        fragment.setArguments(getIntent().getExtras());
        Fragment current = this.getSupportFragmentManager().findFragmentById(R.id.fragmentframe);
        // Example: after recreation the frame already holds an UploadAvatarFragment and the same
        // class is wanted, so no transaction runs and the freshly built instance is unused.
        if (null == current || !current.getClass().equals(fragment.getClass())){
            androidx.fragment.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            if (null == current) {
                // The fragment is tagged with its own hash code as a string.
                transaction.add(R.id.fragmentframe, fragment, String.valueOf(fragment.hashCode()));
            } else {
                if (!current.getClass().equals(fragment.getClass())) {
                    transaction.replace(R.id.fragmentframe, fragment, String.valueOf(fragment.hashCode()));
                }
            }
            transaction.commit();
        }

        // Asks for the options menu to be rebuilt now that the fragment is in place.
        invalidateOptionsMenu();
    }

}

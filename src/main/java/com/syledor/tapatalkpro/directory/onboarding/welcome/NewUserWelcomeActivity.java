/*
 * Runs a twelve-page new-user tour in a ViewPager. One WelcomeStepFragment per position 0 to 11 is
 * built up front, and the adapter serves them by index. Each page calls goToPage with its own
 * position when its next button is pressed. goToPage moves one page forward, and the last page
 * closes the activity.
 */
package com.syledor.tapatalkpro.directory.onboarding.welcome;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;

public class NewUserWelcomeActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Built in onCreate before the adapter is attached, since getCount and getItem read it. Each
     * index equals the position passed to newInstance.
     */
    private List<Fragment> pageFragments;
    private NewUserPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and status bar style are set before super.onCreate and setContentView so the
        // inflated layout uses them.
        setTheme(R.style.TkOnboardingGreyStyle);
        StringUtils.setStatusBarStyle(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.newuser_welcome_layout);

        viewPager = findViewById(R.id.viewpager);
        pageFragments = new ArrayList<>();
        pageFragments.add(WelcomeStepFragment.newInstance(0));
        pageFragments.add(WelcomeStepFragment.newInstance(1));
        pageFragments.add(WelcomeStepFragment.newInstance(2));
        pageFragments.add(WelcomeStepFragment.newInstance(3));
        pageFragments.add(WelcomeStepFragment.newInstance(4));
        pageFragments.add(WelcomeStepFragment.newInstance(5));
        pageFragments.add(WelcomeStepFragment.newInstance(6));
        pageFragments.add(WelcomeStepFragment.newInstance(7));
        pageFragments.add(WelcomeStepFragment.newInstance(8));
        pageFragments.add(WelcomeStepFragment.newInstance(9));
        pageFragments.add(WelcomeStepFragment.newInstance(10));
        pageFragments.add(WelcomeStepFragment.newInstance(11));

        pagerAdapter = new NewUserPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Advances to currentPositon + 1 for 0 to 10; for example, 4 selects page 5. A value of 11
     * finishes the activity, and any other value does nothing.
     */
    public void goToPage(int currentPositon) {
        switch (currentPositon) {
            case 0:
                viewPager.setCurrentItem(1);
                break;
            case 1:
                viewPager.setCurrentItem(2);
                break;
            case 2:
                viewPager.setCurrentItem(3);
                break;
            case 3:
                viewPager.setCurrentItem(4);
                break;
            case 4:
                viewPager.setCurrentItem(5);
                break;
            case 5:
                viewPager.setCurrentItem(6);
                break;
            case 6:
                viewPager.setCurrentItem(7);
                break;
            case 7:
                viewPager.setCurrentItem(8);
                break;
            case 8:
                viewPager.setCurrentItem(9);
                break;
            case 9:
                viewPager.setCurrentItem(10);
                break;
            case 10:
                viewPager.setCurrentItem(11);
                break;
            case 11:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * A state adapter may destroy off-screen page fragments and keep only their saved state. Each
     * page then restores its position from that state in onCreateView.
     */
    private class NewUserPagerAdapter extends FragmentStatePagerAdapter {

        public NewUserPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }
    }
}

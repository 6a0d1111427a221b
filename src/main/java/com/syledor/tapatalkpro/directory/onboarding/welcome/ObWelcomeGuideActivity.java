/*
 * Runs a six-page guide in a ViewPager and ends by opening AccountEntryActivity. One
 * WelcomeGuideStepFragment per position 0 to 5 is built in onCreate and served by index. Each page
 * calls goToPage with its own position. On leaving, the home tab preference is set to "tab_home"
 * before the next activity starts.
 */
package com.syledor.tapatalkpro.directory.onboarding.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;

public class ObWelcomeGuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private List<Fragment> pageFragments;
    private ObWelcomePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the layout set below inflates with it.
        setTheme(R.style.TkOnboardingGreyStyle);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.viewpager);
        pageFragments = new ArrayList<>();
        pageFragments.add(WelcomeGuideStepFragment.newInstance(0));
        pageFragments.add(WelcomeGuideStepFragment.newInstance(1));
        pageFragments.add(WelcomeGuideStepFragment.newInstance(2));
        pageFragments.add(WelcomeGuideStepFragment.newInstance(3));
        pageFragments.add(WelcomeGuideStepFragment.newInstance(4));
        pageFragments.add(WelcomeGuideStepFragment.newInstance(5));

        pagerAdapter = new ObWelcomePagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Moves from page p to p + 1 for 0 to 4; for example, 2 selects page 3. Page 5 stores
     * "tab_home" as the home tab, opens AccountEntryActivity and finishes, which is the same exit
     * a page's skip button takes. Other values do nothing.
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
                Intent intent = new Intent(this, AccountEntryActivity.class);
                PreferenceUtil.saveHomeTab(this, "tab_home");
                startActivity(intent);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_welcome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike the state adapter in NewUserWelcomeActivity, this adapter keeps each created page
     * fragment in the fragment manager and detaches only its view when it leaves the screen.
     */
    private class ObWelcomePagerAdapter extends FragmentPagerAdapter {

        public ObWelcomePagerAdapter(FragmentManager fm) {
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

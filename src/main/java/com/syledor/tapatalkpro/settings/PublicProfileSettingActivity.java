package com.syledor.tapatalkpro.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.n;
import androidx.appcompat.widget.Toolbar;

import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class PublicProfileSettingActivity extends n {

    public PublicProfileFragment contentFragment;
    private a_2 actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        contentFragment = new PublicProfileFragment();
        Toolbar toolBar = findViewById(R.id.toolbar);
        a(toolBar);
        actionBar = j();
        actionBar.b(getString(R.string.setting_public_profile));
        actionBar.e(true);
        actionBar.c(true);
        actionBar.f(true);
        actionBar.d(false);
        Fragment newFragment = contentFragment;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (getFragmentManager().findFragmentById(R.id.content_frame) == null) {
            transaction.add(R.id.content_frame, newFragment, String.valueOf(newFragment.hashCode())).commitAllowingStateLoss();
        } else {
            transaction.replace(R.id.content_frame, newFragment, String.valueOf(newFragment.hashCode())).commitAllowingStateLoss();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

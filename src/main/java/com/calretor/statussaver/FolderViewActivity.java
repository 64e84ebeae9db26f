/*
 * Hosts two fragment pages in a ViewPager and mirrors them with two action-bar tabs, so either one
 * can drive the other: swiping selects the matching tab through the page listener, and picking a
 * tab moves the pager through onTabSelected. Tab order must match the adapter's positions, with
 * Pictures at 0 and Videos at 1.
 */
package com.calretor.statussaver;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Saved stories screen: the saved pictures on page 0 and the saved videos on page 1, with one
 * action-bar tab for each page kept in step with the pager.
 */
public class FolderViewActivity extends FragmentActivity implements ActionBar.TabListener {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_view);

        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FolderPagerAdapter(getSupportFragmentManager()));
        // Selecting the tab here calls back into onTabSelected, which asks for the page already
        // shown, so the round trip stops there.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });
        // The first tab added is selected at once and triggers onTabSelected, so viewPager has to
        // be set above before these calls.
        actionBar.addTab(actionBar.newTab().setText("Pictures").setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("Videos").setTabListener(this));
    }

    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    private class FolderPagerAdapter extends FragmentPagerAdapter {

        public FolderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position but 0 gives the videos page; getCount keeps positions to 0 and 1.
            if (position == 0) {
                return new PicturesFragment();
            }
            return new VideosFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}

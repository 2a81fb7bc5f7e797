/*
 * Two-tab screen where each tab is an AchievementFragment. Each fragment gets the logged-in user's
 * DataBean from the loginResponse extra plus one key from mTitles2. Tab i is titled mTitles[i] and
 * built from mTitles2[i], so both arrays must keep the same length and order.
 */
package com.zendatra.jincaopda.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseTitleActivity;
import com.zendatra.jincaopda.fragment.AchievementFragment;
import com.zendatra.jincaopda.net.response.LoginResponse2;

import java.util.ArrayList;

public class CheckAchievementActivity extends BaseTitleActivity {
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private String[] mTitles = {"医生业绩", "推广业绩"};
    /**
     * Keys handed to the fragments in tab order: the first tab gets y and the second gets n.
     */
    private String[] mTitles2 = {"y", "n"};

    @Override
    public String getTitleName() {
        return "业绩统计";
    }

    @Override
    public void initView() {
        setTitleLayout(true);
        setGoBack(true);
        setTitle(getTitleName());
        setViewLine(false);
        // The cast needs the extra to have been put as a LoginResponse2.DataBean. If the extra is
        // missing, every fragment receives null.
        LoginResponse2.DataBean dataBean = (LoginResponse2.DataBean) getIntent().getSerializableExtra("loginResponse");
        for (String title : mTitles2) {
            mFragments.add(AchievementFragment.getInstance(title, dataBean));
        }
        tab_title = (SlidingTabLayout) findViewById(R.id.tab_title);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tab_title.setViewPager(mViewPager, mTitles);
        // With two pages, a limit of 2 keeps both page views alive while switching tabs.
        mViewPager.setOffscreenPageLimit(mTitles.length);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_list;
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    ViewPager mViewPager;
    SlidingTabLayout tab_title;
}

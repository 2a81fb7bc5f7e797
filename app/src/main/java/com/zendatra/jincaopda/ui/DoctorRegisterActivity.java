/*
 * Three-tab screen of DoctorRegisterFragment. Each fragment is built from one key in mTitles2 and
 * titled by the matching entry in mTitles. Nothing is read from the Intent, so that key is each
 * fragment's only input.
 */
package com.zendatra.jincaopda.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseTitleActivity;
import com.zendatra.jincaopda.fragment.DoctorRegisterFragment;

import java.util.ArrayList;

public class DoctorRegisterActivity extends BaseTitleActivity {
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private String[] mTitles = {"今天", "近7天", "近30天"};
    /**
     * Each fragment receives one of these strings, in tab order. Its index must match its title's
     * index in mTitles.
     */
    private String[] mTitles2 = {"1", "7", "30"};

    @Override
    public String getTitleName() {
        return "医生统计";
    }

    @Override
    public void initView() {
        setTitleLayout(true);
        setGoBack(true);
        setTitle(getTitleName());
        setViewLine(false);
        for (String title : mTitles2) {
            mFragments.add(DoctorRegisterFragment.getInstance(title));
        }
        tab_title = (SlidingTabLayout) findViewById(R.id.tab_title);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tab_title.setViewPager(mViewPager, mTitles);
        // A limit of 3 with three pages keeps every page view alive while the screen is open.
        mViewPager.setOffscreenPageLimit(mTitles.length);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_list;
    }

    /**
     * getCount follows mFragments, so the tab count comes from the length of mTitles2.
     */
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

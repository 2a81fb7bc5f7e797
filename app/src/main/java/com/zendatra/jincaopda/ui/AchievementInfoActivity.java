/*
 * Three-tab screen over a ViewPager, each tab an AchievementInfoFragment. initView reads the row,
 * time range, isDoctor and areaNo from the Intent and builds one fragment per key in mTitles2.
 * mTitles and mTitles2 must keep the same length and order, because the fragment at index i shows
 * under mTitles[i]. It uses the same layout as the other tabbed statistics screens.
 */
package com.zendatra.jincaopda.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseTitleActivity;
import com.zendatra.jincaopda.fragment.AchievementInfoFragment;
import com.zendatra.jincaopda.net.response.AchievementInfoResponse;

import java.util.ArrayList;

public class AchievementInfoActivity extends BaseTitleActivity {
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private String[] mTitles = {"新开方", "待支付", "已支付"};
    /**
     * Keys passed to each fragment, matched by index to mTitles. Adding a tab means adding to both
     * arrays.
     */
    private String[] mTitles2 = {"delete", "waitPurch", "completePay"};

    @Override
    public String getTitleName() {
        return "业绩详情";
    }

    @Override
    public void initView() {
        setTitleLayout(true);
        setGoBack(true);
        setTitle(getTitleName());
        setViewLine(false);
        // Each extra is null if the starting Intent left it out, and it is handed on to every
        // fragment unchanged.
        AchievementInfoResponse.DataBean.RowsBean rowsBean = (AchievementInfoResponse.DataBean.RowsBean) getIntent().getSerializableExtra("dataBean");
        String startTime = getIntent().getStringExtra("startTime");
        String endTime = getIntent().getStringExtra("endTime");
        String isDoctor = getIntent().getStringExtra("isDoctor");
        String areaNo = getIntent().getStringExtra("areaNo");
        for (String title : mTitles2) {
            mFragments.add(AchievementInfoFragment.getInstance(title, rowsBean, startTime, endTime, isDoctor, areaNo));
        }
        tab_title = (SlidingTabLayout) findViewById(R.id.tab_title);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // setViewPager reads the pager's adapter to build the tabs, so the adapter is set first.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tab_title.setViewPager(mViewPager, mTitles);
        // A limit equal to the page count keeps all three page views alive instead of destroying
        // and rebuilding them on swipes.
        mViewPager.setOffscreenPageLimit(mTitles.length);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_list;
    }

    /**
     * getItem returns the prebuilt fragments from mFragments rather than creating new ones.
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

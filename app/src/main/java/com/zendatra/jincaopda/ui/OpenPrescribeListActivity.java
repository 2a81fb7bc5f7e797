/*
 * Shows a three-tab list screen with one fragment per status key in mTitles2. Each fragment is
 * built with the same day and areaNo, taken from the launching intent. The fragments are created
 * once in initView, held in mFragments and handed out by position through the pager adapter. The
 * tab strip and the pager then mirror each other's selection through two listeners.
 */
package com.zendatra.jincaopda.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseTitleActivity;
import com.zendatra.jincaopda.fragment.OpenPrescribeListFragment;

import java.util.ArrayList;

public class OpenPrescribeListActivity extends BaseTitleActivity {

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Tab labels, indexed in parallel with mTitles2 and mFragments; all three must keep the same
     * length and order so that label i sits above fragment i.
     */
    private String[] mTitles = {"新开方", "待支付", "已支付"};
    private String[] mTitles2 = {"delete", "waitPurch", "completePay"};
    private String day = "";
    private String areaNo = "";

    @Override
    public String getTitleName() {
        return "开方列表";
    }

    @Override
    public void initView() {
        setTitleLayout(true);
        setViewLine(false);
        setGoBack(true);
        setTitle(getTitleName());
        // getStringExtra returns null when the extra is absent, so the fragments may receive null
        // instead of the empty-string defaults.
        day = getIntent().getStringExtra("title");
        areaNo = getIntent().getStringExtra("areaNo");
        // The order of mTitles2 fixes the page order: position 0 gets the first key, and so on.
        for (String title : mTitles2) {
            mFragments.add(OpenPrescribeListFragment.getInstance(title, day, areaNo));
        }
        tab_title = (SlidingTabLayout) findViewById(R.id.tab_title);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tab_title.setViewPager(mViewPager, mTitles);
        //1.OnTabSelectLister的实现使mViewPage可以响应顶部tab_title点击事件。
        tab_title.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab tap moves the pager; the pager's onPageSelected below then calls
                // setCurrentTab with the same position.
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        //2.实现OnPageChangeListener，让顶部tab_title可以响应mViewPage左右滑动事件而改变顶部tab_title状态
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            /**
             * 当前页状态将有原来的未选中变成了选中，此时tab_title也应该显示为第二视图的状态
             * @param position
             */
            @Override
            public void onPageSelected(int position) {
                tab_title.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With three pages, a limit of 3 covers the two neighbours any page can have, so all three
        // pages are created up front and kept alive while swiping.
        mViewPager.setOffscreenPageLimit(3);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_open_prescribe_list;
    }

    /**
     * mViewPager对应的适配器，它的视图使用Fragment
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows mFragments, which initView fills with three entries before
            // the adapter is set.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initView rather than creating a new one, so each
            // position always maps to the same fragment.
            return mFragments.get(position);
        }
    }
    ViewPager mViewPager;
    SlidingTabLayout tab_title;
}

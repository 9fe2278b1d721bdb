/*
 * Shows the first-run guide: a ViewPager holds three text pages built in code, the start button
 * appears only when the last page is selected, and pressing it opens the welcome screen and
 * finishes the guide so that back does not return here.
 */
package me.onehome.app.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.onehome.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 首次启动的引导页，最后一页进入欢迎界面
 */
@EActivity(R.layout.activity_guide)
public class ActivityGuide extends ActivityBase {

    static final String[] PAGES = {
            "精选全球好房\n\n浏览精选房源和主题，按地点、日期、价格找到心仪的家",
            "随时沟通\n\n与房东、房客直接聊天，预订、支付、评价一步到位",
            "分享你的家\n\n发布房源，管理日历和价格，接受订单，收益进入钱包"};

    @ViewById
    ViewPager vp_guide;
    @ViewById
    Button bt_start;

    @AfterViews
    void init() {
        // Edge swipe is off, so a swipe meant to page back cannot close the guide.
        setSwipeBackEnable(false);
        vp_guide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's TextView is itself the key returned by instantiateItem, so an
                // identity check matches a page to its view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(ActivityGuide.this);
                page.setGravity(Gravity.CENTER);
                // setPadding takes pixels, while setTextSize(18) is in sp.
                page.setPadding(40, 0, 40, 0);
                page.setTextSize(18);
                page.setTextColor(0xff333333);
                page.setText(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages only position 2 shows the button; swiping back from it hides
                // the button again.
                bt_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Click
    void bt_start() {
        startActivity(new Intent(this, ActivityWelcome_.class));
        finish();
    }
}

package com.jaldania.weizhuanbao.im.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.fragment.OrderListFragment;

/**
 * 订单列表：全部、已支付、未支付三页
 */
public class OrderListActivity extends BaseActivity {

    private static final String[] TITLES = {"全部", "已支付", "未支付"};

    private ViewGroup tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ViewPager pager = (ViewPager) findViewById(R.id.order_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return OrderListFragment.newInstance(TITLES[position]);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        tabs = (ViewGroup) findViewById(R.id.order_tabs);
        for (int i = 0; i < TITLES.length; i++) {
            final int position = i;
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setText(TITLES[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < TITLES.length; i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.title_bg : R.color.text_main));
        }
    }
}

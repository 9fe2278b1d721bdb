/*
 * Shows a list of tenant orders through ViewItemOrderTenantAdapter, filled in init with four new
 * BeanOrder objects built locally rather than loaded from a server; the back button closes the
 * screen.
 */
package me.onehome.app.activity.order;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.activity.view.ViewItemOrderTenantAdapter;
import me.onehome.app.bean.BeanOrder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 房客 - 订单详情
 */
@EActivity(R.layout.activity_order_tenant)
public class ActivityOrderTenant extends ActivityBase {
    @ViewById
    ListView listView;

    @Bean
    ViewItemOrderTenantAdapter adapter;

    @Click
    void backtrack(){
        this.finish();
    }

    @AfterViews
    void init(){
        // Each entry holds only the field values its no-argument constructor sets.
        List<BeanOrder> lists=new ArrayList<BeanOrder>();
        lists.add(new BeanOrder());
        lists.add(new BeanOrder());
        lists.add(new BeanOrder());
        lists.add(new BeanOrder());
        adapter.setData(lists);
        listView.setAdapter(adapter);
    }
}

/*
 * Feeds ViewItemOrderOwner rows to a list from a list of BeanOrder, giving every row the one role
 * set through setUserRole. Each getView call sets role and data and then redraws, so recycled rows
 * never keep an earlier order.
 */
package me.onehome.app.activity.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.onehome.app.bean.BeanOrder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The generated subclass injects the hosting Activity into context.
 */
@EBean
public class ViewItemOrderOwnerAdapter extends BaseAdapter{
	
    @RootContext
    Activity context;
    private int userRole = 0;
    
    
    public List<BeanOrder> lists;
    public void setData(List<BeanOrder> lists){
    	this.lists = lists;
    }
    
    @AfterInject
    public void init(){
    	
    }
    
    public void setUserRole(int userRole){
    	this.userRole = userRole;
    }
	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id.
		return position;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return lists==null? 0:lists.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Log.e("OrderOwnerAdapter", "I am in adapter!");
		// Only builds a new row when none is offered for reuse.
		if (view == null) {
			view = ViewItemOrderOwner_.build(context);
		}
        ((ViewItemOrderOwner) view).setUserRole(userRole);
		((ViewItemOrderOwner) view).setData(lists.get(position),position);
		((ViewItemOrderOwner) view).initView();
		return view;
	}
	

}

/*
 * Inflates view_home_me_verify_identity through AndroidAnnotations. Its init and onRefresh are
 * empty, so the layout is shown as-is and pull-to-refresh does nothing.
 */
package me.onehome.app.activity.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import me.onehome.app.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_home_me_verify_identity)
public class ViewHomeMeVerifyIdentity extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener{

	Context context;


	public ViewHomeMeVerifyIdentity(Context context) {
		super(context);
		this.context = context;
	}

	 /**
	  * This constructor lets the view be declared in XML, and both constructors store the context.
	  */
	 public ViewHomeMeVerifyIdentity(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;
	    }

	 @AfterViews void init(){

	}

	@Override
	public void onRefresh() {

	}
}

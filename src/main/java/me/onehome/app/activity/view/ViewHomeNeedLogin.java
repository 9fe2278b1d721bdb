/*
 * Login placeholder that ViewHomeChat and ViewHomeMe lay over their content while no user is
 * logged in. The type given to the constructor picks the icon and caption lines in init, and
 * tapping tv_login opens the login activity.
 */
package me.onehome.app.activity.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.user.ActivityUserLogin_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_home_need_login) 
public class ViewHomeNeedLogin extends LinearLayout{
	
	Context context;
	
	/**
	 * These two values are only compared in init to pick the caption set.
	 */
	public static final int Type_CAPTION_CHAT = 100; 
	public static final int Type_CAPTION_ME = 200; 

	@ViewById ImageView iv_caption;
	@ViewById TextView tv_caption_first;
	@ViewById TextView tv_caption_second;

	int mType ;
	public ViewHomeNeedLogin(Context context,int type) {
		super(context);
		this.context= context;
		// The type is stored before injection so init can read it once the views are bound.
		mType=type;
	}
	
	  @AfterViews void init(){
		  // The chat type hides the second line with INVISIBLE, which keeps its space. The me type
		  // fills both lines and falls into the empty default. Any other value leaves the layout's
		  // own defaults.
		  switch (mType) {
			case Type_CAPTION_CHAT:
				iv_caption.setImageResource(R.drawable.ic_chat);
				tv_caption_first.setText("登陆后您才能发送和接受消息");
				tv_caption_second.setVisibility(View.INVISIBLE);
				break;
			case Type_CAPTION_ME:
				iv_caption.setImageResource(R.drawable.ic_onehome);
				tv_caption_first.setText("登陆OneHome");
				tv_caption_second.setText("分享不一样的世界");
			default:
				break;
			}
	  }
	  
	  @Click void  tv_login(){
		  context.startActivity(new Intent(context, ActivityUserLogin_.class));
	  }

}

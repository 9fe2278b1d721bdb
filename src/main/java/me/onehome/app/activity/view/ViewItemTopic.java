/*
 * Shows a topic card with picture, title and button label, and a tap opens search results for that
 * topic. initView stores the bean and fills the views, and the click handler reads the same bean,
 * so a tap before initView with a non-null topic does nothing. The picture size depends on the
 * screen: "xxlarge" when is1080P is true, "xlarge" otherwise.
 */
package me.onehome.app.activity.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.browse.ActivityBrowseSearchResult;
import me.onehome.app.activity.browse.ActivityBrowseSearchResult_;
import me.onehome.app.bean.BeanTopic;
import me.onehome.app.util.AppUtil;
import me.onehome.app.util.ImageLoaderUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.lv_item_topic)
public class ViewItemTopic extends LinearLayout {
	public static final String TAG = ViewItemTopic.class.getSimpleName();
	@ViewById
	ImageView iv_topic_picture;
	@ViewById
	TextView tv_topic_title,btn_go_to;
	Context context = null;
	public ViewItemTopic(Context context) {
		super(context);
		this.context = context;
	}
	BeanTopic beanTopic = null;

	/**
	 * A null topic is still stored, so the views stay unchanged and later taps are ignored.
	 */
	public void initView(BeanTopic beanTopic) {
		this.beanTopic = beanTopic;
		if (beanTopic != null) {
			// A null or empty picture URL shows the default header drawable.
			if (TextUtils.isEmpty(beanTopic.pictureUrl)) {
				iv_topic_picture.setImageResource(R.drawable.pic_default_header);
			} else {
				if (AppUtil.is1080P(context)) {
					String url = ImageLoaderUtil.getHousePictureUrl(
							beanTopic.pictureUrl,
							"xxlarge");
					ImageLoaderUtil.displayImage(url, iv_topic_picture);
				} else {
					String url = ImageLoaderUtil.getHousePictureUrl(
							beanTopic.pictureUrl,
							"xlarge");
					ImageLoaderUtil.displayImage(url, iv_topic_picture);
				}
			}
			tv_topic_title.setText(beanTopic.title);
			btn_go_to.setText(beanTopic.btnDescription);
		}
	}
	@Click
	void ll_item_topic() {
		// Guards against a tap before a topic is set or without a context.
		if (beanTopic != null&&context!=null) {
			// open activity
			Intent intent = new Intent(context, ActivityBrowseSearchResult_.class);
			intent.putExtra("searchTitle", beanTopic.title);
			Log.w(TAG, "searchTitle="+beanTopic.title);
			
			intent.putExtra("searchId", beanTopic._id);
			Log.w(TAG, "searchId="+beanTopic._id);
			// Level 0 and SEARCH_TYPE_BY_TOPIC, together with the topic's _id, make the results
			// screen search by this topic.
			intent.putExtra("searchLevel", 0);
			intent.putExtra("searchType", ActivityBrowseSearchResult.SEARCH_TYPE_BY_TOPIC);
			Log.w(TAG, "searchType=2");
			
			context.startActivity(intent);
		}
	}
}

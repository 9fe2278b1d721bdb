package me.onehome.app.activity.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Row view for a house item. Create it through build so that the layout
 * lv_item_house_with_viewpager is inflated and its views are bound.
 */
public final class ViewItemHouseWithViewPager_
    extends ViewItemHouseWithViewPager
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice. build calls onFinishInflate directly, and the
     * framework may call it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewItemHouseWithViewPager_(Activity context) {
        super(context);
        init_();
    }

    /**
     * Inflation happens only in onFinishInflate. An instance made with just the constructor keeps
     * every view field null.
     */
    public static ViewItemHouseWithViewPager build(Activity context) {
        ViewItemHouseWithViewPager_ instance = new ViewItemHouseWithViewPager_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.lv_item_house_with_viewpager, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view with its own notifier only, then puts the previous global notifier
        // back so other views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iv_user_head = ((ImageView) hasViews.findViewById(R.id.iv_user_head));
        tv_currency_type = ((TextView) hasViews.findViewById(R.id.tv_currency_type));
        vp_images = ((ViewPager) hasViews.findViewById(R.id.vp_images));
        ll_item_house_large = ((LinearLayout) hasViews.findViewById(R.id.ll_item_house_large));
        tv_houseType = ((TextView) hasViews.findViewById(R.id.tv_houseType));
        tv_dayCost = ((TextView) hasViews.findViewById(R.id.tv_dayCost));
        tv_comments = ((TextView) hasViews.findViewById(R.id.tv_comments));
        tv_houseName = ((TextView) hasViews.findViewById(R.id.tv_houseName));
        tv_houseCity = ((TextView) hasViews.findViewById(R.id.tv_houseCity));
        iv_home_shadow = hasViews.findViewById(R.id.iv_home_shadow);
        {
            // If iv_user_head is missing from the layout, the view simply gets no click handler.
            View view = hasViews.findViewById(R.id.iv_user_head);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewItemHouseWithViewPager_.this.iv_user_head();
                    }

                }
                );
            }
        }
    }

}

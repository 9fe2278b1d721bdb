package me.onehome.app.activity.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewItemHouseCompact_
        extends ViewItemHouseCompact
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps inflation to a single run, even though onFinishInflate can be called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewItemHouseCompact_(Activity context) {
        super(context);
        init_();
    }

    /**
     * A view built in code never gets onFinishInflate from XML inflation. Calling it here inflates
     * the layout; without it every bound field stays null.
     */
    public static ViewItemHouseCompact build(Activity context) {
        ViewItemHouseCompact_ instance = new ViewItemHouseCompact_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.lv_item_house_compact, this);
            // Notified only after inflate, so findViewById can see the new children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view with its own notifier, then restores the previous global notifier so
        // listeners registered elsewhere are not redirected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * A lookup yields null when the layout lacks that id. The click handler is attached only when
     * the container exists.
     */
    public void onViewChanged(HasViews hasViews) {
        tv_house_desc = ((TextView) hasViews.findViewById(R.id.tv_house_desc));
        iv_house_image = ((ImageView) hasViews.findViewById(R.id.iv_house_image));
        tv_house_name = ((TextView) hasViews.findViewById(R.id.tv_house_name));
        tv_house_day_price = ((TextView) hasViews.findViewById(R.id.tv_house_day_price));
        ll_item_house_compact = ((LinearLayout) hasViews.findViewById(R.id.ll_item_house_compact));
        if (ll_item_house_compact != null) {
            ll_item_house_compact.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    ViewItemHouseCompact_.this.ll_item_house_compact();
                }
            });
        }
    }

}

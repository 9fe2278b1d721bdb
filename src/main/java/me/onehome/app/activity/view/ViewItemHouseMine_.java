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

/**
 * Inflates lv_item_house_mine into this view and binds the four fields. Use build() so the layout
 * actually loads.
 */
public final class ViewItemHouseMine_
        extends ViewItemHouseMine
        implements HasViews, OnViewChangedListener {

    /**
     * Stops a repeated onFinishInflate call from adding the layout's children twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewItemHouseMine_(Activity context) {
        super(context);
        init_();
    }

    /**
     * Invokes onFinishInflate directly, because a view built in code never receives it; without it
     * the fields stay null.
     */
    public static ViewItemHouseMine build(Activity context) {
        ViewItemHouseMine_ instance = new ViewItemHouseMine_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.lv_item_house_mine, this);
            // Bound only after inflation, so the id lookups can succeed.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers with this view's notifier, then restores the global one so other views'
        // registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * A view missing from the layout stays null, and the click handler is wired only when
     * ll_item_house_compact exists.
     */
    public void onViewChanged(HasViews hasViews) {
        tv_house_name = ((TextView) hasViews.findViewById(R.id.tv_house_name));
        ll_item_house_compact = ((LinearLayout) hasViews.findViewById(R.id.ll_item_house_compact));
        iv_house_image = ((ImageView) hasViews.findViewById(R.id.iv_house_image));
        tv_house_status = ((TextView) hasViews.findViewById(R.id.tv_house_status));
        if (ll_item_house_compact != null) {
            ll_item_house_compact.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    ViewItemHouseMine_.this.ll_item_house_compact();
                }
            });
        }
    }

}

package me.onehome.app.activity.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.onehome.app.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates lv_item_house_large and binds its views. It also sends the unfavorite flow to a
 * background thread and back to the UI thread.
 */
public final class ViewItemHouseLarge_
        extends ViewItemHouseLarge
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so later calls do not inflate the layout a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public ViewItemHouseLarge_(Activity context, int type) {
        super(context, type);
        init_();
    }

    public static ViewItemHouseLarge build(Activity context, int type) {
        ViewItemHouseLarge_ instance = new ViewItemHouseLarge_(context, type);
        // Views built in code get no XML onFinishInflate, so this call is what inflates the layout
        // and fills the fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.lv_item_house_large, this);
            // Fires after the children exist, so onViewChanged can find them.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily installs this instance's notifier for registration, then puts the previous
        // one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Any id missing from the layout leaves its field null. Click handlers are attached only for
     * views that were found.
     */
    public void onViewChanged(HasViews hasViews) {
        iv_home_shadow = hasViews.findViewById(R.id.iv_home_shadow);
        tv_comments = ((TextView) hasViews.findViewById(R.id.tv_comments));
        ll_item_house_large = ((LinearLayout) hasViews.findViewById(R.id.ll_item_house_large));
        tv_dayCost = ((TextView) hasViews.findViewById(R.id.tv_dayCost));
        tv_houseCity = ((TextView) hasViews.findViewById(R.id.tv_houseCity));
        tv_houseName = ((TextView) hasViews.findViewById(R.id.tv_houseName));
        iv_favorite = ((ImageView) hasViews.findViewById(R.id.iv_favorite));
        iv_house_image = ((ImageView) hasViews.findViewById(R.id.iv_house_image));
        tv_currency_type = ((TextView) hasViews.findViewById(R.id.tv_currency_type));
        iv_user_head = ((ImageView) hasViews.findViewById(R.id.iv_user_head));
        tv_houseType = ((TextView) hasViews.findViewById(R.id.tv_houseType));

        if (iv_house_image != null) {
            iv_house_image.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    ViewItemHouseLarge_.this.iv_house_image();
                }
            });
        }

        if (iv_favorite != null) {
            iv_favorite.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    ViewItemHouseLarge_.this.iv_favorite();
                }
            });
        }

        if (iv_user_head != null) {
            iv_user_head.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    ViewItemHouseLarge_.this.iv_user_head();
                }
            });
        }
    }

    @Override
    public void collectHouseSwitchUiThread(final boolean ret) {
        // Always posted, even from the main thread, so the toast or refresh runs on a later loop
        // pass.
        handler_.post(new Runnable() {
            public void run() {
                ViewItemHouseLarge_.super.collectHouseSwitchUiThread(ret);
            }
        }
        );
    }

    @Override
    public void collectHouseSwitchBackground() {
        // Queued with an empty id, zero delay and an empty serial, so tasks are not serialized
        // against each other.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ViewItemHouseLarge_.super.collectHouseSwitchBackground();
                } catch (Throwable e) {
                    // Errors thrown on the executor thread go to the default uncaught handler, so
                    // they are not silently dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}

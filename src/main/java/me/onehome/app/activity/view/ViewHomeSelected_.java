package me.onehome.app.activity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import me.onehome.app.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewHomeSelected_ extends ViewHomeSelected implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public ViewHomeSelected_(Context context) {
        super(context);
        init_();
    }

    public ViewHomeSelected_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ViewHomeSelected build(Context context) {
        ViewHomeSelected_ instance = new ViewHomeSelected_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation and binding happen only once, even though build() and the framework may both
        // call this.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_home_selected, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped so this instance registers on its own notifier. The previous one
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter exists before the views are bound, so init() can attach it to the list.
        adapter = ViewHomeSelectedAdapter_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ViewHomeSelected build(Context context, AttributeSet attrs) {
        ViewHomeSelected_ instance = new ViewHomeSelected_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        swipe_refresh_layout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.swipe_refresh_layout));
        {
            View view = hasViews.findViewById(R.id.iv_search);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewHomeSelected_.this.iv_search();
                    }
                });
            }
        }
        // Called only after every view field and click listener is set, as @AfterViews requires.
        init();
    }

    @Override
    public void getBeanTopicListUiThread(final boolean isSuccess) {
        // Always posts, even from the main thread, so the call runs later and never inline.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ViewHomeSelected_.super.getBeanTopicListUiThread(isSuccess);
            }
        });
    }

    @Override
    public void getHouseThemeFromDb() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ViewHomeSelected_.super.getHouseThemeFromDb();
            }
        });
    }

    @Override
    public void updateHouseList(final boolean ret) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ViewHomeSelected_.super.updateHouseList(ret);
            }
        });
    }

    @Override
    public void getBeanTopicListBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ViewHomeSelected_.super.getBeanTopicListBackground();
                } catch (Throwable e) {
                    // Errors are handed to the default uncaught handler instead of being lost on
                    // the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getHouseListSelected() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ViewHomeSelected_.super.getHouseListSelected();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}

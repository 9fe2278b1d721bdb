package me.onehome.app.activity.me;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class ActivityMeFavoriteAdapter_ extends ActivityMeFavoriteAdapter {
    private Context context_;

    private ActivityMeFavoriteAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ActivityMeFavoriteAdapter_ getInstance_(Context context) {
        return new ActivityMeFavoriteAdapter_(context);
    }

    /**
     * The adapter's context field is set only when the passed context is an Activity. Any other
     * context leaves it unset and logs a warning. init() runs in both cases.
     */
    private void init_() {
        if (context_ instanceof Activity) {
            context = ((Activity) context_);
        } else {
            Log.w("ActivityMeFavoriteAdapter_", ("Due to Context class "+ context_.getClass().getSimpleName()) +", the @RootContext Activity won't be populated");
        }
        init();
    }

    /**
     * Rebinding repeats the whole setup, so init() runs again for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

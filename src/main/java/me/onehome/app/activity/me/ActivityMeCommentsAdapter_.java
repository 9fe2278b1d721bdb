package me.onehome.app.activity.me;

import android.content.Context;

public final class ActivityMeCommentsAdapter_ extends ActivityMeCommentsAdapter {
    private Context context_;

    private ActivityMeCommentsAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new adapter, so no instance is shared between screens.
     */
    public static ActivityMeCommentsAdapter_ getInstance_(Context context) {
        return new ActivityMeCommentsAdapter_(context);
    }

    private void init_() {
    }

    /**
     * Only context_ changes here. The context passed to the base constructor stays as it was.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

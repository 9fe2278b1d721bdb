package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Generated subclass that fills the root context and then calls init().
 */
public final class ViewHomeSelectedAdapter_ extends ViewHomeSelectedAdapter {
    private Context context_;

    private ViewHomeSelectedAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ViewHomeSelectedAdapter_ getInstance_(Context context) {
        return new ViewHomeSelectedAdapter_(context);
    }

    private void init_() {
        // Only an Activity can fill the Activity-typed field. Otherwise the field keeps its
        // previous value.
        if (context_ instanceof Activity) {
            context = ((Activity) context_);
        } else {
            Log.w("ViewHomeSelectedAdapter_", "Due to Context class "+context_.getClass().getSimpleName()+", the @RootContext Activity won't be populated");
        }
        init();
    }

    /**
     * Runs injection again with the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

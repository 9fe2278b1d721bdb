package me.onehome.app.activity.order;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class ActivityOrderCalendarAdapter_
    extends ActivityOrderCalendarAdapter
{

    private Context context_;

    private ActivityOrderCalendarAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Every call returns a new instance. Nothing is shared between callers.
     */
    public static ActivityOrderCalendarAdapter_ getInstance_(Context context) {
        return new ActivityOrderCalendarAdapter_(context);
    }

    private void init_() {
        // The context is filled only when an Activity is passed. Otherwise it stays unset and only
        // a warning is logged.
        if (context_ instanceof Activity) {
            context = ((Activity) context_);
        } else {
            Log.w("ActivityOrderCalendarAdapter_", ((("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext Activity won't be populated"))) ;;
        }
        init();
    }

    /**
     * Reruns the context injection and init() with the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

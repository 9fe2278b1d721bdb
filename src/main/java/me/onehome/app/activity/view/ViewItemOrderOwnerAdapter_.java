package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class ViewItemOrderOwnerAdapter_
    extends ViewItemOrderOwnerAdapter
{

    private Context context_;

    private ViewItemOrderOwnerAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ViewItemOrderOwnerAdapter_ getInstance_(Context context) {
        return new ViewItemOrderOwnerAdapter_(context);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            context = ((Activity) context_);
        } else {
            Log.w("ViewItemOrderOwnerAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext Activity won't be populated");
        }
        init();
    }

    /**
     * Replaces the context and runs init again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

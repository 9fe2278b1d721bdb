package me.onehome.app.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class ViewItemOrderTenantAdapter_
    extends ViewItemOrderTenantAdapter
{

    private Context context_;

    private ViewItemOrderTenantAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ViewItemOrderTenantAdapter_ getInstance_(Context context) {
        return new ViewItemOrderTenantAdapter_(context);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            context = ((Activity) context_);
        } else {
            Log.w("ViewItemOrderTenantAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext Activity won't be populated");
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

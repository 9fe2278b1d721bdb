package me.onehome.app.activity.hm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Builds the adapter from a Context and fills the context field only when that Context is an
 * Activity.
 */
public final class ActivityHmDetailAmenitiesAdapter_
    extends ActivityHmDetailAmenitiesAdapter
{

    private Context context_;

    private ActivityHmDetailAmenitiesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ActivityHmDetailAmenitiesAdapter_ getInstance_(Context context) {
        return new ActivityHmDetailAmenitiesAdapter_(context);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            context = ((Activity) context_);
        } else {
            // Any other Context leaves context unset, and getView then builds its rows with that
            // unset field.
            Log.w("ActivityHmDetailAmenitiesAdapter_", ("Due to Context class "+ context_ .getClass().getSimpleName() +", the @RootContext Activity won't be populated"));
        }
        init();
    }

    /**
     * Swaps the Context and reruns the whole setup, including init().
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

package me.onehome.app.activity.browse.adapter;

import android.content.Context;

/**
 * The constructor is private, so instances come only from getInstance_.
 */
public final class SearchGridViewAdapter_
    extends SearchGridViewAdapter
{

    private Context context_;

    private SearchGridViewAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static SearchGridViewAdapter_ getInstance_(Context context) {
        return new SearchGridViewAdapter_(context);
    }

    private void init_() {
    }

    /**
     * Only context_ changes here. The context held by the base class stays the one first given.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

/*
 * Lists the comments passed in through the beanCommentList extra, using an injected
 * ActivityMeCommentsAdapter bound to the list view; nothing is fetched on this screen.
 */
package me.onehome.app.activity.me;

import android.widget.ListView;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.bean.BeanComment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_me_comments)
public class ActivityMeComments extends ActivityBase {
    @ViewById
    ListView listView;
    @Bean
    ActivityMeCommentsAdapter adapter;

    @Click
    void backtrack() {
        finish();
    }

    @Extra
    java.util.ArrayList<BeanComment> beanCommentList;

    @AfterViews
    void init() {
        // The data is set before the adapter is attached, so the list first draws with the passed
        // comments.
        adapter.setData(beanCommentList);
        listView.setAdapter(adapter);
    }
}

/*
 * Supplies rows for a list of comments. A caller hands in a list through setData, getCount reports
 * its size, and getView fills one row per comment with the avatar, nickname, formatted date and
 * text. Rows are recycled: a freshly inflated row keeps its looked-up child views in a holder
 * stored as the view's tag, and a reused row reads them back instead of searching again.
 */
package me.onehome.app.activity.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.onehome.app.R;
import me.onehome.app.bean.BeanComment;
import me.onehome.app.util.DateUtil;
import me.onehome.app.util.ImageLoaderUtil;

import org.androidannotations.annotations.EBean;

@EBean
public class ActivityMeCommentsAdapter extends BaseAdapter {

    public List<BeanComment> beanCommentList = null;

    /**
     * Keeps the reference as given, so the list on screen changes only after the owner calls
     * notifyDataSetChanged.
     */
    public void setData(List<BeanComment> beanCommentList) {
        this.beanCommentList = beanCommentList;
    }

    Context context;
    public static int currentIndex = 0;

    public ActivityMeCommentsAdapter(Context context) {
        this.context = context;
    }

    public Object getItem(int position) {
        return beanCommentList.get(position);
    }

    /**
     * The position doubles as the row id, so an id follows list order rather than a particular
     * comment.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * A list that was never set counts as empty, so the adapter can be attached before any data
     * arrives.
     */
    public int getCount() {
        return beanCommentList == null ? 0 : beanCommentList.size();
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        final BeanComment beanComment = beanCommentList.get(position);
        ViewHolder viewHolder;
        // Only a null convertView needs inflating; a recycled view already carries its holder from
        // an earlier call.
        if (view == null) {
            view = View.inflate(context, R.layout.lv_item_comment, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_comment_user_head = (ImageView) view.findViewById(R.id.iv_comment_user_head);
            viewHolder.tv_comment_user_name = (TextView) view.findViewById(R.id.tv_comment_user_name);
            viewHolder.tv_comment_date = (TextView) view.findViewById(R.id.tv_comment_date);
            viewHolder.tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Every field is written on each call, because a recycled row still shows the previous
        // comment's values.
        ImageLoaderUtil.displayImage(beanComment.composeUserFaceUrl("medium"), viewHolder.iv_comment_user_head);
        viewHolder.tv_comment_user_name.setText(beanComment.userNickName);
        viewHolder.tv_comment_date.setText(DateUtil.dateToString5(beanComment.createdAt));
        viewHolder.tv_comment_content.setText(beanComment.content);

        return view;
    }

    /**
     * Holds the four child views of one row, so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        ImageView iv_comment_user_head;
        TextView tv_comment_user_name;
        TextView tv_comment_date;
        TextView tv_comment_content;
    }

}

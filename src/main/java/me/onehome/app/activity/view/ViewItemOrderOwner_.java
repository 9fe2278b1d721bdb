package me.onehome.app.activity.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.onehome.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Row view for an owner order. Use build so the layout is inflated and the fields and click
 * handlers are bound.
 */
public final class ViewItemOrderOwner_
    extends ViewItemOrderOwner
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation when the framework calls onFinishInflate after build has already
     * called it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewItemOrderOwner_(Activity context) {
        super(context);
        init_();
    }

    /**
     * The plain constructor does not inflate anything. Only this path leaves the views ready for
     * initView.
     */
    public static ViewItemOrderOwner build(Activity context) {
        ViewItemOrderOwner_ instance = new ViewItemOrderOwner_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.lv_item_order_owner, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registers only with this view's own notifier, then restores the global notifier that was
     * active before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tv_user_role = ((TextView) hasViews.findViewById(R.id.tv_user_role));
        iv_user_head_two = ((ImageView) hasViews.findViewById(R.id.iv_user_head_two));
        tv_order_no = ((TextView) hasViews.findViewById(R.id.tv_order_no));
        tv_house_checkOutTime = ((TextView) hasViews.findViewById(R.id.tv_house_checkOutTime));
        iv_journey_phone = ((ImageView) hasViews.findViewById(R.id.iv_journey_phone));
        tv_user_nickName = ((TextView) hasViews.findViewById(R.id.tv_user_nickName));
        tv_order_status = ((TextView) hasViews.findViewById(R.id.tv_order_status));
        iv_house_image = ((ImageView) hasViews.findViewById(R.id.iv_house_image));
        tv_house_checkInTime = ((TextView) hasViews.findViewById(R.id.tv_house_checkInTime));
        tv_house_name = ((TextView) hasViews.findViewById(R.id.tv_house_name));
        iv_chat_msg = ((ImageView) hasViews.findViewById(R.id.iv_chat_msg));
        {
            View view = hasViews.findViewById(R.id.iv_house_image);
            // An id missing from the layout just leaves that view without a handler, and the same
            // holds for the blocks below.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewItemOrderOwner_.this.iv_house_image();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_journey_phone);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewItemOrderOwner_.this.iv_journey_phone();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.ll_item_order_tenant);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewItemOrderOwner_.this.ll_item_order_tenant();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_chat_msg);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewItemOrderOwner_.this.iv_chat_msg();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_user_head_two);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ViewItemOrderOwner_.this.iv_user_head_two();
                    }

                }
                );
            }
        }
    }

}

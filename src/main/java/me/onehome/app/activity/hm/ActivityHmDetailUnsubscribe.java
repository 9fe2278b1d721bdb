/*
 * Shows and edits a house's cancellation terms held in houseExtra: how many days before check-in a
 * full refund applies, and how many days' rent is charged as a penalty. When editable is false the
 * rows only display values, and the confirm button and arrows are hidden. Each row opens a picker
 * built from the house_day_cancel string array. Confirming sends the whole bean to the server on a
 * background thread, then closes with RESULT_OK on success or stays open after a failure toast.
 */
package me.onehome.app.activity.hm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.activity.ActivityBase;
import me.onehome.app.api.ApiHouseOwner;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.common.DialogFactory;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 退订政策
 */
@EActivity(R.layout.activity_hm_detail_unsubscribe)
public class ActivityHmDetailUnsubscribe extends ActivityBase {
    @ViewById
    TextView tv_full_repayment, tv_compensation, tv_ok;
    @ViewById
    ImageView iv_full_repayment_arrow, iv_compensation_arrow;
    @Extra
    BeanHouseV2 houseExtra;
    @Extra
    boolean editable;
    /**
     * Loading dialog shown from confirm until the server answers; updateView dismisses it on both
     * outcomes.
     */
    Dialog mLoadingDialog;

    @Click
    void backtrack() {
        // Leaving without saving reports RESULT_CANCELED rather than RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
    }

    @AfterViews
    void init() {
        mLoadingDialog = DialogFactory.createLoadingDialog(ActivityHmDetailUnsubscribe.this, false, false);
        tv_full_repayment.setText("入住前" + houseExtra.dayFullDrawback + "天退订");
        tv_compensation.setText(houseExtra.dayFined + "天房款");
        if (!editable) {
            iv_full_repayment_arrow.setVisibility(View.GONE);
            iv_compensation_arrow.setVisibility(View.GONE);
            tv_ok.setVisibility(View.GONE);
        }
    }

    @Click
    void tv_ok() {
        mLoadingDialog.show();
        // Confirming sets isCustomedPolicy to 0 before the whole bean is sent.
        houseExtra.isCustomedPolicy = 0;
        saveHouse();
    }

    @Click
    void ll_full_repayment() {
        // Taps are ignored in read-only mode. The chosen index is looked up in the same string
        // array the dialog lists and parsed with Integer.valueOf, so every entry must be an
        // integer string. The label updates at once, but nothing is saved until tv_ok.
        if (editable) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    houseExtra.dayFullDrawback = Integer
                            .valueOf(getResources().getStringArray(R.array.house_day_cancel)[which]);
                    tv_full_repayment.setText("入住前" + houseExtra.dayFullDrawback + "天退订");
                }
            };
            Dialog dialog = DialogFactory.createDialog(ActivityHmDetailUnsubscribe.this, R.array.house_day_cancel, listener);
            dialog.show();
        }
    }

    @Click
    void ll_compensation() {
        if (editable) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the same day list as the full-refund picker.
                    houseExtra.dayFined = Integer.valueOf(getResources().getStringArray(R.array.house_day_cancel)[which]);
                    tv_compensation.setText(houseExtra.dayFined + "天房款");
                }
            };
            Dialog dialog = DialogFactory.createDialog(ActivityHmDetailUnsubscribe.this, R.array.house_day_cancel, listener);
            dialog.show();
        }
    }

    @Background
    public void saveHouse() {
        ApiHouseOwner apiHouseOwner = new ApiHouseOwner();
        // updateHouse sends the whole bean and returns success as a boolean, which updateView
        // applies on the UI thread.
        boolean ret = apiHouseOwner.updateHouse(houseExtra);
        updateView(ret);
    }

    @UiThread
    void updateView(boolean ret) {
        mLoadingDialog.dismiss();
        if (ret) {
            ToastUtil.showShort(ActivityHmDetailUnsubscribe.this, "保存成功");
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showShort(ActivityHmDetailUnsubscribe.this, "保存失败");
        }
    }
}

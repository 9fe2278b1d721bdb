/*
 * Price editing screen opened for a result through startShareEditPrice, which packs the currency,
 * starting value and title as extras; init shows them with the cursor after the amount, and submit
 * parses the text before returning it.
 */
package me.onehome.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.util.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Edits one amount in the given currency. Submit returns it as a double under "price" with
 * RESULT_OK; leaving returns RESULT_CANCELED.
 */
@EActivity(R.layout.activity_share_edit_price)
public class ActivityShareEditPrice extends ActivityBase {
    @ViewById
    TextView tv_title;
    @ViewById
    TextView tv_currency_type;
    @ViewById
    EditText et_price;

    public static void startShareEditPrice(Activity ac, int requestCode, String currencyType, double preValue, String title) {
        Intent intent = new Intent(ac, ActivityShareEditPrice_.class);
        intent.putExtra("currencyType", currencyType);
        intent.putExtra("preValue", preValue);
        intent.putExtra("title", title);
        // The caller gets the amount in onActivityResult under the requestCode passed here.
        ac.startActivityForResult(intent, requestCode);
    }

    @Click
    void backtrack() {
        finish();
    }

    @AfterViews
    void init() {
        Intent intent = getIntent();
        tv_title.setText(intent.getStringExtra("title"));
        tv_currency_type.setText(intent.getStringExtra("currencyType"));
        // A missing preValue extra reads as 0 and is shown as "0".
        double preValue = intent.getDoubleExtra("preValue", 0);
        // Whole amounts are shown without ".0".
        et_price.setText(preValue == (int) preValue ? String.valueOf((int) preValue) : String.valueOf(preValue));
        et_price.setSelection(et_price.getText().length());
    }

    @Click
    void tv_submit() {
        double price;
        try {
            price = Double.parseDouble(et_price.getText().toString());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text throws NumberFormatException, so the user stays on the
            // screen with a toast and no result is set.
            ToastUtil.showShort(this, "请输入正确的金额");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("price", price);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

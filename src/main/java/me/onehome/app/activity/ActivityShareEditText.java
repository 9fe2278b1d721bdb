/*
 * Shows a reusable text editor that a caller opens for a result. The static starter packs the
 * title, the button label, the line limits, the character limit and the initial text into the
 * Intent, and init reads them back onto the views once the layout exists. The screen ends with
 * RESULT_CANCELED from the back arrow or system back, or with RESULT_OK carrying the edited text
 * under EDIT_TEXT_INPUT_STR. The class that is actually launched is the generated
 * ActivityShareEditText_.
 */
package me.onehome.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.common.limitededittext.LimitedEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_share_edit_text)
public class ActivityShareEditText extends ActivityBase{
    @ViewById
    LimitedEditText content_edt;
    @ViewById
    TextView tv_title;
    @ViewById
    TextView tv_submit;
    @ViewById
    TextView word_count_tv;

    /**
     * Key for the result extra; the caller reads the edited text from the returned Intent under
     * this key.
     */
    public final static String EDIT_TEXT_INPUT_STR = "strOutput";

    public static void startShareEditText(Activity ac, int requestCode, String preValue,
                                          String textTitle, String textOp, int lineDefault, int lineMax, int charMax) {
        Intent intent = new Intent(ac, ActivityShareEditText_.class);
        intent.putExtra("textTitle", textTitle);
        intent.putExtra("textOp", textOp);
        intent.putExtra("lineDefault", lineDefault);
        intent.putExtra("lineMax", lineMax);
        intent.putExtra("charMax", charMax);
        intent.putExtra("preValue", preValue);
        ac.startActivityForResult(intent, requestCode);
    }


    @Click
    void backtrack() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @AfterViews
    void init() {
        Intent intent = getIntent();
        tv_title.setText(intent.getStringExtra("textTitle"));
        tv_submit.setText(intent.getStringExtra("textOp"));
        // Defaults apply when an extra is absent: 5 minimum lines, 20 maximum lines and a limit of
        // 150.
        content_edt.setMinLines(intent.getIntExtra("lineDefault", 5));
        content_edt.setMaxLines(intent.getIntExtra("lineMax", 20));
        content_edt.setMaxEms(intent.getIntExtra("charMax", 150));
        content_edt.setText(intent.getStringExtra("preValue"));

        int charMax = intent.getIntExtra("charMax", 150);
        // A charMax of 0 hides the counter view and sets no count limit. Any other value, such as
        // 150, goes to setLimitCount.
        if (charMax == 0) {
            word_count_tv.setVisibility(View.GONE);
        } else {
            content_edt.setLimitCount(charMax);
        }
        content_edt.requestFocus();
    }

    @Click
    void tv_submit() {
        Intent intent = new Intent();
        // The text is read at submit time, so the result is whatever the field holds then,
        // including an empty string.
        intent.putExtra(EDIT_TEXT_INPUT_STR, content_edt.getEditableText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

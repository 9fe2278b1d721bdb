/*
 * An EditText that, once setLimitCount is given a positive value, refuses input past that many
 * characters and, after every text change, writes "typed/limit" into the word_count_tv view found
 * under the same root view. Until a positive limit is set, the counter view is left alone.
 */
package me.onehome.app.common.limitededittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.onehome.app.R;

/**
 * EditText whose length can be capped with setLimitCount. Once capped, it keeps the counter view
 * R.id.word_count_tv of the same screen showing "typed/limit".
 */
public class LimitedEditText extends EditText {

	/**
	 * Zero until setLimitCount is called; showCount does nothing while it is zero or negative.
	 */
	private int limitCount;

	public LimitedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The watcher fires after every edit, including setText calls, so the counter follows both
		// typing and changes made in code.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCount();
			}
		});
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
		// This replaces any filters set earlier, for example from XML. With a limit of 20, pasting
		// 30 characters keeps only what fits.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(limitCount) });
		showCount();
	}

	private void showCount() {
		if (limitCount <= 0) {
			return;
		}
		// The lookup starts at the root view, so the counter can sit anywhere in the same window.
		// If it is missing or not a TextView, nothing is shown.
		View counter = getRootView().findViewById(R.id.word_count_tv);
		if (counter instanceof TextView) {
			((TextView) counter).setText(length() + "/" + limitCount);
		}
	}
}

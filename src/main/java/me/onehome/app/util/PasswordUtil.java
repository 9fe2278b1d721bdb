/*
 * Strips every character outside printable ASCII 0x21 to 0x7E from a password field as it is
 * edited.
 */
package me.onehome.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PasswordUtil {

	/**
	 * 密码输入框: 去掉密码不能包含的字符 (只保留可见的 ASCII 字符)
	 */
	public static class PasswordEditTextTextChangedListener implements TextWatcher {
		private EditText editText;

		public PasswordEditTextTextChangedListener(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// Removes spaces, control characters and anything non-ASCII: typing "ab c中" leaves
			// "abc".
			String clean = text.replaceAll("[^\\x21-\\x7E]", "");
			// setText calls this watcher again. The new text then equals its cleaned form, which
			// ends the loop, and the caret is put at the end.
			if (!clean.equals(text)) {
				editText.setText(clean);
				editText.setSelection(clean.length());
			}
		}
	}
}

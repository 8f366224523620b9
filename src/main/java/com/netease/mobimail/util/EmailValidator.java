/*
 * Validator for AutoCompleteTextView: text counts as valid when Rfc822Tokenizer finds at least one
 * token, and fixText replaces invalid text with an empty string; isEmailValid is a separate full
 * match against EmailPatterns.EMAIL_PATTERN.
 */
package com.netease.mobimail.util;

import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView;

public class EmailValidator implements AutoCompleteTextView.Validator {
	
	@Override
	public CharSequence fixText(CharSequence text) {
		return "";
	}
	
	@Override
	public boolean isValid(CharSequence text) {
		return Rfc822Tokenizer.tokenize(text).length > 0;
	}
	
	public boolean isEmailValid(final CharSequence email) {
		return EmailPatterns.EMAIL_PATTERN.matcher(email).matches();
	}
}

/*
 * Emulates a placeholder for ICBCHintEditText by keeping the hint as the field's real text. On
 * focus it clears text equal to the hint and switches to the input colour. In password mode it
 * also restores masked input and asks for the soft keyboard. On losing focus, an empty field gets
 * the hint back in placeholder colour with plain-text input, so the hint is not masked.
 */
package com.icbc.echannel.view;

import android.view.View;

import com.icbc.echannel.R;

final class HintFocusListener implements android.view.View.OnFocusChangeListener {

	final ICBCHintEditText editText;
	
	HintFocusListener(ICBCHintEditText editText) {
	this.editText = editText;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
		    if (editText.getText().toString().equals(editText.getHint().toString())) {
			editText.setText("");
			editText.setTextColor(com.icbc.echannel.application.ICBCApplication.getInstance().getResources().getColor(R.color.icbcinputblue));
			if(editText.passwordMode){
				editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
				android.view.inputmethod.InputMethodManager inputManager = (android.view.inputmethod.InputMethodManager)editText.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
	    			inputManager.showSoftInput(v, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
			}
		    }
		} else {
		    // Text the user typed that is identical to the hint is treated the same as an empty
		    // field.
		    if ((editText.getText().toString().equals("")) || (editText.getText().toString().equals(editText.getHint().toString()))) {
			editText.setText(editText.getHint().toString());
			editText.setTextColor(com.icbc.echannel.application.ICBCApplication.getInstance().getResources().getColor(R.color.icbcplaceholder));
			if(editText.passwordMode){
				editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
			}
		    } else {
			editText.setTextColor(com.icbc.echannel.application.ICBCApplication.getInstance().getResources().getColor(R.color.icbcinputblue));
		    }
		}
	    }
}

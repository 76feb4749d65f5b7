/*
 * EditText that shows its hint as real placeholder-coloured text and lets HintFocusListener swap
 * it out on focus changes.
 */
package com.icbc.echannel.view;

import android.text.InputType;

import com.icbc.echannel.R;

public class ICBCHintEditText extends android.widget.EditText {
	
	boolean passwordMode;
	
    public ICBCHintEditText(android.content.Context context, android.util.AttributeSet attrs) {
	super(context, attrs);
	
	// Requires a hint from the layout, since getHint() is dereferenced here.
	setText(getHint().toString());
	setTextColor(com.icbc.echannel.application.ICBCApplication.getInstance().getResources().getColor(R.color.icbcplaceholder));
	
	// Only an input type of exactly text plus password counts. It is switched to plain text so the
	// placeholder is readable, and passwordMode lets the listener restore masking later.
	if(getInputType()==(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD))
	{
		passwordMode=true;
		setInputType(InputType.TYPE_CLASS_TEXT);
	}
	setOnFocusChangeListener(new HintFocusListener(this));
    }
}

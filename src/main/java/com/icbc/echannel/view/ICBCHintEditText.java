package com.icbc.echannel.view;

import android.widget.EditText;

import com.icbc.echannel.R;

public class ICBCHintEditText extends android.widget.EditText {
	
	EditText editText = ICBCHintEditText.this;
	
	boolean passwordMode;
	
    public ICBCHintEditText(android.content.Context context, android.util.AttributeSet attrs) {
	super(context, attrs);
	
	// Shows the hint as real text in the placeholder color. The field needs a hint, since
	// getHint() is dereferenced.
	editText.setText(editText.getHint().toString());
	editText.setTextColor(com.icbc.echannel.application.ICBCApplication.getInstance().getResources().getColor(R.color.icbcplaceholder));
	
	// Switched to plain text so the hint is readable. passwordMode lets HintFocusListener set the
	// password variation back.
	if((editText.getInputType()==129))
	{
		passwordMode=true;
		editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
	}
	setOnFocusChangeListener(new HintFocusListener(this));
    }
}

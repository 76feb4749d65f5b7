/*
 * Vertical strip of 27 index characters, a leading 热 followed by A to Z, drawn in equal slots over
 * the view's height. A touch or drag maps the y position to a slot, shows that character in the
 * floating hint, and scrolls the list to the position the adapter's SectionIndexer returns. Any
 * other action hides the hint, and lifting the finger also clears the highlight background.
 */
package com.icbc.echannel.view;

import android.view.View;

import com.icbc.echannel.R;

public final class SectionIndexBar extends android.view.View {

	private android.widget.SectionIndexer indexer = null;
	private android.widget.ListView listView;
	private android.widget.TextView positionHint;
	final ICBCGroupIndexListView owner;
	private int textColor = 0xFF858C94;

	public SectionIndexBar(ICBCGroupIndexListView owner, android.content.Context context) {
		super(context);
		this.owner=owner;
	}

	public final void setListView(android.widget.ListView view) {
		listView = view;
		// The adapter must implement SectionIndexer or this cast throws; a null adapter leaves
		// indexer null until onTouchEvent reads it again.
		indexer = (android.widget.SectionIndexer) view.getAdapter();
	}

	public final void setPositionHintView(android.widget.TextView view) {
		positionHint = view;
	}

	private char[] indexLetters = { '热', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	@android.annotation.SuppressLint("DrawAllocation")
	@Override
	protected final void onDraw(android.graphics.Canvas canvas) {
		android.graphics.Paint paint = new android.graphics.Paint();
		paint.setColor(textColor);
		paint.setTextSize(20);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		paint.setTextAlign(android.graphics.Paint.Align.CENTER);
		float widthCenter = getMeasuredWidth() / 2;
		if (indexLetters.length > 0) {
			// Example: a measured height of 540 gives 20 per slot, so the character at index i is
			// drawn with its baseline at (i + 1) * 20.
			float height = getMeasuredHeight() / indexLetters.length;
			for (int i = 0; i < indexLetters.length; i++) {
				canvas.drawText(String.valueOf(indexLetters[i]), widthCenter, (i + 1) * height, paint);
			}
		}
		invalidate();
		super.onDraw(canvas);
	}

	@Override
	public final boolean onTouchEvent(android.view.MotionEvent event) {
		super.onTouchEvent(event);
		int y = (int) event.getY();
		// Example: with a height of 540 each slot is 20 pixels, so y = 65 gives idx 3, 'C'.
		// Dragging past either end is clamped to the first or last slot below.
		int idx = y / (getMeasuredHeight() / indexLetters.length);
		if (idx >= indexLetters.length) {
			idx = indexLetters.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}
		if (event.getAction() == android.view.MotionEvent.ACTION_DOWN || event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
			setBackgroundResource(R.drawable.scrollbar_bg);
			positionHint.setVisibility(View.VISIBLE);
			positionHint.setText(String.valueOf(indexLetters[idx]));
			positionHint.setTextSize(34);
			// Read lazily in case setListView ran before the list had an adapter.
			if (indexer == null) {
				indexer = (android.widget.SectionIndexer) listView.getAdapter();
			}
			// The character itself, widened to its char code, is passed as the section, so the
			// indexer must map character codes rather than slot indices. A result of -1 leaves the
			// list where it is.
			int position = indexer.getPositionForSection(indexLetters[idx]);
			if (position == -1) {
				return true;
			}
			listView.setSelection(position);
		} else {
			positionHint.setVisibility(View.INVISIBLE);
		}
		if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
			setBackgroundColor(owner.context.getResources().getColor(R.color.transparent));
		}
		// Every event is consumed, so the bar keeps receiving the rest of the gesture.
		return true;
	}
}

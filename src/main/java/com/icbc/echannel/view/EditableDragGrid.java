/*
 * Drag-and-drop grid whose click and long-press handling can be switched off from outside;
 * PagedScrollView toggles both flags.
 */
package com.icbc.echannel.view;

import android.content.Context;
import android.view.View;

import ca.laplanete.mobile.pageddragdropgrid.DragDropGrid;

/**
 * 自定义可拖拽宫格view。
 * 
 * 
 */
public final class EditableDragGrid extends DragDropGrid {

	/**
	 * Off by default, so long presses are ignored until PagedScrollView enables them.
	 */
	private boolean longPressEnabled = false;

	private boolean clickEnabled = true;

	@Override
	public final void a(View view) {
		if (clickEnabled) {
			super.a(view);
		}
	}

	public final void setLongPressEnabled(boolean longPressEnabledParam) {
		this.longPressEnabled = longPressEnabledParam;
	}

	public final void setClickEnabled(boolean clickEnabledParam) {
		this.clickEnabled = clickEnabledParam;
	}

	@Override
	public final boolean onLongClick(View view) {
		// Returning false leaves the long click unconsumed, so Android treats it as unhandled.
		if (longPressEnabled) {
			return super.onLongClick(view);
		} else {
			return false;
		}

	}

	/**
	 * 构造器。
	 * 
	 * @param context
	 *            程序当前上下文
	 */
	public EditableDragGrid(Context context) {
		super(context);
	}

}

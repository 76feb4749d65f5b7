/*
 * Vertical ScrollView that wraps one EditableDragGrid and implements the grid library's h
 * interface. It passes both itself and the drag listener to the grid's a methods. The setters
 * forward click and long-press switches to the grid. d and e toggle whether ancestors may
 * intercept touches, h reports the scroll offset, and i reports a cached height.
 */
package com.icbc.echannel.view;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * 自定义可分页可排序可编辑WrapperView。
 * 
 * 
 */
public final class PagedScrollView extends ScrollView implements
		ca.laplanete.mobile.pageddragdropgrid.h {

	private ca.laplanete.mobile.pageddragdropgrid.f pageListener;
	private ca.laplanete.mobile.pageddragdropgrid.j gridListener;
	private OnClickListener clickListener;

	/**
	 * 宫格view。
	 */
	private EditableDragGrid gridView;

	/**
	 * Static, so the first non-zero value computed by i() is shared by every instance for the life
	 * of the process.
	 */
	private static int scrollHeightCache = 0;

	/**
	 * 设置ItemClickListener。
	 * 
	 * @param onClickListenerParam
	 *            OnClickListener
	 */
	public final void setItemClickListener(OnClickListener onClickListenerParam) {
		this.clickListener = onClickListenerParam;
		// Also applied to the grid here, because the constructor could only hand it the still-null
		// field.
		this.gridView.setOnClickListener(clickListener);

	}

	@Override
	public final void a() {
	}

	/*
	 * 设置pageListener。
	 * 
	 * @param pageListenerParam pageListener
	 */
	public final void setPageListener(
			ca.laplanete.mobile.pageddragdropgrid.f pageListenerParam) {
		this.pageListener = pageListenerParam;
	}

	/**
	 * 设置长按事件是否生效。
	 * 
	 * @param longPressEnabled
	 *            boolean
	 */
	public final void setLongPressEnabled(boolean longPressEnabled) {
		gridView.setLongPressEnabled(longPressEnabled);
	}

	/**
	 * 处理长按
	 * 
	 * @param view
	 *            当前view
	 * @return boolean
	 */
	public final boolean handleLongClick(View view) {
		return gridView.onLongClick(view);
	}

	@Override
	public final void b() {
	}

	/**
	 * 设置点击事件是否生效。
	 * 
	 * @param clickEnabled
	 *            点击事件是否生效
	 */
	public final void setClickEnabled(boolean clickEnabled) {
		gridView.setClickEnabled(clickEnabled);
	}

	@Override
	public final int c() {
		return 0;
	}

	@Override
	public final void d() {

		// Passing false lets ancestors intercept touches again, while e() blocks them.
		// pageListener must be set through setPageListener before d() runs.
		this.requestDisallowInterceptTouchEvent(false);
		pageListener.a();
	}

	@Override
	public final void e() {
		this.requestDisallowInterceptTouchEvent(true);

	}

	@Override
	public final boolean f() {

		return false;
	}

	@Override
	public final boolean g() {

		return false;
	}

	@Override
	public final int h() {

		return this.computeVerticalScrollOffset();
	}

	@Override
	public final int i() {

		// Example: a height of 800 caches 750. A height of 50 or less yields 0, which is not
		// cached, so a later call measures again.
		if (scrollHeightCache == 0) {
			scrollHeightCache = this.getHeight() - 50 > 0 ? this.getHeight()
					- 50 : 0;
		}
		return scrollHeightCache;
	}

	/**
	 * Constructor.
	 * 
	 */
	public PagedScrollView(Context context,
			ca.laplanete.mobile.pageddragdropgrid.j dragListener) {
		super(context);
		this.gridListener = dragListener;
		gridView = new EditableDragGrid(getContext());
		this.setVerticalScrollBarEnabled(false);
		gridView.setOnClickListener(clickListener);
		// set the listeners so we deal with drag and drops
		gridView.a(this.gridListener);
		gridView.a((ca.laplanete.mobile.pageddragdropgrid.h) this);
		this.addView(gridView);
	}
}

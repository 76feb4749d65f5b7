package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu view: a FrameLayout put in place of an
 * activity's content view that holds that content and a menu beside it. Toggling shows the menu
 * on its side and pushes the content aside, leaving a strip of the content (the offset) in view;
 * while open, a shadow lies at the content's edge, the strip is dimmed by the fade degree and the
 * menu is drawn through the canvas transformer. There is no slide animation: the menu is either
 * shut or fully open. The touch modes decide which gestures open and close it.
 */
public class SlidingMenu extends FrameLayout {

	// 触摸模式：边缘、全屏、无
	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int TOUCHMODE_NONE = 2;
	// 菜单在右侧（0 为左侧）
	private static final int RIGHT = 1;

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private final int edgeSize;

	private int side = 0;
	// 菜单关闭时内容区的手势 / 菜单打开时露出的内容条的手势
	private int aboveTouchMode = TOUCHMODE_MARGIN;
	private int behindTouchMode = TOUCHMODE_MARGIN;
	private int offset;
	private int shadowWidth;
	private Drawable shadow;
	private float fade;
	private k transformer;
	private boolean showing;
	private boolean tracking;
	private float downX;

	public SlidingMenu(Activity activity) {
		super(activity);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		edgeSize = (int) (48 * getResources().getDisplayMetrics().density);
		menuFrame = new FrameLayout(activity);
		menuFrame.setVisibility(GONE);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentFrame = new FrameLayout(activity);
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 挂到 activity 的内容视图上：原有内容移入本视图，本视图成为内容视图的唯一子视图。
	 * 调用方用的是 1（只滑动内容区，标题栏不动）；本替身总是这样挂。
	 */
	public void a(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			contentFrame.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 菜单所在的一侧：0 左，1 右 */
	public void a(int menuSide) {
		// Any value but 1 puts the menu on the left, so the library's mode 2, a menu on each side,
		// gives only a left menu here.
		side = menuSide;
		placeMenu();
	}

	/** 菜单关闭时：边缘模式从菜单一侧边缘、全屏模式从任意处向打开方向滑动即打开；无则不响应 */
	public void c(int touchMode) {
		aboveTouchMode = touchMode;
	}

	/** 菜单打开时：点按露出的内容条即关闭（边缘、全屏模式）；无则不响应 */
	public void d(int touchMode) {
		behindTouchMode = touchMode;
	}

	/** 菜单打开时仍露出的内容宽度（像素） */
	public void b(int offsetPixels) {
		offset = offsetPixels;
		placeMenu();
	}

	public void f(int shadowWidthPixels) {
		shadowWidth = shadowWidthPixels;
		invalidate();
	}

	public void e(int shadowDrawableRes) {
		shadow = getResources().getDrawable(shadowDrawableRes);
		invalidate();
	}

	/** 菜单打开时露出的内容条变暗的程度，0 到 1 */
	public void a(float fadeDegree) {
		fade = fadeDegree;
		invalidate();
	}

	/** 菜单视图 */
	public void a(View menu) {
		menuFrame.removeAllViews();
		menuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void a(k canvasTransformer) {
		transformer = canvasTransformer;
		invalidate();
	}

	/** 打开或关闭菜单 */
	public void f() {
		showing = !showing;
		menuFrame.setVisibility(showing ? VISIBLE : GONE);
		pushContent();
		invalidate();
	}

	private void placeMenu() {
		LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
		params.gravity = side == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		params.leftMargin = side == RIGHT ? offset : 0;
		params.rightMargin = side == RIGHT ? 0 : offset;
		menuFrame.setLayoutParams(params);
		pushContent();
	}

	private int menuWidth() {
		return Math.max(getWidth() - offset, 0);
	}

	// 菜单打开时内容让到另一侧
	private void pushContent() {
		contentFrame.setTranslationX(showing ? (side == RIGHT ? -menuWidth() : menuWidth()) : 0);
	}

	// 菜单打开时露出的内容条的左右边界
	private int stripLeft() {
		return side == RIGHT ? 0 : menuWidth();
	}

	private int stripRight() {
		return side == RIGHT ? offset : getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		pushContent();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child != menuFrame || transformer == null)
			return super.drawChild(canvas, child, drawingTime);
		canvas.save();
		// Only 0 or 1 reaches the transformer because the menu never slides; the library also
		// hands it the fractions in between while the menu moves.
		transformer.a(canvas, showing ? 1f : 0f);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return more;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!showing)
			return;
		// 阴影落在菜单一侧、紧贴内容的边
		if (shadow != null && shadowWidth > 0) {
			int edge = side == RIGHT ? stripRight() : stripLeft();
			int from = side == RIGHT ? edge : edge - shadowWidth;
			shadow.setBounds(from, 0, from + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
		if (fade > 0) {
			fadePaint.setColor(Color.argb((int) (fade * 255), 0, 0, 0));
			canvas.drawRect(stripLeft(), 0, stripRight(), getHeight(), fadePaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return gesture(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gesture(ev);
		return tracking;
	}

	/**
	 * 开合手势，返回真时本视图接管这次触摸：菜单关闭时按 c() 的模式向打开方向滑动即打开；
	 * 菜单打开时按 d() 的模式点按露出的内容条即关闭（内容条不再接收触摸）。
	 */
	private boolean gesture(MotionEvent ev) {
		float x = ev.getX();
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = x;
			boolean onStrip = x >= stripLeft() && x < stripRight();
			boolean atEdge = side == RIGHT ? x > getWidth() - edgeSize : x < edgeSize;
			if (showing)
				tracking = behindTouchMode != TOUCHMODE_NONE && onStrip;
			else
				tracking = aboveTouchMode == TOUCHMODE_FULLSCREEN || (aboveTouchMode == TOUCHMODE_MARGIN && atEdge);
			return showing && tracking;
		}
		if (!tracking)
			return false;
		// A swipe past the touch slop opens the menu at once, where the library lets the menu
		// follow the finger and settle open or shut on release.
		if (action == MotionEvent.ACTION_MOVE && !showing && (side == RIGHT ? downX - x : x - downX) > touchSlop) {
			tracking = false;
			f();
			return true;
		}
		if (action == MotionEvent.ACTION_UP && showing)
			f();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			tracking = false;
		return false;
	}
}

package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ViewPagerIndicator library's CirclePageIndicator: a row of dots under a
 * ViewPager, one a page, the current page's dot filled and the others drawn as rings. It follows
 * the pager's page changes.
 */
public class CirclePageIndicator extends View {

	private static final int DOT_COLOR = 0xFF666666;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager pager;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius and color are fixed; the library reads them from attrs.
		radius = 4 * getResources().getDisplayMetrics().density;
		paint.setColor(DOT_COLOR);
		paint.setStrokeWidth(radius / 4);
	}

	/** 绑定分页视图：按其页数画点，并随其翻页 */
	public void a(ViewPager viewPager) {
		pager = viewPager;
		current = viewPager.getCurrentItem();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				invalidate();
			}

			// Scroll progress is ignored, so the filled dot jumps, where the library slides it
			// unless snap is set.
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		requestLayout();
		invalidate();
	}

	private int pageCount() {
		return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 每个点占 3 个半径宽（直径加一个半径的间隔）
		int width = (int) (pageCount() * radius * 3 + radius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (radius * 3) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = pageCount();
		float step = radius * 3;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * step) / 2 + step / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++, x += step) {
			paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x, y, radius, paint);
		}
	}
}

package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the PagedDragDropGrid library's grid view: lays out the adapter's item views in its
 * columns, one row height each, and hands item clicks to its own OnClickListener with the item
 * view. A long press on an item starts a drag: the item follows the finger, passing over another
 * item swaps the two (through the adapter), and a deletable item released in the delete zone (the
 * band below the container's visible height) is deleted (through the adapter), fading while it is
 * there. The container is told when a drag starts and ends.
 */
public class DragDropGrid extends ViewGroup implements View.OnLongClickListener {

	private final List<View> items = new ArrayList<View>();
	private j adapter;
	private h container;
	private OnClickListener itemClickListener;
	private View dragged;
	private float touchX;
	private float touchY;

	public DragDropGrid(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
	}

	/** 设置适配器并按其生成各项视图 */
	public void a(j gridAdapter) {
		adapter = gridAdapter;
		removeAllViews();
		items.clear();
		for (int i = 0; i < adapter.c(); i++) {
			View item = adapter.a(i);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					a(v);
				}
			});
			items.add(item);
			addView(item);
		}
	}

	public void a(h gridContainer) {
		container = gridContainer;
	}

	/** 某项被点击：交给本宫格的 OnClickListener，参数为该项视图 */
	public void a(View item) {
		if (itemClickListener != null)
			itemClickListener.onClick(item);
	}

	/** 本宫格的 OnClickListener 只接收各项的点击（见 a(View)），宫格空白处不响应 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	/** 长按某项开始拖动 */
	@Override
	public boolean onLongClick(View item) {
		if (!items.contains(item))
			return false;
		dragged = item;
		container.e();
		requestLayout();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		if (dragged == null)
			return super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		int from = items.indexOf(dragged);
		if (action == MotionEvent.ACTION_MOVE) {
			int to = cellAt(touchX, touchY);
			if (to >= 0 && to != from) {
				adapter.a(from, to);
				Collections.swap(items, from, to);
				from = to;
			}
			dragged.setAlpha(deletable(from) ? 0.4f : 1f);
			requestLayout();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 结束这次触摸：拖动的项不再处于按下状态
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			dragged.setAlpha(1f);
			if (action == MotionEvent.ACTION_UP && deletable(from)) {
				adapter.b(from);
				items.remove(from);
				removeView(dragged);
			}
			dragged = null;
			requestLayout();
			container.d();
		}
		return true;
	}

	// 拖动的项可删除且手指在删除区内
	private boolean deletable(int index) {
		return touchY >= container.h() + container.i() && adapter.c(index);
	}

	// 坐标所在格子的序号，不在任何项上时为 -1
	private int cellAt(float x, float y) {
		int columns = adapter.d();
		int column = (int) (x / (getWidth() / columns));
		int index = (int) (y / adapter.f()) * columns + column;
		return x < 0 || y < 0 || column >= columns || index >= items.size() ? -1 : index;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int rowHeight = adapter.f();
		for (View item : items)
			item.measure(MeasureSpec.makeMeasureSpec(width / adapter.d(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
		// 至少占满一页的行数
		setMeasuredDimension(width, Math.max(adapter.a(), adapter.b() * adapter.e()) * rowHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = adapter.d();
		int cellWidth = (r - l) / columns;
		int rowHeight = adapter.f();
		for (int i = 0; i < items.size(); i++) {
			View item = items.get(i);
			int x = (i % columns) * cellWidth;
			int y = (i / columns) * rowHeight;
			// 拖动的项以手指为中心
			if (item == dragged) {
				x = (int) touchX - cellWidth / 2;
				y = (int) touchY - rowHeight / 2;
			}
			item.layout(x, y, x + cellWidth, y + rowHeight);
		}
	}

	// 拖动的项最后画，浮在其他项之上
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int last = indexOfChild(dragged);
		if (last < 0)
			return i;
		return i == childCount - 1 ? last : (i < last ? i : i + 1);
	}
}

package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

/**
 * Stand-in for the PagedDragDropGrid library's adapter interface: what a DragDropGrid shows (the
 * items' views, laid out in rows of a given column count and row height) and how the items' owner
 * swaps and deletes them.
 */
public interface j {

	/** 行数 */
	int a();

	/** 页数 */
	int b();

	/** 项数 */
	int c();

	/** 列数 */
	int d();

	/** 每页的行数 */
	int e();

	/** 行高（像素） */
	int f();

	/** 第 index 项的视图 */
	View a(int index);

	/** 删除第 index 项 */
	void b(int index);

	/** 交换两项 */
	void a(int from, int to);

	/** 第 index 项能否删除 */
	boolean c(int index);
}

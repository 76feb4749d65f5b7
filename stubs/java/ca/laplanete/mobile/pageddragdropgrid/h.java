package ca.laplanete.mobile.pageddragdropgrid;

/**
 * Stand-in for the PagedDragDropGrid library's container interface: the scrolling view that holds
 * a DragDropGrid. The grid tells it when a drag starts and ends, and reads its scroll position and
 * visible height to find the delete zone (the band below that height). The page members serve
 * containers that flip pages; the one-page grid here does not call them.
 */
public interface h {

	/** 翻到下一页 */
	void a();

	/** 翻到上一页 */
	void b();

	/** 当前页 */
	int c();

	/** 拖动结束 */
	void d();

	/** 拖动开始 */
	void e();

	/** 能否翻到下一页 */
	boolean f();

	/** 能否翻到上一页 */
	boolean g();

	/** 当前滚动位置（像素） */
	int h();

	/** 可视区域中删除区以上的高度（像素） */
	int i();
}

package ca.laplanete.mobile.pageddragdropgrid;

/**
 * Stand-in for the PagedDragDropGrid library's page listener: told by the grid's container when a
 * drag has ended, so the items' new order can be kept.
 */
public interface f {

	void a();
}

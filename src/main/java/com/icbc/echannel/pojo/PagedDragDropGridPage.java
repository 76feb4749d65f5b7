/*
 * Keeps the ordered menu items of one page of a drag-and-drop grid and lets callers append items,
 * remove them by index and swap their positions. Index arguments outside the list raise
 * IndexOutOfBoundsException.
 */
package com.icbc.echannel.pojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PagedDragDropGridPage {

   private List<MenuEntity> items = new ArrayList<MenuEntity>();

   public PagedDragDropGridPage() {
   }

   public void addItem(MenuEntity item){
	   items.add(item);
   }
   /**
    * 删除一项
    * @param index
    */
   public void deleteItem(int index){
	   items.remove(index);
   }
   
   /**
    * Returns the live list, so changes made through it act on this page directly.
    */
   public List<MenuEntity> getItems() {
      return items;
   }

	/**
	 * Returns the entry that was at index after removing it; later items shift down by one.
	 */
	public MenuEntity removeItem(int index){
		MenuEntity menuEntity = items.get(index);
		items.remove(index);
		return menuEntity;
	}

   public void setItems(List<MenuEntity> items) {
      this.items = items;
   }
   
   public void swapItems(int from, int to){
	   Collections.swap(items, from, to);
   }
}

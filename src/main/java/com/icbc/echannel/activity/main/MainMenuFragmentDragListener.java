/*
 * In a(), the fragment's current menu list is put into the menu cache under the page's type key,
 * and the cache is then saved.
 */
package com.icbc.echannel.activity.main;

import com.icbc.echannel.service.ICBCAllMenuService;

final class MainMenuFragmentDragListener implements ca.laplanete.mobile.pageddragdropgrid.f {
	MainMenuFragmentDragListener(MainMenuFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ca.laplanete.mobile.pageddragdropgrid.f#a()
	 */
	@Override
	public final void a() {
		// The key is the same type string that onCreateView used to load the visible menus.
		ICBCAllMenuService.getMenuCache().put(fragment.pagerEntity.getType().toString(), fragment.menuEntities);
		ICBCAllMenuService.saveMenuCache();
	}

	private final MainMenuFragment fragment;
}

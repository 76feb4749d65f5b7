/*
 * Return-button handler for deeper submenus: it reloads, in the same activity, the list whose id
 * is the stored grandparent's parent id.
 */
package com.icbc.echannel.activity.main;

import android.view.View;

import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.service.ICBCAllMenuService.MenuType;

final class SubMenuParentClick implements View.OnClickListener {
	SubMenuParentClick(SubMenuActivity activity, MenuEntity entity) {
		this.activity = activity;
		this.entity = entity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View view) {
		try {
			String parentId = this.entity.getParentId();
			// A mainmenu_ prefix is cut after the first underscore, so mainmenu_abc becomes abc,
			// and the result is loaded as a plain submenu.
			if (parentId.startsWith("mainmenu_"))
				parentId = parentId.substring(parentId.indexOf("_") + 1);

			activity.loadMenu(parentId, MenuType.submenu);
		} catch (Exception ex) {
			System.out.println(ex);
			activity.thisActivity.finish();
		}
	}

	private final SubMenuActivity activity;
	private final MenuEntity entity;
}

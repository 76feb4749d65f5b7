/*
 * Handles taps on submenu buttons: each button's tag holds the MenuEntity set when SubMenuActivity
 * built it, and that entity is handed to the activity's navigation service.
 */
package com.icbc.echannel.activity.main;

import android.view.View;

import com.icbc.echannel.pojo.MenuEntity;

final class SubMenuItemClick implements br.com.dina.ui.widget.b {
	SubMenuItemClick(SubMenuActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.dina.ui.widget.b#a(android.view.View)
	 */
	@Override
	public final void a(View button) {
		MenuEntity entity = (MenuEntity) button.getTag();
		activity.navigationService.navigate(entity);
	}

	private final SubMenuActivity activity;
}

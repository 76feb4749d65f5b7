/*
 * Handles a tap on a home-grid icon: the view's tag holds its MenuEntity, which is passed to the
 * hosting activity's navigation service.
 */
package com.icbc.echannel.activity.main;

import android.view.View;

import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.pojo.MenuEntity;

final class MainMenuFragmentClick implements View.OnClickListener {
	MainMenuFragmentClick(MainMenuFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View view) {
		// The host must be a BaseActivity and the tapped view must carry a MenuEntity tag, or a
		// cast throws ClassCastException.
		BaseActivity activity = (BaseActivity) fragment.getActivity();
		MenuEntity entity = (MenuEntity) view.getTag();
		activity.navigationService.navigate(entity);
	}

	private final MainMenuFragment fragment;
}

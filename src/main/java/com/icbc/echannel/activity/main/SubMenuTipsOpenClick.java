/*
 * Opens the tips screen for the submenu entry behind the tapped view, using a push-up transition.
 */
package com.icbc.echannel.activity.main;

import android.content.Intent;
import android.view.View;

import com.icbc.echannel.R;
import com.icbc.echannel.pojo.MenuEntity;

final class SubMenuTipsOpenClick implements View.OnClickListener {
	SubMenuTipsOpenClick(SubMenuActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View view) {
		// The tapped view's tag must hold a MenuEntity, or the cast fails.
		MenuEntity entity = (MenuEntity) view.getTag();

		Intent i = new Intent(activity.thisActivity, SubMenuTipsActivity.class);
		// The keys strTitle and strTips must match the ones SubMenuTipsActivity reads.
		i.putExtra("strTitle", entity.getName());
		i.putExtra("strTips", entity.getTips());
		activity.thisActivity.startActivity(i);
		// The push-up animations apply to this transition because they are set right after
		// startActivity.
		activity.thisActivity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	private final SubMenuActivity activity;
}

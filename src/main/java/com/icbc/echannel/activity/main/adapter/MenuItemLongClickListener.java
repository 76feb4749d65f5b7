/*
 * Forwards an icon's long press to the adapter's PagedScrollView and returns its result as the
 * consumed flag.
 */
package com.icbc.echannel.activity.main.adapter;

import android.view.View;

final class MenuItemLongClickListener implements View.OnLongClickListener {
    final MainMenuGridAdapter adapter;

    MenuItemLongClickListener(MainMenuGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        return adapter.listener.handleLongClick(v);
    }
}

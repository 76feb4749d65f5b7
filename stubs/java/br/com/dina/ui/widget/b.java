package br.com.dina.ui.widget;

import android.view.View;

/**
 * Stand-in for the UITableView library's button click callback: told which UIButton was pressed.
 */
public interface b {

	void a(View button);
}

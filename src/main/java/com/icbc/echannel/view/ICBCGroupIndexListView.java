/*
 * A list with an alphabetical index bar along its right edge. init stacks a full-size ListView and
 * an 18dp-wide SectionIndexBar in this FrameLayout. It also adds a floating TextView as a separate
 * window through WindowManager to act as the letter hint, which the bar shows and updates while it
 * is touched. setAdapter wires the adapter into both the list and the bar, and the hint window is
 * removed when this view detaches.
 */
package com.icbc.echannel.view;

import android.content.Context;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.icbc.echannel.R;

public class ICBCGroupIndexListView extends android.widget.FrameLayout {
	
	
	private android.widget.ListView listView;
	private SectionIndexBar indexBar;
	private android.view.WindowManager windowManager;
	private TextView positionHint;
	/**
	 * Kept for init, which runs from every constructor, and read by SectionIndexBar to load
	 * resources.
	 */
	android.content.Context context;
	
	
	public ICBCGroupIndexListView(android.content.Context ctx) {
		super(ctx);
		context = ctx;
		init();
	}

	public ICBCGroupIndexListView(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ICBCGroupIndexListView(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		listView = new android.widget.ListView(context);
		listView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(android.view.WindowManager.LayoutParams.MATCH_PARENT,android.view.WindowManager.LayoutParams.MATCH_PARENT));
		listView.setDivider(null);
		
		indexBar = new SectionIndexBar(this, context);
		// dip2pixel converts dp to pixels, so the bar is 18dp wide and spans the full height, with
		// 5dp margins on the right, top and bottom.
		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(AQUtility.dip2pixel(context, 18), android.view.WindowManager.LayoutParams.MATCH_PARENT);
		
		params.gravity=android.view.Gravity.RIGHT|android.view.Gravity.CENTER_VERTICAL;
		params.rightMargin=AQUtility.dip2pixel(context, 5);
		params.topMargin=AQUtility.dip2pixel(context, 5);
		params.bottomMargin=AQUtility.dip2pixel(context, 5);
		indexBar.setLayoutParams(params);
		
		positionHint = (TextView)android.view.LayoutInflater.from(context).inflate(R.layout.view_groupindexlist_position, null);
		
		positionHint.setVisibility(android.view.View.INVISIBLE);

		windowManager = (android.view.WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

		// The hint window is neither focusable nor touchable, so it never takes input away from
		// the window beneath it.
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
				android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				android.graphics.PixelFormat.TRANSLUCENT);
		
		// Added at construction time and starts INVISIBLE; it becomes visible only while the index
		// bar is touched.
		windowManager.addView(positionHint, lp);
		indexBar.setPositionHintView(positionHint);
		
		addView(listView);
		addView(indexBar);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// the hint window goes with this view
		windowManager.removeView(positionHint);
	}

	public final void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public final void setAdapter(android.widget.BaseAdapter adapter) {
		// The adapter must implement SectionIndexer. It is set before setListView because the bar
		// reads and casts the list's adapter.
		listView.setAdapter(adapter);
		indexBar.setListView(listView);
	}
}

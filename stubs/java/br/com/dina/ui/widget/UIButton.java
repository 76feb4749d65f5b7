package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the UITableView library's UIButton: a table-style row with a title and an optional
 * subtitle, whose rounded corners follow its place in a group (single, top, middle, bottom), so
 * stacked buttons read as one block. A press of the row goes to the click callback with this
 * button; a tips control, when added, sits at the row's end and carries its own tag.
 */
public class UIButton extends LinearLayout {

	/** 按钮在一组中的位置 */
	public enum UIButtonType {
		single, top, middle, bottom
	}

	private static final int NORMAL_COLOR = 0xFFFFFFFF;
	private static final int PRESSED_COLOR = 0xFFCCE0F5;
	private static final int BORDER_COLOR = 0xFFBBBBBB;

	private final LinearLayout row;
	private final float density;
	private b clickCallback;

	public UIButton(Context context, UIButtonType type, String title, String subtitle) {
		super(context);
		density = getResources().getDisplayMetrics().density;

		row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp(48));
		row.setPadding(dp(12), dp(8), dp(12), dp(8));
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, shape(type, PRESSED_COLOR));
		background.addState(new int[0], shape(type, NORMAL_COLOR));
		row.setBackgroundDrawable(background);
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickCallback != null)
					clickCallback.a(UIButton.this);
			}
		});

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(17);
		titleView.setTextColor(0xFF222222);
		texts.addView(titleView);
		if (subtitle != null && subtitle.length() > 0) {
			TextView subtitleView = new TextView(context);
			subtitleView.setText(subtitle);
			subtitleView.setTextSize(13);
			subtitleView.setTextColor(0xFF777777);
			texts.addView(subtitleView);
		}
		row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 按下按钮时的回调，参数为本按钮 */
	public void a(b callback) {
		clickCallback = callback;
	}

	/** 在行尾加一个提示控件，其标签为 tag，点击交给 listener */
	public void a(View.OnClickListener listener, Object tag) {
		TextView tips = new TextView(getContext());
		tips.setText("?");
		tips.setTextSize(15);
		tips.setTextColor(0xFFFFFFFF);
		tips.setGravity(Gravity.CENTER);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xFF3377BB);
		tips.setBackgroundDrawable(circle);
		tips.setTag(tag);
		tips.setOnClickListener(listener);
		LayoutParams params = new LayoutParams(dp(28), dp(28));
		params.leftMargin = dp(8);
		row.addView(tips, params);
	}

	// 圆角随位置：单个四角、顶部上两角、底部下两角、中间无
	private GradientDrawable shape(UIButtonType type, int color) {
		float r = dp(8);
		float top = type == UIButtonType.single || type == UIButtonType.top ? r : 0;
		float bottom = type == UIButtonType.single || type == UIButtonType.bottom ? r : 0;
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setStroke(Math.max(1, dp(1)), BORDER_COLOR);
		shape.setCornerRadii(new float[] { top, top, top, top, bottom, bottom, bottom, bottom });
		return shape;
	}

	private int dp(int value) {
		return (int) (value * density);
	}
}

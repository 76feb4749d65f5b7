/*
 * Connects a WebView page's date fields to native Android pickers. showDatePickerDialog records
 * the field id, then on the main looper opens a full date dialog for an 8-character yyyyMMdd
 * value, or a year-month dialog with the day column hidden for any other value. The shared type
 * field tells dateSetListener whether to send back yyyyMMdd or yyyyMM, and both listeners call
 * setDatePickerDate in the page with the stored id. isPositiveBtnClicked links the two listeners:
 * onDateSet sets it, onDismiss reads and clears it, so the page gets an id with no date only when
 * the dialog closes without a confirmed date.
 */
package com.icbc.echannel.activity.web;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;

/**
 * 页面JS时间组件功能扩展
 */
public class NativeWebViewDatePickerProxy {
	Context context;
	String datePickerId;
	WebView webView;
	Handler handler;
	/**
	 * Set by onDateSet and read then reset by onDismiss, so it only reflects the dialog currently
	 * being closed.
	 */
	boolean isPositiveBtnClicked;
	/**
	 * "0" means full date (yyyyMMdd) and "1" means year-month (yyyyMM); it is written when the
	 * dialog opens and read when the date is set.
	 */
	String type;

	public NativeWebViewDatePickerProxy(Context context, WebView webView) {
		this.webView = webView;
		this.context = context;
		// Posting to this main-looper handler keeps dialog and WebView work on the UI thread,
		// whatever thread the page calls in on.
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * 创建日期选择控件
	 * 
	 * @param curDate
	 */
	public void showDatePickerDialog(final String datePickerId,
			final String curDate) {
		this.datePickerId = datePickerId;
		handler.post(new Runnable() {
			public void run() {
				int year;
				int month;
				int day;
				// curDate must hold digits, with at least 6 characters on the year-month path;
				// shorter or non-numeric input makes substring or parseInt throw inside the posted
				// runnable.
				if (curDate.length() == 8) {

					type = "0";
					year = Integer.parseInt(curDate.substring(0, 4));
					// DatePicker months are zero-based, so "03" becomes 2.
					month = Integer.parseInt(curDate.substring(4, 6)) - 1;
					day = Integer.parseInt(curDate.substring(6));
					// Years past 2100 are clamped to the last day of 2100 (month index 11 is
					// December).
					if (year > 2100) {
						year = 2100;
						month = 11;
						day = 31;
					}

					DatePickerDialog dpd = new DatePickerDialog(context,
							dateSetListener, year, month, day);

					dpd.setTitle("请选择日期");

					// 如果不是点击确定按钮 -- 关闭事件 默认给上一个日期
					dpd.setOnDismissListener(dismissListener);

					dpd.show();
				} else {
					// 年月 控件
					type = "1";
					year = Integer.parseInt(curDate.substring(0, 4));
					month = Integer.parseInt(curDate.substring(4, 6)) - 1;
					if (year > 2100) {
						year = 2100;
						month = 11;
					}
					// 年月控件的 dayOfMonth 一律设置为 1
					MonthPickerDialog dpd = new MonthPickerDialog(
							NativeWebViewDatePickerProxy.this, context,
							dateSetListener, year, month, 1);
					dpd.setTitle("请选择日期");
					dpd.show();
					dpd.setOnDismissListener(dismissListener);

					// 年月控件隐藏"日"
					DatePicker picker = findDatePicker((ViewGroup) dpd.getWindow().getDecorView());
					View dayView = picker == null ? null : picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					if (dayView != null) {
						dayView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	// 在视图树中递归查找 DatePicker
	final DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker found; a null group or a tree
		// without one gives null.
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/** 点击确定时设置dateSetListener **/
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, final int year,
				final int monthOfYear, final int dayOfMonth) {
			// Set before posting so a dismissal that follows sees the confirmed state and sends no
			// empty result.
			isPositiveBtnClicked = true;
			handler.post(new Runnable() {
				public void run() {
					String date = "";
					// Example: year 2000, monthOfYear 2, dayOfMonth 5 gives month "03", day "05"
					// and date "20000305"; type "1" would give "200003".
					if (type.equals("0")) {
						String month = String.valueOf(monthOfYear + 1);
						if (month.length() < 2) {
							month = "0" + month;
						}
						String day = String.valueOf(dayOfMonth);
						if (day.length() < 2) {
							day = "0" + day;
						}
						date = String.valueOf(year) + month + day;
					} else if (type.equals("1")) {
						String month = String.valueOf(monthOfYear + 1);
						if (month.length() < 2) {
							month = "0" + month;
						}
						date = String.valueOf(year) + month;
					}
					webView.loadUrl("javascript: setDatePickerDate({id: '"
							+ datePickerId + "', date: '" + date + "'})");
				}
			});
		}
	};

	/**
	 * 当datePickerDialog关闭的时如果不是通过点击确定，就isPositiveBtnClicked置为false
	 **/
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (!isPositiveBtnClicked) {
				handler.post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript: setDatePickerDate({id: '"
								+ datePickerId + "'})");
					}
				});
			}
			// Cleared on every dismissal so the next dialog starts unconfirmed.
			isPositiveBtnClicked = false;
		}
	};

	// 年月选择对话框，日期变化时标题显示为 年-月
	static class MonthPickerDialog extends DatePickerDialog {
		final NativeWebViewDatePickerProxy proxy;

		public MonthPickerDialog(NativeWebViewDatePickerProxy proxy,
				Context context, OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			this.proxy = proxy;
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// Month is shown 1-based and unpadded, so index 2 is shown as "-3".
			setTitle(year + "-" + (month + 1));
		}
	}
}

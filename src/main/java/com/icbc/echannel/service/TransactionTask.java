/*
 * Runs one HTTP transaction as an AsyncTask and turns its outcome into UI. The constructor builds
 * an optional, non-cancelable progress dialog from the request. onPreExecute shows that dialog,
 * doInBackground dispatches the request by transaction type through TransactionService or
 * HttpClientFactory, and onPostExecute routes the response by result type and then dismisses the
 * dialog. Successful responses go to the result callback, error codes and session errors open
 * ErrorActivity, and failures and non-200 replies show an alert. The completion callback fires
 * directly in the error-code, non-200 and session branches; for request failures it fires only
 * when ErrorDialogListener reports the alert's button press.
 */
package com.icbc.echannel.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ant.liao.GifView;
import com.icbc.echannel.R;
import com.icbc.echannel.activity.common.ErrorActivity;
import com.icbc.echannel.http.HttpClientFactory;
import com.icbc.echannel.pojo.HttpReqEntity;
import com.icbc.echannel.pojo.HttpRespEntity;
import com.icbc.echannel.pojo.HttpRespEntity.HttpRespResultType;
import com.icbc.echannel.service.TransactionService.TransactionType;
import com.icbc.echannel.view.ICBCDialog;
import com.icbc.echannel.view.ICBCDialog.ProgressDialogType;

import java.util.HashMap;

/**
 * 交易异步任务。
 * 
 */
public final class TransactionTask extends AsyncTask {

	/**
	 * Must be an Activity whenever the response is an error code or a session error, because
	 * onPostExecute then casts it to call overridePendingTransition.
	 */
	private Context context;

	/**
	 * Stays null when the request does not ask for a progress dialog; onPreExecute and
	 * onPostExecute both check for null before using it.
	 */
	private Dialog progressDialog;

	private HttpReqEntity request;

	/**
	 * May be null, in which case a successful response produces no callback at all.
	 */
	private HttpResultCallback resultCallback;

	private MenuMarker startListener;

	/**
	 * Optional; notifyCompletion checks it for null before calling onDone.
	 */
	private SimpleCallback completionCallback;



	/**
	 * 默认构造器。
	 * 
	 * @param contextParam
	 *            程序当前context
	 * @param requestParam
	 *            交易请求参数
	 * @param loadListener
	 *            开始事件Listener
	 * @param loadResultCallback
	 *            结果回调
	 * @param loadCompletionCallback
	 *            完成回调
	 */
	public TransactionTask(Context contextParam, HttpReqEntity requestParam,
			MenuMarker loadListener, HttpResultCallback loadResultCallback,
			SimpleCallback loadCompletionCallback) {
		this.context = contextParam;
		this.request = requestParam;
		this.startListener = loadListener;
		this.resultCallback = loadResultCallback;
		this.completionCallback = loadCompletionCallback;
		boolean loadFlag = requestParam.isShowProgressDialogFlag();

		// 构建进度条
		if (loadFlag) {
			// A null dialog type is treated like Normal. Every variant is made non-cancelable, so
			// the back key cannot close it while the request runs.
			ProgressDialogType progressDialogEnum = requestParam
					.getProgressDialogType();
			if (progressDialogEnum == null
					|| progressDialogEnum == ProgressDialogType.Normal) {
				progressDialog = new Dialog(contextParam,
						R.style.ProgressDialog1);
				progressDialog
						.setContentView(R.layout.loading_indicator);
				progressDialog.setCancelable(false);
			} else if (progressDialogEnum == ProgressDialogType.ICBC3DLogo) {
				progressDialog = new Dialog(contextParam,
						R.style.ProgressDialog1);
				progressDialog
						.setContentView(R.layout.loading_indicator4);
				// The logo variant loads an animated GIF resource into the layout's LogoGifView
				// and draws it with the COVER image type.
				GifView logo = (GifView) progressDialog
						.findViewById(R.id.LogoGifView);
				logo.setGifImage(R.drawable.progress_3d_logo);
				logo.setGifImageType(GifView.GifImageType.COVER);
				progressDialog.setCancelable(false);
			} else if (progressDialogEnum == ProgressDialogType.NoBackground) {
				progressDialog = new Dialog(contextParam,
						R.style.ProgressDialog2);
				progressDialog
						.setContentView(R.layout.loading_indicator3);
				progressDialog.setCancelable(false);
			} else {
				progressDialog = new Dialog(contextParam,
						R.style.ProgressDialog1);
				progressDialog
						.setContentView(R.layout.loading_indicator);
				progressDialog.setCancelable(false);
			}
		}
	}

	/**
	 * 执行指定的请求。
	 * 
	 * @return 请求结果
	 */
	private HttpRespEntity executeRequest() {
		// Starts out as a failed response, so an exception from any branch still returns
		// HTTP_REQUEST_FAILED instead of null. A null transaction type reaching the switch is one
		// such exception.
		HttpRespEntity httpRespEntity = new HttpRespEntity(
				HttpRespResultType.HTTP_REQUEST_FAILED);
		try {
			TransactionType tranTypeEnum = this.request.getTransactionType();
			String opNameStr = this.request.getOpName();
			HashMap params = this.request.getReqParams();
			// The boolean flags follow the enum names. Types ending in WithOutError pass false as
			// the last argument. The EstablishSessionWithOutUpdate types pass false as the first
			// boolean to sendPortalRequest. The CustomOpName types pass true as the first boolean
			// to sendRequest.
			switch (tranTypeEnum) {
			case Init:
				// 初始化
				httpRespEntity = TransactionService.initClient();
				break;
			case EstablishSession:
				// 建立Session
				httpRespEntity = TransactionService.sendPortalRequest(params,
						true, true);
				break;
			case Normal:
				// 普通交易
				httpRespEntity = TransactionService.sendRequest(opNameStr,
						params, false, true);
				break;
			case CustomOpName:
				// 自定义操作名
				httpRespEntity = TransactionService.sendRequest(opNameStr,
						params, true, true);
				break;
			// GetByte bypasses TransactionService and uses the request's URL and params instead of
			// opName and reqParams.
			case GetByte:
				// 获取字节
				httpRespEntity = HttpClientFactory.fetchBytes(
						this.request.getUrl(), this.request.getParams());
				break;
			case EstablishSessionWithOutError:
				httpRespEntity = TransactionService.sendPortalRequest(params,
						true, false);
				break;
			case EstablishSessionWithOutUpdate:
				httpRespEntity = TransactionService.sendPortalRequest(params,
						false, true);
				break;
			case EstablishSessionWithOutUpdateWithOutError:
				httpRespEntity = TransactionService.sendPortalRequest(params,
						false, false);
				break;
			case WithOutError:
				httpRespEntity = TransactionService.sendRequest(opNameStr,
						params, false, false);
				break;
			case CustomOpNameWithOutError:
				httpRespEntity = TransactionService.sendRequest(opNameStr,
						params, true, false);
				break;
			}

		} catch (Exception ex) {
			// The exception is only printed; the caller still receives the failed entity created
			// above.
			ex.printStackTrace();
		}
		return httpRespEntity;
	}

	/**
	 * 触发正常完成事件。
	 */
	final void notifyCompletion() {
		// Called from three error branches of onPostExecute, and from ErrorDialogListener once the
		// failure alert is acknowledged.
		if (completionCallback != null) {
			completionCallback.onDone();
		}
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		// Runs on a worker thread, so the request must not touch views here; the returned entity
		// arrives as onPostExecute's argument on the UI thread.
		return executeRequest();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The cast holds because doInBackground only ever returns what executeRequest produced.
		HttpRespEntity httpRespEntity = (HttpRespEntity) result;
		switch (httpRespEntity.getResult()) {
		case HTTP_REQUEST_OK:
			// 请求正常
			if (resultCallback != null) {
				// An exception from the result callback is printed and swallowed, so the progress
				// dialog below is still dismissed.
				try {
					resultCallback.onResult(httpRespEntity);
				} catch (Exception ex) {
					System.out.println(ex);
				}
			}
			break;
		case HTTP_REQUEST_OK_ERRORCODE:
			// 请求正常，但是返回错误码
			notifyCompletion();
			// Completion fires before ErrorActivity starts. The server's error code and message
			// travel as the errorCode and errorMessage extras.
			Intent intent = new Intent(context,
					ErrorActivity.class);
			intent.putExtra("errorCode", httpRespEntity.getErrorCode());
			intent.putExtra("errorMessage", httpRespEntity.getErrorMessage());
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.fade_in, R.anim.fade_out);
			break;
		case HTTP_REQUEST_FAILED:
			// 请求失败
			AlertDialog alertDialog = ICBCDialog.createAlertDialog(context,
					httpRespEntity.getErrorMessage());
			// Completion is not fired in this branch; ErrorDialogListener fires it when the user
			// presses the button.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
					new ErrorDialogListener(
							this, httpRespEntity));
			alertDialog.show();
			break;
		case HTTP_REQUEST_OK_NOT200:
			// Non-200 replies fire completion at once and show a plain alert whose button only
			// dismisses it.
			notifyCompletion();
			ICBCDialog.createAlertDialog(context,
					httpRespEntity.getErrorMessage()).show();
			break;
		case HTTP_SESSION_ERROR:
			// HTTP sessionid error
			notifyCompletion();
			Intent intent_failed = new Intent(context,
					ErrorActivity.class);
			// Session errors reuse ErrorActivity, but with fixed string resources instead of
			// values taken from the response.
			intent_failed.putExtra("errorCode",
					context.getString(R.string.session_failed));
			intent_failed
					.putExtra("errorMessage",
							context.getString(R.string.session_failed_msg));
			context.startActivity(intent_failed);
			((Activity) context).overridePendingTransition(
					R.anim.fade_in, R.anim.fade_out);
			break;

		}
		// 关闭进度条
		if (progressDialog != null && progressDialog.isShowing()) {
			// Reached after every branch, including those that have already started ErrorActivity.
			// The isShowing check covers a dialog that is no longer visible.
			progressDialog.dismiss();
		}
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {

		super.onPreExecute();
		// 显示进度条
		if (progressDialog != null) {
			// Shown on the UI thread before doInBackground starts, and paired with the dismissal
			// at the end of onPostExecute.
			progressDialog.show();
		}

	}


}

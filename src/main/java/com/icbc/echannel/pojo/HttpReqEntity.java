/*
 * Holds the description of one outgoing request: an operation name, a URL, two separate parameter
 * holders, whether and how a progress dialog is shown, and which TransactionType applies. Callers
 * fill it through the constructor or setters and pass it on; it does no validation, and each
 * setter stores the reference it is given.
 */
package com.icbc.echannel.pojo;

import com.icbc.echannel.service.TransactionService.TransactionType;
import com.icbc.echannel.view.ICBCDialog.ProgressDialogType;

import java.util.HashMap;
import java.util.Map;

public class HttpReqEntity {
	private String opName;
	/**
	 * Untyped map filled by the two-argument constructor or setReqParams; it is kept apart from
	 * params, and neither is derived from the other.
	 */
	private HashMap reqParams;
	/**
	 * Only set through setParams, so it stays null unless a caller sets it.
	 */
	private Map<String, String> params;
	private String url;
	/**
	 * By default a new entity shows a Normal progress dialog and uses a Normal transaction type.
	 */
	private boolean showProgressDialogFlag = true;
	private ProgressDialogType progressDialogType = ProgressDialogType.Normal;
	private TransactionType transactionType = TransactionType.Normal;

	/**
	 * Leaves opName, reqParams, params and url null until they are set.
	 */
	public HttpReqEntity(){
		
	}
	public HttpReqEntity(String opName, HashMap reqParams){
		this.opName = opName;
		this.reqParams = reqParams;
	}
	public String getOpName() {
		return opName;
	}
	public Map<String, String> getParams() {
		return params;
	}
	public ProgressDialogType getProgressDialogType() {
		return progressDialogType;
	}
	public HashMap getReqParams() {
		return reqParams;
	}
	public TransactionType getTransactionType() {
		return transactionType;
	}
	public String getUrl() {
		return url;
	}
	public boolean isShowProgressDialogFlag() {
		return showProgressDialogFlag;
	}
	public void setOpName(String opName) {
		this.opName = opName;
	}
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	public void setProgressDialogType(ProgressDialogType progressDialogType) {
		this.progressDialogType = progressDialogType;
	}
	public void setReqParams(HashMap reqParams) {
		this.reqParams = reqParams;
	}
	public void setShowProgressDialogFlag(boolean showProgressDialogFlag) {
		this.showProgressDialogFlag = showProgressDialogFlag;
	}
	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}
	public void setUrl(String url) {
		this.url = url;
	}
		
}

/*
 * Carries the outcome of one HTTP exchange: a result category, a parsed response map, optional raw
 * bytes, and an error code and message. The map starts empty and both error strings start as "".
 * Those getters therefore return non-null values until a setter or the two-argument constructor
 * stores null.
 */
package com.icbc.echannel.pojo;

import java.util.HashMap;

public class HttpRespEntity {
	public enum HttpRespResultType {
		HTTP_REQUEST_OK, //HTTP请求成功，即HTTP协议本身在成功或失败情况下都可认为请求成功
		HTTP_REQUEST_OK_ERRORCODE,
		HTTP_REQUEST_FAILED,
		HTTP_REQUEST_OK_NOT200, //HTTP请求成功，但返回的http status code不为200
		HTTP_SESSION_ERROR
	}

	private HttpRespResultType result;
	private HashMap resultHashMap = new HashMap();
	private byte[] resultByte;//返回二进制内容
	private String errorCode = "";
	private String errorMessage = "";
	public HttpRespEntity(){
		
	}
	public HttpRespEntity(HttpRespResultType result){
		this.result = result;
	}
	public HttpRespEntity(HttpRespResultType result, String errorMessage){
		this.result = result;
		this.errorMessage = errorMessage;
	}
	public HttpRespEntity(HttpRespResultType result, HashMap resultHashMap,String errorCode, String errorMessage){
		this.result = result;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		// A null map argument keeps the empty default map, so this constructor never leaves
		// getResultHashMap returning null.
		if (resultHashMap != null)
			this.resultHashMap = resultHashMap;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * Looks up the "opdata" entry of the result map and casts it. It returns null when that key is
	 * absent and throws ClassCastException when the value is not a HashMap.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String,Object> getOpdata(){
		return (HashMap)getResultHashMap().get("opdata");
	}
	public HttpRespResultType getResult() {
		return result;
	}
	public byte[] getResultByte() {
		return resultByte;
	}
	public HashMap getResultHashMap() {
		return resultHashMap;
	}
	
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public void setResult(HttpRespResultType result) {
		this.result = result;
	}
	public void setResultByte(byte[] resultByte) {
		this.resultByte = resultByte;
	}

	public void setResultHashMap(HashMap resultHashMap) {
		this.resultHashMap = resultHashMap;
	}
	
}

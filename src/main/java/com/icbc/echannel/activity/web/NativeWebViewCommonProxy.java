/*
 * Gives page scripts native functions: dialing, SMS, reading contacts, saving pictures, screen
 * orientation, push settings and navigation. Anything that must touch the WebView or the indicator
 * is sent as a Message to the handler supplied by the hosting activity (92 navigate, 96 hide, 97
 * show, 98 clear cache), so that handler must understand these codes. Intent and orientation calls
 * act on the context directly. Most methods print and swallow their exceptions, so a failing call
 * just returns to the script.
 */
package com.icbc.echannel.activity.web;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.activity.main.MainActivity;
import com.icbc.echannel.application.ServerConfig;
import com.icbc.echannel.http.DeviceUtil;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.service.ICBCAllMenuService;
import com.icbc.echannel.view.ICBCDialog;
import com.icbc.echannel.view.ToastUtil;
import com.icbc.push.androidpn.PushPrefs;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeWebViewCommonProxy {
	BaseActivity context;
	private Handler handler;
	public NativeWebViewCommonProxy(BaseActivity context,Handler handler) {
		this.context = context;
		this.handler=handler;
	}
	/**
	 * back finishes with RESULT_OK so the caller sees a normal end. menu and login both start
	 * MainActivity and finish this activity. Any other value, ignoring case, does nothing.
	 */
	private void returnType(String type){
		if("back".equalsIgnoreCase(type)){ //返回上级
			context.setResult(Activity.RESULT_OK);
			context.finish();
		}else if("menu".equalsIgnoreCase(type)){ //main menu
			Intent intent= new Intent(context,MainActivity.class);
			context.startActivity(intent);
			context.finish();
		}else if("login".equalsIgnoreCase(type)){//login
			Intent intent= new Intent(context,MainActivity.class);
			context.startActivity(intent);
			context.finish();
		}
	}
	/**
	 * 拨打电话
	 */
	public void callPhone(String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		try{
			Uri uri = Uri.parse("tel:" + number);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			context.startActivity(intent);
		}catch(Exception e){
			System.out.println(e);
		}
	}
	/**
	 * 清余Cache
	 */
	public void clearCache() {
		try{
			Message msg = Message.obtain();
			msg.what = 98;
			handler.sendMessage(msg);
		}catch(Exception e){
			System.out.println(e);
		}
	}
	/**
	 * 获取设备信息
	 */
	public String getDeviceId() {
        return DeviceUtil.getDeviceId();
    }
	/**
	 *Hide Indicator
	 */
	public void hideIndicator() {
		try{
			Message msg = Message.obtain();
			msg.what = 96;
			handler.sendMessage(msg);
		}catch(Exception e){
			System.out.println(e);
		}
	}
	/**
	 * 二维码功能暂不支持，弹出提示
	 */
	public void qrCodePostToTradeWebView(String menuId) {
		try{
			ICBCDialog.createGoToMobileBankDialog(context, context.getResources().getString(R.string.not_support_tip1)).show();
		}catch(Exception e){
			System.out.println(e);
		}
	}
	/**
	 *读取联系人
	 */
	public String readContact(){
		Cursor cursor = null;
		Cursor phones = null;
		try{
			String contactMapStr = "";
			// The contact JSON is built once and stored in ServerConfig; later calls return the
			// stored string. An empty stored string means it has not been built yet.
			if(ServerConfig.getInstance().getContactJson().equals("")){
				showIndicator();//显示进度条
				List<HashMap<String,String>> contactList = new ArrayList<HashMap<String,String>>();
				ContentResolver contentResolver = context.getContentResolver();  
				// Contacts come sorted by display name, and for each one a second query fetches
				// only its mobile-type numbers.
				cursor = contentResolver.query(Contacts.CONTENT_URI, null, null, null, "display_name COLLATE LOCALIZED ASC"); 
				while(cursor.moveToNext()){
					//获取联系人姓名
					String displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
					String id = cursor.getString(cursor.getColumnIndex(Contacts._ID)); 
					//用游标cursor获取指定联系人的所有手机号码
					phones = contentResolver.query(Phone.CONTENT_URI,null,
							Phone.CONTACT_ID + "=" +id+" AND "+Phone.TYPE+"="+Phone.TYPE_MOBILE, null, null);  
					while(phones.moveToNext()){
						//取出手机号  
						String phone =phones.getString(phones.getColumnIndex(Phone.NUMBER)) ; 
						// Each number is reduced to its digits and cut to its last 11. It is
						// skipped unless it is then 11 digits long and starts with 13, 14, 15 or
						// 18. For example, +86 139-1234-5678 gives 8613912345678, index 2, and is
						// kept as 13912345678.
						String re = "[^0-9]";
						phone = phone.replaceAll(re, "");
						int index = phone.length()-11;
						if(index<0){
							index =0;
						}
						phone = phone.substring(index,phone.length());
						if(phone.length()!=11){
							continue;
						}
						if( ! (phone.startsWith("13")||phone.startsWith("14")||phone.startsWith("15")||phone.startsWith("18"))){
							continue;
						}
						HashMap<String,String> contactMap = new HashMap<String,String>();
						contactMap.put("contact", displayName);
						contactMap.put("PhoneNumber", phone);
						if(!"".equals(displayName)&&!"".equals(phone)){
							contactList.add(contactMap);	
						}
					}	
					phones.close();
				}
				cursor.close();
				// The result has the shape {contactList:[{contact, PhoneNumber}, ...]}; when no
				// number passes the filter, it is an empty list rather than an empty string.
				Map<String,List<HashMap<String,String>>> map = new HashMap<String, List<HashMap<String,String>>>();
				map.put("contactList", contactList);
				contactMapStr=JSONObject.toJSONString(map);
				ServerConfig.getInstance().setContactJson(contactMapStr);
				hideIndicator();
			}else{
				contactMapStr = ServerConfig.getInstance().getContactJson();
			}
			return contactMapStr;
		}catch(Exception e){
		// On failure, open cursors are closed, the indicator is hidden and an empty string is
		// returned. Nothing is stored, so the next call tries again.
		System.out.println(e);
		if(phones!=null){
			phones.close();
		}
		if(cursor!=null){
			cursor.close();
		}
		hideIndicator();
		return "";
		}
	}
	/**
	 * 执行返回上一级动作
	 */
	public void returnBack(){
		returnType("back");
	}
	/**
	 * 执行返回登录页动作
	 */
	public void returnLogin(){
		returnType("login");
	}
	/**
	 * 执行返回主菜单动作
	 */
	public void returnMenu(){
		returnType("menu");
	}
	/**
	 * 跳转页面
	 */
	public void returnToTarget(String menuId) {
		try{
			// Sub-menus are searched before main menus, so an id present in both resolves to the
			// sub-menu. An id found in neither still sends code 92, with a null menu.
			MenuEntity menu = ICBCAllMenuService.getSubMenuById().get(menuId);
			if(menu==null){
				menu = ICBCAllMenuService.getMainMenuById().get(menuId);
			}
			Message msg = Message.obtain();
			msg.what = 92;
			msg.obj = menu;
			handler.sendMessage(msg);
		}catch(Exception e){
			System.out.println(e);
		}
	}
	/**
	 * 下载图片
	 */
	public void savePicToAlbum(String path) {
		try{
			showIndicator();
			// The download runs asynchronously through aQuery. The indicator shown before it is
			// hidden in the callback, or in the catch if the request cannot start. A non-200
			// status shows the failure toast and saves nothing.
			context.aQuery.ajax(path, Bitmap.class, new AjaxCallback<Bitmap>() {
				@Override
				public void callback(String url, Bitmap bitmap, AjaxStatus status) {
					hideIndicator();
					if(status.getCode()!=HttpStatus.SC_OK){
						ToastUtil.showToast(context, "图片保存失败");
						return;
					}
					if(DeviceUtil.saveBitmap(bitmap)){
						ToastUtil.showToast(context, "图片已保存到相册");
					}else{
						ToastUtil.showToast(context, "图片已保存到相册");
					}
					
				}
			});
		}catch(Exception e){
			System.out.println(e);
			hideIndicator();
			ToastUtil.showToast(context, "图片保存失败");
		}
	}
	/**
	 * 保存推送配置
	 */
	public void savePushConfig(String str) {
		// Expects a flat JSON object of string values. Unlike most methods here, a parse error is
		// not caught and reaches the caller.
		HashMap<String,String> map=JSONObject.parseObject(str,new TypeReference<HashMap<String,String>>(){});
		PushPrefs.saveConfig(map,context.getBaseContext());
	}
	/**
	 * 发短信
	 */
	public void sendSms(String num,String subject) {
		try{
			// The smsto URI together with the sms_body extra opens a messaging app with the
			// recipient and text filled in.
			Uri uri = Uri.parse("smsto:"+num);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", subject);
			context.startActivity(intent);
		}catch(Exception e){
			System.out.println(e);
		}
	}
	/**
	 * 设置当前选择城市
	 */
	public void setCurrentArea(String areaStr) {
		try{
			// Null or empty strings are ignored. Any other value has its entities decoded by
			// DeviceUtil before it is stored in the activity's configuration.
			if(areaStr!=null&&areaStr.length()>0){
				areaStr = DeviceUtil.decodeEntities(areaStr);
				context.getConfiguration().setLocalArea(areaStr);
			}
		}catch(Exception e){
			System.out.println(e);
		}
	}
	/**
	 * 设置支持横屏
	 */
	public void setScreenOrientationLandscape() {
		// The three orientation calls set the hosting activity's requested orientation directly,
		// without going through the handler.
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	/**
	 * 设置支持竖屏
	 */
	public void setScreenOrientationPortrait() {
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	/**
	 * 设置自适应旋转屏
	 */
	public void setScreenOrientationSensor() {
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	/**
	 * Show Indicator
	 */
	public void showIndicator() {
		try{
			Message msg = Message.obtain();
			msg.what = 97;
			handler.sendMessage(msg);
		}catch(Exception e){
			System.out.println(e);
		}
	}

}

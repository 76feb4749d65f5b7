/*
 * Holds one menu item's configuration as strings. Most of them default to "" and have setters that
 * ignore null, so their getters return text rather than null. The type, loginType and logoutType
 * strings are mapped to MenuType values through one shared case-insensitive lookup. needLogin is
 * reduced to a boolean, and getIconToUse builds an icon location from type and icon. Instances are
 * Serializable and can be cloned shallowly.
 */
package com.icbc.echannel.pojo;

import com.icbc.echannel.application.ServerConfig;
import com.icbc.echannel.service.ICBCAllMenuService.MenuType;

import java.io.Serializable;

/**
 * 单个菜单的数据内容<br>
 * 字符串变量均初始化，避免NULL导致的出错
 */
public class MenuEntity implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	/**
	 * Most of these fields are plain data read by callers; within this class only type, icon,
	 * needLogin, loginType and logoutType are interpreted.
	 */
	private String apkURL = "";// 下载apk路径_URL_文件路径
	private String appIdentifier = "";// onclick事件中的app标识
	private String corpName = "";// 第三方app企业名称
	private String customFlag = "";// 自定义菜单标志<BR>
									// 0新增，1编辑，2删除，3恢复系统菜单
	private String customName = ""; // 自定义菜单名称
	private String downloadURL = "";// 远程下载url<BR>
									// 当本地没有安装相应软件时，如果有此字段，则提示下载安装
									// 如果格式为一个URL人，则直接利用浏览器打开此URL
	private String groupIndex = "";// 配置分组索引
	private String help = ""; // 手机信息机构代码
	private String icon = "";// 图标文件名
	private String iconNoHR = "";// 不高亮图标<br>
									// 对于手机生活菜单等菜单组是可以点击的，点击后会进入中间节点，例如手机生活——手机炒股——手机慧股，此时将无法继续向树的子节点游动，iconNoHR用于显示脱离树的叶子节点
	private String id = "";// 菜单ID
	private String logoutParam = "";// 登出执行参数
	private String logoutType = "";// 登出后操作类型
	private String merId = "";// 第三方应用在TS系统上的merId
	private String merURL = "";// 第三方应用打开的url
	private String name = "";// 菜单名称
	private String needLogin = "";// 这里有四种取值：<br>
									// 0代表无需登陆就可以进入<br>
									// 1代表需要登陆而且成功后才能进入子菜单
									// 2代表不管是否登陆成功都可以进入子菜单5代表登陆失败才能进入子菜单
	//以下属性是menuShortCut使用
	private String openFlag = "";//属于展开分组，1，展开，0，不展开
	/**
	 * Arbitrary object with no default and no null guard, so it can be null; clone shares the same
	 * object rather than copying it.
	 */
	private Object otherParam;
	private String param = "";
	private String loginType = "";
	private String loginParam = "";
	private String parentId = "";// 父菜单ID
	private String parentName = "";//父菜单name，menuShortcut使用
	private String picLevel = "";
	private String picNo = "";
	private String picOrder = "";// 图片底色
	private String show = "";// 专业版单个菜单配置<br>
								// 0不显示，1仅显示在主菜单中，2配置在频繁使用中，仅主菜单，3配置在频繁使用中，且配置了图片（不论在主菜单还是二级菜单），
	private String tips = "";
	private String topPicNo = "";// 如果要用混合色，则启用该底色
	private String type = "";// 链接类型
	private String transData = "";
	
	/**
	 * Compares the whole string, ignoring case, against fixed names. Any other text, including the
	 * empty default, yields MenuType.error. For example, "SubMenu" gives submenu, while "submenu2"
	 * gives error. A null str also yields error, because equalsIgnoreCase returns false for null.
	 */
	private MenuType toMenuType(String str){
		MenuType menuType = MenuType.error;
		if ("submenu".equalsIgnoreCase(str)){
			menuType = MenuType.submenu;
		}
		else if ("nativeobject".equalsIgnoreCase(str)){
			menuType = MenuType.nativeobject;
		}
		else if ("lanuchapp".equalsIgnoreCase(str)){
			menuType = MenuType.lanuchapp;
		}
		else if ("portalwebview".equalsIgnoreCase(str)){
			menuType = MenuType.portalwebview;
		}
		else if ("portaltradewebview".equalsIgnoreCase(str)){
			menuType = MenuType.portaltradewebview;
		}
		else if ("mobilelifesubmenu".equalsIgnoreCase(str)){
			menuType = MenuType.mobilelifesubmenu;
		}
		else if ("mobilelife".equalsIgnoreCase(str)){
			menuType = MenuType.mobilelife;
		}
		else if ("androidthirdapp".equalsIgnoreCase(str)){
			menuType = MenuType.androidthirdapp;
		}
		else if ("externalwebview".equalsIgnoreCase(str)){
			menuType = MenuType.externalwebview;
		}
		else if ("addmore".equalsIgnoreCase(str)){
			menuType = MenuType.addmore;
		}
		
		return menuType;
	}

	/**
	 * Returns the shallow copy made by Object.clone: the string fields are immutable, so sharing
	 * them is harmless, while otherParam is the same object in both. Because the class implements
	 * Cloneable, super.clone does not throw CloneNotSupportedException; if any other exception is
	 * caught, copy stays null.
	 */
	@Override
	public Object clone(){
		Object copy = null;
		try{
			copy = super.clone();
		} catch(Exception e){
		}
		return copy;
	}
	public String getApkURL() {
		return apkURL;
	}

	public String getAppIdentifier() {
		return appIdentifier;
	}

	public String getCorpName() {
		return corpName;
	}

	public String getCustomFlag() {
		return customFlag;
	}

	public String getCustomName() {
		return customName;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
	
	/**
	 * Like getEnumLogoutType and getEnumType, this converts the raw string through toMenuType on
	 * every call. An unset or unrecognised value therefore returns MenuType.error, not null.
	 */
	public MenuType getEnumLoginType(){
		return toMenuType(loginType);
	}
	public MenuType getEnumLogoutType(){
		return toMenuType(logoutType);
	}
	
	public MenuType getEnumType(){
		return toMenuType(type);
	}
	
	public String getGroupIndex() {
		return groupIndex;
	}

	public String getHelp() {
		return help;
	}

	public String getIcon() {
		return icon;
	}

	public String getIconNoHR() {
		return iconNoHR;
	}
	

	/**
	 * Any type starting with "mobilelife", including "mobilelifesubmenu", takes its icon from the
	 * shared server URL. For example, icon "a.png" gives
	 * "<mobileLifeImgUrl>?type=androidimg&param=a.png". icon is appended without encoding. This
	 * prefix test is case-sensitive, unlike getEnumType. Other types return icon unchanged.
	 */
	public String getIconToUse() {
		//对于手机生活，切片全部丢在一个url上，传参数type=androidimg&param=<imgurlfrase>
		return type.startsWith("mobilelife")?ServerConfig.getInstance().getMobileLifeImgUrl()+"?type=androidimg&param="+icon:icon;
	}

	public String getId() {
		return id;
	}

	public String getLoginParam() {
		return loginParam;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getLogoutParam() {
		return logoutParam;
	}

	public String getLogoutType() {
		return logoutType;
	}

	public String getMerId() {
		return merId;
	}

	public String getMerURL() {
		return merURL;
	}

	public String getName() {
		return name;
	}

	public String getNeedLogin() {
		return needLogin;
	}

	public String getOpenFlag() {
		return openFlag;
	}

	public Object getOtherParam() {
		return otherParam;
	}

	public String getParam() {
		return param;
	}

	public String getParentId() {
		return parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public String getPicLevel() {
		return picLevel;
	}

	public String getPicNo() {
		return picNo;
	}

	public String getPicOrder() {
		return picOrder;
	}

	public String getShow() {
		return show;
	}

	public String getTips() {
		return tips;
	}

	public String getTopPicNo() {
		return topPicNo;
	}

	public String getTransData() {
		return transData;
	}

	public String getType() {
		return type;
	}

	/**
	 * True unless needLogin is exactly "0", "2" or empty; any other value, such as "1" or "5",
	 * counts as requiring login. The comparison is exact, so " 0" returns true. needLogin cannot
	 * be null here, because it starts as "" and setNeedLogin ignores null.
	 */
	public boolean isNeedLogin() {
		return !(needLogin.equals("0") || (needLogin.length()==0) || needLogin.equals("2"));
	}

	/**
	 * This and most other setters ignore a null argument and keep the previous value, which starts
	 * as "". That keeps the string getters from returning null.
	 */
	public void setApkURL(String apkURL) {
		if (apkURL != null)
			this.apkURL = apkURL;
	}

	public void setAppIdentifier(String appIdentifier) {
		if (appIdentifier != null)
			this.appIdentifier = appIdentifier;
	}

	public void setCorpName(String corpName) {
		if (corpName != null)
			this.corpName = corpName;
	}

	public void setCustomFlag(String customFlag) {
		if (customFlag != null)
			this.customFlag = customFlag;
	}

	public void setCustomName(String customName) {
		if (customName != null)
			this.customName = customName;
	}

	public void setDownloadURL(String downloadURL) {
		if (downloadURL != null)
			this.downloadURL = downloadURL;
	}

	public void setGroupIndex(String groupIndex) {
		if (groupIndex != null)
			this.groupIndex = groupIndex;
	}

	/**
	 * Unlike most setters here, this one stores null as given, so getHelp can return null after a
	 * null argument.
	 */
	public void setHelp(String help) {
		this.help = help;
	}

	public void setIcon(String icon) {
		if (icon != null)
			this.icon = icon;
	}

	public void setIconNoHR(String iconNoHR) {
		if (iconNoHR != null)
			this.iconNoHR = iconNoHR;
	}

	public void setId(String id) {
		if (id != null)
			this.id = id;
	}

	public void setLoginParam(String loginParam) {
		if (loginParam != null)
			this.loginParam = loginParam;
	}

	public void setLoginType(String loginType) {
		if (loginType != null)
			this.loginType = loginType;
	}

	public void setLogoutParam(String logoutParam) {
		if (logoutParam != null)
			this.logoutParam = logoutParam;
	}

	public void setLogoutType(String logoutType) {
		if (logoutType != null)
			this.logoutType = logoutType;
	}

	public void setMerId(String merId) {
		if (merId != null)
			this.merId = merId;
	}

	public void setMerURL(String merURL) {
		if (merURL != null)
			this.merURL = merURL;
	}

	public void setName(String name) {
		if (name != null)
			this.name = name;
	}

	public void setNeedLogin(String needLogin) {
		if (needLogin != null)
			this.needLogin = needLogin;
	}

	public void setOpenFlag(String openFlag) {
		if(openFlag != null)
			this.openFlag = openFlag;
	}

	public void setOtherParam(Object otherParam) {
		this.otherParam = otherParam;
	}

	public void setParam(String param) {
		if (param != null)
			this.param = param;
	}

	public void setParentId(String parentId) {
		if (parentId != null)
			this.parentId = parentId;
	}

	public void setParentName(String parentName) {
		if(parentName != null)
			this.parentName = parentName;
	}

	public void setPicLevel(String picLevel) {
		if (picLevel != null)
			this.picLevel = picLevel;
	}

	public void setPicNo(String picNo) {
		if (picNo != null)
			this.picNo = picNo;
	}

	public void setPicOrder(String picOrder) {
		if (picOrder != null)
			this.picOrder = picOrder;
	}

	public void setShow(String show) {
		if (show != null)
			this.show = show;
	}

	/**
	 * Also stores null unchanged, so getTips can return null.
	 */
	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setTopPicNo(String topPicNo) {
		if (topPicNo != null)
			this.topPicNo = topPicNo;
	}

	public void setTransData(String transData) {
		if (transData != null)
			this.transData = transData;
	}

	/**
	 * Setting "MobileLife" makes getEnumType return mobilelife, yet getIconToUse returns icon
	 * unchanged because its prefix check is case-sensitive.
	 */
	public void setType(String type) {
		if (type != null)
			this.type = type;
	}

}

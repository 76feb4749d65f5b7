/*
 * Keeps menu data in static maps shared by every caller. Main-menu and sub-menu definitions are
 * parsed from the server-supplied menu JSON, either all at once by loadConfig or lazily by a
 * getter whose map is still null. A per-page cache holds the menus the user is working with; it is
 * loaded once from the local database or built from defaults. Page lookups read that cache,
 * refresh entries against the current main-menu definitions, and write the result back, and
 * saveMenuCache serializes the whole cache to storage.
 */
package com.icbc.echannel.service;

import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.icbc.echannel.application.ServerConfig;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.pojo.PagerEntity.MainPagerType;
import com.icbc.echannel.storage.MenuDao;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全部菜单服务
 * 
 */
public final class ICBCAllMenuService {

	/**
	 * Keyed by page name; each list holds that page's "mainmenu" definitions in configuration
	 * order, built together with mainMenuById.
	 */
	private static HashMap<String, ArrayList<MenuEntity>> mainMenuLists;// 主菜单列表
	/**
	 * Holds the same entity objects as mainMenuLists, indexed by id; if two pages share an id, the
	 * one parsed last wins.
	 */
	private static HashMap<String, MenuEntity> mainMenuById;// 主菜单按id访问
	private static HashMap<String, ArrayList<MenuEntity>> subMenuLists;// 子菜单列表
	private static HashMap<String, MenuEntity> subMenuById;// 子菜单按id访问
	/**
	 * Null until getMenuCache first runs; afterwards getVisibleMenus, saveMenu and addMenu change
	 * its entries in place.
	 */
	private static HashMap<String, ArrayList<MenuEntity>> menuCache;// 用户正在使用的菜单
	private static MenuDao storage;// 菜单代理对象

	static {
		// Created once at class load; it serves both the initial cache load and saveMenuCache.
		storage = new MenuDao();
	}

	/**
	 * 获取可见菜单
	 * 
	 * @param pageType
	 *            页面名
	 * @return 可见菜单列表 
	 */
	public static ArrayList<MenuEntity> getVisibleMenus(String pageType) {
		// Cached entries marked "1" are swapped for clones of their current main-menu definition,
		// so the fields come from the configuration, and kept only if that definition is still
		// shown.
		ArrayList<MenuEntity> menus = new ArrayList<MenuEntity>();

		// HashMap.get returns null for a pageType absent from the cache, and iterating that null
		// throws NullPointerException.
		for (MenuEntity menu : getMenuCache().get(pageType)) {
			if (menu.getShow().equals("1")) {
				if (getMainMenuById().containsKey(menu.getId())) {
					// Cloned so the returned list does not hold the shared definition object from
					// mainMenuById itself.
					MenuEntity cloneMenu = (MenuEntity) getMainMenuById().get(
							menu.getId()).clone();
					if (cloneMenu.getShow().equals("1")) {
						menus.add(cloneMenu);
					}
				} else if (menu.getEnumType() == MenuType.androidthirdapp) {
					MenuEntity cloneMenu = (MenuEntity) menu.clone();
					menus.add(cloneMenu);
				}
			}
		}

		// If nothing survived, for example every cached entry was hidden or dropped from the
		// configuration, the page falls back to clones of its default menus.
		if (menus.size() == 0) {
			for (MenuEntity menu : getDefaultMenus().get(pageType)) {
				MenuEntity cloneMenu = (MenuEntity) menu.clone();
				menus.add(cloneMenu);
			}
		}
		// Replaces the page in memory only; the change reaches storage only when saveMenuCache
		// runs.
		menuCache.put(pageType, menus);
		return menus;
	}

	/**
	 * 获取菜单缓存
	 * 
	 * @return 菜单缓存
	 */
	public static HashMap<String, ArrayList<MenuEntity>> getMenuCache() {

		// Runs once. An empty User_MenuStorage table or an empty stored string gives the defaults;
		// otherwise the stored JSON is parsed, and parseMenuJson itself falls back to the defaults
		// if parsing throws.
		if (menuCache == null) {
			menuCache = new HashMap<String, ArrayList<MenuEntity>>();
			// 数据库中没有菜单记录
			Cursor cursor = storage.rawQuery("SELECT * FROM User_MenuStorage");
			// Only the row count is used, so the cursor is closed straight away.
			int count = cursor.getCount();
			cursor.close();
			if (count == 0) {
				menuCache.clear();
				menuCache.putAll(getDefaultMenus());
			} else {// 有记录则加载记录中的菜单 沒有则加载 配置文件中的菜单
				String menuJson = storage.getMenuInfo();
				if ("".equals(menuJson)) {
					menuCache.clear();
					menuCache.putAll(getDefaultMenus());
				} else {
					menuCache.clear();
					menuCache.putAll(parseMenuJson(menuJson));
				}
			}
		}

		return menuCache;
	}

	/**
	 * 添加到手机生活首页
	 * 
	 * @param clickedMenu
	 *            被点击"更多"
	 */
	public static void addMenu(MenuEntity clickedMenu) {
		// The insert position is the first addmore entry, so the "add more" tile stays after the
		// added menu. Example: [a, b, addmore] gives pos 2 and the list becomes [a, b, clicked,
		// addmore]; with no addmore entry pos stays at size() and the menu is appended. There is
		// no duplicate check and nothing is saved.
		ArrayList<MenuEntity> list = getMenuCache().get(
				MainPagerType.mobilelife.toString());
		int pos = list.size();
		for (int k = 0, kl = list.size(); k < kl; k++) {
			
			if (list.get(k).getEnumType() == MenuType.addmore) {
				pos = k;
				break;
			}
		}
		getMenuCache().get(MainPagerType.mobilelife.toString()).add(pos,
				clickedMenu);
	}

	/**
	 * 加载菜单配置
	 * 
	 * @param 菜单配置列表
	 */
	public static void loadConfig(HashMap<String, Object> menuConfig) {
		// Both parsers replace their maps wholesale, so maps returned earlier by the getters keep
		// the old contents.
		parseMainMenu(menuConfig);
		parseSubMenu(menuConfig);
	}

	/**
	 * 获取主菜单（Id =====>菜单实体）
	 * 
	 * @return 主菜单集合
	 */
	public static HashMap<String, MenuEntity> getMainMenuById() {
		// Parses from ServerConfig's menu JSON only when loadConfig has not run yet.
		if (mainMenuById == null) {
			parseMainMenu(readMenuConfig());
		}
		return mainMenuById;
	}

	/**
	 * 保存菜单 该方法设置了菜单对应的默认值，并保存到缓存与数据库中
	 * 
	 * @param pageName
	 *            页面名字
	 */
	public static void saveMenu(String pageName) {
		// Resets one page to its defaults, then writes every page in the cache to storage. It
		// reads the field directly, so getMenuCache must have run first.
		menuCache.put(pageName, getDefaultMenus().get(pageName));
		saveMenuCache();
	}

	/**
	 * 加载主菜单
	 * 
	 * @param menuConfig
	 *            主菜单属性集合
	 */
	private static void parseMainMenu(HashMap<String, Object> menuConfig) {
		// Expects "mainmenu" to map page names to arrays of menu objects; the JSON array is
		// re-serialized and parsed into MenuEntity instances.
		JSONObject mainmenuJson = (JSONObject) menuConfig.get("mainmenu");
		mainMenuLists = new HashMap<String, ArrayList<MenuEntity>>();
		mainMenuById = new HashMap<String, MenuEntity>();

		for (String key : mainmenuJson.keySet()) {
			ArrayList<MenuEntity> menuList = new ArrayList<MenuEntity>(JSONObject
					.parseArray(mainmenuJson.getJSONArray(key).toJSONString(),
							MenuEntity.class));
			for (MenuEntity m : menuList) {
				mainMenuById.put(m.getId(), m);
			}
			mainMenuLists.put(key, menuList);
		}

	}

	/**
	 * 加载手机生活菜单
	 * 
	 * @param id
	 *            手机生活菜单id
	 * @return 手机生活菜单
	 */
	public static MenuEntity findMobileLifeMenu(String id) {
		// Returns the cached object itself, not a clone, or null when no id matches; id must not
		// be null.
		for (MenuEntity menu : getMenuCache().get(
				MainPagerType.mobilelife.toString())) {
			if (id.equals(menu.getId())) {
				return menu;
			}
		}
		return null;
	}

	/**
	 * 获取子菜单
	 * 
	 * @return 子菜单集合
	 */
	public static HashMap<String, MenuEntity> getSubMenuById() {
		if (subMenuById == null) {
			parseSubMenu(readMenuConfig());
		}
		return subMenuById;
	}

	/**
	 * 加载子菜单
	 * 
	 * @param menuConfig
	 *            子菜单属性集合
	 */
	private static void parseSubMenu(HashMap<String, Object> menuConfig) {
		// Same layout as parseMainMenu, read from the "submenu" section.
		JSONObject submenuJson = (JSONObject) menuConfig.get("submenu");
		subMenuLists = new HashMap<String, ArrayList<MenuEntity>>();
		subMenuById = new HashMap<String, MenuEntity>();
		for (String key : submenuJson.keySet()) {
			ArrayList<MenuEntity> menuList = new ArrayList<MenuEntity>(JSONObject
					.parseArray(
							submenuJson.getJSONArray(key).toJSONString(),
							MenuEntity.class));
			for (MenuEntity m : menuList) {
				subMenuById.put(m.getId(), m);
			}
			subMenuLists.put(key, menuList);
		}

	}

	/**
	 * 根据参数寻找子菜单
	 * 
	 * @param param
	 *            参数
	 * @return 菜单实体
	 */
	public static MenuEntity findSubMenuByParam(String param) {
		// Reads the field directly, so loadConfig or getSubMenuById must have run first. With
		// several matches, the result depends on HashMap iteration order.
		for (String key : subMenuById.keySet()) {
			MenuEntity menu = subMenuById.get(key);
			if (menu.getEnumType() == MenuType.submenu
					&& menu.getParam().equals(param)) {
				return menu;
			}
		}
		return null;
	}

	/**
	 * 获取主菜单列表
	 * 
	 * @return 主菜单列表
	 */
	public static HashMap<String, ArrayList<MenuEntity>> getMainMenuLists() {
		if (mainMenuLists == null) {
			parseMainMenu(readMenuConfig());
		}
		return mainMenuLists;
	}

	/**
	 * 获取子菜单列表
	 * 
	 * @return 子菜单列表
	 */
	public static HashMap<String, ArrayList<MenuEntity>> getSubMenuLists() {
		if (subMenuLists == null) {
			parseSubMenu(readMenuConfig());
		}
		return subMenuLists;
	}

	/**
	 * 解析菜单json
	 * 
	 * @param menuJson
	 *            待解析的json
	 * @return 菜单列表
	 */
	@SuppressWarnings({ "rawtypes" })
	private static HashMap<String, ArrayList<MenuEntity>> parseMenuJson(
			String menuJson) {
		// Any exception, such as malformed JSON or a value that is not an array, discards the
		// partial result and returns the defaults for every page.
		HashMap<String, ArrayList<MenuEntity>> menuLists = new HashMap<String, ArrayList<MenuEntity>>();
		try {
			JSONObject menuJsonObject = JSONObject.parseObject(menuJson);
			for (String key : menuJsonObject.keySet()) {
				ArrayList<MenuEntity> menuList = new ArrayList<MenuEntity>(
						JSONObject.parseArray(menuJsonObject.getJSONArray(key)
								.toJSONString(), MenuEntity.class));
				menuLists.put(key, menuList);
			}
		} catch (Exception ex) {
			menuLists = getDefaultMenus();
		}
		return menuLists;
	}

	/**
	 * 保存菜单缓存
	 * 
	 * @return 保存操作返回值
	 */
	public static String[] saveMenuCache() {
		// Serializes every page currently in the cache, keyed by page name, and passes on whatever
		// saveMenuInfo returns.
		String menuCacheJson = JSONObject.toJSONString(menuCache);
		return storage.saveMenuInfo(menuCacheJson);
	}

	/**
	 * 获取默认菜单
	 * 
	 * @return 默认菜单
	 */
	private static HashMap<String, ArrayList<MenuEntity>> getDefaultMenus() {
		/**
		 * 当不能正常加载菜单时，加载默认菜单：手机生活中只保留topPicNo为空且可见的菜单
		 */

		HashMap<String, ArrayList<MenuEntity>> defaultMenus = (HashMap<String, ArrayList<MenuEntity>>) getMainMenuLists()
				.clone();// 默认菜单
		// HashMap.clone is shallow, so every page except mobilelife shares its list with
		// mainMenuLists; only mobilelife gets a newly built, filtered list.
		ArrayList<MenuEntity> lifeMenus = new ArrayList<MenuEntity>();// 移动生活菜单列表

		for (MenuEntity menu : defaultMenus.get(MainPagerType.mobilelife
				.toString())) {
			// Only entries with an empty topPicNo and show "1" stay on the default mobile-life
			// page.
			if (menu.getTopPicNo().equals("") && menu.getShow().equals("1")) {
				lifeMenus.add(menu);
			}
		}
		defaultMenus.put(MainPagerType.mobilelife.toString(), lifeMenus);

		return defaultMenus;
	}

	/**
	 * 读取菜单配置
	 * 
	 * @return 菜单集合
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static HashMap<String, Object> readMenuConfig() {
		// The menu JSON here is the text that TransactionService.initClient stores in
		// ServerConfig.
		ServerConfig config = ServerConfig.getInstance();
		return JSONObject.parseObject(config.getMenuJson(), HashMap.class);
	}

	/**
	 * 菜单类型
	 * 
	 */
	public static enum MenuType {
		error, /* 错误类型，不进行操作 */
		submenu, /* 子菜单 */
		nativeobject, /* 原生对象，加载某个Activity */
		lanuchapp, /* 启动某个应用 */
		portalwebview, /* portal页面 */
		portaltradewebview, /* 客户端发包 */
		mobilelifesubmenu, /* 手机生活二级菜单 */
		mobilelife, /* 手机生活菜单 */
		/**
		 * The only type getVisibleMenus keeps without a main-menu definition.
		 */
		androidthirdapp, /* android第三方apk */
		externalwebview, /* 外部webview */
		/**
		 * addMenu inserts new menus before the first entry of this type.
		 */
		addmore /* 手机生活首页添加更多菜单 */
	}

}

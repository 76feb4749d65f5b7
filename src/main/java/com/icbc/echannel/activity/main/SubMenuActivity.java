/*
 * Lists the items under one menu as stacked buttons. The intent's submenuId and submenuType pick
 * the list: a plain submenu is read from the service's submenu map, while a mobile-life submenu is
 * built by filtering the mobile-life main menu by top picture number. loadMenu clears the
 * container, sets the title and return button from the first entry's parent, then draws grouped
 * buttons if any visible entry has a group index, or plain buttons otherwise. Taps navigate
 * through SubMenuItemClick, entries with tips also open SubMenuTipsActivity, and the back key acts
 * as a tap on the return button.
 */
package com.icbc.echannel.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import br.com.dina.ui.widget.UIButton;
import br.com.dina.ui.widget.UIButton.UIButtonType;

import com.androidquery.util.AQUtility;
import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.pojo.PagerEntity.MainPagerType;
import com.icbc.echannel.service.ICBCAllMenuService;
import com.icbc.echannel.service.ICBCAllMenuService.MenuType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 子菜单
 * 
 */
public class SubMenuActivity extends BaseActivity {
	
	// 当前加载的子菜单项
	private String submenuId;
	// 当前加载的子菜单类型
	private MenuType menuType;

	// 当前菜单列表
	private ArrayList<MenuEntity> menuEntities = new ArrayList<MenuEntity>();
	// 分组菜单列表
	private HashMap<String, ArrayList<MenuEntity>> groupedMenus = new HashMap<String, ArrayList<MenuEntity>>();
	// 分组代号列表
	private ArrayList<String> groupIndexes = new ArrayList<String>();

	// 菜单按钮容器
	private LinearLayout menuLayout;

	// 菜单按钮点击事件
	private br.com.dina.ui.widget.b buttonListener = new SubMenuItemClick(this);

	// 提示窗口打开事件
	private View.OnClickListener tipsListener = new SubMenuTipsOpenClick(this);

	/**
	 * 添加菜单按钮
	 */
	private void addMenuButtons() {
		// Entries whose show flag is "0" are skipped. Each other entry becomes a single-style
		// button tagged with its entity, which the item and tips handlers read back, with 15 dp of
		// bottom padding converted to pixels.
		for (MenuEntity entity : menuEntities) {
			if (entity.getShow().equals("0"))
				continue;
			UIButton button = new UIButton(thisActivity, UIButtonType.single, entity.getName(), entity.getHelp());
			button.setTag(entity);
			button.a(buttonListener);
			// Only non-blank tips get the tips handler; trim makes whitespace-only tips count as
			// none.
			if (entity.getTips().trim().length() > 0)
				button.a(tipsListener, entity);
			button.setPadding(0, 0, 0, AQUtility.dip2pixel(thisActivity, 15));
			menuLayout.addView(button);
		}
	}

	/**
	 * 加载菜单
	 */
	final void loadMenu(String menuId, MenuType type) {
		// Old buttons are removed first, so a reload from onNewIntent or the parent button
		// replaces the list instead of appending to it.
		menuLayout.removeAllViews();

		// For any other type, including null, menuEntities keeps its previous list, which is empty
		// on first load.
		if (type == MenuType.submenu)
			menuEntities = ICBCAllMenuService.getSubMenuLists().get(menuId);
		else if (type == MenuType.mobilelifesubmenu) {
			ArrayList<MenuEntity> entities = new ArrayList<MenuEntity>();
			ArrayList<MenuEntity> mobileentities = ICBCAllMenuService.getMainMenuLists().get(MainPagerType.mobilelife.toString());
			// Builds a new list of the mobile-life main-menu entries whose top picture number
			// equals menuId, keeping their order.
			for (MenuEntity t : mobileentities) {
				if (t.getTopPicNo().equals(menuId))
					entities.add(t);
			}
			menuEntities = entities;
		}

		// An empty list leaves the container empty and leaves the title and return button as they
		// were.
		if (menuEntities.size() > 0) {
			MenuEntity parentEntity = menuEntities.get(0);
			// The grandparent is found from the first entry's parent id; only the return-button
			// branch for deeper levels uses it.
			MenuEntity grandParentEntity = ICBCAllMenuService.findSubMenuByParam(parentEntity.getParentId());
			
			aQuery.id(R.id.menu_title).text(parentEntity.getParentName());
			// If the parent id starts with mainmenu_, or the current menuType field is
			// mobile-life, the return button finishes the activity. Otherwise it reloads the
			// grandparent's parent list in place.
			if (parentEntity.getParentId().startsWith("mainmenu_") || menuType == MenuType.mobilelifesubmenu)
				aQuery.id(R.id.return_btn).text("主菜单").clicked(new SubMenuBackClick(this));
			else
				aQuery.id(R.id.return_btn).text("返回").clicked(new SubMenuParentClick(this, grandParentEntity));

			// buildGroups fills groupIndexes and groupedMenus as it runs, so it must come before
			// addGroupedButtons.
			if (buildGroups())
				addGroupedButtons();
			else
				addMenuButtons();
		}
	}

	/**
	 * Groups are drawn in first-seen order. In this mode only grouped entries are drawn, so a
	 * visible entry with an empty group index gets no button.
	 */
	private void addGroupedButtons() {
		for (String key : groupIndexes) {
			if (groupedMenus.get(key).size() == 1) {
				MenuEntity entity = groupedMenus.get(key).get(0);
				UIButton button = new UIButton(thisActivity, UIButtonType.single, entity.getName(), entity.getHelp());
				button.setTag(entity);
				button.a(buttonListener);
				button.setPadding(0, 0, 0, AQUtility.dip2pixel(thisActivity, 15));
				if (entity.getTips().trim().length()>0)
					button.a(tipsListener, entity);
				menuLayout.addView(button);
			} else {
				int sequence = 0;
				for (MenuEntity entity : groupedMenus.get(key)) {
					// Only the last button of a multi-entry group gets the 15 dp padding. For
					// example, three entries give top, middle and bottom, and two give top then
					// bottom, because sequence 1 equals size - 1.
					int top = 0;
					UIButtonType buttonType = UIButtonType.single;
					if (sequence == 0)
						buttonType = UIButtonType.top;
					else if (sequence == groupedMenus.get(key).size() - 1) {
						buttonType = UIButtonType.bottom;
						top = AQUtility.dip2pixel(thisActivity, 15);
					} else
						buttonType = UIButtonType.middle;
					
					UIButton button = new UIButton(thisActivity, buttonType, entity.getName(), entity.getHelp());
					button.setTag(entity);
					button.a(buttonListener);
					button.setPadding(0, 0, 0, top);
					if (entity.getTips().trim().length()>0)
						button.a(tipsListener, entity);
					menuLayout.addView(button);
					sequence++;
				}
			}
		}
	}

	/**
	 * 构造分组菜单项，有分组时返回真
	 */
	private boolean buildGroups() {
		// Both collections are cleared so that a reload does not mix in groups from the previous
		// list.
		groupedMenus.clear();
		groupIndexes.clear();

		// hasGroups becomes true as soon as any visible entry has a non-empty group index, even if
		// every group ends up with one entry.
		boolean hasGroups = false;
		// 构造分组对象
		for (MenuEntity entity : menuEntities) {
			if (entity.getShow().equals("0"))
				continue;
			String key = entity.getGroupIndex();
			if ("".equals(key))
				continue;
			else if (groupedMenus.containsKey(key)) {
				groupedMenus.get(key).add(entity);
				hasGroups = true;
			} else {
				ArrayList<MenuEntity> children = new ArrayList<MenuEntity>();
				children.add(entity);
				// groupIndexes keeps first-seen order, because HashMap iteration order is not
				// defined.
				groupIndexes.add(key);
				groupedMenus.put(key, children);
				hasGroups = true;
			}
		}
		return hasGroups;
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		aQuery.id(R.id.return_btn).click();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu);

        // 初始化菜单容器
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);

        // 获取菜单
        submenuId = getIntent().getStringExtra("submenuId");
        // The extra must be a MenuType or the cast throws. A missing extra gives null, which
        // loadMenu matches to neither type.
        menuType = (MenuType) getIntent().getSerializableExtra("submenuType");
        loadMenu(submenuId, menuType);
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, not a key repeat, becomes a return-button tap and is consumed;
		// other keys and repeats return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			aQuery.id(R.id.return_btn).click();
			return true;
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// 获取菜单
		submenuId = getIntent().getStringExtra("submenuId");
		menuType = (MenuType) getIntent().getSerializableExtra("submenuType");
		loadMenu(submenuId, menuType);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新导航服务
        navigationService.goBack();
    }

}

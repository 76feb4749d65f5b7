/*
 * Hosts the home screen: a two-page pager of menu grids with a circle indicator, a side menu
 * listing provinces for picking the local area, and an exit button that asks before finishing.
 * onCreate builds the page list and the province list, wires the pager, its adapter and the side
 * menu, then closes the loading screen and checks push binding. The chosen area is kept in the
 * shared configuration: the province list writes it there, and refreshLocalText reads it back into
 * the area button on every resume. The listener objects each hold this activity and read its
 * package-visible fields slidingMenu, localButton and provinces, so onCreate must set those fields
 * before any tap can arrive.
 */
package com.icbc.echannel.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseActivity;
import com.icbc.echannel.activity.init.LoadingActivity;
import com.icbc.echannel.activity.main.adapter.IndexContentAdapter;
import com.icbc.echannel.activity.main.adapter.MainPagerAdapter;
import com.icbc.echannel.application.AppManager;
import com.icbc.echannel.http.DeviceUtil;
import com.icbc.echannel.http.ProvinceListParser;
import com.icbc.echannel.pojo.IndexContentEntity;
import com.icbc.echannel.pojo.PagerEntity;
import com.icbc.echannel.pojo.PagerEntity.MainPagerType;
import com.icbc.echannel.service.ICBCAllMenuService;
import com.icbc.echannel.service.PushBindHelper;
import com.icbc.echannel.view.ICBCDialog;
import com.icbc.echannel.view.ICBCGroupIndexListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * 主界面
 * 
 */
public class MainActivity extends BaseActivity {
	
	// 侧滑菜单
	SlidingMenu slidingMenu;
	// 跳转地
	Button localButton;
	// 退出
	private Button exitButton;

	// 屏幕滚动视图主要内容
	private ViewPager viewPager;
	// 内容滑动视图适配器
	private MainPagerAdapter pagerAdapter;
	// 页码序号
	private CirclePageIndicator pageIndicator;
	// 屏幕滚动视图栏目数据
	private ArrayList<PagerEntity> pagerEntities;
	// 地区数据
	ArrayList<IndexContentEntity> provinces;

	// 切换跳转地事件
	private View.OnClickListener localClickListener = new MainActivityLocalClick(this);

	// 地区列表项点击事件
	private AdapterView.OnItemClickListener itemClickListener = new MainActivityItemClick(this);

	// 退出事件
	private View.OnClickListener exitClickListener = new MainActivityExitClick(this);

	/**
	 * 刷新跳转地
	 */
	private void refreshLocalText() {
		// The text comes from the configuration, not from the button, so an area saved anywhere
		// shows here after a refresh. The adapter is then told its data may have changed.
		localButton.setText(getConfiguration().getLocalArea());
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 刷新当前分页
	 */
	public final void refreshCurrentMenu() {
		// Saves the menu of the page now on screen, keyed by the string form of that page's type.
		// For example, when the pager shows index 1, the key comes from the mobilelife entry.
		// pagerEntities and viewPager must already be set by onCreate.
		ICBCAllMenuService.saveMenu(pagerEntities.get(viewPager.getCurrentItem()).getType().toString());
		refreshLocalText();
	}

	/**
	 * 弹出退出确认框
	 */
	@Override
	public void backKeyPress() {
		// The exit button also leads here. Only the positive button finishes the activity; the
		// negative one just cancels the dialog.
		AlertDialog exitDialog = ICBCDialog.createMessageDialog(this, "是否退出掌上助手？");
		exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new MainExitConfirmListener(this));
		exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new MainExitCancelListener(this));
		exitDialog.show();
	}
	
	 /**
     * 滑动菜单事件
     */
    private com.jeremyfeinstein.slidingmenu.lib.k slidingMenuListener = new MainMenuTransformer(this);

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
                  
        // 设置viewpager的内容
        pagerEntities = new ArrayList<PagerEntity>();
        // List order is page order: index 0 is the common page and index 1 the mobile-life page.
        // refreshCurrentMenu indexes this list by the pager's current item, so the two must stay
        // in step.
        pagerEntities.add(new PagerEntity(MainPagerType.common, "常用功能", 0, true));
        pagerEntities.add(new PagerEntity(MainPagerType.mobilelife, "移动生活", 0, true));

        // 地区数据
        provinces = new ProvinceListParser().parseProvinces(getResources().getStringArray(R.array.ProvincesArray));
        ArrayList<IndexContentEntity> hotProvinces = new ProvinceListParser().parseHotProvinces(getResources().getStringArray(R.array.HotProvincesArray));
        // Hot provinces go in front of the full list, so positions start with them, and a province
        // in both lists appears twice. The side-menu adapter and MainActivityItemClick both index
        // this one combined list.
        provinces.addAll(0, hotProvinces);

        // 初始化分页
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), pagerEntities);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps every page's fragment alive while the other page
        // is shown.
        viewPager.setOffscreenPageLimit(2);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_pageindicator);
        pageIndicator.a(viewPager);

        // 初始化本地化地点信息
        localButton = aQuery.id(R.id.local_btn).clicked(localClickListener).getButton();
        // 初始化退出按钮
        exitButton = aQuery.id(R.id.exit_btn).clicked(exitClickListener).getButton();

        // 初始化侧滑菜单
        slidingMenu = new SlidingMenu(this);
        slidingMenu.a(this, 1);
        slidingMenu.a(0);
        slidingMenu.c(2);
        slidingMenu.d(0);

        // 菜单设置
        int screenWidth = DeviceUtil.getScreenWidth();
        // Integer division: a 1080-pixel-wide screen gives width 270, and width / 3 gives 90. Both
        // values are passed to the side menu below.
        int width = screenWidth / 4;
        slidingMenu.setBackgroundColor(getResources().getColor(R.color.slidingmenubg));
        slidingMenu.b(width);
        slidingMenu.f(width / 3);
        slidingMenu.e(R.drawable.shape_slidingmenu_shadow1);

        slidingMenu.a(0.35f);

        // The layout is inflated with no parent, so layout params on its XML root are not applied.
        RelativeLayout localLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.sliding_menu_local, null);
        ICBCGroupIndexListView areaList = (ICBCGroupIndexListView) localLayout.findViewById(R.id.local_listview);
        IndexContentAdapter adapter = new IndexContentAdapter(this, provinces);
        areaList.setAdapter(adapter);
        // The click handler resolves the tapped position against provinces, the same list passed
        // to the adapter above.
        areaList.setOnItemClickListener(itemClickListener);
        slidingMenu.a(localLayout);

        slidingMenu.a(slidingMenuListener);

        // Any exception from closing the loading screen is ignored, so startup still reaches the
        // push-binding check.
        try {
            // 结束加载页面
            AppManager.finishActivity(LoadingActivity.class);
        } catch (Exception ex) {
        }
        
        PushBindHelper.checkPushBinding(thisActivity);
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return it instead of the intent that
		// first started this activity.
		setIntent(intent);
	}

    @Override
    protected void onResume() {
        // Runs on every return to the home screen, so an area changed elsewhere is shown again
        // before goBack is called on the navigation service.
        super.onResume();
        // 刷新地区
        refreshLocalText();
        // 刷新导航服务
        navigationService.goBack();
    }

    
}

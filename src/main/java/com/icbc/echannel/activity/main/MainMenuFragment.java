/*
 * Shows one pager page of the home screen as a paged, draggable grid of menu icons. newInstance
 * stores the page's PagerEntity. onCreateView copies that page's visible menus from
 * ICBCAllMenuService into menuEntities, builds the adapter and grid over that copy, and applies
 * the page's drag and click flags. Taps go to MainMenuFragmentClick. The drag listener puts
 * menuEntities into the menu cache under the page's type key, so the grid's list is the one that
 * gets saved.
 */
package com.icbc.echannel.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.icbc.echannel.R;
import com.icbc.echannel.activity.base.BaseFragment;
import com.icbc.echannel.activity.main.adapter.MainMenuGridAdapter;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.pojo.PagerEntity;
import com.icbc.echannel.service.ICBCAllMenuService;
import com.icbc.echannel.view.PagedScrollView;

import java.util.ArrayList;

/**
 * 主窗体模块窗口
 * 
 */
public final class MainMenuFragment extends BaseFragment {

    /**
     * 生成主窗体模块主窗口
     */
    public static MainMenuFragment newInstance(PagerEntity pagerEntity) {
        MainMenuFragment menu = new MainMenuFragment();

        // pagerEntity must be set before onCreateView, which reads its type as the menu key.
        menu.pagerEntity = pagerEntity;

        return menu;
    }

    /**
     * 分页所对应的实体对象
     */
    PagerEntity pagerEntity;

    /**
     * 根布局
     */
    private LinearLayout rootLayout;

    /**
     * 网格数据源
     */
    ArrayList<MenuEntity> menuEntities;

    /**
     * 网格适配器
     */
    private MainMenuGridAdapter gridAdapter;
    
    /**
     * 网格
     */
    private PagedScrollView gridView;

    /**
     * 菜单单击事件处理
     */
    private View.OnClickListener itemClickListener = new MainMenuFragmentClick(this);

    /**
     * 设置拖动属性
     */
    public final void applyDragSettings(PagerEntity entity) {
        // Does nothing before the view exists.
        if (gridView != null) {
            // Long press follows the entity's drag flag and clicking follows its click flag.
            // Calling this with another entity changes the flags of a grid already on screen.
            gridView.setLongPressEnabled(entity.isCanDragIcon());
            gridView.setClickEnabled(entity.isCanClickIcon());
        }
    }

    private ca.laplanete.mobile.pageddragdropgrid.f dragListener = new MainMenuFragmentDragListener(this);

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 获取根布局
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_mainmenu, container, false);

        // 初始化菜单适配器与数据源
        String key = pagerEntity.getType().toString();
        if (menuEntities == null)
            menuEntities = new ArrayList<MenuEntity>();

        // Cloning gives this fragment its own list object, separate from the service's list; the
        // MenuEntity elements themselves are shared.
        menuEntities = (ArrayList<MenuEntity>) ICBCAllMenuService.getVisibleMenus(key).clone();

        gridAdapter = new MainMenuGridAdapter(activity, menuEntities);

        // 代码实现拖动控件
        gridView = new PagedScrollView(activity, gridAdapter);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setItemClickListener(itemClickListener);
        // 设置拖动监听
        gridView.setPageListener(dragListener);
        // The adapter gets the grid as its listener, so the grid and the adapter each refer to the
        // other.
        gridAdapter.setListener(gridView);

        // 设置拖动属性
        applyDragSettings(pagerEntity);

        rootLayout.addView(gridView);

        return rootLayout;
    }

}

/*
 * Supplies menu icons to a paged drag-and-drop grid by implementing j, backing everything with a
 * single PagedDragDropGridPage that holds the menu entries. Grid callbacks read and change that
 * one page. Long presses on an icon go through MenuItemLongClickListener to the PagedScrollView
 * given to setListener. That listener must be set before any icon is long-pressed or any item is
 * deleted.
 */
package com.icbc.echannel.activity.main.adapter;

import android.content.Context;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;

import ca.laplanete.mobile.pageddragdropgrid.j;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.icbc.echannel.R;
import com.icbc.echannel.http.DeviceUtil;
import com.icbc.echannel.pojo.MenuEntity;
import com.icbc.echannel.pojo.PagedDragDropGridPage;
import com.icbc.echannel.service.ICBCAllMenuService.MenuType;
import com.icbc.echannel.view.PagedScrollView;

import java.util.ArrayList;
import java.util.List;

public final class MainMenuGridAdapter implements j {
	
	
    private Context context;
    private List<MenuEntity> menuItems;
    /**
     * Package-private so that MenuItemLongClickListener can reach it, and null until setListener
     * is called.
     */
    PagedScrollView listener;
    private List<PagedDragDropGridPage> pages = new ArrayList<PagedDragDropGridPage>();

    public MainMenuGridAdapter(Context context, List<MenuEntity> menuItems) {
        this.pages.add(new PagedDragDropGridPage());
        this.context = context;
        this.menuItems = menuItems;
        this.pages.get(0).setItems(menuItems);
    }

    @Override
    public int a() {
        // Rounds up to whole groups of four entries: 9 entries give ceil(2.25) = 3, and 0 entries
        // give 0.
        return (int) Math.ceil(menuItems.size() / 4.0);
    }

    @Override
    public int b() {
        return 1;
    }

    @Override
    public int e() {
        return 3;
    }

    @Override
    public int d() {
        return 4;
    }

    @Override
    public int c() {
        return currentPageItems().size();
    }

    @Override
    public int f() {
        int height = 0;
        // Returns a pixel height: 92 dp when the reported density is above 240, otherwise 97 dp,
        // converted through AQUtility.dip2pixel.
        if (DeviceUtil.getScreenDensity() > 240) {
            height = AQUtility.dip2pixel(context, 92);
        } else {
            height = AQUtility.dip2pixel(context, 97);
        }
        return height;
    }

    @Override
    public View a(int index) {

        MenuEntity menuEntity = currentPageItems().get(index);
        String iconUrl = menuEntity.getIconToUse();
        LinearLayout icon;
        icon = (LinearLayout) LinearLayout.inflate(context, R.layout.view_mainmenu_icon, null);
        icon.setClickable(true);
        icon.setOnLongClickListener(new MenuItemLongClickListener(this));
        // Tagging the view with its entry lets code that receives only the view recover the menu
        // item.
        icon.setTag(menuEntity);
        AQuery aq = new AQuery(icon);

        // Http and https icon references are fetched by AQuery with memory and file caching and a
        // placeholder. Anything else is treated as a drawable resource name, and getIdentifier
        // returns 0 for an unknown name, which falls back to the placeholder.
        if (URLUtil.isHttpsUrl(iconUrl) || URLUtil.isHttpUrl(iconUrl)) {
            aq.id(R.id.icon_img).image(iconUrl, true, true, 0, R.drawable.placeholder_icon);
        } else {
            // Load local drawable by name
            int id = context.getResources().getIdentifier(iconUrl, "drawable", context.getPackageName());
            if (0 != id) {
                aq.id(R.id.icon_img).image(id);
            } else {
                aq.id(R.id.icon_img).image(R.drawable.placeholder_icon);
            }
        }
        aq.id(R.id.icon_txt).text(menuEntity.getName()).tag("text");
        return icon;
    }

    @Override
    public void b(int position) {
        currentPage().deleteItem(position);
        // When one entry is left in menuItems, long press is switched off on the listener, which
        // therefore must already be set.
        if (menuItems.size() == 1) {
            listener.setLongPressEnabled(false);
        }
    }

    @Override
    public void a(int from, int to) {
    	currentPage().swapItems(from, to);
    }

    @Override
    public boolean c(int index) {
        // Returns true only for an androidthirdapp entry, and only while more than one entry
        // exists. An out-of-range index is caught and yields false.
        if (menuItems.size() > 1) {
            try {
                return menuItems.get(index).getEnumType() == MenuType.androidthirdapp;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public void setListener(PagedScrollView listener) {
        this.listener = listener;
    }

    /**
     * Always page 0, because the constructor adds the only page the adapter ever holds.
     */
    private List<MenuEntity> currentPageItems() {
        return pages.get(0).getItems();
    }

    private PagedDragDropGridPage currentPage() {
        return pages.get(0);
	}
}

/*
 * Describes one page of a main pager: its MainPagerType, title, int icon, and whether its icons
 * may be clicked or dragged. The constructor sets everything except canClickIcon, which starts
 * true.
 */
package com.icbc.echannel.pojo;

public class PagerEntity {
	public enum MainPagerType {
		common, //主菜单
		mobilelife //手机生活
	}

	private boolean canClickIcon=true;
	private boolean canDragIcon;
    private int icon;
    private String title;
    private MainPagerType type;
    
    public PagerEntity(MainPagerType type, String title, int icon, boolean canDragIcon){
    	// type and canDragIcon are assigned through their setters and the other two fields
    	// directly. Both setters are plain assignments, so the result is the same either way.
    	setType(type);
        this.title = title;
        this.icon = icon;
        setCanDragIcon(canDragIcon);
    }
	public int getIcon() {
		return icon;
	}
	public String getTitle() {
		return title;
	}
	public MainPagerType getType() {
		return type;
	}

	public boolean isCanClickIcon() {
		return canClickIcon;
	}
	public boolean isCanDragIcon() {
		return canDragIcon;
	}
	public void setCanClickIcon(boolean canClickIcon) {
		this.canClickIcon = canClickIcon;
	}
	public void setCanDragIcon(boolean canDragIcon) {
		this.canDragIcon = canDragIcon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(MainPagerType type) {
		this.type = type;
	}
        
}

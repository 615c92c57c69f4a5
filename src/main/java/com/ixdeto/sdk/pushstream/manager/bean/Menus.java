package com.ixdeto.sdk.pushstream.manager.bean;

/**
 * 首页分类菜单
 */
public class Menus {
	private String command;
	private String menuId;
	private String menuName;

	public void setCommand(String command) {
		this.command = command;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
}

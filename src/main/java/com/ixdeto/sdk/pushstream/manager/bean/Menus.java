package com.ixdeto.sdk.pushstream.manager.bean;

/**
 * 首页分类菜单：与UI的Menus相同
 */
public class Menus extends com.ixdeto.sdk.ui.bean.Menus {
}

package com.ixdeto.sdk.player.manager.bean;

/**
 * 首页分类：与UI的Menus相同
 */
public class Menus extends com.ixdeto.sdk.ui.bean.Menus {
}

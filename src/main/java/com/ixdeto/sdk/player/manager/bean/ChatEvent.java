package com.ixdeto.sdk.player.manager.bean;

/**
 * 聊天消息：与UI的ChatEvent相同
 */
public class ChatEvent extends com.ixdeto.sdk.ui.bean.ChatEvent {
}

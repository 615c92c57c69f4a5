/*
 * Holds the commands list and header that LetvCmdPostRequest serializes with Gson as its request
 * body.
 */
package com.ixdeto.sdk.core.common.request.cmd.bean;

import java.util.List;

/**
 * CMD指令封装的data，data里面有header和commands字段
 * 
 */
public class CmdData {
	private List<CmdBody> commands;
	private Object header;

	public CmdData(List<CmdBody> commands, Object header) {
		this.commands = commands;
		this.header = header;
	}
}

/*
 * A plain data holder for a command name and its string key-value data.
 */
package com.ixdeto.sdk.core.common.request.cmd.bean;

import java.util.Map;

/**
 * CMD指令，Gson序列化为 {"cmd":..., "data":{...}}
 */
public class CmdBody {
	public String cmd;
	public Map<String, String> data;
}

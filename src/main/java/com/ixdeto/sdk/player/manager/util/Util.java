/*
 * Wraps one command name and its data map in a single-element CmdBody list, then pairs that list
 * with the given header in a new CmdData.
 */
package com.ixdeto.sdk.player.manager.util;

import com.ixdeto.sdk.core.common.request.cmd.bean.CmdBody;
import com.ixdeto.sdk.core.common.request.cmd.bean.CmdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Util {

    public static CmdData getCmdData(Map dataMap, Object header, String cmdStr) {
        CmdBody cmdBody = new CmdBody();
        cmdBody.cmd = cmdStr;
        cmdBody.data = dataMap;
        List<CmdBody> body = new ArrayList<>();
        body.add(cmdBody);
        return new CmdData(body,header);
    }
}

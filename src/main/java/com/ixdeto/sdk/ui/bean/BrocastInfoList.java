package com.ixdeto.sdk.ui.bean;

import java.util.ArrayList;

/**
 * Broadcast list.
 */
public class BrocastInfoList extends ArrayList<BrocastInfo> {
}

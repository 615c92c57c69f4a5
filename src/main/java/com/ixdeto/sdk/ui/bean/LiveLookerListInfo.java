package com.ixdeto.sdk.ui.bean;

import java.util.ArrayList;

/**
 * Viewers of a live program.
 */
public class LiveLookerListInfo extends ArrayList<LiveLookerInfo> {
}

package com.ixdeto.sdk.ui.bean;

import java.util.ArrayList;

/**
 * Follower / following list.
 */
public class FollowInfoList extends ArrayList<FollowInfo> {
}

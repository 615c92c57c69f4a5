package com.ixdeto.sdk.ui.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Users who can be invited: online friends and viewers.
 */
public class InvitedPersonInfo {
    public List<OnLineInvitedPerson> onlineFriendList = new ArrayList<OnLineInvitedPerson>();
    public List<OnLineInvitedPerson> viewerList = new ArrayList<OnLineInvitedPerson>();
}

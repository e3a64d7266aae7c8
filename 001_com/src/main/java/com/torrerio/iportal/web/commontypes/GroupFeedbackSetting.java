/*
 * Carries a set of invitation ids with one feedback status and message to apply to all of them.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class GroupFeedbackSetting {
    public List<Integer> ids;
    public GroupInviteInfo.FeedbackStatus feedbackStatus;
    public String feedbackInfo;
}

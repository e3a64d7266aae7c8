/*
 * Records one group invitation: the group, the inviter and invitee with nicknames, the reason, and
 * the invitee's answer. Its two times can be read raw or as Date objects.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Date;

public class GroupInviteInfo {
    public Integer id;
    public Integer groupId;
    public String groupName;
    public String inviter;
    public String inviterNick;
    public String invitee;
    public String inviteeNick;
    public FeedbackStatus feedbackStatus;
    public String feedbackInfo;
    public String inviteReason;
    /**
     * Both times are held as milliseconds since the epoch, the unit the java.util.Date constructor
     * expects.
     */
    public Long inviteTime;
    public Long feedbackTime;

    /**
     * 反馈状态枚举
     *
     */
    public enum FeedbackStatus {
        WAITING, ACCEPTED, REFUSED
    }

    public FeedbackStatus getFeedbackStatus() {
        return feedbackStatus;
    }

    public void setFeedbackStatus(FeedbackStatus feedbackStatus) {
        this.feedbackStatus = feedbackStatus;
    }

    public Long getInviteTime() {
        return inviteTime;
    }

    /**
     * Wraps inviteTime in a new Date on each call, and returns null when inviteTime is null.
     */
    public Date getCreateDate() {
        Date time = null;
        if (null != inviteTime) {
            time = new Date(inviteTime);
        }
        return time;
    }

    public void setInviteTime(Long inviteTime) {
        this.inviteTime = inviteTime;
    }

    public Long getFeedbackTime() {
        return feedbackTime;
    }

    /**
     * Does the same for feedbackTime, so the result stays null until a feedback time is set.
     */
    public Date getUpdateDate() {
        Date time = null;
        if (null != feedbackTime) {
            time = new Date(feedbackTime);
        }
        return time;
    }

    public void setFeedbackTime(Long feedbackTime) {
        this.feedbackTime = feedbackTime;
    }
}

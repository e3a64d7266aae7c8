/*
 * Asks for the listed user names to be invited into one group, with one shared reason.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class GroupInviteSetting {
    public Integer groupId;
    public List<String> inviteNames;
    public String inviteReason;
}

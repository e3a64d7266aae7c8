/*
 * Adds to the shared search parameters the field by which invitation results are sorted.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

public class GroupInviteParameter extends SearchParameter {
    public InviteOrderby orderBy;

    /**
     * 返回值排序枚举
     */
    public enum InviteOrderby {
        INVITER, INVITEE, FEEDBACKSTATUS, GROUPNAME, INVITETIME
    }
}

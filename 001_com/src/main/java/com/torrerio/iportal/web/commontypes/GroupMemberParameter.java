/*
 * Narrows a member search by group, user name and role, picks a sort key, and carries the
 * requesting user alongside the shared search parameters.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

public class GroupMemberParameter extends SearchParameter {
    public Integer groupId;
    public String userName;
    public GroupRole groupRole;
    public MemberOrderBy orderBy;

    public User currentUser;

    /**
     * 返回值排序枚举
     */
    public enum MemberOrderBy {
        USERNAME, JOINTIME, GROUPROLE
    }

}

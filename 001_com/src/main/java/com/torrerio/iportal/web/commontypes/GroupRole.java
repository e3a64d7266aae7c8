/*
 * Names a member's standing in a group: creator, manager or ordinary member.
 */
package com.torrerio.iportal.web.commontypes;

public enum GroupRole {
    /*创建者,管理者,普通成员*/
    CREATOR, GROUPMANAGER, MEMBER
}

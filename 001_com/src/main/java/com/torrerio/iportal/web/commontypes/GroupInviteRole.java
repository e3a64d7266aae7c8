/*
 * Selects which side of an invitation a query concerns, or both.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 邀请人或者被邀请人
 *
 */
public enum GroupInviteRole {

    INVITEE, INVITER, ALL
}

package com.torrerio.iportal.web.commontypes;

/**
 * Decides which applications a caller may list.
 */
public enum GroupApplyRole {

    // 申请人的权限
    APPLICANT,
    // 审核人的权限
    CHECKUSER,
    // 审核人小组所有的申请
    ALL;
}

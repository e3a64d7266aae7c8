/*
 * Request to apply to several groups with one reason.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class GroupApplySetting {
    /**
     * 小组的id的集合
     */
    public List<Integer> groupIds;
    /**
     * 申请原因
     */
    public String applyReason;
    /**
     * 申请人
     */
    public String applicant;
}

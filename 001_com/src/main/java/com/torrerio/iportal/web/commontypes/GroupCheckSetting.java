/*
 * Review decision applied to a list of group applications, with reviewer and time.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class GroupCheckSetting {
    /**
     * Review states: waiting, accepted, refused.
     */
    public enum GroupCheckStatus {

        // 等待审核
        WAITING,
        // 通过
        ACCEPTED,
        // 未通过
        REFUSED;
    }

    /**
     * 申请表的关联id
     */
    public List<Integer> ids;
    /**
     * 审核信息
     */
    public String checkInfo;
    /**
     * 审核状态
     */
    public GroupCheckStatus checkStatus;
    /**
     * 审核人
     */
    public String checkUser;
    /**
     * 审核时间
     */
    public Long checkTime;
}

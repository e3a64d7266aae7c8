/*
 * One group join application with its review outcome. Times are epoch milliseconds held as Long;
 * getCreateDate and getUpdateDate turn applyTime and checkTime into Date objects, returning null
 * when the time is unset.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Date;

/**
 * 返回申请信息
 *
 */
public class GroupApplyInfo {
    public Integer id;
    /**
     * 小组id
     */
    public Integer groupId;
    /**
     * 小组名称
     */
    public String groupName;
    /**
     * 申请人
     */
    public String applicant;
    /**
     * 申请人昵称
     */
    public String applicantNick;
    /**
     * 申请原因
     */
    public String applyReason;
    /**
     * 审核结果信息
     */
    public String checkInfo;
    /**
     * 审核结果
     */
    public GroupCheckSetting.GroupCheckStatus checkStatus;
    /**
     * 审核人
     */
    public String checkUser;
    /**
     * 审核人昵称
     */
    public String checkUserNick;
    /**
     * 申请时间
     */
    public Long applyTime;
    /**
     * 审核时间
     */
    public Long checkTime;

    public GroupCheckSetting.GroupCheckStatus getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(GroupCheckSetting.GroupCheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }
    
    /**
     * Derived from applyTime; for example, an applyTime of 0 gives the epoch date, and a null one
     * gives null.
     */
    public Date getCreateDate() {
    	Date date = null;
    	if(applyTime != null)
    		date = new Date(applyTime);
        return date;
    }
    
    public void setApplyTime(Long applyTime) {
        this.applyTime = applyTime;
    }

    public Long getCheckTime() {
        return checkTime;
    }

    /**
     * Derived from checkTime, so it stays null until the application has been reviewed.
     */
    public Date getUpdateDate() {
    	Date date = null;
    	if(checkTime != null)
    		date = new Date(checkTime);
        return date;
    }
    
    public void setCheckTime(Long checkTime) {
        this.checkTime = checkTime;
    }
}

/*
 * Serializable group record: name, icon, visibility, public flag, description, sharer role,
 * join-check flag, creator, tags and epoch-millisecond timestamps. A new instance is enabled,
 * public and requires a check to join. The Date getters derive from the Long times and return null
 * when a time is unset.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 小组的基本信息
 *
 */
public class GroupBasicInfo implements Serializable{

    /**
     * Fixed at 1, so serialized forms stay compatible only while the field layout is compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 小组id
     */
    public Integer id;
    /**
     * 小组名称
     */
    public String groupName;
    /**
     * 头像参数
     */
    public String icon;
    /**
     * 是否可见
     */
    public Boolean isEnabled=true;
    /**
     * 是否是公共的
     */
    public Boolean isPublic=true;
    /**
     * 小组的描述信息
     */
    public String description;
    /**
     * 资源分享者
     */
    public GroupRole resourceSharer;
    /**
     * 是否添加到小组需要验证
     */
    public Boolean isNeedCheck = true;
    /**
     * 创建者
     */
    public String creator;
    /**
     * 创建者昵称 
     */
    public String nickname;
    /**
     * 标签
     */
    public List<String> tags;

    /**
     * 创建时间
     */
    public Long createTime;
    /**
     * 更新时间
     */
    public Long updateTime;
    
    public Long getCreateTime() {
        return createTime;
    }
    
    /**
     * Wraps createTime in a Date, or returns null when createTime is null.
     */
    public Date getCreateDate() {
    	Date date = null;
    	if(createTime != null)
    		date = new Date(createTime);
        return date;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    /**
     * Wraps updateTime in a Date, or returns null when updateTime is null.
     */
    public Date getUpdateDate() {
    	Date date = null;
    	if(updateTime != null)
    		date = new Date(updateTime);
        return date;
    }
    
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}

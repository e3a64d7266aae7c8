/*
 * Filters for searching data items: ids, file name, tags, owners, types, status, groups, the
 * caller and the sort field. Several singular fields are deprecated beside array versions.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import java.util.List;

public class DataItemSearchParameter extends SearchParameter {
	/**
	 * Fields a data item search may be sorted by.
	 */
	public enum DataItemOrderBy{
		ID,
		FILENAME,
		TYPE,
		SIZE,
		STATUS,
		USERNAME,
		NICKNAME,
		SERVICESTATUS,
		LASTMODIFIEDTIME
	}

	/**
	 * 数据项id集合
	 */
	public Integer[] ids;

	/**
	 * 数据名称
	 */
	public String fileName;

	/**
	 * 标签
	 */
	public String[] tags;

	/**
	 * 用户名称
	 */
	@Deprecated
	public String userName;
	
	/**
	 * 用户名称 
	 */
	public String[] userNames;
	
	/**
	 * 数据类型
	 */
	@Deprecated
	public DataItem.DataItemType type;
	
	/**
	 * 数据类型
	 */
	public DataItem.DataItemType[] types;
	
	/**
     * 当前登录用户信息 
     */
    public User currentUser;
	
    /**
     * 排序字段
     */
    public DataItemOrderBy orderBy;
    
    /**
    *是否发布服务
    */
   @Deprecated
   public DataItem.ServiceStatus[] serviceStatuses;
    
    /**
	 * 服务主键ID
	 */
	@Deprecated
	public String serviceId;
    
    /**
     * Groups whose shared items the search covers.
     */
    public List<Integer> groupIds;
    
    /**
     * 状态
     */
    public StoredItemInfo.Status status;
}

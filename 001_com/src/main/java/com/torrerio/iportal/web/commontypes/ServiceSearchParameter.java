package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * 服务查询参数类
 *
 */
public class ServiceSearchParameter extends SearchParameter {

	/**
	 * Sort keys for service searches. The comment on each constant names the field it sorts by.
	 */
	public enum ServiceOrderBy {
		RESTITLE, // 服务名称
		TYPE, // 服务类型
		CREATETIME, // 创建时间
		UPDATETIME, // 修改时间
		USERNAME, // 用户名
		NICKNAME,// 用户昵称;
	}

	/**
	 * Tags used to filter services. Null or empty leaves the search unrestricted by tag only if
	 * the consuming query treats it that way.
	 */
	public String[] tags;
	/**服务类型: iserver, vector,mapViewer等等*/
	public SourceType[] types;

	/** 作者用户名*/
	public String[] userNames;

	/** 审核状态*/
	public CheckStatus checkStatus = null;

	/** 下线*/
	public Boolean offline = null;

	/** 是否是批量分享 */
	public Boolean isBatch = null;

	/** 当前用户*/
	public User currentUser;

	/** 排序字段*/
	public ServiceOrderBy orderBy;

	/** 服务是否可用*/
	public Boolean enable = null;

	/**查询指定组的服务资源*/
	public List<Integer> groupIds;
	
	public Integer[] dirIds;
	
    /**
     * Defaults to false, unlike the nullable flags above, which default to null.
     */
    public Boolean isNotInDir = false;
    
    public List<Integer> resourceIds;
}

/*
 * Collects the filters for a tag search: user, resource kind, source types, keywords and
 * group-membership switches. With the defaults of start 0 and length Integer.MAX_VALUE, an
 * untouched instance begins at the first row and has no practical length limit, and the three
 * Boolean flags start false.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.security.User;

public class TagSearchParameter {

	public enum TagSearchType {
		MAP, SERVICE, APP, GROUP, DATA, SCENE
	}

	/** 用户名*/
	public String userName;

	/** 搜索类型*/
	public TagSearchType searchType;

	/** 当前用户*/
	public User currentUser;

	public SourceType[] sourceTypes;

	/** sql搜索关键字*/
	public String[] keywords;

	/** 分页起始*/
	public Integer start = 0;

	/** 长度*/
	public Integer length = Integer.MAX_VALUE;

	/** 是否返回创建的数据*/
	public Boolean returnCreate = false;

	/** 是否返回加入的数据*/
	public Boolean returnJoined = false;

	/** 是否返回可以加入的组的数据*/
	public Boolean returnCanJoin = false;

	public GroupSearchParameter.JoinType[] joinTypes;
}

/*
 * Adds group filters to the shared search parameters: tags, user names, join relation, visibility
 * and enabled state. It also carries a sort key and the requesting user.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

public class GroupSearchParameter extends SearchParameter
{
	public enum JoinType{
		CREATE,JOINED,CANJOIN
	}
	
	public enum GroupOrderBy{
		GROUPNAME,ISPUBLIC,CREATETIME,UPDATETIME,CREATOR,NICKNAME
	}

	public String[] tags;
	public String[] userNames;
	public JoinType[] joinTypes;
	public Boolean isPublic;
	public Boolean isEnabled;
	public GroupOrderBy orderBy;
	/**
	 * These three flags start as false rather than null, so an unset flag reads as not requested.
	 */
	public Boolean returnCreate=false;
	public Boolean returnJoined=false;
	public Boolean returnCanJoin=false;
	public User currentUser;

	public GroupOrderBy getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(GroupOrderBy orderBy) {
		this.orderBy = orderBy;
	}

	
}

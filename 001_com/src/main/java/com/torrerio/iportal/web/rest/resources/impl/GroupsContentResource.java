/*
 * Renders the current user's groups page from a template. It builds a group search from the
 * request's URL parameters and restricts it to the signed-in user's name. It then fetches the page
 * from GroupInfoComponent and replaces placeholders in the result. Anonymous callers, or a null
 * result from placeholder replacement, get an empty page.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

public class GroupsContentResource extends IportalJaxrsResourceBase {
	/**
	 * The field initializer runs in both constructors, so the beanFactory lookup happens even when
	 * a component is passed in. The package-private constructor then overwrites the looked-up
	 * value.
	 */
	GroupInfoComponent groupInfoComponent = (GroupInfoComponent) beanFactory.getBean("groupInfoComponent");

	public GroupsContentResource() {
		super();
	}

	GroupsContentResource(GroupInfoComponent groupInfoComponent) {
		this.groupInfoComponent = groupInfoComponent;
	}

	/**
	 * 我的用户组列表
	 * 
	 * @param request
	 * @return 当前用户的用户组分页结果，未登录时返回空分页
	 */
	@GET
	@Template(name = "iportalMyGroups.ftl")
	public Page<GroupBasicInfo> getMyGroups(@Context HttpServletRequest request) {
		Page<GroupBasicInfo> page = null;
		User user = this.getCurrentUser();
		if (user != null) {
			GroupSearchParameter parameter = UrlTool.buildGroupSearchParameter(request);
			parameter.currentUser = user;
			// Limiting userNames to the caller's own name is what makes the page show only this
			// user's groups.
			parameter.userNames = new String[] { user.name };
			Page<GroupBasicInfo> info = this.groupInfoComponent.getGroupInfo(parameter);
			page = new PlaceholderUtils().replaceGroupBasicInfoPlaceholder(info, request);
		}
		return page != null ? page : new Page<GroupBasicInfo>();
	}
}

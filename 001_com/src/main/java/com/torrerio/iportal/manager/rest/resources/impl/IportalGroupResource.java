/*
 * Returns one group's details for GET and HEAD requests, looked up for the current user. The
 * constructor parses the groupId path attribute into an int. getResourceContent maps the Shiro
 * principal to a User and asks the group component for that group. A malformed id fails while the
 * resource is built, while a group the component does not return still produces a normal, empty
 * response.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.GroupInfo;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;

import java.util.Arrays;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.springframework.context.ApplicationContext;

public class IportalGroupResource extends IportalResourceBase {
	IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();
	ApplicationContext beanFactory = contextBuilder.getIportalDatabaseContext().getBeanFactory();
	GroupInfoComponent groupInfoComponent = (GroupInfoComponent) beanFactory.getBean("groupInfoComponent");
	protected Manager manager = Manager.getInstance();
	int groupId;

	public IportalGroupResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList("GET", "HEAD"));

		String groupIdStr = (String) getRequest().getAttributes().get("groupId");
		// Everything from the first dot is removed, so "15.xml" becomes 15; a remaining
		// non-integer such as "abc" raises IllegalArgumentException from the constructor.
		if (groupIdStr.indexOf('.') != -1) {
			groupIdStr = groupIdStr.substring(0, groupIdStr.indexOf('.'));
		}
		try {
			groupId = Integer.valueOf(groupIdStr);
		} catch (NumberFormatException e) {
			// groupIdStr不是合法的数字
			throw new IllegalArgumentException("groupId is not numberic!", e);
		}
	}

	@Override
	public final boolean isResourceExist() {
		return true;
	}

	@Override
	public final Object getResourceContent() {
		Subject subject = ThreadContext.getSubject();
		// The principal is cast to String and used as the user name for the lookup.
		User user = Manager.getInstance().getUser((String) subject.getPrincipal());
		
		// 检查资源是否存在
		GroupInfo groupInfo = groupInfoComponent.getGroupInfoById(groupId, true, user);
		// A null result is replaced by an empty GroupInfo, so callers get an empty body rather
		// than 404.
		if (groupInfo == null) {
			groupInfo = new GroupInfo();
		}
		return groupInfo;
	}
}

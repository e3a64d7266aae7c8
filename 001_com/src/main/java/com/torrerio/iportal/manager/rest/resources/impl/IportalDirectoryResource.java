/*
 * Returns one directory's details for GET and HEAD, as seen by the current user. The constructor
 * turns the dirId path attribute into an int. getResourceContent resolves the Shiro principal to a
 * User and asks the directory component for that id and user. A malformed id fails while the
 * resource is built, while an unknown directory still yields a normal response.
 */
package com.torrerio.iportal.manager.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.DirectoryInfo;
import com.torrerio.iportal.web.components.DirectoryInfoComponent;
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

public class IportalDirectoryResource extends IportalResourceBase {
	IportalDatabaseContextBuilder contextBuilder = IportalDatabaseContextBuilder.getInstance();
	ApplicationContext beanFactory = contextBuilder.getIportalDatabaseContext().getBeanFactory();
	DirectoryInfoComponent directoryInfoComponent = (DirectoryInfoComponent) beanFactory
			.getBean("directoryInfoComponent");
	protected Manager manager = Manager.getInstance();
	int dirId;

	public IportalDirectoryResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList("GET", "HEAD"));

		String dirIdStr = (String) getRequest().getAttributes().get("dirId");
		// Text from the first dot on is cut off, so "7.json" gives 7; anything that is still not
		// an integer raises IllegalArgumentException during construction.
		if (dirIdStr.indexOf('.') != -1) {
			dirIdStr = dirIdStr.substring(0, dirIdStr.indexOf('.'));
		}
		try {
			dirId = Integer.valueOf(dirIdStr);
		} catch (NumberFormatException e) {
			// dirIdStr不是合法的数字
			throw new IllegalArgumentException("dirId is not numberic!", e);
		}
	}

	@Override
	public final boolean isResourceExist() {
		return true;
	}

	@Override
	public final Object getResourceContent() {
		Subject subject = ThreadContext.getSubject();
		// The principal is treated as the user name, and the cast requires it to be a String.
		User user = Manager.getInstance().getUser((String) subject.getPrincipal());
		
		// 检查资源是否存在
		DirectoryInfo directoryInfo = directoryInfoComponent.getDirectoryInfo(dirId, user);
		// When the component returns null, an empty DirectoryInfo is sent instead of a 404.
		if (directoryInfo == null) {
			directoryInfo = new DirectoryInfo();
		}
		return directoryInfo;
	}
}

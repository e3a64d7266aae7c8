/*
 * Supplies the bean named by getName from a Spring XML context. setFilePath or setClassPath picks
 * a file-system or class-path context and stores its location. getBean loads that location,
 * refreshes the context and returns the bean, or returns null when
 * BeanFactory.checkPropertyRequirements rejects its type or creation fails.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.AbstractRefreshableConfigApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class StandaloneBeanInfo extends BeanInfo {

	private static final long serialVersionUID = 8941890044026800464L;

	private static ResourceManager resource = new ResourceManager(
			"com.torrerio.server.host.webapp.Handlers");

	private static LocLogger logger = LogUtil.getLocLogger(
			AbstractHandler.class, resource);

	private transient AbstractRefreshableConfigApplicationContext context;

	private String location;

	public void setFilePath(String location) {
		this.location = location;
		this.context = new FileSystemXmlApplicationContext();
	}

	public void setClassPath(String location) {
		this.location = location;
		this.context = new ClassPathXmlApplicationContext();
	}

	public <T> T getBean() {
		try {
			// Each call refreshes the context, so beans are rebuilt from the XML every time.
			// Without a prior setter the context is null; it is also null after deserialization,
			// because the field is transient. The resulting NullPointerException is caught and
			// null is returned.
			context.setConfigLocation(this.location);
			context.refresh();
			if (!BeanFactory.checkPropertyRequirements(getName(), context.getType(getName()))) {
				return null;
			}
			return (T) context.getBean(getName());
		} catch (RuntimeException e) {
			logger.debug("create bean " + this.getName() + " exception:", e);
		}
		return null;
	}
}

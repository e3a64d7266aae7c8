/*
 * Declares a start that takes the servlet configuration, and a stop, for components.
 */
package com.torrerio.iportal.web.components;

import javax.servlet.ServletConfig;

public interface ComponentsLifecycleMananger {
	void start(ServletConfig servletConfig);
	void stop();
}

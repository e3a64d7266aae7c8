/*
 * On start, hands the servlet's current ServletConfig to the InterfaceFactoryImpl. Both setters
 * must run first, and whatever getServletConfig returns at that moment is what gets passed.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;

import javax.servlet.Servlet;

public class InitInterfaceFactory implements Lifecycle {
	private Servlet servlet;
	private InterfaceFactoryImpl interfaceFactory;
	@Override
	public void start() {
		interfaceFactory.setServletConfig(servlet.getServletConfig());
	}
	@Override
	public void stop() {
	}
	public void setServlet(Servlet servlet) {
		this.servlet = servlet;
	}
	public void setInterfaceFactoryImpl(InterfaceFactoryImpl interfaceFactory) {
		this.interfaceFactory = interfaceFactory;
	}
}

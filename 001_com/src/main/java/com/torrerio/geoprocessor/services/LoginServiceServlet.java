/*
 * Serves the geoprocessor-login command that GeoprocessorServlet dispatches to it. GET and POST
 * both read the content parameter, hand it to the scheduler action created with code 18, and print
 * the returned value to the response.
 */
package com.torrerio.geoprocessor.services;

import com.torrerio.geoprocessor.jobscheduling.manager.SchedulerHandleManager;
import com.torrerio.geoprocessor.services.providers.GeoprocessorComponent;
import com.torrerio.services.Interface;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Interface(
		componentTypes = GeoprocessorComponent.class,
		optional = false,
		multiple = false
)
public class LoginServiceServlet extends HttpServlet implements InterfaceContextAware{
	private static final long serialVersionUID = 1L;
	
	@Override
	public void setInterfaceContext(InterfaceContext context) {
		// The interface context is ignored and no configuration is read here, so behaviour depends
		// only on SchedulerHandleManager.
		return;
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		request.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		String content=request.getParameter("content"); //请求内容
		// The action's result is written with println, so the body ends with a line separator, and
		// the writer is closed right after.
		out.println(SchedulerHandleManager.getInstance().createOperateAction(18).doAction(content, null));
		out.close();
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request,response);
	}
}

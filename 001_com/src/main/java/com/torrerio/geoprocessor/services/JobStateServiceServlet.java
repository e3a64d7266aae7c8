/*
 * Answers a job-state query by passing the request's content parameter to the scheduler action
 * created with code 1 and printing that action's result as the response body.
 */
package com.torrerio.geoprocessor.services;

import com.torrerio.geoprocessor.jobscheduling.manager.SchedulerHandleManager;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查询job状态
 */
public class JobStateServiceServlet extends HttpServlet implements InterfaceContextAware {

	public JobStateServiceServlet() {
	}

	@Override
	public void setInterfaceContext(InterfaceContext context) {
	}

	@Override
	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		request.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		// The parameter is read only after the request encoding is set, so non-ASCII content
		// decodes as UTF-8. A missing parameter arrives as null and is passed on unchanged.
		String content=request.getParameter("content"); //请求内容
		out.println(SchedulerHandleManager.getInstance().createOperateAction(1).doAction(content, null));
		out.close();
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request,response);
	}

}

/*
 * Handles GET and POST alike: reads schedName from the request, builds a JobSchedulingControl for
 * that name, and calls its shut-down-with-wait method, so the request blocks until that call
 * returns. No response body is written.
 */
package com.torrerio.geoprocessor.services;

import com.torrerio.geoprocessor.jobscheduling.control.JobSchedulingControl;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据请求参数schedName关闭对应的调度器，并等待其结束
 */
public class JobSchedulingShutDownServlet extends HttpServlet implements InterfaceContextAware {

	private static final long serialVersionUID = 1L;

	@Override
	public void setInterfaceContext(InterfaceContext context) {

	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		// The request encoding must be set before getParameter, so that schedName is decoded as
		// UTF-8.
		request.setCharacterEncoding("UTF-8");
		String schedName=request.getParameter("schedName");
		// An absent parameter gives null, which is passed on unchecked.
		JobSchedulingControl jobSchedulingControl = new JobSchedulingControl(schedName);
		jobSchedulingControl.shutDownSchedulerWithWait();
		return;
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST reuses doGet, so both methods behave the same.
		doGet(request,response);
	}

}

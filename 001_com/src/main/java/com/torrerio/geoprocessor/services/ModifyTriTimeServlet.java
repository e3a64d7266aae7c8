package com.torrerio.geoprocessor.services;

import com.torrerio.geoprocessor.jobscheduling.manager.SchedulerHandleManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改触发器时间: the request parameter "content" (the client's XML message) goes to the action
 * SchedulerHandleManager.MODIFY_TRIGGERTIME, whose XML answer is written back.
 */
public class ModifyTriTimeServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setCharacterEncoding("utf-8");
		// Must run before the first getParameter call; once the body has been read, a later
		// encoding setting has no effect on POSTed content.
		request.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		String content = request.getParameter("content"); //请求内容
		// A missing content parameter reaches the action as null. Whatever the action returns is
		// printed, followed by a line break.
		out.println(SchedulerHandleManager.getInstance().createOperateAction(SchedulerHandleManager.MODIFY_TRIGGERTIME).doAction(content, null));
		out.close();
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}

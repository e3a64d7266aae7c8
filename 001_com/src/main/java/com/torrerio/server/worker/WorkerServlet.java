package com.torrerio.server.worker;

import com.torrerio.server.api.HttpService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkerServlet extends HttpServlet {
	private static final long serialVersionUID = 1644185256770340134L;
	private HttpService service;

	public WorkerServlet() {

	}

	/**
	 * Every HTTP method goes to the injected HttpService; a request that arrives before
	 * setHttpService is called fails with NullPointerException.
	 */
	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		service.service(request, response);
	}

	public void setHttpService(HttpService service) {
		this.service = service;
	}
}

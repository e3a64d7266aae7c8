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
	private TileWorkerHttpService tileWorkerHttpService;

	public WorkerServlet() {

	}

	/**
	 * Every HTTP method goes to the injected HttpService, except the requests of the tile worker
	 * service (/tileworker of the context), where the tile master addresses this worker; a request
	 * that arrives before setHttpService is called fails with NullPointerException.
	 */
	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		if (tileWorkerHttpService != null && tileWorkerHttpService.isServiceRequest(request)) {
			tileWorkerHttpService.service(request, response);
			return;
		}
		service.service(request, response);
	}

	public void setTileWorkerHttpService(TileWorkerHttpService tileWorkerHttpService) {
		this.tileWorkerHttpService = tileWorkerHttpService;
	}

	public void setHttpService(HttpService service) {
		this.service = service;
	}
}

package com.torrerio.server.api;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求/响应服务的抽象。
 * 
 *
 */
public interface HttpService {
	
	/**
	 * 处理请求/响应。
	 * @param request 请求
	 * @param response 响应
	 * @throws ServletException 
	 * @throws IOException 
	 */
    void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException;
}

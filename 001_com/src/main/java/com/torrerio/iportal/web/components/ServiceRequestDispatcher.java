/*
 * Declares a dispatcher that takes a servlet request and response and answers with a boolean, plus
 * two path prefix constants and a getter returning a prefix string.
 */
package com.torrerio.iportal.web.components;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 负责产品内服务请求的分发处理
 */
public interface ServiceRequestDispatcher {

    String SERVICE_REQUEST_PREFIX = "/userservices";
    String SERVICE_REQUEST_PREFIX_CLOUD = "/services";

    boolean dispatch(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    String getServiceRequestPrefix();

}

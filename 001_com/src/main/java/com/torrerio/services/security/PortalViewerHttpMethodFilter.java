/*
 * Rejects POST, PUT and DELETE requests from subjects that hold PORTAL_VIEWER but neither
 * PORTAL_USER nor ADMIN; every other HTTP request passes.
 */
package com.torrerio.services.security;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;

/**
 *
 * 禁止 PORTAL_VIEWER 发送 POST、PUT、DELETE 请求
 *
 */
public class PortalViewerHttpMethodFilter extends SecurityAuthorizationFilter {

  @Override
  public boolean isAccessAllowed(ServletRequest servletRequest, ServletResponse servletResponse, Object o) {
    // Requests that are not HTTP requests are always denied.
    if (servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse) {
      Subject subject = ThreadContext.getSubject();
      // With no subject bound to the thread there are no roles to test, so the request is let
      // through.
      if (subject == null) {
        return true;
      }

      HttpServletRequest req = (HttpServletRequest) servletRequest;
      // Upper-casing makes the method test case-insensitive, so "post" matches POST.
      String method = req.getMethod().toUpperCase();
      boolean requestForWeb = method.equals("POST") || method.equals("PUT") || method.equals("DELETE");

      // 非 PORTAL_USER 或者 ADMIN 角色的 Portal Viewer
      if (requestForWeb && subject.hasRole("PORTAL_VIEWER") && !subject.hasRole("PORTAL_USER") && !subject.hasRole("ADMIN")) {
        return false;
      }

      return true;
    } else {
      return false;
    }
  }

}

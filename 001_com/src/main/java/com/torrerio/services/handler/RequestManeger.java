/*
 * Picks the request that later handling will use. A non-empty "jsonpUserID" parameter sends the
 * request through JSONPRequestManager; otherwise the original is returned. Both overloads set
 * CommonHandler.urlEncoded to match the outcome.
 */
package com.torrerio.services.handler;

import javax.servlet.http.HttpServletRequest;

public final class RequestManeger {
    private RequestManeger() {
    }

    /**
     * One static lock shared by both overloads, so only one request at a time runs either method's
     * check.
     */
    private static Object _lock = new Object();

    public static HttpServletRequest receive(HttpServletRequest request) {
        HttpServletRequest httpReq = request;
        synchronized (_lock) {
            String id = request.getParameter("jsonpUserID");
            // An empty "jsonpUserID" counts as absent, so it takes the false branch.
            if (id != null && id.length() > 0) {
                CommonHandler.urlEncoded.set(true);
                httpReq = new JSONPRequestManager().receive(request);
            } else {
                CommonHandler.urlEncoded.set(false);
            }
        } // synchronized(_lock)
        return httpReq;
    }

    /**
     * handlerType参数用于判断是否是CommonHandler处理
     * 
     * @param request
     * @param handlerType
     * @return
     */
    public static HttpServletRequest receive(HttpServletRequest request,
            String handlerType) {
        HttpServletRequest httpReq = request;
        synchronized (_lock) {
            String id = request.getParameter("jsonpUserID");
            if (id != null && id.length() > 0) {
                // handlerType must not be null or this throws; "commonhandler" matches because
                // case is ignored.
                if (handlerType.equalsIgnoreCase(CommonHandler.class
                        .getSimpleName())) {
                    CommonHandler.urlEncoded.set(true);
                }
                httpReq = new JSONPRequestManager().receive(request, handlerType);
            } else {
                if (handlerType.equalsIgnoreCase(CommonHandler.class
                        .getSimpleName())) {
                    CommonHandler.urlEncoded.set(false);
                }
            }
        } // synchronized(_lock)
        return httpReq;
    }
}

package com.torrerio.web.handlers;

import com.torrerio.services.utility.XMLTool;

import javax.servlet.http.HttpServlet;

/**
 * 所有处理器的基类：服务主机的地址与 RMI 端口（Web 应用的上下文参数 hostAddress、port），以及
 * 从请求的 params 文本中取值。
 */
public class BaseHandler extends HttpServlet {
    private static final long serialVersionUID = 1L;

    protected static String hostAddress = "127.0.0.1";

    protected static int port = 8600;

    public void init() {
        String host = getServletContext().getInitParameter("hostAddress");
        if (host != null && host.length() > 0) {
            hostAddress = host;
        }
        String rmiPort = getServletContext().getInitParameter("port");
        if (rmiPort != null && rmiPort.length() > 0) {
            port = Integer.parseInt(rmiPort);
        }
    }

    /**
     * The text of the first element of that name in the params XML, child elements included.
     */
    protected String getValue(String params, String name) {
        return XMLTool.getNodeText(params, name);
    }

    protected String getValueFromParams(String params, String name) {
        return XMLTool.getNodeText(params, name);
    }
}

package com.torrerio.server.components.utility;

/**
 * 以 Servlet 的 HTTP 会话作为客户端组件的会话。
 */
public class HttpSession implements ISession {

    /**
     * Every call goes straight to the servlet session; this wrapper keeps no state of its own.
     */
    private javax.servlet.http.HttpSession session;

    public HttpSession(javax.servlet.http.HttpSession session) {
        this.session = session;
    }

    public String getId() {
        return session.getId();
    }

    public Object getAttribute(String name) {
        return session.getAttribute(name);
    }

    public void setAttribute(String name, Object value) {
        session.setAttribute(name, value);
    }
}

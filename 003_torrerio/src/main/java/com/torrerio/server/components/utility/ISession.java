package com.torrerio.server.components.utility;

/**
 * 客户端组件保存状态用的会话。
 */
public interface ISession {

    /**
     * This is the identifier of the session that the stored attributes belong to.
     */
    String getId();

    Object getAttribute(String name);

    void setAttribute(String name, Object value);
}

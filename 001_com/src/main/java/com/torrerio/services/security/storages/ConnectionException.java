package com.torrerio.services.security.storages;

/**
 * 连接数据库异常
 */
public class ConnectionException extends Exception {

    /**
     * Fixed serial version for this serializable exception.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 构造器
     *
     * @param msg message
     * @param e 异常
     */
    public ConnectionException(String msg, Throwable e) {
        super(msg, e);
    }
}

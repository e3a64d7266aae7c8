package com.torrerio.services.security;

import java.sql.Connection;
import java.util.concurrent.Callable;

/**
 * 需要访问connection的动作（角色、用户、用户组的 SQLite 动作用）：调用者先交给它连接，再调用 call()。
 */
abstract class ConnectionAware<T> implements Callable<T> {

    protected Connection connection;

    /**
     * Must be called before call(); until then connection is null.
     */
    void setConnection(Connection connection) {
        this.connection = connection;
    }
}

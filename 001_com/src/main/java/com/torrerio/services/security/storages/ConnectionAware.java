/*
 * Base for database actions run as a Callable; the caller must inject the JDBC connection with
 * setConnection before call().
 */
package com.torrerio.services.security.storages;

import java.sql.Connection;
import java.util.concurrent.Callable;

/**
 * 需要访问connection的动作
 */
abstract class ConnectionAware<T> implements Callable<T> {

    protected Connection connection;

    void setConnection(Connection connection) {
        this.connection = connection;
    }

}

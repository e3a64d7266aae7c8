/*
 * Callable base holding a Connection; setConnection must be called before call(), since subclasses
 * read connection directly.
 */
package com.torrerio.services.cert.storages;

import java.sql.Connection;
import java.util.concurrent.Callable;

/**
 * <p>Title: BCConnectionAware </p>
 * <p>Description: 持有数据库连接的Callable</p>
 *
 */
 abstract class BCConnectionAware<T> implements Callable<T> {
    protected Connection connection;

    void setConnection(Connection connection) {
        this.connection = connection;
    }
}

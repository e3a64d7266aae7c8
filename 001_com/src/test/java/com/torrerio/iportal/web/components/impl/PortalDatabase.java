package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.database.IportalDatabaseContextListener;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.io.File;

/**
 * The portal database of the portal's tests, connected as IportalWebHandler.initSettings connects
 * it: the listener's upgrade builds the schema, the GUEST user and the schema version.
 */
public final class PortalDatabase {

    private PortalDatabase() {
    }

    /** The pool settings of the SQLite database iportal.db in the folder. */
    public static DataSourceConnectionPoolInfo sqlite(File folder) {
        DataSourceConnectionPoolInfo poolInfo = new DataSourceConnectionPoolInfo();
        poolInfo.dbType = DataSourceConnectionPoolInfo.DataBaseType.SQLITE;
        poolInfo.driverClass = "org.sqlite.JDBC";
        // An absolute path keeps the JDBC URL independent of the working directory.
        poolInfo.jdbcUrl = "jdbc:sqlite:" + new File(folder, "iportal.db").getAbsolutePath();
        poolInfo.username = "";
        poolInfo.password = "";
        return poolInfo;
    }

    /** The SQLite database iportal.db in the folder, connected. */
    public static IportalDatabaseContextBuilder connect(File folder) {
        return connect(sqlite(folder));
    }

    /** The portal database of the pool settings, connected through the builder that is the current one. */
    public static IportalDatabaseContextBuilder connect(DataSourceConnectionPoolInfo poolInfo) {
        IportalDatabaseContextBuilder builder = new IportalDatabaseContextBuilder();
        // The builder is made the current one before it connects, so during connect the current
        // builder is already this one.
        IportalDatabaseContextBuilder.setInstance(builder);
        builder.setDataSourceConnectionPoolInfo(poolInfo);
        // The listener is set before connect because its upgrade builds the schema, the GUEST user
        // and the schema version.
        builder.setDatabaseContextListener(new IportalDatabaseContextListener());
        builder.connect();
        return builder;
    }

    /** The portal database context destroyed, and no builder the current one. */
    public static void disconnect(IportalDatabaseContextBuilder builder) {
        // The context is destroyed first; clearing the current builder afterwards leaves no
        // destroyed builder in place for the next connect.
        builder.getDatabaseContextContainer().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
        IportalDatabaseContextBuilder.setInstance(null);
    }

    /** A bean of the portal database context. */
    public static <T> T bean(IportalDatabaseContextBuilder builder, String name, Class<T> type) {
        return type.cast(builder.getIportalDatabaseContext().getBeanFactory().getBean(name));
    }
}

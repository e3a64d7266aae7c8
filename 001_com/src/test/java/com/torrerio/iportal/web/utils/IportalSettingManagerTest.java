package com.torrerio.iportal.web.utils;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.CustomDirectorySetting;
import com.torrerio.server.config.IportalDefaultInternetBuildinMapSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Updates of the portal's settings: what an update leaves unset is kept from the current setting.
 */
public class IportalSettingManagerTest {

    /** Every unset field of the connection pool keeps its current value, not only the first. */
    @Test
    public void unsetPoolFieldsKeepTheirCurrentValues() {
        IportalSetting current = new IportalSetting();
        current.dataSourceConnectionPoolInfo = new DataSourceConnectionPoolInfo();
        current.dataSourceConnectionPoolInfo.jdbcUrl = "jdbc:sqlite:iportal.db";
        current.dataSourceConnectionPoolInfo.driverClass = "org.sqlite.JDBC";
        current.dataSourceConnectionPoolInfo.maxPoolSize = "20";
        current.customDirectorySetting = new CustomDirectorySetting();
        current.customDirectorySetting.allowCustomDirectory = "{}";
        current.defaultInternetBuildinMapSetting = new IportalDefaultInternetBuildinMapSetting();
        current.defaultInternetBuildinMapSetting.defaultInternetMap = "{}";
        final IportalSetting[] saved = new IportalSetting[1];
        ServerConfiguration configuration = (ServerConfiguration) Proxy.newProxyInstance(
                IportalSettingManagerTest.class.getClassLoader(), new Class<?>[] {ServerConfiguration.class},
                (proxy, method, args) -> {
                    if ("getIportalSetting".equals(method.getName())) {
                        return current;
                    }
                    if ("updateIportalSetting".equals(method.getName())) {
                        saved[0] = (IportalSetting) args[0];
                    }
                    return null;
                });
        IportalSettingManager manager = new IportalSettingManager();
        manager.setServerConfigs(configuration);

        IportalSetting update = new IportalSetting();
        update.dataSourceConnectionPoolInfo = new DataSourceConnectionPoolInfo();
        update.dataSourceConnectionPoolInfo.maxPoolSize = "50";
        manager.updateIportalSetting(update);

        assertEquals("50", saved[0].dataSourceConnectionPoolInfo.maxPoolSize);
        assertEquals("jdbc:sqlite:iportal.db", saved[0].dataSourceConnectionPoolInfo.jdbcUrl);
        assertEquals("org.sqlite.JDBC", saved[0].dataSourceConnectionPoolInfo.driverClass);
    }
}

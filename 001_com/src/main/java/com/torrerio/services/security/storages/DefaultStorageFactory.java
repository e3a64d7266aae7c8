/*
 * Builds a Storage from a security-info storage setting: the setting's type selects a class,
 * either one of the SQL storages for SQLite, PostgreSQL, MySQL and Oracle or a class named in a
 * custom setting. The class is instantiated reflectively, and the setting is then applied through
 * resetStorageSetting before the instance is returned. An invalid setting fails with
 * IllegalArgumentException or IllegalStateException, never by returning null.
 */
package com.torrerio.services.security.storages;

import com.torrerio.server.config.CustomSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.StringUtils;

/**
 * 默认的精细权限存储源工厂类
 */
public class DefaultStorageFactory implements StorageFactory {
    @Override
    public Storage newInstance(SecurityInfoStorageSetting setting) throws ConnectionException {
        // A null setting or type is rejected first, because the switch on a null type would
        // otherwise throw a NullPointerException.
        if (setting == null) {
            throw new IllegalArgumentException("setting null");
        }
        if (setting.type == null) {
            throw new IllegalArgumentException("setting type null");
        }
        Class<? extends Storage> c = null;
        switch (setting.type) {
            case SQLITE:
                c = SQLiteStorage.class;
                break;
            case POSTGRESQL:
                c = PostgreSQLStorage.class;
                break;
            case MYSQL:
                c = MySQLStorage.class;
                break;
            case ORACLE:
                c = OracleStorage.class;
                break;
            case CUSTOM:
                // The CUSTOM type is accepted only with the custom setting subclass, which carries
                // the implementation class name in impl.
                if (setting instanceof CustomSecurityInfoStorageSetting) {
                    String impl = ((CustomSecurityInfoStorageSetting) setting).impl;
                    if (StringUtils.isEmpty(impl)) {
                        throw new IllegalStateException("securityStorageSetting " + setting + " impl null ");
                    }
                    // The loader returns null when the class cannot be loaded, and that case is
                    // reported as not found.
                    Class<?> aClass = Tool.safeClassForName(impl);
                    if (aClass == null) {
                        throw new IllegalStateException("the impl " + impl + "of securityStorageSetting can not be found ");
                    }
                    // Checks that the loaded class implements Storage, so the unchecked cast below
                    // holds.
                    if (!Storage.class.isAssignableFrom(aClass)) {
                        throw new IllegalStateException("the impl " + impl + "of securityStorageSetting is  not Storage impliment");
                    }
                    c = (Class<? extends Storage>) aClass;
                    break;
                } else {
                    throw new IllegalStateException("securityStorageSetting " + setting + " must be CustomSecurityInfoStorageSetting ");
                }

            default:
                throw new IllegalStateException(setting.type + "does not be supported yet ");
        }

        // The setting reaches the new object only through resetStorageSetting, after construction.
        Storage storage = (Storage) Tool.safeNewInstance(c);
        storage.resetStorageSetting(setting);
        return storage;
    }
}

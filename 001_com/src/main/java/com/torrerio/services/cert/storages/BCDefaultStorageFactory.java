/*
 * Builds a BCStorage from a storage setting: SQLITE maps to BCSQLiteStorage, CUSTOM loads the
 * class named in the setting's impl, and any other type is rejected. The chosen class is
 * instantiated and given the setting through resetStorageSetting before it is returned.
 */
package com.torrerio.services.cert.storages;

import com.torrerio.server.config.CustomSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.services.security.storages.ConnectionException;
import com.torrerio.services.security.storages.Storage;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.StringUtils;

/**
 * 不同 StorageType 对应的工厂类。
 */
public class BCDefaultStorageFactory implements BCStorageFactory {
    @Override
    public BCStorage newInstance(SecurityInfoStorageSetting securityInfoStorageSetting) throws ConnectionException {
        // A null setting or a null type is a caller error and fails before any class is chosen.
        if (securityInfoStorageSetting == null) {
            throw new IllegalArgumentException("setting null");
        }
        if (securityInfoStorageSetting.type == null) {
            throw new IllegalArgumentException("setting type null");
        }

        Class<? extends BCStorage> storageClass = null;
        switch (securityInfoStorageSetting.type) {
            case SQLITE:
                storageClass = BCSQLiteStorage.class;
                break;

            case CUSTOM:
                // A CUSTOM type needs this setting subclass because only it carries the impl class
                // name, which must be non-empty.
                if (!(securityInfoStorageSetting instanceof CustomSecurityInfoStorageSetting)) {
                    throw new IllegalStateException("securityStorageSetting " + securityInfoStorageSetting + " must be CustomSecurityInfoStorageSetting ");
                }

                String impl = ((CustomSecurityInfoStorageSetting) securityInfoStorageSetting).impl;
                if (StringUtils.isEmpty(impl)) {
                    throw new IllegalStateException("securityStorageSetting " + securityInfoStorageSetting + " impl null ");
                }
                Class<?> c = Tool.safeClassForName(impl);
                // A null result from Tool.safeClassForName is reported as a class that cannot be
                // found.
                if (c == null) {
                    throw new IllegalStateException("the impl " + impl + "of securityStorageSetting can not be found ");
                }
                if (!Storage.class.isAssignableFrom(c)) {
                    throw new IllegalStateException("the impl " + impl + "of securityStorageSetting is " + " not Storage impliment");
                }
                storageClass = (Class<? extends BCStorage>) c;
                break;

            default:
                throw new IllegalStateException(securityInfoStorageSetting.type + "does not be supported yet ");

        }

        BCStorage storage = Tool.safeNewInstance(storageClass);
        try {
            // The storage is returned only after it accepts the setting. A ConnectionException
            // here is rethrown as IllegalStateException, so callers receive that instead of the
            // declared ConnectionException.
            storage.resetStorageSetting(securityInfoStorageSetting);
        } catch (ConnectionException e) {
            throw new IllegalStateException("resetStorageSetting fail");
        }
        return storage;
    }
}

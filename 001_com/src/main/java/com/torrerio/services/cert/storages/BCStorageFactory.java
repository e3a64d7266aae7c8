/*
 * Creates a BCStorage from a storage setting, with StorageSettingValidException and
 * ConnectionException as its declared failures.
 */
package com.torrerio.services.cert.storages;

import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.services.security.storages.ConnectionException;
import com.torrerio.services.security.storages.StorageSettingValidException;

public interface BCStorageFactory {
    BCStorage newInstance(SecurityInfoStorageSetting securityInfoStorageSetting) throws StorageSettingValidException, ConnectionException;
}

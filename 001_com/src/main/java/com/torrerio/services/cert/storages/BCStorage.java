/*
 * Defines the operations a certificate storage offers: add, remove, alter and page through user
 * and admin certificates, swap the storage setting, attach a SQLite data source, and release
 * resources with dispose. Paging takes a current page and a row count and returns a QueryResult
 * for each certificate kind.
 */
package com.torrerio.services.cert.storages;

import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.services.cert.BCAdminCert;
import com.torrerio.services.cert.BCUserCert;
import com.torrerio.services.cert.QueryResult;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.security.SQLiteDataSource;
import com.torrerio.services.security.storages.ConnectionException;

import java.util.Map;

public interface BCStorage {
    /**
     * Declared to throw ConnectionException, so applying a new setting can fail to connect.
     */
    void resetStorageSetting(SecurityInfoStorageSetting securityInfoStorageSetting) throws ConnectionException;

    void addBCUserCert(BCUserCert userCert);

    void addBCAdminCert(BCAdminCert adminCert);

    void removeBCUserCerts(String[] names);

    void removeBCAdminCerts(String[] names);

    void alterBCUserCert(String s, BCUserCert userCert);

    void alterBCAdminCert(String s, BCAdminCert adminCert);

    QueryResult<BCUserCert> getBCUserCerts(int curPage, int count);

    QueryResult<BCAdminCert> getBCAdminCerts(int curPage, int count);

    /**
     * 获取实例访问权限
     */
	@Deprecated
    Map<String, AuthorizeSetting> getInstanceAuthorisations();

    void dispose();

    void setSecurityDataSource(SQLiteDataSource securityDataSource);
}

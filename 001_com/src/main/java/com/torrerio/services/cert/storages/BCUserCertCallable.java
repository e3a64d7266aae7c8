/*
 * Rewrites the username links of one certificate on the caller's connection. Subclasses supply the
 * certificate id. call works out the new username set, deletes every existing username_bccerts row
 * for that id and inserts one row per remaining name. For a BCUserCertUpdate, bindUsers are merged
 * in and unBindUsers removed before writing. No commit is issued here.
 */
package com.torrerio.services.cert.storages;

import com.torrerio.services.cert.BCUserCert;
import com.torrerio.services.cert.BCUserCertUpdate;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

abstract class BCUserCertCallable extends BCConnectionAware<Void> {
    protected BCUserCert bcUserCert;

    public BCUserCertCallable(BCUserCert bcUserCert) {
        this.bcUserCert = bcUserCert;
    }

    @Override
    public Void call() throws SQLException {
        // The id is resolved first, so a failed lookup aborts before any row changes.
        int userCertId = getBCUserCertId();
        List<String> users = new ArrayList<>();
        if (bcUserCert.users != null) {
            users.addAll(Arrays.asList(bcUserCert.users));
        }
        // The set drops duplicates and does not keep order. For example, users a,b with bindUsers
        // b,c and unBindUsers a gives a,b,b,c, then a,b,c, then b,c, which are the rows written.
        // When bindUsers is empty no deduplication happens, so users must not repeat a name, or
        // the unique (username, bccertid) pair rejects the second insert.
        if (bcUserCert instanceof BCUserCertUpdate && ArrayUtils.isNotEmpty(((BCUserCertUpdate) bcUserCert).bindUsers)) {
            users.addAll(Arrays.asList(((BCUserCertUpdate) bcUserCert).bindUsers));
            Set<String> set = new HashSet<>();
            set.addAll(users);
            users.clear();
            users.addAll(set);
        }

        // removeAll drops every occurrence of each unbound name, including names that came from
        // users.
        if (bcUserCert instanceof BCUserCertUpdate && ArrayUtils.isNotEmpty(((BCUserCertUpdate) bcUserCert).unBindUsers)) {
            users.removeAll(Arrays.asList(((BCUserCertUpdate) bcUserCert).unBindUsers));
        }

        // 清空关联的用户信息
        PreparedStatement statement = connection.prepareStatement(BCUpdateableSQLiteRealmUtil.deleteUsernameBccertsSql);
        // All old links are removed first, so the result holds exactly the computed names instead
        // of adding to the existing ones.
        try {
            statement.setInt(1, userCertId);
            statement.executeUpdate();
        } finally {
            SQLiteUtil.closeQuietly(statement);
        }
        // 插入新关联的用户信息
        if (users.iterator().hasNext()) {
            // One prepared statement is reused, with both parameters rebound for each name.
            try {
                statement = connection.prepareStatement(BCUpdateableSQLiteRealmUtil.insertUsernameBccertSql);
                for (String username : users) {
                    statement.setString(1, username);
                    statement.setInt(2, userCertId);
                    statement.executeUpdate();
                }
            } finally {
                statement.close();
            }
        }
        return null;
    }

    /**
     * Supplies the bccerts id that call uses as the only key for both the delete and the inserts.
     */
    protected abstract int getBCUserCertId() throws SQLException;
}

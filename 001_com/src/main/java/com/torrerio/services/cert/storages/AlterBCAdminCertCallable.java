/*
 * Finds an existing admin certificate row by name and returns its id, first rewriting the stored
 * description when the new value differs. No field of bcAdminCert other than description is
 * written by this step.
 */
package com.torrerio.services.cert.storages;

import com.torrerio.services.cert.BCAdminCert;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Title: AlterBCAdminCertCallable </p>
 * <p>Description: 修改BCAdminCert另一存储</p>
 *
 */
class AlterBCAdminCertCallable extends BCAdminCertCallable {

    /**
     * Lookup key for the existing row; the update below never changes the name column.
     */
    private String certName;

    AlterBCAdminCertCallable(String certName, BCAdminCert bcAdminCert) {
        super(bcAdminCert);
        this.certName = certName;
    }

    @Override
    protected int getBCAdminCertId() throws SQLException {
        int id = 0;
        ResultSet resultSet = null;
        PreparedStatement preparedStatement = connection.prepareStatement("select id,parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels,orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent " +
                "from bccerts where name = ?;");
        boolean update = false;
        try {
            preparedStatement.setString(1, this.certName);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                id = resultSet.getInt(1);
                // Column 18 of the select is description. StringUtils.equals treats two nulls as
                // equal, so going from null to null causes no update, while going from null to "x"
                // does.
                update = !StringUtils.equals(bcAdminCert.description, resultSet.getString(18));
            } else {
                // A missing name is an error rather than an insert, so this callable only works on
                // certs that already exist.
                throw new IllegalStateException("bcAdminCert " + certName + " does not exist.");
            }
        } finally {
            SQLiteUtil.closeQuietly(resultSet, preparedStatement, null);
        }
        if (update) {
            PreparedStatement update1 = null;
            try {
                update1 = connection.prepareStatement("update bccerts set description = ? where id = ?;");
                update1.setString(1, this.bcAdminCert.description);
                update1.setInt(2, id);
                update1.executeUpdate();
            } finally {
                SQLiteUtil.closeQuietly(update1);
            }
        }
        return id;
    }
}

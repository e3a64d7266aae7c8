/*
 * Finds an existing user certificate row by name and returns its id. When the expiry time,
 * description or status has changed, it first updates those three fields together with the file
 * content.
 */
package com.torrerio.services.cert.storages;

import com.torrerio.services.cert.BCUserCert;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Title: AlterBCUserCertCallable </p>
 * <p>Description: 修改业务证书数据</p>
 *
 */
class AlterBCUserCertCallable extends BCUserCertCallable {

    private String certName;

    AlterBCUserCertCallable(String certName, BCUserCert bcUserCert) {
        super(bcUserCert);
        this.certName = certName;
    }

    @Override
    protected int getBCUserCertId() throws SQLException {
        int id = 0;
        ResultSet resultSet = null;
        PreparedStatement preparedStatement = connection.prepareStatement("select id,parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels,orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent " +
                "from bccerts where name = ?;");
        boolean update = false;
        try {
            preparedStatement.setString(1, this.certName);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                // Columns 17, 18 and 19 of the select are expiretime, description and stat. The
                // row is rewritten if any of the three differs, compared null-safely; for example,
                // a new status with the same expiry and description still triggers the update.
                update = !(StringUtils.equals(bcUserCert.expireTime, resultSet.getString(17)) && StringUtils.equals(bcUserCert.description, resultSet.getString(18))
                        && StringUtils.equals(bcUserCert.status, resultSet.getString(19)));
                id = resultSet.getInt(1);
            } else {
                // No row matches certName, so the call fails instead of creating one.
                throw new IllegalStateException("bcUserCert " + certName + " does not exist.");
            }
        } finally {
            SQLiteUtil.closeQuietly(resultSet, preparedStatement, null);
        }
        if (update) {
            PreparedStatement update1 = null;
            try {
                // fileContent is not part of the comparison above and is written only when that
                // comparison finds a change.
                update1 = connection.prepareStatement("update bccerts set expiretime = ? , description = ? , stat = ? , fileContent = ? where id = ?;");
                update1.setString(1, this.bcUserCert.expireTime);
                update1.setString(2, this.bcUserCert.description);
                update1.setString(3, this.bcUserCert.status);
                update1.setString(4, this.bcUserCert.fileContent);
                update1.setInt(5, id);
                update1.executeUpdate();
            } finally {
                SQLiteUtil.closeQuietly(update1);
            }
        }
        // The returned id is the existing row's id whether or not an update ran.
        return id;
    }
}

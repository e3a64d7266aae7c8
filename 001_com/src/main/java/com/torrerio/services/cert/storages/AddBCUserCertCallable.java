/*
 * Inserts a new business certificate row into bccerts and hands the id read back from the insert
 * to its base class BCUserCertCallable. It uses the same column list as the admin insert, but this
 * row also records a parent cert name.
 */
package com.torrerio.services.cert.storages;

import com.torrerio.services.cert.BCUserCert;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <p>Title: AddBCUserCertCallable </p>
 * <p>Description: 添加业务证书数据</p>
 *
 */
class AddBCUserCertCallable extends BCUserCertCallable {

    AddBCUserCertCallable(BCUserCert bcUserCert) {
        super(bcUserCert);
    }

    @Override
    protected int getBCUserCertId() throws SQLException {
        PreparedStatement preparedStatement = null;
        try {
            // Placeholder order must follow the column list: index 1 is parentcertname, index 20
            // is isadmin and index 21 is fileContent. RETURN_GENERATED_KEYS is required for the id
            // lookup after executeUpdate.
            preparedStatement = connection.prepareStatement(
                    "insert into bccerts(parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels,orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent) " +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", PreparedStatement.RETURN_GENERATED_KEYS);
            // Unlike the admin insert, the user cert records the name of its parent cert, passed
            // through as given.
            preparedStatement.setString(1, this.bcUserCert.parentCertName);
            preparedStatement.setString(2, this.bcUserCert.name);
            preparedStatement.setString(3, this.bcUserCert.registerName);
            preparedStatement.setString(4, this.bcUserCert.registerPassword);
            preparedStatement.setString(5, this.bcUserCert.caName);
            preparedStatement.setString(6, this.bcUserCert.caPassword);
            preparedStatement.setString(7, this.bcUserCert.orgs);
            preparedStatement.setString(8, this.bcUserCert.channels);
            preparedStatement.setString(9, this.bcUserCert.orderers);
            preparedStatement.setString(10, this.bcUserCert.peers);
            preparedStatement.setString(11, this.bcUserCert.chaincodes);
            preparedStatement.setString(12, this.bcUserCert.dataServiceNames);
            preparedStatement.setString(13, this.bcUserCert.mapServiceNames);
            preparedStatement.setString(14, this.bcUserCert.createTime);
            preparedStatement.setString(15, this.bcUserCert.importTime);
            preparedStatement.setString(16, this.bcUserCert.expireTime);
            preparedStatement.setString(17, this.bcUserCert.description);
            preparedStatement.setString(18, this.bcUserCert.status);
            preparedStatement.setString(19, this.bcUserCert.filePath);
            // Written as 1 or 0 because the column holds an integer flag; for example, false
            // becomes 0.
            preparedStatement.setInt(20, this.bcUserCert.isAdmin ? 1 : 0);
            preparedStatement.setString(21, this.bcUserCert.fileContent);
            preparedStatement.executeUpdate();
            // The id is read from the statement's generated keys through
            // BCUpdateableSQLiteRealmUtil, so it is only available after executeUpdate has run.
            return BCUpdateableSQLiteRealmUtil.getGeneratedId(preparedStatement);
        } finally {
            SQLiteUtil.closeQuietly(preparedStatement);
        }
    }

}

/*
 * Inserts a new admin certificate row into the bccerts table and returns its id, so the inherited
 * call() in BCAdminCertCallable can then rebuild that cert's sub_bccerts rows under the same id.
 * The connection must already be set on the callable before call() runs.
 */
package com.torrerio.services.cert.storages;

import com.torrerio.services.cert.BCAdminCert;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <p>Title: AddBCAdminCertCallable </p>
 * <p>Description: 添加BCAdminCert另一存储</p>
 *
 */
class AddBCAdminCertCallable extends BCAdminCertCallable {

    AddBCAdminCertCallable(BCAdminCert bcAdminCert) {
        super(bcAdminCert);
    }

    @Override
    protected int getBCAdminCertId() throws SQLException {
        PreparedStatement preparedStatement = null;
        try {
            // The 21 column names and the 21 placeholders pair up by position, so a column added
            // here needs a matching placeholder and setter index. RETURN_GENERATED_KEYS is what
            // lets the new row's id be read back after the insert.
            preparedStatement = connection.prepareStatement(
                    "insert into bccerts(parentcertname,name,registername,registerpassword,caname,capassword,orgs,channels,orderers,peers,chaincodes,dataservicenames,mapservicenames,createtime,importtime,expiretime,description,stat,filepath,isadmin,fileContent) " +
                            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", PreparedStatement.RETURN_GENERATED_KEYS);
            // An admin cert is stored with no parent cert name, unlike the user cert insert, which
            // binds parentCertName at this index.
            preparedStatement.setString(1, null);
            preparedStatement.setString(2, this.bcAdminCert.name);
            preparedStatement.setString(3, this.bcAdminCert.registerName);
            preparedStatement.setString(4, this.bcAdminCert.registerPassword);
            preparedStatement.setString(5, this.bcAdminCert.caName);
            preparedStatement.setString(6, this.bcAdminCert.caPassword);
            preparedStatement.setString(7, this.bcAdminCert.orgs);
            preparedStatement.setString(8, this.bcAdminCert.channels);
            preparedStatement.setString(9, this.bcAdminCert.orderers);
            preparedStatement.setString(10, this.bcAdminCert.peers);
            preparedStatement.setString(11, this.bcAdminCert.chaincodes);
            preparedStatement.setString(12, this.bcAdminCert.dataServiceNames);
            preparedStatement.setString(13, this.bcAdminCert.mapServiceNames);
            preparedStatement.setString(14, this.bcAdminCert.createTime);
            preparedStatement.setString(15, this.bcAdminCert.importTime);
            preparedStatement.setString(16, this.bcAdminCert.expireTime);
            preparedStatement.setString(17, this.bcAdminCert.description);
            preparedStatement.setString(18, this.bcAdminCert.status);
            preparedStatement.setString(19, this.bcAdminCert.filePath);
            // The boolean is stored as an integer, so isAdmin true is written as 1 and false as 0.
            preparedStatement.setInt(20, this.bcAdminCert.isAdmin ? 1 : 0);
            preparedStatement.setString(21, this.bcAdminCert.fileContent);
            preparedStatement.executeUpdate();
            return BCUpdateableSQLiteRealmUtil.getGeneratedId(preparedStatement);
        } finally {
            // Closing in finally releases the statement whether the insert succeeds or throws.
            SQLiteUtil.closeQuietly(preparedStatement);
        }
    }

}

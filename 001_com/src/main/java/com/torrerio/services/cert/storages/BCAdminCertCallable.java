/*
 * Base task for storing an admin certificate. A subclass supplies the cert's row id, and call()
 * replaces that cert's sub_bccerts rows with one row per peer, channel and chaincode in its
 * extended info.
 */
package com.torrerio.services.cert.storages;

import com.torrerio.services.cert.BCAdminCert;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Title: BCAdminCertCallable </p>
 * <p>Description:存储BCAdminCert数据 </p>
 *
 */
 abstract class BCAdminCertCallable extends BCConnectionAware<Void> {

    protected BCAdminCert bcAdminCert;

    public BCAdminCertCallable(BCAdminCert bcUserCert) {
        this.bcAdminCert = bcUserCert;
    }
    @Override
    public Void call() throws SQLException {
        // The id must come first, since both the delete and the inserts below are keyed by it.
        int id = getBCAdminCertId();

        // Deleting the existing rows for this id first makes the stored rows match the current
        // extended info instead of adding to the old ones.
        PreparedStatement preparedStatement = connection.prepareStatement("delete from sub_bccerts where bccertid = ?;");
        try
        {
            preparedStatement.setInt(1, id);
            preparedStatement.executeUpdate();
        }
        finally
        {
            SQLiteUtil.closeQuietly(preparedStatement);
        }

        // The nested map runs from peer to channel to chaincode list. For example, peer p1 with
        // channel c1 holding chaincodes a and b yields rows (id,p1,c1,a) and (id,p1,c1,b). An
        // empty list adds no row.
        Map<String, Map<String, List<String>>> extendedInfo = this.bcAdminCert.getExtendedInfo();
        Set<String> peerNames = extendedInfo.keySet();
        for (String peer : peerNames){
            Map<String, List<String>> channelsInfo = extendedInfo.get(peer);
            Set<String> channels = channelsInfo.keySet();
            for (String channel : channels){
                List<String> chaincodes = channelsInfo.get(channel);
                for (String chaincode : chaincodes){

                    PreparedStatement preparedStatement1 = connection.prepareStatement("insert into sub_bccerts(bccertid,peer,channel,chaincode)values(?,?,?,?);");
                    try
                    {
                        preparedStatement1.setInt(1, id);
                        preparedStatement1.setString(2, peer);
                        preparedStatement1.setString(3, channel);
                        preparedStatement1.setString(4, chaincode);
                        preparedStatement1.executeUpdate();
                    }
                    finally
                    {
                        preparedStatement1.close();
                    }

                }
            }
        }

        return null;
    }

    protected abstract int getBCAdminCertId() throws SQLException;
}

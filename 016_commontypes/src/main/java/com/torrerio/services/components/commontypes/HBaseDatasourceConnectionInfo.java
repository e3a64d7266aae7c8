package com.torrerio.services.components.commontypes;

/**
 * Connection of an HBase data source (engine type HBASE): the ZooKeeper quorum in server, the
 * catalog in dataBase, and the Kerberos authentication of a Hadoop connection.
 */
public class HBaseDatasourceConnectionInfo extends HadoopDatasourceConnectionInfo {
    private static final long serialVersionUID = 1L;
}

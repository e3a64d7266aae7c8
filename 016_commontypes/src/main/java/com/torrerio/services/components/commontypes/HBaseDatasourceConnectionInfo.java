package com.torrerio.services.components.commontypes;

/**
 * Connection of an HBase data source (zookeepers as server, catalog as database), with its
 * Kerberos authentication when it has one: a Hadoop data source connection.
 */
public class HBaseDatasourceConnectionInfo extends HadoopDatasourceConnectionInfo {
    /**
     * Adds no fields to HadoopDatasourceConnectionInfo.
     */
    private static final long serialVersionUID = 1L;
}

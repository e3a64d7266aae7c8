package com.torrerio.services.components.commontypes;

/**
 * Connection of an HBase data source that authenticates through Kerberos: the Hadoop and HBase
 * settings files and the Kerberos settings, under "hbaseKerberosSetting".
 */
public class HadoopDatasourceConnectionInfo extends DatasourceConnectionInfo {
    private static final long serialVersionUID = 1L;

    /**
     * The flag and hbaseKerberosSetting are separate fields, and nothing here ties one to the
     * other.
     */
    public boolean authentication;
    public HBaseKerberosSetting hbaseKerberosSetting;
}

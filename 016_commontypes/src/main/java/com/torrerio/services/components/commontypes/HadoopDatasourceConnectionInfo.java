package com.torrerio.services.components.commontypes;

/**
 * Connection of an HBase data source that authenticates through Kerberos: the Hadoop and HBase
 * settings files and the Kerberos settings, under "hbaseKerberosSetting".
 */
public class HadoopDatasourceConnectionInfo extends DatasourceConnectionInfo {
    private static final long serialVersionUID = 1L;

    public boolean authentication;
    public HBaseKerberosSetting hbaseKerberosSetting;

    public static class HBaseKerberosSetting {
        public String coreXml;
        public String hdfsXml;
        public String hbaseXml;
        public String krb5ConfPath;
    }
}

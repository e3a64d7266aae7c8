package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * Kerberos login of an HBase store: the Hadoop configuration files, krb5.conf, JAAS file, principal and keytab.
 */
public class HBaseKerberosSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    public String coreXml;

    public String hbaseXml;

    public String hdfsXml;

    public String krb5ConfPath;

    public String userPrincipal;

    public String userKeytabPath;

    public String jaasConfPath;

    public HBaseKerberosSetting() {
    }

    /**
     * All seven parameters are Strings, so swapped arguments still compile. Keep the argument
     * order the same as the field order.
     */
    public HBaseKerberosSetting(String coreXml, String hbaseXml, String hdfsXml, String krb5ConfPath, String userPrincipal,
            String userKeytabPath, String jaasConfPath) {
        this.coreXml = coreXml;
        this.hbaseXml = hbaseXml;
        this.hdfsXml = hdfsXml;
        this.krb5ConfPath = krb5ConfPath;
        this.userPrincipal = userPrincipal;
        this.userKeytabPath = userKeytabPath;
        this.jaasConfPath = jaasConfPath;
    }

    /**
     * A null setting throws NullPointerException on the first field read. Every field is a String,
     * so the copy shares nothing that can change.
     */
    public HBaseKerberosSetting(HBaseKerberosSetting setting) {
        this(setting.coreXml, setting.hbaseXml, setting.hdfsXml, setting.krb5ConfPath, setting.userPrincipal, setting.userKeytabPath,
                setting.jaasConfPath);
    }
}

package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * Kerberos login of an HDFS file share: the principal and its keytab, whether authentication is on, and the krb5.conf used.
 */
public class HdfsKerberosSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userPrincipal;

    public String userKeytabPath;

    public boolean authentication;

    public String krb5ConfPath;

    public HdfsKerberosSetting() {
    }

    /**
     * The boolean sits between the Strings, so the argument order must match this signature.
     */
    public HdfsKerberosSetting(String userPrincipal, String userKeytabPath, boolean authentication, String krb5ConfPath) {
        this.userPrincipal = userPrincipal;
        this.userKeytabPath = userKeytabPath;
        this.authentication = authentication;
        this.krb5ConfPath = krb5ConfPath;
    }

    /**
     * A null setting throws NullPointerException. The copy shares only immutable Strings.
     */
    public HdfsKerberosSetting(HdfsKerberosSetting setting) {
        this(setting.userPrincipal, setting.userKeytabPath, setting.authentication, setting.krb5ConfPath);
    }
}

package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.HBaseKerberosSetting;
import com.torrerio.services.components.commontypes.HadoopDatasourceConnectionInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.security.UserGroupInformation;

/**
 * Hadoop 集群（HDFS、HBase、ZooKeeper）的 Kerberos 登录工具。
 */
public final class HuaweiHadoopLoginUtil {
    private static final String KERBEROS_USERNAME = "KERBEROS_ISERVER_USERNAME";
    private static final String KERBEROS_USERKEYTABFILE = "KERBEROS_ISERVER_USERKEYTABFILE";

    private HuaweiHadoopLoginUtil() {
    }

    /**
     * 在 JAAS 配置中加入名为 loginContextName 的 keytab 登录项（ZooKeeper 客户端按名字读取）。
     */
    public static void setJaasConf(String loginContextName, String principal, String keytabFile) {
        // Kept as the fallback, so other login context names still resolve after this entry is
        // added. Each call wraps the previous one, and the newest entry for a name wins.
        javax.security.auth.login.Configuration previous = javax.security.auth.login.Configuration.getConfiguration();
        Map<String, String> options = new HashMap<>();
        // Log in from the keytab only. The ticket cache is not read, and the key is kept in the
        // subject.
        options.put("useKeyTab", "true");
        options.put("keyTab", keytabFile);
        options.put("principal", principal);
        options.put("storeKey", "true");
        options.put("useTicketCache", "false");
        AppConfigurationEntry entry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", LoginModuleControlFlag.REQUIRED, options);
        javax.security.auth.login.Configuration.setConfiguration(new javax.security.auth.login.Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                if (loginContextName.equals(name)) {
                    return new AppConfigurationEntry[] {entry};
                }
                // Names other than loginContextName go to the configuration that was in place
                // before this call.
                return previous == null ? null : previous.getAppConfigurationEntry(name);
            }
        });
    }

    /**
     * The property name is passed in, so the caller decides which key the ZooKeeper client reads.
     */
    public static void setZookeeperServerPrincipal(String zookeeperServerPrincipalKey, String zookeeperServerPrincipal) {
        System.setProperty(zookeeperServerPrincipalKey, zookeeperServerPrincipal);
    }

    /**
     * 以 principal 和 keytab 登录 Hadoop。
     */
    public static void login(String principal, String keytabFile, String krb5ConfPath, Configuration configuration) throws IOException {
        // The krb5 path must be set before the login below, because Kerberos reads it when logging
        // in. A blank path keeps whatever is already set.
        if (StringUtils.isNotBlank(krb5ConfPath)) {
            System.setProperty("java.security.krb5.conf", krb5ConfPath);
        }
        // Must be set before setConfiguration, which takes the authentication method from this
        // configuration.
        configuration.set("hadoop.security.authentication", "kerberos");
        UserGroupInformation.setConfiguration(configuration);
        UserGroupInformation.loginUserFromKeytab(principal, keytabFile);
    }

    /**
     * 需要认证时，把连接信息中的 core、hdfs、hbase 配置文件加入 configuration，并以环境变量
     * KERBEROS_ISERVER_USERNAME、KERBEROS_ISERVER_USERKEYTABFILE 给出的用户登录；返回之后使用的配置。
     */
    public static Configuration authenticationByHadoopDatasourceConnectionInfo(HadoopDatasourceConnectionInfo connectionInfo, Configuration configuration) throws IOException {
        HBaseKerberosSetting setting = connectionInfo.hbaseKerberosSetting;
        // Without authentication or Kerberos settings, the configuration is returned untouched and
        // no login happens.
        if (!connectionInfo.authentication || setting == null) {
            return configuration;
        }
        // Added in this order. A later resource overrides keys of an earlier one unless those keys
        // are final.
        for (String xml : new String[] {setting.coreXml, setting.hdfsXml, setting.hbaseXml}) {
            if (StringUtils.isNotBlank(xml)) {
                configuration.addResource(new Path(xml));
            }
        }
        String userName = System.getenv(KERBEROS_USERNAME);
        String userKeytabFile = System.getenv(KERBEROS_USERKEYTABFILE);
        // Both variables must be non-empty to log in. Otherwise only the krb5 path is set, and no
        // user is logged in.
        if (StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(userKeytabFile)) {
            login(userName, userKeytabFile, setting.krb5ConfPath, configuration);
        } else if (StringUtils.isNotBlank(setting.krb5ConfPath)) {
            System.setProperty("java.security.krb5.conf", setting.krb5ConfPath);
        }
        return configuration;
    }
}

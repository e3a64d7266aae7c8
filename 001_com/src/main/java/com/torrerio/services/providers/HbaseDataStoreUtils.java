/*
 * Opens one GeoTools DataStore for each comma-separated HBase catalog on a shared ZooKeeper quorum
 * and returns the stores keyed by a connection info built per catalog. When authentication is on,
 * it can point the JVM at krb5 and JAAS files, log in from a principal and keytab read from
 * environment variables, and pass the three Hadoop XML paths to each store. Two lookup helpers
 * match FilteredDatasourceInfo entries against a datasource name. A small factory interface lets
 * callers replace how stores are created.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.HBaseDatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.HBaseKerberosSetting;
import com.torrerio.services.util.HuaweiHadoopLoginUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.security.User;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;

class HbaseDataStoreUtils {

    /**
     * Separates the catalogs in the input string and also joins the three config file paths handed
     * to the store.
     */
    protected static final char SPLIT = ',';
    /**
     * Used when a caller passes a null factory. DataStoreFinder returns null when no registered
     * factory accepts the parameters, so map values can be null. Because this is a mutable static,
     * replacing it affects every later call.
     */
    protected static HBaseDataStoreFactory defaultDsFactory = DataStoreFinder::getDataStore;

    private static final String CLIENT_JAAS_ENTRY = "Client";
    private static final String ZOOKEEPER_PRINCIPAL_KEY = "zookeeper.server.principal";

    private static final String ZOOKEEPER_SERVER_PRINCIPAL = "zookeeper/hadoop.hadoop.com";

    /**
     * Blank zookeepers or catalogs fail before any work is done. StringUtils.split drops empty
     * tokens, so "a,,b" yields catalogs a and b and two map entries. The Kerberos steps repeat
     * inside the loop for each catalog. An IOException from the factory ends the whole call with
     * no map returned.
     */
    public static Map<DatasourceConnectionInfo, DataStore> newHbaseDataStores(final String zookeepers, final String catalogs, final boolean authentication,
                                                                              final HBaseKerberosSetting hbaseKerberosSetting, final HBaseDataStoreFactory dsFactory) throws IOException {
        if (StringUtils.isBlank(zookeepers)) {
            throw new IllegalArgumentException("the zookeepers is null");
        }
        if (StringUtils.isBlank(catalogs)) {
            throw new IllegalArgumentException("the catalog is null");
        }
        Map<DatasourceConnectionInfo, DataStore> dataStoreMap = Maps.newHashMap();
        String[] catalogArray = StringUtils.split(catalogs, HbaseDataStoreUtils.SPLIT);
        for (String catalog : catalogArray) {
            // A fresh map for each catalog keeps config paths added for one catalog out of
            // another's parameters.
            Map<String, Object> datastoreParams = new HashMap<>();
            datastoreParams.put("hbase.catalog", catalog);
            datastoreParams.put("hbase.zookeepers", zookeepers);
            //是否开启认证
            if (authentication) {
                /* krb5.conf 配置文件位置 */
                if (hbaseKerberosSetting != null && StringUtils.isNotBlank(hbaseKerberosSetting.krb5ConfPath)) {
                    // This is a JVM-wide system property: it stays set after the call and applies
                    // to every later Kerberos use in the process.
                    System.setProperty("java.security.krb5.conf", hbaseKerberosSetting.krb5ConfPath);
                }
                /* 读取环境变量 KERBEROS_ISERVER_USERNAME: 用户名  */
                String userPrincipal = System.getenv("KERBEROS_ISERVER_USERNAME");
                /* 读取环境变量 KERBEROS_ISERVER_USERKEYTABFILE:  用户对应keytab文件路径 */
                String userKeytabPath = System.getenv("KERBEROS_ISERVER_USERKEYTABFILE");
                /* 读取环境变量 KERBEROS_ISERVER_JAAS_CONF: jaas.conf 配置文件路径 */
                String jaasConfPath = System.getenv("KERBEROS_ISERVER_JAAS_CONF");
                // Login runs only when both environment variables are set; the jaas property is
                // set only when its path is given.
                if (StringUtils.isNotEmpty(userPrincipal) && StringUtils.isNotEmpty(userKeytabPath)) {
                    if (jaasConfPath != null) {
                        System.setProperty("java.security.auth.login.config", jaasConfPath);
                    }
                    // HBase settings are read from the three XML files, and the login below runs
                    // only when they declare HBase security enabled.
                    Configuration authConf = HBaseConfiguration.create();
                    authConf.addResource(new Path(hbaseKerberosSetting.coreXml));
                    authConf.addResource(new Path(hbaseKerberosSetting.hdfsXml));
                    authConf.addResource(new Path(hbaseKerberosSetting.hbaseXml));
                    boolean securityEnabled = User.isHBaseSecurityEnabled(authConf);
                    if (securityEnabled) {
                        /* 设置 jaas.config 中的 entry 名字 */
                        HuaweiHadoopLoginUtil.setJaasConf(CLIENT_JAAS_ENTRY, userPrincipal, userKeytabPath);
                        /* 配置 zookeeper 服务器的 principal */
                        HuaweiHadoopLoginUtil.setZookeeperServerPrincipal(ZOOKEEPER_PRINCIPAL_KEY, ZOOKEEPER_SERVER_PRINCIPAL);
                        HuaweiHadoopLoginUtil.login(userPrincipal, userKeytabPath, hbaseKerberosSetting.krb5ConfPath, authConf);
                    }
                }
                // These checks run after the login step whenever authentication is true, whether
                // or not the environment variables were set.
                if (hbaseKerberosSetting == null) {
                    throw new IllegalArgumentException("the coreXml is null");
                }
                if (StringUtils.isBlank(hbaseKerberosSetting.coreXml)) {
                    throw new IllegalArgumentException("the coreXml is null");
                }
                if (StringUtils.isBlank(hbaseKerberosSetting.hdfsXml)) {
                    throw new IllegalArgumentException("the hdfsXml is null");
                }
                if (StringUtils.isBlank(hbaseKerberosSetting.hbaseXml)) {
                    throw new IllegalArgumentException("the hbaseXml is null");
                }
                // The order is core, hdfs, hbase, e.g.
                // "/c/core-site.xml,/c/hdfs-site.xml,/c/hbase-site.xml".
                datastoreParams.put("hbase.config.paths",
                        hbaseKerberosSetting.coreXml + SPLIT + hbaseKerberosSetting.hdfsXml + SPLIT + hbaseKerberosSetting.hbaseXml);
            }
            DataStore ds = createDataStore(datastoreParams, dsFactory);
            DatasourceConnectionInfo dsCI = buildConnectionInfo(zookeepers, catalog, authentication, hbaseKerberosSetting);
            dataStoreMap.put(dsCI, ds);
        }
        return dataStoreMap;
    }

    /**
     * 根据数据源名称获取过滤的数据源信息
     *
     * @param datasourceInfoList 过滤的数据源信息列表
     * @param datasourceName     数据源名称
     * @return 过滤的数据源信息
     */
    protected static FilteredDatasourceInfo getFilteredDatasourceInfo(List<FilteredDatasourceInfo> datasourceInfoList, String datasourceName) {
        if (StringUtils.isEmpty(datasourceName)) {
            return null;
        }

        if (datasourceInfoList == null || datasourceInfoList.isEmpty()) {
            return null;
        }

        // Entries are checked in list order and the first match wins. Null entries are skipped,
        // and each entry is tried by datasourceName first, then by connInfo.dataBase. For "cat1",
        // an entry with datasourceName "x" and dataBase "cat1" matches.
        for (FilteredDatasourceInfo filteredDatasourceInfo : datasourceInfoList) {
            if (filteredDatasourceInfo == null) {
                continue;
            }

            if (StringUtils.isNotEmpty(filteredDatasourceInfo.datasourceName)
                    && StringUtils.equals(filteredDatasourceInfo.datasourceName, datasourceName)) {
                return filteredDatasourceInfo;
            } else if (filteredDatasourceInfo.connInfo != null && StringUtils.isNotEmpty(filteredDatasourceInfo.connInfo.dataBase)
                    && StringUtils.equals(filteredDatasourceInfo.connInfo.dataBase, datasourceName)) {
                return filteredDatasourceInfo;
            }
        }

        return null;
    }

    /**
     * 判断指定数据源是否需要过滤数据集
     *
     * @param datasourceName         数据源名称
     * @param filterDatasourceInfo   过滤的数据源信息
     * @return 是否过滤
     */
    protected static boolean isFilterDataset(String datasourceName, FilteredDatasourceInfo filterDatasourceInfo) {
        if (filterDatasourceInfo == null) {
            return false;
        }

        // Without this guard, a null datasourceName would match an info whose name and database
        // are both null, because StringUtils.equals(null, null) is true.
        if (StringUtils.isEmpty(filterDatasourceInfo.datasourceName) &&
                (filterDatasourceInfo.connInfo == null || StringUtils.isEmpty(filterDatasourceInfo.connInfo.dataBase))) {
            return false;
        }

        // True when the name equals neither datasourceName nor connInfo.dataBase; a match on
        // either one continues to the dataset check.
        boolean mismatchCurrentDatasource = !StringUtils.equals(datasourceName, filterDatasourceInfo.datasourceName) &&
                (filterDatasourceInfo.connInfo == null || !StringUtils.equals(datasourceName, filterDatasourceInfo.connInfo.dataBase));

        if (mismatchCurrentDatasource) {
            return false;
        }

        // Filtering applies only when the info names this datasource and lists at least one
        // included dataset.
        return filterDatasourceInfo.includedDatasetNames != null && !filterDatasourceInfo.includedDatasetNames.isEmpty();
    }

    /**
     * Fills an HBase connection info for one catalog: engine HBASE, server set to the ZooKeeper
     * string, not read-only and connected. With authentication on, the Kerberos fields are copied
     * into a new setting object built from the passed setting, not from the environment variables
     * read during login.
     */
    private static DatasourceConnectionInfo buildConnectionInfo(String zookeepers, String catalogName, boolean authentication,
                                                                HBaseKerberosSetting hbaseKerberosSetting) {
        HBaseDatasourceConnectionInfo connInfo = new HBaseDatasourceConnectionInfo();
        connInfo.engineType = EngineType.HBASE;
        connInfo.alias = sanitizeName(catalogName);
        connInfo.server = zookeepers;
        connInfo.dataBase = catalogName;
        connInfo.readOnly = false;
        connInfo.connect = true;
        connInfo.authentication = authentication;
        if (authentication) {
            connInfo.hbaseKerberosSetting = new HBaseKerberosSetting(hbaseKerberosSetting.coreXml,
                    hbaseKerberosSetting.hbaseXml, hbaseKerberosSetting.hdfsXml,
                    hbaseKerberosSetting.krb5ConfPath, hbaseKerberosSetting.userPrincipal,
                    hbaseKerberosSetting.userKeytabPath, hbaseKerberosSetting.jaasConfPath);
        }
        return connInfo;
    }

    private static DataStore createDataStore(Map<String, Object> datastoreParams, HBaseDataStoreFactory factory) throws IOException {
        // A null factory falls back to defaultDsFactory as it stands at call time.
        return factory == null ? defaultDsFactory.newDataStore(datastoreParams) : factory.newDataStore(datastoreParams);
    }

    /**
     * Every character of alias that appears anywhere in reg becomes an underscore, e.g.
     * "geo.cat:1" becomes "geo_cat_1". The loop reads the original alias, so indices stay valid
     * while result changes.
     */
    private static String sanitizeName(final String alias) {
        // 注意特殊符号
        String reg = "`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“’。，、？";
        String result = alias;
        for (int i = 0; i < alias.length(); i++) {
            String temp = String.valueOf(alias.charAt(i));
            if (reg.indexOf(temp) >= 0) {
                result = result.replace(temp, "_");
            }
        }
        return result;
    }

    /**
     * 创建 DataStore 的函数式接口
     */
    interface HBaseDataStoreFactory {
        /**
         * Receives the per-catalog parameter map built in newHbaseDataStores. An IOException
         * thrown here propagates out of that method.
         */
        DataStore newDataStore(Map<String, Object> params) throws IOException;
    }
}

/*
 * Lists the feature type names of an HBase-backed GeoTools store described by a JSON connection
 * string. getDatasetNames reads the catalog, ZooKeeper address and optional Kerberos settings.
 * createDataStore checks them and builds the parameter map. The swappable factory then opens the
 * store, which is disposed once its names are read. Null comes back when catalog or address is
 * empty, no store is found, or opening or listing throws IOException.
 */
package com.torrerio.server.master;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;

public class HBaseDataStoreInfoGetter implements GeoToolsDataStoreInfoGetter {
    interface DataStoreFinderFactory {
        DataStore getDataStore(Map<String, Object> params) throws IOException;
    }

    /**
     * Default lookup goes to GeoTools DataStoreFinder, which returns a store from a registered
     * factory that accepts the parameters, or null if none does.
     */
    private DataStoreFinderFactory dataStoreFinderFactory = new DataStoreFinderFactory() {
        @Override
        public DataStore getDataStore(Map<String, Object> params) throws IOException {
            return DataStoreFinder.getDataStore(params);
        }
    };

    /**
     * Replaces the lookup used by every later createDataStore call on this instance.
     */
    protected void setDataStoreFinderFactory(DataStoreFinderFactory dataStoreFinderFactory) {
        this.dataStoreFinderFactory = dataStoreFinderFactory;
    }

    @Override
    public List<String> getDatasourceInfoNames(String connectionInfo) {
        return null;
    }

    @Override
    public List<String> getDatasetNames(String connectionInfo, String datasourceName) {
        // dataBase is read as the catalog and server as the ZooKeeper address; both must be
        // non-empty or null is returned below.
        JSONObject jsonConnectionInfo = JSONObject.parseObject(connectionInfo);
        String hbaseCatalog = jsonConnectionInfo.getString("dataBase");
        String zkAddress = jsonConnectionInfo.getString("server");
        boolean authentication = false;
        String coreXml = "";
        String hdfsXml = "";
        String hbaseXml = "";
        String krb5ConfPath = "";
        if (jsonConnectionInfo.containsKey("authentication")) {
            authentication = jsonConnectionInfo.getBoolean("authentication");
        }
        // These paths are read even when authentication is false but are only used when it is
        // true; a key absent inside the object leaves that path null.
        if (jsonConnectionInfo.containsKey("hbaseKerberosSetting")) {
            JSONObject hbaseKerberosSetting = jsonConnectionInfo.getJSONObject("hbaseKerberosSetting");
            coreXml = hbaseKerberosSetting.getString("coreXml");
            hdfsXml = hbaseKerberosSetting.getString("hdfsXml");
            hbaseXml = hbaseKerberosSetting.getString("hbaseXml");
            krb5ConfPath = hbaseKerberosSetting.getString("krb5ConfPath");
        }
        // isEmpty lets whitespace-only values through, and they then hit the isBlank checks in
        // createDataStore and throw IllegalArgumentException instead of returning null.
        if (StringUtils.isEmpty(hbaseCatalog) || StringUtils.isEmpty(zkAddress)) {
            return null;
        }

        DataStore store = createDataStore(hbaseCatalog, zkAddress, authentication, coreXml, hdfsXml, hbaseXml, krb5ConfPath);
        try {
            if (store == null) {
                return null;
            } else {
                // collect copies the names into a new list, so the result outlives dispose; for
                // example [roads, packet_metadatas] yields [roads].
                List<String> names = Arrays.asList(store.getTypeNames());
                return names.stream().filter(name -> !StringUtils.equals(name, "packet_metadatas")).collect(Collectors.toList());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (store != null) {
                store.dispose();
            }
        }
    }

    private DataStore createDataStore(String hbaseCatalog,
                                      String zkAddress,
                                      boolean enableKeberos,
                                      String coreXml,
                                      String hdfsXml,
                                      String hbaseXml,
                                      String krb5ConfPath) {
        if (StringUtils.isBlank(zkAddress)) {
            throw new IllegalArgumentException("the zookeepers is null");
        }
        if (StringUtils.isBlank(hbaseCatalog)) {
            throw new IllegalArgumentException("the catalog is null");
        }
        Map params = new HashMap();
        params.put("hbase.catalog", hbaseCatalog);
        params.put("hbase.zookeepers", zkAddress);
        // With Kerberos on, all three Hadoop XML paths are required; the krb5 path is optional.
        if (enableKeberos) {
            if (StringUtils.isBlank(coreXml)) {
                throw new IllegalArgumentException("the coreXml is null");
            }
            if (StringUtils.isBlank(hdfsXml)) {
                throw new IllegalArgumentException("the hdfsXml is null");
            }
            if (StringUtils.isBlank(hbaseXml)) {
                throw new IllegalArgumentException("the hbaseXml is null");
            }
            if (!StringUtils.isBlank(krb5ConfPath)) {
                // This system property is JVM-wide, so it affects every later Kerberos use in the
                // process, not just this store.
                System.setProperty("java.security.krb5.conf", krb5ConfPath);
            }
            // Paths are comma-joined in core, hdfs, hbase order; for example core.xml, hdfs.xml
            // and hbase.xml give core.xml,hdfs.xml,hbase.xml.
            params.put("hbase.config.paths", coreXml + "," + hdfsXml + "," + hbaseXml);
        }
        try {
            return dataStoreFinderFactory.getDataStore(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

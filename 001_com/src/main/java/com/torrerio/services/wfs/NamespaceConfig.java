/*
 * Maps datasource names to their namespace settings and converts between datasource/dataset pairs
 * and qualified WFS feature type names. init derives defaults from the published feature types
 * (datasource and prefix from the QName prefix, dataset from its local part, URL from base plus
 * prefix), overlays the entries this map already holds, replaces the map with the merged result
 * and then builds prefixIndex, a second instance keyed by prefix and then local part that
 * decodeFeatureTypeName reads. getFeatureTypeName reads the main map and adds unknown datasets of
 * known datasources to both maps on demand.
 */
package com.torrerio.services.wfs;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * WFS 上发布的所有数据源中所有要素类的命名空间设置集合。
 *
 */
public class NamespaceConfig extends HashMap<String, DatasourceNamespaceConfig> {
    private static final long serialVersionUID = 1L;

    /**
     * Used by getNamespaceBase while no base has been set; it ends with a slash like values from
     * setBaseNamespaceURL, so a prefix can be appended directly.
     */
    private static final String DEFAULT_NAMESPACE_BASE_URL = "http://namespace.example/";

    /**
     * Either null or a string ending in "/", as setBaseNamespaceURL enforces.
     */
    private String baseNamespaceURL;

    /**
     * 前缀索引（前缀-&gt;数据源名称-&gt;要素集名称-&gt;命名空间设置）
     * 数据源名称-&gt;数据集名称-&gt;命名空间设置 设计上为一对一关系，用 HashMap 模拟一下
     * 前缀-&gt;数据源名称 为一对一，
     * 数据源名称-&gt;数据集名称 为一对一，
     * 数据集名称-&gt;命名空间设置 为一对一
     */
    private NamespaceConfig prefixIndex = null;
    private static final IMessageConveyor MESSAGE_CONVEYOR = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory llFactoryzhCN = new LocLoggerFactory(MESSAGE_CONVEYOR);

    /**
     * Warnings in this class are looked up by key in the DefaultWFS bundle through resource and
     * logged by this logger, localized for the default locale.
     */
    static LocLogger locLogger = llFactoryzhCN.getLocLogger(NamespaceConfig.class);
    private static ResourceManager resource = new ResourceManager("com.torrerio.services.wfs.DefaultWFS");

    /**
     * Normalises the base so a prefix can be appended: "base" becomes "base/", "base/" stays, and
     * null or blank clears it so the default applies; only settings created afterwards pick up the
     * change.
     */
    public void setBaseNamespaceURL(String baseNamespaceURL) {
        if (baseNamespaceURL == null || baseNamespaceURL.trim().length() == 0) {
            this.baseNamespaceURL = null;
        } else if (baseNamespaceURL.endsWith("/")) {
            this.baseNamespaceURL = baseNamespaceURL;
        } else {
            this.baseNamespaceURL = baseNamespaceURL + '/';
        }
    }

    public String getBaseNamespaceURL() {
        return baseNamespaceURL;
    }

    /**
     * featureTypeList must not be null; an empty list leaves this map and the index empty.
     */
    public void init(List<FeatureType> featureTypeList) {
        NamespaceConfig config = createDefaultNSConfig(featureTypeList);

        // Must run before clear(), because it reads the entries this map already holds to overlay
        // them on the defaults; after putAll, datasources and datasets that match no feature type
        // are gone.
        setNamespaceConfig(config);
        clear();
        putAll(config);

        // createPrefixIndex assigns prefixIndex before anything can fail, so it is non-null here;
        // after a clash both maps are emptied, and every lookup then yields null or an empty
        // array.
        if (!createPrefixIndex()) {
            clear();
            prefixIndex.clear();
        }
    }

    /**
     * Groups one entry per feature type by QName prefix, e.g. prefix "World" with local part
     * "Countries" gives datasource "World", dataset "Countries", prefix "World" and URL base plus
     * "World"; a repeated local part under one prefix replaces the earlier entry.
     */
    private NamespaceConfig createDefaultNSConfig(List<FeatureType> featureTypeList) {
        NamespaceConfig config = new NamespaceConfig();

        for (int i = 0; i < featureTypeList.size(); i++) {
            QName name = featureTypeList.get(i).name;

            // 数据集级别默认的命名空间设置
            DatasetNamespaceConfig datasetConfig = new DatasetNamespaceConfig();
            datasetConfig.setDatasetName(name.getLocalPart());
            datasetConfig.setDatasourceName(name.getPrefix());
            datasetConfig.setLocalPart(name.getLocalPart());
            datasetConfig.setNamespaceURL(getNamespaceBase() + name.getPrefix());
            datasetConfig.setPrefix(name.getPrefix());

            // hashmap 内部数据集 hashmap
            DatasourceNamespaceConfig datasourceConfig = config.get(datasetConfig.getDatasourceName());
            if (datasourceConfig == null) {
                datasourceConfig = new DatasourceNamespaceConfig();
                datasourceConfig.setDatasourceName(name.getPrefix());
                config.put(datasetConfig.getDatasourceName(), datasourceConfig);
            }
            datasourceConfig.put(datasetConfig.getDatasetName(), datasetConfig);
        }

        return config;
    }

    /**
     * 检查 namespace 配置， <br>
     * 1.检查 Datasource 是否存在，是否一致 <br>
     * 2.检查 dataset 是否存在<br>
     * 如果不满足条件，输出字符串，记录错误日志信息。
     * 
     */
    private void checkNamespaceConfig() {

        // Only logs and changes nothing: it compares the name stored inside each entry with the
        // map keys and reports datasource or dataset name fields that match no key.
        DatasourceNamespaceConfig datasourceNSConfig;
        Iterator<Map.Entry<String, DatasourceNamespaceConfig>> datasourceIter = this.entrySet().iterator();
        Iterator<Map.Entry<String, DatasetNamespaceConfig>> datasetIter;
        Map.Entry<String, DatasourceNamespaceConfig> datasourceEntry;
        Map.Entry<String, DatasetNamespaceConfig> DatasetEntry;
        DatasetNamespaceConfig datasetNSConfig;

        while (datasourceIter.hasNext()) {
            datasourceEntry = datasourceIter.next();
            datasourceNSConfig = datasourceEntry.getValue();
            datasetIter = datasourceNSConfig.entrySet().iterator();
            // 如果不包含 datasource
            if (!this.containsKey(datasourceNSConfig.getDatasourceName())) {
                // 提示 datasourceName 不存在
                locLogger.warn(resource.getMessage("NamespaceConfig.checkNamespaceConfig.datasourceName.NotExist",
                        datasourceNSConfig.getDatasourceName()));
                // A datasource whose name field matches no key is reported once and its datasets
                // are not checked.
                continue;
            }
            // 检查是否包含 dataset
            while (datasetIter.hasNext()) {
                DatasetEntry = datasetIter.next();
                datasetNSConfig = DatasetEntry.getValue();
                // The lookup goes through the name field, so when key and field disagree it may
                // inspect a different entry than the one being iterated.
                if (!this.get(datasourceNSConfig.getDatasourceName()).containsKey(datasetNSConfig.getDatasetName())) {
                    // 提示 datasetName 不存在
                    locLogger
                            .warn(resource
                                    .getMessage("NamespaceConfig.checkNamespaceConfig.datasetName.NotExist",
                                            new Object[] { datasourceNSConfig.getDatasourceName(),
                                                    datasetNSConfig.getDatasetName() }));
                }
            }
        }
    }

    private boolean createPrefixIndex() {

        // A fresh instance on each call, so entries from an earlier init do not survive; its own
        // prefixIndex stays null.
        prefixIndex = new NamespaceConfig();

        Map.Entry<String, DatasourceNamespaceConfig> datasourceEntry;
        Iterator<Map.Entry<String, DatasourceNamespaceConfig>> datasourceIter = this.entrySet().iterator();

        DatasourceNamespaceConfig datasourceNSConfig;
        Map.Entry<String, DatasetNamespaceConfig> datasetEntry;
        Iterator<Map.Entry<String, DatasetNamespaceConfig>> datasetIter;

        DatasetNamespaceConfig datasetNSConfig;
        String prefix;
        String datasetName;

        while (datasourceIter.hasNext()) {
            datasourceEntry = datasourceIter.next();
            datasourceNSConfig = datasourceEntry.getValue();

            datasetIter = datasourceNSConfig.entrySet().iterator();
            while (datasetIter.hasNext()) {
                datasetEntry = datasetIter.next();
                datasetNSConfig = datasetEntry.getValue();

                prefix = datasetNSConfig.getPrefix();
                // Keyed by local part rather than dataset name, because decodeFeatureTypeName
                // receives the QName local part, which the overlay may have changed.
                datasetName = datasetNSConfig.getLocalPart();

                DatasourceNamespaceConfig prefixNSConf = prefixIndex.get(prefix);
                // 如果该前缀还没有索引
                if (prefixNSConf == null) {
                    prefixNSConf = new DatasourceNamespaceConfig();
                    prefixNSConf.setDatasourceName(datasetNSConfig.getDatasourceName());
                    prefixIndex.put(prefix, prefixNSConf);
                } else if (!prefixNSConf.getDatasourceName().equals(datasetNSConfig.getDatasourceName())) {
                    // 如果前缀存在，且数据源名称与已有的名称不一致，这不允许
                    locLogger.warn(resource
                            .getMessage("NamespaceConfig.createPrefixIndex.configNotValid.onePrefixPointDifDataSource"),
                            prefix);
                    // One prefix may serve only one datasource, e.g. prefix "p" used by
                    // datasources "A" and "B" stops here; the half-built index is then cleared by
                    // init.
                    return false;
                }
                // 如果数据集名称配置加入的 hash map 中有同名数据集名称配置，不允许
                if (prefixNSConf.containsKey(datasetName)) {
                    locLogger
                            .warn(resource
                                    .getMessage("NamespaceConfig.createPrefixIndex.configNotValid.onelocalpartPointDifDataset"),
                                    new Object[] { prefix, datasetName });
                    // One prefix and local part may identify only one dataset.
                    return false;
                }
                prefixNSConf.put(datasetName, datasetNSConfig);
            }
        }

        return true;
    }

    /**
     * Overlays the user settings still held in this map onto the defaults in place; the defaults
     * map is what init keeps afterwards.
     */
    private void setNamespaceConfig(NamespaceConfig defaultNSConfig) {

        checkNamespaceConfig();

        Map.Entry<String, DatasourceNamespaceConfig> datasourceEntry;
        Iterator<Map.Entry<String, DatasourceNamespaceConfig>> datasourceIter = defaultNSConfig.entrySet().iterator();

        DatasourceNamespaceConfig defaultDatasourceNSConfig;
        DatasourceNamespaceConfig datasourceNSConfig;
        Map.Entry<String, DatasetNamespaceConfig> datasetEntry;
        Iterator<Map.Entry<String, DatasetNamespaceConfig>> datasetIter;

        DatasetNamespaceConfig defaultNSConfigTemp;
        DatasetNamespaceConfig datasetNSConfig;

        while (datasourceIter.hasNext()) {
            datasourceEntry = datasourceIter.next();
            defaultDatasourceNSConfig = datasourceEntry.getValue();

            datasetIter = defaultDatasourceNSConfig.entrySet().iterator();
            datasourceNSConfig = this.get(defaultDatasourceNSConfig.getDatasourceName());
            if (datasourceNSConfig == null) {
                // Datasources without user settings keep the pure defaults.
                continue;
            }
            while (datasetIter.hasNext()) {
                datasetEntry = datasetIter.next();
                defaultNSConfigTemp = datasetEntry.getValue();

                datasetNSConfig = datasourceNSConfig.get(defaultNSConfigTemp.getDatasetName());

                if (datasetNSConfig == null) {
                    // Without a dataset-level entry the datasource-level URL and prefix are copied
                    // as they are, so a datasource entry lacking them leaves the default's URL and
                    // prefix null.
                    defaultNSConfigTemp.setNamespaceURL(datasourceNSConfig.getNamespaceURL());
                    defaultNSConfigTemp.setPrefix(datasourceNSConfig.getPrefix());
                } else {
                    // A dataset-level entry wins for local part, URL and prefix, while dataset and
                    // datasource names stay those of the feature type; a URL ending in "/" loses
                    // that slash in the setter.
                    defaultNSConfigTemp.setLocalPart(datasetNSConfig.getLocalPart());
                    defaultNSConfigTemp.setNamespaceURL(datasetNSConfig.getNamespaceURL());
                    defaultNSConfigTemp.setPrefix(datasetNSConfig.getPrefix());
                }
            }
        }
    }

    /**
     * 获取一个完全限定要素名称（包含命名空间）。
     *
     * @param datasourceName 数据源名称。
     * @param datasetName    数据集名称。
     * @return 数据源名称不在配置中时为 null。数据源存在但数据集没有配置时，会动态创建一个配置，此时不为 null。
     */
    public QName getFeatureTypeName(String datasourceName, String datasetName) {
        DatasourceNamespaceConfig datasourceConfig;
        DatasetNamespaceConfig datasetConfig;

        datasourceConfig = this.get(datasourceName);

        if (datasourceConfig == null) {
            return null;
        }

        datasetConfig = datasourceConfig.get(datasetName);
        if (datasetConfig == null) {
            // Unknown datasets of a known datasource are created and stored here, so this lookup
            // changes both this map and the prefix index.
            datasetConfig = updateNameSpaceConfig(datasourceConfig, datasourceName, datasetName);
        }

        // QName takes namespace URI, local part and prefix; e.g. a created ("World", "Lakes")
        // yields URL base plus "World", local part "Lakes", prefix "World". A null local part or
        // prefix makes the constructor throw IllegalArgumentException.
        return new QName(datasetConfig.getNamespaceURL(), datasetConfig.getLocalPart(), datasetConfig.getPrefix());
    }

    /**
     * Derives settings from the datasource name alone, as createDefaultNSConfig does from a QName
     * prefix; the datasource-level prefix and URL in datasourceConfig are not consulted.
     */
    private DatasetNamespaceConfig updateNameSpaceConfig(DatasourceNamespaceConfig datasourceConfig,
                                                         String datasourceName, String datasetName) {
        DatasetNamespaceConfig datasetConfig = new DatasetNamespaceConfig();

        datasetConfig.setDatasetName(datasetName);
        datasetConfig.setDatasourceName(datasourceName);
        datasetConfig.setLocalPart(datasetName);

        datasetConfig.setNamespaceURL(getNamespaceBase() + datasourceName);

        datasetConfig.setPrefix(datasourceName);

        datasourceConfig.put(datasetName, datasetConfig);
        // prefixIndex is null until init runs; entries go in without the clash checks of
        // createPrefixIndex, replacing any entry with the same local part.
        if (prefixIndex != null) {
            DatasourceNamespaceConfig prefixNSConf = prefixIndex.get(datasetConfig.getPrefix());
            if (prefixNSConf == null) {
                prefixNSConf = new DatasourceNamespaceConfig();
                prefixNSConf.setDatasourceName(datasourceName);
                prefixIndex.put(datasetConfig.getPrefix(), prefixNSConf);
            }
            prefixNSConf.put(datasetConfig.getLocalPart(), datasetConfig);
        }
        return datasetConfig;
    }

    private String getNamespaceBase() {
        return baseNamespaceURL != null ? baseNamespaceURL : DEFAULT_NAMESPACE_BASE_URL;
    }

    /**
     * 从一个完全限定要素名称中获取对应的数据源名称和数据集名称。
     *
     * @param featureTypeName 完全限定要素名称（包含命名空间）（{@link QName}）。
     * @return 描述对应的数据源名称和数据集名称的字符串数组
     *         （{@code new String[] {datasouceName, datasetName)}）。
     */
    public String[] decodeFeatureTypeName(QName featureTypeName) {
        if (featureTypeName == null) {
            return new String[0];
        }
        // Only prefix and local part are used, never the namespace URI; init must have run, since
        // only it assigns prefixIndex.
        Map<String, DatasetNamespaceConfig> namespaceConfig = prefixIndex.get(featureTypeName.getPrefix());
        if (namespaceConfig == null) {
            return new String[0];
        }
        DatasetNamespaceConfig datasetConfig = namespaceConfig.get(featureTypeName.getLocalPart());
        if (datasetConfig != null) {
            // Returns datasource then dataset name, e.g. default prefix "World" with local part
            // "Countries" gives {"World", "Countries"}.
            return new String[] { datasetConfig.getDatasourceName(), datasetConfig.getDatasetName() };
        } else {
            return new String[0];
        }
    }
}

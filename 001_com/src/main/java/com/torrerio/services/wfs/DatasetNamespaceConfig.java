package com.torrerio.services.wfs;

import java.io.Serializable;

/**
 * 命名空间配置适用于单个数据集的命名空配置对象。
 *
 */
public class DatasetNamespaceConfig implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1138555110231570328L;
    private String datasourceName;
    private String datasetName;
    private String prefix;
    private String localPart;
    private String namespaceURL;

    /**
     * 创建一个空的实例。
     */
    public DatasetNamespaceConfig() {
    }

    /**
     * 克隆一个设置对象。
     *
     * @param setting 设置对象。
     */
    public DatasetNamespaceConfig(DatasetNamespaceConfig setting) {
        // A null source is rejected up front so the copy never yields a half-filled object
        // silently.
        if (setting == null) {
            throw new IllegalArgumentException();
        }
        this.datasourceName = setting.datasourceName;
        this.datasetName = setting.datasetName;
        this.localPart = setting.localPart;
        this.namespaceURL = setting.namespaceURL;
        this.prefix = setting.prefix;
    }

    /**
     * 检测该配置对象是否有效。
     *
     * @return 所有属性均不为 null 时返回 true。
     */
    public boolean isValid() {
        // All five names must be set; any one null makes the config invalid, so a config built
        // only through the setters is invalid while a blank value was passed to any of them.
        if (this.datasourceName == null || this.datasetName == null) {
            return false;
        }
        return !(this.prefix == null || this.localPart == null || this.namespaceURL == null);
    }

    /**
     * 获取数据源名称。返回值一般用于指定要操作的数据源。
     *
     * @return 当前配置对应数据源的名称。
     */
    public String getDatasourceName() {
        return datasourceName;
    }

    /**
     * 设置数据源名称。
     *
     * @param datasourceName 数据源名称，不可为 null。
     */
    public void setDatasourceName(String datasourceName) {
        this.datasourceName = checkString(datasourceName);
    }

    /**
     * 获取数据集名称。
     *
     * @return 数据集名称。
     */
    public String getDatasetName() {
        return datasetName;
    }

    /**
     * 设置数据集名称。
     *
     * @param datasetName 数据集名称，不可为 null。
     */
    public void setDatasetName(String datasetName) {
        this.datasetName = checkString(datasetName);
    }

    /**
     * 获取当前数据队名称前的前缀。
     *
     * @return 当前数据队名称前的前缀。
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * 设置当前数据队名称前的前缀。
     *
     * @param prefix 当前数据队名称前的前缀，不可为 null。
     */
    public void setPrefix(String prefix) {
        this.prefix = checkString(prefix);
    }

    /**
     * 获取当前配置对应的 feature type 名称。
     *
     * @return 当前配置对应的 feature type 名称。
     */
    public String getLocalPart() {
        return localPart;
    }

    /**
     * 设置当前配置对应的 feature type 名称。
     *
     * @param localPart 当前配置对应的 feature type 名称，不可为 null。
     */
    public void setLocalPart(String localPart) {
        this.localPart = checkString(localPart);
    }

    /**
     * 获取当前命名空间的基本 URL。
     *
     * @return 当前命名空间的基本 URL。
     */
    public String getNamespaceURL() {
        return namespaceURL;
    }

    /**
     * 设置当前命名空间的基本 URL。
     *
     * @param namespaceURL 当前命名空间的基本 URL，不可为 null。
     */
    public void setNamespaceURL(String namespaceURL) {
        String value = checkString(namespaceURL);
        if (value == null) {
            this.namespaceURL = null;
        } else if (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
            this.namespaceURL = value;
        } else {
            this.namespaceURL = value;
        }
    }

    /**
     * Blank or all-whitespace strings are normalized to null, so setters never store an empty name
     * and isValid treats blank input as unset.
     */
    private String checkString(String str) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        return str;
    }

}

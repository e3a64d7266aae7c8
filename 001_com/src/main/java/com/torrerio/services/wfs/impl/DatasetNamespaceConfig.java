/*
 * Holds one dataset's naming entry: the datasource and dataset it refers to, and the prefix, local
 * part and namespace URL it is published under. DefaultWFS.setQName reads the last three to rename
 * a feature type. Setters turn blank strings into null, so isValid reports whether all five values
 * hold non-blank text.
 */
package com.torrerio.services.wfs.impl;

import java.io.Serializable;

/**
 * 命名空间数据集信息
 * 
 * 
 */
public class DatasetNamespaceConfig implements Serializable {
    private static final long serialVersionUID = 1138555110231570328L;

    private String datasourceName;

    private String datasetName;

    private String prefix;

    private String localPart;

    private String namespaceURL;

    public DatasetNamespaceConfig() {
        // do nothing
    }

    /**
     * Copies all five fields; a null source throws IllegalArgumentException.
     */
    public DatasetNamespaceConfig(DatasetNamespaceConfig other) {
        if (other == null) {
            throw new IllegalArgumentException();
        }
        this.datasourceName = other.datasourceName;
        this.datasetName = other.datasetName;
        this.localPart = other.localPart;
        this.namespaceURL = other.namespaceURL;
        this.prefix = other.prefix;
    }

    public boolean isValid() {
        if (datasourceName == null || datasetName == null) {
            return false;
        }
        return prefix == null || localPart == null || namespaceURL == null ? false : true;
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    public void setDatasourceName(String datasourceName) {
        this.datasourceName = checkString(datasourceName);
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = checkString(datasetName);
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = checkString(prefix);
    }

    public String getLocalPart() {
        return localPart;
    }

    public void setLocalPart(String localPart) {
        this.localPart = checkString(localPart);
    }

    public String getNamespaceURL() {
        return namespaceURL;
    }

    /**
     * Only one trailing slash is removed: "a/b/" gives "a/b", while "a//" gives "a/".
     */
    public void setNamespaceURL(String namespaceURL) {
        String url = checkString(namespaceURL);
        this.namespaceURL =
                url == null ? null : url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Input that is empty or only whitespace becomes null, but any other input is stored
     * untrimmed, so " a " keeps its spaces.
     */
    private String checkString(String str) {
        return str == null || str.trim().length() == 0 ? null : str;
    }

}

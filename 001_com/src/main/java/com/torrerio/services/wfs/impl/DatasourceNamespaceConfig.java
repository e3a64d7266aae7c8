/*
 * Groups dataset naming entries in a HashMap keyed by string, alongside the datasource's own name,
 * prefix and namespace URL. Its setters normalise values the same way DatasetNamespaceConfig does:
 * blank strings become null and one trailing slash is stripped from the URL.
 */
package com.torrerio.services.wfs.impl;

import java.util.HashMap;

/**
 * 命名空间数据源信息
 * 
 * 
 */
class DatasourceNamespaceConfig extends HashMap<String, DatasetNamespaceConfig> {
    private static final long serialVersionUID = 1L;

    private String datasourceName;

    private String namespaceURL;

    private String prefix;

    private String checkString(String str) {
        return str == null || str.trim().length() == 0 ? null : str;
    }

    public void setDatasourceName(String datasourceName) {
        this.datasourceName = checkString(datasourceName);
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    public void setPrefix(String prefix) {
        this.prefix = checkString(prefix);
    }

    public String getPrefix() {
        return prefix;
    }

    public void setNamespaceURL(String namespaceURL) {
        String url = checkString(namespaceURL);
        this.namespaceURL =
                url == null ? null : url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getNamespaceURL() {
        return namespaceURL;
    }
}

/*
 * Holds the namespace settings of one datasource: the map part keys per-dataset settings by
 * dataset name (by local part inside the prefix index), while the fields carry the datasource name
 * plus a datasource-level prefix and URL that NamespaceConfig copies onto datasets without their
 * own entry.
 */
package com.torrerio.services.wfs;

import java.util.HashMap;

class DatasourceNamespaceConfig extends HashMap<String, DatasetNamespaceConfig> {

    private static final long serialVersionUID = 1L;
    private String datasourceName;
    private String prefix;
    private String namespaceURL;

    /**
     * Blank or whitespace-only strings are stored as null, so later code only has to test for
     * null.
     */
    private String checkString(String str) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        return str;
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
     * 获取数据源名称。
     * 
     * @return 数据源名称。
     */
    public String getDatasourceName() {
        return datasourceName;
    }

    public void setPrefix(String prefix) {
        this.prefix = checkString(prefix);
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * One trailing slash is removed, e.g. "ns/" is stored as "ns" and "ns//" as "ns/".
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

    public String getNamespaceURL() {
        return namespaceURL;
    }

}

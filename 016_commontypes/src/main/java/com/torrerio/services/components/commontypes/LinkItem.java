package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * A link from a dataset to a table of an outside database: rows of foreignTable are matched by
 * foreignKeys = primaryKeys and their linkFields are read along.
 */
public class LinkItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public DatasourceConnectionInfo datasourceConnectionInfo;

    /**
     * foreignKeys and primaryKeys are separate arrays, and their lengths are not checked against
     * each other here.
     */
    public String[] foreignKeys;

    public String foreignTable;

    public String[] linkFields;

    public String linkFilter;

    public String name;

    public String[] primaryKeys;

    public LinkItem() {
    }
}

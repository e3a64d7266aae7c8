package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * A file of 3D data offered for offline use: its path relative to the data folder, where it is and its size.
 */
public class OfflineDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;

    public String url;

    public long size;

    public OfflineDataInfo() {
    }

    /**
     * A null info throws NullPointerException. The copied Strings are immutable.
     */
    public OfflineDataInfo(OfflineDataInfo info) {
        this.path = info.path;
        this.url = info.url;
        this.size = info.size;
    }
}

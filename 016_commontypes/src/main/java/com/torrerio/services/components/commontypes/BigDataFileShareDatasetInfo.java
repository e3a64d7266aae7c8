package com.torrerio.services.components.commontypes;

import com.torrerio.server.config.Named;

/**
 * Base of the datasets of a big-data file share: where the dataset is, whether it can be read, and its type.
 */
public abstract class BigDataFileShareDatasetInfo extends Named {

    private static final long serialVersionUID = 1L;

    public String url;

    public boolean available;

    private BigDataFileShareDatasetInfoType type;

    /**
     * There is no no-arg constructor, so every subclass has to pass its type.
     */
    public BigDataFileShareDatasetInfo(BigDataFileShareDatasetInfoType type) {
        this.type = type;
    }

    /**
     * A shallow field copy that keeps the source's type. info must not be null.
     */
    public BigDataFileShareDatasetInfo(BigDataFileShareDatasetInfo info) {
        this.name = info.name;
        this.url = info.url;
        this.available = info.available;
        this.type = info.type;
    }

    public BigDataFileShareDatasetInfoType getType() {
        return type;
    }

    /**
     * This is named type, not setType, so bean introspection sees type as read-only.
     */
    public void type(BigDataFileShareDatasetInfoType type) {
        this.type = type;
    }

    public abstract BigDataFileShareDatasetInfo copy();
}

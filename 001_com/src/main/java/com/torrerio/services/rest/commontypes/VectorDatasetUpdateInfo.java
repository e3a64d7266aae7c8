package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Charset;

import java.io.Serializable;

/**
 * 矢量数据集可更新的信息。
 */
public class VectorDatasetUpdateInfo extends DatasetUpdateInfo implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    public Charset charset;
    public boolean isFileCache;
}

package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.PrjCoordSys;

import java.io.Serializable;

/**
 * 数据集可更新的信息：描述和投影。
 */
public class DatasetUpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields are null unless set. GridDatasetUpdateInfo and ImageDatasetUpdateInfo add their
     * own fields.
     */
    public String description;
    public PrjCoordSys prjCoordSys;
}

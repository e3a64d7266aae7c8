package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Color;

import java.io.Serializable;
import java.util.List;

/**
 * 影像数据集可更新的信息。
 */
public class ImageDatasetUpdateInfo extends DatasetUpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * palette is null unless set; the other fields come from DatasetUpdateInfo.
     */
    public List<Color> palette;
}

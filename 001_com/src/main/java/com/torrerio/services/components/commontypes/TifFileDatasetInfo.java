package com.torrerio.services.components.commontypes;

/**
 * 大数据文件共享中的 TIFF 影像文件数据集
 */
public class TifFileDatasetInfo extends BigDataFileShareDatasetInfo {
    private static final long serialVersionUID = 1L;

    /**
     * The dataset type is always TIFFILE for instances made this way.
     */
    public TifFileDatasetInfo() {
        super(BigDataFileShareDatasetInfoType.TIFFILE);
    }

    /**
     * Adds no fields; the parent copy constructor does all the copying.
     */
    public TifFileDatasetInfo(TifFileDatasetInfo info) {
        super(info);
    }

    @Override
    public TifFileDatasetInfo copy() {
        return new TifFileDatasetInfo(this);
    }
}

/*
 * Extends the realspace reader contract so that a dataset can be attached before reads.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Dataset;

public interface UGORealspaceDataReader extends RealspaceDataReader {
    /**
     * 通过setDataset的方式为每个provider绑定具体的数据集对象。
     */
    void setDataset(Dataset dataset);
}

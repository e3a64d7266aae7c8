package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;

/**
 * POST 请求参数：KernelDensityAnalyst 资源的请求体，由 JSON 解码得到。
 */
public class KernelDensityAnalystPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * bounds stays null unless set. resultGridDatasetResolution and searchRadius read 0, and
     * deleteExistResultDataset reads false, when unset.
     */
    public Rectangle2D bounds;
    public boolean deleteExistResultDataset;
    public String fieldName;
    public double resultGridDatasetResolution;
    public String resultGridName;
    public double searchRadius;
    public String targetDatasource;
}

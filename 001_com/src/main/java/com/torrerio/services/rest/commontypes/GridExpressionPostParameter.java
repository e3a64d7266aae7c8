package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * POST 请求参数：GridExpression 资源的请求体，由 JSON 解码得到。
 */
public class GridExpressionPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * deleteExistResultDataset, ignoreNoValue and isZip are primitive booleans and read false
     * unless set.
     */
    public boolean deleteExistResultDataset;
    public String expression;
    public Geometry extractRegion;
    public boolean ignoreNoValue;
    public boolean isZip;
    public String resultGridName;
    public String targetDatasource;
}

package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.DataReturnOption;

import java.io.Serializable;

/**
 * POST 请求参数：GenerateSpatialData 资源的请求体，由 JSON 解码得到。
 */
public class GenerateSpatialDataPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every String field is null unless set. This class does not check that any named field or
     * table exists.
     */
    public String attributeFilter;
    public DataReturnOption dataReturnOption;
    public String errorInfoField;
    public String eventRouteIDField;
    public String eventTable;
    public String measureEndField;
    public String measureField;
    public String measureOffsetField;
    public String measureStartField;
    public String[] retainedFields;
    public String routeIDField;
}

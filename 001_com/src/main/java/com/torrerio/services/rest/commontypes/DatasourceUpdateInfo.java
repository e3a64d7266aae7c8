package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Unit;

import java.io.Serializable;

/**
 * 数据源可更新的信息。
 */
public class DatasourceUpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String description;
    /**
     * coordUnit and distanceUnit are separate fields and are null unless set.
     */
    public Unit coordUnit;
    public Unit distanceUnit;
}

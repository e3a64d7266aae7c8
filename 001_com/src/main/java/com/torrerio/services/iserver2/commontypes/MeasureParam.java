/*
 * Carries the unit a measurement should be reported in. The unit defaults to METER, and the copy
 * constructor rejects a null source.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

/**
 * 量算参数
 */
class MeasureParam implements Serializable {

    /**
     * 序列化版本号。
     */
    private static final long serialVersionUID = 1L;

    /**
     * 资源管理对象
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    /**
     * 期望的量算单位。
     */
    public com.torrerio.services.iserver2.commontypes.Units expectedUnit;

    /**
     * 量算参数构造函数
     */
    public MeasureParam() {
        this.expectedUnit = Units.METER;
    }

    /**
     * 量算参数构造函数
     *
     * @param measureParam 量算的参数信息
     */
    public MeasureParam(MeasureParam measureParam) {
        if (measureParam == null) {
            throw new IllegalArgumentException(resource
                    .getMessage(IServer2Resource.MEASUREPARAM_CONSTRUCTOR_ARGUMENT_NULL));
        }
        // The unit object is shared with the source rather than cloned, and it is null if the
        // source's unit was null.
        this.expectedUnit = measureParam.expectedUnit;
    }
}

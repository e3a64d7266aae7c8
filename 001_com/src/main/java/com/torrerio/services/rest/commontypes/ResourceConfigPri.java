package com.torrerio.services.rest.commontypes;

/**
 * 资源配置的优先级，配置标识重复时高优先级的配置生效。
 */
public enum ResourceConfigPri {
    /**
     * Declaration order sets the ordinals: High is 0, Low is 1.
     */
    High, Low
}

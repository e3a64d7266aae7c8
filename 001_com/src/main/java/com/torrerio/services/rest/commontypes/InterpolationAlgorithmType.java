package com.torrerio.services.rest.commontypes;

/**
 * 克里金插值的算法类型：普通、简单、泛克里金。
 */
public enum InterpolationAlgorithmType {
    /**
     * The constants mix casing, so name() returns "KRIGING" but "SimpleKriging" exactly as
     * written.
     */
    KRIGING, SimpleKriging, UniversalKriging
}

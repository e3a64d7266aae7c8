/*
 * Defines six Enum-based spatial operation constants, clip, erase, identity, intersection, xor and
 * union, with codes 1 through 6 in that order, so no constant uses code 0.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * @explain 空间分析操作类型。
 * @field 裁剪操作。
 * @field 擦除操作。
 * @field 同一操作。
 * @field 相交操作。
 * @field 异或操作。
 * @field 合并操作。
 */
class SpatialOperationType extends Enum {

    private static final long serialVersionUID = 1L;

    public static final SpatialOperationType CLIP = new SpatialOperationType(1);
    public static final SpatialOperationType ERASE = new SpatialOperationType(2);
    public static final SpatialOperationType IDENTITY = new SpatialOperationType(3);
    public static final SpatialOperationType INTERSECTION = new SpatialOperationType(4);
    public static final SpatialOperationType XOR = new SpatialOperationType(5);
    public static final SpatialOperationType UNION = new SpatialOperationType(6);

    public SpatialOperationType() {
    }

    /**
     * The constants are created here with their codes; code outside the class can use only the
     * no-argument constructor.
     */
    private SpatialOperationType(int value) {
        super(value);
    }
}

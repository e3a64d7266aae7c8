/*
 * Buffer end styles with one constant, ROUND (1); a no-arg instance holds 0, which has no name.
 */
package com.torrerio.services.commontypes;

/**
 * @brief 缓冲区端点的样式。
 */
public class BufferEndType extends Enum {

    /**
     * 弧头
     */
    public static final BufferEndType ROUND  = new BufferEndType(1);

    public BufferEndType() {
    }

    private BufferEndType(int value) {
        super(value);
    }
}

/*
 * Serializable one-argument int function that captures a min and a max at construction and passes
 * each incoming value, together with them, to Render's clamp. Boxed calls unbox the value, run the
 * primitive path and box the result.
 */
package com.torrerio.services.providers.util;

import scala.Serializable;
import scala.runtime.AbstractFunction1$mcII$sp;
import scala.runtime.BoxesRunTime;

/**
 * Clamp函数的序列化版本
 * 
 */
public final class RenderAnonfunClosure2 extends AbstractFunction1$mcII$sp implements Serializable {
    public static final long serialVersionUID = 0;
    private final int min;
    private final int max;

    public final int apply(final int z) {
        return  this.apply$mcII$sp(z);
    }

    public int apply$mcII$sp(final int z){
        return Render$.MODULE$.clamp(z, this.min, this.max);
    }

    /**
     * A null argument unboxes to 0, so clamp receives 0 rather than an exception.
     */
    public final Object apply(final Object v1) {
        return BoxesRunTime.boxToInteger(this.apply(BoxesRunTime.unboxToInt(v1)));
    }

    public RenderAnonfunClosure2(final int min, final int max){
        this.min = min;
        this.max = max;
    }
}

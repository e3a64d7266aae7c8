/*
 * Serializable int-to-int function built with a fixed min and max; every apply variant ends in
 * Render's clamp with those two bounds. Generic callers go through unboxing, the primitive path,
 * then reboxing of the result.
 */
package com.torrerio.services.providers.util;

import scala.Serializable;
import scala.runtime.AbstractFunction1$mcII$sp;
import scala.runtime.BoxesRunTime;

/**
 * Clamp函数的序列化版本
 * 
 */
public  final class RenderAnonfunClosure3 extends AbstractFunction1$mcII$sp implements Serializable {
    public static final long serialVersionUID = 0;
    private final int min;
    private final int max;

    public final int apply(final int z) {
        return this.apply$mcII$sp(z);
    }

    public int apply$mcII$sp(final int z) {
        return Render$.MODULE$.clamp(z, this.min, this.max);
    }

    /**
     * A null argument unboxes to 0, and any non-Integer argument fails the unboxing cast.
     */
    public final Object apply(final Object v1) {
        return BoxesRunTime.boxToInteger(this.apply(BoxesRunTime.unboxToInt(v1)));
    }

    public RenderAnonfunClosure3( final int min, final int max){
        this.min = min;
        this.max = max;
    }
}

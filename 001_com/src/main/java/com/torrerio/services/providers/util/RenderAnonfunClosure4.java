/*
 * Serializable one-argument int function holding a min and a max from its constructor and
 * forwarding each value with them to Render's clamp. The untyped apply unboxes and reboxes around
 * that same primitive call.
 */
package com.torrerio.services.providers.util;

import scala.Serializable;
import scala.runtime.AbstractFunction1$mcII$sp;
import scala.runtime.BoxesRunTime;

/**
 * Clamp函数的序列化版本
 * 
 */
public final class RenderAnonfunClosure4 extends AbstractFunction1$mcII$sp implements Serializable {
    public static final long serialVersionUID = 0;
    private final int min;
    private final int max;

    public final int apply(final int z) {
        return this.apply$mcII$sp(z);
    }

    public int apply$mcII$sp(final int z){
        return Render$.MODULE$.clamp(z, this.min, this.max);
    }

    /**
     * For example, a boxed 5 unboxes to 5, goes to clamp(5, min, max), and the int result is boxed
     * again.
     */
    public final Object apply(final Object v1) {
        return BoxesRunTime.boxToInteger(this.apply(BoxesRunTime.unboxToInt(v1)));
    }

    public RenderAnonfunClosure4( final int min, final int max){
        this.min = min;
        this.max = max;
    }
}

/*
 * Serializable one-argument int function that keeps a reference to a MultiBandImageLayer and, for
 * each int c, returns Render's setAlpha of c against that layer, whether it is called with a
 * primitive or a boxed value.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.MultiBandImageLayer;

import scala.Serializable;
import scala.runtime.AbstractFunction1$mcII$sp;
import scala.runtime.BoxesRunTime;

/**
 * Alpha函数的序列化版本
 * 
 */
public final class RenderAnonfunClosure8 extends AbstractFunction1$mcII$sp implements Serializable {
    public static final long serialVersionUID = 0;
    /**
     * This field is not transient, so serializing the function also serializes the layer, which
     * must then be serializable itself.
     */
    private final MultiBandImageLayer multiBandImageLayer;

    public final int apply( final int c) {
        return this.apply$mcII$sp(c);
    }

    public int  apply$mcII$sp(  final int c){
        return Render$.MODULE$.setAlpha(c, multiBandImageLayer);
    }

    public final Object apply(final Object v1) {
        return BoxesRunTime.boxToInteger(this.apply(BoxesRunTime.unboxToInt(v1)));
    }

    public RenderAnonfunClosure8(final MultiBandImageLayer multiBandImageLayer){
        this.multiBandImageLayer = multiBandImageLayer;
    }
}

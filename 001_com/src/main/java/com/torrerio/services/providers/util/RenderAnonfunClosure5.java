/*
 * Serializable one-argument int function that fixes brightness, gamma correction and contrast
 * factor when built and applies Render's adjust to each incoming int with them. The generic apply
 * unboxes, calls the primitive path and reboxes, so typed and untyped callers reach the same
 * adjust call.
 */
package com.torrerio.services.providers.util;

import scala.Serializable;
import scala.runtime.AbstractFunction1$mcII$sp;
import scala.runtime.BoxesRunTime;

/**
 * 亮度调整函数的序列化版本
 * 
 */
public final class RenderAnonfunClosure5 extends AbstractFunction1$mcII$sp implements Serializable {
    public static final long serialVersionUID = 0;

    private final int brightness;
    private final double gammaCorrection;
    private final double contrastFactor;

    public final int apply(final int d) {
        return this.apply$mcII$sp(d);
    }

    /**
     * Argument order matters: the value first, then brightness, gamma correction and contrast
     * factor.
     */
    public int apply$mcII$sp(final int d){
        return  Render$.MODULE$.adjust(d, this.brightness, this.gammaCorrection, this.contrastFactor);
    }

    public final Object apply(final Object v1) {
        return BoxesRunTime.boxToInteger(this.apply(BoxesRunTime.unboxToInt(v1)));
    }

    public RenderAnonfunClosure5(final int brightness, final double gammaCorrection, final double contrastFactor){
        this.brightness = brightness;
        this.gammaCorrection = gammaCorrection;
        this.contrastFactor = contrastFactor;
    }
}

/*
 * Serializable one-argument int function whose constructor fixes a brightness, a gamma correction
 * and a contrast factor; each value passed in is handed with them to Render's adjust. The Object
 * overload only unboxes, delegates to the primitive path and reboxes.
 */
package com.torrerio.services.providers.util;

import scala.Serializable;
import scala.runtime.AbstractFunction1$mcII$sp;
import scala.runtime.BoxesRunTime;

/**
 * 亮度调整函数的序列化版本
 * 
 */
public  final class RenderAnonfunClosure7 extends AbstractFunction1$mcII$sp implements Serializable {
    public static final long serialVersionUID = 0;

    private final int brightness;
    private final double gammaCorrection;
    private final double contrastFactor;

    public final int apply(final int d) {
        return this.apply$mcII$sp(d);
    }

    public int apply$mcII$sp(final int d){
        // The three settings are final fields, so every call on one instance uses the same values.
        return Render$.MODULE$.adjust(d, this.brightness, this.gammaCorrection, this.contrastFactor);

    }

    public final Object apply(final Object v1) {
        return BoxesRunTime.boxToInteger(this.apply(BoxesRunTime.unboxToInt(v1)));
    }

    public RenderAnonfunClosure7( final int brightness, final double gammaCorrection, final double contrastFactor){
        this.brightness = brightness;
        this.gammaCorrection = gammaCorrection;
        this.contrastFactor = contrastFactor;
    }
}

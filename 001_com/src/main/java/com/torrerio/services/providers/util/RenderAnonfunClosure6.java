/*
 * Serializable int function that stores brightness, gamma correction and contrast factor once and
 * sends each value through Render's adjust with those settings. Boxed calls are unboxed, run
 * through the primitive method, and the int result is boxed again.
 */
package com.torrerio.services.providers.util;

import scala.Serializable;
import scala.runtime.AbstractFunction1$mcII$sp;
import scala.runtime.BoxesRunTime;

/**
 * 亮度调整函数的序列化版本
 * 
 */
public  final class RenderAnonfunClosure6 extends AbstractFunction1$mcII$sp implements Serializable {
    public static final long serialVersionUID = 0;

    private final int brightness;
    private final double gammaCorrection;
    private final double contrastFactor;

    public final int apply(final int d) {
        return  this.apply$mcII$sp(d);
    }

    public int apply$mcII$sp(final int d) {
        return Render$.MODULE$.adjust(d, this.brightness, this.gammaCorrection, this.contrastFactor);
    }

    /**
     * A null argument unboxes to 0, so adjust then runs on 0.
     */
    public final Object apply(final Object v1) {
        return BoxesRunTime.boxToInteger(this.apply(BoxesRunTime.unboxToInt(v1)));
    }

    public RenderAnonfunClosure6(final int brightness, final double gammaCorrection, final double contrastFactor){
        this.brightness = brightness;
        this.gammaCorrection = gammaCorrection;
        this.contrastFactor = contrastFactor;
    }
}

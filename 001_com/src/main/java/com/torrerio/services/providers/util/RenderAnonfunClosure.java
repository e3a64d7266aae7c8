/*
 * Serializable two-argument double function that hands g and ir unchanged to Render's ndvi; the
 * boxed and primitive apply methods all end in the specialized one, so the result is the same on
 * either path.
 */
package com.torrerio.services.providers.util;

import scala.Serializable;
import scala.runtime.AbstractFunction2$mcDDD$sp;
import scala.runtime.BoxesRunTime;

/**
 * NDVI函数的序列化版本
 * 
 */
public final class RenderAnonfunClosure extends AbstractFunction2$mcDDD$sp implements Serializable {
    public static final long serialVersionUID = 0;

    public final double apply(final double g, final double ir) {
        return this.apply$mcDDD$sp(g, ir);
    }

    public double apply$mcDDD$sp(final double g, final double ir) {
        return Render$.MODULE$.ndvi(g, ir);
    }

    /**
     * Generic entry point: a null argument unboxes to 0.0 before it reaches ndvi.
     */
    public final Object apply(final Object v1, final Object v2) {
        return BoxesRunTime.boxToDouble(this.apply(BoxesRunTime.unboxToDouble(v1), BoxesRunTime.unboxToDouble(v2)));
    }
}

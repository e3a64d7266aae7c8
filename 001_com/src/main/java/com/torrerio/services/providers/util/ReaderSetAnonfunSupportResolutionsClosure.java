/*
 * Adds each resolution it receives to resolutions$1 as a boxed Double and returns the result of
 * that add, so the list fills as the caller goes through its resolutions.
 */
package com.torrerio.services.providers.util;

import java.util.List;

import scala.Predef$;
import scala.Serializable;
import scala.runtime.AbstractFunction1$mcZD$sp;
import scala.runtime.BoxesRunTime;

public final class ReaderSetAnonfunSupportResolutionsClosure extends AbstractFunction1$mcZD$sp implements Serializable {
    public static final long serialVersionUID = 0L;
    private final List resolutions$1;

    public final boolean apply(double resolution) {
        return apply$mcZD$sp(resolution);
    }

    public boolean apply$mcZD$sp(double resolution) {
        // The value is boxed twice. The inner box is opened again with doubleValue, and the list
        // receives only the outer box.
        return this.resolutions$1.add(Predef$.MODULE$.double2Double(Predef$.MODULE$.double2Double(resolution).doubleValue()));
    }

    public final Object apply(Object v1) {
        return BoxesRunTime.boxToBoolean(apply(BoxesRunTime.unboxToDouble(v1)));
    }

    public ReaderSetAnonfunSupportResolutionsClosure(ReaderSet $outer, List resolutions$1) {
        this.resolutions$1 = resolutions$1;
    }
}

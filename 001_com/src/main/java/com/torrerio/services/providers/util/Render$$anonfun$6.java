/*
 * Holds brightness, gamma correction and contrast factor, set once at construction, and applies
 * them to each int passed in, leaving the arithmetic to Render$.MODULE$.adjust.
 */
package com.torrerio.services.providers.util;

import scala.Serializable;
import scala.runtime.AbstractFunction1$mcII$sp;
import scala.runtime.BoxesRunTime;

public final class Render$$anonfun$6 extends AbstractFunction1$mcII$sp implements Serializable {
  public static final long serialVersionUID = 0L;
  private final int brightness$1;
  private final double gammaCorrection$1;
  private final double contrastFactor$1;

  public final int apply(int c) {
    return apply$mcII$sp(c);
  }

  /**
   * Both apply overloads end up here; the int overload calls it directly, so callers passing
   * primitives create no Integer objects.
   */
  public int apply$mcII$sp(int c) {
    return Render$.MODULE$.adjust(c, this.brightness$1, this.gammaCorrection$1, this.contrastFactor$1);
  }

  public final Object apply(Object value) {
    return BoxesRunTime.boxToInteger(apply(BoxesRunTime.unboxToInt(value)));
  }

  public Render$$anonfun$6(int brightness$1, double gammaCorrection$1, double contrastFactor$1) {
    this.brightness$1 = brightness$1;
    this.gammaCorrection$1 = gammaCorrection$1;
    this.contrastFactor$1 = contrastFactor$1;
  }
}

/*
 * A 2D point that also carries a measure value, with equality, hashing and text output over x, y
 * and measure.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PointWithMeasure extends Point2D {

    private static final long serialVersionUID = -267837736433709713L;

    public double measure;

    public PointWithMeasure(double x, double y, double measure) {
        super(x, y);
        this.measure = measure;
    }

    public PointWithMeasure() {
    }

    public PointWithMeasure(PointWithMeasure pointWithMeasure) {
        super(pointWithMeasure);
        this.measure = pointWithMeasure.measure;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof PointWithMeasure)) {
            return false;
        }
        if (object == this) {
            return true;
        }
        PointWithMeasure target = (PointWithMeasure)object;
        // Equality is decided here from x, y and measure without super.equals, and only against
        // PointWithMeasure instances, so a plain Point2D at the same place never matches.
        return new EqualsBuilder().append(this.measure, target.measure).append(x, target.x).append(y, target.y)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1117, 1119).append(x).append(y).append(measure).toHashCode();
    }

    @Override
    public String toString() {
        // For x 1.5, y 2 and measure 3 this gives [1.5,2.0,3.0].
        return "[" + x + "," + y + "," + measure + "]";
    }
}

/*
 * Measures the length of a line built with each argument as one part; the finally block disposes
 * the line even if adding a part throws.
 */
package com.torrerio.services.providers;

import com.torrerio.data.GeoLine;
import com.torrerio.data.Point2Ds;

class NonEarthMeasure implements DistanceMeasurer {

    @Override
    public double measure(Point2Ds... note2Ds) {
        GeoLine line = new GeoLine();
        try {
            for (Point2Ds note : note2Ds) {
                line.addPart(note);
            }
            return line.getLength();
        } finally {
            line.dispose();
        }
    }
}

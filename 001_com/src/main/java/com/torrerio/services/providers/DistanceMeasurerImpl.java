/*
 * Measures one or more routes as the sum of their geodesic lengths on the ellipsoid given by the
 * stored semi-major axis and flattening; an empty argument list yields 0.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Geometrist;
import com.torrerio.data.Point2Ds;

class DistanceMeasurerImpl implements DistanceMeasurer {

	private double majorAxis; //参考椭球体的长半径
	private double flatten; //参考椭球体的扁率
	
	public DistanceMeasurerImpl(double majorAxis, double flatten){
		this.majorAxis = majorAxis;
		this.flatten = flatten;
	}
	
    @Override
    public double measure(Point2Ds... route) {
        double length = 0;
        for (Point2Ds path : route) {
            length += Geometrist.computeGeodesicDistance(path, this.majorAxis, this.flatten);
        }
        return length;
    }

}

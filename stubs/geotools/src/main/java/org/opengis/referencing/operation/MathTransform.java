/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI interfaces, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.referencing.operation;

import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.MismatchedDimensionException;

public interface MathTransform {
	DirectPosition transform(DirectPosition ptSrc, DirectPosition ptDst) throws MismatchedDimensionException, TransformException;

	void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) throws TransformException;

	boolean isIdentity();
}

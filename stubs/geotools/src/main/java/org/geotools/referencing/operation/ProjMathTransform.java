/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.operation;

import org.geotools.geometry.DirectPosition2D;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.Proj4jException;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * A transform between two coordinate reference systems, run by proj4j. Coordinates come and go
 * in the axis order of each CRS: a north-east CRS has its two ordinates swapped around proj4j,
 * which works east-north.
 */
public class ProjMathTransform implements MathTransform {
	private static final CoordinateTransformFactory FACTORY = new CoordinateTransformFactory();
	private final CoordinateTransform transform;
	private final boolean sourceNorthEast;
	private final boolean targetNorthEast;
	private final boolean identity;

	public ProjMathTransform(org.locationtech.proj4j.CoordinateReferenceSystem source, boolean sourceNorthEast,
			org.locationtech.proj4j.CoordinateReferenceSystem target, boolean targetNorthEast) {
		this.transform = FACTORY.createTransform(source, target);
		this.sourceNorthEast = sourceNorthEast;
		this.targetNorthEast = targetNorthEast;
		this.identity = source.getParameterString().equals(target.getParameterString()) && sourceNorthEast == targetNorthEast;
	}

	@Override
	public boolean isIdentity() {
		return identity;
	}

	@Override
	public DirectPosition transform(DirectPosition ptSrc, DirectPosition ptDst) throws MismatchedDimensionException, TransformException {
		if (ptSrc.getDimension() < 2) {
			throw new MismatchedDimensionException("A position of " + ptSrc.getDimension() + " dimensions cannot be transformed in 2 dimensions");
		}
		double[] result = new double[2];
		transform(new double[] { ptSrc.getOrdinate(0), ptSrc.getOrdinate(1) }, 0, result, 0, 1);
		if (ptDst == null) {
			ptDst = new DirectPosition2D();
		}
		ptDst.setOrdinate(0, result[0]);
		ptDst.setOrdinate(1, result[1]);
		return ptDst;
	}

	@Override
	public void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) throws TransformException {
		ProjCoordinate in = new ProjCoordinate();
		ProjCoordinate out = new ProjCoordinate();
		double[] result = new double[numPts * 2];
		for (int i = 0; i < numPts; i++) {
			double first = srcPts[srcOff + 2 * i];
			double second = srcPts[srcOff + 2 * i + 1];
			in.x = sourceNorthEast ? second : first;
			in.y = sourceNorthEast ? first : second;
			try {
				transform.transform(in, out);
			} catch (Proj4jException e) {
				throw new TransformException(e.getMessage(), e);
			}
			if (Double.isNaN(out.x) || Double.isNaN(out.y) || Double.isInfinite(out.x) || Double.isInfinite(out.y)) {
				throw new TransformException("The position (" + first + ", " + second + ") is outside the domain of the transform");
			}
			result[2 * i] = targetNorthEast ? out.y : out.x;
			result[2 * i + 1] = targetNorthEast ? out.x : out.y;
		}
		System.arraycopy(result, 0, dstPts, dstOff, result.length);
	}
}

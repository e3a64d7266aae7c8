/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.referencing;

import org.geotools.referencing.crs.AbstractSingleCRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.datum.Datum;
import org.opengis.referencing.datum.Ellipsoid;
import org.opengis.referencing.datum.GeodeticDatum;

/** Distances on the ellipsoid (WGS 84 unless a system gives another), by Vincenty's inverse formula. */
public class GeodeticCalculator {
	private final double a;
	private final double f;
	private double startLongitude;
	private double startLatitude;
	private double destinationLongitude;
	private double destinationLatitude;

	public GeodeticCalculator() {
		this(6378137.0, 1 / 298.257223563);
	}

	public GeodeticCalculator(CoordinateReferenceSystem crs) {
		this(semiMajor(crs), flattening(crs));
	}

	private GeodeticCalculator(double a, double f) {
		this.a = a;
		this.f = f;
	}

	private static Ellipsoid ellipsoid(CoordinateReferenceSystem crs) {
		Datum datum = crs instanceof AbstractSingleCRS ? ((AbstractSingleCRS) crs).getDatum() : null;
		return datum instanceof GeodeticDatum ? ((GeodeticDatum) datum).getEllipsoid() : null;
	}

	private static double semiMajor(CoordinateReferenceSystem crs) {
		Ellipsoid ellipsoid = ellipsoid(crs);
		return ellipsoid == null ? 6378137.0 : ellipsoid.getSemiMajorAxis();
	}

	private static double flattening(CoordinateReferenceSystem crs) {
		Ellipsoid ellipsoid = ellipsoid(crs);
		return ellipsoid == null ? 1 / 298.257223563 : 1 / ellipsoid.getInverseFlattening();
	}

	/**
	 * No range check is made on either point here; GeoTools rejects a latitude beyond ±90° with
	 * IllegalArgumentException.
	 */
	public void setStartingGeographicPoint(double longitude, double latitude) {
		startLongitude = longitude;
		startLatitude = latitude;
	}

	public void setDestinationGeographicPoint(double longitude, double latitude) {
		destinationLongitude = longitude;
		destinationLatitude = latitude;
	}

	/** The distance along the ellipsoid between the starting and destination points, in metres. */
	public double getOrthodromicDistance() {
		double b = a * (1 - f);
		double l = Math.toRadians(destinationLongitude - startLongitude);
		double u1 = Math.atan((1 - f) * Math.tan(Math.toRadians(startLatitude)));
		double u2 = Math.atan((1 - f) * Math.tan(Math.toRadians(destinationLatitude)));
		double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1), sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);
		double lambda = l;
		double sinSigma = 0, cosSigma = 0, sigma = 0, cosSqAlpha = 0, cos2SigmaM = 0;
		for (int i = 0; i < 200; i++) {
			double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
			sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda)
					+ (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
			if (sinSigma == 0) {
				return 0;
			}
			cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
			sigma = Math.atan2(sinSigma, cosSigma);
			double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
			cosSqAlpha = 1 - sinAlpha * sinAlpha;
			cos2SigmaM = cosSqAlpha == 0 ? 0 : cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha;
			double c = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
			double previous = lambda;
			lambda = l + (1 - c) * f * sinAlpha
					* (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
			if (Math.abs(lambda - previous) < 1e-12) {
				break;
			}
		}
		double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
		double bigA = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
		double bigB = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
		double deltaSigma = bigB * sinSigma * (cos2SigmaM + bigB / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
				- bigB / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
		return b * bigA * (sigma - deltaSigma);
	}
}

/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.crs.AbstractSingleCRS;
import org.geotools.referencing.crs.DefaultGeocentricCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.crs.DefaultVerticalCRS;
import org.geotools.referencing.operation.ProjMathTransform;
import org.geotools.referencing.wkt.Element;
import org.locationtech.proj4j.CRSFactory;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class CRS {
	private static final CRSFactory PROJ4 = new CRSFactory();

	public enum AxisOrder {
		EAST_NORTH, NORTH_EAST, INAPPLICABLE
	}

	private CRS() {
	}

	public static DefaultGeographicCRS wgs84() {
		try {
			return (DefaultGeographicCRS) decode("EPSG:4326", true);
		} catch (FactoryException e) {
			throw new IllegalStateException(e);
		}
	}

	public static CoordinateReferenceSystem decode(String code) throws NoSuchAuthorityCodeException, FactoryException {
		// Here geographic EPSG codes always come latitude first; the forceXY system property,
		// which GeoTools honours, is not read.
		return decode(code, false);
	}

	/**
	 * A system from its code (EPSG:4326, urn:ogc:def:crs:EPSG::4326, CRS:84 ...). Geographic EPSG
	 * systems come latitude first, as EPSG orders them, unless longitudeFirst is asked.
	 */
	public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst) throws NoSuchAuthorityCodeException, FactoryException {
		if (code == null) {
			throw new NoSuchAuthorityCodeException("No code", null, null);
		}
		String trimmed = code.trim();
		String upper = trimmed.toUpperCase(Locale.ROOT);
		if (upper.equals("CRS:84") || upper.equals("OGC:CRS84") || upper.endsWith(":CRS:84") || upper.endsWith(":CRS84")) {
			return decode("EPSG:4326", true);
		}
		String authority;
		String number;
		int hash = trimmed.lastIndexOf('#');
		if (upper.startsWith("HTTP") && hash > 0) {
			authority = "EPSG";
			number = trimmed.substring(hash + 1);
		} else {
			int colon = trimmed.lastIndexOf(':');
			number = trimmed.substring(colon + 1).trim();
			String prefix = colon < 0 ? "EPSG" : trimmed.substring(0, colon);
			String[] parts = prefix.split(":");
			authority = "";
			for (String part : parts) {
				if (!part.isEmpty() && !part.equalsIgnoreCase("urn") && !part.equalsIgnoreCase("ogc") && !part.equalsIgnoreCase("def")
						&& !part.equalsIgnoreCase("crs") && !part.matches("[0-9.]+")) {
					authority = part;
				}
			}
		}
		// Only EPSG codes decode here; codes GeoTools knows, such as CRS:83 or AUTO:42001, throw
		// instead.
		if (!authority.equalsIgnoreCase("EPSG")) {
			throw new NoSuchAuthorityCodeException("No authority " + authority + " for the code " + code, authority, number);
		}
		String wkt = EpsgTable.wkts().get(number);
		if (wkt == null) {
			throw new NoSuchAuthorityCodeException("No code \"EPSG:" + number + "\" from authority \"EPSG\" found", "EPSG", number);
		}
		Element element = parse(wkt);
		return create(element, number, !longitudeFirst && "GEOGCS".equals(element.keyword));
	}

	/** A system from its WKT. Its axes are east-north unless its AXIS elements say north first. */
	public static CoordinateReferenceSystem parseWKT(String wkt) throws FactoryException {
		Element element = parse(wkt);
		List<Element> axes = element.children("AXIS");
		boolean northEast = !axes.isEmpty() && axes.get(0).args.size() > 1 && "NORTH".equalsIgnoreCase(String.valueOf(axes.get(0).args.get(1)));
		return create(element, element.authorityCode("EPSG"), northEast);
	}

	private static Element parse(String wkt) throws FactoryException {
		try {
			return Element.parse(wkt);
		} catch (ParseException e) {
			throw new FactoryException(e.getMessage(), e);
		}
	}

	private static AbstractSingleCRS create(Element element, String epsgCode, boolean northEast) throws FactoryException {
		if ("GEOCCS".equals(element.keyword)) {
			return new DefaultGeocentricCRS(element, null);
		}
		if ("VERT_CS".equals(element.keyword)) {
			return new DefaultVerticalCRS(element);
		}
		if (!"GEOGCS".equals(element.keyword) && !"PROJCS".equals(element.keyword)) {
			throw new FactoryException("Unsupported coordinate reference system: " + element.keyword);
		}
		org.locationtech.proj4j.CoordinateReferenceSystem proj4 = null;
		if (epsgCode != null) {
			try {
				proj4 = PROJ4.createFromName("EPSG:" + epsgCode);
			} catch (RuntimeException e) {
				proj4 = null;
			}
		}
		if (proj4 == null) {
			try {
				proj4 = PROJ4.createFromParameters(element.name(), Proj4Parameters.of(element));
			} catch (RuntimeException e) {
				throw new FactoryException(e.getMessage(), e);
			}
		}
		return "GEOGCS".equals(element.keyword) ? new DefaultGeographicCRS(element, proj4, northEast)
				: new DefaultProjectedCRS(element, proj4, northEast);
	}

	public static MathTransform findMathTransform(CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS) throws FactoryException {
		return findMathTransform(sourceCRS, targetCRS, false);
	}

	public static MathTransform findMathTransform(CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS, boolean lenient)
			throws FactoryException {
		AbstractSingleCRS source = single(sourceCRS);
		AbstractSingleCRS target = single(targetCRS);
		// lenient is ignored here; GeoTools, when it is false, throws for a datum shift that lacks
		// Bursa-Wolf parameters.
		try {
			return new ProjMathTransform(source.getProj4(), source.isNorthEast(), target.getProj4(), target.isNorthEast());
		} catch (RuntimeException e) {
			throw new FactoryException(e.getMessage(), e);
		}
	}

	private static AbstractSingleCRS single(CoordinateReferenceSystem crs) throws FactoryException {
		if (!(crs instanceof AbstractSingleCRS) || ((AbstractSingleCRS) crs).getProj4() == null) {
			throw new FactoryException("No transform for the coordinate reference system " + (crs == null ? null : crs.getName()));
		}
		return (AbstractSingleCRS) crs;
	}

	public static AxisOrder getAxisOrder(CoordinateReferenceSystem crs) {
		if (!(crs instanceof DefaultGeographicCRS) && !(crs instanceof DefaultProjectedCRS)) {
			return AxisOrder.INAPPLICABLE;
		}
		return ((AbstractSingleCRS) crs).isNorthEast() ? AxisOrder.NORTH_EAST : AxisOrder.EAST_NORTH;
	}

	/**
	 * The domain of a system: the world for a geographic one; for a projected one, the bounds of the
	 * projected world (within 85 degrees of latitude, and within 3 degrees of the central meridian
	 * for the transverse projections).
	 */
	public static Envelope getEnvelope(CoordinateReferenceSystem crs) {
		if (!(crs instanceof AbstractSingleCRS) || ((AbstractSingleCRS) crs).getProj4() == null) {
			return null;
		}
		AbstractSingleCRS single = (AbstractSingleCRS) crs;
		if (crs instanceof DefaultGeographicCRS) {
			return single.isNorthEast() ? new ReferencedEnvelope(-90, 90, -180, 180, crs) : new ReferencedEnvelope(-180, 180, -90, 90, crs);
		}
		// GeoTools gives the area of use recorded for the system; here the bounds are sampled from
		// the projection instead.
		org.locationtech.proj4j.proj.Projection projection = single.getProj4().getProjection();
		double west = -180;
		double east = 180;
		String proj = String.valueOf(single.getProj4().getParameterString());
		if (proj.contains("+proj=tmerc") || proj.contains("+proj=etmerc") || proj.contains("+proj=cass")) {
			double centralMeridian = projection.getProjectionLongitudeDegrees();
			west = centralMeridian - 3;
			east = centralMeridian + 3;
		}
		try {
			MathTransform transform = new ProjMathTransform(single.getProj4().createGeographic(), false, single.getProj4(), single.isNorthEast());
			ReferencedEnvelope envelope = null;
			double[] point = new double[2];
			for (double lon = west; lon <= east; lon += (east - west) / 36) {
				for (double lat = -85; lat <= 85; lat += 5) {
					try {
						transform.transform(new double[] { lon, lat }, 0, point, 0, 1);
					} catch (TransformException e) {
						continue;
					}
					if (envelope == null) {
						envelope = new ReferencedEnvelope(point[0], point[0], point[1], point[1], crs);
					} else {
						envelope.expandToInclude(point[0], point[1]);
					}
				}
			}
			return envelope;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The EPSG code of a system: its EPSG identifier, or with a full scan the code of the first EPSG
	 * system equal to it, metadata aside. Null when there is none.
	 */
	public static Integer lookupEpsgCode(CoordinateReferenceSystem crs, boolean fullScan) throws FactoryException {
		for (ReferenceIdentifier identifier : crs.getIdentifiers()) {
			if ("EPSG".equalsIgnoreCase(identifier.getCodeSpace())) {
				try {
					return Integer.valueOf(identifier.getCode());
				} catch (NumberFormatException e) {
					break;
				}
			}
		}
		if (!fullScan || !(crs instanceof AbstractSingleCRS)) {
			return null;
		}
		AbstractSingleCRS single = (AbstractSingleCRS) crs;
		String keyword = single.getElement().keyword;
		List<String> sameName = new ArrayList<String>();
		for (Map.Entry<String, String> entry : EpsgTable.wkts().entrySet()) {
			if (entry.getValue().startsWith(keyword + "[\"" + single.getElement().name() + "\"")) {
				sameName.add(entry.getKey());
			}
		}
		List<String> candidates = new ArrayList<String>(sameName);
		for (Map.Entry<String, String> entry : EpsgTable.wkts().entrySet()) {
			if (entry.getValue().startsWith(keyword + "[") && !sameName.contains(entry.getKey())) {
				candidates.add(entry.getKey());
			}
		}
		for (String code : candidates) {
			try {
				Element element = Element.parse(EpsgTable.wkts().get(code));
				AbstractSingleCRS candidate = "GEOGCS".equals(element.keyword) ? new DefaultGeographicCRS(element, null, single.isNorthEast())
						: new DefaultProjectedCRS(element, null, single.isNorthEast());
				if (candidate.equals(single, false)) {
					return Integer.valueOf(code);
				}
			} catch (ParseException | RuntimeException e) {
				continue;
			}
		}
		return null;
	}

	public static String toSRS(CoordinateReferenceSystem crs) {
		return toSRS(crs, false);
	}

	/** "EPSG:4326", or "4326" with codeOnly; the name where the system has no identifier. */
	public static String toSRS(CoordinateReferenceSystem crs, boolean codeOnly) {
		if (crs == null) {
			return null;
		}
		for (ReferenceIdentifier identifier : crs.getIdentifiers()) {
			return codeOnly ? identifier.getCode() : identifier.getCodeSpace() + ":" + identifier.getCode();
		}
		return crs.getName().getCode();
	}

	/** The systems here keep no thread-local state: nothing to clean. */
	public static void cleanupThreadLocals() {
	}
}

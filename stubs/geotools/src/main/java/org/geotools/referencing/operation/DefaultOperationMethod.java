/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.operation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.NamedIdentifier;
import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.operation.OperationMethod;
import org.opengis.util.GenericName;

/**
 * PROJECTION["name"]: a projection method. The OGC names of the methods proj4j can run carry their
 * EPSG method code as an alias, and the proj4 name that runs them.
 */
public class DefaultOperationMethod extends AbstractIdentifiedObject implements OperationMethod {
	private static final Map<String, Object[]> METHODS = new HashMap<String, Object[]>();

	static {
		method("1024", "merc", "Popular_Visualisation_Pseudo_Mercator", "Mercator_Auxiliary_Sphere");
		method("9804", "merc", "Mercator_1SP", "Mercator");
		method("9805", "merc", "Mercator_2SP");
		method("9807", "tmerc", "Transverse_Mercator", "Gauss_Kruger");
		method("9808", "tmerc", "Transverse_Mercator_South_Orientated");
		method("9806", "cass", "Cassini_Soldner", "Cassini");
		method("9823", "eqc", "Equidistant_Cylindrical", "Equirectangular", "Plate_Carree");
		method("9820", "laea", "Lambert_Azimuthal_Equal_Area");
		method("9812", "omerc", "Hotine_Oblique_Mercator", "Rectified_Skew_Orthomorphic");
		method("9815", "omerc", "Oblique_Mercator", "Hotine_Oblique_Mercator_Azimuth_Center");
		method("9809", "sterea", "Oblique_Stereographic", "Double_Stereographic");
		method("9801", "lcc", "Lambert_Conformal_Conic_1SP");
		method("9802", "lcc", "Lambert_Conformal_Conic_2SP", "Lambert_Conformal_Conic");
		method("9803", "lcc", "Lambert_Conformal_Conic_2SP_Belgium");
		method("9818", "poly", "Polyconic");
		method("9822", "aea", "Albers_Conic_Equal_Area", "Albers");
		method("9810", "stere", "Polar_Stereographic", "Stereographic");
	}

	private static void method(String epsgCode, String proj4Name, String... names) {
		for (String name : names) {
			METHODS.put(normalize(name), new Object[] { epsgCode, proj4Name });
		}
	}

	public static String normalize(String name) {
		return name == null ? "" : name.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
	}

	public DefaultOperationMethod(Element projection) {
		super(projection, aliases(projection.name()));
	}

	private static Collection<GenericName> aliases(String name) {
		Object[] method = METHODS.get(normalize(name));
		if (method == null) {
			return Collections.emptySet();
		}
		return Collections.<GenericName>singleton(new NamedIdentifier("EPSG", (String) method[0]));
	}

	/** The proj4 name of the method, or null where proj4j runs no such method. */
	public static String proj4Name(String name) {
		Object[] method = METHODS.get(normalize(name));
		return method == null ? null : (String) method[1];
	}
}

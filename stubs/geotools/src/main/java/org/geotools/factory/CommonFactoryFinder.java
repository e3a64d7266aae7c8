/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.factory;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.opengis.feature.FeatureFactory;
import org.geotools.filter.FilterFactoryImpl;
import org.geotools.styling.StyleFactory;
import org.geotools.styling.StyleFactoryImpl;
import org.opengis.filter.FilterFactory;
import org.opengis.filter.FilterFactory2;

public final class CommonFactoryFinder {
	private CommonFactoryFinder() {
	}

	public static FilterFactory getFilterFactory() {
		return new FilterFactoryImpl();
	}

	/**
	 * Ignores the hints, unlike GeoTools, which chooses the factory by them.
	 */
	public static FilterFactory getFilterFactory(Hints hints) {
		return new FilterFactoryImpl();
	}

	public static FilterFactory2 getFilterFactory2() {
		return new FilterFactoryImpl();
	}

	public static FilterFactory2 getFilterFactory2(Hints hints) {
		return new FilterFactoryImpl();
	}

	public static StyleFactory getStyleFactory() {
		return new StyleFactoryImpl();
	}

	public static StyleFactory getStyleFactory(Hints hints) {
		return new StyleFactoryImpl();
	}

	/** Features here are built by {@link SimpleFeatureBuilder}: the factory is that builder's. */
	public static FeatureFactory getFeatureFactory(Hints hints) {
		return SimpleFeatureBuilder.FACTORY;
	}
}

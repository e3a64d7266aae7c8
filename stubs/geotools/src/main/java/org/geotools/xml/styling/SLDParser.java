/*
 * Stand-in for GeoTools' (GT 19 era) SLD parser, which no reachable registry serves. Plain
 * stand-in: the print library's SLD style plugin makes one, but as no renderer of this war draws
 * GeoTools styles, it reads no style from the document.
 */
package org.geotools.xml.styling;

import java.io.InputStream;

import org.geotools.styling.ResourceLocator;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactory;

public class SLDParser {
	public SLDParser(StyleFactory factory) {
	}

	public void setOnLineResourceLocator(ResourceLocator onlineResourceLocator) {
	}

	public void setInput(InputStream input) {
	}

	/**
	 * This always returns no styles and ignores the factory, locator and input, unlike GeoTools,
	 * which parses the styles from the input.
	 */
	public Style[] readXML() {
		return new Style[0];
	}
}

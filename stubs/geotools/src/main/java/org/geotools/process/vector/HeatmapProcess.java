/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.process.vector;

import java.awt.image.BufferedImage;

import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.util.ProgressListener;

/**
 * A plain stand-in for GeoTools' heat map process (the process framework is not rebuilt here): it
 * gives a grid coverage of the output size over the area, with no density drawn.
 */
public class HeatmapProcess {
	public GridCoverage2D execute(SimpleFeatureCollection obsFeatures, Integer argRadiusPixels, String valueAttr, Integer argPixelsPerCell,
			ReferencedEnvelope argOutputEnv, Integer argOutputWidth, Integer argOutputHeight, ProgressListener monitor) {
		BufferedImage image = new BufferedImage(Math.max(1, argOutputWidth), Math.max(1, argOutputHeight), BufferedImage.TYPE_BYTE_GRAY);
		return new GridCoverage2D("Heatmap", image, argOutputEnv);
	}
}

/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.renderer.lite;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.MapContent;

/**
 * A plain stand-in for GeoTools' map renderer: it keeps the map and the settings handed to it and
 * draws nothing (the renderer is not rebuilt here).
 */
public class StreamingRendererNojai {
	private MapContent mapContent;
	private RenderingHints java2dHints;
	private Map<?, ?> rendererHints;
	private ExecutorService threadPool;

	public void setMapContent(MapContent mapContent) {
		this.mapContent = mapContent;
	}

	public MapContent getMapContent() {
		return mapContent;
	}

	public void setJava2DHints(RenderingHints hints) {
		this.java2dHints = hints;
	}

	public void setRendererHints(Map<?, ?> hints) {
		this.rendererHints = hints;
	}

	public void setThreadPool(ExecutorService threadPool) {
		this.threadPool = threadPool;
	}

	public void paint(Graphics2D graphics, Rectangle paintArea, ReferencedEnvelope mapArea) {
		if (java2dHints != null) {
			graphics.setRenderingHints(java2dHints);
		}
		if (mapContent != null) {
			mapContent.getViewport().setBounds(mapArea);
			mapContent.getViewport().setScreenArea(paintArea);
		}
	}

	public void stopRendering() {
	}
}

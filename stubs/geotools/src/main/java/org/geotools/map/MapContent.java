/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The layers of a map, in drawing order, and its viewport. */
public class MapContent {
	private final List<Layer> layers = new CopyOnWriteArrayList<Layer>();
	private final MapViewport viewport = new MapViewport();

	public List<Layer> layers() {
		return layers;
	}

	public boolean addLayer(Layer layer) {
		// Unlike GeoTools, duplicates are added too.
		return layers.add(layer);
	}

	public MapViewport getViewport() {
		return viewport;
	}

	public void dispose() {
		for (Layer layer : layers) {
			layer.dispose();
		}
		layers.clear();
	}
}

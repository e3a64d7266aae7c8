package com.torrerio.services.rest.management;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene with the layers of it that can be cached (image and terrain file layers without a 2D
 * cache), as the tile job page lists them.
 */
public class RealspaceCachableSceneInfo {
	public String sceneName;
	/**
	 * Starts empty rather than null, so it can be added to at once.
	 */
	public List<RealspaceCachableLayerInfo> layerInfos = new ArrayList<RealspaceCachableLayerInfo>();
}

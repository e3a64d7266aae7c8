/*
 * Converts a REST-side map description into a components-side map parameter. Each setting is
 * copied field by field, and the layer list comes from a separate argument rather than from the
 * content object. The conversion is static and keeps no state between calls.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.rest.commontypes.MapContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具类，将MapContent转换为MapParameter
 */
public class MapRestUtil {

	/**
	 * The private constructor stops instances being created, since the class is used only through
	 * its static method.
	 */
	private MapRestUtil() {
		
	}

	/**
	 * A null mapContent fails fast with IllegalArgumentException, while a null layers argument is
	 * accepted.
	 */
	public static MapParameter getMapParameter(MapContent mapContent, List<Layer> layers) {
		if(mapContent == null) {
			throw new IllegalArgumentException("The argument mapContent is null");
		}
		MapParameter mapParameter = new MapParameter();
		// These are plain assignments, so any object-valued field ends up referenced by both
		// objects rather than copied, and a change made through one is visible through the other.
		mapParameter.angle = mapContent.angle;
		mapParameter.antialias = mapContent.antialias;
		mapParameter.backgroundStyle = mapContent.backgroundStyle;
		mapParameter.bounds = mapContent.bounds;
		mapParameter.cacheEnabled = mapContent.cacheEnabled;
		mapParameter.center = mapContent.center;
		mapParameter.clipRegion = mapContent.clipRegion;
		mapParameter.clipRegionEnabled = mapContent.clipRegionEnabled;
		mapParameter.coordUnit = mapContent.coordUnit;
		mapParameter.customEntireBounds = mapContent.customEntireBounds;
		mapParameter.customEntireBoundsEnabled = mapContent.customEntireBoundsEnabled;
		mapParameter.customParams = mapContent.customParams;
		mapParameter.colorMode = mapContent.colorMode;
		mapParameter.description = mapContent.description;
		mapParameter.distanceUnit = mapContent.distanceUnit;
		mapParameter.dynamicProjection = mapContent.dynamicProjection;
		mapParameter.name = mapContent.name;
		mapParameter.scale = mapContent.scale;
		mapParameter.minScale = mapContent.minScale;
		mapParameter.maxScale = mapContent.maxScale;
		mapParameter.markerAngleFixed = mapContent.markerAngleFixed;
		mapParameter.maxVisibleTextSize = mapContent.maxVisibleTextSize;
		mapParameter.minVisibleTextSize = mapContent.minVisibleTextSize;
		mapParameter.maxVisibleVertex = mapContent.maxVisibleVertex;
		mapParameter.overlapDisplayed = mapContent.overlapDisplayed;
		mapParameter.overlapDisplayedOptions = mapContent.overlapDisplayedOptions;
		mapParameter.prjCoordSys = mapContent.prjCoordSys;
		mapParameter.paintBackground = mapContent.paintBackground;
		mapParameter.textAngleFixed = mapContent.textAngleFixed;
		mapParameter.textOrientationFixed = mapContent.textOrientationFixed;
		mapParameter.userToken = mapContent.userToken;
		mapParameter.viewer = mapContent.viewer;
		mapParameter.viewBounds = mapContent.viewBounds;
		mapParameter.visibleScales = mapContent.visibleScales;
		mapParameter.visibleScalesEnabled = mapContent.visibleScalesEnabled;

		// A null layer list stays null instead of becoming an empty list.
		if (layers == null) {
			mapParameter.layers = null;
		} else {
			// Copying into a new list means later adds or removes on the caller's list do not
			// reach the parameter. The Layer elements themselves, including any nulls, are shared
			// as they are.
			List<Layer> mapLayers = new ArrayList<Layer>();
			for (Layer layer : layers) {
				mapLayers.add(layer);
			}
			mapParameter.layers = mapLayers;
		}
		return mapParameter;
	}
}

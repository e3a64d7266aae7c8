package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

/**
 * Image service component: collections of imagery served as images and tiles. Implemented by
 * components.impl.ImageImpl; the WMS and WMTS interfaces use it beside the Map component.
 */
public interface Image {

    List<String> getCollectionNames();

    ImageServiceParameter getDefaultImageServiceParameter(String collectionName) throws ImageException;

    List<PrjCoordSys> getDynamicPrjCoordsyses(String collectionName) throws ImageException;

    ImageServiceImage viewByBounds(Rectangle2D bounds, ImageServiceParameter imageServiceParameter,
            ImageOutputOption outputOption) throws ImageException;

    ImageServiceImage getTileImage(ImageServiceParameter parameter, ImageOutputOption outputOption)
            throws ImageException;
}

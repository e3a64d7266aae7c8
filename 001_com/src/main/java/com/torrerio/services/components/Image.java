package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.ImageCapability;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderingRule;

import java.util.List;

/**
 * Image service component: collections of imagery served as images and tiles. Implemented by
 * components.impl.ImageImpl; the WMS and WMTS interfaces use it beside the Map component.
 */
public interface Image {

    List<String> getCollectionNames();

    /**
     * ImageException is unchecked, so these throws clauses document failures without forcing
     * callers to catch them.
     */
    ImageServiceParameter getDefaultImageServiceParameter(String collectionName) throws ImageException;

    List<PrjCoordSys> getDynamicPrjCoordsyses(String collectionName) throws ImageException;

    /**
     * viewByBounds takes the bounds separately, while getTileImage and getImageServiceImage take
     * only the parameter and output option.
     */
    ImageServiceImage viewByBounds(Rectangle2D bounds, ImageServiceParameter imageServiceParameter,
            ImageOutputOption outputOption) throws ImageException;

    ImageServiceImage getTileImage(ImageServiceParameter parameter, ImageOutputOption outputOption)
            throws ImageException;

    ImageCollectionStats getCollectionStatistics(String collectionName) throws ImageException;

    ImageCollectionLegend getCollectionLegend(String collectionName, RenderingRule rule) throws ImageException;

    ImageServiceImage getImageServiceImage(ImageServiceParameter parameter, ImageOutputOption outputOption)
            throws ImageException;

    Object getCollectionConfig(String collectionName) throws ImageException;

    QueryResult queryBySQL(ImageQueryParameter queryParameter) throws ImageException;

    /**
     * support, updateMap and getProjectionExtent declare no ImageException.
     */
    boolean support(String imageName, ImageCapability capability);

    boolean updateMap(ImageServiceParameter parameter);

    Rectangle2D getProjectionExtent(String collectionName);

    boolean deleteFeature(String collectionName, String featureId) throws ImageException;

    boolean addImageToCollection(String collectionName, String filePath) throws ImageException;

    /**
     * Deprecated; this is the only method here that takes a server name beside the collection
     * name.
     */
    @Deprecated
    boolean deleteCollection(String serverName, String collectionName) throws ImageException;
}

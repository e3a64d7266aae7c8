/*
 * Serves the image of one named symbol for a map, taking the name from the "symbolname" path
 * attribute. It first asks the map component for a stored resource by that name. When the
 * component throws NotSupportedException, it treats the name as encoded style-symbol info and
 * renders the symbol through the inherited getSubLayerStyle and getOption.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.VectorTileUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class VectorSymbolResource extends VectorSymbolsResource {

    private static final ResourceManager resourceManager = new ResourceManager("resource/MappingResources");

    private static final LocLogger logger = LogUtil.getLocLogger(VectorStylesResource.class, resourceManager);

    private static final String symbolNameParam = "symbolname";

    /**
     * Symbol name from the request path after LayersResourceUtil.getLayerName, fixed for the life
     * of the resource.
     */
    private final String symbolLayerName;

    public VectorSymbolResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> operations = new ArrayList<>();
        operations.add("GET");
        operations.add("HEAD");
        addSupportedOperations(operations);
        this.symbolLayerName = resolveLayerName(request);
    }

    private String resolveLayerName(Request request) {
        String symbolNameInRequest = (String) getRequest().getAttributes().get(symbolNameParam);
        return LayersResourceUtil.getLayerName(symbolNameInRequest);
    }

    @Override
    public Object getResourceContent() {
        try {
            try {
                ImageOutputOption outputOption = getOption();
                byte[] result = this.mapComponent.getResource(super.mapName, this.symbolLayerName,
                    outputOption == null || outputOption.format == null ? OutputFormat.PNG : outputOption.format);
                // A null or empty byte array means the symbol is unknown, and it is reported as
                // 404.
                if (ArrayUtils.isEmpty(result)) {
                    throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "symbol not found!");
                } else {
                    return result;
                }
            }
 catch (NotSupportedException e) {
                logger.debug("not support getResource by symbolId !");
                VectorTileUtil.VectorStyleSymbolInfo styleSymbolInfo = VectorTileUtil.parseVectorStyleSymbolInfoStr(
                    this.symbolLayerName);
                styleSymbolInfo.resourceParameter.outputOption = getOption();
                styleSymbolInfo.resourceParameter.mapName = super.mapName;
                styleSymbolInfo.resourceParameter.style = getSubLayerStyle(styleSymbolInfo.layerName, styleSymbolInfo.styleHashCode);
                return this.mapComponent.getResource(styleSymbolInfo.resourceParameter,
                    VectorTileUtil.getSymbolPoints(styleSymbolInfo.resourceParameter));
            }
        } catch (MapException e) {
            // Map component failures in either path become HTTP 500.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }

    }


    @Override
    public boolean isResourceExist() {
        // Same rule as the parent class: the map must exist and support VectorTile.
        if (!this.mappingUtil.isMapExist(this.mapName)) {
            return false;
        }
        return this.mappingUtil.getMapComponent(this.mapName).support(this.mapName, MapCapability
            .VectorTile);

    }

}

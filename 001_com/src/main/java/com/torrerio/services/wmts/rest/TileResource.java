/*
 * Handles a WMTS GetTile request. The constructor validates the tile parameters the same way
 * GetFeatureInfo does. It then reads the output format from the request's last extension and
 * stores it in tileParameter. A WMTSServiceException raised during setup is written to the
 * response and does not propagate. getResourceContent renders the tile from the Map component when
 * there is one, or otherwise through the image service.
 */
package com.torrerio.services.wmts.rest;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.ogc.VerifyMode;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSConfig;
import com.torrerio.services.wmts.WMTSExceptionCodeValue;
import com.torrerio.services.wmts.WMTSExceptionUtils;
import com.torrerio.services.wmts.WMTSGetCapabilities;
import com.torrerio.services.wmts.WMTSGetTile;
import com.torrerio.services.wmts.WMTSGetTileParameter;
import com.torrerio.services.wmts.WMTSServiceException;
import com.torrerio.services.wmts.WMTSUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * <p>
 * 获取瓦片图的GetTile操作的资源接口类</p>
 */
public class TileResource extends AbstractWMTSResource {

    private static final String JPEG_EXTENSION = "jpeg";

    private static final String FORMAT_PARAM = "format";

    /**
     * Matched with case counted. "jpeg" maps to JPG; the others are upper-cased to OutputFormat
     * constant names.
     */
    private static final String[] SUPPORTED_EXTENSIONS = {
            "png", "bmp", "jpg", "pdf", "gif", JPEG_EXTENSION
    };

    private WMTSGetTileParameter tileParameter = new WMTSGetTileParameter();

    private Map mapComponent = null;

    private Image imageComponent = null;

    private WMTSConfig config3 = null;

    private String baseUri3 = null;

    /**
     * Filled from config.maps. When non-empty, it replaces the component's names as the allowed
     * layers.
     */
    private List<String> publishMapNames = new ArrayList<String>();

    /**
     * 构造函数
     * @param context
     * @param request
     * @param response
     */
    public TileResource(Context context, Request request, Response response) {
    	super(context, request, response);
    	// Runs after the base constructor's private initConfig, so getConfig and getBaseUri
    	// already hold values.
    	initConfig();
    }

    private void initConfig() {
    	this.mapComponent = this.getMapComponent();
    	this.imageComponent = this.getImageComponent();
        this.config3 = this.getConfig();
        this.baseUri3 = this.getBaseUri();
        new ArrayList<String>();
        // Local to this method and used only for the parameter checks.
        List<TileMatrixSet> tileMatrixSets = new ArrayList<TileMatrixSet>();
        try {
        	WMTSGetCapabilities c = getWMTSCapabilities(this.imageComponent, this.mapComponent, this.config3,
        			this.publishMapNames, this.baseUri3);
            //获取TileMatrix
            tileMatrixSets = c.getTileMatrixSetList();

            WMTSUtil.fillPublicTileParametersByRequest(this.tileParameter, this.getRequest());

            List<String> layers = this.mapComponent != null ? this.mapComponent.getMapNames() : this.imageComponent
					.getCollectionNames();
			if (this.publishMapNames != null && !this.publishMapNames.isEmpty()) {
				layers = this.publishMapNames;
			}

			// Null becomes DEFAULT because checkGetTileParams calls equals on the mode.
			VerifyMode verifyMode = this.config3.verifyMode;
			if(verifyMode == null){
				verifyMode = VerifyMode.DEFAULT;
			}
            this.checkGetTileParams(this.tileParameter, layers, tileMatrixSets, verifyMode);

            // Runs only after every tile check passes, so a bad format is reported only for an
            // otherwise valid request.
            this.tileParameter.format = this.parseOutputFormat();
        } catch (WMTSServiceException e) {
            // The error goes to the response, and construction still finishes normally.
            WMTSExceptionUtils.outputErrorException(this.getResponse(), this.getRequest(), e);
        }
    }

    /**
     * 获取资源内容
     */
    @Override
    public final Object getResourceContent() {
    	WMTSGetTile tile = new WMTSGetTile(this.tileParameter, this.imageComponent,
    			this.mapComponent, this.config3, this.baseUri3);
        // A Map component gives a map tile; otherwise the tile comes from the image service path.
        if (this.mapComponent != null) {
            return tile.getTile();
        } else {
            return tile.getImageServiceTile();
        }
    }

    /**
     * 获取瓦片的输出格式
     * @return {@link OutputFormat}
     */
    private OutputFormat parseOutputFormat() {
        String extension = WMTSUtil.getLastExtension(this.getRequest().getResourceRef());

        if (StringUtils.isBlank(extension)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource
                    .WMTSRESOURCE_REQUESTPARAM_NULL),
                    WMTSExceptionCodeValue.MissingParameterValue, FORMAT_PARAM);
        } else {
            // The contains check counts case, so "PNG" is rejected. The equalsIgnoreCase test
            // below therefore only matches "jpeg".
            if (ArrayUtils.contains(SUPPORTED_EXTENSIONS, extension)) {
                if (StringUtils.equalsIgnoreCase(extension, JPEG_EXTENSION)) {
                    return OutputFormat.JPG;
                } else {
                    // For example, "png" becomes "PNG" and then OutputFormat.PNG.
                    // EnumUtils.getEnum returns null when no constant has that name.
                    return EnumUtils.getEnum(OutputFormat.class,
                            StringUtils.upperCase(extension));
                }
            } else {
                throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource
                        .TILERESOURCE_FORMAT_INVALID),
                        WMTSExceptionCodeValue.InvalidParameterValue, FORMAT_PARAM);
            }
        }
    }
}

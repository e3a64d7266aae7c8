package com.torrerio.services.wmts.rest;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.Map;
import com.torrerio.services.ogc.VerifyMode;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.wmts.TileMatrix;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSConfig;
import com.torrerio.services.wmts.WMTSConfigTool;
import com.torrerio.services.wmts.WMTSExceptionCodeValue;
import com.torrerio.services.wmts.WMTSExceptionUtils;
import com.torrerio.services.wmts.WMTSGetCapabilities;
import com.torrerio.services.wmts.WMTSGetFeatureInfo;
import com.torrerio.services.wmts.WMTSGetFeatureInfoParameter;
import com.torrerio.services.wmts.WMTSServiceException;
import com.torrerio.services.wmts.WMTSUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.representation.Variant;

/**
 * <p>
 * 获取要素信息的GetFeatureInfo操作的资源接口类</p>
 */
public class GetFeatureInfoResource extends AbstractWMTSResource {

    /**
     * Filled from the request by WMTSUtil in the constructor. Its i and j fields are set by
     * hasTileMatrixSet.
     */
    private WMTSGetFeatureInfoParameter featureInfoParameter = new WMTSGetFeatureInfoParameter();

    private Map map = null;

    private Image image = null;

    private WMTSConfig config2 = null;

    private String baseUri2 = null;

    /**
     * Set from the capabilities. The I/J check reuses it to look up the tile size.
     */
    private List<TileMatrixSet> tileMatrixSets = null;

    /**
     * Filled from config.maps by getWMTSCapabilities. When non-empty, it replaces the component's
     * own names as the allowed layers.
     */
    private List<String> publishMapNames = new ArrayList<String>();

    /**
     * 构造函数
     * @param context
     * @param request
     * @param response
     */
    public GetFeatureInfoResource(Context context, Request request, Response response) {
    	super(context, request, response);
        // Runs after the base class's private initConfig, which has already loaded config and
        // baseUri.
        this.initConfig();
    }

    /**
     * 初始化资源信息
     */
    private void initConfig() {
    	this.map = getMapComponent();
    	this.image = getImageComponent();
        this.config2 = this.getConfig();
        this.baseUri2 = this.getBaseUri();
        new ArrayList<String>();
        try {
        	WMTSGetCapabilities c = getWMTSCapabilities(this.image, this.map, this.config2,
        			this.publishMapNames, this.baseUri2);
            //获取TileMatrix
            this.tileMatrixSets = c.getTileMatrixSetList();

            WMTSUtil.fillPublicTileParametersByRequest(featureInfoParameter, getRequest());

            // The default layers are the map names, or the image collection names when there is no
            // Map component.
            List<String> layers = this.map != null ? this.map.getMapNames() : this.image
					.getCollectionNames();
			if (this.publishMapNames != null && !this.publishMapNames.isEmpty()) {
				layers = this.publishMapNames;
			}

			// Null becomes DEFAULT because checkGetTileParams calls equals on the mode.
			VerifyMode verifyMode = this.config2.verifyMode;
			if(verifyMode == null){
				verifyMode = VerifyMode.DEFAULT;
			}
            // Must run before the I/J check, because it confirms the tile matrix exists and that
            // check reads the matrix's tile size without testing for null.
            this.checkGetTileParams(featureInfoParameter, layers, tileMatrixSets, verifyMode);

            checkInfoFormat();

            hasTileMatrixSet(featureInfoParameter.tileMatrixSet, featureInfoParameter.tileMatrix);
        } catch (WMTSServiceException e) {
            // The error is written to the response, and construction still finishes normally.
            WMTSExceptionUtils.outputErrorException(getResponse(), this.getRequest(), e);
        }
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    @Override
    public final Object getResourceContent() {
        try {
            WMTSGetFeatureInfo getFeatureInfo
            	= new WMTSGetFeatureInfo(this.featureInfoParameter, this.map, this.config2, this.baseUri2);
            return getFeatureInfo.getFeatureInfo();
        } catch (OGCException e) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.
            		FEATUREINFORESOURCE_GET_FEATUREINFO_ERROR), e);
        }
    }

    /**
     * preferedVariant
     * @return
     */
    @Override
    public Variant getPreferredVariant() {
        Variant preferredVariant = new Variant();
        // The media type is rebuilt from the XML type's name.
        MediaType mediaType = new MediaType(MediaType.APPLICATION_XML.getName());
        preferredVariant.setMediaType(mediaType);
        return preferredVariant;
    }

    /**
     * 检查信息格式
     */
    private void checkInfoFormat() {
        // 检查format
        String txt = WMTSUtil.getLastExtension(this.getRequest().getResourceRef());
        // The format comes from the last extension of the resource reference and must be exactly
        // lowercase "xml".
        if (StringUtils.isBlank(txt)) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource
                    .WMTSRESOURCE_REQUESTPARAM_NULL, "InfoFormat"),
                    WMTSExceptionCodeValue.MissingParameterValue, "InfoFormat");
        } else if (!StringUtils.equals(txt, "xml")) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource
                    .TILERESOURCE_FORMAT_INVALID), WMTSExceptionCodeValue.
                    InvalidParameterValue, "InfoFormat");
        }
    }

    /**
     * 读取请求中的像素坐标 I、J，并检查其是否在指定瓦片矩阵的瓦片范围内
     * @param tileMatrixSetName 瓦片集名称
     * @param tileMatrixName 瓦片名称
     */
    private void hasTileMatrixSet(String tileMatrixSetName, String tileMatrixName) {
        String j = (String) this.getRequest().getAttributes().get("J");
        featureInfoParameter.j = WMTSUtil.getIntegerFromString(j, "J");

        String i = (String) this.getRequest().getAttributes().get("I");
        if (i.contains(".xml")) {
            i = i.substring(0, i.indexOf(".xml"));
        }
        featureInfoParameter.i = WMTSUtil.getIntegerFromString(i, "I");
        TileMatrixSet tileMatrixSet =
                WMTSConfigTool.getTileMatrixSet(this.tileMatrixSets, tileMatrixSetName);
        TileMatrix tileMatrix =
                WMTSConfigTool.getTileMatrix(tileMatrixSet, tileMatrixName);
        if (featureInfoParameter.i < 0 || featureInfoParameter.i >= tileMatrix.tileWidth) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.FEATUREINFORESOURCE_REQUESTPARAM_INVALID, "I"), WMTSExceptionCodeValue.PointIJOutofRange, "I");
        }
        if (featureInfoParameter.j < 0 || featureInfoParameter.j >= tileMatrix.tileHeight) {
            throw new WMTSServiceException(RESOURCE.getMessage(WMTSResource.FEATUREINFORESOURCE_REQUESTPARAM_INVALID, "J"), WMTSExceptionCodeValue.PointIJOutofRange, "J");
        }
    }
}

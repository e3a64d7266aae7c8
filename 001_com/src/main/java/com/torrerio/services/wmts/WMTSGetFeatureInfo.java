/*
 * Answers a WMTS GetFeatureInfo request by finding features near one pixel of one tile and
 * returning their attributes as an XML document. The constructor copies the tile and pixel
 * coordinates out of the request parameter and rejects a null map or configuration. getFeatureInfo
 * then rebuilds the tile's map parameter from the capabilities, converts the pixel to a map point
 * and queries every visible sublayer of the first layer for nearby features. It passes the
 * collected WMTSFeatureInfo entries to a string builder, whose XML is then parsed into a Document.
 */
package com.torrerio.services.wmts;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;

/**
 * 获取要素属性
 */
public class WMTSGetFeatureInfo {

	private String layerName;
	private String tileMatrixSet;
	private String tileMatrix;
	private int tileRow;
	private int tileCol;
	private int pixelX;
	private int pixelY;
	private String baseUri;
	private Map map = null;
	private WMTSConfig config = null;
	private double tolerance = 1.0;
	private static TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager<WMTSResource>(
			WMTSResource.class);
	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
	private LocLogger logger = loggerFactory.getLocLogger(getClass());

	public WMTSGetFeatureInfo(WMTSGetFeatureInfoParameter parameter, Map map,
			WMTSConfig config, String baseUri) {

		this.layerName = parameter.layer;
		this.tileMatrixSet = parameter.tileMatrixSet;
		this.tileMatrix = parameter.tileMatrix;
		this.tileRow = parameter.tileRow;
		this.tileCol = parameter.tileCol;
		// I is the pixel's column in the tile and J its row, as the request checks them against the
		// tile's width and height.
		this.pixelX = parameter.i;
		this.pixelY = parameter.j;
		this.baseUri = baseUri;

		if (map == null) {
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_GETMAP_NULL));
		}
		this.map = map;
		if (config == null) {
			throw new WMTSServiceException(resourceManager.getMessage(WMTSResource.WMTSRESOURCE_WMTSCONFIG_NULL));
		}
		this.config = config;
	}

	public Document getFeatureInfo() throws OGCException {
		
		WMTSGetCapabilities getCapabilities = new WMTSGetCapabilities(map, this.config, baseUri);
		// The tile's view bounds, pixel size, layers and coordinate system all come from this
		// MapParameter, so every later step works in the tile's frame.
		MapParameter mapParameter = WMTSUtil.getWMTSTileParameter(getCapabilities, map, layerName, tileMatrixSet,
                tileMatrix, tileRow, tileCol);
		
		WMTSQueryParameter queryParameter = new WMTSQueryParameter();
		queryParameter.bounds = mapParameter.viewBounds;
		queryParameter.x = this.pixelX;
		queryParameter.y = this.pixelY;
		// The tile's pixel width and height form the rectangle the pixel position is measured
		// against.
		queryParameter.width = mapParameter.viewer.getWidth();
		queryParameter.height = mapParameter.viewer.getHeight();
		Point2D point2d = toPoint2D(queryParameter);
		Geometry geometry = (Geometry.fromPoint2D(point2d));
		// Utils.getMaxDistance turns the fixed tolerance of 1.0 into a search distance for this
		// tile's parameters.
		double toleranceInMeter = Utils.getMaxDistance(mapParameter, this.tolerance);
		QueryResult queryResult = null;
		List<WMTSFeatureInfo> ftfList = new ArrayList<WMTSFeatureInfo>();
		QueryParameterSet queryParameterSet = new QueryParameterSet();
		// One QueryParameter is reused for every sublayer; only its name changes between queries.
		queryParameterSet.queryParams = new QueryParameter[1];
		queryParameterSet.queryParams[0] = new QueryParameter();
		// The point is in the tile matrix set's coordinate system, which may differ from the map's.
		queryParameterSet.prjCoordSys = mapParameter.prjCoordSys;
		
		// 得到图层里面的每个可见子图层进行查询
		for (int i = 0; i < mapParameter.layers.get(0).subLayers.size(); i++) {
			// Hidden sublayers are skipped, and only the first entry of the tile parameter's
			// layers is searched.
			if (mapParameter.layers.get(0).subLayers.get(i).visible) {
				queryParameterSet.queryParams[0].name = mapParameter.layers.get(0).subLayers.get(i).name;
				try {
					// Each sublayer is queried separately. A failure is logged and the loop moves
					// on, so one failing sublayer does not drop the results of the others.
					queryResult = map.findNearest(geometry, toleranceInMeter, queryParameterSet, layerName);
					appendFeatureInfo(ftfList, queryResult);
				} catch (Exception e) {
					String message = e.getMessage();
					logger.error(message);
				}
			}
		}
		// With no visible sublayer or no hits, the array is empty and the document holds only an
		// empty featureMember root.
		WMTSFeatureInfo[] wmsfeatureinfo = new WMTSFeatureInfo[ftfList.size()];
		for (int i = 0; i < ftfList.size(); i++) {
			wmsfeatureinfo[i] = ftfList.get(i);
		}
		return buildFeatureInfoDocument(wmsfeatureinfo);
	}
	
	private Document buildFeatureInfoDocument(WMTSFeatureInfo[] wmtsfeatureinfo)
			throws OGCException {
		String featureInfoXml = buildFeatureInfoXml(wmtsfeatureinfo);
		// Utils.string2Document parses the assembled string, and an OGCException it raises passes
		// on to the caller of getFeatureInfo.
		return Utils.string2Document(featureInfoXml);
	}
	
	private String buildFeatureInfoXml(WMTSFeatureInfo[] wmtsfeatureinfo) {
		StringBuilder builder = new StringBuilder();
		// xml版本信息
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// 根元素开始
		builder.append("<featureMember>");
		for (int i = 0; i < wmtsfeatureinfo.length; i++) {
			builder.append("<geoPoint>");
			// Names and values are read at the same index; appendFeatureInfo allocates both arrays
			// with the same length. For example, a name NAME with value A&B produces
			// <geoPoint><NAME>A&amp;B</NAME></geoPoint>.
			for (int j = 0; j < wmtsfeatureinfo[i].fieldNames.length; j++) {
				builder.append("<" + wmtsfeatureinfo[i].fieldNames[j] + ">");
				builder.append(escapeXml(wmtsfeatureinfo[i].fieldValues[j]));
				builder.append("</" + wmtsfeatureinfo[i].fieldNames[j] + ">");
			}
			builder.append("</geoPoint>");
		}
		// 根元素结束
		builder.append("</featureMember>");
		return builder.toString();
	}

	// 转义字段值中的 XML 特殊字符，避免破坏文档结构
	private String escapeXml(String value) {
		// A null value passes through unchanged.
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first; doing it later would turn the entities just produced
		// into "&amp;lt;" and similar.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void appendFeatureInfo(List<WMTSFeatureInfo> ftfList, QueryResult queryResult) {
		// Only the first recordset of a result is read, and an empty recordsets array adds
		// nothing.
		if (queryResult.recordsets.length > 0) {
			WMTSFeatureInfo featureInfo = new WMTSFeatureInfo();
			Recordset recordset = queryResult.recordsets[0];
			// A missing recordset, an empty field list or a null features array ends processing
			// for this result without adding an entry.
			if (isEmptyRecordset(recordset)) {
				return;
			}
			int fieldCount = recordset.fields.length;
			for (int j = 0; j < recordset.features.length; j++) {
				// Features that are null, or whose value count differs from the field count, are
				// skipped. This keeps the arraycopy calls below within bounds.
				if (isInvalidFeature(recordset.features[j], fieldCount)) {
					continue;
				}
				featureInfo.fieldNames = new String[fieldCount];
				featureInfo.fieldValues = new String[fieldCount];
				// Fresh arrays are filled, so the entry shares no array storage with the
				// recordset.
				System.arraycopy(recordset.fields, 0, featureInfo.fieldNames, 0, fieldCount);
				System.arraycopy(recordset.features[j].fieldValues, 0, featureInfo.fieldValues, 0, fieldCount);
			}
			// fieldNames stays null when every feature was skipped, so such a result contributes
			// no entry.
			if (featureInfo.fieldNames != null) {
				ftfList.add(featureInfo);
			}
		}
	}

	private Point2D toPoint2D(WMTSQueryParameter param) {
		Point p = new Point();
		p.x = param.x;
		p.y = param.y;

		// The pixel is mapped into the view bounds using a rectangle anchored at 0,0 with the
		// tile's pixel size.
		return Utils.pointPixelToPoint2D(p, param.bounds,
				new Rectangle(0, 0, param.width, param.height));
	}

	private boolean isEmptyRecordset(Recordset recordset) {
		if (recordset == null) {
			return true;
		}
		if (recordset.fields == null || recordset.fields.length == 0) {
			return true;
		}
		if (recordset.features == null) {
			return true;
		}
		return false;
	}

	private boolean isInvalidFeature(Feature feature, int fieldCount) {
		if (feature == null) {
			return true;
		}
		if (feature.fieldValues == null || feature.fieldValues.length != fieldCount) {
			return true;
		}
		return false;
	}

	
	
}

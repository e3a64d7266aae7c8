package com.torrerio.services.providers;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ogc.filter.encode.EncodeException;
import com.torrerio.services.ogc.filter.encode.ExpressionEncoder;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.providers.resource.WFSDataProviderResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.w3c.dom.Document;

/**
 * WFS 1.0.0 的 GetFeature 请求类，按查询参数（要素 ID、范围、过滤条件或仅类型名）拼接 KVP 请求并返回 GML 文档。
 */
public class FeatureRequest10000 extends AbstractGetFeatureRequest {

	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.components.spi.ogc.wfs.WFSDataProvider");

	/**
	 * 能力文档中该 GetFeature 地址所属的 HTTP 方法（Get 或 Post）。KVP 请求总是以 GET 发送。
	 */
	public String methodName;

	public FeatureRequest10000(String serviceURL, String userName, String password) {
		super(serviceURL, userName, password);
	}

	@Override
	public Document getFeature(WFSQueryParameter queryParam) throws OGCException {
		if (queryParam == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(WFSDataProviderResource.ARGUMENT_NULL,
					"queryParam"));
		}
		QueryType queryType = getQueryType(queryParam);
		// An invalid query is reported with the message for a missing typeName.
		if (queryType == QueryType.Invalid) {
			throw new OGCException(resourceManager.getMessage(WFSDataProviderResource.ARGUMENT_NULL, "typeName"));
		}
		StringBuffer buffer = new StringBuffer(serviceURL);
		appendKVP(buffer, "SERVICE", "WFS");
		appendKVP(buffer, "VERSION", "1.0.0");
		appendKVP(buffer, "REQUEST", "GetFeature");
		// When typeName is present it is sent for every query kind, ID queries included.
		if (queryParam.typeName != null) {
			appendKVP(buffer, "TYPENAME", queryParam.typeName);
		}
		switch (queryType) {
		case QueryByIDs:
			appendKVP(buffer, "FEATUREID", queryParam.featureIDs);
			break;
		case QueryByBBOX:
			Rectangle2D bbox = queryParam.bbox;
			// The order is minx, miny, maxx, maxy. Example: leftBottom (0, 0) and rightTop (10, 5)
			// give 0.0, 0.0, 10.0, 5.0.
			appendKVP(buffer, "BBOX", new String[] { String.valueOf(bbox.leftBottom.x),
					String.valueOf(bbox.leftBottom.y), String.valueOf(bbox.rightTop.x),
					String.valueOf(bbox.rightTop.y) });
			break;
		case QueryByFilter:
			try {
				// An encoding failure becomes OGCException before any request is sent.
				appendKVP(buffer, "FILTER", ExpressionEncoder.newInstance().encode(queryParam.filters));
			} catch (EncodeException e) {
				throw new OGCException(resourceManager.getMessage(
						WFSDataProviderResource.FEATUREREQUEST_ENCODE_EXCEPTION), e);
			}
			break;
		default:
			break;
		}
		// A blank property name is not sent.
		if (StringUtils.isNotBlank(queryParam.propertyName)) {
			appendKVP(buffer, "PROPERTYNAME", queryParam.propertyName);
		}
		// Zero or a negative value means no MAXFEATURES is sent.
		if (queryParam.maxFeatures > 0) {
			appendKVP(buffer, "MAXFEATURES", String.valueOf(queryParam.maxFeatures));
		}
		try {
			// Unlike CapabilitiesRequest10000, HTTP and IO failures here become the checked
			// OGCException.
			return getDocument(Tool.setProxyRequestParameter(buffer.toString()), userName, password);
		} catch (HttpException e) {
			throw new OGCException(resourceManager.getMessage(WFSDataProviderResource.COMMUNICATION_EXCEPTION), e);
		} catch (IOException e) {
			throw new OGCException(resourceManager.getMessage(WFSDataProviderResource.COMMUNICATION_EXCEPTION), e);
		}
	}

}

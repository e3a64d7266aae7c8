/*
 * Serves Baidu-protocol map requests by giving ThirdPartyRestServletBase the id prefix "BAIDU" and
 * the Baidu map resource XML. All request handling, adapter caching and configuration come from
 * the base class. Construction fails unless the product type is iEdge or the license allows
 * ENTERPRISE.
 */
package com.torrerio.services.rest;

import com.torrerio.services.Interface;
import com.torrerio.services.components.Map;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.rest.resource.BaiduResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.TypedResourceManager;

import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 接收Baidu协议的请求，兼容Baidu REST API处理用户请求，转发请求并把结果返回给用户。
 * </p>
 */
@Interface(componentTypes = Map.class, optional = false, multiple = false)
@Protocol(names = {
		"BaiduRest" })
public class BaiduRestServlet extends ThirdPartyRestServletBase {
	private static final long serialVersionUID = 1L;
	private static final TypedResourceManager<BaiduResource> resource = new TypedResourceManager(BaiduResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(BaiduRestServlet.class, resource);

	// The base constructor runs first, so the id is already set when this check logs the localized
	// message and throws UnsupportedOperationException.
	public BaiduRestServlet() {
		// 只允许 iEdge或企业版使用
		if (!ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iEdge)
				&& !LicenseChecker.isAllowed(LicenseType.ENTERPRISE)) {
			String msg = resource.getMessage(BaiduResource.BAIDUSERVLET_PRODUCT_NOT_SUPPORTED);
			logger.warn(msg);
			throw new UnsupportedOperationException(msg);

		}
	}

	// Called from the base constructor before this class's fields are set; returning a constant
	// keeps it independent of them.
	@Override
	protected String getID() {
		return "BAIDU";
	}

	// This path becomes the only resource finder in the ResourceManager built by the base class.
	@Override
	protected String getResourceXML() {
		return "resource/rest/BaiduMapServiceResource.xml";
	}
}

/*
 * Serves Google-protocol map requests by giving ThirdPartyRestServletBase the id prefix "GOOGLE"
 * and the Google map resource XML. Request dispatch, lazy adapter creation and configuration
 * copying all happen in the base class. Construction fails unless the product type is iEdge or the
 * license allows ENTERPRISE.
 */
package com.torrerio.services.rest;

import com.torrerio.services.Interface;
import com.torrerio.services.components.Map;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.rest.resource.GoogleResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.TypedResourceManager;

import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 接收Google协议的请求，兼容Google REST API处理用户请求，转发请求并把结果返回给用户。
 * </p>
 */
@Interface(componentTypes = Map.class, optional = false, multiple = false)
@Protocol(names = {
		"GoogleRest" })
public class GoogleRestServlet extends ThirdPartyRestServletBase {
	private static final long serialVersionUID = 1L;
	private static final TypedResourceManager<GoogleResource> resource = new TypedResourceManager(GoogleResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(GoogleRestServlet.class, resource);

	// The base constructor has already run and set the id when this check logs and throws
	// UnsupportedOperationException.
	public GoogleRestServlet() {
		// 只允许 iEdge或企业版使用
		if (!ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iEdge)
				&& !LicenseChecker.isAllowed(LicenseType.ENTERPRISE)) {
			String msg = resource.getMessage(GoogleResource.GOOGLESERVLET_PRODUCT_NOT_SUPPORTED);
			logger.warn(msg);
			throw new UnsupportedOperationException(msg);

		}
	}

	// Called from the base constructor before this class's fields exist, so it returns a constant.
	@Override
	protected String getID() {
		return "GOOGLE";
	}

	// Passed by the base class to the single DefaultResourceFinder of its ResourceManager.
	@Override
	protected String getResourceXML() {
		return "resource/rest/GoogleMapServiceResource.xml";
	}
}

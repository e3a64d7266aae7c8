/*
 * Serves TMS-protocol requests by giving ThirdPartyRestServletBase the id prefix "TMS" and the TMS
 * map resource XML. The base class handles each request and builds and caches the Restlet adapter
 * on the first one. Construction fails unless the product type is iEdge or the license allows
 * ENTERPRISE.
 */
package com.torrerio.services.rest;

import com.torrerio.services.Interface;
import com.torrerio.services.components.Map;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.rest.resource.TMSResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.TypedResourceManager;

import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 接收TMS 协议的请求，兼容TMS REST API处理用户请求，转发请求并把结果返回给用户。
 * </p>
 */
@Interface(componentTypes = Map.class, optional = false, multiple = false)
@Protocol(names = {
        "TMSRest" })
public class TMSRestServlet extends ThirdPartyRestServletBase {
    private static final long serialVersionUID = 1L;
    private static final TypedResourceManager<TMSResource> resource = new TypedResourceManager(TMSResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(TMSRestServlet.class, resource);

    // The base constructor has already set the id when this check runs. On failure it logs the
    // localized message and throws UnsupportedOperationException.
    public TMSRestServlet() {
        // 只允许 iEdge或企业版使用
        if (!ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iEdge)
                && !LicenseChecker.isAllowed(LicenseType.ENTERPRISE)) {
            String msg = resource.getMessage(TMSResource.TMSSERVLET_PRODUCT_NOT_SUPPORTED);
            logger.warn(msg);
            throw new UnsupportedOperationException(msg);

        }
    }

    // Runs inside the base constructor before this class's fields are initialized, so it returns a
    // constant.
    @Override
    protected String getID() {
        return "TMS";
    }

    // The base class turns this path into the single finder strategy of its ResourceManager.
    @Override
    protected String getResourceXML() {
        return "resource/rest/TMSMapServiceResource.xml";
    }
}

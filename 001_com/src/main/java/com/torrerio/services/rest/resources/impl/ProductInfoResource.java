/*
 * Reports the current product type as a small JSON string with a single "name" field. It supports
 * GET and HEAD, always reports that it exists, and returns false from isUpdate.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.util.ProductTypeUtil;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class ProductInfoResource extends ManagerResourceBase {
	public ProductInfoResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		String[] supportedOperationsArray = { "GET", "HEAD" };
		this.setSupportedOperations(util
				.supportedOperations(supportedOperationsArray));
	}

	@Override
	public final Object getResourceContent() {
		String productName = ProductTypeUtil.getProductType().name();
		// The name is placed between quotes without JSON escaping; a product name X yields
		// {"name":"X"}.
		Object resourceObject = new StringBuilder().append("{\"name\":\"")
				.append(productName).append("\"}").toString();
		return resourceObject;
	}

	@Override
	public final boolean isResourceExist() {
		return true;
	}

	@Override
	public boolean isUpdate() {
		return false;
	}

}

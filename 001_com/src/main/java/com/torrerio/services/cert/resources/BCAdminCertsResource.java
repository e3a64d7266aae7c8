/*
 * REST resource for the list of blockchain administrator certificates; it sets the subject type to
 * BCADMINCERT and the POST request type to IMPORT, leaving list handling to
 * BCSecurityListResourceBase.
 */
package com.torrerio.services.cert.resources;

import com.torrerio.services.cert.BCCertPostRequestType;
import com.torrerio.services.cert.BlockChainSubjectType;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 区块链管理员证书列表资源类
 */
public class BCAdminCertsResource extends BCSecurityListResourceBase {

	public BCAdminCertsResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	BlockChainSubjectType getSubjectType() {
		return BlockChainSubjectType.BCADMINCERT;
	}

	@Override
	BCCertPostRequestType getCertPostRequestType() {
		return BCCertPostRequestType.IMPORT;
	}

	@Override
	Object processPostRequest() {
		// Returns null; no extra POST processing is done here.
		return null;
	}

	@Override
	BlockChainSubjectType currentSubjectType() {
		return BlockChainSubjectType.BCADMINCERT;
	}

	@Override
	public Map<String, Object> getCustomVariableMap() {

		// Adds no variables beyond the base class map.
		return super.getCustomVariableMap();
	}
}

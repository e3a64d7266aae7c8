/*
 * Exposes the metadata of a single feature, identified by datasource, dataset and feature ID. The
 * metadata is loaded once in the constructor. The resource exists only if that load produced a
 * value, and GET returns it unchanged.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.FeatureMetadata;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 元数据。
 *
 */
public class FeatureMetadataResource extends AttachmentsAndMetadataResourceBase {

	private FeatureMetadata featureMetadata = null;

	/**
	 * 构造方法。
	 * @param context 上下文。
	 * @param request 请求。
	 * @param response 响应。
	 * @throws DataException
	 */
	public FeatureMetadataResource(Context context, Request request, Response response) throws DataException {
		super(context, request, response);
		addSupportedOperations(Arrays.asList("GET", "HEAD"));
		// A null attachments component, or a dataset without feature metadata support, leaves
		// featureMetadata null, which makes the resource absent.
		if (this.attachmentsAndMetadatas !=
				null && this.attachmentsAndMetadatas.supportFeatureMetadatas(this.datasourceName, this.datasetName)) {
			this.featureMetadata = this.attachmentsAndMetadatas.getFeatureMetadata(this.datasourceName,
					this.datasetName, this.featureID);
		}
	}

	@Override
	public boolean isResourceExist() {
		return (this.featureMetadata != null);
	}

	@Override
	public Object getResourceContent() {
		return this.featureMetadata;
	}
}

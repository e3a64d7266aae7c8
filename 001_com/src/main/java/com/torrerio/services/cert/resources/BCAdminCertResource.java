/*
 * REST resource for one blockchain administrator certificate, identified by the adminCertName
 * value taken from the request. Existence is checked through the security manager. GET either
 * streams the certificate file as a download named after the certificate with a .yaml suffix, or
 * hands the request to the method handler. POST processing and file deletion do nothing here.
 */
package com.torrerio.services.cert.resources;

import com.torrerio.services.cert.BCAdminCert;
import com.torrerio.services.cert.BCCertPostRequestType;
import com.torrerio.services.cert.BlockChainSubjectType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletUtils;
import org.restlet.representation.InputRepresentation;

/**
 * 区块链管理员证书资源
 */
public class BCAdminCertResource extends BCSecuritySubjectResourceBase {

	private String certName;

	public BCAdminCertResource(Context context, Request request, Response response) {
		super(context, request, response);
		certName = this.getResourceName(request, "adminCertName");
	}

	@Override
	public final boolean isResourceExist() {
		// A null result from getBCAdminCert counts as the certificate not existing.
		return getSecurityManager().getBCAdminCert(certName) != null;
	}

	@Override
	protected void deleteFile(String filePath) {

	}

	@Override
	BlockChainSubjectType getSubjectType() {
		return BlockChainSubjectType.BCADMINCERT;
	}

	@Override
	BCCertPostRequestType getCertPostRequestType() {
		// Returns null, so no POST request type applies to a single certificate.
		return null;
	}

	@Override
	Object processPostRequest() {
		return null;
	}


	
	/**
	 * GET请求：路径含 /file 时下载管理员证书文件，否则交由方法处理器处理
	 */
	public void handleGet() {
		String adminName = this.getSubjectName("adminCertName");
		// Matched by substring on the request's text form, so any request whose string contains
		// /file takes the download branch.
		if (this.getRequest().toString().contains("/file")) {
			BCAdminCert bcAdminCert = this.getSecurityManager().getBCAdminCert(adminName);
			String path = bcAdminCert.getFilePath();
			byte[] bytes = null;


			try {
				// On read failure (getCertFileByte then returns null) an error status is returned
				// without an attachment.
				bytes = this.getCertFileByte(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bytes == null) {
				this.getResponse().setStatus(Status.SERVER_ERROR_INTERNAL);
				return;
			}

			Response response = this.getResponse();
			HttpServletResponse httpServletResponse = ServletUtils.getResponse(response);
			httpServletResponse.setCharacterEncoding("utf-8");
			try {
				// The name is URL-encoded as UTF-8, so a certificate named admin 1 is offered as
				// admin+1.yaml.
				httpServletResponse.addHeader("Content-Disposition",
						"attachment;filename=" + URLEncoder.encode(adminName + ".yaml", "utf-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a standard charset in Java, so this branch is not expected to run.
				throw new IllegalArgumentException(e);
			}

			// The whole file is held in memory and sent as a stream entity.
			InputRepresentation inputRepresentation = new InputRepresentation(new ByteArrayInputStream(bytes));
			response.setEntity(inputRepresentation);
		} else {
			// Other GETs are handed to the handler returned by getMethodHandler.
			getMethodHandler().handleGet(this, getRequest(), getResponse());
		}
	}

	@Override
	public BlockChainSubjectType currentSubjectType() {
		return BlockChainSubjectType.BCADMINCERT;
	}
}

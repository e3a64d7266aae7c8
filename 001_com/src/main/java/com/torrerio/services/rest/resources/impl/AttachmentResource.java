/*
 * Serves one attachment of a feature: GET streams its bytes as a download and DELETE removes it,
 * using the component and feature resolved by the base class plus the attachmentId taken from the
 * URL.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Attachment;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletUtils;
import org.restlet.representation.InputRepresentation;

/**
 * 对象单个附件资源类,供查看或删除特指的附件
 *
 */
public class AttachmentResource extends AttachmentsAndMetadataResourceBase {

    private int attachmentId;

    public AttachmentResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
        List<String> supportedMethods = Arrays.asList("GET", "HEAD", "DELETE");
        addSupportedOperations(supportedMethods);
        // A non-numeric attachmentId makes Integer.parseInt throw here, so construction itself
        // fails.
        attachmentId = Integer.parseInt(super.dataUtil.getURLParameter("attachmentId"));
    }


    @Override
    public boolean isResourceExist() {
        return super.isResourceExist() && super.attachmentsAndMetadatas.supportAttachments(datasourceName, datasetName);
    }

    public void handleGet() {
        Attachment attachement = super.attachmentsAndMetadatas.getAttachement(super.datasourceName, super.datasetName, super.featureID, attachmentId);
        // An unknown ID answers 404 with no body.
        if (attachement == null) {
            getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            return;
        }
        Response response = getResponse();
        HttpServletResponse httpServletResponse = ServletUtils.getResponse(response);
        httpServletResponse.setCharacterEncoding("utf-8");
        try {
            // The name is URL-encoded for the header, e.g. "my file.txt" becomes "my+file.txt".
            // UTF-8 is always available, so the catch only rewraps the checked exception.
            httpServletResponse.addHeader("Content-Disposition",
                    "attachment;filename=" + URLEncoder.encode(attachement.name, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            throw new IllegalArgumentException(e1);
        }
        response.setEntity(new InputRepresentation(new ByteArrayInputStream(attachement.data)));

    }

    public void doDelete() {
        // Deletion goes straight to the component; nothing here checks that the attachment exists
        // first.
        super.attachmentsAndMetadatas.deleteAttachment(datasourceName, datasetName, super.featureID, attachmentId);
    }

}

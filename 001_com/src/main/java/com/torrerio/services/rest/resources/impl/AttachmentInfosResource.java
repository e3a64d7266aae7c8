/*
 * Serves the attachment list of one feature and accepts new attachments for it. GET returns the
 * attachment infos from the attachment component that the base class resolved. POST parses a
 * multipart request and takes the first part named "file". It rejects that part when its extension
 * is on the configured deny list, otherwise wraps it in an Attachment that createChild then
 * stores. The deny list and size cap come from the "deniedFiles" and "maxAttachmentSize" interface
 * properties when the resource is built, and the resource exists only when the dataset supports
 * attachments.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.ext.servlet.ServletUtils;

/**
 * 对象附件资源类
 * 提供添加附件及获取对象下附件信息列表的方法
 *
 */
public class AttachmentInfosResource extends AttachmentsAndMetadataResourceBase {
    /**
     * Per-file upload cap in bytes: 100 MB unless the maxAttachmentSize property gives a usable
     * value.
     */
    private int maxUploadSize = 100 * 1024 * 1024;
    private static final String fileFieldName = "file";
    private static final String deniedFilesProperty = "deniedFiles";
    private static final String maxAttachmentSizeProperty = "maxAttachmentSize";
    /**
     * Raw deny-list text, kept as one string; it stays null when the property is blank, which
     * turns the extension check off.
     */
    private String deniedFileTypes;

    public AttachmentInfosResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
        InterfaceContext interfaceContext = ((RestContext) context.getAttributes().get("org.supermap.rest.restContext")).getInterfaceContext();
        String deniedFiles = interfaceContext.getProperty(deniedFilesProperty);
        if(!StringUtils.isBlank(deniedFiles)) {
            deniedFileTypes = deniedFiles;
        }
        String maxSize = interfaceContext.getProperty(maxAttachmentSizeProperty);
        if(!StringUtils.isBlank(maxSize)) {
            try {
                // The property is read as megabytes, e.g. "20" gives 20*1024*1024 = 20971520
                // bytes. A zero or negative product, including one wrapped past int range, falls
                // back to 100 MB, as does text that is not an integer.
                maxUploadSize = Integer.parseInt(maxSize)*1024*1024;
                if(maxUploadSize<=0) {
                    maxUploadSize = 100 * 1024 * 1024;
                }
            } catch (NumberFormatException e) {
                maxUploadSize = 100 * 1024 * 1024;
            }
        }
        List<String> supportedMethods = Arrays.asList("GET", "HEAD", "POST");
        addSupportedOperations(supportedMethods);
    }

    @Override
    public Object getResourceContent() {
        return super.attachmentsAndMetadatas.getAttachmentInfos(datasourceName, datasetName, featureID);
    }

    @Override
    public Object getRequestEntityObject() throws HttpException {
        HttpServletRequest httpServletRequest = ServletUtils.getRequest(getRequest());

        DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();
        // The in-memory threshold is twice the per-file cap, so a file small enough to pass
        // setFileSizeMax is kept in memory rather than written to a temporary file.
        diskFileItemFactory.setSizeThreshold(2 * maxUploadSize);
        ServletFileUpload upload = new ServletFileUpload(diskFileItemFactory);
        upload.setHeaderEncoding("utf-8");
        upload.setFileSizeMax(maxUploadSize);
        try {
            List<FileItem> items = upload.parseRequest(httpServletRequest);
            for (FileItem item : items) {
                if (fileFieldName.equals(item.getFieldName())) {

                    String uploadFileName = item.getName();
                    //这里使用黑名单验证文件的类型
                    if(uploadFileName.contains(".")) {
                        // The extension keeps its leading dot and is matched case-insensitively as
                        // a substring of the whole deny-list text. For example, list ".exe,.jsp"
                        // and name "a.JSP" give ".jsp", which is found, so the upload is refused
                        // with a 400. Names without a dot skip the check.
                        String fileExtension = StringUtils.substring(uploadFileName,uploadFileName.lastIndexOf("."),uploadFileName.length());
                        if(StringUtils.isNotEmpty(deniedFileTypes)) {
                            if (deniedFileTypes.toLowerCase(Locale.ROOT).contains(fileExtension.toLowerCase(Locale.ROOT))) {
                                throw new IOException("Upload file type not allowed!");
                            }
                        }
                    }

                    //现在有了文件名称，使用黑名单验证后缀名称，如果通过，就新建Attachement类

                    Attachment attachment = new Attachment();
                    attachment.contentType = item.getContentType();
                    attachment.name = item.getName();
                    // The whole part is read into memory, and size is the number of bytes actually
                    // read, not a length declared by the client.
                    attachment.data = IOUtils.toByteArray(item.getInputStream());
                    attachment.size = ArrayUtils.getLength(attachment.data);
                    return attachment;
                }

            }
        } catch (FileUploadException e) {
            throw new HttpException(400, e.getMessage(), e);
        } catch (IOException e) {
            throw new HttpException(400, e.getMessage(), e);
        }
        // Reached when no part is named "file", so a request without the upload field answers 400.
        throw new HttpException(400, "Uploadfile is needed!");
    }

    public PostResult createChild(Object childContent) throws HttpException {
        PostResult postResult = new PostResult();
        // childContent must be the Attachment built by getRequestEntityObject; any other type
        // fails the cast.
        postResult.childContent = super.attachmentsAndMetadatas.addAttachment(super.datasourceName, super.datasetName, super.featureID, (Attachment) childContent);
        return postResult;
    }

    @Override
    public boolean creatingResourceReturn() {
        return true;
    }

    @Override
    public Map getCustomVariableMap() {
        Map map = super.getCustomVariableMap();
        map.put("method", getRequest().getMethod().toString());
        // Exposes the cap in bytes, not in the megabytes the property is written in.
        map.put("maxFileSize", maxUploadSize);
        return map;
    }

    @Override
    public boolean isResourceExist() {
        return super.isResourceExist() && super.attachmentsAndMetadatas.supportAttachments(datasourceName, datasetName);
    }
}

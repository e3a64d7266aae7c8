/*
 * Accepts a multipart POST, takes the part named "file", and checks that it decodes as an image
 * with positive width and height. The image is written to the path given in the toFile query
 * parameter, resolved against the application path when it is relative. The response is a 201
 * carrying a FileInfoItem with the stored path and name, and every failure surfaces as an HTTP
 * 400.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.Tool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class UploadFileResource {
	@POST
	public Response uploadFile(@Context HttpServletRequest req, @QueryParam("toFile") String fullPath)
			throws UnsupportedEncodingException {
		if (StringUtils.isBlank(fullPath)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "toFile parameter should not be blank.");
		}
		// Set before parseRequest so that field names and values in the multipart body are decoded
		// as UTF-8.
		req.setCharacterEncoding("UTF-8");
		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
		// 最终需要返回的数据，是一个json串
		FileInfoItem retUploadFileInfo = new FileInfoItem();
		try {
			List<FileItem> files = servletFileUpload.parseRequest(req);
			for (FileItem fileItem : files) {
				// Other fields are ignored. If no part is named "file", a 201 with an empty
				// FileInfoItem is returned; with several such parts, each is written and the last
				// one fills the result.
				if (fileItem.getFieldName().equals("file")) {
					// ImageIO.read returns null when no installed reader recognises the stream,
					// which sends non-images to the else branch.
					BufferedImage img = ImageIO.read(fileItem.getInputStream());
					// 如果文件内容为空或者不是图片格式，就抛出错误
					if (img != null && img.getWidth() > 0 && img.getHeight() > 0) {

						File outFile = new File(fullPath);
						// Path为相对路径时
						if (!outFile.isAbsolute()) {
							outFile = new File(Tool.getApplicationPath(fullPath));
						}
						if (outFile.isDirectory()) {
							throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "toFile parameter should be a file.");
						}
						// 已经存在相同名字文件的时候，给不同的路径
						if (outFile.exists()) {
							String newImagePath = null;
							if (fullPath.contains("logo")) {
								newImagePath = fullPath.replace("logo", "logo_new");
							}
							if (fullPath.contains("sceneThumbnail")) {
								newImagePath = fullPath.replace("sceneThumbnail", "sceneThumbnail_new");
							}
							if (fullPath.contains("dataThumbnail")) {
								newImagePath = fullPath.replace("dataThumbnail", "dataThumbnail_new");
							}
							fullPath = newImagePath;
							outFile = new File(com.torrerio.services.util.Tool.getApplicationPath(fullPath));
						}
						File appRoot = new File(Tool.getApplicationPath("")).getCanonicalFile();
						// getCanonicalPath resolves ".." and links, so the final target must sit
						// strictly below the canonical application root; "../x.png" resolves
						// outside it and is refused.
						if (!outFile.getCanonicalPath().startsWith(appRoot.getPath() + File.separator)) {
							throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "toFile is illegal.");
						}
						File parentFile = outFile.getParentFile();
						if (!parentFile.exists()) {
							FileUtils.forceMkdir(parentFile);
						}
						fileItem.write(outFile);

						// Reports the request-relative path, possibly renamed, rather than the
						// resolved absolute file.
						retUploadFileInfo.filePath = fullPath;
						retUploadFileInfo.fileName = new File(fullPath).getName();
					} else {
						throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "the upload file is not a image file.");
					}
				}
			}
		} catch (FileUploadException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "upload file failed.", e);
		} catch (IOException e) {
			// Canonicalisation and write failures are both reported as an illegal toFile.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "toFile is illegal.", e);
		} catch (Exception e) {
			// Any other exception from the loop is re-raised as a 400 carrying its own message.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
		return Response.status(201).type(MediaType.TEXT_PLAIN_TYPE).entity(retUploadFileInfo).build();
	}
}

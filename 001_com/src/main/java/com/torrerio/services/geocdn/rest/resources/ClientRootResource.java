/*
 * Exposes the client's REST endpoints: listing map components with their tile cache settings,
 * deploying a tile-receive job, and accepting tiles either as an array of TileInfo or as a
 * multipart file upload. Both tile endpoints first look the job up through the TileReceiver taken
 * from the interface context, and return a failed MethodResult with TILERECEIVE_NOT_DEPLOYED
 * rather than throwing when the job id is unknown. Upload parse errors and I/O errors are turned
 * into HTTP 400.
 */
package com.torrerio.services.geocdn.rest.resources;

import com.torrerio.server.commontypes.MapComponentInfo;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.geocdn.tiledelivery.MethodResult;
import com.torrerio.services.geocdn.tiledelivery.TileReceiveJobInfo;
import com.torrerio.services.geocdn.tiledelivery.TileReceiver;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

@Produces(MediaType.WILDCARD)
@Consumes(MediaType.WILDCARD)
@Path("/")
public class ClientRootResource extends JaxrsResourceBase {
	
	/**
	 * 1024 * 1024 * 100 = 104,857,600 bytes, the per-file upload limit.
	 */
	private static final int MAX_FILE_SIZE = 1024 * 1024 * 100;
	
	/**
	 * Only the multipart part with this form field name is treated as the tile file.
	 */
	private static final String FILE_FIELD_NAME = "file";
	
	private ServerUtil serverUtil = new ServerUtil();
	
	
	@GET
	@Path("mapcomponentinfos")
	public List<MapComponentInfo> getMapServiceInofs(@Context HttpServletRequest request) {
		// A missing or blank mapName makes ServerUtil return every map component.
		String mapName = request.getParameter("mapName");
		List<String> mapComponentNames = serverUtil.getMapComponents(mapName);
		List<MapComponentInfo> infos = new ArrayList<MapComponentInfo>();
		for (String mapComponentName : mapComponentNames) {
			MapConfig mapConfig = serverUtil.getComponentConfig(mapComponentName);
			// Components without a stored setting are left out of the list.
			if (mapConfig == null) {
				continue;
			}
			MapComponentInfo info = new MapComponentInfo();
			info.componentName = mapComponentName;
			info.tileCacheConfig = mapConfig.getTileCacheConfig();
			infos.add(info);
		}
		return infos;
	}
	
	@POST
	@Path("tilereceivejobs")
	public MethodResult deployTileReciveJobs(TileReceiveJobInfo jobInfo) {
		return getTileReceiver().deployJob(jobInfo);
	}
	
	@POST
	@Path("tilereceivejobs/{jobId}/tiles")
	public MethodResult receiveTiles(@PathParam("jobId")String jobId,TileInfo<?>[] tiles) {
		TileReceiveJobInfo jobInfo = getTileReceiver().getJobInfo(jobId);
		// An unknown job id gives a normal result with succeed false, so clients must check the
		// flag as well as the HTTP status.
		if (jobInfo == null) {
			MethodResult methodResult = new MethodResult(false);
			methodResult.erroCode = MethodResult.TILERECEIVE_NOT_DEPLOYED;
			return methodResult;
		}
		return getTileReceiver().receiveTiles(jobId, tiles);
	}
	
	@POST
	@Path("tilereceivejobs/{jobId}/file")
	public MethodResult receiveTiles(@PathParam("jobId")String jobId, @Context HttpServletRequest request) {
		TileReceiveJobInfo jobInfo = getTileReceiver().getJobInfo(jobId);
		if (jobInfo == null) {
			MethodResult methodResult = new MethodResult(false);
			methodResult.erroCode = MethodResult.TILERECEIVE_NOT_DEPLOYED;
			return methodResult;
		}
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// The in-memory threshold (200 MiB) is twice the file limit (100 MiB), so every accepted
		// file stays in memory instead of being spooled to disk.
		factory.setSizeThreshold(MAX_FILE_SIZE * 2);
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setHeaderEncoding("utf-8");
		upload.setFileSizeMax(MAX_FILE_SIZE);
		List<FileItem> fileItems = null;
		try {
			fileItems = upload.parseRequest(request);
			for (FileItem fileItem : fileItems) {
				// Parts with any other field name, including plain form fields, are skipped.
				if (!FILE_FIELD_NAME.equals(fileItem.getFieldName())) {
					continue;
				}
				// 只取上传文件名本身，避免路径穿越到临时目录之外
				File tempFile = new File(new File(Tool.getOutputPath("temp"), UUID.randomUUID().toString()),FilenameUtils.getName(fileItem.getName()));
				FileUtils.writeByteArrayToFile(tempFile, IOUtils.toByteArray(fileItem.getInputStream()));
				// Returns after the first part named file; any later file parts in the same
				// request are ignored.
				return getTileReceiver().receiveFile(jobId, tempFile);
			}
		} catch (FileUploadException e) {
			throw new HttpException(400,e.getMessage(),e);
		} catch (IOException e) {
			throw new HttpException(400,e.getMessage(),e);
		}
		// Reached only when the request held no part named file.
		throw new HttpException(400,"Uploadfile is needed!");
	}
	
	
	private TileReceiver getTileReceiver() {
		// Fetches the components on every call and uses the first TileReceiver listed, so when
		// several are registered that one handles all requests.
		return getInterfaceContext().getComponents(TileReceiver.class).get(0);
	}
}

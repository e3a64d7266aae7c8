/*
 * Handles the REST endpoints for one directory, addressed by the {id} path segment that the
 * collection resource forwards here. The endpoints read the directory's details, add a child
 * directory, rename it, delete it, attach resources to it and detach resources from it. Reading
 * needs no role, but every other endpoint requires an ADMIN user and otherwise throws 401. Each
 * call passes the path id and request data to DirectoryInfoComponent and returns its boolean
 * outcome in a MethodResult.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DeleteDirOrResSetting;
import com.torrerio.iportal.web.commontypes.DirResourceSetting;
import com.torrerio.iportal.web.commontypes.DirectoryInfo;
import com.torrerio.iportal.web.components.DirectoryInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class IportalDirectoryResource extends IportalJaxrsResourceBase {
	/**
	 * A static message manager shared by all instances that supplies the localized error text.
	 */
	private static TypedResourceManager<IPortalResource> resourceManager8 = new TypedResourceManager<IPortalResource>(
			IPortalResource.class);
	
	/**
	 * The component is fetched from beanFactory during construction. The package-private
	 * constructor then overwrites it.
	 */
	DirectoryInfoComponent directoryInfoComponent = (DirectoryInfoComponent) beanFactory
			.getBean("directoryInfoComponent");
	
	
	public IportalDirectoryResource(){
	    
	}
	/**
	 * Lets a caller supply its own component instead of the bean from beanFactory.
	 */
	IportalDirectoryResource(DirectoryInfoComponent directoryInfoComponent){
	    this.directoryInfoComponent = directoryInfoComponent;
	}

	/**
	 * The current user, which may be null, is passed to the component along with the id. If no
	 * info comes back, the response is a 400 rather than a 404. Placeholders in the returned info
	 * are resolved against the request.
	 */
	@GET
	@Template(name = "")
	public DirectoryInfo getDirectoryInfo(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		User user = getCurrentUser();
		DirectoryInfo info = directoryInfoComponent.getDirectoryInfo(id, user);
		if (info == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager8
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "info"));
		}

		PlaceholderUtils util = new PlaceholderUtils();
		return util.replaceDirInfoPlaceholder(info, request);
	}

	/**
	 * The parent is taken from the path, not the body, and any parentDirId in the body is
	 * overwritten. The child's level is the parent's level plus one, for example level 1 gives 2.
	 * A missing type is inherited from the parent.
	 */
	@POST
	public MethodResult addDirectory(@Context HttpServletRequest request, @PathParam("id") Integer parentDirId,
			BasicDirInfo basicDirInfo) {
		User user = getCurrentUser();
		Boolean result = false;
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager8
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		if (basicDirInfo == null || basicDirInfo.dirName == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager8
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"basicDirInfo or basicDirInfo.dirName"));
		}
		BasicDirInfo parenDirInfo = directoryInfoComponent.getDirInfoById(parentDirId);
		basicDirInfo.dirLevel = parenDirInfo.dirLevel + 1;
		basicDirInfo.parentDirId = parentDirId;
		if (basicDirInfo.dirType == null){
		    basicDirInfo.dirType = parenDirInfo.dirType;
		}
		// A type that differs from the parent's type is rejected. The name is then checked for
		// uniqueness among siblings with the same level, parent and type.
		if (basicDirInfo.dirType.equals(parenDirInfo.dirType)) {
			boolean isDirNameExist = directoryInfoComponent.verifyDirNameIsExist(basicDirInfo.dirLevel,
					basicDirInfo.parentDirId, basicDirInfo.dirName, parenDirInfo.dirType);
			if (isDirNameExist) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager8
						.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRNAME_IS_EXIST_IN_SAMEDIRLEVEL));
			} else {
			    // The directory is only added when the body carries no id. If an id is supplied,
			    // nothing is stored and result stays false, so the response reports failure
			    // without raising an error.
			    if(basicDirInfo.id == null){
                    basicDirInfo.dirCreator = user.name;
                    basicDirInfo.createTime = System.currentTimeMillis();
                    basicDirInfo.updateTime = basicDirInfo.createTime;
                    result = directoryInfoComponent.addDirectory(basicDirInfo);
                }   
			}
		} else {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager8
					.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_ADDDIR_DIRTYPE_IS_NOT_SAME));
		}
		// On success, the location is this resource's URL followed by the new id that addDirectory
		// left in basicDirInfo.id.
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(result);
		if (result) {
			methodResult.setNewResourceID(basicDirInfo.id.toString());
			methodResult.setNewResourceLocation(getResourceURL(request) + methodResult.getNewResourceID());
		}
		return methodResult;
	}
	
	/**
	 * Only the name changes here. The path id overrides any id in the body, and updateTime is set
	 * to the current time.
	 */
	@PUT
	public MethodResult updateDirectory(@PathParam("id") Integer id, BasicDirInfo basicDirInfo) {
		User user = getCurrentUser();
		Boolean result = false;
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager8
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		if (basicDirInfo == null || basicDirInfo.dirName == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager8
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"basicDirInfo or basicDirInfo.dirName"));
		}
		basicDirInfo.updateTime = System.currentTimeMillis();
		basicDirInfo.id = id;
		
		// The directory being renamed is looked up by its own id. Its level, parent and type
		// define the scope in which the new name must be unique.
		BasicDirInfo parenDirInfo = directoryInfoComponent.getDirInfoById(id); 
		boolean isDirNameExist = directoryInfoComponent.verifyDirNameIsExist(parenDirInfo.dirLevel,
                parenDirInfo.parentDirId, basicDirInfo.dirName, parenDirInfo.dirType);
		if (isDirNameExist) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager8
					.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRNAME_IS_EXIST_IN_SAMEDIRLEVEL));
		}
		else{	
			result = directoryInfoComponent.updateDirName(basicDirInfo);
		}

		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(result);
		return methodResult;
	}
	
	@DELETE
	public MethodResult deleteDirectory(@Context HttpServletRequest request,@PathParam("id") Integer id) {
		User user = getCurrentUser();
		Boolean result = false;
		
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager8
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		// Boolean.valueOf is true only for the text "true", in any letter case. A missing or
		// different isDeleteResources value means false.
		boolean isDeleteResources = Boolean.valueOf(UrlTool.buildUrlParameter(request).get("isDeleteResources")).booleanValue();
		// The single path id is wrapped in a list so the bulk delete setting and deleteDirectories
		// can be reused for one directory.
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		DeleteDirOrResSetting deleteDirorReousrceSetting = new DeleteDirOrResSetting();
		deleteDirorReousrceSetting.ids = ids;
		deleteDirorReousrceSetting.isDeleteResources = isDeleteResources;
		result = directoryInfoComponent.deleteDirectories(deleteDirorReousrceSetting);

		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(result);
		return methodResult;
	}
	
	
	/**
	 * Attaches resources to the directory given by the path id. A null setting, or an empty or
	 * missing resourceIds list, is rejected with a 400.
	 */
	@POST
	@Path("/resources")
	public MethodResult addResources(@PathParam("id") Integer id, DirResourceSetting dirResourceSetting) {
		User user = getCurrentUser();
		boolean result = false;
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager8
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		if (dirResourceSetting == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager8
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"dirResourceSetting"));
		}
		if (dirResourceSetting.resourceIds == null || dirResourceSetting.resourceIds.size() == 0){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager8
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"dirResourceSetting.resourceIds"));
		}
		result = directoryInfoComponent.addResourcesbyDirId(id, dirResourceSetting.resourceIds);
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(result);
		return methodResult;
	}

	@DELETE
	@Path("/resources")
	public MethodResult deleteResources(@Context HttpServletRequest request,@PathParam("id") Integer id) {
		User user = getCurrentUser();
		boolean result = false;
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager8
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		// This follows the same query-parameter JSON handling as the collection's bulk delete. An
		// absent, empty or null-parsing value gives a default setting, and malformed JSON gives a
		// 400. The delete is limited to the directory given by the path id.
		DeleteDirOrResSetting deleteDirOrResourceSetting = new DeleteDirOrResSetting();
		String json = UrlTool.buildUrlParameter(request).get("deleteDirOrResSetting");
		if (StringUtils.isNotEmpty(json)) {
			try {
				DeleteDirOrResSetting parsedSetting = JSON.parseObject(json, DeleteDirOrResSetting.class);
				deleteDirOrResourceSetting = parsedSetting != null ? parsedSetting : deleteDirOrResourceSetting;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager8
						.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "setting"), e);
			}
		}
		result = directoryInfoComponent.deleteResources(id, deleteDirOrResourceSetting);
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(result);
		return methodResult;
	}

}

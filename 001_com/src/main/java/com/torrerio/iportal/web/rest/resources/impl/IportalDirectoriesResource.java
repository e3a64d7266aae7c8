/*
 * Serves the REST endpoints for the directory collection: listing directories, creating a
 * directory, checking whether a name is taken, listing resources that can be placed in
 * directories, moving, reordering and bulk-deleting. Every endpoint except the listing and the
 * sub-resource locator first requires a current user with the ADMIN role and otherwise throws 401.
 * Request data is checked here, then the work goes to DirectoryInfoComponent, and each boolean
 * outcome is wrapped in a MethodResult. Requests under /{id} are passed to
 * IportalDirectoryResource.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DeleteDirOrResSetting;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirWeightSetting;
import com.torrerio.iportal.web.commontypes.DirectoryResource;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.iportal.web.components.DirectoryInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class IportalDirectoriesResource extends IportalJaxrsResourceBase {
	
	/**
	 * The component is looked up from beanFactory by name when each instance is built. The field
	 * initializer runs before any constructor body, so the package-private constructor below
	 * replaces an already-fetched bean.
	 */
	DirectoryInfoComponent directoryInfoComponent = (DirectoryInfoComponent) beanFactory
			.getBean("directoryInfoComponent");
	
	/**
	 * One static message manager is shared by all instances and supplies the localized text for
	 * every HttpException thrown here.
	 */
	private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
			IPortalResource.class);
	public IportalDirectoriesResource(){
	    
	}
	/**
	 * Lets a caller, such as a test in the same package, supply its own component instead of the
	 * bean from beanFactory.
	 */
	IportalDirectoriesResource(DirectoryInfoComponent directoryInfoComponent){
	    this.directoryInfoComponent = directoryInfoComponent;
	}

	/**
	 * No role check is made here. Query parameters become a search parameter, the component
	 * returns one page, and placeholders in the page are replaced using the current request.
	 */
	@GET
	public Page<BasicDirInfo> getDirectories(@Context HttpServletRequest request) {
		DirectorySearchParameter directorySearchPara = UrlTool
				.buildDirectorySearchParameter(request);
		Page<BasicDirInfo> result = directoryInfoComponent.getDirectories(directorySearchPara);
		PlaceholderUtils util = new PlaceholderUtils();
		return util.replaceBasicDirInfoPlaceholder(result, request);
	}

	/**
	 * Only ADMIN users may create a directory. The request must give a name and either a type or a
	 * parent, because a child with no type inherits its parent's type.
	 */
	@POST
	public MethodResult createDirectory(@Context HttpServletRequest request, BasicDirInfo basicDirInfo) {
        User user = getCurrentUser();
        Boolean result;
        if (user == null || !user.isRole("ADMIN"))
        {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
                    .getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
        if (basicDirInfo == null || basicDirInfo.dirName == null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"basicDirInfo or basicDirInfo.dirName"));
        }
        if (basicDirInfo.dirType == null && basicDirInfo.parentDirId == null)
        {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"basicDirInfo.dirType"));
        }
        // The level is derived here: a directory without a parent is at level 1, and a child is
        // one level below its parent. For example, a parent at level 2 gives level 3. A child
        // whose type differs from its parent's type is rejected.
        if (basicDirInfo.parentDirId == null) {
            basicDirInfo.dirLevel = 1;
        } else {
            BasicDirInfo parenDirInfo = directoryInfoComponent.getDirInfoById(basicDirInfo.parentDirId);
            if (parenDirInfo == null)
            {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                        .getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "parenDirInfo"));
            }
            if (basicDirInfo.dirType == null){
                basicDirInfo.dirType = parenDirInfo.dirType;
            }
            if (parenDirInfo.dirType.equals(basicDirInfo.dirType)) {
                basicDirInfo.dirLevel = parenDirInfo.dirLevel + 1;
            } else {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                        .getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_ADDDIR_DIRTYPE_IS_NOT_SAME));
            }
        }
        // A name only has to be unique within the same level, parent and type. The level and type
        // must be resolved before this call, which is why the derivation above comes first.
        boolean isDirNameExist = directoryInfoComponent.verifyDirNameIsExist(basicDirInfo.dirLevel,
                basicDirInfo.parentDirId, basicDirInfo.dirName, basicDirInfo.dirType);
        if (isDirNameExist) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_DIRNAME_IS_EXIST_IN_SAMEDIRLEVEL));
        } else {
            // The creator is the logged-in user. updateTime is copied from createTime, so a new
            // directory starts with the two timestamps equal.
            basicDirInfo.dirCreator = user.name;
            basicDirInfo.createTime = System.currentTimeMillis();
            basicDirInfo.updateTime = basicDirInfo.createTime;
            result = directoryInfoComponent.addDirectory(basicDirInfo);
            MethodResult methodResult = new MethodResult();
            methodResult.setSucceed(result);
            // The new id is read from basicDirInfo after addDirectory returns. The resource
            // location is the collection URL followed by that id.
            if (result) {
                methodResult.setNewResourceID(basicDirInfo.id.toString());
                methodResult.setNewResourceLocation(getResourceURL(request) + methodResult.getNewResourceID());
            }
            return methodResult;
        }
	}

	/**
	 * Uses the same ADMIN check, validation and level derivation as createDirectory, but stores
	 * nothing. Here a succeed value of true means the name already exists, not that an operation
	 * succeeded.
	 */
	@POST
	@Path("/verification")
	public MethodResult verifyDirNameIsExist(BasicDirInfo basicDirInfo) {
		User user = getCurrentUser();
		boolean isDirNameExist = false;
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		if (basicDirInfo == null || basicDirInfo.dirName == null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "basicDirInfo or basicDirInfo.dirName"));
        }
		if (basicDirInfo.dirType == null && basicDirInfo.parentDirId == null)
		{
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"basicDirInfo.dirType"));
		}
		if (basicDirInfo.parentDirId == null) {
			basicDirInfo.dirLevel = 1;
		} else {
			BasicDirInfo parenDirInfo = directoryInfoComponent.getDirInfoById(basicDirInfo.parentDirId);
			if (parenDirInfo == null)
			{
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
						.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "parenDirInfo"));
			}
			if (basicDirInfo.dirType == null){
				basicDirInfo.dirType = parenDirInfo.dirType;
			}
			if (parenDirInfo.dirType.equals(basicDirInfo.dirType)) {
				basicDirInfo.dirLevel = parenDirInfo.dirLevel + 1;
			} else {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
						.getMessage(IPortalResource.IPORTALDIRECTORYRESOURCE_ADDDIR_DIRTYPE_IS_NOT_SAME));
			}

		}
		isDirNameExist = directoryInfoComponent.verifyDirNameIsExist(basicDirInfo.dirLevel,
				basicDirInfo.parentDirId, basicDirInfo.dirName, basicDirInfo.dirType);
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(isDirNameExist);
		return methodResult;
	}

	@GET
	@Path("/resources")
	public Page<DirectoryResource> getAvailableResources(@Context HttpServletRequest request) {
		User user = getCurrentUser();
		Page<DirectoryResource> dirResult = null;
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		// Search parameters come from the request query. The current user is attached so the
		// component can judge which resources are available to that user.
		DirResSearchParameter dirResSearchParameter = UrlTool.buildDirResSearchParameter(request);

		dirResSearchParameter.currentUser = getCurrentUser();
		// set default dirResSearchParameter.type as MAP
		if (dirResSearchParameter.type == null) {
			dirResSearchParameter.type = BasicDirInfo.DirectoryResourceType.MAP;
		}
		dirResult = directoryInfoComponent.getAvailableResourcesbyDirId(dirResSearchParameter);
		// A null page from the component is replaced with an empty Page, so the caller never gets
		// a null body.
		return dirResult != null ? dirResult : new Page<DirectoryResource>();
	}
	
	
	@PUT
	@Path("/move")
	public MethodResult moveDirOrResource(MoveDirOrResSetting moveDirectorySetting) {
		User user = getCurrentUser();
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		if (moveDirectorySetting == null)
		{
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"moveDirectorySetting"));
		}
		if ((moveDirectorySetting.subDirIds == null || moveDirectorySetting.subDirIds.size() == 0) &&
				(moveDirectorySetting.resourceIds == null || moveDirectorySetting.resourceIds.size() == 0)){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"moveDirectorySetting.subDirIds and moveDirectorySetting.resourceIds"));
		}
		if (moveDirectorySetting.parentDirId == null && moveDirectorySetting.type == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"moveDirectorySetting.type"));
		}
		boolean result = directoryInfoComponent.moveDirectories(moveDirectorySetting);
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(result);
		return methodResult;
	}
	
	@PUT
	@Path("weight")
	public MethodResult updateDirWeight(DirWeightSetting dirWeightSetting) {
		User user = getCurrentUser();
		boolean result = false;
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		if (dirWeightSetting == null)
		{
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"dirWeightSetting"));
		}
		if (dirWeightSetting.dirId == null || dirWeightSetting.originalDirId == null){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,"dirWeightSetting.dirId or dirWeightSetting.originalDirId"));
		}
		result = directoryInfoComponent.updateDirWeight(dirWeightSetting);
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(result);
		return methodResult;
	}
	
	/**
	 * The DELETE settings come from the query parameter deleteDirOrResSetting, which holds JSON,
	 * not from a request body.
	 */
	@DELETE
	public MethodResult deleteDirsOrResources(@Context HttpServletRequest request) {
		User user = getCurrentUser();
		boolean result = false;
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		DeleteDirOrResSetting deleteDirOrResourceSetting = new DeleteDirOrResSetting();
		String json = UrlTool.buildUrlParameter(request).get("deleteDirOrResSetting");
		// If the parameter is absent or empty, or the JSON parses to null, an empty default
		// setting is passed on. Malformed JSON becomes a 400 that keeps the parse exception as its
		// cause.
		if (StringUtils.isNotEmpty(json)) {
			try {
				DeleteDirOrResSetting obj = JSON.parseObject(json, DeleteDirOrResSetting.class);
				deleteDirOrResourceSetting = obj != null ? obj : deleteDirOrResourceSetting;
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
						.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "setting"), e);
			}
		}
		result = directoryInfoComponent.deleteDirsOrResources(deleteDirOrResourceSetting);
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(result);
		return methodResult;
	}
	
	@Path("/{id}")
	public IportalDirectoryResource getIportalDirectoryResource() {
		return new IportalDirectoryResource();
	}

}

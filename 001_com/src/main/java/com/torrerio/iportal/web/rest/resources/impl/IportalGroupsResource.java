/*
 * Exposes REST endpoints for portal groups: listing and searching, creating, checking names, bulk
 * enabling and deleting, invitations, join applications and their review, and the groups a user
 * may share to. Each handler first checks the caller: ensureLogin for portal users, or an explicit
 * ADMIN role check for admin-only actions. It then checks the body or query fields and hands the
 * work to the shared GroupInfoComponent, wrapping boolean outcomes in a MethodResult. Requests
 * under a group id are passed to a separate per-group resource.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupApplyRole;
import com.torrerio.iportal.web.commontypes.GroupApplySetting;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupEnableSetting;
import com.torrerio.iportal.web.commontypes.GroupFeedbackSetting;
import com.torrerio.iportal.web.commontypes.GroupInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteRole;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.SharableGroupSetting;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class IportalGroupsResource extends IportalJaxrsResourceBase {

	/**
	 * Looks up localized error messages by IPortalResource key, filling in the parameter name or
	 * group name that the message reports.
	 */
	private static TypedResourceManager<IPortalResource> resourceManager10 = new TypedResourceManager<IPortalResource>(IPortalResource.class);

	/**
	 * Field initializers run before this body, so the bean looked up below is replaced by the
	 * component passed in here.
	 */
	IportalGroupsResource(GroupInfoComponent component) {
		this.groupInfoComponent = component;
	}

	/**
	 * Default source of the component: the Spring bean named "groupInfoComponent" from the base
	 * class's beanFactory.
	 */
	GroupInfoComponent groupInfoComponent = (GroupInfoComponent) beanFactory
			.getBean("groupInfoComponent");

	public IportalGroupsResource() {

	}

	@GET
	@Template(name = "iportalGroups.ftl")
	public Page<GroupBasicInfo> getGroupInfos(
			@Context HttpServletRequest request) {
		// Search criteria come from the request's query parameters, and the caller is attached so
		// the component can apply per-user visibility.
		GroupSearchParameter searchParameter = UrlTool.buildGroupSearchParameter(request);
		searchParameter.currentUser = getCurrentUser();
		// With no isEnabled filter in the request, the search is limited to enabled groups;
		// disabled groups appear only when isEnabled=false is sent explicitly.
		if(searchParameter.isEnabled==null){
			searchParameter.isEnabled=true;
		}
		Page<GroupBasicInfo> basicInfoPage = groupInfoComponent
				.getGroupInfo(searchParameter);
		// Placeholders in the page's basic infos are resolved against the current request before
		// the page goes to the template.
		return new PlaceholderUtils().replaceGroupBasicInfoPlaceholder(
				basicInfoPage, request);
	}

	@GET
	@Path("/new")
	@Template(name = "iportalGroupCreate.ftl")
	public Map<String, Object> singleGroupRegister() {
		// The create form needs no model data, so the template gets an empty map.
		return new HashMap<String, Object>();
	}

	@POST
	@Path("/verification")
	public MethodResult verifyGroupName(GroupBasicInfo groupInfo){
		ensureLogin();
		if(groupInfo.groupName == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo.groupName"));
		}
		MethodResult result = new MethodResult();
		// createGroup treats a true result as "already registered", so succeed=true here means the
		// name is already taken.
		result.setSucceed(groupInfoComponent.verifyGroupName(groupInfo.groupName));
		return result;
	}

	/**
	 * The caller must hold at least one of the login roles (PORTAL_USER or ADMIN); otherwise 401
	 * with a "login first" message.
	 */
	private void ensureLogin() {
		if (!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager10.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
	}

	@POST
	public MethodResult createGroup(@Context HttpServletRequest request,GroupBasicInfo groupInfo) {
		ensureLogin();
		// Each required field is checked in turn, and the first null one gives a 400 naming that
		// field.
		if(groupInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo"));
		}
		if(groupInfo.groupName == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo.groupName"));
		}

		if(groupInfo.isPublic == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo.isPublic"));
		}

		if(groupInfo.resourceSharer == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo.resourceSharer"));
		}
		if(null==groupInfo.isNeedCheck){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo.isNeedCheck"));
		}
		// A true result means the name already exists, so creation is refused before anything is
		// stored.
		if(groupInfoComponent.verifyGroupName(groupInfo.groupName)){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(
					IPortalResource.IPORTALGROUPSRESOURCE_REGISTER_GROUP_ALREADYREGISTER));
		}
		
		User user = getCurrentUser();
		// Creator and timestamps are set on the server and override any values the client sent;
		// the two clock reads are separate, so the times can differ by a millisecond.
		groupInfo.creator = user.name;
		groupInfo.setCreateTime(System.currentTimeMillis());
		groupInfo.setUpdateTime(System.currentTimeMillis());
		Boolean succeed = groupInfoComponent.addGroup(groupInfo);
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(succeed);
		// groupInfo.id is read only after addGroup reports success, so it must be set by then. The
		// location is the resource URL followed by the id, for example ".../groups/" + "42".
		if (succeed) {
			methodResult.setNewResourceID(groupInfo.id.toString());
			methodResult.setNewResourceLocation(getResourceURL(request) + methodResult.getNewResourceID());
		}
		return methodResult;
	}

	@DELETE
	public MethodResult  deleteGroups(@Context HttpServletRequest request) {
		ensureLogin();
		// Group ids come from the request's query parameters, and the current user is passed so
		// the component can decide which of them this user may delete.
		List<Integer> groupIds = UrlTool.buildIdsList(request);
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(groupInfoComponent.deleteGroups(groupIds, getCurrentUser()));
		return methodResult;
	}

	@PUT @Path("/status")
	public MethodResult batchUpdateGroupStatus(GroupEnableSetting setting) {
		// Unlike ensureLogin, this requires the ADMIN role itself; a missing user or a non-admin
		// gets 401.
		User user = getCurrentUser();
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager10.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		if(setting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupEnableSetting"));
		}
		if(setting.groupIds == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupEnableSetting.groupIds"));
		}

		if(setting.isEnabled == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupEnableSetting.isEnabled"));
		}
		MethodResult methodResult = new MethodResult();
		// groupIds arrives as an array and is wrapped as a fixed-size list view for the component.
		methodResult.setSucceed(groupInfoComponent.updateGroupStatus(Arrays.asList(setting.groupIds),setting.isEnabled));
		return methodResult;
	}

	@GET
	@Path("/inviteinfo")
	public Page<GroupInviteInfo> getMyInviteInfo(@Context HttpServletRequest request) {
		ensureLogin();
		String feedbackStatusString = null;
		String groupInviteRoleString = null;
		GroupInviteInfo.FeedbackStatus status = null;
		GroupInviteRole role = null;
		Map<String, String> properties = UrlTool.buildUrlParameter(request);
		GroupInviteParameter groupInviteParameter = UrlTool.buildGroupInviteParameter(properties);
		// An absent or unknown value maps to null, because upperCase(null) is null and
		// EnumUtils.getEnum returns null for names it does not match; a lower-case value such as a
		// known status name in lower case is matched after upper-casing.
		if (properties != null && properties.size() > 0) {
			feedbackStatusString = properties.get("feedbackStatus");
			status = EnumUtils.getEnum(GroupInviteInfo.FeedbackStatus.class, StringUtils.upperCase(feedbackStatusString));
			groupInviteRoleString = properties.get("groupInviteRole");
			role = EnumUtils.getEnum(GroupInviteRole.class, StringUtils.upperCase(groupInviteRoleString));
		}
		// With no valid role given, invitations in every role are returned; status, by contrast,
		// stays null.
		if(role == null) {
			role = GroupInviteRole.ALL;	
		}
		return groupInfoComponent.getUserInviteInfos(groupInviteParameter, status, role, getCurrentUser());
	}

	@PUT
	@Path("/inviteinfo")
	public MethodResult updateFeedbackStatus(GroupFeedbackSetting setting) {
		ensureLogin();
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(groupInfoComponent.updateMyInviteStatus(setting, getCurrentUser()));
		return methodResult;
	}

	@POST
	@Path("/applyinfo")
	public MethodResult  createGroupApply(GroupApplySetting setting) {
		ensureLogin();
		if(setting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupApplySetting"));
		}
		// An empty list is rejected just like a null one.
		if(setting.groupIds == null || setting.groupIds.size() == 0) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "groupIds"));
		}
		User user = getCurrentUser();
		// A one-element list holding only the caller, in the form filterUsersInGroup expects; a
		// non-empty result means the caller is already a member.
		List<String> applicants = new ArrayList<String>();
		applicants.add(user.name);
		// Every group is checked before anything is stored, so one disabled, private,
		// already-joined or already-pending group rejects the whole request and no applications
		// are added.
		for(Integer groupId :setting.groupIds){
			GroupInfo groupInfo = groupInfoComponent.getGroupInfoById(groupId, false, user);
			// A group accepts applications only when it is both enabled and public.
			if(!(groupInfo.basicInfo.isEnabled && groupInfo.basicInfo.isPublic)){
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_GROUP_NOTPUBLIC_OR_DISABLE, groupInfo.basicInfo.groupName));
			}
			List<String> userResult = groupInfoComponent.filterUsersInGroup(applicants, groupId);
			if(userResult.size()>0){
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IN_GROUP,userResult.toString(),groupInfo.basicInfo.groupName));
			}
			if(groupInfoComponent.checkUserApplyGroupIsWaiting(user.name, groupId)){
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_APPLY_WAITING,user.name,groupInfo.basicInfo.groupName));
			}
		}
       
		MethodResult methodResult = new MethodResult();
		// The applicant is always the caller, whatever the body held.
		setting.applicant = user.name;
		methodResult.setSucceed(groupInfoComponent.addGroupApplyInfo(setting));
		return methodResult;
	}

	@GET
	@Path("/applyinfo")
	public Page<GroupApplyInfo> getMyApplyInfo(@Context HttpServletRequest request) {
		ensureLogin();
		String groupApplyRoleString = null;
		String groupCheckStatusString = null;
		GroupApplyRole role = null;
		GroupCheckSetting.GroupCheckStatus status = null;
		Map<String, String> properties = UrlTool.buildUrlParameter(request);
		GroupApplyParameter groupApplyParameter = UrlTool.buildGroupApplyParameter(properties);
		if (properties != null && properties.size() > 0) {
			groupCheckStatusString = properties.get("checkStatus");
			status = EnumUtils.getEnum(GroupCheckSetting.GroupCheckStatus.class, StringUtils.upperCase(groupCheckStatusString));
			groupApplyRoleString = properties.get("groupApplyRole");
			role = EnumUtils.getEnum(GroupApplyRole.class, StringUtils.upperCase(groupApplyRoleString));
		}
		// Role defaults to ALL, as for invitations; an unrecognized checkStatus stays null.
		if(role == null){
			role = GroupApplyRole.ALL;
		}
		return groupInfoComponent.getMyApplyInfos(groupApplyParameter, status, role,getCurrentUser());
	}

	@PUT
	@Path("/applyinfo")
	public MethodResult updateCheckStatus(GroupCheckSetting setting) {
		ensureLogin();
		if(setting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupCheckSetting"));
		}

		if(setting.checkStatus == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "checkStatus"));
		}

		if(setting.ids == null || setting.ids.size() == 0) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager10.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "ids"));
		}
		// The reviewer is recorded from the session and overrides any checkUser value in the body.
		setting.checkUser = getCurrentUserName();
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(groupInfoComponent.updateCheckStatus(setting));
		return methodResult;
	}
	
    /**
     * Sub-resource locator: with no HTTP method annotation, JAX-RS hands any path below a group id
     * to a new IportalGroupResource for each request.
     */
    @Path("/{id}")  
    public IportalGroupResource getIportalGroupResource() {  
        return new IportalGroupResource();  
    } 

	@GET @Path("/sharegroups")
	public List<GroupBasicInfo> getPermissionGroups(@Context HttpServletRequest request) {
		ensureLogin();
		List<GroupBasicInfo> infoList = new ArrayList<GroupBasicInfo>();
		// The sharing criteria are built from the request parameters and applied for the current
		// user.
		SharableGroupSetting setting = UrlTool.buildPermissionGroupSetting(request);
		List<GroupBasicInfo> basicInfoList = groupInfoComponent.getSharableGroups(setting, getCurrentUser());
		// The component's result is copied into a new list before being returned.
		infoList.addAll(basicInfoList);
		return infoList;
	}

	@DELETE @Path("/groupsbyadmin")
	public MethodResult  deleteGroupsByAdmin(@Context HttpServletRequest request) {
		// Same id parsing and component call as deleteGroups, but gated on the ADMIN role instead
		// of any login role, and the checked user is passed to the component.
		User user = getCurrentUser();
		if(user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager10.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		List<Integer> groupIds = UrlTool.buildIdsList(request);
		MethodResult methodResult = new MethodResult();
		methodResult.setSucceed(groupInfoComponent.deleteGroups(groupIds, user));
		return methodResult;
	}
}

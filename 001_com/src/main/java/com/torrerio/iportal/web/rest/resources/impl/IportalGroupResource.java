/*
 * Serves REST endpoints for one group, chosen by the path parameter "id": group details, update
 * and delete, members, shared map and service resources, invitations and join applications. Most
 * handlers run checkLogin and checkGroupId first, then enforce group-level rules. Each rule
 * failure throws HttpException with a localized message from the shared resourceManager. The work
 * itself is delegated to GroupInfoComponent, and boolean outcomes are wrapped in a MethodResult.
 * Query parameters are turned into parameter objects by UrlTool, JSON-valued parameters are parsed
 * with fastjson, and read results pass through PlaceholderUtils together with the request.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupApplySetting;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupDeleteResourceSetting;
import com.torrerio.iportal.web.commontypes.GroupInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteSetting;
import com.torrerio.iportal.web.commontypes.GroupMember;
import com.torrerio.iportal.web.commontypes.GroupMemberParameter;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class IportalGroupResource extends IportalJaxrsResourceBase {

    /**
     * Static and shared by all instances; messages are looked up by IPortalResource keys, and the
     * extra arguments (parameter names, user or group names) fill the message placeholders.
     */
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager(IPortalResource.class);

    /**
     * The initializer runs for every instance before any constructor body, so the bean lookup
     * happens even when the package-private constructor then replaces the component.
     */
    GroupInfoComponent groupInfoComponent = (GroupInfoComponent) beanFactory.getBean("groupInfoComponent");

    public IportalGroupResource() {
    }

    /**
     * Lets a caller supply the component directly instead of keeping the one from beanFactory.
     */
    IportalGroupResource(GroupInfoComponent groupInfoComponent) {
        this.groupInfoComponent = groupInfoComponent;
    }

    /**
     * 获取群组详情
     */
    @GET
    @Template(name = "iportalGroupDetail.ftl")
    public GroupInfo getGroupInfo(@Context HttpServletRequest request, @PathParam("id") Integer groupId) {
        checkGroupId(groupId);
        GroupInfo groupInfo = groupInfoComponent.getGroupInfoById(groupId, false, getCurrentUser());
        // A lookup whose basicInfo is null counts as a missing group and yields 404; the returned
        // GroupInfo itself is assumed non-null.
        if (groupInfo.basicInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        // Members may view any group, non-members only public ones; a private group seen by an
        // outsider yields 400 rather than 404.
        if (!groupInfoComponent.checkUserIsInGroup(groupId, getCurrentUser()) && !groupInfo.basicInfo.isPublic) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IN_NOT_GROUP));
        }

        // Placeholders in the group data are resolved against the current request before the
        // result is rendered with the iportalGroupDetail.ftl template.
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        groupInfo = placeholderUtils.replaceGroupInfoPlaceholder(groupInfo, request);

        return groupInfo;
    }



    /**
     * Rejects only a null id; ids that match no group pass here and are dealt with by the caller
     * or the component.
     */
    private void checkGroupId(Integer groupId) {
        if (groupId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupId"));
        }
    }

    /**
     * 修改群组信息
     *
     * @param groupId   群组ID
     * @param groupInfo 修改的群组信息
     */
    @PUT
    public MethodResult updateGroupInfo(@PathParam("id") Integer groupId, GroupBasicInfo groupInfo) {
        // Login is checked before the id, so an anonymous request gets 401 even when the id is
        // missing.
        checkLogin();
        checkGroupId(groupId);

        if (groupInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "groupInfo"));
        }
        // The id in the path always overrides any id in the body, and updateTime is set on the
        // server in epoch milliseconds.
        groupInfo.id = groupId;
        groupInfo.updateTime = System.currentTimeMillis();
        MethodResult methodResult = new MethodResult();
        // The old icon must be read before the update, because the update overwrites the stored
        // value.
        String oldIcon = groupInfoComponent.getGroupIconById(groupId);
        String newIcon = null;
        // An icon path containing "_new" marks a freshly uploaded file: the stored name drops
        // every "_new", e.g. "x_new.png" becomes "x.png", while newIcon keeps the uploaded path
        // for the file step below.
        if(groupInfo.icon != null && groupInfo.icon.contains("_new")) {
            newIcon = groupInfo.icon;
            groupInfo.icon = groupInfo.icon.replace("_new", "");
        }

        boolean updateResult = groupInfoComponent.updateGroup(groupInfo, getCurrentUser());
        // Files are touched only after a successful update: an old icon whose path contains "temp"
        // goes to ListTool.deleteFile, then the uploaded path goes to ListTool.replaceFile; after
        // a failed update both stay as they were.
        if(updateResult){
            if (oldIcon != null && oldIcon.contains("temp")){
                ListTool.deleteFile(oldIcon);
            }
            if (newIcon != null && newIcon.contains("_new")) {
                ListTool.replaceFile(newIcon);
            }
        }
        methodResult.setSucceed(updateResult);
        return methodResult;
    }

    /**
     * Shared guard that yields 401 for anonymous callers.
     */
    private void checkLogin() {
        if (!isLogin()) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        }
    }

    /**
     * 删除群组
     *
     * @param groupId 群组ID
     */
    @DELETE
    public MethodResult deleteGroup(@PathParam("id") Integer groupId) {
        checkLogin();
        checkGroupId(groupId);
        // deleteGroups works on a batch, so the single id is wrapped in a one-element list.
        List<Integer> listGroupId = new ArrayList<>();
        listGroupId.add(groupId);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(groupInfoComponent.deleteGroups(listGroupId, getCurrentUser()));
        return methodResult;
    }

    /**
     * 分页获取群组成员信息
     */
    @GET
    @Path("/members")
    public Page<GroupMember> getGroupMembers(@Context HttpServletRequest request, @PathParam("id") Integer groupId) {
        checkLogin();
        checkGroupId(groupId);

        // Paging and filter values come from the query string, but groupId and currentUser are
        // overwritten afterwards, so the request cannot choose them.
        GroupMemberParameter groupMemberParameter = UrlTool.buildGroupMemberParameter(request);
        groupMemberParameter.groupId = groupId;
        groupMemberParameter.currentUser = getCurrentUser();
        return groupInfoComponent.getGroupMembers(groupMemberParameter);
    }

    /**
     * 批量删除群组成员
     */
    @DELETE
    @Path("/members")
    public MethodResult deleteGroupMembers(@Context HttpServletRequest request, @PathParam("id") Integer groupId) {
        checkLogin();
        checkGroupId(groupId);

        // Only members of the group may remove members.
        if (!groupInfoComponent.checkUserIsInGroup(groupId, getCurrentUser())) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IN_NOT_GROUP));
        }

        // userNames is expected as a JSON array string such as ["u1","u2"]; text that does not
        // parse yields 400 with the parse error attached as the cause.
        Map<String, String> mapStr = UrlTool.buildUrlParameter(request);
        String strJson = mapStr.get("userNames");
        List<String> userNames = null;
        try {
            userNames = JSON.parseArray(strJson, String.class);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "userNames"), e);
        }

        // A missing parameter or an empty array is rejected before any permission check runs.
        if (userNames == null || userNames.size() == 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "userNames"));
        }
        if (!groupInfoComponent.checkUserIsGroupAdmin(groupId, userNames, getCurrentUser()) && groupInfoComponent.checkUserIsAdmin(groupId, getCurrentUser())) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_CREATOR));
        }
        // The names must pass checkUserIsGroupMember, or the caller must pass checkUserIsAdmin;
        // otherwise the request is refused with USERS_IS_NOT_AUTHORIZED.
        if (!groupInfoComponent.checkUserIsGroupMember(groupId, userNames, getCurrentUser()) && !groupInfoComponent.checkUserIsAdmin(groupId, getCurrentUser())) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_NOT_AUTHORIZED));
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(groupInfoComponent.deleteGroupMembers(groupId, userNames, getCurrentUser()));
        return methodResult;
    }

    /**
     * 获取指定群组的指定成员信息
     */
    @GET
    @Path("/members/{memberid}")
    public GroupMember getMemberInfo(@PathParam("id") Integer groupId, @PathParam("memberid") Integer memberId) {
        checkLogin();
        checkGroupId(groupId);
        // memberId is checked separately, because checkGroupId covers only the group id.
        if (memberId == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "memberId"));
        }
        GroupMember groupMember = groupInfoComponent.getGroupMemberInfo(groupId, memberId, getCurrentUser());
        // A null result from the component, whatever the cause, is reported as 404.
        if (groupMember == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return groupMember;
    }

    /*资源模块*/

    /**
     * 获取所有资源(地图资源、服务资源)
     */
    @GET
    @Path("/resources")
    public Page<GroupResourceEntity> getGroupResources(@Context HttpServletRequest request, @PathParam("id") Integer groupId) {

        // No checkLogin runs here; whatever getCurrentUser returns is passed on to the component.
        checkGroupId(groupId);
        GroupResourceParameter groupResourceParameter = UrlTool.buildGroupResourceParameter(request);
        groupResourceParameter.groupId = groupId;
        Page<GroupResourceEntity> listGroupResources = groupInfoComponent.getGroupResources(groupResourceParameter, false, getCurrentUser());

        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        // Placeholders in the returned page are replaced using the request, as in getGroupInfo.
        listGroupResources = placeholderUtils.replaceGroupResourcePlaceholder(listGroupResources, request);

        return listGroupResources;
    }

    /**
     * 删除群组资源(地图资源、服务资源)
     */
    @DELETE
    @Path("/resources")
    public MethodResult deleteGroupResource(@Context HttpServletRequest request, @PathParam("id") Integer groupId) {
        checkLogin();
        checkGroupId(groupId);
        // This default stays in use when the parameter is absent or parses to null, so the null
        // checks below report the missing field by name.
        GroupDeleteResourceSetting deleteResourceSetting = new GroupDeleteResourceSetting();
        Map<String, String> mapStr = UrlTool.buildUrlParameter(request);
        String deleteResourceSettingJson = mapStr.get("deleteResourceSetting");
        if (StringUtils.isNotEmpty(deleteResourceSettingJson)) {
            try {
                GroupDeleteResourceSetting resourceSetting = JSON.parseObject(deleteResourceSettingJson, GroupDeleteResourceSetting.class);
                deleteResourceSetting = resourceSetting == null ? deleteResourceSetting : resourceSetting;
            } catch (Exception e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "setting"), e);
            }
        }

        // resourceIds and groupResourceType are both required; JSON without either yields 400
        // naming that field.
        if (deleteResourceSetting.resourceIds == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "deleteResourceSetting.resourceIds"));
        }
        if (deleteResourceSetting.groupResourceType == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "deleteResourceSetting.groupResourceType"));
        }

        // The setting's type picks the component call; only MAP and SERVICE are handled, and any
        // other type leaves the result false, which is returned as unsuccessful without throwing.
        Boolean deleteResult = false;
        if (deleteResourceSetting.groupResourceType == GroupResourceEntity.GroupResourceType.MAP) {
            deleteResult = groupInfoComponent.deleteGroupMaps(groupId, deleteResourceSetting.getResourceIds(), getCurrentUser());
        }

        if (deleteResourceSetting.groupResourceType == GroupResourceEntity.GroupResourceType.SERVICE) {
            deleteResult = groupInfoComponent.deleteGroupServices(groupId, deleteResourceSetting.getResourceIds(), getCurrentUser());
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(deleteResult);

        return methodResult;
    }

    /*成员模块*/

    /**
     * 创建群组邀请信息
     */
    @POST
    @Path("members/inviteinfo")
    public MethodResult createInvite(GroupInviteSetting inviteSetting, @PathParam("id") Integer groupId) {
        checkLogin();
        User user = getCurrentUser();
        // At least one invitee is required; the body itself is assumed non-null.
        if (inviteSetting.inviteNames == null || inviteSetting.inviteNames.size() == 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "inviteNames"));
        }
        // Invitations need an enabled group and a caller who passes checkUserIsAdmin; a non-admin
        // gets 401 with their own name in the message.
        GroupInfo groupInfo = groupInfoComponent.getGroupInfoById(groupId, false, user);
        if (!groupInfo.basicInfo.isEnabled) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_GROUP_IS_DISABLE));
        }
        if (!groupInfoComponent.checkUserIsAdmin(groupId, user)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USER_NOT_ADMIN, user.name));
        }

        // The whole batch is refused if any invitee is already a member: inviting [u1,u2] when u2
        // is a member lists [u2], and no one is invited.
        List<String> usersInGroup = groupInfoComponent.filterUsersInGroup(inviteSetting.inviteNames, groupId);
        if (usersInGroup != null && usersInGroup.size() > 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IN_GROUP, usersInGroup.toString(), groupInfo.basicInfo.groupName));
        }
        // Likewise, the batch is refused if any invitee already has a pending invitation.
        List<String> inviteAndWaiting = groupInfoComponent.filterUsersAreInviteAndWaiting(inviteSetting.inviteNames, groupId);
        if (inviteAndWaiting != null && inviteAndWaiting.size() > 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_INVITE_WAITING, inviteAndWaiting.toString()));
        }

        // The path id always overrides any group id in the body before the invitation is stored.
        inviteSetting.groupId = groupId;
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(groupInfoComponent.addGroupInviteInfo(inviteSetting, user));

        return methodResult;
    }

    /**
     * 查询邀请信息列表
     *
     * @param groupId 群组ID
     */
    @GET
    @Path("members/inviteinfo")
    public Page<GroupInviteInfo> getGroupInviteInfo(@Context HttpServletRequest request, @PathParam("id") Integer groupId) {
        checkLogin();
        Map<String, String> mapStr = UrlTool.buildUrlParameter(request);
        GroupInviteParameter groupInviteParameter = UrlTool.buildGroupInviteParameter(mapStr);

        GroupInviteInfo.FeedbackStatus feedbackType = null;
        if (mapStr != null && mapStr.size() > 0) {
            // feedbackStatus is upper-cased and matched by name against FeedbackStatus; a missing
            // or unknown value gives null, as does an empty query.
            feedbackType = EnumUtils.getEnum(GroupInviteInfo.FeedbackStatus.class, StringUtils.upperCase(mapStr.get("feedbackStatus")));
        }
        return groupInfoComponent.getGroupInviteInfos(groupInviteParameter, feedbackType, groupId, null, null, getCurrentUser());
    }

    /**
     * 申请加入群组(创建群组申请信息记录)
     */
    @POST
    @Path("members/applyinfo")
    public MethodResult createGroupApply(@PathParam("id") Integer groupId, GroupApplySetting groupApplySetting) {
        checkLogin();
        User user = getCurrentUser();
        MethodResult methodResult = new MethodResult();
        // Any client-sent groupIds and applicant are discarded: the list becomes just the path id,
        // and the applicant is always the caller.
        groupApplySetting.groupIds = new ArrayList<Integer>();
        groupApplySetting.groupIds.add(groupId);
        groupApplySetting.applicant = user.name;

        GroupInfo groupInfo = groupInfoComponent.getGroupInfoById(groupId, false, user);
        // Applications are accepted only for groups that are both enabled and public.
        if (!groupInfo.basicInfo.isEnabled || !groupInfo.basicInfo.isPublic) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_GROUP_NOTPUBLIC_OR_DISABLE, groupInfo.basicInfo.groupName));
        }
        List<String> listUserNames = new ArrayList<>();
        listUserNames.add(user.name);

        // The caller is checked as a one-name list; an existing member gets 400 naming the group,
        // and the returned list is assumed non-null.
        List<String> usersInGroup = groupInfoComponent.filterUsersInGroup(listUserNames, groupId);
        if (usersInGroup.size() > 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IN_GROUP, usersInGroup.toString(), groupInfo.basicInfo.groupName));
        }
        // A second application while one is still waiting is refused.
        if (groupInfoComponent.checkUserApplyGroupIsWaiting(user.name, groupId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_APPLY_WAITING, user.name, groupInfo.basicInfo.groupName));
        }

        //申请加入群组
        methodResult.setSucceed(groupInfoComponent.addGroupApplyInfo(groupApplySetting));
        return methodResult;
    }

    /**
     * 申请加入群组的信息列表
     *
     * @param groupId 群组ID
     */
    @GET
    @Path("members/applyinfo")
    public Page<GroupApplyInfo> getGroupApplyInfo(@Context HttpServletRequest request, @PathParam("id") Integer groupId) {
        checkLogin();
        Map<String, String> mapStr = UrlTool.buildUrlParameter(request);
        GroupApplyParameter groupApplyParameter = UrlTool.buildGroupApplyParameter(mapStr);

        GroupCheckSetting.GroupCheckStatus checkStatus = null;
        if (mapStr != null && mapStr.size() > 0) {
            // checkStatus is matched the same way, upper-cased against GroupCheckStatus, with null
            // for missing or unknown values.
            checkStatus = EnumUtils.getEnum(GroupCheckSetting.GroupCheckStatus.class, StringUtils.upperCase(mapStr.get("checkStatus")));
        }
        return groupInfoComponent.getGroupApplyInfos(groupApplyParameter, checkStatus, groupId, null, null, getCurrentUser());
    }

    /**
     * 审批加入群组
     */
    @PUT
    @Path("members/applyinfo")
    public MethodResult updateGroupCheckStatus(GroupCheckSetting groupCheckSetting) {
        checkLogin();
        // The path id is not read here; what is approved comes entirely from the body, while the
        // reviewer is always set to the logged-in user's name.
        groupCheckSetting.checkUser = this.getCurrentUserName();
        MethodResult methodResult = new MethodResult();

        boolean updateCheckResult = groupInfoComponent.updateCheckStatus(groupCheckSetting);
        methodResult.setSucceed(updateCheckResult);
        return methodResult;
    }


}

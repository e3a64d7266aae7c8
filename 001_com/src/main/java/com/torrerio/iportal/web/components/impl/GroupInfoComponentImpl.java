/*
 * Manages user groups: creating, editing and deleting them, membership, invitations, join
 * applications and the maps, services and data shared into a group. Group, member, apply and
 * invite rows are stored through GroupInfoDao, tags through TagDao, sharable-group lookups go
 * through IportalPermissionDao, and notification rows through MessageDao. Most write paths follow
 * the same order: validate the input, check the caller's role through the DAO, write the rows,
 * then insert messages that carry a JSON snapshot of the invite or apply record. Applications and
 * invitations move from WAITING to a final status. When that happens, their INTERACTIVE messages
 * move from NOTDONE to DONE, and acceptance adds a MEMBER row. Failures come back either as a
 * false or empty result or as an HttpException whose text comes from resourceManager.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupApplyRole;
import com.torrerio.iportal.web.commontypes.GroupApplySetting;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting.GroupCheckStatus;
import com.torrerio.iportal.web.commontypes.GroupFeedbackSetting;
import com.torrerio.iportal.web.commontypes.GroupInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo.FeedbackStatus;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteRole;
import com.torrerio.iportal.web.commontypes.GroupInviteSetting;
import com.torrerio.iportal.web.commontypes.GroupMember;
import com.torrerio.iportal.web.commontypes.GroupMemberParameter;
import com.torrerio.iportal.web.commontypes.GroupMessageInfo;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity.GroupResourceType;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.commontypes.GroupRole;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.commontypes.SharableGroupSetting;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.dao.GroupInfoDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean registered as groupInfoComponent; it holds no per-request state, only injected DAOs
 * and the shared message lookup.
 */
@Service("groupInfoComponent")
public class GroupInfoComponentImpl implements GroupInfoComponent {
	@Autowired
	private GroupInfoDao groupInfoDao;
	@Autowired
	private TagDao tagDao;
	@Autowired
	private IportalPermissionDao iportalPermissionDao;
	@Autowired
	private MessageDao messageDao;

	/**
	 * Shared by all instances and used only to build localized HttpException messages from
	 * IPortalResource keys, some with a parameter name such as "ids".
	 */
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

	/**
	 * Inserts the group, then a CREATOR member row for groupBasicInfo.creator, then the tags.
	 * Within one Spring transaction, a runtime exception from a later insert rolls back the
	 * earlier ones. The member row and the tags use groupBasicInfo.id as it stands after
	 * insertGroupInfo returns.
	 */
	@Override
	@Transactional
	public Boolean addGroup(GroupBasicInfo groupBasicInfo) {
		if (groupBasicInfo == null) {
			return false;
		}
		groupInfoDao.insertGroupInfo(groupBasicInfo);
		GroupMember groupCreator = new GroupMember();
		groupCreator.groupId = groupBasicInfo.id;
		groupCreator.groupRole = GroupRole.CREATOR;
		groupCreator.userName = groupBasicInfo.creator;
		// joinTime and roleUpdateTime come from two separate clock reads, so they can differ by a
		// millisecond.
		groupCreator.joinTime = System.currentTimeMillis();
		groupCreator.roleUpdateTime = System.currentTimeMillis();
		groupInfoDao.insertGroupMember(groupCreator);
		tagDao.insertGroupTags(groupBasicInfo.id, groupBasicInfo.creator, groupBasicInfo.tags);
		return true;
	}

	/**
	 * A null name returns false without querying; otherwise the DAO's answer is returned
	 * unchanged.
	 */
	@Override
	public Boolean verifyGroupName(String groupName) {
		Boolean result = false;
		if (groupName != null) {
			result = groupInfoDao.verifyGroupName(groupName);
		}
		return result;
	}

	/**
	 * Only a caller for whom checkUserIsAdmin holds can update; anyone else, or null input, gets
	 * false and nothing is written. If the group no longer needs checking, every waiting
	 * application is accepted and its applicant becomes a MEMBER. Tags are then always replaced,
	 * owned by the calling user.
	 */
	@Override
	@Transactional
	public Boolean updateGroup(GroupBasicInfo groupBasicInfo, User user) {
		Boolean result = false;
		if (groupBasicInfo == null || user == null) {
			return result;
		}
		List<Integer> groupIds = new ArrayList<Integer>();
		groupIds.add(groupBasicInfo.id);
		if (groupInfoDao.checkUserIsAdmin(groupBasicInfo.id, user)) {
			groupInfoDao.updateGroupInfo(groupBasicInfo);
			if (!groupBasicInfo.isNeedCheck) {
				// 自动通过所有等待审核中的申请，并将申请人加入群组
				GroupCheckSetting groupCheckSetting = new GroupCheckSetting();
				groupCheckSetting.checkStatus = GroupCheckStatus.ACCEPTED;
				groupCheckSetting.checkInfo = "do not need check";
				groupCheckSetting.checkUser = user.name;
				List<Integer> groupId = new ArrayList<Integer>();
				groupId.add(groupBasicInfo.id);
				GroupApplyParameter groupApplyParameter = new GroupApplyParameter();
				// Only one page of at most 10000 waiting applications is read, so only those are
				// accepted in this call.
				groupApplyParameter.pageSize = 10000;
				Page<GroupApplyInfo> waitingApplys = groupInfoDao.selectGroupApplyInfos(groupApplyParameter, null, null,
						null, groupId, GroupCheckStatus.WAITING);
				List<Integer> applyIds = new ArrayList<Integer>();
				if (waitingApplys != null && waitingApplys.content != null) {
					for (GroupApplyInfo applyInfo : waitingApplys.content) {
						applyIds.add(applyInfo.id);
					}
				}
				groupCheckSetting.ids = applyIds;
				// Read while the applications are still WAITING; getUserNames finds no one after
				// they are accepted.
				List<String> userNames = groupInfoDao.getUserNames(groupBasicInfo.id);
				// Skipping the DAO call when nothing is waiting means an empty id list never
				// reaches updateCheckStatus.
				if (!applyIds.isEmpty()) {
					groupInfoDao.updateCheckStatus(groupCheckSetting);
				}
				// Each name from getUserNames gets its own MEMBER row with the current time; the
				// loop does not check for an existing membership.
				for (String userName : userNames) {
					GroupMember groupMember = new GroupMember();
					groupMember.groupId = groupBasicInfo.id;
					groupMember.groupRole = GroupRole.MEMBER;
					groupMember.userName = userName;
					groupMember.joinTime = System.currentTimeMillis();
					groupMember.roleUpdateTime = System.currentTimeMillis();
					groupInfoDao.insertGroupMember(groupMember);
				}
			}
			// Tags are deleted then reinserted, so the group ends with exactly
			// groupBasicInfo.tags, even when the list is unchanged.
			tagDao.deleteGroupTags(groupIds);
			tagDao.insertGroupTags(groupBasicInfo.id, user.name, groupBasicInfo.tags);
			result = true;
		}
		return result;
	}

	/**
	 * Unlike updateGroup, this calls no checkUserIsAdmin and leaves waiting applications alone.
	 * The user only supplies the owner name for the new tags. Null info returns false.
	 */
	@Override
	@Transactional
	public Boolean updateGroupByAdmin(GroupBasicInfo groupBasicInfo, User user) {
		Boolean result = false;
		if (groupBasicInfo != null) {
			List<Integer> groupIds = new ArrayList<Integer>();
			groupIds.add(groupBasicInfo.id);
			groupInfoDao.updateGroupInfo(groupBasicInfo);
			tagDao.deleteGroupTags(groupIds);
			tagDao.insertGroupTags(groupBasicInfo.id, user.name, groupBasicInfo.tags);
			result = true;
		}
		return result;
	}

	/**
	 * Allowed when checkUserIsCreator holds for the whole id list or the user has the ADMIN role.
	 * The creator check runs first, so the role is consulted only when it fails. Otherwise it
	 * throws 401 and deletes nothing. A null list returns false.
	 */
	@Override
	@Transactional
	public Boolean deleteGroups(List<Integer> groupIds, User user) {
		Boolean result = false;
		if (groupIds != null) {
			if (groupInfoDao.checkUserIsCreator(groupIds, user) || user.isRole("ADMIN")) {
				// Removes the group rows and then every dependent record keyed by these ids: tags,
				// members, resources, applications and invitations.
				groupInfoDao.deleteGroups(groupIds);
				tagDao.deleteGroupTags(groupIds);
				groupInfoDao.deleteGroupMembers(groupIds);
				groupInfoDao.deleteGroupAllResources(groupIds);
				// Only the groupIds filter is supplied, so applications and invitations are
				// removed by group alone.
				groupInfoDao.deleteGroupApplyinfo(null, null, null, groupIds);
				groupInfoDao.deleteGroupInviteInfo(null, null, null, groupIds);
			} else {
				throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
						resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_NOT_AUTHORIZED));
			}
			result = true;
		}
		return result;
	}

	/**
	 * Either argument null returns false; otherwise the DAO's result is returned.
	 */
	@Override
	public Boolean updateGroupStatus(List<Integer> groupIds, Boolean isEnabled) {
		Boolean result = false;
		if (groupIds != null && isEnabled != null) {
			result = groupInfoDao.updateGroupStatus(groupIds, isEnabled);
		}
		return result;
	}

	/**
	 * Expands joinTypes into the returnCreate, returnJoined and returnCanJoin flags read by the
	 * query. For example, joinTypes {CREATE, CANJOIN} sets returnCreate and returnCanJoin to true
	 * and leaves returnJoined as it was. Flags are only ever set, never cleared. Tags are then
	 * loaded for each group, one query per group.
	 */
	@Override
	public Page<GroupBasicInfo> getGroupInfo(GroupSearchParameter groupSearchParameter) {
		Page<GroupBasicInfo> groupInfos = null;
		// 参数填充
		if (groupSearchParameter.joinTypes != null) {
			if (ArrayUtils.contains(groupSearchParameter.joinTypes, GroupSearchParameter.JoinType.CREATE)) {
				groupSearchParameter.returnCreate = true;
			}
			if (ArrayUtils.contains(groupSearchParameter.joinTypes, GroupSearchParameter.JoinType.JOINED)) {
				groupSearchParameter.returnJoined = true;
			}
			if (ArrayUtils.contains(groupSearchParameter.joinTypes, GroupSearchParameter.JoinType.CANJOIN)) {
				groupSearchParameter.returnCanJoin = true;
			}
		}
		groupInfos = groupInfoDao.selectGroupInfo(groupSearchParameter);
		groupInfos = groupInfos == null ? new Page<GroupBasicInfo>() : groupInfos;
		if (groupInfos.content != null && groupInfos.content.size() > 0) {
			for (GroupBasicInfo groupBasicInfo : groupInfos.content) {
				groupBasicInfo.tags = tagDao.selectGroupTagsById(groupBasicInfo.id);
			}
		}
		// currentUser is cleared before the parameter is attached to the returned page, so the
		// echoed search parameter carries no user object.
		groupSearchParameter.currentUser = null;
		groupInfos.setSearchParameter(groupSearchParameter);
		return groupInfos;
	}

	/**
	 * Passes the parameter straight to the admin query; a null result becomes an empty Page.
	 */
	@Override
	public Page<GroupBasicInfo> selectGroupInfosByAdmin(GroupSearchParameter groupSearchParameter) {
		Page<GroupBasicInfo> groupInfos = null;
		groupInfos = groupInfoDao.selectGroupInfosByAdmin(groupSearchParameter);
		groupInfos = groupInfos == null ? new Page<GroupBasicInfo>() : groupInfos;
		return groupInfos;
	}

	/**
	 * Visibility rules: a public group always returns its map resources and tags. Its member list
	 * is added only for a non-null user who is in the group outside the admin module, or for any
	 * non-null user in the admin module. A private group returns everything only to a member or in
	 * the admin module. Otherwise basicInfo is null, which is also what an unknown or null id
	 * yields.
	 */
	@Override
	public GroupInfo getGroupInfoById(Integer id, boolean isAdminModule, User user) {
		GroupInfo groupInfo = new GroupInfo();
		GroupBasicInfo groupBasicInfo = null;
		if (id != null) {
			groupBasicInfo = groupInfoDao.selectGroupInfoById(id);
		}
		if (groupBasicInfo != null) {
			if (groupBasicInfo.isPublic) {
				GroupResourceParameter groupResourceParameter = new GroupResourceParameter();
				groupResourceParameter.groupId = id;
				groupResourceParameter.groupResourceType = GroupResourceType.MAP;
				// Only MAP resources are fetched here, through getGroupResources, so admin-module
				// visibility is handled there.
				groupInfo.setGroupResources(getGroupResources(groupResourceParameter, isAdminModule, user));
				groupBasicInfo.tags = tagDao.selectGroupTagsById(id);
				if (user != null) {
					GroupMemberParameter groupMemberParameter = new GroupMemberParameter();
					groupMemberParameter.groupId = id;
					// The two conditions exclude each other on isAdminModule, so the member list
					// is fetched at most once.
					if (!isAdminModule && groupInfoDao.checkUserIsInGroup(id, user)) {
						groupInfo.setGroupMembers(groupInfoDao.selectGroupMembers(groupMemberParameter));
					}
					if (isAdminModule) {
						groupInfo.setGroupMembers(groupInfoDao.selectGroupMembers(groupMemberParameter));
					}
				}
			} else {
				// Hiding the group is done by nulling basicInfo; the caller still receives a
				// non-null GroupInfo.
				if (!groupInfoDao.checkUserIsInGroup(id, user) && !isAdminModule) {
					groupBasicInfo = null;
				} else {
					GroupResourceParameter groupResourceParameter = new GroupResourceParameter();
					groupResourceParameter.groupId = id;
					groupResourceParameter.groupResourceType = GroupResourceType.MAP;
					groupInfo.setGroupResources(getGroupResources(groupResourceParameter, isAdminModule, user));
					groupBasicInfo.tags = tagDao.selectGroupTagsById(id);
					GroupMemberParameter groupMemberParameter = new GroupMemberParameter();
					groupMemberParameter.groupId = id;
					groupInfo.setGroupMembers(groupInfoDao.selectGroupMembers(groupMemberParameter));
				}
			}
		}
		groupInfo.basicInfo = groupBasicInfo;
		return groupInfo;
	}

	@Override
	public Boolean checkUserIsInGroup(Integer groupId, User user) {
		return groupInfoDao.checkUserIsInGroup(groupId, user);
	}

	/**
	 * Returns false for a missing setting, group id, invitee list or user name. After a successful
	 * insert, it re-reads the waiting invitations from this inviter to the named invitees in this
	 * group, up to 10000. Each one yields an INTERACTIVE, NOTDONE message to the invitee and an
	 * UNREAD notification to every group admin except the inviter.
	 */
	@Override
	public Boolean addGroupInviteInfo(GroupInviteSetting groupInviteSetting, User user) {
		if (groupInviteSetting == null) {
			return Boolean.valueOf(false);
		}
		if (groupInviteSetting.groupId == null) {
			return Boolean.valueOf(false);
		}
		if ((groupInviteSetting.inviteNames == null) || (groupInviteSetting.inviteNames.size() == 0)) {
			return Boolean.valueOf(false);
		}
		if ((user == null) || (StringUtils.isEmpty(user.name))) {
			return Boolean.valueOf(false);
		}
		Boolean insertResult = groupInfoDao.insertGroupInviteInfo(groupInviteSetting, user.name);
		if (insertResult.booleanValue()) {
			List<String> groupAdmins = this.groupInfoDao.selectGroupAdminsByGroupId(groupInviteSetting.groupId);
			GroupInviteParameter groupInviteParameter = new GroupInviteParameter();
			groupInviteParameter.pageSize = 10000;
			List<Integer> groupIds = new ArrayList<Integer>();
			groupIds.add(groupInviteSetting.groupId);
			List<String> inviters = new ArrayList<String>();
			inviters.add(user.name);
			Page<GroupInviteInfo> groupInviteInfos = this.groupInfoDao.selectGroupInviteInfos(groupInviteParameter, null,
					inviters, groupInviteSetting.inviteNames, groupIds, FeedbackStatus.WAITING);
			// Example: inviter alice, admins [alice, bob], invitees [carol, dave] gives
			// interactive messages to carol and dave and two notifications to bob; alice gets
			// nothing.
			for (GroupInviteInfo giInfo : groupInviteInfos.content) {
				// The same JSON snapshot of the invitation is stored in both the invitee's and the
				// admins' messages.
				String messageObjectInfo = JsonConverter.toJson(giInfo);
				MessageInfo objMessageInfo = new MessageInfo(giInfo.invitee, MessageType.INTERACTIVE,
						MessageStatus.NOTDONE, MessageObjectType.INVITEINFO, giInfo.id);
				objMessageInfo.objectInfo = messageObjectInfo;
				this.messageDao.insertMessage(objMessageInfo);
				for (String admin : groupAdmins) {
					if (admin.equals(user.name)) {
						continue;
					}
					MessageInfo adminMessageInfo = new MessageInfo(admin, MessageType.NOTIFICATION,
							MessageStatus.UNREAD, MessageObjectType.INVITEINFO, giInfo.id);
					adminMessageInfo.objectInfo = messageObjectInfo;
					this.messageDao.insertMessage(adminMessageInfo);
				}
			}
		}
		return insertResult;
	}

	/**
	 * Returns false for a missing setting, applicant or group list, or when the single insert
	 * covering all groups fails. After that, each group is handled separately. A group that needs
	 * checking sends an INTERACTIVE message to each admin. Any other group accepts the application
	 * at once in the creator's name, adds the applicant as a MEMBER and notifies the admins.
	 */
	@Override
	public Boolean addGroupApplyInfo(GroupApplySetting groupApplySetting) {
		if ((groupApplySetting == null)) {
			return false;
		}
		if ((StringUtils.isEmpty(groupApplySetting.applicant))) {
			return false;
		}
		if ((groupApplySetting.groupIds == null) || (groupApplySetting.groupIds.size() == 0)) {
			return false;
		}

		Boolean insertResult = groupInfoDao.insertGroupApplyInfo(groupApplySetting);
		if (!insertResult) {
			return false;
		}
		for (Integer groupId : groupApplySetting.groupIds) {
			// The parameter keeps its default paging; only the first result is used.
			GroupApplyParameter groupApplyParameter = new GroupApplyParameter();
			List<String> applicants = new ArrayList<String>();
			applicants.add(groupApplySetting.applicant);
			List<Integer> groupIds = new ArrayList<Integer>();
			groupIds.add(groupId);
			Page<GroupApplyInfo> applyInfos = groupInfoDao.selectGroupApplyInfos(groupApplyParameter, null, applicants,
					null, groupIds, GroupCheckStatus.WAITING);
			// The first waiting application of this applicant in this group is treated as the one
			// just inserted.
			GroupApplyInfo applyInfo = applyInfos.content.get(0);
			String messageObjectInfo = JsonConverter.toJson(applyInfo);
			GroupBasicInfo groupBasicInfo = this.groupInfoDao.selectGroupInfoById(groupId);
			List<String> groupAdmins = this.groupInfoDao.selectGroupAdminsByGroupId(groupId);

			if (groupBasicInfo.isNeedCheck) {
				for (String groupAdmin : groupAdmins) {
					MessageInfo objMessageInfo = new MessageInfo(groupAdmin, MessageType.INTERACTIVE,
							MessageStatus.NOTDONE, MessageObjectType.APPLYINFO, applyInfo.id);
					objMessageInfo.objectInfo = messageObjectInfo;
					messageDao.insertMessage(objMessageInfo);
				}
			} else {
				// The in-memory snapshot is updated to the accepted state before serializing, so
				// the admins' notification shows the creator as checker.
				applyInfo.checkUser = groupBasicInfo.creator;
				applyInfo.checkStatus = GroupCheckStatus.ACCEPTED;
				applyInfo.checkTime = System.currentTimeMillis();
				// The JSON is rebuilt because the earlier snapshot still held the WAITING state.
				messageObjectInfo = JsonConverter.toJson(applyInfo);
				GroupCheckSetting groupCheckSetting = new GroupCheckSetting();
				groupCheckSetting.checkStatus = GroupCheckStatus.ACCEPTED;
				groupCheckSetting.ids = new ArrayList<Integer>();
				groupCheckSetting.ids.add(applyInfo.id);
				groupCheckSetting.checkUser = groupBasicInfo.creator;
				groupInfoDao.updateCheckStatus(groupCheckSetting);
				GroupMember groupMember = new GroupMember();
				groupMember.groupId = groupBasicInfo.id;
				groupMember.groupRole = GroupRole.MEMBER;
				groupMember.userName = applyInfo.applicant;
				groupMember.joinTime = System.currentTimeMillis();
				groupMember.roleUpdateTime = System.currentTimeMillis();
				groupInfoDao.insertGroupMember(groupMember);
				for (String groupAdmin : groupAdmins) {
					MessageInfo objMessageInfo = new MessageInfo(groupAdmin, MessageType.NOTIFICATION,
							MessageStatus.UNREAD, MessageObjectType.APPLYINFO, applyInfo.id);
					objMessageInfo.objectInfo = messageObjectInfo;
					messageDao.insertMessage(objMessageInfo);
				}

			}

		}
		return true;
	}

	/**
	 * Each missing field throws 400. The ids are resolved to applications the checker may decide
	 * on, and every one must be found, still WAITING and in an enabled group. All of this is
	 * checked before any write, so one failure changes nothing. It then saves the status, closes
	 * the pending messages, notifies the parties and, unless the decision is REFUSED, adds the
	 * applicants as members.
	 */
	@Override
	@Transactional
	public Boolean updateCheckStatus(GroupCheckSetting groupCheckSetting) {

		if (groupCheckSetting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.REQUESTENTITY_NULL));
		}
		if (groupCheckSetting.checkStatus == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new String[] { "checkStatus" }));
		}
		if (groupCheckSetting.checkUser == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		if (groupCheckSetting.ids == null || groupCheckSetting.ids.size() == 0) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
					IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, new String[] { "ids" }));
		}
		// The count check below uses the list returned by ListTool.distinctList, not the raw ids.
		// For example, if it yields [5, 7], exactly two applications must come back.
		List<Integer> ids = ListTool.distinctList(groupCheckSetting.ids);
		GroupApplyParameter groupApplyParameter = new GroupApplyParameter();
		groupApplyParameter.pageSize = 10000;
		// This User carries only a name; it exists so selectAllApplysByUser can filter on
		// applications checkable by checkUser.
		User user = new User();
		user.name = groupCheckSetting.checkUser;
		Page<GroupApplyInfo> applyInfos = this.groupInfoDao.selectAllApplysByUser(groupApplyParameter, null, user,
				GroupApplyRole.CHECKUSER, ids);
		if ((applyInfos == null) || (applyInfos.content == null) || (applyInfos.content.size() != ids.size())) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_APPLY_NOTFOUND));
		}

		for (GroupApplyInfo applyInfo : applyInfos.content) {
			if (applyInfo.checkStatus != GroupCheckStatus.WAITING) {
				throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
						resourceManager.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_APPLY_IS_END));
			}
			GroupBasicInfo group = this.groupInfoDao.selectGroupInfoById(applyInfo.groupId);
			if (!group.isEnabled) {
				throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_GROUP_IS_DISABLE));
			}
		}
		// The DAO receives the original setting, including its own ids list, not the list built
		// above.
		groupInfoDao.updateCheckStatus(groupCheckSetting);
		for (GroupApplyInfo applyInfo : applyInfos.content) {
			// The loaded records are patched in memory so the message snapshots show the new
			// status, time and checker without re-reading them.
			applyInfo.checkStatus = groupCheckSetting.checkStatus;
			applyInfo.checkTime = System.currentTimeMillis();
			applyInfo.checkUser = groupCheckSetting.checkUser;
			String messageObjectInfo = JsonConverter.toJson(applyInfo);
			MessageParameter messageParameter = new MessageParameter();
			messageParameter.objectId = applyInfo.id;
			messageParameter.objectType = MessageObjectType.APPLYINFO;
			messageParameter.status = MessageStatus.NOTDONE;
			messageParameter.type = MessageType.INTERACTIVE;
			// receiver is left unset here, unlike in updateMyInviteStatus, so the match is on
			// object id, type, status and kind.
			this.messageDao.updateMessageByParameter(messageParameter, MessageStatus.DONE);

			List<String> groupAdmins = this.groupInfoDao.selectGroupAdminsByGroupId(applyInfo.groupId);
			MessageInfo objMessageInfo = new MessageInfo(applyInfo.applicant, MessageType.NOTIFICATION,
					MessageStatus.UNREAD, MessageObjectType.APPLYINFO, applyInfo.id);
			objMessageInfo.objectInfo = messageObjectInfo;
			this.messageDao.insertMessage(objMessageInfo);
			for (String groupAdmin : groupAdmins) {
				objMessageInfo = new MessageInfo(groupAdmin, MessageType.NOTIFICATION, MessageStatus.UNREAD,
						MessageObjectType.APPLYINFO, applyInfo.id);
				// The admin who made the decision gets the notification already marked READ; the
				// others get UNREAD.
				if (groupAdmin.equals(groupCheckSetting.checkUser)) {
					objMessageInfo.status = MessageStatus.READ;
				}
				objMessageInfo.objectInfo = messageObjectInfo;
				this.messageDao.insertMessage(objMessageInfo);
			}
		}
		// A refusal ends after notifications. Any other status goes on to create memberships.
		if (groupCheckSetting.checkStatus == GroupCheckStatus.REFUSED) {
			return true;

		}
		for (GroupApplyInfo applyInfo : applyInfos.content) {
			List<String> userNames = new ArrayList<String>();
			userNames.add(applyInfo.applicant);
			// filterUsersInGroup returns the given names already in the group; a non-empty result
			// skips the insert so no second member row is written.
			if (filterUsersInGroup(userNames, applyInfo.groupId).size() > 0) {
				continue;
			}
			GroupMember groupMember = new GroupMember();
			groupMember.groupId = applyInfo.groupId;
			groupMember.groupRole = GroupRole.MEMBER;
			groupMember.userName = applyInfo.applicant;
			groupMember.joinTime = System.currentTimeMillis();
			groupMember.roleUpdateTime = System.currentTimeMillis();
			groupInfoDao.insertGroupMember(groupMember);

		}
		return true;
	}

	/**
	 * Forwards all four filters unchanged and always returns true.
	 */
	@Override
	public Boolean deleteGroupApplyinfo(List<Integer> ids, List<String> applicants, List<String> checkUsers,
			List<Integer> groupIds) {
		this.groupInfoDao.deleteGroupApplyinfo(ids, applicants, checkUsers, groupIds);
		return true;
	}

	/**
	 * Returns false for null or empty input. Every target must be in the group and not its
	 * creator; the first name that fails throws 400 before anything is deleted. The caller must be
	 * an admin removing others, or a member removing only themselves, else 401. Removal also drops
	 * their maps, services, applications and invitations in this group, then notifies the relevant
	 * people.
	 */
	@Override
	@Transactional
	public Boolean deleteGroupMembers(Integer groupId, List<String> userNames, User user) {
		if ((groupId == null) || (userNames == null) || (userNames.size() == 0) || (user == null)) {
			return false;
		}

		List<Integer> groupIds = new ArrayList<Integer>();
		groupIds.add(groupId);
		for (String userName : userNames) {
			User member = new User();
			member.name = userName;

			if (!this.groupInfoDao.checkUserIsInGroup(groupId, member)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IN_NOT_GROUP));
			}
			if (this.groupInfoDao.checkUserIsCreator(groupIds, member)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_CREATOR));
			}
		}
		Boolean userIsGroupAdmin = checkUserIsGroupAdmin(groupId, userNames, user);
		Boolean userIsGroupMember = checkUserIsGroupMember(groupId, userNames, user);
		if (!userIsGroupAdmin && !userIsGroupMember) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_NOT_AUTHORIZED));
		}
		this.groupInfoDao.deleteGroupMembers(groupId, userNames);
		// Resources the removed users shared into this group are removed with their membership.
		this.groupInfoDao.deleteGroupMapResourcesByUser(groupId, userNames);
		this.groupInfoDao.deleteGroupServiceResourcesByUser(groupId, userNames);

		// The removed users are cleared as applicant, then as checker, then as inviter and as
		// invitee, for this group only.
		this.groupInfoDao.deleteGroupApplyinfo(null, userNames, null, groupIds);
		this.groupInfoDao.deleteGroupApplyinfo(null, null, userNames, groupIds);
		this.groupInfoDao.deleteGroupInviteInfo(null, userNames, null, groupIds);
		this.groupInfoDao.deleteGroupInviteInfo(null, null, userNames, groupIds);

		List<GroupMember> groupAdmins = new ArrayList<GroupMember>();
		GroupInfo groupInfo = new GroupInfo();
		GroupMemberParameter groupMemberParameter = new GroupMemberParameter();
		groupMemberParameter.groupId = groupId;
		// The member list is read after the deletions, so removed users never appear among the
		// creator and GROUPMANAGER entries collected here.
		groupInfo.setGroupMembers(groupInfoDao.selectGroupMembers(groupMemberParameter));
		for (int i = 0; i < groupInfo.groupMembers.content.size(); i++) {
			if (groupInfo.groupMembers.content.get(i).groupRole.equals(GroupRole.CREATOR)) {
				GroupMember GroupCreator = new GroupMember();
				GroupCreator.groupRole = GroupRole.CREATOR;
				GroupCreator.userName = groupInfo.groupMembers.content.get(i).userName;
				groupAdmins.add(GroupCreator);
			}
			if (groupInfo.groupMembers.content.get(i).groupRole.equals(GroupRole.GROUPMANAGER)) {
				GroupMember GroupAdmin = new GroupMember();
				GroupAdmin.groupRole = GroupRole.GROUPMANAGER;
				GroupAdmin.userName = groupInfo.groupMembers.content.get(i).userName;
				groupAdmins.add(GroupAdmin);
			}
		}
		GroupMessageInfo groupMessageInfo = new GroupMessageInfo();
		groupMessageInfo.userName = user.name;
		groupMessageInfo.updateTime = System.currentTimeMillis();
		// groupName comes from a fresh lookup of the group, after the members were removed.
		groupMessageInfo.groupName = this.groupInfoDao.selectGroupInfoById(groupId).groupName;
		List<String> recipientNames = new ArrayList<String>();
		// A member who left on their own triggers a notification with role MEMBER to every
		// remaining creator and manager except the caller.
		if (userIsGroupMember) {
			for (int i = 0; i < groupAdmins.size(); i++) {
				if (!(groupAdmins.get(i)).userName.equals(user.name)) {
					MessageInfo objMessageInfo = new MessageInfo(groupAdmins.get(i).userName,
							MessageType.NOTIFICATION, MessageStatus.UNREAD, MessageObjectType.MEMBER, groupId);
					groupMessageInfo.groupRole = GroupRole.MEMBER;
					objMessageInfo.objectInfo = JsonConverter.toJson(groupMessageInfo);
					this.messageDao.insertMessage(objMessageInfo);
				}
			}
		}
		// Both flags can be true when a non-creator admin removes only themselves, in which case
		// both message batches are sent.
		if (userIsGroupAdmin) {
			recipientNames.addAll(userNames);
			// Recipients are the removed users plus every remaining admin other than the caller,
			// added once per removed name. For example, bob removing [carol, dave] with remaining
			// admins [alice, bob] gives [carol, dave, alice, alice]. ListTool.distinctListSelf is
			// then applied to that list in place.
			for (String userName : userNames) {
				for (int i = 0; i < groupAdmins.size(); i++) {
					if (!userName.equals((groupAdmins.get(i)).userName)
							&& !(groupAdmins.get(i)).userName.equals(user.name))
						recipientNames.add(groupAdmins.get(i).userName);
				}
			}
			ListTool.distinctListSelf(recipientNames);
			for (String userName : recipientNames) {
				MessageInfo objMessageInfo = new MessageInfo(userName, MessageType.NOTIFICATION, MessageStatus.UNREAD,
						MessageObjectType.MEMBER, groupId);
				// The role written into the message is the caller's own role among the remaining
				// admins; it is the same for every recipient.
				for (int i = 0; i < groupAdmins.size(); i++) {
					if (groupAdmins.get(i).userName.equals(user.name)) {
						groupMessageInfo.groupRole = groupAdmins.get(i).groupRole;
					}
				}
				objMessageInfo.objectInfo = JsonConverter.toJson(groupMessageInfo);
				this.messageDao.insertMessage(objMessageInfo);
			}
		}
		return true;

	}

	/**
	 * True only when checkUserIsAdmin holds for the caller, the list is non-empty and, if the list
	 * contains the caller, the caller is not the creator. The DAO is queried before the list size
	 * is checked.
	 */
	@Override
	public Boolean checkUserIsGroupAdmin(Integer groupId, List<String> userNames, User user) {
		if (!this.groupInfoDao.checkUserIsAdmin(groupId, user)) {
			return false;
		}
		if (userNames.size() <= 0) {
			return false;
		}
		List<Integer> groupIds = new ArrayList<Integer>();
		groupIds.add(groupId);
		for (String userName : userNames) {
			if (!userName.equals(user.name))
				continue;
			if (this.groupInfoDao.checkUserIsCreator(groupIds, user)) {
				return false;
			}

		}
		return true;
	}

	/**
	 * True only when the caller is in the group and the list is exactly the caller's own name. For
	 * example, alice with [alice] gives true, while [alice, bob] or [bob] gives false.
	 */
	@Override
	public Boolean checkUserIsGroupMember(Integer groupId, List<String> userNames, User user) {
		if (!this.groupInfoDao.checkUserIsInGroup(groupId, user) || userNames.size() != 1
				|| !userNames.get(0).equals(user.name)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null for any null argument or when the caller is not in the group; otherwise returns
	 * the DAO's record for id within groupId.
	 */
	@Override
	public GroupMember getGroupMemberInfo(Integer groupId, Integer id, User user) {
		GroupMember groupMember = null;
		if (groupId == null || id == null || user == null) {
			return groupMember;
		}
		if (this.groupInfoDao.checkUserIsInGroup(groupId, user)) {
			groupMember = this.groupInfoDao.selectGroupMemberInfo(groupId, id);
		}
		return groupMember;
	}

	/**
	 * Returns an empty Page unless the parameter, groupId and currentUser are all set and that
	 * user is in the group. currentUser is cleared before the parameter is echoed back on the
	 * page.
	 */
	@Override
	public Page<GroupMember> getGroupMembers(GroupMemberParameter groupMemberParameter) {
		Page<GroupMember> groupMembers = new Page<GroupMember>();
		if ((groupMemberParameter != null) && (groupMemberParameter.groupId != null)
				&& (groupMemberParameter.currentUser != null)) {
			if (this.groupInfoDao.checkUserIsInGroup(groupMemberParameter.groupId, groupMemberParameter.currentUser)) {
				groupMembers = this.groupInfoDao.selectGroupMembers(groupMemberParameter);
			}
			groupMemberParameter.currentUser = null;
		}
		groupMembers.setSearchParameter(groupMemberParameter);
		return groupMembers;
	}

	/**
	 * Each missing field throws 400. The ids must all resolve to invitations addressed to the
	 * caller, else 404. Each must still be WAITING, else 404, and its group enabled, else 403,
	 * before any write. A false from the DAO update returns false with no messages. On ACCEPTED,
	 * the caller joins each group they are not already in.
	 */
	@Override
	@Transactional
	public Boolean updateMyInviteStatus(GroupFeedbackSetting groupFeedbackSetting, User user) {
		if (groupFeedbackSetting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.REQUESTENTITY_NULL));
		}
		if (groupFeedbackSetting.ids == null || groupFeedbackSetting.ids.size() == 0) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
					IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, new String[] { "ids" }));
		}
		if (groupFeedbackSetting.feedbackStatus == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new String[] { "feedbackStatus" }));
		}
		if (user == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		// The caller's own ids list is reduced by ListTool.distinctListSelf before the lookup, and
		// its size is then compared with the results.
		ListTool.distinctListSelf(groupFeedbackSetting.ids);
		GroupInviteParameter groupInviteParameter = new GroupInviteParameter();
		groupInviteParameter.pageSize = 10000;
		List<String> inviters = new ArrayList<String>();
		inviters.add(user.name);
		// The list named inviters holds the caller and is passed in the invitee position, as at
		// the other call sites, so only invitations received by the caller are found.
		Page<GroupInviteInfo> inviteInfos = this.groupInfoDao.selectGroupInviteInfos(groupInviteParameter,
				groupFeedbackSetting.ids, null, inviters, null, null);
		if ((inviteInfos == null) || (inviteInfos.content == null)
				|| (inviteInfos.content.size() != groupFeedbackSetting.ids.size())) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_INVITE_NOTFOUND));
		}
		for (GroupInviteInfo inviteInfo : inviteInfos.content) {
			if (inviteInfo.feedbackStatus != FeedbackStatus.WAITING) {
				throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
						resourceManager.getMessage(IPortalResource.IPORTALGROUPSRESOURCE_INVITE_IS_END));
			}
			GroupBasicInfo group = this.groupInfoDao.selectGroupInfoById(inviteInfo.groupId);
			if (!group.isEnabled) {
				throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_GROUP_IS_DISABLE));
			}
		}
		if (!groupInfoDao.updateMyInviteStatus(groupFeedbackSetting, user)) {
			return false;
		}
		for (GroupInviteInfo inviteInfo : inviteInfos.content) {
			MessageParameter messageParameter = new MessageParameter();
			messageParameter.objectId = inviteInfo.id;
			// Setting receiver closes only the caller's own pending interactive message for this
			// invitation.
			messageParameter.receiver = inviteInfo.invitee;
			messageParameter.objectType = MessageObjectType.INVITEINFO;
			messageParameter.status = MessageStatus.NOTDONE;
			messageParameter.type = MessageType.INTERACTIVE;
			this.messageDao.updateMessageByParameter(messageParameter, MessageStatus.DONE);

			inviteInfo.feedbackTime = System.currentTimeMillis();
			inviteInfo.feedbackStatus = groupFeedbackSetting.feedbackStatus;
			String messageObjectInfo = JsonConverter.toJson(inviteInfo);
			// The caller's copy of the outcome is stored as READ; every group admin gets an UNREAD
			// copy, with no exclusions.
			MessageInfo objMessageInfo = new MessageInfo(user.name, MessageType.NOTIFICATION, MessageStatus.READ,
					MessageObjectType.INVITEINFO, inviteInfo.id);
			objMessageInfo.objectInfo = messageObjectInfo;
			this.messageDao.insertMessage(objMessageInfo);

			List<String> groupAdmins = this.groupInfoDao.selectGroupAdminsByGroupId(inviteInfo.groupId);
			for (String groupAdmin : groupAdmins) {
				objMessageInfo = new MessageInfo(groupAdmin, MessageType.NOTIFICATION, MessageStatus.UNREAD,
						MessageObjectType.INVITEINFO, inviteInfo.id);
				objMessageInfo.objectInfo = messageObjectInfo;
				this.messageDao.insertMessage(objMessageInfo);
			}
		}
		// Only ACCEPTED adds memberships; every other status returns after the messages.
		if (groupFeedbackSetting.feedbackStatus != FeedbackStatus.ACCEPTED) {
			return true;
		}
		for (GroupInviteInfo inviteInfo : inviteInfos.content) {
			if (groupInfoDao.checkUserIsInGroup(inviteInfo.groupId, user)) {
				continue;
			}
			GroupMember groupMember = new GroupMember();
			groupMember.groupId = inviteInfo.groupId;
			groupMember.groupRole = GroupRole.MEMBER;
			groupMember.userName = user.name;
			groupMember.joinTime = System.currentTimeMillis();
			groupMember.roleUpdateTime = System.currentTimeMillis();
			groupInfoDao.insertGroupMember(groupMember);

		}
		return true;
	}

	/**
	 * Returns an empty Page when groupId is null or the caller is not a group admin. A blank
	 * inviter or invitee string leaves that filter list null, so only non-blank values narrow the
	 * query.
	 */
	@Override
	public Page<GroupInviteInfo> getGroupInviteInfos(GroupInviteParameter groupInviteParameter,
			FeedbackStatus feedbackStatus, Integer groupId, String inviter, String invitee, User user) {
		Page<GroupInviteInfo> groupInviteInfos = new Page<GroupInviteInfo>();
		if (groupId == null) {
			return groupInviteInfos;
		}
		if (!groupInfoDao.checkUserIsAdmin(groupId, user)) {
			return groupInviteInfos;
		}
		List<String> inviters = null;
		List<String> invitees = null;
		List<Integer> groupIds = new ArrayList<Integer>();
		groupIds.add(groupId);
		if (!StringUtils.isEmpty(inviter)) {
			inviters = new ArrayList<String>();
			inviters.add(inviter);
		}
		if (!StringUtils.isEmpty(invitee)) {
			invitees = new ArrayList<String>();
			invitees.add(invitee);
		}
		groupInviteInfos = this.groupInfoDao.selectGroupInviteInfos(groupInviteParameter, null, inviters, invitees,
				groupIds, feedbackStatus);
		return groupInviteInfos;

	}

	/**
	 * A null parameter becomes a default GroupInviteParameter; everything else goes to the DAO
	 * unchanged.
	 */
	@Override
	public Page<GroupInviteInfo> getUserInviteInfos(GroupInviteParameter groupInviteParameter,
			FeedbackStatus feedbackStatus, GroupInviteRole groupInviteRole, User user) {
		if (groupInviteParameter == null) {
			groupInviteParameter = new GroupInviteParameter();
		}
		return this.groupInfoDao.selectAllInvitesByUser(groupInviteParameter,
				feedbackStatus, groupInviteRole, user);
	}

	/**
	 * Forwards the four filters to the DAO inside a transaction and always returns true.
	 */
	@Override
	@Transactional
	public Boolean deleteGroupInviteInfo(List<Integer> ids, List<String> inviters, List<String> invitees,
			List<Integer> groupIds) {
		groupInfoDao.deleteGroupInviteInfo(ids, inviters, invitees, groupIds);
		return true;

	}

	/**
	 * Returns an empty Page for a null group id or user, or when the user is not a group admin.
	 * Blank applicant or checkUser strings are left out as filters.
	 */
	@Override
	public Page<GroupApplyInfo> getGroupApplyInfos(GroupApplyParameter groupApplyParameter,
			GroupCheckStatus groupCheckStatus, Integer groupId, String applicant, String checkUser, User user) {

		Page<GroupApplyInfo> groupApplyInfos = new Page<GroupApplyInfo>();
		if (groupId == null || user == null)
			return groupApplyInfos;
		if (!groupInfoDao.checkUserIsAdmin(groupId, user)) {
			return groupApplyInfos;
		}
		List<Integer> groupIds = new ArrayList<Integer>();
		groupIds.add(groupId);
		List<String> applicants = null;
		List<String> checkUsers = null;
		if (!StringUtils.isEmpty(applicant)) {
			applicants = new ArrayList<String>();
			applicants.add(applicant);
		}
		if (!StringUtils.isEmpty(checkUser)) {
			checkUsers = new ArrayList<String>();
			checkUsers.add(checkUser);
		}
		groupApplyInfos = groupInfoDao.selectGroupApplyInfos(groupApplyParameter, null, applicants, checkUsers,
				groupIds, groupCheckStatus);
		return groupApplyInfos;

	}

	/**
	 * Passes a null id list, so the query covers all the user's applications in the given role and
	 * status.
	 */
	@Override
	public Page<GroupApplyInfo> getMyApplyInfos(GroupApplyParameter groupApplyParameter,
			GroupCheckStatus groupCheckStatus, GroupApplyRole groupApplyRole, User user) {

		return this.groupInfoDao.selectAllApplysByUser(groupApplyParameter,
				groupCheckStatus, user, groupApplyRole, null);

	}

	/**
	 * Returns false for null or empty input. Allowed for a group admin, or else when
	 * verifyResourceByUser accepts these map ids for the user; that second check runs only for
	 * non-admins. Otherwise it throws 401.
	 */
	@Override
	public Boolean deleteGroupMaps(Integer groupId, List<Integer> mapIds, User user) {
		if ((groupId == null) || (mapIds == null) || (mapIds.size() == 0) || (user == null)) {
			return false;
		}
		if ((!groupInfoDao.checkUserIsAdmin(groupId, user))
				&& (!groupInfoDao.verifyResourceByUser(groupId, user, mapIds, GroupResourceType.MAP))) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_NOT_AUTHORIZED));
		}
		return this.groupInfoDao.deleteGroupMapResources(groupId, mapIds);

	}

	/**
	 * Same rules as deleteGroupMaps, applied to SERVICE resources.
	 */
	@Override
	public Boolean deleteGroupServices(Integer groupId, List<Integer> serviceIds, User user) {
		if ((groupId == null) || (serviceIds == null) || (serviceIds.size() == 0) || (user == null)) {
			return false;
		}
		if ((!groupInfoDao.checkUserIsAdmin(groupId, user))
				&& (!groupInfoDao.verifyResourceByUser(groupId, user, serviceIds, GroupResourceType.SERVICE))) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_NOT_AUTHORIZED));
		}

		return this.groupInfoDao.deleteGroupServiceResources(groupId, serviceIds);
	}

	/**
	 * An empty Page is returned for a null parameter or group id. MAP and SERVICE pick the
	 * admin-module or regular query; DATA uses one query either way; any other type leaves the
	 * page empty. Tags are added per entry for maps and services only, and currentUser is cleared
	 * before the parameter is echoed.
	 */
	@Override
	public Page<GroupResourceEntity> getGroupResources(GroupResourceParameter groupResourceParameter,
			boolean isAdminModule, User user) {
		Page<GroupResourceEntity> groupResources = new Page<GroupResourceEntity>();
		if ((groupResourceParameter == null) || (groupResourceParameter.groupId == null)) {
			return groupResources;
		}
		switch (groupResourceParameter.groupResourceType) {
		case MAP:
			groupResources = getGroupMaps(groupResourceParameter, isAdminModule, user);
			break;
		case SERVICE:
			groupResources = getGroupServices(groupResourceParameter, isAdminModule, user);
			break;
		case DATA:
			groupResources = this.groupInfoDao.selectGroupDatas(groupResourceParameter, user);
			break;
		default:
			break;
		}
		groupResources = groupResources == null ? new Page<GroupResourceEntity>() : groupResources;
		if (groupResources.content != null && groupResources.content.size() > 0) {
			for (GroupResourceEntity resourceEntity : groupResources.content) {
				if (groupResourceParameter.groupResourceType == GroupResourceType.MAP) {
					resourceEntity.tags = tagDao.selectMapTagsById(resourceEntity.resourceId);
				}
				if (groupResourceParameter.groupResourceType == GroupResourceType.SERVICE) {
					resourceEntity.tags = tagDao.selectServiceTagsById(resourceEntity.resourceId);
				}
			}
		}
		groupResourceParameter.currentUser = null;
		groupResources.setSearchParameter(groupResourceParameter);
		return groupResources;
	}

	/**
	 * The admin-module query is chosen by the flag alone; both queries get the same parameter and
	 * user.
	 */
	private Page<GroupResourceEntity> getGroupMaps(GroupResourceParameter groupResourceParameter, boolean isAdminModule,
			User user) {
		Page<GroupResourceEntity> groupMaps = null;
		if (isAdminModule) {
			groupMaps = this.groupInfoDao.selectMapsInAdminModule(groupResourceParameter, user);
		} else {
			groupMaps = this.groupInfoDao.selectGroupMaps(groupResourceParameter, user);
		}
		return groupMaps;
	}

	/**
	 * Same choice as getGroupMaps, for service resources.
	 */
	private Page<GroupResourceEntity> getGroupServices(GroupResourceParameter groupResourceParameter,
			boolean isAdminModule, User user) {
		Page<GroupResourceEntity> groupServices = null;
		if (isAdminModule) {
			groupServices = this.groupInfoDao.selectServicesInAdminModule(groupResourceParameter, user);
		} else {
			groupServices = this.groupInfoDao.selectGroupServices(groupResourceParameter, user);
		}
		return groupServices;
	}

	@Override
	public String selectGroupCreator(Integer groupId) {
		return this.groupInfoDao.selectGroupCreator(groupId);
	}

	/**
	 * With no resourceId, returns every group the user can share into. With a resourceId and a MAP
	 * or SERVICE type, returns the groups for that resource. A null user, a null or other type, or
	 * a resourceId without a type returns null, not an empty list.
	 */
	@Override
	public List<GroupBasicInfo> getSharableGroups(SharableGroupSetting param, User user) {
		List<GroupBasicInfo> sharableGroups = null;
		if (user != null && param.resourceId == null) {
			sharableGroups = iportalPermissionDao.selectSharableGroupByCurrentUser(user);
		}
		if (user != null && param.resourceId != null && param.type != null) {
			switch (param.type) {
			case MAP:
				sharableGroups = iportalPermissionDao.selectSharableGroupByMapId(param.resourceId, user);
				break;
			case SERVICE:
				sharableGroups = iportalPermissionDao.selectSharableGroupByServiceId(param.resourceId, user);
				break;
			default:
				break;
			}
		}
		return sharableGroups;
	}

	/**
	 * The parameter is reassigned locally to the list returned by ListTool.distinctList, so the
	 * caller's variable still refers to its own list.
	 */
	@Override
	public List<String> filterUsersInGroup(List<String> users, Integer groupId) {
		users = ListTool.distinctList(users);
		return this.groupInfoDao.filterUsersInGroup(users, groupId);
	}

	/**
	 * Returns the invitee name of each WAITING invitation in the group among the given users, up
	 * to 10000. There is one entry per matching invitation, so no further merging happens here.
	 */
	@Override
	public List<String> filterUsersAreInviteAndWaiting(List<String> users, Integer groupId) {
		users = ListTool.distinctList(users);
		GroupInviteParameter groupInviteParameter = new GroupInviteParameter();
		groupInviteParameter.pageSize = 10000;
		List<Integer> groupIds = new ArrayList<Integer>();
		groupIds.add(groupId);
		Page<GroupInviteInfo> groupInviteInfos = groupInfoDao.selectGroupInviteInfos(groupInviteParameter, null, null,
				users, groupIds, FeedbackStatus.WAITING);
		List<String> arrangeUsers = new ArrayList<String>();
		if (groupInviteInfos.content != null && groupInviteInfos.content.size() > 0) {
			for (GroupInviteInfo groupInviteInfo : groupInviteInfos.content) {
				arrangeUsers.add(groupInviteInfo.invitee);
			}
		}
		return arrangeUsers;
	}

	/**
	 * True when the applicant has at least one WAITING application in the group within the first
	 * 10000 results.
	 */
	@Override
	public Boolean checkUserApplyGroupIsWaiting(String applicant, Integer groupId) {
		GroupApplyParameter groupApplyParameterTest = new GroupApplyParameter();
		List<String> applicants = new ArrayList<String>();
		applicants.add(applicant);
		List<Integer> groupIds = new ArrayList<Integer>();
		groupIds.add(groupId);
		groupApplyParameterTest.pageSize = 10000;
		Page<GroupApplyInfo> waitingApplies = groupInfoDao.selectGroupApplyInfos(groupApplyParameterTest, null,
				applicants, null, groupIds, GroupCheckStatus.WAITING);
		return (waitingApplies != null) && (waitingApplies.content != null) && (waitingApplies.content.size() > 0);
	}

	/**
	 * Returns false for a null group id, a null user or an empty user name before querying the
	 * DAO.
	 */
	@Override
	public Boolean checkUserIsAdmin(Integer groupId, User user) {
		if ((groupId == null) || (user == null) || (StringUtils.isEmpty(user.name))) {
			return false;
		}
		return this.groupInfoDao.checkUserIsAdmin(groupId, user);
	}

	/**
	 * Returns the icon field of the group record loaded by id.
	 */
	@Override
	public String getGroupIconById(Integer groupId) {
		GroupBasicInfo groupBasicInfo = this.groupInfoDao.selectGroupInfoById(groupId);
		return groupBasicInfo.icon;
	}

}

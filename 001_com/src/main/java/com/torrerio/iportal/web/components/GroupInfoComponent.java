/*
 * Declares group management. It covers creating, updating, deleting and enabling groups, paged
 * searches for users and admins, invitations and join requests with their feedback or check
 * status, members, and shared map and service resources. It also has permission and membership
 * checks. Many operations take the acting User alongside their other arguments.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupApplyRole;
import com.torrerio.iportal.web.commontypes.GroupApplySetting;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupFeedbackSetting;
import com.torrerio.iportal.web.commontypes.GroupInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteRole;
import com.torrerio.iportal.web.commontypes.GroupInviteSetting;
import com.torrerio.iportal.web.commontypes.GroupMember;
import com.torrerio.iportal.web.commontypes.GroupMemberParameter;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.SharableGroupSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

public interface GroupInfoComponent {

	/**
	 * Boolean results in this interface are boxed, so a caller that uses one directly in a
	 * condition throws NullPointerException if an implementation returns null.
	 */
	Boolean addGroup(GroupBasicInfo groupInfo);

	Boolean verifyGroupName(String groupTitle);

	String selectGroupCreator(Integer groupId);

	/**
	 * updateGroup and updateGroupByAdmin have identical signatures, so the types do not
	 * distinguish which path a caller takes.
	 */
	Boolean updateGroup(GroupBasicInfo groupBasicInfo, User currentUser);
	
	Boolean updateGroupByAdmin(GroupBasicInfo groupBasicInfo, User currentUser);

	Boolean deleteGroups(List<Integer> ids, User currentUser);

	Boolean updateGroupStatus(List<Integer> groupIds, Boolean enable);

	Page<GroupBasicInfo> getGroupInfo(GroupSearchParameter searchParameter);

	GroupInfo getGroupInfoById(Integer id, boolean isSet, User currentUser);

	Boolean checkUserIsInGroup(Integer groupId, User currentUser);

	String getGroupIconById(Integer groupId);

	Boolean addGroupInviteInfo(GroupInviteSetting inviteSetting, User currentUser);

	Boolean updateMyInviteStatus(GroupFeedbackSetting groupFeedbackSetting, User currentUser);

	/**
	 * Sorting is passed as the two strings sortType and sortBy rather than as enums, so their
	 * allowed values are not checked at compile time; getGroupApplyInfos follows the same pattern.
	 */
	Page<GroupInviteInfo> getGroupInviteInfos(GroupInviteParameter inviteInfoParameter, GroupInviteInfo.FeedbackStatus feedbackStatus,
			Integer groupId, String sortType, String sortBy, User currentUser);

	Page<GroupInviteInfo> getUserInviteInfos(GroupInviteParameter inviteInfoParameter, GroupInviteInfo.FeedbackStatus feedbackStatus,
			GroupInviteRole groupInviteRole, User currentUser);

	/**
	 * Deleting invitations takes four filter lists: group ids, users, inviters and record ids.
	 * deleteGroupApplyinfo mirrors this for join requests, with checkPersons in place of inviters.
	 */
	Boolean deleteGroupInviteInfo(List<Integer> groupIds, List<String> users, List<String> inviters, List<Integer> ids);

	Boolean addGroupApplyInfo(GroupApplySetting groupApplySetting);
	
	Boolean updateCheckStatus(GroupCheckSetting groupCheckSetting);

	Page<GroupApplyInfo> getGroupApplyInfos(GroupApplyParameter groupApplyParameter,
			GroupCheckSetting.GroupCheckStatus groupCheckStatus, Integer groupId, String sortType, String sortBy, User currentUser);

	Page<GroupApplyInfo> getMyApplyInfos(GroupApplyParameter groupApplyParameter, GroupCheckSetting.GroupCheckStatus groupCheckStatus,
			GroupApplyRole groupApplyRole, User currentUser);

	Boolean deleteGroupApplyinfo(List<Integer> groupIds, List<String> userNames, List<String> checkPersons, List<Integer> ids);

	Boolean deleteGroupMembers(Integer groupId, List<String> users, User currentUser);

	GroupMember getGroupMemberInfo(Integer groupId, Integer userId, User currentUser);

	Page<GroupMember> getGroupMembers(GroupMemberParameter searchParameter);

	Boolean deleteGroupMaps(Integer groupId, List<Integer> mapIds, User currentUser);

	Boolean deleteGroupServices(Integer groupId, List<Integer> serviceIds, User currentUser);

	Page<GroupResourceEntity> getGroupResources(GroupResourceParameter searchParameter, boolean isSet, User currentUser);

	List<GroupBasicInfo> getSharableGroups(SharableGroupSetting sharablegroupSetting, User currentUser);

	/**
	 * The admin search takes the same GroupSearchParameter as getGroupInfo.
	 */
	Page<GroupBasicInfo> selectGroupInfosByAdmin(GroupSearchParameter searchParameter);

	Boolean checkUserIsAdmin(Integer groupId, User user);

	/**
	 * Both filters take a list of user names for one group and return a list of names.
	 */
	List<String> filterUsersInGroup(List<String> userNames, Integer groupId);

	List<String> filterUsersAreInviteAndWaiting(List<String> userNames, Integer groupId);

	Boolean checkUserApplyGroupIsWaiting(String userName, Integer groupId);

	/**
	 * These checks take a list of names, so one call covers several users, whereas
	 * checkUserIsAdmin takes a single User.
	 */
	Boolean checkUserIsGroupAdmin(Integer groupId, List<String> userName, User currentUser);

	Boolean checkUserIsGroupMember(Integer groupId, List<String> userName, User currentUser);
}

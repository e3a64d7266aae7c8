package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupApplyRole;
import com.torrerio.iportal.web.commontypes.GroupApplySetting;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupFeedbackSetting;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteRole;
import com.torrerio.iportal.web.commontypes.GroupInviteSetting;
import com.torrerio.iportal.web.commontypes.GroupMember;
import com.torrerio.iportal.web.commontypes.GroupMemberParameter;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.commontypes.GroupRole;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

/**
 * 用户组Dao
 */
public interface GroupInfoDao {
    /**
     * 插入用户组基础信息，返回插入后的groupId
     * @param group 用户组信息
     * @return groupId
     */
    public Integer insertGroupInfo(GroupBasicInfo group);

    /**
     * 向用户组中添加成员并设置其角色
     * @param member 用户组成员信息
     * @return 1,成员添加成功 0，成员已经存在
     * */
    public Integer insertGroupMember(GroupMember member);

    /**
     * 根据id更新用户组基础信息，用户组id必写
     * @param group 用户组信息
     * @return 是否更新成功
     */
    public Boolean updateGroupInfo(GroupBasicInfo group);

    /**
     * 批量删除groupId对应的用户组，直接删除用户组基础信息，不级联删除其他信息
     * @param groupIdList groupId集合
     * @return 是否删除成功
     */
    public Boolean deleteGroups(List<Integer> groupIdList);

    /**
     * 更新用户组的状态，冻结或解冻，向用户发送消息的过程需在前端口实现
     * @param groupIds 用户组id集合
     * @param newStatus 用户组的状态
     * @return 是否更新成功
     */
    public Boolean updateGroupStatus(List<Integer> groupIds,Boolean newStatus);

    /**
     * 查询用户组的基础信息，根据用户且根据user实现权限控制，此处user中的userName必须设置
     * @return 返回符合条件的用户组基础信息的分页结果
     */
    public Page<GroupBasicInfo> selectGroupInfo(GroupSearchParameter searchParameter);

    /**
     * select user's GroupInfo in module {UserGroup in admin}
     * @param searchParameter
     * @return
     */
    public Page<GroupBasicInfo> selectGroupInfosByAdmin(GroupSearchParameter searchParameter);

    /**
     * 根据用户组id查询具体信息，用户组id必填
     * @param groupId 用户组id
     * @return 用户组基础信息
     */
    public GroupBasicInfo selectGroupInfoById(Integer groupId);

    /**
     * 校验user是不是group的管理员
     * @param groupId 用户组id
     * @param user 用户
     * @return true 为管理员，false不是
     */
    public Boolean checkUserIsAdmin(Integer groupId, User user);

    /**
     * 校验user是不是group中的成员
     * @param groupId 用户组id
     * @param user 用户
     * @return ture ,在组内，false不在组内
     */
    public Boolean checkUserIsInGroup(Integer groupId,User user);

    /**
     * 根据用户验证user是否拥有指定的某些type的resourceId的权限
     * @param groupId 用户组id
     * @param user 用户
     * @param resourceId 资源的id
     * @param groupResourceType 资源的类型
     * @return if user has all of the resourceId's  authority return true ,else return false;
     */
    public Boolean verifyResourceByUser(Integer groupId, User user, List<Integer> resourceId, GroupResourceEntity.GroupResourceType groupResourceType);

    /**
     * 根据用户非超级用户查询一定数量的用户组的Map资源
     * @param parameter 查询参数
     * @param user      用户
     * @return
     */
    public Page<GroupResourceEntity> selectGroupMaps(GroupResourceParameter parameter, User user);

    /**
     * 根据用户非超级用户查询一定数量的用户组的Service资源
     * @param parameter 查询参数
     * @param user      用户
     * @return
     */
    public Page<GroupResourceEntity> selectGroupServices(GroupResourceParameter parameter, User user);

    /**
     * 查询一定数量的共享给用户组的数据，只有组员可见
     * @param parameter 查询参数
     * @param user      用户
     * @return
     */
    public Page<GroupResourceEntity> selectGroupDatas(GroupResourceParameter parameter, User user);

    /**
     * 根据用户超级用户查询一定数量的用户组的Maps资源
     * @param parameter
     * @param user
     * @return
     */
    public Page<GroupResourceEntity> selectMapsInAdminModule(GroupResourceParameter parameter, User user);

    /**
     * 根据用户超级用户查询一定数量的用户组的Services资源
     * @param parameter
     * @param user
     * @return
     */
    public Page<GroupResourceEntity> selectServicesInAdminModule(GroupResourceParameter parameter, User user);

    /**
     * 主动邀请用户组成员，先存储邀请信息，待被邀请人反馈之后，才可加入用户组
     * @param setting
     * @param currentName
     * @return
     */
    public Boolean insertGroupInviteInfo(GroupInviteSetting setting, String currentName);

    /**
     * 修改被邀请人的反馈
     * @param setting
     * @param user
     * @return
     */
    public Boolean updateMyInviteStatus(GroupFeedbackSetting setting, User user);

    /**
     * Paged invite records filtered by the id and name lists and by feedback status; the list
     * parameters narrow the result by group ids, invitee names, inviter names and invite ids in
     * that order.
     */
    Page<GroupInviteInfo> selectGroupInviteInfos(GroupInviteParameter parameter, List<Integer> allGroupIds, List<String> others,
                                                 List<String> others1, List<Integer> groupIds, GroupInviteInfo.FeedbackStatus status);

    /**
     * Paged invites that involve the given user, seen from the side given by role, filtered by
     * feedback status.
     */
    Page<GroupInviteInfo> selectAllInvitesByUser(GroupInviteParameter parameter, GroupInviteInfo.FeedbackStatus status,
                                                 GroupInviteRole role, User user);

    /**
     * Deletes invite records matching the given invite ids, invitee names, inviter names and group
     * ids; the first list holds invite record ids despite its name.
     */
    Boolean deleteGroupInviteInfo(List<Integer> isEmpty, List<String> userNameList, List<String> inviteNameList, List<Integer> groupIds);

    /**
     * 普通用户申请加入用户组
     * @param applySetting
     * @return
     */
    public Boolean insertGroupApplyInfo(GroupApplySetting applySetting);

    /**
     * 管理员处理申请信息
     * @param checkSetting
     * @return
     */
    public Boolean updateCheckStatus(GroupCheckSetting checkSetting);

    /**
     * Paged join applications filtered by group ids, user names, applicant names, application ids
     * and check status.
     */
    Page<GroupApplyInfo> selectGroupApplyInfos(GroupApplyParameter applyParameter, List<Integer> groupIdList,
                                                 List<String> userNameList, List<String> applyNameList, List<Integer> appIds,
                                                 GroupCheckSetting.GroupCheckStatus status);

    /**
     * Paged applications that involve the given user in the given role; ownedGroups limits which
     * groups' applications an administrator sees.
     */
    Page<GroupApplyInfo> selectAllApplysByUser(GroupApplyParameter applyParameter, GroupCheckSetting.GroupCheckStatus status,
                                               User user, GroupApplyRole role, List<Integer> ownedGroups);

    /**
     * Deletes join applications matching the given application ids, user names, applicant names
     * and group ids.
     */
    Boolean deleteGroupApplyinfo(List<Integer> appIds, List<String> userNameList, List<String> applyNameList,
                                 List<Integer> groupIds);

    /**
     * 将userIds指定的用户设定为group的指定角色
     * @param groupId
     * @param userIds
     * @param role
     * @return
     */
    public Boolean updateGroupAdmins(Integer groupId, List<Integer> userIds, GroupRole role);

    /**
     * tranfer the group creator to one member of the group
     * @param groupId int
     * @param appointName String
     * @return Boolean
     */
    public Boolean updateGroupCreator(Integer groupId, String appointName);

    /**
     * query the group creator
     * @param groupId int
     * @return String
     */
    public String selectGroupCreator(Integer groupId);

    /**
     * delete group's members by userName
     * @param groupId int
     * @param userNameList List<String>
     * @return boolean
     */
    public Boolean deleteGroupMembers(Integer groupId,List<String> userNameList);

    /**
     * delete group's members by ids
     * @param ids List<Integer>
     * @return boolean
     */
    public Boolean deleteGroupMembers(List<Integer> ids);

    /**
     * query user's info in group
     * @param groupId int
     * @param userId int
     * @return GroupMember
     */
    GroupMember selectGroupMemberInfo(Integer groupId, Integer userId);

    /**
     * query group's members with limit
     * @param memberParameter GroupMemberParameter
     * @return Page<GroupMember>
     */
    Page<GroupMember> selectGroupMembers(GroupMemberParameter memberParameter);

    /**
     * delete user's map-resource in dependent group
     * @param groupId Integer
     * @param userNameList  List<String>
     * @return Boolean
     */
    public Boolean deleteGroupMapResourcesByUser(Integer groupId, List<String> userNameList);

    /**
     * delete user's service-resource in dependent group
     * @param groupId Integer
     * @param userNameList List<String>
     * @return Boolean
     */
    public Boolean deleteGroupServiceResourcesByUser(Integer groupId ,List<String> userNameList);

    /**
     * delete all resources(map and service) in the groups
     * @param groupId List<Integer>
     * @return Boolean
     */
    public Boolean deleteGroupAllResources(List<Integer> groupId);

    /**
     * delete group maps
     * @param groupId Integer
     * @param ids List<Integer>
     * @return Boolean
     */
    public Boolean deleteGroupMapResources(Integer groupId, List<Integer> ids);

    /**
     * delete group services
     * @param groupId Integer
     * @param ids List<Integer>
     * @return Boolean
     */
    public Boolean deleteGroupServiceResources(Integer groupId, List<Integer> ids);

    /**
     * verify the group name
     * @param name String
     * @return Boolean
     */
    public Boolean verifyGroupName(String name);

    /**
     * verify the user is creator of the group(s)
     * @param groupIds List<Integer>
     * @param user User
     * @return Boolean
     */
    public Boolean checkUserIsCreator(List<Integer> groupIds,User user);

    /**
     * filter the same user in group
     * @param groupId Integer
     * @param users List<String>
     * @return List<String>
     */
    public List<String> filterUsersInGroup(List<String> users, Integer groupId);

    /**
     * query all groupIds for where dr = 0
     * @param isAdmin Boolean
     * @param user User
     * @return List<Integer>
     */
    public List<Integer> selectGroupIdsByUser(Boolean isAdmin,User user);

    /**
     * query one group's related userNames-list
     * @param groupId Integer
     * @return
     */
    public List<String> getUserNames(Integer groupId);

    /**
     * select one group's admins
     * @param groupId Integer
     * @return
     */
    public List<String> selectGroupAdminsByGroupId(Integer groupId);
}

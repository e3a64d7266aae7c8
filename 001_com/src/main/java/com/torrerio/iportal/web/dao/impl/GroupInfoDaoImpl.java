/*
 * Data access for user groups, their members, invitations, join applications, and the map, service
 * and data resources bound to groups, all run as named MyBatis statements through one injected
 * SqlSession. Most methods check their arguments, build a HashMap keyed by the shared constants,
 * run one statement, and turn the affected-row count into a Boolean. Paged reads set content,
 * currentPage, pageSize and total from a separate count statement, then call calculateTotalPage
 * last. Resource listings call checkUserIsInGroup first, so members see the group's own resources
 * while other callers get public resources or an empty list. Keyword searches run their queries
 * between DaoTool.buildKeyword and DaoTool.restoreKeyword.
 */
package com.torrerio.iportal.web.dao.impl;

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
import com.torrerio.iportal.web.dao.GroupInfoDao;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 用户组信息的表操作实现类
 */
@Repository("groupInfoDao")
public class GroupInfoDaoImpl implements GroupInfoDao {
    /**
     * The one SqlSession that Spring injects, shared by every method here. All statement ids are
     * in the GroupInfo namespace except the per-service map lookup, which is in ServiceInfo.
     */
    @Autowired
    public SqlSession session;

    /**
     * 用于SqlMap中参数名的写法统一
     */
    private static final String groupIdsKey = "groupIds";
    /**
     * groupIdKey and userNameKey are the pair that buildGroupUserParams writes, so the membership
     * and admin checks send the same parameter names that the invite, apply and resource methods
     * put in by hand.
     */
    private static final String groupIdKey = "groupId";
    private static final String userNameKey = "userName";
    private static final String feedbackStatusKey = "feedbackStatus";
    private static final String idsKey = "ids";
    private static final String currentPageKey = "currentPage";
    private static final String pageSizeKey = "pageSize";
    private static final String orderByKey = "orderBy";
    private static final String orderTypeKey = "orderType";
    /**
     * checkStatusKey holds the enum GroupCheckStatus.WAITING in insertGroupApplyInfo but the plain
     * string WAITING in getUserNames, so statements reading this key get both forms.
     */
    private static final String checkStatusKey = "checkStatus";
    private static final String userNamesKey = "userNames";

    /**
     * 添加用户组信息
     *
     * @param groupInfo 用户组信息
     * @return 用户组sql表中主键id
     */
    @Override
    public Integer insertGroupInfo(GroupBasicInfo groupInfo) {
        // The id comes from groupInfo after the insert. It is the new key only if the
        // GroupInfo.insertGroupInfo statement writes the generated key back into that field;
        // otherwise it is whatever id held before the call.
        session.insert("GroupInfo.insertGroupInfo", groupInfo);
        return groupInfo.id;
    }

    /**
     * 添加用户组成员
     *
     * @param groupMember 用户组成员信息
     * @return 用户组成员sql表中主键id
     */
    @Override
    public Integer insertGroupMember(GroupMember groupMember) {
        // As in insertGroupInfo, the returned id is read back from the groupMember object after
        // the insert, not from the insert's row count.
        session.insert("GroupInfo.insertGroupMember", groupMember);
        return groupMember.id;
    }

    /**
     * 更新用户组信息
     *
     * @param groupInfo 用户组信息
     * @return true代表更新成功，反之更新失败
     */
    @Override
    public Boolean updateGroupInfo(GroupBasicInfo groupInfo) {
        // The statement is expected to touch exactly one row. A count of 0 (no such group) or of 2
        // or more both return false.
        int result = session.update("GroupInfo.updateGroupInfo", groupInfo);
        //需要更新的行只有一行，其他情况则未成功
        return result == 1;
    }

    /**
     * 批量删除用户组信息
     *
     * @param groupIds 用户组id集合
     * @return true代表删除成功，反之删除失败
     */
    @Override
    public Boolean deleteGroups(List<Integer> groupIds) {
        int result = 0;
        // A null or empty list returns false before any SQL runs, so an empty id list never
        // reaches the delete statement.
        if (groupIds == null || groupIds.size() == 0) {
            return false;
        }
        Map<String, Object> deleteParams = new HashMap<String, Object>();
        deleteParams.put(groupIdsKey, groupIds);
        result = session.delete("GroupInfo.deleteGroupsByGroupIds", deleteParams);
        // Any positive count means success, so deleting 2 of 3 requested ids still returns true.
        return result > 0;
    }

    /**
     * 批量启用/禁用用户组
     *
     * @param groupIds  用户组id集合
     * @param isEnabled 是否启用
     * @return true代表启用/禁用操作成功，反之启用/禁用操作失败
     */
    @Override
    public Boolean updateGroupStatus(List<Integer> groupIds, Boolean isEnabled) {
        int result = 0;
        // Only null is rejected here. An empty groupIds list is passed on to the statement, and a
        // zero row count then gives false.
        if (groupIds == null || isEnabled == null) {
            return false;
        }
        Map<String, Object> updateParams = new HashMap<String, Object>();
        updateParams.put(groupIdsKey, groupIds);
        // isEnabled is an inline key rather than a shared constant; selectGroupIdsByUser uses the
        // same literal name.
        updateParams.put("isEnabled", isEnabled);
        result = session.update("GroupInfo.updateGroupStatus", updateParams);
        return result > 0;
    }

    /**
     * 获取用户组信息列表
     *
     * @param searchParameter 搜索的参数
     * @return 用户组信息列表
     */
    @Override
    public Page<GroupBasicInfo> selectGroupInfo(GroupSearchParameter searchParameter) {
        // buildKeyword runs on the keywords before both the list and the count query, so the two
        // use the same search terms. restoreKeyword is then called on them after the count.
        DaoTool.buildKeyword(searchParameter.keywords);
        List<GroupBasicInfo> content = session.selectList("GroupInfo.selectGroupInfos", searchParameter);
        Page<GroupBasicInfo> groupInfosPage = new Page<>();
        groupInfosPage.content = content;
        // currentPage and pageSize are copied from the request. total comes from a separate count
        // statement with the same parameter object, and calculateTotalPage must run after total is
        // set.
        groupInfosPage.currentPage = searchParameter.currentPage;
        groupInfosPage.pageSize = searchParameter.pageSize;
        groupInfosPage.total = session.selectOne("GroupInfo.selectGroupInfosCount", searchParameter);
        groupInfosPage.calculateTotalPage();
        DaoTool.restoreKeyword(searchParameter.keywords);
        return groupInfosPage;
    }

    /**
     * 获取用户组信息列表（管理员获取所有用户组时使用）
     *
     * @param searchParameter 搜索的参数
     * @return 用户组信息列表
     */
    @Override
    public Page<GroupBasicInfo> selectGroupInfosByAdmin(GroupSearchParameter searchParameter) {
        // Unlike selectGroupInfo, the keywords go to the admin statements without the DaoTool
        // build and restore step.
        List<GroupBasicInfo> content = session.selectList("GroupInfo.selectGroupInfosByAdmin", searchParameter);
        Page<GroupBasicInfo> groupInfosPage = new Page<>();
        groupInfosPage.content = content;
        groupInfosPage.currentPage = searchParameter.currentPage;
        groupInfosPage.pageSize = searchParameter.pageSize;
        groupInfosPage.total = session.selectOne("GroupInfo.selectGroupInfosByAdminCount", searchParameter);
        groupInfosPage.calculateTotalPage();
        return groupInfosPage;
    }

    /**
     * 获取用户组信息
     *
     * @param groupId 用户组id
     * @return 用户组信息
     */
    @Override
    public GroupBasicInfo selectGroupInfoById(Integer groupId) {
        // A null groupId returns null without a query. MyBatis selectOne also gives null when no
        // row matches, so callers get null in both cases.
        GroupBasicInfo groupInfo = null;
        if (groupId != null) {
            groupInfo = session.selectOne("GroupInfo.selectGroupInfoById", groupId);
        }
        return groupInfo;
    }

    /**
     * 获取用户组成员列表
     *
     * @param searchParameter 搜索的参数
     * @return 用户组成员列表
     */
    @Override
    public Page<GroupMember> selectGroupMembers(GroupMemberParameter searchParameter) {
        Page<GroupMember> groupMembersPage = new Page<>();
        // With a null parameter the page keeps its defaults and calculateTotalPage still runs, so
        // callers get a page object rather than null.
        if (searchParameter != null) {
            groupMembersPage.content = session.selectList("GroupInfo.selectGroupMembersById", searchParameter);
            groupMembersPage.currentPage = searchParameter.currentPage;
            groupMembersPage.pageSize = searchParameter.pageSize;
            groupMembersPage.total = session.selectOne("GroupInfo.selectGroupMembersCount", searchParameter);
        }
        groupMembersPage.calculateTotalPage();
        return groupMembersPage;
    }

    /**
     * 获取用户组地图信息列表
     *
     * @param searchParameter 搜索的参数
     * @param user            用户对象
     * @return 用户组地图信息列表
     */
    @Override
    public Page<GroupResourceEntity> selectGroupMaps(GroupResourceParameter searchParameter, User user) {
        // The keywords are built before the membership check, so both branches query with the same
        // prepared keywords.
        DaoTool.buildKeyword(searchParameter.keywords);
        Page<GroupResourceEntity> groupMapsPage = new Page<>();
        List<GroupResourceEntity> groupResourceEntities = null;
        // Members get the group's full map list. Anyone else, including a null user
        // (checkUserIsInGroup returns false for it), gets only maps restricted by the public map
        // id list.
        if (!checkUserIsInGroup(searchParameter.groupId, user)) {
            // The public id list is written onto the caller's searchParameter, so it stays set on
            // that object after this method returns.
            searchParameter.resourceIds = selectPublicMapIds();
            groupResourceEntities = session.selectList("GroupInfo.selectGroupPublicMaps", searchParameter);
            // total is set here, before fillPage, because fillPage fills only content, currentPage
            // and pageSize and then computes the page count from whatever total already holds.
            groupMapsPage.total = session.selectOne("GroupInfo.selectGroupPublicMapsCount", searchParameter);
        } else {
            groupResourceEntities = session.selectList("GroupInfo.selectGroupMaps", searchParameter);
            groupMapsPage.total = session.selectOne("GroupInfo.selectGroupMapsCount", searchParameter);
        }
        //填充页面对象
        groupMapsPage = fillPage(groupMapsPage, searchParameter, groupResourceEntities);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return groupMapsPage;
    }

    /**
     * Data resources are listed only for group members. A non-member gets an empty content list
     * with total left at the Page default, and the keyword build and restore are skipped on that
     * path because no query runs.
     */
    @Override
    public Page<GroupResourceEntity> selectGroupDatas(GroupResourceParameter searchParameter, User user) {
        Page<GroupResourceEntity> groupDatasPage = new Page<>();
        if (!checkUserIsInGroup(searchParameter.groupId, user)) {
            return fillPage(groupDatasPage, searchParameter, new ArrayList<GroupResourceEntity>());
        }
        DaoTool.buildKeyword(searchParameter.keywords);
        // On the member path the list and count queries share the built keywords; fillPage is
        // called only after total is assigned, for the same reason as in selectGroupMaps.
        List<GroupResourceEntity> groupDatas = session.selectList("GroupInfo.selectGroupDatas", searchParameter);
        groupDatasPage.total = session.selectOne("GroupInfo.selectGroupDatasCount", searchParameter);
        groupDatasPage = fillPage(groupDatasPage, searchParameter, groupDatas);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return groupDatasPage;
    }

    /**
     * 填充group对象page信息
     *
     * @param groupMapsPage       需要被填充的对象（不能为空，否则会抛出空指针异常）
     * @param searchParameter     查找参数
     * @param groupResourceEntity 资源信息结果列表
     * @return 填充后的page对象
     */
    private Page<GroupResourceEntity> fillPage(Page<GroupResourceEntity> groupMapsPage, GroupResourceParameter searchParameter, List<GroupResourceEntity> groupResourceEntity) {
        // Overwrites content, currentPage and pageSize but never total, so each caller sets total
        // first for calculateTotalPage to be right. The same object passed in is returned.
        groupMapsPage.content = groupResourceEntity;
        groupMapsPage.currentPage = searchParameter.currentPage;
        groupMapsPage.pageSize = searchParameter.pageSize;
        groupMapsPage.calculateTotalPage();
        return groupMapsPage;
    }

    /**
     * 获取用户组服务信息列表
     *
     * @param searchParameter 搜索的参数
     * @param user            用户对象
     * @return 用户组服务信息列表
     */
    @Override
    public Page<GroupResourceEntity> selectGroupServices(GroupResourceParameter searchParameter, User user) {
        DaoTool.buildKeyword(searchParameter.keywords);
        Page<GroupResourceEntity> groupServicesPage = new Page<>();
        List<GroupResourceEntity> groupResourceEntity = null;
        // The non-member branch follows selectGroupMaps, but it limits results to the public
        // service id list and fetches each service's maps inline instead of through
        // loadServicePage.
        if (!checkUserIsInGroup(searchParameter.groupId, user)) {
            searchParameter.resourceIds = selectPublicServiceIds();
            groupResourceEntity = session.selectList("GroupInfo.selectGroupPublicServices", searchParameter);
            if (groupResourceEntity != null) {
                // Each service gets its map list from a separate ServiceInfo query keyed by
                // resourceId, so a page of n services runs n extra selects.
                for (GroupResourceEntity entity : groupResourceEntity) {
                    entity.mapInfos = session.selectList("ServiceInfo.selectMapInfosByServiceId", entity.resourceId);
                }
            }
            groupServicesPage.total = session.selectOne("GroupInfo.selectGroupPublicServicesCount", searchParameter);
        } else {
            groupResourceEntity = session.selectList("GroupInfo.selectGroupServices", searchParameter);
            // loadServicePage returns a new Page that holds only total, plus the mapInfos attached
            // to the entities. The empty page created above is dropped, and fillPage then adds
            // content and the paging fields.
            groupServicesPage = loadServicePage(searchParameter, groupResourceEntity);
        }
        //填充页面对象
        groupServicesPage = fillPage(groupServicesPage, searchParameter, groupResourceEntity);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return groupServicesPage;
    }

    /**
     * 获取用户组管理员的地图资源信息列表
     *
     * @param searchParameter 搜索的参数
     * @param user            用户对象
     * @return 用户组地图信息列表
     */
    @Override
    public Page<GroupResourceEntity> selectMapsInAdminModule(GroupResourceParameter searchParameter, User user) {
        DaoTool.buildKeyword(searchParameter.keywords);
        Page<GroupResourceEntity> groupMapsPage = new Page<>();
        List<GroupResourceEntity> groupResourceEntity = null;
        // This admin listing skips the membership check and queries the group's maps whenever a
        // user is given. With a null user, content stays null and total keeps its default.
        if (user != null) {
            groupResourceEntity = session.selectList("GroupInfo.selectGroupMaps", searchParameter);
            groupMapsPage.total = session.selectOne("GroupInfo.selectGroupMapsCount", searchParameter);
        }
        //填充页面对象
        groupMapsPage = fillPage(groupMapsPage, searchParameter, groupResourceEntity);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return groupMapsPage;
    }

    /**
     * 加载列表中服务：加载每个服务的mapInfos
     *
     * @param searchParameter 查询参数
     * @param groupResourceEntity  服务列表
     * @return 服务page
     */
    private Page<GroupResourceEntity> loadServicePage(GroupResourceParameter searchParameter, List<GroupResourceEntity> groupResourceEntity) {
        // Builds a fresh page instead of filling one passed in, so both callers must assign its
        // result and then pass it to fillPage for content.
        Page<GroupResourceEntity> groupServicesPage = new Page<>();
        if (groupResourceEntity != null) {
            for (GroupResourceEntity entity : groupResourceEntity) {
                entity.mapInfos = session.selectList("ServiceInfo.selectMapInfosByServiceId", entity.resourceId);
            }
        }
        // The count uses the same searchParameter as the caller's list query, so its filters match
        // the listed rows.
        groupServicesPage.total = session.selectOne("GroupInfo.selectGroupServicesCount", searchParameter);
        return groupServicesPage;
    }

    /**
     * 获取用户组管理员的服务信息列表
     *
     * @param searchParameter 搜索的参数
     * @param user            用户对象
     * @return 用户组服务信息列表
     */
    @Override
    public Page<GroupResourceEntity> selectServicesInAdminModule(GroupResourceParameter searchParameter, User user) {
        DaoTool.buildKeyword(searchParameter.keywords);
        Page<GroupResourceEntity> groupServicesPage = new Page<>();
        List<GroupResourceEntity> groupResourceEntity = null;
        // Same user-only guard as selectMapsInAdminModule. With a null user loadServicePage is not
        // called, and the page ends with null content and the default total.
        if (user != null) {
            groupResourceEntity = session.selectList("GroupInfo.selectGroupServices", searchParameter);
            groupServicesPage = loadServicePage(searchParameter, groupResourceEntity);
        }
        //填充页面对象
        groupServicesPage = fillPage(groupServicesPage, searchParameter, groupResourceEntity);
        DaoTool.restoreKeyword(searchParameter.keywords);
        return groupServicesPage;
    }

    /**
     * 验证资源的创建者是否为用户名
     *
     * @param groupId      用户组id
     * @param user         用户对象
     * @param resourceIds  资源id集合
     * @param resourceType 资源类型
     * @return true代表资源的创建者确实为用户名，反之资源的创建者并不是该用户
     */
    @Override
    public Boolean verifyResourceByUser(Integer groupId, User user, List<Integer> resourceIds, GroupResourceEntity.GroupResourceType resourceType) {
        Map<String, Object> params = new HashMap<>();
        params.put(groupIdKey, groupId);
        // user must not be null here, because its name goes straight into the parameter map.
        params.put(userNameKey, user.name);
        params.put("resourceIds", resourceIds);
        int result = 0;
        // Only MAP and SERVICE run a query. Any other resourceType, or null, leaves result at 0
        // and returns false.
        if (resourceType == GroupResourceEntity.GroupResourceType.MAP) {
            result = session.selectOne("GroupInfo.verifyMapByUser", params);
        }
        if (resourceType == GroupResourceEntity.GroupResourceType.SERVICE) {
            result = session.selectOne("GroupInfo.verifyServiceByUser", params);
        }
        // Any count above zero returns true. For example, a count of 1 for three resourceIds still
        // gives true.
        return result > 0;
    }

    /**
     * 发送邀请信息
     *
     * @param setting 邀请的信息
     * @param inviter 邀请者
     * @return 邀请是否成功
     */
    @Override
    public Boolean insertGroupInviteInfo(GroupInviteSetting setting, String inviter) {
        // A missing setting, group id or inviter returns false before inviteNames is read.
        if (setting == null || setting.groupId == null || StringUtils.isEmpty(inviter)) {
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("inviter", inviter);
        // inviteTime is epoch milliseconds from the server clock, the same unit used for
        // feedbackTime, applyTime, checkTime and the group update times below.
        params.put("inviteTime", System.currentTimeMillis());
        params.put(groupIdKey, setting.groupId);
        params.put("invitees", setting.inviteNames);
        params.put("inviteReason", setting.inviteReason);
        params.put(feedbackStatusKey, GroupInviteInfo.FeedbackStatus.WAITING);
        int insertResults = session.insert("GroupInfo.insertGroupInviteInfo", params);
        // One insert call carries all invitees, and success means the inserted row count equals
        // the number of names. Three names and three rows gives true; three names and two rows
        // gives false. setting.inviteNames is read here, so it must not be null.
        return insertResults == setting.inviteNames.size();
    }

    /**
     * 更新我的邀请信息
     *
     * @param setting 更新的结果
     * @param user    被邀请的用户
     * @return true代表更新操作成功，反之更新失败
     */
    @Override
    public Boolean updateMyInviteStatus(GroupFeedbackSetting setting, User user) {
        if (setting == null || setting.feedbackStatus == null || user == null) {
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // ids picks which invites change, and the user's name goes in as invitee beside them in
        // the same map.
        params.put(idsKey, setting.ids);
        params.put("feedbackInfo", setting.feedbackInfo);
        params.put(feedbackStatusKey, setting.feedbackStatus);
        params.put("feedbackTime", System.currentTimeMillis());
        params.put("invitee", user.name);
        // The update's row count is not read. The method returns true once the statement has run,
        // even if no invite matched.
        session.update("GroupInfo.updateGroupInviteInfo", params);
        return true;
    }

    /**
     * 获取最新用户邀请信息
     *
     * @param searchParameter 搜索的参数
     * @param ids             邀请id集合
     * @param inviters        邀请者集合
     * @param invitees        被邀请的用户集合
     * @param groupIds        用户组id集合
     * @param status          反馈状态
     * @return 邀请信息列表
     */
    @Override
    public Page<GroupInviteInfo> selectGroupInviteInfos(GroupInviteParameter searchParameter,
                                                        List<Integer> ids,
                                                        List<String> inviters,
                                                        List<String> invitees,
                                                        List<Integer> groupIds,
                                                        com.torrerio.iportal.web.commontypes.GroupInviteInfo.FeedbackStatus status) {
        Page<GroupInviteInfo> groupInviteInfoPage = new Page<>();
        // A null searchParameter is replaced by a default object, so the paging keys below can be
        // read without a null check.
        if (searchParameter == null) {
            searchParameter = new GroupInviteParameter();
        }
        Map<String, Object> params = new HashMap<String, Object>();

        // Each filter is added only when it is non-empty. An absent key leaves that filter out of
        // the map entirely instead of passing an empty list or null.
        if (ids != null && ids.size() > 0) {
            params.put(idsKey, ids);
        }

        if (inviters != null && inviters.size() > 0) {
            params.put("inviters", inviters);
        }
        if (invitees != null && invitees.size() > 0) {
            params.put("invitees", invitees);
        }
        if (groupIds != null && groupIds.size() > 0) {
            params.put(groupIdsKey, groupIds);
        }
        if (status != null) {
            params.put(feedbackStatusKey, status);
        }
        // The paging and ordering keys are always put, even when they hold null values from a
        // default parameter object.
        params.put(currentPageKey, searchParameter.currentPage);
        params.put(pageSizeKey, searchParameter.pageSize);
        params.put(orderByKey, searchParameter.orderBy);
        params.put(orderTypeKey, searchParameter.orderType);

        groupInviteInfoPage.content = session.selectList("GroupInfo.selectGroupInviteInfo", params);
        groupInviteInfoPage.currentPage = searchParameter.currentPage;
        groupInviteInfoPage.pageSize = searchParameter.pageSize;
        groupInviteInfoPage.total = session.selectOne("GroupInfo.selectGroupInviteInfoCount", params);
        groupInviteInfoPage.calculateTotalPage();
        return groupInviteInfoPage;
    }

    /**
     * 获取我的邀请列表、或我发送的邀请列表
     *
     * @param searchParameter 搜索的参数
     * @param status          反馈状态
     * @param role            用户在邀请中的角色，为空时按ALL处理
     * @param user            用户
     * @return 邀请信息列表
     */
    @Override
    public Page<GroupInviteInfo> selectAllInvitesByUser(GroupInviteParameter searchParameter,
                                                        com.torrerio.iportal.web.commontypes.GroupInviteInfo.FeedbackStatus status,
                                                        GroupInviteRole role,
                                                        User user) {
        Page<GroupInviteInfo> groupInviteInfoPage = new Page<>();
        if (searchParameter == null) {
            searchParameter = new GroupInviteParameter();
        }
        // The defaults are applied before the user check. A null user returns a page with no
        // content or total set.
        if (role == null) {
            role = GroupInviteRole.ALL;
        }
        if (user == null) {
            return groupInviteInfoPage;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(userNameKey, user.name);
        params.put("groupInviteRole", role);
        params.put(currentPageKey, searchParameter.currentPage);
        // Unlike selectGroupInviteInfos, feedbackStatus is put even when null, so the key is
        // always present for the statement.
        params.put(feedbackStatusKey, status);
        params.put(pageSizeKey, searchParameter.pageSize);
        params.put(orderByKey, searchParameter.orderBy);
        params.put(orderTypeKey, searchParameter.orderType);
        groupInviteInfoPage.content = session.selectList("GroupInfo.selectAllInvitesByUser", params);
        groupInviteInfoPage.currentPage = searchParameter.currentPage;
        groupInviteInfoPage.pageSize = searchParameter.pageSize;
        groupInviteInfoPage.total = session.selectOne("GroupInfo.selectAllInvitesByUserCount", params);
        groupInviteInfoPage.calculateTotalPage();

        return groupInviteInfoPage;
    }

    /**
     * 根据邀请信息表，当用户组被删除时，删除无用邀请信息，当用户被删除时，删除相应的邀请信息
     *
     * @param ids       需要删除的指定邀请id集合
     * @param invitees  需要删除的被邀请者名集合
     * @param inviters  需要删除的邀请者名集合，和参数invitees可以只给其一
     * @param groupIds  需要删除的用户组id集合
     * @return true代表删除操作成功，反之删除失败
     */
    @Override
    public Boolean deleteGroupInviteInfo(List<Integer> ids, List<String> invitees,
                                         List<String> inviters, List<Integer> groupIds) {
        // The map collects only the filters that are non-empty; the mapped delete receives no key
        // at all for the others.
        Map<String, Object> params = new HashMap<String, Object>();
        if (ids != null && ids.size() > 0) {
            params.put(idsKey, ids);
        }
        if (invitees != null && invitees.size() > 0) {
            params.put("invitees", invitees);
        }
        if (inviters != null && inviters.size() > 0) {
            params.put("inviters", inviters);
        }
        if (groupIds != null && groupIds.size() > 0) {
            params.put(groupIdsKey, groupIds);
        }
        // If every argument is null or empty, the map stays empty and false is returned without
        // calling delete, so no delete runs with no filter key. For example, ids [3] with the rest
        // null gives a map holding only ids.
        if (params.size() == 0) {
            return false;
        }
        int result = session.delete("GroupInfo.deleteGroupInviteInfo", params);
        return Boolean.valueOf(result > 0);
    }

    /**
     * 申请加入用户组
     *
     * @param setting 申请的信息
     * @return 申请是否成功
     */
    @Override
    public Boolean insertGroupApplyInfo(GroupApplySetting setting) {
        // Both a non-empty group list and a non-empty applicant are required before anything is
        // inserted.
        if (setting == null || setting.groupIds == null || setting.groupIds.size() == 0) {
            return false;
        }
        if (StringUtils.isEmpty(setting.applicant)) {
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("applicant", setting.applicant);
        params.put(groupIdsKey, setting.groupIds);
        params.put("applyReason", setting.applyReason);
        params.put(checkStatusKey, GroupCheckSetting.GroupCheckStatus.WAITING);
        params.put("applyTime", System.currentTimeMillis());
        // A single insert carries all groupIds, and any positive count means success. Two groups
        // with one inserted row still returns true.
        return session.insert("GroupInfo.insertGroupApplyInfo", params) > 0;
    }

    /**
     * 更新申请信息的审核结果
     *
     * @param checkSetting 更新的结果
     * @return true代表更新操作成功，反之更新失败
     */
    @Override
    public Boolean updateCheckStatus(GroupCheckSetting checkSetting) {
        if (checkSetting == null || checkSetting.checkStatus == null) {
            return false;
        }
        //检查用户不能为空
        if (StringUtils.isEmpty(checkSetting.checkUser)) {
            return false;
        }
        // checkTime is written into the caller's checkSetting, and that same object is the
        // statement parameter, so the caller sees the new time afterward.
        checkSetting.checkTime = System.currentTimeMillis();
        return session.update("GroupInfo.updateGroupApplyInfo", checkSetting) > 0;
    }

    /**
     * 获取最新用户申请信息
     *
     * @param searchParameter 搜索的参数
     * @param ids             申请id集合
     * @param applicants      申请者集合
     * @param checkUsers      审核者集合
     * @param groupIds        需要获取申请记录的用户组id集合
     * @param status          审核状态
     * @return 申请记录信息
     */
    @Override
    public Page<GroupApplyInfo> selectGroupApplyInfos(GroupApplyParameter searchParameter,
                                                      List<Integer> ids,
                                                      List<String> applicants,
                                                      List<String> checkUsers,
                                                      List<Integer> groupIds,
                                                      GroupCheckSetting.GroupCheckStatus status) {
        // A null searchParameter becomes a default object so the paging keys can be filled.
        if (searchParameter == null) {
            searchParameter = new GroupApplyParameter();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(currentPageKey, searchParameter.currentPage);
        params.put(pageSizeKey, searchParameter.pageSize);
        params.put(orderByKey, searchParameter.orderBy);
        params.put(orderTypeKey, searchParameter.orderType);
        // As in selectGroupInviteInfos, empty filters leave their keys out of the map, while the
        // status key is added only when status is non-null.
        if (ids != null && ids.size() > 0) {
            params.put(idsKey, ids);
        }

        if (applicants != null && applicants.size() > 0) {
            params.put("applicants", applicants);
        }
        if (checkUsers != null && checkUsers.size() > 0) {
            params.put("checkUsers", checkUsers);
        }
        if (groupIds != null && groupIds.size() > 0) {
            params.put(groupIdsKey, groupIds);
        }
        if (status != null) {
            params.put(checkStatusKey, status);
        }
        List<GroupApplyInfo> applyInfos = session.selectList("GroupInfo.selectGroupApplyInfo", params);
        Page<GroupApplyInfo> groupApplyInfoPage = new Page<>();
        groupApplyInfoPage.content = applyInfos;
        groupApplyInfoPage.currentPage = searchParameter.currentPage;
        groupApplyInfoPage.pageSize = searchParameter.pageSize;
        groupApplyInfoPage.total = session.selectOne("GroupInfo.selectGroupApplyInfoCount", params);
        groupApplyInfoPage.calculateTotalPage();
        return groupApplyInfoPage;
    }

    /**
     * 获取与用户相关的申请列表
     *
     * @param searchParameter 搜索的参数
     * @param status          审核状态
     * @param user            用户
     * @param role            用户在申请中的角色，为空时按ALL处理
     * @param ids             申请id集合
     * @return 申请记录信息
     */
    @Override
    public Page<GroupApplyInfo> selectAllApplysByUser(GroupApplyParameter searchParameter,
                                                      GroupCheckSetting.GroupCheckStatus status,
                                                      User user,
                                                      GroupApplyRole role,
                                                      List<Integer> ids) {
        Page<GroupApplyInfo> groupApplyInfoPage = new Page<>();
        // A user with a null or empty name gets an empty page. searchParameter is read with no
        // null check below, so callers must pass one.
        if (user == null || StringUtils.isEmpty(user.name)) {
            return groupApplyInfoPage;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(userNameKey, user.name);
        params.put(currentPageKey, searchParameter.currentPage);
        params.put(checkStatusKey, status);
        params.put(pageSizeKey, searchParameter.pageSize);
        params.put(orderByKey, searchParameter.orderBy);
        params.put(orderTypeKey, searchParameter.orderType);
        // A null role becomes ALL, matching how selectAllInvitesByUser defaults GroupInviteRole.
        if (role == null) {
            params.put("groupApplyRole", GroupApplyRole.ALL);
        } else {
            params.put("groupApplyRole", role);
        }
        if (ids != null && ids.size() > 0) {
            params.put(idsKey, ids);
        }
        groupApplyInfoPage.content = session.selectList("GroupInfo.selectAllApplysByUser", params);
        groupApplyInfoPage.currentPage = searchParameter.currentPage;
        // total is set before pageSize here, which is harmless because calculateTotalPage runs
        // only after all three fields are set.
        groupApplyInfoPage.total = session.selectOne("GroupInfo.selectAllApplysByUserCount", params);
        groupApplyInfoPage.pageSize = searchParameter.pageSize;
        groupApplyInfoPage.calculateTotalPage();
        return groupApplyInfoPage;
    }

    /**
     * 根据申请信息表，当用户组被删除时，删除相应的申请信息,当用户被删除时，删除申请信息。
     *
     * @param ids        需要删除的指定申请id集合
     * @param applicants 需要删除的申请者名集合
     * @param checkUsers 需要删除的审核者名集合
     * @param groupIds   需要删除的用户组id集合
     * @return true代表删除操作成功，反之删除失败
     */
    @Override
    public Boolean deleteGroupApplyinfo(List<Integer> ids, List<String> applicants, List<String> checkUsers, List<Integer> groupIds) {
        // Same shape as deleteGroupInviteInfo: each non-empty list adds its key, and the rest are
        // left out.
        Map<String, Object> params = new HashMap<>();
        if (ids != null && ids.size() > 0) {
            params.put(idsKey, ids);
        }
        if (applicants != null && applicants.size() > 0) {
            params.put("applicants", applicants);
        }
        if (checkUsers != null && checkUsers.size() > 0) {
            params.put("checkUsers", checkUsers);
        }
        if (groupIds != null && groupIds.size() > 0) {
            params.put(groupIdsKey, groupIds);
        }
        // An all-empty call returns false without running the delete, so the statement always gets
        // at least one filter.
        if (params.size() == 0) {
            return false;
        }
        int result = session.delete("GroupInfo.deleteGroupApplyinfo", params);
        return result > 0;
    }

    /**
     * 更新用户组的管理员
     *
     * @param groupId   用户组id
     * @param memberIds 新的用户组管理员id集合
     * @param groupRole 用户组成员的角色：管理员、普通成员
     * @return true表示用户组更新成功，反之失败
     */
    @Override
    public Boolean updateGroupAdmins(Integer groupId, List<Integer> memberIds, GroupRole groupRole) {
        // Needs a group, a non-empty member id list and a role; otherwise it returns false without
        // SQL.
        if (groupId == null || memberIds == null || memberIds.size() == 0 || groupRole == null) {
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(groupIdKey, groupId);
        params.put("memberIds", memberIds);
        params.put("groupRole", groupRole);
        // One update applies groupRole to the listed member ids within the group. Any positive
        // count is true, so updating only some of them still counts as success.
        int result = session.update("GroupInfo.updateGroupRoles", params);
        return result > 0;
    }

    /**
     * 更新用户组的创建者
     *
     * @param groupId   用户组id
     * @param creatorId 新的用户组创建者
     * @return true表示用户组创建者更新成功，反之失败
     */
    @Override
    public Boolean updateGroupCreator(Integer groupId, String creatorId) {
        if (groupId == null || creatorId == null) {
            return false;
        }
        // One map serves all three updates. Keys put again later overwrite earlier values, and
        // updateTime stays in the map for the last two statements.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("creator", creatorId);
        params.put(groupIdKey, groupId);
        params.put("updateTime", System.currentTimeMillis());
        // The row counts of this update and the next are not read; only the third statement's
        // count affects the result.
        session.update("GroupInfo.updateGroupCreator", params);
        params.put(groupIdKey, groupId);
        // roleUpdateTime comes from a fresh clock read, so it can be later than updateTime by the
        // time spent on the first update.
        params.put("roleUpdateTime", System.currentTimeMillis());
        session.update("GroupInfo.updateGroupMemberRole", params);
        // 更新用户组成员表的用户组创建者
        params.put("creator", creatorId);
        params.put(groupIdKey, groupId);
        // This replaces roleUpdateTime with a newer clock read before the final statement.
        params.put("roleUpdateTime", System.currentTimeMillis());
        // 更新用户组成员这个用户组的创建者
        int result = session.update("GroupInfo.updateGroupMemberCreator", params);
        // Only the final member-creator update decides the result, and only a count of exactly one
        // row means success.
        return result == 1;
    }

    /**
     * 获取用户组创建者
     *
     * @param groupId 用户组id
     * @return 用户组创建者
     */
    @Override
    public String selectGroupCreator(Integer groupId) {
        // No null check is made. groupId goes straight to the statement, and selectOne gives null
        // when no row matches.
        return session.selectOne("GroupInfo.selectCreatorByGroupId", groupId);
    }

    /**
     * 批量删除用户组成员信息
     *
     * @param groupId  用户组id
     * @param userNames 用户名集合
     * @return true代表删除成功，反之删除失败
     */
    @Override
    public Boolean deleteGroupMembers(Integer groupId, List<String> userNames) {
        int result = 0;
        // A group and a non-empty name list are required.
        if (groupId == null || userNames == null || userNames.size() == 0) {
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(userNamesKey, userNames);
        params.put(groupIdKey, groupId);
        // userNames and groupId together limit the delete to those names within one group.
        result = session.delete("GroupInfo.deleteGroupMembers", params);
        return result > 0;
    }

    /**
     * 删除用户组的所有成员信息
     *
     * @param groupId 用户组id集合
     * @return true代表删除成功，反之删除失败
     */
    @Override
    public Boolean deleteGroupMembers(List<Integer> groupId) {
        // This overload takes a list of group ids and removes all members of those groups.
        int result = 0;
        if (groupId == null || groupId.size() == 0) {
            return false;
        }
        // The list itself is the statement parameter, not a map keyed by a constant.
        result = session.delete("GroupInfo.deleteGroupAllMembers", groupId);
        return result > 0;
    }

    /**
     * 获取组成员信息
     *
     * @param groupId  用户组id
     * @param memberId 成员id
     * @return 成员信息
     */
    @Override
    public GroupMember selectGroupMemberInfo(Integer groupId, Integer memberId) {
        // If either id is null, the blank GroupMember created here is returned. Otherwise it is
        // replaced by the query result, which is null when no row matches.
        GroupMember groupMember = new GroupMember();
        if (groupId != null && memberId != null) {
            groupMember.setGroupId(groupId);
            // The member id goes into the id field of the probe object that the statement
            // receives.
            groupMember.setId(memberId);
            groupMember = session.selectOne("GroupInfo.selectGroupMemberInfo", groupMember);
        }
        return groupMember;
    }

    /**
     * 删除用户绑定到用户组的地图资源
     *
     * @param groupId  用户组id
     * @param userNames 用户名集合
     * @return true代表删除成功，反之删除失败
     */
    @Override
    public Boolean deleteGroupMapResourcesByUser(Integer groupId, List<String> userNames) {
        int result = 0;
        if (groupId == null || userNames == null || userNames.size() == 0) {
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(userNamesKey, userNames);
        params.put(groupIdKey, groupId);
        // Deletes the map bindings that the named users made in this group. Any positive count is
        // success.
        result = session.delete("GroupInfo.deleteGroupMapResourcesByUser", params);
        return result > 0;
    }

    /**
     * 删除用户绑定到用户组的服务资源
     *
     * @param groupId  用户组id
     * @param userNames 用户名集合
     * @return true代表删除成功，反之删除失败
     */
    @Override
    public Boolean deleteGroupServiceResourcesByUser(Integer groupId, List<String> userNames) {
        int result = 0;
        if (groupId == null || userNames == null || userNames.size() == 0) {
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(userNamesKey, userNames);
        params.put(groupIdKey, groupId);
        // The service counterpart of deleteGroupMapResourcesByUser, with the same guards and the
        // same parameter keys.
        result = session.delete("GroupInfo.deleteGroupServiceResourcesByUser", params);
        return result > 0;
    }

    /**
     * 删除用户组绑定的所有资源
     *
     * @param groupIds 用户组id集合
     * @return true代表删除成功，反之删除失败
     */
    @Override
    public Boolean deleteGroupAllResources(List<Integer> groupIds) {
        int result = 0;
        // Only null is rejected. An empty list is handed to the statement, and zero deleted rows
        // then give false.
        if (groupIds == null) {
            return false;
        }
        result = session.delete("GroupInfo.deleteGroupAllResources", groupIds);
        return result > 0;
    }

    /**
     * 删除地图资源
     *
     * @param groupId 用户组id
     * @param mapIds  地图id集合
     * @return true代表删除成功，反之删除失败
     */
    @Override
    public Boolean deleteGroupMapResources(Integer groupId, List<Integer> mapIds) {
        int result = 0;
        if (groupId == null || mapIds == null || mapIds.size() == 0) {
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mapIds", mapIds);
        params.put(groupIdKey, groupId);
        // mapIds and groupId limit the delete to those maps in that one group.
        result = session.delete("GroupInfo.deleteGroupMapResources", params);
        return result > 0;
    }

    /**
     * 删除服务资源
     *
     * @param groupId    用户组id
     * @param serviceIds 服务id集合
     * @return true代表删除成功，反之删除失败
     */
    @Override
    public Boolean deleteGroupServiceResources(Integer groupId, List<Integer> serviceIds) {
        int result = 0;
        if (groupId == null || serviceIds == null || serviceIds.size() == 0) {
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("serviceIds", serviceIds);
        params.put(groupIdKey, groupId);
        // serviceIds and groupId limit the delete to those services in that one group.
        result = session.delete("GroupInfo.deleteGroupServiceResources", params);
        return result > 0;
    }

    /**
     * 验证用户组名称是否存在
     *
     * @param groupName 用户组名称
     * @return true代表用户组名称已经存在，反之不存在
     */
    @Override
    public Boolean verifyGroupName(String groupName) {
        int result = 0;
        // A null name returns false, the same answer as for a name that does not exist.
        if (groupName == null) {
            return false;
        }
        result = session.selectOne("GroupInfo.selectResultCountByGroupName", groupName);
        // True only when exactly one row matches the name. A count of 0 or of 2 both give false.
        return result == 1;
    }

    /**
     * 检查用户是否为管理员
     *
     * @param groupId   用户组id
     * @param user          用户
     * @return true代表用户为管理员，反之不是管理员
     */
    @Override
    public Boolean checkUserIsAdmin(Integer groupId, User user) {
        int result = 0;
        if (groupId == null || user == null) {
            return false;
        }
        // The parameter map is built by buildGroupUserParams, the same builder checkUserIsInGroup
        // uses, so both checks send identical keys.
        Map<String, Object> params = buildGroupUserParams(groupId, user.name);
        result = session.selectOne("GroupInfo.verifyGroupUserRole", params);
        // Admin status requires a count of exactly one.
        return result == 1;
    }

    /**
     * 检查用户是否为用户组成员
     *
     * @param groupId   用户组id
     * @param user          用户
     * @return true代表用户为用户组的成员，反之不是
     */
    @Override
    public Boolean checkUserIsInGroup(Integer groupId, User user) {
        int result = 0;
        if (groupId == null || user == null) {
            // A null group or user counts as not a member. The resource listings rely on this to
            // send anonymous callers to public or empty results.
            return false;
        }
        Map<String, Object> params = buildGroupUserParams(groupId, user.name);
        result = session.selectOne("GroupInfo.selectGroupMemberByUserName", params);
        // Membership requires a count of exactly one; zero or several rows both give false.
        return result == 1;
    }

    /**
     * 构建参数
     *
     * @param groupId   用户组id
     * @param userName  用户名
     * @return 参数集合
     */
    private Map<String, Object> buildGroupUserParams(Integer groupId, String userName) {
        // Builds a two-key map with the shared constant names, used by the admin and membership
        // checks.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(groupIdKey, groupId);
        params.put(userNameKey, userName);
        return params;
    }

    /**
     * 获取公开地图的id集合
     *
     * @return 公开地图的id集合
     */
    private List<Integer> selectPublicMapIds() {
        // No filter is sent; the whole public map id list is loaded and then placed on the search
        // parameter by selectGroupMaps.
        return session.selectList("GroupInfo.selectPublicMapIdList");
    }

    /**
     * 获取公开服务的id集合
     *
     * @return 公开服务的id集合
     */
    private List<Integer> selectPublicServiceIds() {
        // Loaded with no parameter and placed on the search parameter by selectGroupServices for
        // non-members.
        return session.selectList("GroupInfo.selectPublicServiceIdList");
    }

    /**
     * 验证用户是否为创建者
     *
     * @param groupIds  用户组id集合
     * @param user          用户
     * @return true代表用户为用户组的创建者，反之不是
     */
    @Override
    public Boolean checkUserIsCreator(List<Integer> groupIds, User user) {
        int result = 0;
        if (groupIds == null || groupIds.size() == 0 || user == null) {
            return false;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(groupIdsKey, groupIds);
        params.put(userNameKey, user.name);
        // The cast unboxes the count, which must equal the number of ids passed. With ids [4,7], a
        // count of 2 returns true and a count of 1 returns false, and a repeated id raises the
        // size the count must reach.
        result = (int) session.selectOne("GroupInfo.selectGroupCreator", params);
        return result == groupIds.size();
    }

    /**
     * 过滤被邀请用户在用户组中的，留下不在用户组中的
     *
     * @param userNames 用户名集合
     * @param groupId   用户组的id
     * @return 被邀请而未在用户组中的用户
     */
    @Override
    public List<String> filterUsersInGroup(List<String> userNames, Integer groupId) {
        List<String> resultNames = new ArrayList<String>();
        // Empty input returns a new empty list, not null.
        if (userNames == null || userNames.size() == 0) {
            return resultNames;
        }
        // Duplicate names are removed before the query, so each name goes to the statement once.
        // groupId is not checked and is passed on even when null.
        userNames = ListTool.distinctList(userNames);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(groupIdKey, groupId);
        params.put(userNamesKey, userNames);
        resultNames = session.selectList("GroupInfo.filterUsersInGroup", params);
        return resultNames;
    }

    /**
     * 根据用户对用户组进行分类
     *
     * @param isEnabled 是否为启用状态
     * @param user          用户
     * @return 根据用户与用户组的关系对用户组的分类结果
     */
    @Override
    public List<Integer> selectGroupIdsByUser(Boolean isEnabled, User user) {
        // Null input returns null rather than an empty list, so callers must check the result.
        List<Integer> groupIds = null;
        if (isEnabled == null || user == null) {
            return groupIds;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("isEnabled", isEnabled);
        params.put(userNameKey, user.name);
        groupIds = session.selectList("GroupInfo.selectGroupIdsByUser", params);
        return groupIds;
    }

    /**
     * 根据用户组id获取正在申请此用户组的用户列表
     *
     * @param groupId 用户组id
     * @return 用户名列表
     */
    @Override
    public List<String> getUserNames(Integer groupId) {
        // A null groupId returns null without a query.
        List<String> userName = null;
        if (groupId != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(groupIdKey, groupId);
            // The status is the literal string WAITING, not the GroupCheckStatus enum used when
            // applications are inserted.
            params.put(checkStatusKey, "WAITING");
            userName = session.selectList("GroupInfo.selectApplyUsers", params);
            return userName;
        }
        return userName;
    }

    /**
     * Returns the names of the group's admins. A null groupId gives an empty list without a query,
     * unlike getUserNames, which returns null.
     */
    @Override
    public List<String> selectGroupAdminsByGroupId(Integer groupId) {
        List<String> userName = new ArrayList<String>();
        if (groupId != null) {
            userName = session.selectList("GroupInfo.selectGroupAdminsByGroupId", groupId);
        }
        return userName;
    }

}

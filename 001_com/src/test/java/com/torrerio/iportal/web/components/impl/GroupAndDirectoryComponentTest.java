package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.BasicDirInfo.DirectoryResourceType;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.DeleteDirOrResSetting;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirectoryInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyInfo;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupApplyRole;
import com.torrerio.iportal.web.commontypes.GroupApplySetting;
import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting;
import com.torrerio.iportal.web.commontypes.GroupCheckSetting.GroupCheckStatus;
import com.torrerio.iportal.web.commontypes.GroupFeedbackSetting;
import com.torrerio.iportal.web.commontypes.GroupInviteInfo;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteRole;
import com.torrerio.iportal.web.commontypes.GroupInviteSetting;
import com.torrerio.iportal.web.commontypes.GroupMember;
import com.torrerio.iportal.web.commontypes.GroupMemberParameter;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity.GroupResourceType;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.commontypes.GroupRole;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter.JoinType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.EntityType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.components.DirectoryInfoComponent;
import com.torrerio.iportal.web.components.GroupInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Users in groups and resources in directories, in the portal database (SQLite): a group is
 * created, joined by application and by invitation, shares a service with its members and is
 * deleted; directories are made, filled, moved and deleted.
 */
public class GroupAndDirectoryComponentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IportalDatabaseContextBuilder builder;

    @Before
    public void connect() {
        builder = PortalDatabase.connect(folder.getRoot());
        for (String name : new String[] { "alice", "bob", "carol" }) {
            IportalUser user = new IportalUser();
            user.name = name;
            user.nickname = name.toUpperCase();
            bean("iportalUserDao", IportalUserDao.class).insertUser(user);
        }
    }

    @After
    public void destroy() {
        PortalDatabase.disconnect(builder);
    }

    private <T> T bean(String name, Class<T> type) {
        return type.cast(builder.getIportalDatabaseContext().getBeanFactory().getBean(name));
    }

    private static User user(String name) {
        User user = new User();
        user.name = name;
        user.roles = new String[0];
        return user;
    }

    private ServiceInfo service(String title, String owner, List<IportalAuthorizeEntity> shares) {
        ServiceInfo info = new ServiceInfo();
        info.resTitle = title;
        info.linkPage = "http://127.0.0.1:8090/iserver/services/" + title + "/rest";
        info.type = SourceType.MAP;
        info.userName = owner;
        info.checkStatus = CheckStatus.SUCCESSFUL;
        info.createTime = 1L;
        info.updateTime = 1L;
        info.authorizeSetting = new IportalPermissionUtils().addDefaultPermission(shares, owner);
        bean("serviceInfoComponent", ServiceInfoComponent.class).addServiceInfo(info);
        return info;
    }

    @Test
    public void aGroupIsJoinedByApplicationAndInvitationAndSharesAService() {
        GroupInfoComponent groups = bean("groupInfoComponent", GroupInfoComponent.class);
        GroupBasicInfo surveyors = new GroupBasicInfo();
        surveyors.groupName = "surveyors";
        surveyors.creator = "alice";
        surveyors.resourceSharer = GroupRole.MEMBER;
        surveyors.tags = Arrays.asList("field");
        surveyors.createTime = 1L;
        surveyors.updateTime = 1L;
        assertTrue(groups.addGroup(surveyors));
        assertTrue(groups.verifyGroupName("surveyors"));

        // bob applies; the group needs a check, which alice gives
        GroupApplySetting apply = new GroupApplySetting();
        apply.applicant = "bob";
        apply.groupIds = Arrays.asList(surveyors.id);
        assertTrue(groups.addGroupApplyInfo(apply));
        assertFalse(groups.checkUserIsInGroup(surveyors.id, user("bob")));
        Page<GroupApplyInfo> toCheck = groups.getMyApplyInfos(new GroupApplyParameter(), GroupCheckStatus.WAITING, GroupApplyRole.CHECKUSER, user("alice"));
        assertEquals(1, toCheck.content.size());
        assertEquals("surveyors", toCheck.content.get(0).groupName);
        GroupCheckSetting check = new GroupCheckSetting();
        check.ids = Arrays.asList(toCheck.content.get(0).id);
        check.checkStatus = GroupCheckStatus.ACCEPTED;
        check.checkUser = "alice";
        assertTrue(groups.updateCheckStatus(check));
        assertTrue(groups.checkUserIsInGroup(surveyors.id, user("bob")));

        // alice invites carol, who accepts
        GroupInviteSetting invite = new GroupInviteSetting();
        invite.groupId = surveyors.id;
        invite.inviteNames = Arrays.asList("carol");
        assertTrue(groups.addGroupInviteInfo(invite, user("alice")));
        Page<GroupInviteInfo> invites = groups.getUserInviteInfos(new GroupInviteParameter(), GroupInviteInfo.FeedbackStatus.WAITING, GroupInviteRole.INVITEE, user("carol"));
        assertEquals(1, invites.content.size());
        assertEquals("ALICE", invites.content.get(0).inviterNick);
        GroupFeedbackSetting accept = new GroupFeedbackSetting();
        accept.ids = new ArrayList<>(Arrays.asList(invites.content.get(0).id));
        accept.feedbackStatus = GroupInviteInfo.FeedbackStatus.ACCEPTED;
        assertTrue(groups.updateMyInviteStatus(accept, user("carol")));
        GroupMemberParameter members = new GroupMemberParameter();
        members.groupId = surveyors.id;
        members.currentUser = user("carol");
        List<GroupMember> all = groups.getGroupMembers(members).content;
        assertEquals(3, all.size());
        assertEquals(GroupRole.CREATOR, all.get(0).groupRole);

        GroupSearchParameter joined = new GroupSearchParameter();
        joined.currentUser = user("carol");
        joined.joinTypes = new JoinType[] { JoinType.JOINED };
        assertEquals(1, groups.getGroupInfo(joined).content.size());
        GroupSearchParameter created = new GroupSearchParameter();
        created.currentUser = user("carol");
        created.joinTypes = new JoinType[] { JoinType.CREATE };
        assertEquals(0, groups.getGroupInfo(created).content.size());

        // alice's service, shared with the group, is seen by carol among the group's resources
        IportalAuthorizeEntity toGroup = new IportalAuthorizeEntity();
        toGroup.setEntityType(EntityType.IPORTALGROUP);
        toGroup.setEntityName("surveyors");
        toGroup.entityId = surveyors.id;
        toGroup.setPermissionType(PermissionType.READ);
        ServiceInfo roads = service("roads", "alice", Arrays.asList(toGroup));
        GroupResourceParameter resources = new GroupResourceParameter();
        resources.groupId = surveyors.id;
        resources.groupResourceType = GroupResourceType.SERVICE;
        List<GroupResourceEntity> shared = groups.getGroupResources(resources, false, user("carol")).content;
        assertEquals(1, shared.size());
        assertEquals(roads.id, shared.get(0).resourceId);
        assertEquals("roads", shared.get(0).resourceName);
        // bob may not take it out of the group, alice may
        try {
            groups.deleteGroupServices(surveyors.id, Arrays.asList(roads.id), user("bob"));
            fail();
        } catch (HttpException refused) {
            assertEquals(1, groups.getGroupResources(resources, false, user("carol")).content.size());
        }
        assertTrue(groups.deleteGroupServices(surveyors.id, Arrays.asList(roads.id), user("alice")));

        assertTrue(groups.deleteGroups(Arrays.asList(surveyors.id), user("alice")));
        assertFalse(groups.verifyGroupName("surveyors"));
        assertFalse(groups.checkUserIsInGroup(surveyors.id, user("bob")));
    }

    @Test
    public void switchingOffTheCheckAcceptsTheGroupsOwnApplications() {
        GroupInfoComponent groups = bean("groupInfoComponent", GroupInfoComponent.class);
        GroupBasicInfo hikers = new GroupBasicInfo();
        hikers.groupName = "hikers";
        hikers.creator = "carol";
        hikers.resourceSharer = GroupRole.MEMBER;
        hikers.createTime = 1L;
        hikers.updateTime = 1L;
        assertTrue(groups.addGroup(hikers));
        GroupBasicInfo surveyors = new GroupBasicInfo();
        surveyors.groupName = "surveyors";
        surveyors.creator = "alice";
        surveyors.resourceSharer = GroupRole.MEMBER;
        surveyors.createTime = 1L;
        surveyors.updateTime = 1L;
        assertTrue(groups.addGroup(surveyors));
        // bob and alice apply to hikers first, so their application ids are the group ids
        for (String applicant : new String[] { "bob", "alice" }) {
            GroupApplySetting toHikers = new GroupApplySetting();
            toHikers.applicant = applicant;
            toHikers.groupIds = Arrays.asList(hikers.id);
            assertTrue(groups.addGroupApplyInfo(toHikers));
        }
        GroupApplySetting toSurveyors = new GroupApplySetting();
        toSurveyors.applicant = "carol";
        toSurveyors.groupIds = Arrays.asList(surveyors.id);
        assertTrue(groups.addGroupApplyInfo(toSurveyors));

        // alice switches the check off for surveyors: carol's waiting application is accepted
        surveyors.isNeedCheck = false;
        surveyors.updateTime = 2L;
        assertTrue(groups.updateGroup(surveyors, user("alice")));
        assertTrue(groups.checkUserIsInGroup(surveyors.id, user("carol")));
        assertEquals(0, groups.getMyApplyInfos(new GroupApplyParameter(), GroupCheckStatus.WAITING, GroupApplyRole.APPLICANT, user("carol")).content.size());
        // the applications to the other group are left waiting
        assertFalse(groups.checkUserIsInGroup(hikers.id, user("alice")));
        assertEquals(1, groups.getMyApplyInfos(new GroupApplyParameter(), GroupCheckStatus.WAITING, GroupApplyRole.APPLICANT, user("alice")).content.size());
        assertEquals(1, groups.getMyApplyInfos(new GroupApplyParameter(), GroupCheckStatus.WAITING, GroupApplyRole.APPLICANT, user("bob")).content.size());
    }

    @Test
    public void directoriesAreFilledMovedAndDeleted() {
        DirectoryInfoComponent directories = bean("directoryInfoComponent", DirectoryInfoComponent.class);
        BasicDirInfo roads = new BasicDirInfo();
        roads.dirName = "roads";
        roads.dirType = DirectoryResourceType.SERVICE;
        roads.dirLevel = 1;
        roads.dirCreator = "alice";
        assertTrue(directories.addDirectory(roads));
        BasicDirInfo city = new BasicDirInfo();
        city.dirName = "city";
        city.dirType = DirectoryResourceType.SERVICE;
        city.dirLevel = 2;
        city.parentDirId = roads.id;
        city.dirCreator = "alice";
        assertTrue(directories.addDirectory(city));
        assertTrue(directories.verifyDirNameIsExist(1, null, "roads", DirectoryResourceType.SERVICE));
        assertFalse(directories.verifyDirNameIsExist(1, null, "city", DirectoryResourceType.SERVICE));

        ServiceInfo highways = service("highways", "alice", null);
        ServiceInfo lanes = service("lanes", "alice", null);
        assertTrue(directories.addResourcesbyDirId(roads.id, Arrays.asList(highways.id)));
        DirectoryInfo filled = directories.getDirectoryInfo(roads.id, user("alice"));
        assertEquals("city", filled.basicDirInfos.get(0).dirName);
        assertEquals("highways", filled.dirResources.get(0).resourceName);
        // bob sees none of alice's services in it
        assertTrue(directories.getDirectoryInfo(roads.id, user("bob")).dirResources.isEmpty());
        DirResSearchParameter available = new DirResSearchParameter();
        available.type = DirectoryResourceType.SERVICE;
        available.currentUser = user("alice");
        assertEquals(lanes.id, directories.getAvailableResourcesbyDirId(available).content.get(0).resourceId);
        assertEquals(1, directories.getAvailableResourcesbyDirId(available).content.size());

        // city moves up to the first level, next to roads
        MoveDirOrResSetting move = new MoveDirOrResSetting();
        move.subDirIds = Arrays.asList(city.id);
        assertTrue(directories.moveDirectories(move));
        BasicDirInfo moved = directories.getDirInfoById(city.id);
        assertEquals(Integer.valueOf(1), moved.dirLevel);
        assertNull(moved.parentDirId);
        assertEquals(Integer.valueOf(2), moved.weight);

        DeleteDirOrResSetting delete = new DeleteDirOrResSetting();
        delete.ids = Arrays.asList(roads.id);
        assertTrue(directories.deleteDirectories(delete));
        assertNull(directories.getDirInfoById(roads.id));
        assertEquals(2, directories.getAvailableResourcesbyDirId(available).content.size());
    }
}

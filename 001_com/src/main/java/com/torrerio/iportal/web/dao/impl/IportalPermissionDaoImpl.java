/*
 * Serves the portal's permission checks and grant records for maps, services, scenes and datasets,
 * running MyBatis statements in the IportalPermission namespace. getPermission turns a caller's
 * user, group and role names and requested resource ids into permission strings. First,
 * filterResourceIds compares the stored count of each catalog's ids with the number requested.
 * Then the matching grant rows are folded by PermissionBuilder into strings such as
 * iportal:maps:3,5:view. The insert and delete methods write grant rows, and each one that reaches
 * the database then raises the shared modification event. As a realm listener, the class also
 * creates portal user records for added or altered users holding ADMIN or PORTAL_USER, and deletes
 * the records of removed users.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.GroupBasicInfo;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity;
import com.torrerio.iportal.web.commontypes.GroupResourceEntity.GroupResourceType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.EntityType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity.DataPermissionType;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.security.ExtendedUserInfo;
import com.torrerio.services.security.PermissionDAO;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.security.UsernamePasswordRealmListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/*
 * 功能:地图图层权限相关操作，DAO实现类
 *
 */
@Repository("iportalPermissionDao")
public class IportalPermissionDaoImpl implements IportalPermissionDao , PermissionDAO, UsernamePasswordRealmListener {


    /**
     * MyBatis session on which every query, insert and delete in this class runs; all statement
     * ids used with it start with IportalPermission.
     */
    @Autowired
    public SqlSession session;

    /**
     * Used only by the realm callbacks further down, to look up, insert and delete portal user
     * records.
     */
    @Autowired
	public IportalUserDao iportalUserDao;

    /**
     * Event delegate shared by the methods here: each insert or delete that runs its statement
     * calls permissionModified(null, null, null) on it, as do selectMapPermission and
     * selectDataPermission. addPermissionModifiedListener attaches more listeners to it through
     * SimpleEventHelper.
     */
    private PermissionModifiedListener permissionModifiedListener
			= SimpleEventHelper.createDelegate(PermissionModifiedListener.class);

	// ACL 权限相关
	static final String resourceNamePlaceholder = "{resourceName}";
	static final String resourceIdPlaceholder = "{resourceId}";
	static final String permissionTypePlaceholder = "{permissionType}";
	/**
	 * Joined with colons, the template reads iportal:{resourceName}:{resourceId}:{permissionType},
	 * and the three placeholders above mark where each part goes.
	 */
	static final String resourcePermissionTemplate = "iportal:"+resourceNamePlaceholder+":"+resourceIdPlaceholder+":"+permissionTypePlaceholder;

    /**
	 * 过滤资源ID集合中无效的元素，包括资源名称不支持的资源，已被删除的资源或名称不对的资源
	 * 只处理了：map、service、scene
	 * @return 资源是否都有效
	 */
	private boolean filterResourceIds(Set<String> resourceIds, Set<String> filteredResourceIds) {
		// Ids arrive as catalog:id, for example map:12. They are sorted into one list per
		// supported catalog, keeping only the part after the colon.
		List<String> mapIds = new ArrayList<String>();
		List<String> serviceIds = new ArrayList<String>();
		List<String> sceneIds = new ArrayList<String>();
		for (String resourceId : resourceIds) {
			// StringUtils.split drops empty tokens. Anything that does not split into exactly two
			// parts, such as 12 or map:1:2, is skipped, as is any catalog other than map, service
			// or scene (matched ignoring case).
			String[] segs = StringUtils.split(resourceId, ':');
			if (segs.length == 2) {
				String catalog = segs[0];
				if (catalog.equalsIgnoreCase("map")) {
					mapIds.add(segs[1]);
				} else if (catalog.equalsIgnoreCase("service")) {
					serviceIds.add(segs[1]);
				} else if (catalog.equalsIgnoreCase("scene")) {
					sceneIds.add(segs[1]);
				}
			}
		}
		// Each count query runs only when its list is non-empty, so a request naming only services
		// issues a single query.
		int mapCount = 0;
		if (mapIds.size() > 0) {
			mapCount = session.<Integer>selectOne("IportalPermission.getMapsCountByIds", mapIds);
		}
		int serviceCount = 0;
		if (serviceIds.size() > 0) {
			serviceCount = session.<Integer>selectOne("IportalPermission.getServicesCountByIds", serviceIds);
		}
		int sceneCount = 0;
		if (sceneIds.size() > 0) {
			sceneCount = session.<Integer>selectOne("IportalPermission.getScenesCountByIds", sceneIds);
		}
		// The output set receives the bare ids without their catalog, so map:12 and scene:12 both
		// become 12.
		filteredResourceIds.addAll(mapIds);
		filteredResourceIds.addAll(serviceIds);
		filteredResourceIds.addAll(sceneIds);

		// When no id was recognized at all, the raw ids pass through unchanged and the check
		// counts as passed. For example, {group:3} leaves the output as {group:3} and returns
		// true.
		if (resourceIds.size() > 0 && filteredResourceIds.size() == 0) {
			//不是支持的类型时，不能进行过滤，否则会导致鉴权不通过
			filteredResourceIds.addAll(resourceIds);
			return true;
		}
		
		// The ids are valid only when the stored counts add up to the number requested. With
		// {map:12, map:99} where only 12 exists, 1 != 2 and false is returned. An unsupported
		// entry mixed with supported ones, as in {map:12, group:3}, also makes the numbers differ.
		int count = mapCount + serviceCount + sceneCount;
		return count == resourceIds.size();
	}

    /**
     * Permission string granted to holders of the DATA_CENTER role. The single-element set below
     * is unmodifiable and is returned as it is when no resource ids are requested.
     */
    private static final String datacenterPermission = "iportal:datacenter";
	private static final Set<String> datacenterPermissions = Collections.unmodifiableSet(
			new HashSet<String>(Arrays.asList(datacenterPermission)));
	/**
	 * Null or empty resource ids short-circuit to the data center set or an empty set, and both of
	 * these are unmodifiable, so callers must not add to them. Ids that fail filterResourceIds
	 * give a one-element set holding does_not_exist_resource instead of any real grant.
	 */
	@Override
	public Set<String> getPermission(String username, Collection<? extends String> groupNames,
									 Collection<? extends String> roleNames, Set<String> resourceIds) {
		// DATA_CENTER among the role names is the only source of the data center permission, and
		// it is added whatever the grant query finds.
		boolean hasDataCenterPermission = roleNames != null && roleNames.contains("DATA_CENTER");
		if (resourceIds == null || resourceIds.isEmpty()) {
			if (hasDataCenterPermission) {
				return datacenterPermissions;
			} else {
				return Collections.<String>emptySet();
			}
		}

		Set<String> permissions;
		Set<String> filteredResourceIds = new HashSet<String>();
		if (!filterResourceIds(resourceIds, filteredResourceIds)) {
			Set<String> newPermissions = new HashSet(1);
			newPermissions.add("does_not_exist_resource");
			return newPermissions;
		}

		// Groups and roles are put into the parameters only when non-empty, so the statement sees
		// them as absent rather than as empty collections; resourceids carries the filtered bare
		// ids.
		Map map = new HashMap();

		map.put("user", username);

		if (groupNames != null && groupNames.size() > 0) {
			map.put("groups", groupNames);
		}
		if (roleNames != null && roleNames.size() > 0) {
			map.put("roles", roleNames);
		}
		map.put("resourceids", filteredResourceIds);

		// 读取已有的权限记录
		List<Map> result = session.selectList("IportalPermission.selectPermissionByCurrentUser", map);
		// Each row is read for the id columns mapId, serviceId and sceneId and a permissionType
		// name. A name matching no PermissionType constant makes EnumUtils.getEnum return null,
		// and that row is skipped.
		PermissionBuilder pb = new PermissionBuilder();
		if (result != null) {
			for (Map<String, Object> payload : result) {
				Integer mapId = (Integer) payload.get("mapId");
				Integer serviceId = (Integer) payload.get("serviceId");
				Integer sceneId = (Integer) payload.get("sceneId");
				PermissionType permissionType = EnumUtils.getEnum(PermissionType.class,
						(String) payload.get("permissionType"));
				if (permissionType == null) {
					continue;
				}
				// 将数据库中的权记录转为 ACL 高级配置权限。
				if (mapId != null) {
					// A row with more than one id column set contributes to each of those resource
					// kinds with the same permission type.
					pb.add(PermissionBuilder.RESOURCE_MAP, mapId, permissionType);
				}
				if (serviceId != null) {
					pb.add(PermissionBuilder.RESOURCE_SERVICE, serviceId, permissionType);
				}
				if (sceneId != null) {
					pb.add(PermissionBuilder.RESOURCE_SCENE, sceneId, permissionType);
				}
			}
		}

		// build returns a fresh HashSet, so unlike the early returns it can take the data center
		// entry below.
		permissions = pb.build();

		if (hasDataCenterPermission) {
			permissions.add(datacenterPermission);
		}
		return permissions;
	}

    /**
     * 图层权限保存
     *
     * @param mapId         权限所对应的图层id
     * @param authorizeList 权限内容（实体对象）
     * @return 如果成功插入权限，就返回true，否则返回false
     */
    @Override
    public boolean insertMapPermissions(Integer mapId, List<IportalAuthorizeEntity> authorizeList) {
        // A null or empty list returns false before any statement or event. Otherwise all entities
        // are inserted for mapId in one statement, and the event fires whatever the row count.
        int value = 0;
        if (authorizeList == null || authorizeList.size() == 0) {
            return false;
        }
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("mapId", mapId);
        map.put("permissions", authorizeList);
        value = session.insert("IportalPermission.insertMapPermissions", map);
		this.permissionModifiedListener.permissionModified(null, null, null);
        return value > 0;
    }

	/**
	 * 根据图层id删除权限记录（多个）
	 *
	 * @param mapIds 权限记录对应的图层id
	 * @return 如果成功删除，就返回true，否则返回false
	 */
	@Override
	public boolean deleteMapPermission(List<Integer> mapIds) {
		int value = 0;
		// mapIds goes to the statement as given, with no null or empty check, and the event fires
		// after it. The result is true only when at least one row was deleted.
		value = session.delete("IportalPermission.deleteMapPermissions", mapIds);
		this.permissionModifiedListener.permissionModified(null, null, null);
		return value > 0;
	}
	@Override
    public List<IportalAuthorizeEntity> selectMapPermission(Integer mapId) {
        // Rows become entities through toAuthorizeEntities; unlike selectServicePermission, this
        // read also raises the modification event.
        List<Map<String, Object>> list = session.selectList("IportalPermission.selectMapPermissionById", mapId);
        List<IportalAuthorizeEntity> authorizeList = toAuthorizeEntities(list);
		this.permissionModifiedListener.permissionModified(null, null, null);
        return authorizeList;
    }

    /**
     * 将Map转换成实体对象
     *
     * @param list 传入的查询出来的Map的列表
     * @return 返回一个实体对象的列表
     */
    private List<IportalAuthorizeEntity> toAuthorizeEntities(List<Map<String, Object>> list) {
        // Every row gives exactly one entity, in row order. A user name takes precedence over a
        // group name, and a group name over a role name, so a row with both a user and a group
        // name becomes a user grant. A row with none of the three still adds an entity with
        // nothing set. The nickname is copied only for user grants.
        List<IportalAuthorizeEntity> authorizeList = new ArrayList<IportalAuthorizeEntity>();
        if (list != null) {
            for (Map<String, Object> map : list) {
                IportalAuthorizeEntity authorizeEntity = new IportalAuthorizeEntity();
                String userName = (String) map.get("userName");
                String groupName = (String) map.get("groupName");
                String roleName = (String) map.get("roleName");
                String nickname = (String) map.get("nickname");
                // An unknown or null type name gives a null permission type here rather than an
                // error.
                PermissionType permissionType = EnumUtils.getEnum(PermissionType.class,
                                                                                         (String) map.get("permissionType"));
                if (StringUtils.isNotEmpty(userName)) {
                    authorizeEntity.setEntityType(EntityType.USER);
                    authorizeEntity.setEntityName(userName);
                    authorizeEntity.setPermissionType(permissionType);
					authorizeEntity.aliasName=nickname;
                } else if (StringUtils.isNotEmpty(groupName)) {
                    authorizeEntity.setEntityType(EntityType.GROUP);
                    authorizeEntity.setEntityName(groupName);
                    authorizeEntity.setPermissionType(permissionType);
                } else if (StringUtils.isNotEmpty(roleName)) {
                    authorizeEntity.setEntityType(EntityType.ROLE);
                    authorizeEntity.setEntityName(roleName);
                    authorizeEntity.setPermissionType(permissionType);
                }
                authorizeList.add(authorizeEntity);
            }
        }
        return authorizeList;
    }

    @Override
    public boolean insertServicePermissions(Integer serviceId, List<IportalAuthorizeEntity> authorizeEntityList) {
        // Same contract as insertMapPermissions, keyed by serviceId.
        int value = 0;
        if (authorizeEntityList == null || authorizeEntityList.size() == 0) {
            return false;
        }
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("serviceId", serviceId);
        map.put("permissions", authorizeEntityList);
        value = session.insert("IportalPermission.insertServicePermissions", map);
		this.permissionModifiedListener.permissionModified(null, null, null);
        return value > 0;
    }

    @Override
    public boolean deleteServicePermission(List<Integer> serviceIdList) {
        int value = 0;
        // As with maps, the id list is passed without a check and the event fires after the
        // delete.
        value = session.delete("IportalPermission.deleteServicePermissions", serviceIdList);
		this.permissionModifiedListener.permissionModified(null, null, null);
        return value > 0;
    }

    @Override
    public List<IportalAuthorizeEntity> selectServicePermission(Integer serviceId) {
        // Plain read with no modification event.
        List<Map<String, Object>> list = session.selectList("IportalPermission.selectServicePermissionById", serviceId);
        return toAuthorizeEntities(list);
    }

    @Override
    public boolean isPermitEditMapById(Integer mapId, User user, PermissionType permissionType) {
        // The statement receives the user object, the map id, the requested permission type and
        // the role name ADMIN as adminRoleName. Any count above zero means the edit is allowed.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user", user);
        map.put("mapId", mapId);
        map.put("adminRoleName", "ADMIN");
        map.put("permissionType", permissionType);
        int result = session.<Integer>selectOne("IportalPermission.isPermitEditMapById", map);
        return result > 0;
    }

    @Override
    public boolean isPermitEditServiceById(Integer serviceId, User user, PermissionType permissionType) {
        // Service counterpart of isPermitEditMapById, with the same parameters and the same
        // greater-than-zero rule.
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("user", user);
        map.put("serviceId", serviceId);
        map.put("adminRoleName", "ADMIN");
        map.put("permissionType", permissionType);
        int result = session.<Integer>selectOne("IportalPermission.isPermitEditServiceById", map);
        return result > 0;
    }

    /**
	 * 删除RootUrlId对应的权限
	 *
	 * @param dataSourceIds 注册的数据源的id
	 *
	 * @return 是否删除成功
	 */
	@Override
	public boolean deletePermissionByServiceRootUrlIds(List<Integer> dataSourceIds) {
		// A null or empty list returns false with no statement and no event.
		if (dataSourceIds == null || dataSourceIds.size() == 0) {
			return false;
		}

		Integer value = session.delete("IportalPermission.deletePermissionsByRootUrlId", dataSourceIds);
        this.permissionModifiedListener.permissionModified(null, null, null);
		return value > 0;
	}

	@Override
	public void addPermissionModifiedListener(PermissionModifiedListener listener) {
		// Registers listener against the shared delegate that the writes in this class signal.
		SimpleEventHelper.addListener(this.permissionModifiedListener, listener);
    }

    @Override
    @Transactional
    public void usersRemoved(String[] users) {
        // Deletes the portal records of users removed from the realm in one transaction; a null or
        // empty array does nothing.
        if(users != null && users.length > 0) {
            iportalUserDao.deleteUserInfo(Arrays.asList(users));
        }
    }

    /**
     * Role and group changes in the realm need no portal-side work here; this callback and the
     * next five have empty bodies.
     */
    @Override
    public void rolesRemoved(String[] roles) {

    }

    @Override
    public void groupsRemoved(String[] group) {

    }

    @Override
    public void groupsAdded(UserGroup group) {

    }

    @Override
    public void groupsAltered(String groupName, UserGroup group) {

    }

    @Override
    public void roleAltered(String roleName, Role role) {

    }

    @Override
    public void roleAdded(Role role) {

    }

    @Override
    @Transactional
    public void userAdded(User user) {
        // A portal record is created only for a user holding ADMIN or PORTAL_USER who has none
        // yet, so repeated events do not insert a second record; other users are ignored.
        if((user.isRole("ADMIN") || user.isRole("PORTAL_USER")) && iportalUserDao.selectUserInfo(user.name) == null) {
            IportalUser iportalUser = new IportalUser(user);
            // 如果用户没有设置用户昵称字段，默认使用用户名填充
            if (StringUtils.isBlank(iportalUser.nickname)) {
                iportalUser.nickname = iportalUser.name;
            }
            iportalUserDao.insertUser(iportalUser);
        }
    }

    @Override
    @Transactional
    public void userAltered(User previousUser, User user) {
        // Applies the same rule as userAdded to the altered user. previousUser is not read, and a
        // user that already has a record is left unchanged. This only fills in missing records,
        // for example when a user gains PORTAL_USER.
        if((user.isRole("ADMIN") || user.isRole("PORTAL_USER"))&& iportalUserDao.selectUserInfo(user.name) == null) {
            IportalUser iportalUser = new IportalUser(user);
            // 如果用户没有设置用户昵称字段，默认使用用户名填充
            if (StringUtils.isBlank(iportalUser.nickname)) {
                iportalUser.nickname = iportalUser.name;
            }
            iportalUserDao.insertUser(iportalUser);
        }
    }

	@Override
	public void extendedUserAdded(String realm, String userName, ExtendedUserInfo extendedUserInfo) {
		// Extended users are matched on their role names rather than through User.isRole. The new
		// record holds only the name, and the nickname is always the user name.
		if ((extendedUserInfo.roles.contains("ADMIN") || extendedUserInfo.roles.contains("PORTAL_USER")) && null == iportalUserDao.selectUserInfo(userName)) {
			IportalUser iportalUser = new IportalUser();
			iportalUser.name = userName;
			// 如果用户没有设置用户昵称字段，默认使用用户名填充
			iportalUser.nickname = userName;
			iportalUserDao.insertUser(iportalUser);
		}
	}


	/**
	 * Collects resource ids by kind and access level and renders them as comma-joined permission
	 * strings. Levels are cumulative: READ adds to the read set, READWRITE to read and write, and
	 * DELETE to all three, so every granted id also gets a view entry. Example: map 3 READ and map
	 * 5 DELETE give iportal:maps:3,5:view, iportal:maps:5:view,edit and
	 * iportal:maps:5:view,edit,delete.
	 */
	public static class PermissionBuilder {

		/**
		 * Keys accepted by add; any other string finds no executor table.
		 */
		public static final String RESOURCE_MAP = "maps";
		public static final String RESOURCE_SERVICE = "services";
		public static final String RESOURCE_SCENE = "scenes";

		private static final String mapPrefix = "iportal:maps:";
		private static final String servicePrefix = "iportal:services:";
		private static final String scenePrefix = "iportal:scenes:";
		/**
		 * Level suffixes, appended after the joined id list.
		 */
		private static final String viewSuffix = ":view";
		private static final String viewEditSuffix = ":view,edit";
		private static final String viewEditDeleteSuffix = ":view,edit,delete";

		/**
		 * Linked sets keep ids in first-seen order without duplicates, so a repeated grant adds
		 * nothing and each joined list follows row order.
		 */
		private Set<Integer> mapReadIds = new LinkedHashSet<>();
		private Set<Integer> mapWriteIds = new LinkedHashSet<>();
		private Set<Integer> mapDeleteIds = new LinkedHashSet<>();

		private Set<Integer> serviceReadIds = new LinkedHashSet<>();
		private Set<Integer> serviceWriteIds = new LinkedHashSet<>();
		private Set<Integer> serviceDeleteIds = new LinkedHashSet<>();

		private Set<Integer> sceneReadIds = new LinkedHashSet<>();
		private Set<Integer> sceneWriteIds = new LinkedHashSet<>();
		private Set<Integer> sceneDeleteIds = new LinkedHashSet<>();

		/**
		 * Maps resource kind, then permission type, to the executor that fills the matching sets;
		 * it is filled once in the constructor.
		 */
		private Map<String, Map<PermissionType, AddExecutor>> executors;

		public PermissionBuilder() {
			Map<PermissionType, AddExecutor> mapExecutor = new HashMap<>();
			Map<PermissionType, AddExecutor> serviceExecutor = new HashMap<>();
			Map<PermissionType, AddExecutor> sceneExecutor = new HashMap<>();
			executors = new HashMap<>();
			executors.put(RESOURCE_MAP, mapExecutor);
			executors.put(RESOURCE_SERVICE, serviceExecutor);
			executors.put(RESOURCE_SCENE, sceneExecutor);

			// Only READ, READWRITE and DELETE are registered. Any other PermissionType, or a type
			// string that is not a RESOURCE_ constant, finds no executor, and add then throws
			// NullPointerException.
			mapExecutor.put(PermissionType.READ, new AddExecutor(mapReadIds));
			mapExecutor.put(PermissionType.READWRITE, new AddExecutor(mapReadIds, mapWriteIds));
			mapExecutor.put(PermissionType.DELETE, new AddExecutor(mapReadIds, mapWriteIds, mapDeleteIds));

			serviceExecutor.put(PermissionType.READ, new AddExecutor(serviceReadIds));
			serviceExecutor.put(PermissionType.READWRITE, new AddExecutor(serviceReadIds, serviceWriteIds));
			serviceExecutor.put(PermissionType.DELETE, new AddExecutor(serviceReadIds, serviceWriteIds, serviceDeleteIds));

			sceneExecutor.put(PermissionType.READ, new AddExecutor(sceneReadIds));
			sceneExecutor.put(PermissionType.READWRITE, new AddExecutor(sceneReadIds, sceneWriteIds));
			sceneExecutor.put(PermissionType.DELETE, new AddExecutor(sceneReadIds, sceneWriteIds, sceneDeleteIds));
		}

		public Set<String> build() {
			// Up to nine strings come out, one for each non-empty set and at most three per
			// resource kind; the capacity of 6 is only a sizing hint.
			Set<String> set = new HashSet<>(6);
			appendPermission(set, mapPrefix, mapReadIds, viewSuffix);
			appendPermission(set, mapPrefix, mapWriteIds, viewEditSuffix);
			appendPermission(set, mapPrefix, mapDeleteIds, viewEditDeleteSuffix);
			appendPermission(set, servicePrefix, serviceReadIds, viewSuffix);
			appendPermission(set, servicePrefix, serviceWriteIds, viewEditSuffix);
			appendPermission(set, servicePrefix, serviceDeleteIds, viewEditDeleteSuffix);
			appendPermission(set, scenePrefix, sceneReadIds, viewSuffix);
			appendPermission(set, scenePrefix, sceneWriteIds, viewEditSuffix);
			appendPermission(set, scenePrefix, sceneDeleteIds, viewEditDeleteSuffix);

			return set;
		}

		private void appendPermission(Set<String> sb, String prefix, Set<Integer> ids, String suffix) {
			// Empty sets are skipped so that no entry with an empty id list, such as
			// iportal:maps::view, is produced.
			if (ids.isEmpty()) {
				return;
			}
			sb.add(prefix + StringUtils.join(ids, ',') + suffix);
		}


		public void add(String type, Integer resourceId, PermissionType permissionType) {
			AddExecutor executor = getExecutor(type, permissionType);
			executor.add(resourceId);
		}

		private AddExecutor getExecutor(String type, PermissionType permissionType) {
			return executors.get(type).get(permissionType);
		}

		private static class AddExecutor {
			/**
			 * Used with two or three sets; add puts the id into each of them.
			 */
			AddExecutor(Set<Integer>... idSets) {
				this.idSets = idSets;
			}

			/**
			 * A call with exactly one set binds to this constructor rather than to the varargs
			 * one, so only idSet is filled.
			 */
			AddExecutor(Set<Integer> idSet) {
				this.idSet = idSet;
			}

			private Set<Integer>[] idSets;
			private Set<Integer> idSet;

			void add(Integer id) {
				// Exactly one of idSet and idSets is non-null, depending on which constructor ran.
				if (this.idSet != null) {
					this.idSet.add(id);
				} else {
					for (Set<Integer> set : this.idSets) {
						set.add(id);
					}
				}
			}
		}
	}

    /**
     * 获取当前登录用户可分享的组名
     *
     * @param user
     */
    @Override
    public List<GroupBasicInfo> selectSharableGroupByCurrentUser(User user) {
		// No resource id selects the branch of selectSharableGroups that lists all of the user's
		// groups.
		return selectSharableGroups(user, null, null);
    }

    /**
     * 通过某地图id查询，列出当前用户该图可分享的组名
     *
     * @param mapId
     * @param user
     */
    @Override
    public List<GroupBasicInfo> selectSharableGroupByMapId(Integer mapId, User user) {
		return selectSharableGroups(user, mapId, GroupResourceEntity.GroupResourceType.MAP);
    }

	/**
	 * 根据用户名以及对应所拥有的组来查询地图对应的组权限
	 *
	 * @param mapId 传入的地图id
	 * @param user 要获取的组权限对应的用户
	 * @return 返回组权限的一个组ID列表，如果没有就返回空
	 */
    @Override
    public List<Integer> selectMapPermissionGroupIds(Integer mapId , User user){
        // A null user returns null rather than an empty list; otherwise the statement gets the
        // user name and mapId.
        Map<String, Object> sql = new HashMap<String, Object>();
        List<Integer> list = null ;
        if(user != null) {
            sql.put("userName", user.name);
            sql.put("mapId", mapId);
            list = session.selectList("IportalPermission.selectMapPermissionGroupIds",sql);
        }
        return list;
    }


    /**
     * 查询的id是dataId
     */
    @Override
    public List<Integer> selectIdListByDataId() {
        // Runs a statement with no parameters and returns its ids as given.
        return session.selectList("IportalPermission.selectIdListByDataId");
    }

    /**
     * 根据mapId获取组权限实体
     *
     * @param mapId
     * @return 实体集合（Id,name,permissionType）
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<IportalAuthorizeEntity> selectMapPermissionGroup(Integer mapId) {
		// Group grants for a map, built as IPORTALGROUP entities carrying the group id and name.
		return buildGroupPermissionEntities(mapId, GroupResourceEntity.GroupResourceType.MAP);
    }

	/**
	 * 查询可分享的组列表
	 * @param user 用户
	 * @param resourceId 资源id
	 * @param groupResourceType 资源类型
	 */
	@SuppressWarnings("unchecked")
    private List<GroupBasicInfo> selectSharableGroups(User user, Integer resourceId, GroupResourceEntity.GroupResourceType groupResourceType) {
		// The result stays null when user is null, or when a resource id comes with a type other
		// than MAP or SERVICE, so callers must handle null.
		List<GroupBasicInfo> list = null;

		// 查询所有组信息
        if(user != null && resourceId == null){
            String userName = user.name;
            list = session.selectList("IportalPermission.selectPermissionGroupByCurrentUser",userName);
        }

        // 查询特定资源的组信息
        if(user != null && resourceId != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userName", user.name);

            // The user's group ids for the resource are looked up first, then passed to the second
            // statement as groupIds along with the resource id and user name.
            if(groupResourceType == GroupResourceEntity.GroupResourceType.MAP) {
                map.put("mapId", resourceId);
                List<Integer> groupIds = selectMapPermissionGroupIds(resourceId, user);
                map.put("groupIds",groupIds);
                list = session.selectList("IportalPermission.selectPermissionGroupByMapId",map);
            }

            if(groupResourceType == GroupResourceEntity.GroupResourceType.SERVICE) {
                map.put("serviceId", resourceId);
                List<Integer> groupIds = selectServicePermissionGroupIds(resourceId, user);
                map.put("groupIds",groupIds);
                list = session.selectList("IportalPermission.selectPermissionGroupByServiceId",map);
            }
        }
		return list;
	}

	private List<IportalAuthorizeEntity> buildGroupPermissionEntities(Integer resourceId,
																	  GroupResourceEntity.GroupResourceType groupResourceType) {
		// Always returns a list, which is empty when the id or type is null. Each row becomes one
		// entity, and a row without a group name still adds an entity with nothing set.
		List<IportalAuthorizeEntity> authorizeList = new ArrayList<IportalAuthorizeEntity>();
		List<Map<String, Object>> list = null;
		if (resourceId != null && groupResourceType != null) {
			if (groupResourceType == GroupResourceEntity.GroupResourceType.MAP) {
				list = session.selectList("IportalPermission.selectMapPermissionGroup", resourceId);
			}
			if (groupResourceType == GroupResourceEntity.GroupResourceType.SERVICE) {
				list = session.selectList("IportalPermission.selectServicePermissionGroup", resourceId);
			}
			if (groupResourceType == GroupResourceEntity.GroupResourceType.SCENE) {
				list = session.selectList("IportalPermission.selectScenePermissionByGroup", resourceId);
			}

		}
		if (list != null) {
			for (Map<String, Object> map : list) {
				IportalAuthorizeEntity authorizeEntity = new IportalAuthorizeEntity();
				Integer groupId = (Integer) map.get("groupId");
				String groupName = (String) map.get("groupName");
				PermissionType permissionType = EnumUtils.getEnum(PermissionType.class,
					(String) map.get("permissionType"));

				if (StringUtils.isNotEmpty(groupName)) {
					authorizeEntity.setEntityType(EntityType.IPORTALGROUP);
					authorizeEntity.setEntityName(groupName);
					authorizeEntity.setEntityId(groupId);
					authorizeEntity.setPermissionType(permissionType);
				}
				authorizeList.add(authorizeEntity);
			}
		}
		return authorizeList;
	}

	/**
     * 获取当前登录用户可分享的组名
     *
     * @param serviceId
     */
    @Override
    public List<GroupBasicInfo> selectSharableGroupByServiceId(Integer serviceId, User user) {
		return selectSharableGroups(user, serviceId, GroupResourceEntity.GroupResourceType.SERVICE);
    }

    /**
     * 根据用户名以及对应所拥有的组来查询Service对应的组权限
     *
     * @param serviceId 传入的服务id
     * @param user 获取组权限的用户
     * @return 返回组权限的一个组ID列表，如果没有就返回空
     */
    @Override
    public List<Integer> selectServicePermissionGroupIds(Integer serviceId, User user) {
        // Same null-user rule as selectMapPermissionGroupIds, keyed by serviceId.
        Map<String, Object> sql = new HashMap<String, Object>();
        List<Integer> list = null;
        if(user != null) {
            sql.put("userName", user.name);
            sql.put("serviceId", serviceId);
            list = session.selectList("IportalPermission.selectServicePermissionGroupIds",sql);
        }
        return list;
    }

    /**
     * 根据serviceId获取组权限实体
     *
     * @param serviceId
     * @return 实体集合（Id,name,permissionType）
     */
    @Override
    public List<IportalAuthorizeEntity> selectServicePermissionGroup(Integer serviceId) {
		return buildGroupPermissionEntities(serviceId, GroupResourceEntity.GroupResourceType.SERVICE);
    }
    

    /**
	 * 根据用户名以及对应所拥有的组来查询资源对应的组权限是否有修改权限
	 * 
	 * @param resourceId 资源Id
	 * @param type 资源类型
	 * @param user 条件用户
	 * 
	 * @return 是否有修改权限
	 */
	@Override
	public Boolean selectIsWritePermissionToResourceByUserCount(Integer resourceId,
			GroupResourceType type, User user) {
		// Stays false when user, id or type is null, and for any type other than SERVICE or MAP,
		// since then no query runs.
		int result = 0;
		if (user != null && resourceId != null && type != null) {
			Map<String, Object> sql = new HashMap<String, Object>();
			sql.put("userName", user.name);
			if (type == GroupResourceEntity.GroupResourceType.SERVICE) {
				sql.put("serviceId", resourceId);
				result = session.<Integer> selectOne(
						"IportalPermission.selectIsWritePermissionToServiceByUserCount", sql);
			}
			if (type == GroupResourceEntity.GroupResourceType.MAP) {
				sql.put("mapId", resourceId);
				result = session.<Integer> selectOne(
						"IportalPermission.selectIsWritePermissionToMapByUserCount", sql);
			}

		} 
        return result > 0;
	}


    /**
     * 数据集权限保存
     *
     * @param dataId         权限所对应的数据集id
     * @param authorizeList  权限内容（实体对象）
     * @return 是否成功插入权限
     */
    @Override
    public boolean insertDataPermissions(Integer dataId, List<IportalDataAuthorizeEntity> authorizeList) {
        int value = 0;
        // Unlike the map and service inserts, a null dataId also returns false before the insert.
        if (authorizeList == null || authorizeList.size() == 0 || dataId == null) {
            return false;
        }
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("dataId", dataId);
        map.put("permissions", authorizeList);
        value = session.insert("IportalPermission.insertDataPermissions", map);
		this.permissionModifiedListener.permissionModified(null, null, null);
        return value > 0;
    }

    /**
     * 判断用户对该数据操作的权限
     *
     * @param dataId 请求的数据id
     * @param user 用户
     * @param dataType 权限类型
     * @return 有权限则返回true, 否则返回false
     */
    @Override
    public boolean hasDataPermissionByUser(Integer dataId, User user, DataPermissionType dataType) {

    	// Only dataId is checked. user goes to the statement as given, with ADMIN as adminRoleName
    	// and the requested data permission type; a count above zero grants access.
    	if (dataId == null) {
    	    return false;
        }
    	
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("user", user);
        map.put("dataId", dataId);
        map.put("adminRoleName", "ADMIN");
        map.put("dataType", dataType);
        int result = session.<Integer>selectOne("IportalPermission.hasDataPermissionByUser", map);
        return result > 0;
    }

	/**
 * 根据dataId删除权限记录（多个）
 *
 * @param dataIds 权限记录对应的数据集id
 * @return 是否删除成功
 */
	@Override
	public boolean deleteDataPermission(List<Integer> dataIds) {
		int value = 0;
		// A null or empty list returns false with no statement and no event.
		if (dataIds == null || dataIds.size() == 0) {
			return false;
		}

		value = session.delete("IportalPermission.deleteDataPermissions", dataIds);
		this.permissionModifiedListener.permissionModified(null, null, null);
		return value > 0;
	}

	/**
     * 获取dataid对应的权限内容
     *
     * @param dataId
     * @return 实体集合（Id,name,permissionType）
     */
    @Override
    public List<IportalDataAuthorizeEntity> selectDataPermission(Integer dataId) {
        List<Map<String, Object>> list = session.selectList("IportalPermission.selectDataPermissionById", dataId);
        List<IportalDataAuthorizeEntity> authorizeList = toDataAuthorizeEntities(list);
		// Like selectMapPermission, this read raises the modification event after converting the
		// rows.
		this.permissionModifiedListener.permissionModified(null, null, null);
        return authorizeList;
    }

    /**
     * 将Map转换成数据集实体对象
     *
     * @param list 传入的查询出来的Map的列表
     * @return 返回一个数据集实体对象的列表
     */
    private List<IportalDataAuthorizeEntity> toDataAuthorizeEntities(List<Map<String, Object>> list) {
        // Mirrors toAuthorizeEntities but uses DataPermissionType and sets the public fields
        // directly: user, then group, then role precedence, nickname only for users, and an empty
        // entity for rows with none of the three.
        List<IportalDataAuthorizeEntity> authorizeList = new ArrayList<>();
        if (list != null) {
            for (Map<String, Object> map : list) {
                IportalDataAuthorizeEntity authorizeEntity = new IportalDataAuthorizeEntity();
                String userName = (String) map.get("userName");
                String groupName = (String) map.get("groupName");
                String roleName = (String) map.get("roleName");
                String nickname = (String) map.get("nickname");
                DataPermissionType dataPermissionType = EnumUtils.getEnum(DataPermissionType.class,
                        (String) map.get("permissionType"));
                if (StringUtils.isNotEmpty(userName)) {
                    authorizeEntity.entityType = EntityType.USER;
                    authorizeEntity.entityName = userName;
                    authorizeEntity.dataPermissionType = dataPermissionType;
                    authorizeEntity.aliasName=nickname;
                } else if (StringUtils.isNotEmpty(groupName)) {
                    authorizeEntity.entityType = EntityType.GROUP;
                    authorizeEntity.entityName = groupName;
                    authorizeEntity.dataPermissionType = dataPermissionType;
                } else if (StringUtils.isNotEmpty(roleName)) {
                    authorizeEntity.entityType = EntityType.ROLE;
                    authorizeEntity.entityName = roleName;
                    authorizeEntity.dataPermissionType = dataPermissionType;
                }
                authorizeList.add(authorizeEntity);
            }
        }
        return authorizeList;
    }

    /**
     * 根据dataId获取组权限实体
     *
     * @param dataId
     * @return 实体集合（Id,name,permissionType）
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<IportalDataAuthorizeEntity> selectDataPermissionGroup(Integer dataId) {
        // Same row handling as buildGroupPermissionEntities but with DataPermissionType; dataId is
        // passed to the query without a null check.
        List<IportalDataAuthorizeEntity> authorizeList = new ArrayList<IportalDataAuthorizeEntity>();
        List<Map<String, Object>> list = session.selectList("IportalPermission.selectDataPermissionGroup", dataId);
        if (list != null) {
            for (Map<String, Object> map : list) {
                IportalDataAuthorizeEntity authorizeEntity = new IportalDataAuthorizeEntity();
                Integer groupId = (Integer) map.get("groupId");
                String groupName = (String) map.get("groupName");
                DataPermissionType dataPermissionType = EnumUtils.getEnum(DataPermissionType.class,
                        (String) map.get("permissionType"));
                if (StringUtils.isNotEmpty(groupName)) {
                    authorizeEntity.entityType = EntityType.IPORTALGROUP;
                    authorizeEntity.entityName = groupName;
                    authorizeEntity.entityId = groupId;
                    authorizeEntity.dataPermissionType = dataPermissionType;
                }
                authorizeList.add(authorizeEntity);
            }
        }
        return authorizeList;
    }

    /**
     * 场景权限保存
     *
     * @param sceneId         权限所对应的场景
     * @param authorizeList  权限内容（实体对象）
     * @return 是否成功插入权限
     */
    @Override
    public boolean insertScenePermissions(Integer sceneId, List<IportalAuthorizeEntity> authorizeList) {
        int value = 0;
        // A null or empty list returns false with no insert and no event.
        if (authorizeList == null || authorizeList.size() == 0) {
            return false;
        }
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("sceneId", sceneId);
        map.put("permissions", authorizeList);
        // A modification event is fired for scene inserts, the same as the map, service and data
        // inserts.
        value = session.insert("IportalPermission.insertScenePermissions", map);
		this.permissionModifiedListener.permissionModified(null, null, null);
        return value > 0;
    }

    /**
     * 根据sceneId删除场景权限记录
     *
     * @param sceneIds 权限记录对应的场景id
     * @return 是否删除成功
     */
    @SuppressWarnings("boxing")
	@Override
    public boolean deleteScenePermissions(List<Integer> sceneIds) {
        int value = 0;
        // Same guard as the other deletes: nothing runs and no event fires for a null or empty
        // list.
        if (sceneIds == null || sceneIds.size() == 0) {
            return false;
        }
        value = session.delete("IportalPermission.deleteScenePermissions", sceneIds);
		this.permissionModifiedListener.permissionModified(null, null, null);
        return value > 0;
    }

    /**
     * 根据场景id获取场景按用户分配的权限实体集合
     *
     * @param sceneId
     */
    @Override
    public List<IportalAuthorizeEntity> selectScenePermissionByUser(Integer sceneId) {
        // Scene user grants reuse toAuthorizeEntities, so user, group and role rows are all
        // converted with the same precedence and nickname handling.
        return toAuthorizeEntities(session.selectList("IportalPermission.selectScenePermissionByUser",sceneId));
    }

    /**
     * 根据场景id获取场景按用户组分配的权限实体集合
     *
     * @param sceneId
     */
    @Override
    public List<IportalAuthorizeEntity> selectScenePermissionByGroup(Integer sceneId) {
        return buildGroupPermissionEntities(sceneId, GroupResourceEntity.GroupResourceType.SCENE);
    }

    /**
     * 根据场景id判断用户是否对场景有修改权限（包括修改、删除）
     *
     * @param sceneId
     * @param user
     * @param permissionType
     */
    @Override
    public boolean isPermitEditSceneById(Integer sceneId, User user, PermissionType permissionType) {
        // Scene counterpart of isPermitEditMapById: user, sceneId, permissionType and ADMIN as
        // adminRoleName go to the statement, and a count above zero grants the edit.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user", user);
        map.put("sceneId", sceneId);
        map.put("adminRoleName", "ADMIN");
        map.put("permissionType", permissionType);
        int res = session.<Integer>selectOne("IportalPermission.isPermitEditSceneById", map);
        return res > 0;
    }
}

/*
 * Stores the directory tree and the links between directories and resources (maps, services,
 * scenes) through MyBatis statements in the DirInfo namespace. Directories carry a level, a parent
 * id, a type and a weight. getSubDirIds walks the tree one level per pass using getMaxLevel and
 * getSubDirIdsByParentId. Several moves, deletes and checks compare an affected or matched row
 * count with the size of the given id list, while paging queries pair a list statement with a
 * count statement to fill a Page.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirWeightSetting;
import com.torrerio.iportal.web.commontypes.DirectoryResource;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("directoryInfoDao")
public class DirectoryInfoDaoImpl implements DirectoryInfoDao {
	@Autowired
	public SqlSession session;

	@Override
	public Integer insertDirectoryInfo(BasicDirInfo dirInfo) {
		session.insert("DirInfo.insertDirectoryInfo", dirInfo);
		return dirInfo.id;
	}
	
	@Override
	public boolean verifyDirNameIsExist(Integer level, Integer parentID, List<String> dirNames, BasicDirInfo.DirectoryResourceType dirType) {
		Map<String, Object> mapKey = new HashMap<String, Object>();
        mapKey.put("parentDirId", parentID);
        mapKey.put("dirLevel", level);
        mapKey.put("dirNames", dirNames);
        mapKey.put("dirType", dirType);
       
        int count = session.selectOne("DirInfo.verifyDirNameIsExist", mapKey);
		return count > 0;
	}

	@Override
	public boolean deleteDirectories(List<Integer> dirIds) {
		// A null list returns false; an empty list is still passed to the delete statement.
		if(dirIds == null) return false;
		int result = session.delete("DirInfo.deleteDirectories",dirIds);
		return result>0;
	}

	@Override
	public boolean deleteDirResources(List<Integer> dirIds, List<Integer> resourceIds) {
		// Returns false only when both lists are null or empty; one non-empty list is enough to
		// run the delete.
		if((dirIds == null || dirIds.size() == 0) && (resourceIds == null || resourceIds.size() == 0)) return false;
		Map<String, List<Integer>> mapKey = new HashMap<String, List<Integer>>();
		mapKey.put("dirIds", dirIds);
		mapKey.put("resourceIds", resourceIds);
		int result = session.delete("DirInfo.deleteDirResources", mapKey);
		// With resourceIds present, success means one deleted row per resource id; otherwise a
		// directory may hold any number of resources, so any completed delete counts.
		if(resourceIds != null && resourceIds.size() != 0)
			return result==resourceIds.size();
		else
			return result>=0;
	}

	@Override
	public Integer getMaxLevel() {
		return session.selectOne("DirInfo.getMaxLevel");
	}

	@Override
	public BasicDirInfo getDirInfoById(Integer dirId) {
		BasicDirInfo dirInfo = null;
		if(dirId != null){
			dirInfo = session.selectOne("DirInfo.getDirInfoById", dirId);
		}
		return dirInfo;
	}

	@Override
	public List<Integer> getSubDirIds(List<Integer> dirIds){
		// maxLevel sets the number of passes, so the walk reaches the deepest level from any
		// start. Example: with maxLevel 3 and dirIds [1], pass 1 collects [2,3] as children of 1,
		// pass 2 collects [4] as children of 2 and 3, and pass 3 finds none. The result is
		// [1,2,3,4], with the starting ids first.
		Integer maxLevel = getMaxLevel();
		List<Integer> levelDirIds = new ArrayList<Integer>();
		levelDirIds.addAll(dirIds);
		List<Integer> subDirIds = new ArrayList<Integer>();
		List<Integer> allSubDirIds = new ArrayList<Integer>();
		allSubDirIds.addAll(dirIds);
		// walk down one directory level per pass, collecting the children of the previous level
		for(int i = 1; i <= maxLevel; i++){
			for(Integer dirId: levelDirIds){
				subDirIds.addAll(getSubDirIdsByParentId(dirId));
			}
			// The buffers swap roles here: this level's children become the parents of the next
			// pass, and the child buffer is emptied for reuse.
			levelDirIds.clear();
			levelDirIds.addAll(subDirIds);
			subDirIds.clear();
			allSubDirIds.addAll(levelDirIds);
		}
		return allSubDirIds;
	}

	@Override
	public List<Integer> getSubDirIdsByParentId(Integer dirId) {
	    // A null id returns null rather than an empty list.
	    List<Integer>subsirIds =null;
	    if(dirId != null){
	       subsirIds = session.selectList("DirInfo.getSubDirIdsByParentId", dirId);
	    }
		return subsirIds;
	}

	@Override
	public List<Integer> getResourceIdsByDirIds(List<Integer> dirIds, BasicDirInfo.DirectoryResourceType dirType) {
		List<Integer> resourceIds = null;
		// The query runs when there are directory ids or a type to filter by; with neither, null
		// is returned.
		if((dirIds != null && dirIds.size()!=0) || dirType != null){
			Map<String, Object> mapKey= new HashMap<String, Object>();
			mapKey.put("dirType", dirType);
			mapKey.put("dirIds", dirIds);
			resourceIds = session.selectList("DirInfo.getResourceIdsByDirIds", mapKey);
		}
		return resourceIds;
	}

	@Override
	public boolean updateDirName(BasicDirInfo directoryItem) {
		// Both the item and its new name must be present; otherwise false is returned with no
		// update.
		if(directoryItem != null && directoryItem.dirName !=null){
			int result = session.update("DirInfo.updateDirInfo", directoryItem);
			return result>0;
		}
		return false;
		
	}

	@Override
	public boolean insertResourceIdbyDirId(Integer dirId, Integer resourceId) {
		if(dirId != null && resourceId != null){
			Map<String, Integer> mapKey= new HashMap<String, Integer>();
			mapKey.put("dirId", dirId);
			mapKey.put("resourceId", resourceId);
			int result = session.insert("DirInfo.insertResourcebyDirId", mapKey);
			// Success means exactly one link row was inserted.
			return result==1;
		}
		return false;
	}

	@Override
	public Page<BasicDirInfo> getDirectories(DirectorySearchParameter parameter) {
		Page<BasicDirInfo> result = null;
		// total is filled before calculateTotalPage, which derives the page count from it.
		List<BasicDirInfo> dirInfoList = session.selectList("DirInfo.getDirecties", parameter);
		result = new Page<BasicDirInfo>();
		result.content = dirInfoList;
		result.total = session.selectOne("DirInfo.getDirectiesCount", parameter);
		result.calculateTotalPage();
		return result;
	}
	
	@Override
	public List<DirectoryResource> getMapsOfDirId(Map<String, Object> map){
		return session.selectList("DirInfo.getMapsOfDir", map);
	};
	
	@Override
	public List<Integer> getGroupIdsByCurrentUser(String userName){
		return session.selectList("DirInfo.getGroupIdsByCurrentUser", userName);
	};

	@Override
	public List<DirectoryResource> getServicesOfDirId(Map<String, Object> map) {
		return session.selectList("DirInfo.getServicesOfDir", map);
	}

	@Override
	public List<DirectoryResource> getScenesOfDirId(Map<String, Object> map) {
		return session.selectList("DirInfo.getScenesOfDir", map);

	}

	@Override
	public boolean moveDirectory(MoveDirOrResSetting moveDirSetting) {
			// The move counts as successful only if exactly one row was updated per id in
			// subDirIds.
			int result = session.update("DirInfo.moveDirectory", moveDirSetting);
			return result == moveDirSetting.subDirIds.size();
	}

	@Override
	public boolean updateDirResources(MoveDirOrResSetting moveResSetting) {
		int result = session.update("DirInfo.updateDirResources", moveResSetting);
		// The same rule applies to resources: the update count must equal the number of resource
		// ids.
		return result == moveResSetting.resourceIds.size();
	}

	@Override
	public boolean checkDirType(MoveDirOrResSetting setting) {
		int result = session.selectOne("DirInfo.checkDirType",setting);
		return result > 0;
	}
	@Override
	public boolean checkResourceInDir(List<Integer> resourceIds,BasicDirInfo.DirectoryResourceType dirType) {
		Map<String,Object> mapKey = new HashMap<String,Object>();
		mapKey.put("dirType", dirType);
		mapKey.put("resourceIds", resourceIds);
		Integer countResource = session.selectOne("DirInfo.checkResourcesIsExistinDir", mapKey );
		// All-or-nothing: the resources count as placed in a directory of that type only if every
		// one matched, e.g. 3 of 4 gives false. checkResourcesIsExistinDir runs the same statement
		// but accepts a single match.
		return resourceIds.size() == countResource;
	}

	@Override
	public boolean checkResourceIsExist(List<Integer> resourceIds,Integer dirId) {
		Map<String,Object> mapKey = new HashMap<String,Object>();
		mapKey.put("dirId", dirId);
		mapKey.put("resourceIds", resourceIds);
		int count = session.selectOne("DirInfo.checkResourceInDir",mapKey);
		// True when any of the given resources is already linked to dirId.
		return count>0;
	}

	@Override
	public List<String> selectDirNames(List<Integer> dirIds) {
		if(dirIds != null){
			return session.selectList("DirInfo.selectDirNamesByDirIds", dirIds);
		}
		return null;
	};
	
	@Override
	public Page<DirectoryResource> getAvailableMapsbyDirId(DirResSearchParameter mapSetting) {
		Page<DirectoryResource> result = new Page<DirectoryResource>();
		// Current page and page size are copied from the setting, and the count query takes the
		// same setting as the list query, so the total matches the same filter.
		result.content = session.selectList("DirInfo.getAvailableMapsbyDirId", mapSetting);
		result.currentPage = mapSetting.currentPage;
		result.pageSize = mapSetting.pageSize;
		result.total = session.selectOne("DirInfo.getAvailableMapsCountbyDirId", mapSetting);
		result.calculateTotalPage();
		return result;
	}

	@Override
	public Page<DirectoryResource> getAvailableServicesbyDirId(DirResSearchParameter mapSetting) {
		Page<DirectoryResource> result = new Page<DirectoryResource>();
		result.content = session.selectList("DirInfo.getAvailableServicesbyDirId", mapSetting);
		result.currentPage = mapSetting.currentPage;
		result.pageSize = mapSetting.pageSize;
		result.total = session.selectOne("DirInfo.getAvailableServicesCountbyDirId", mapSetting);
		result.calculateTotalPage();
		return result;
	}
	
	@Override
	public Page<DirectoryResource> getAvailableScenesbyDirId(DirResSearchParameter sceneSetting) {
		Page<DirectoryResource> result = new Page<DirectoryResource>();
		result.content = session.selectList("DirInfo.getAvailableScenesbyDirId", sceneSetting);
		result.currentPage = sceneSetting.currentPage;
		result.pageSize = sceneSetting.pageSize;
		result.total = session.selectOne("DirInfo.getAvailableScenesCountbyDirId", sceneSetting);
		result.calculateTotalPage();
		return result;
	}

	@Override
	public boolean checkResourcesIsExistinDir(List<Integer> resourceIds,BasicDirInfo.DirectoryResourceType dirType) {
		Map<String,Object> mapKey = new HashMap<String,Object>();
		mapKey.put("dirType", dirType);
		mapKey.put("resourceIds", resourceIds);
		Integer count = session.selectOne("DirInfo.checkResourcesIsExistinDir", mapKey);
		// Unlike checkResourceInDir, which uses the same statement, one matching resource is
		// enough here.
		return count > 0;
	}

	@Override
	public Integer getMaxWeight(Integer parentDirId, BasicDirInfo.DirectoryResourceType resType,
			Integer dirLevel) {
		// Parent, type and level go into one map, so the highest weight is looked up among entries
		// sharing all three.
		Map<String, Object> mapKey = new HashMap<>();
		mapKey.put("parentDirId", parentDirId);
		mapKey.put("dirType", resType);
		mapKey.put("dirLevel", dirLevel);
		return session.selectOne("DirInfo.getMaxWeight", mapKey);
	}

	@Override
	public boolean updateDirWeight(DirWeightSetting weightSetting) {
		int count = session.update("DirInfo.updateDirWeight", weightSetting);
		return count > 0;
	}

	@Override
	public Integer getDirId(BasicDirInfo basicDirInfo) {
		return session.selectOne("DirInfo.getDirId", basicDirInfo);
	};

}

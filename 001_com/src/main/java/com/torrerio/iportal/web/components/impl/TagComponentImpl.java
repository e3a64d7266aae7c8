/*
 * Reads tag lists for maps, services, apps, groups, data and scenes from TagDao. Every method
 * passes its search parameter straight to the DAO, except the group method, which first sets flags
 * on it.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.TagResult;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;
import com.torrerio.iportal.web.components.TagComponent;
import com.torrerio.iportal.web.dao.TagDao;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("tagComponent")
public class TagComponentImpl implements TagComponent {

	
	@Autowired
    private TagDao tagDao;

      //地图、服务、应用、团队、数据、场景中都有根据个类别进行获取所有的tag
	
	@Override
	public List<TagResult> getMapTags(TagSearchParameter searchParameter) {
		return tagDao.selectMapTags(searchParameter);
	}

	@Override
	public List<TagResult> getServiceTags(TagSearchParameter searchParameter) {
		return tagDao.selectServiceTags(searchParameter);
	}

	@Override
	public List<TagResult> getAppTags(TagSearchParameter searchParameter) {
		return tagDao.selectAppTags(searchParameter);
	}

	@Override
	public List<TagResult> getGroupTags(TagSearchParameter searchParameter) {
		
		if(searchParameter.joinTypes != null){
			if(ArrayUtils.contains(searchParameter.joinTypes, GroupSearchParameter.JoinType.CREATE)){
				searchParameter.returnCreate = true;
			}
			if(ArrayUtils.contains(searchParameter.joinTypes, GroupSearchParameter.JoinType.JOINED)){
				searchParameter.returnJoined = true;
			}
			if(ArrayUtils.contains(searchParameter.joinTypes, GroupSearchParameter.JoinType.CANJOIN)){
				searchParameter.returnCanJoin = true;
			}
		}
		return tagDao.selectGroupTags(searchParameter);
	}

	@Override
	public List<TagResult> getDataTags(TagSearchParameter searchParameter) {
		return tagDao.selectDataTags(searchParameter);
	}

	@Override
	public List<TagResult> getSceneTags(TagSearchParameter searchParameter) {
		return tagDao.selectSceneTags(searchParameter);
	}


}

/*
 * Declares directory operations: paged listing, lookup with a User or by id, creation, renaming,
 * weighting and moving. It also covers deleting directories or their resources, attaching resource
 * ids to a directory, and a paged query of the resources available to a directory.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DeleteDirOrResSetting;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirWeightSetting;
import com.torrerio.iportal.web.commontypes.DirectoryInfo;
import com.torrerio.iportal.web.commontypes.DirectoryResource;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;

public interface DirectoryInfoComponent {

	Page<BasicDirInfo> getDirectories(DirectorySearchParameter searchParameter);

	DirectoryInfo getDirectoryInfo(Integer directoryInfoId, User user);

	boolean addDirectory(BasicDirInfo directoryInfo);

	boolean moveDirectories(MoveDirOrResSetting dirOrDataSetting);

	boolean verifyDirNameIsExist(Integer parentDirId, Integer dirId, String dirName, BasicDirInfo.DirectoryResourceType type);

	/**
	 * deleteDirectories and deleteDirsOrResources take the same DeleteDirOrResSetting, and
	 * deleteResources takes it too, together with the directory id.
	 */
	boolean deleteDirectories(DeleteDirOrResSetting deleteDirSetting);

	boolean deleteDirsOrResources(DeleteDirOrResSetting deleteDirsSetting);

	boolean updateDirName(BasicDirInfo basicDirInfo);

	/**
	 * Resource ids are attached as a list of Integers under one target directory id.
	 */
	boolean addResourcesbyDirId(Integer directoryId, List<Integer> resourceList);

	boolean deleteResources(Integer directoryId, DeleteDirOrResSetting deleteDirSetting);

	BasicDirInfo getDirInfoById(Integer directoryId);

	Page<DirectoryResource> getAvailableResourcesbyDirId(DirResSearchParameter dirResSearchParameter);

	boolean updateDirWeight(DirWeightSetting dirWeightSetting);

}

/*
 * Maps a file share type to its datasets finder: one FolderDatasetsFinder for FOLDER and one
 * HDFSDatasetsFinder for HDFS, created once at class load and shared by all instances; any other
 * type yields null.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Maps;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareDatasetsFinder;
import com.torrerio.datacatalog.datastoreserver.FileShareDatasetsFinderFactory;
import com.torrerio.services.components.commontypes.BigDataFileShareType;

import java.util.Map;

public class DefaultFileShareDatasetsFinderFactory  implements FileShareDatasetsFinderFactory {


	private static Map<BigDataFileShareType,BigDataFileShareDatasetsFinder> finders = Maps.newConcurrentMap();

	static{
		finders.put(BigDataFileShareType.FOLDER, new FolderDatasetsFinder());
		finders.put(BigDataFileShareType.HDFS, new HDFSDatasetsFinder());
	}


	@Override
	public BigDataFileShareDatasetsFinder getFinder(BigDataFileShareType type) {
		return finders.get(type);
	}

}

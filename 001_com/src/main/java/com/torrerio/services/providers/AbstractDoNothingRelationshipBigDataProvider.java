/*
 * Gives do-nothing bodies for the five RelationshipBigDataProvider methods here, so a subclass
 * overrides only what it needs. Imports, info lookups and connection listings return null, delete
 * reports false, and export writes nothing.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.ExportSetting;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.RsDataInfo;
import com.torrerio.services.components.spi.RelationshipBigDataProvider;

import java.io.OutputStream;
import java.util.List;

/**
 * 抽象的什么都不做RelationshipBigDataProvider，用于子类可只是覆写需要覆写的方法
 * 
 */
public abstract class AbstractDoNothingRelationshipBigDataProvider implements
		RelationshipBigDataProvider {

	@Override
	public RsDataInfo importRsData(ImportDataSetting dataInfo) throws Exception {
		// Callers receive null, not an info object, unless a subclass overrides this.
		return null;
	}

	@Override
	public boolean deleteRsData(String dataId) throws DataIdNotExistsException {
		// Returns false for every id and never throws DataIdNotExistsException.
		return false;
	}

	@Override
	public RsDataInfo getRsDataInfo(String dataId)
			throws DataIdNotExistsException {
		return null;
	}

	/**
	 * The stream is left untouched: nothing is written and it is not closed here.
	 */
	@Override
	public void exportRsData(ExportSetting dataInfo, OutputStream responseStream)
			throws DataIdNotExistsException {
	}

	@Override
	public List<DatasourceConnectionInfo> getDatasourceConnectionInfos() {
		// Returns null rather than an empty list.
		return null;
	}

}

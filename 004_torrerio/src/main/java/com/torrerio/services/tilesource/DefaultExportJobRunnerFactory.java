/*
 * Creates export runners; the job info is ignored and each call returns a new
 * DefaultTilesetExportRunner.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;

public class DefaultExportJobRunnerFactory implements ExportJobRunnerFactory {

	@Override
	public TilesetExportRunner newRunner(TilesetExportJobInfo<?, ?> jobInfo) {
		return new DefaultTilesetExportRunner();
	}

}

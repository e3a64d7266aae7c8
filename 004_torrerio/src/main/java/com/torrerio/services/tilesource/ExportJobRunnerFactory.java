/*
 * Builds a TilesetExportRunner for a given tileset export job description.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;

public interface ExportJobRunnerFactory
{
    public TilesetExportRunner newRunner(TilesetExportJobInfo<?, ?> jobInfo);

}

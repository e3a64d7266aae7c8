/*
 * Copies the tiles of a source tile set into a target tile set, one scale at a time. init must run
 * first: it opens getters for both sides, takes the first source tileset and derives target
 * metadata from it. It then reuses or creates the target tileset and builds the per-scale export
 * config and progress state. importDataset walks each scale's tile matrix, writes every non-empty
 * source tile with the target's latest version name, and disposes both getters. getTilesetName and
 * getTargetMetaData report the target chosen in init.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ExporttingScaleState;
import com.torrerio.services.components.commontypes.ScaleExportJobConfig;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TilesetExportJobConfig;
import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.components.commontypes.TilesetExportJobState;
import com.torrerio.services.components.commontypes.TilesetExportScaleState;
import com.torrerio.services.components.spi.TilesetImportUtil;
import com.torrerio.services.tilesource.DatabaseFile;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetGetter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 导入导出瓦片库使用的工具类
 *
 */
public class DefaultTilesetImportUtil implements TilesetImportUtil {
    interface TilesetGetterFactory {
        TilesetGetter newInstance(TileSourceInfo info,TileSourceContainer container);
    }
    /**
     * Shared container handed to every getter this class creates.
     */
    private TileSourceContainer tileSourceContainer = TileSourceContainer.getInstance();
    private TilesetGetter sourceGetter;
    private ImageTileset sourceTileset;
    private TilesetGetter targetGetter;
    private ImageTileset targetTileset;

    private String tilesetName;
    /**
     * Starts as metadata derived from the source. When the target tileset already exists, init
     * replaces it with the target's merged metadata.
     */
    private ImageMetaData targetMetaData = null;
    
    private TilesetExportJobConfig<TileSourceInfo,TileSourceInfo> exportConfig = null;
    private TilesetExportJobState exportState = null;
    /**
     * By default this builds real TilesetGetter objects; setTilesetGetterFactory can swap it.
     */
    private  TilesetGetterFactory tilesetGetterFactory = (tilesetSourceInfo, tileSourceContainer) -> new TilesetGetter(tilesetSourceInfo, tileSourceContainer);


    protected void setTilesetGetterFactory(TilesetGetterFactory tilesetGetterfactory) {
        this.tilesetGetterFactory = tilesetGetterfactory;
    }

    /**
     * init overwrites sourceTileset, targetTileset and exportState, so values preset through these
     * setters last only until init runs.
     */
    protected void setSourceTileset(ImageTileset sourceTileset) {
    	this.sourceTileset = sourceTileset;
    }
    
    protected void setTargetTileset(ImageTileset targetTileset) {
    	this.targetTileset = targetTileset;
    }

    protected void setExportState(TilesetExportJobState exportState) {
    	this.exportState = exportState;
    }
    
	@Override
	public void init(TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> exportJobInfo) {
		// Both getters share the container and are released only by disposeGetters.
		sourceGetter = tilesetGetterFactory.newInstance(exportJobInfo.sourceTileSourceInfo, tileSourceContainer);
		targetGetter = tilesetGetterFactory.newInstance(exportJobInfo.targetTileSourceInfo, tileSourceContainer);
		Tileset[] tilesets = sourceGetter.getTileSource().getTilesets();
		if(ArrayUtils.isEmpty(tilesets)) {
			throw new IllegalArgumentException(
					"source tileset  " + exportJobInfo.sourceTilesetIdentifier + " does not exist");
		}
		// Only the first source tileset is imported; any further ones are ignored.
		sourceTileset = (ImageTileset)tilesets[0];
		ImageMetaData sourceMetaData = sourceTileset.getMetaData();
		// Metadata with no resolutions fails with the IllegalStateException at the end.
		if(sourceMetaData != null && sourceMetaData.resolutions != null && sourceMetaData.resolutions.length > 0) {
			// The job's bounds and scales are overwritten with the source's, so the whole source
			// is exported whatever the caller set.
			exportJobInfo.bounds = sourceMetaData.bounds;
			exportJobInfo.scaleDenominators = sourceMetaData.scaleDenominators;
			targetMetaData = buildTargetMetaData(sourceMetaData, exportJobInfo);
			// A named target is fetched by identifier. Otherwise the getter looks for a tileset
			// matching the metadata, without creating one.
			if (StringUtils.isNotBlank(exportJobInfo.targetTilesetIdentifier)){
				targetTileset = (ImageTileset) targetGetter.getTileset(exportJobInfo.targetTilesetIdentifier);
			}else{
				targetTileset=(ImageTileset) targetGetter.getTileset(targetMetaData,false);
			}
			if(targetTileset != null) {
				//如果目标数据集存在，则更新目标数据集元数据为目标元数据和已有数据集元数据的并
				targetTileset.append(targetMetaData.scaleDenominators, targetMetaData.resolutions, 
						exportJobInfo.bounds,null);
				// Re-reading after append makes the export config below use the merged scales and
				// resolutions.
				targetMetaData = targetTileset.getMetaData();
			}
			//如果目标数据集不存在，则创建
			else {
				targetTileset = (ImageTileset) targetGetter.getTileset(targetMetaData, true);
			}
			if(targetTileset instanceof DatabaseFile) {
				// Only file-based targets report a path, which the config then carries as
				// targetInfo.
				exportJobInfo.targetInfo = ((DatabaseFile)targetTileset).getDatabaseFilePath();
			}
			tilesetName = targetTileset.getName();
			//目标数据集创建成功时，如果targetTilesetIdentifier为空，则改为数据集名称
			exportConfig = createExportConfig(exportJobInfo,targetMetaData,targetTileset);
			if (StringUtils.isBlank(exportConfig.targetTilesetIdentifier)){
				exportConfig.targetTilesetIdentifier = targetTileset.getName();
			}
			exportState = createExportState(exportConfig);
		} else {
			throw new IllegalStateException("source tileset metaData is not valid ");
		}
		
	}

    private TilesetExportJobState createExportState(TilesetExportJobConfig<?, ?> exportJobConfig) {
        TilesetExportJobState _exportState = new TilesetExportJobState();
    
        if (exportJobConfig.scaleConfigs != null) {
            _exportState.toExportScales = new ArrayList<TilesetExportScaleState>();
            
            for (ScaleExportJobConfig scaleConfig : exportJobConfig.scaleConfigs) {
                TilesetExportScaleState exportScale=new TilesetExportScaleState();
                // Each scale's total is columns times rows, e.g. 4 columns by 3 rows gives 12, and
                // the job total sums these. With no scale configs, no scale list is made.
                exportScale.total = scaleConfig.tileMatrix.columnCount
                        * scaleConfig.tileMatrix.rowCount;
                
                exportScale.scaleDenominator = scaleConfig.scaleDenominator;
                exportScale.resolution = scaleConfig.resolution;
                exportScale.tileMatrix = scaleConfig.tileMatrix;
                
                _exportState.total += exportScale.total;
                _exportState.toExportScales.add(exportScale);
            }
        }
    
        // Called with null before any scale is exported. importDataset later calls it with each
        // finished scale and stops once exporttingScale is null.
        _exportState.completeScaleExportAndfindNext(null);
        return _exportState;
    }
    
    private TilesetExportJobConfig<TileSourceInfo,TileSourceInfo> createExportConfig(
    		TilesetExportJobInfo<TileSourceInfo,TileSourceInfo> exportJobInfo, MetaData metaData, ImageTileset imageTileset) {
    	TilesetExportJobConfig<TileSourceInfo,TileSourceInfo> exportConfig = new TilesetExportJobConfig<TileSourceInfo,TileSourceInfo>();
        exportConfig.doSet(exportJobInfo.sourceTileSourceInfo, exportJobInfo.sourceTilesetIdentifier,
        		exportJobInfo.targetTileSourceInfo, exportJobInfo.targetInfo, exportJobInfo.scaleDenominators, exportJobInfo.bounds, exportJobInfo.tileVersions);
        exportConfig.relatedObject = exportJobInfo.relatedObject;
        exportConfig.targetTilesetIdentifier = exportJobInfo.targetTilesetIdentifier;
        exportConfig.tileWidth = metaData.tileWidth;
        exportConfig.tileHeight = metaData.tileHeight;
        // This fallback runs after doSet, so it changes only the bounds used for the tile matrices
        // below.
        if(exportJobInfo.bounds == null) {
        	exportJobInfo.bounds = metaData.bounds;
        }
        exportConfig.scaleConfigs = new ArrayList<ScaleExportJobConfig>();
        for (double scaleDenominator : exportJobInfo.scaleDenominators) {
            // Resolutions come from the target tileset, so for a merged target they follow its
            // scale list.
            double resolution = imageTileset.findResolutionByScaleDenominator(scaleDenominator);
            TileMatrix tileMatrix = metaData.getTileMatrix(resolution, exportJobInfo.bounds);
            ScaleExportJobConfig scaleConfig = new ScaleExportJobConfig(scaleDenominator, resolution,
                    tileMatrix);
            exportConfig.scaleConfigs.add(scaleConfig);
            
        }
        return exportConfig;
	}

    /**
     * The copy keeps the source's other fields. Each resolution is looked up in the source by its
     * scale denominator, so resolutions[i] pairs with scaleDenominators[i].
     */
    ImageMetaData buildTargetMetaData(ImageMetaData sourceMetaData,
            TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> exportJobInfo) {
        // 默认的导出目标瓦片数据集的元数据为导出源文件的副本
        ImageMetaData imageMetaData = new ImageMetaData(sourceMetaData);
        imageMetaData.bounds = exportJobInfo.bounds;
        imageMetaData.scaleDenominators = exportJobInfo.scaleDenominators;
        
        double[] resolutions = new double[imageMetaData.scaleDenominators.length];
        for (int i = 0; i < imageMetaData.scaleDenominators.length; i++) {
            resolutions[i] =
                    sourceMetaData.findResolutionByScaleDenominator(imageMetaData.scaleDenominators[i]);
        }
        imageMetaData.resolutions = resolutions;
        return imageMetaData;
    }
    
	@Override
	public boolean importDataset() {
		boolean ret = true;
		ImageTileset fromTileset = sourceTileset;
		ImageTileset toTileset = targetTileset;
		ExporttingScaleState toExportScale = null;
		Object sourceBuff = null;
		// Progress is kept in each scale's nextIndex, so a partly done scale resumes from its
		// stored column and row.
		while((toExportScale = exportState.exporttingScale) != null) {
			double resolution = toExportScale.resolution;
			TileMatrix tileMatrix = toExportScale.tileMatrix;
            int colStartIndex = toExportScale.nextIndex.columnIndex;
            int rowStartIndex = toExportScale.nextIndex.rowIndex;
            // End indices are exclusive: a matrix starting at column 10 with 5 columns visits
            // columns 10 to 14.
            int colEndIndex = tileMatrix.startingIndex.columnIndex + tileMatrix.columnCount;
            int rowEndIndex = tileMatrix.startingIndex.rowIndex + tileMatrix.rowCount;
            for(int indexX = colStartIndex; indexX < colEndIndex; indexX++) {
            	for(int indexY = rowStartIndex; indexY < rowEndIndex; indexY++) {
            		Tile tile = new Tile(indexX, indexY, resolution, null);
            		tile.scaleDenominator = toExportScale.scaleDenominator;
            		ImageTileInfo fromTileInfo = fromTileset.get(tile);
            		// Reset for each tile so that a missing source tile never reuses the previous
            		// tile's bytes.
            		sourceBuff = null;
            		if(fromTileInfo != null) {
            			sourceBuff = fromTileInfo.tileData;
            		}
            		
            		// A failed put makes the whole import return false, yet the remaining tiles
            		// are still tried.
            		try {
            			byte[] bytes = (byte[])sourceBuff;
            			// Missing or empty tiles are not written but still advance the row index.
            			if(ArrayUtils.isNotEmpty(bytes)) {
            				tile.version = getLatestVersionName(targetTileset);
            				toTileset.put(new ImageTileInfo(tile, bytes));
            			}
					} catch (PutTileFailedException e) {
						// 写入失败的瓦片不推进行索引
						ret = false;
						continue;
					}
            		toExportScale.nextIndex.rowIndex++;
            	}
            	toExportScale.nextIndex.columnIndex++;
            }
            exportState.completeScaleExportAndfindNext(toExportScale);
		}
		exportState.exporttingScale = null;
		
		// Getters are released only on this normal exit; an exception thrown from the loop skips
		// this call.
		disposeGetters();
		return ret;
	}
	
	public ImageMetaData getTargetMetaData() {
		return targetMetaData;
	}

	private String getLatestVersionName(ImageTileset imageTileset) {
        String versionName = null;
        // List order decides which version is latest: the last entry counts. A null or empty list
        // yields null.
        List<TileVersion> versions = targetTileset.getVersions();
        if (CollectionUtils.isNotEmpty(versions)) {
            // 按照顺序选择最后一个作为最新版本
            TileVersion latestVersion = versions.get(versions.size() - 1);
            versionName = latestVersion.name;
        }
        return versionName;
    }

	/**
	 * Checks each getter for null, so calling it before init does no harm.
	 */
	void disposeGetters() {
		if(sourceGetter != null) {
			sourceGetter.dispose();
		}
		
		if(targetGetter != null) {
			targetGetter.dispose();
		}
	}
	
	/**
	 * Null until init has found or created the target.
	 */
	public String getTilesetName() {
		return tilesetName;
	}
	
}

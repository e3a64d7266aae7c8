/*
 * Picks and configures the TileBuilder a worker uses for a job. The task assignment type is
 * checked first; after that the tile type chooses among the vector, UTFGrid and realspace
 * builders. Any other tile type gets the default image builder, configured from both the job and
 * the worker settings.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.TileBuilder;
import com.torrerio.services.components.commontypes.TaskAssignmentType;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.WorkerConfig;

/**
 * 下节点初始化瓦片构建器的工厂类，各种瓦片构建器的统一创建的入口。工厂通过下节点指定的作业配置信息以及类型，创建不同的瓦片构建器实例，包括DefaultTileBuilder、 VectorTileBuilder、 UTFGridTileBuilder、
 * DefaultRealspaceTileBuilder、 GDPTileBuilder 等等。
 **/
public class TileBuilderFactory {

	/**
	 * 根据指定的作业配置和工作配置及瓦片种类创建下节点的瓦片构建器实例。 所有的瓦片构建器都是TileBuilder的子类，创建的时候，工厂是根据不同的瓦片种类新建对应的瓦片构建器，而不是通过TileBuilder反射出来。
	 * @param pWorkerConfig 工作配置
	 * @param pJobConfig 作业配置
	 * @return 对应于瓦片种类的TileBuilder实例
	 */
	public TileBuilder newInstance(WorkerConfig pWorkerConfig,
			CheckedJobBuildConfig pJobConfig) {
		// Checked before the switch, so a GDP job gets GDPTileBuilder whatever its tile type.
		if (pJobConfig.taskAssignmentType.equals(TaskAssignmentType.GDP)) {
			return new GDPTileBuilder(pJobConfig);
		}
		TileBuilder builder = null;
		switch (pJobConfig.tileType) {
		// 矢量瓦片
		case Vector:
			builder = new VectorTileBuilder(pJobConfig);
			break;

		// UTFGrid 瓦片
		case UTFGrid:
			builder = new UTFGridTileBuilder(pJobConfig);
			break;

		// 三维影像瓦片和地形瓦片
		case RealspaceImage:
		// Realspace image and terrain jobs share one builder, which also receives the worker
		// config.
		case Terrain:
			builder = new DefaultRealspaceTileBuilder(pJobConfig, pWorkerConfig);
			break;
		// 图片瓦片
		default:
			// Every tile type not listed above lands here, getting the worker's map-output and
			// image-splitting thread counts plus PNG8, auto-avoid and big-image settings.
			DefaultTileBuilder defaultTileBuilder = new DefaultTileBuilder(
					pJobConfig, pWorkerConfig.outputMapThreadCount,
					pWorkerConfig.splitImageThreadCount);
			defaultTileBuilder.convertToPng8(pJobConfig.convertToPng8);
			defaultTileBuilder
					.autoAvoidEffectEnabled(pJobConfig.autoAvoidEffectEnabled);
			defaultTileBuilder.bigImageSize(pWorkerConfig.bigImageSize);
			builder = defaultTileBuilder;
			break;
		}
		return builder;
	}

}

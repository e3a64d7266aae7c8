package com.torrerio.services.providers.util;

import com.torrerio.data.Dataset;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;

import java.io.File;

/**
 * 真三维数据读取接口
 */
public interface RealspaceDataReader {
	
	/**
	 * 获取数据集的配置文件
	 * @param compressType 压缩类型
	 * @return 配置文件
	 */
	File getConfig(CompressType compressType) throws RealspaceException;
	
	/**
	 * 根据切片的索引或者DEM名称获取真三维数据
	 * @param params 真三维数据读取所需参数
	 * @return 保存真三维数据的封装类
	 */
	RealspaceDataResult getData(RealspaceDataParam params) throws RealspaceException;
	
	/**
	 * 读取某范围内所有切片数据
	 * @param params 输出到内存所需参数
	 * @return 返回得到的数据
	 */
	RealspaceDataResult[] outputDataToMemory(Output3DDataToMemoryParam params) throws RealspaceException;
	
	/**
	 * 设置数据的输出路径
	 * @param outputDir 输出路径
	 */
	void setOutputDir(String outputDir);
	
	/**
	 * 清除掉超过了一定时间的缓存数据
	 * @return 是否清除成功
	 */
	boolean cleanCacheData() throws RealspaceException;
	
	/**
	 * 提供当前读取Realspace图层
	 * @param layer3d 三维图层
	 */
	void setLayer(Layer3D layer3d);
	
	/**
	 * 设置Realspace图层对应的数据集工作空间
	 * @param dataset 数据集
	 */
	void setDataset(Dataset dataset);
	
	/**
	 * 设置工作空间路径
	 * @param pace 字符串分隔符为；
	 */
	void setWorkspacePace(String pace);
	
	/**
	 * 读取前初始化操作，主要是打开服务，图层等
	 */
	void init();
	
	/**
	 * 释放读取的资源
	 */
	void dispose();
	
	/**
	 * 获取三维缓存切片的版本号
	 * @param oldRevision 原版本号
	 * @return 返回的是版本号
	 */
	RealspaceTilesRevisionInfo getTilesRevisionInfo(long oldRevision);
	
	/**
	 * 根据切片文件参数，获取对应的版本号
	 * @param param 切片文件参数
	 * @return 版本号
	 */
	String getVersion(RealspaceDataParam param) throws RealspaceException;
	
	/**
	 * 获取三维图层所在工作空间的坐标系
	 * @return 坐标系
	 */
	PrjCoordSys getLayerPrj();
	
}

/*
 * Declares what an image collection source must offer. It produces decoded or tiled images for a
 * request and runs SQL queries. It also reads and edits collections and their features, and
 * reports statistics, legends and coordinate system codes. getDefaultImageParameter supplies
 * request parameters for a named collection, for use in image result queries.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.ImageCollectionLegend;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageCollectionStats;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.providers.ImageProviderSetting;

import java.util.List;
import java.util.Optional;

/**
 * Missing data is reported in different ways: getCollectionConfig returns an Optional, and the
 * delete and add operations return a success flag. Only getTileImage and queryBySQL declare
 * ImageException.
 */
public interface ImageProvider {


    /**
     * 获取所有的rasterService的服务名称
     *
     * @return
     */
    List<String> getNames();

    /**
     * 从rasterService中查询出来的ImageResult的解码
     *
     * @param imageServiceParameter
     * @param imageOutputOption
     * @return
     */
    ImageServiceImage getImageServiceImage(ImageServiceParameter imageServiceParameter, ImageOutputOption imageOutputOption);

    /***
     * 获取瓦片影像
     */
    ImageServiceImage getTileImage(ImageServiceParameter imageServiceParameter, ImageOutputOption imageOutputOption) throws ImageException;

    /**
     * 执行SQL查询
     */
    QueryResult queryBySQL(ImageQueryParameter parameter) throws ImageException;


    /**
     * 获取指定名字记录集的ImageServiceParameter记录，用于影像结果查询
     */
    ImageServiceParameter getDefaultImageParameter(String collectionName);

    /**
     * 影像集合配置
     */
    Optional<ImageCollectionSetting> getCollectionConfig(String collectionName);


    /**
     * 获取provider辅助配置
     *
     * @return
     */
    ImageProviderSetting getProviderSetting();

    /**
     * 删除影像集合
     */
    boolean deleteCollection(String collectionName);

    /**
     * 删除影像数据要素
     */
    boolean deleteFeature(String collectionName, String fileUrl);

    /**
     * 添加影像数据要素到集合中
     */
    boolean addImageToCollection(String storeSetting,String filePath);

    /**
     * 影像集合数据集配置
     */
    ImageCollectionStats getCollectionStatistics(String datasetName);

    /**
     * 获取图像集图例
     * @param datasetName
     * @param renderingRule
     * @return
     */
    ImageCollectionLegend getCollectionLegend(String datasetName, RenderingRule renderingRule);


    /**
     * 获取coordSysName对应的EPSGCode
     * @param coordSysName
     * @return
     */
    int getPrjCoordSysEPSGCode(String coordSysName);





}

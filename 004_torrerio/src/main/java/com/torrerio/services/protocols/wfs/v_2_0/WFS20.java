package com.torrerio.services.protocols.wfs.v_2_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.ietf.geojson.FeatureCollection;
import com.torrerio.services.protocols.wfs.WFS;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesType;
import net.opengis.wfs.v_2_0.FeatureCollectionType;
import net.opengis.wfs.v_2_0.GetFeatureType;
import net.opengis.wfs.v_2_0.GetPropertyValueType;
import net.opengis.wfs.v_2_0.ListStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.TransactionResponseType;
import net.opengis.wfs.v_2_0.TransactionType;
import net.opengis.wfs.v_2_0.ValueCollectionType;
import net.opengis.wfs.v_2_0.WFSCapabilitiesType;

/**
 * Web 要素服务 （WFS）与 2.0 版的 OGC Web 服务的集成
 */
public interface WFS20 extends WFS {
    /**
     * 获取 指定服务版本的能力信息
     *
     * @param acceptVersion 服务版本
     * @return 能力信息
     * @throws OGCException 获取能力信息失败
     */
    WFSCapabilitiesType getCapabilitiesType(String acceptVersion) throws OGCException;

    /**
     * 描述要素类型。
     *
     * @param describeFeatureType 描述指定要素类型 的描述要素类请求
     * @return 要素类型
     * @throws OGCException 无法描述要素类型
     */
    FeatureType[] describeFeatureType(DescribeFeatureTypeType describeFeatureType) throws OGCException;

    /**
     * 查询要素。
     *
     * @param query 查询要素请求
     * @return 查询结果
     * @throws OGCException 无法查询要素
     */
    FeatureCollectionType getFeature(GetFeatureType query) throws OGCException;

    /**
     * 获取geojson格式的要素集合
     *
     * @param query 过滤条件等属性
     * @return geojson格式的要素集合
     * @throws OGCException 无法查询要素
     */
    FeatureCollection getGeojsonFeatureCollection(GetFeatureType query) throws OGCException;

    /**
     * 执行事务。
     *
     * @param transaction 事务性请求。
     * @return 事务性请求的执行结果。
     * @throws OGCException 执行事务失败。
     */
    TransactionResponseType transaction(TransactionType transaction) throws OGCException;

    /**
     * 获取 属性值
     *
     * @param getPropertyValue 操作码
     * @return 包含属性值的 集合容器
     * @throws OGCException 获取 属性值 失败
     */
    ValueCollectionType getPropertyValue(GetPropertyValueType getPropertyValue) throws OGCException;

    /**
     * 列出所有存储查询
     *
     * @return 查询列表
     * @throws OGCException 获取 存储查询 列表失败
     */
    ListStoredQueriesResponseType listStoredQueries() throws OGCException;

    /**
     * 描述 存储查询
     *
     * @param describeStoredQueries 待描述的操作信息
     * @return 描述信息
     * @throws OGCException 获取存储查询的描述信息失败
     */
    DescribeStoredQueriesResponseType describeStoredQueries(DescribeStoredQueriesType describeStoredQueries) throws OGCException;
}

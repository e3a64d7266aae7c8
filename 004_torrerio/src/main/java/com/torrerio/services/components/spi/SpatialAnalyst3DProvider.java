package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.BooleanOperator3DMode;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialQuery3DResultSetting;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Point3Ds;
import com.torrerio.services.components.commontypes.PositionMode;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.ShadowVolumeParameter;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.components.commontypes.SunlightParameter;
import com.torrerio.services.components.commontypes.ViewShedType;

import java.util.ArrayList;

/**
 * 三维空间分析查询接口，包括{@link #spatialQuery3D 空间查询}，缓冲分析，断面分析等。
 */
public interface SpatialAnalyst3DProvider {

    /**
     * 获取模型目标要素的空间关系。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param sourceDatasetName 源数据集名称。
     * @param sourceQueryParam 源查询参数。
     * @param resultSetting 返回结果参数。
     * @return 查询的空间关系结果。
     */
    SpatialQuery3DResult getRelativePosition3D(String datasetName,
                                               QueryParameter queryParam,
                                               String sourceDatasetName,
                                               QueryParameter sourceQueryParam,
                                               DatasetSpatialQuery3DResultSetting resultSetting);

    /**
     * 获取模型目标要素的空间关系。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param sourceGeometry 源几何对象。
     * @param xScale 橡皮筋参数。
     * @param yScale 橡皮筋参数。
     * @param resultSetting 返回结果参数。
     * @return 查询的空间关系结果。
     */
    SpatialQuery3DResult getRelativePosition3D(String datasetName,
                                               QueryParameter queryParam,
                                               Geometry sourceGeometry,
                                               double xScale,
                                               double yScale,
                                               DatasetSpatialQuery3DResultSetting resultSetting);

    /**
     * 三维空间查询。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param sourceDatasetName 源数据集名称。
     * @param sourceQueryParam 源查询参数。
     * @param mode 空间查询模式。
     * @param resultSetting 返回结果参数。
     * @return 空间查询结果。
     */
    SpatialQuery3DResult spatialQuery3D(String datasetName,
                                        QueryParameter queryParam,
                                        String sourceDatasetName,
                                        QueryParameter sourceQueryParam,
                                        PositionMode mode,
                                        DatasetSpatialQuery3DResultSetting resultSetting);

    /**
     * 三维空间查询。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param queryGeometry 源几何对象。
     * @param xScale 橡皮筋参数。
     * @param yScale 橡皮筋参数。
     * @param mode 空间查询模式。
     * @param resultSetting 返回结果参数。
     * @return 空间查询结果。
     */
    SpatialQuery3DResult spatialQuery3D(String datasetName,
                                        QueryParameter queryParam,
                                        Geometry queryGeometry,
                                        double xScale,
                                        double yScale,
                                        PositionMode mode,
                                        DatasetSpatialQuery3DResultSetting resultSetting);

    /**
     * 获取两个三维对象的空间关系
     * @param geometry3D 三维对象。
     * @param xScale 橡皮筋参数。
     * @param yScale 橡皮筋参数。
     * @param sourceGeometry3D 三维对象。
     * @param xSourceScale 橡皮筋参数。
     * @param ySourceScale 橡皮筋参数。
     * @param resultSetting 返回结果参数。
     * @return 空间查询结果。
     */
    SpatialQuery3DResult getRelativePosition3D(Geometry geometry3D,
                                               double xScale,
                                               double yScale,
                                               Geometry sourceGeometry3D,
                                               double xSourceScale,
                                               double ySourceScale,
                                               GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 三维对象布尔运算分析。
     * @param geometry 三维对象。
     * @param sourceGeometry 源三维对象。
     * @param operator 布尔运算分析操作模式。
     * @param resultSetting 返回结果参数。
     * @return 布尔运算分析结果。
     */
    GeometrySpatialAnalyst3DResult booleanOperator3D(Geometry3D geometry,
                                                     Geometry3D sourceGeometry,
                                                     BooleanOperator3DMode operator,
                                                     GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 用于创建由二维面状对象沿某一路径建模生成的三维模型。
     * @param sourceGeometry 二维面状对象，如常见的长方形，多边形，圆等。
     * @param path 生成面状三维对象的扫描路径。
     * @param isNormalized 生成面状三维对象要素后是否需要对面沿Z轴方向进行法线对称整理。
     * @param endSides 控制生成面状三维对象要素端面的边数。 1、边数为 -1，对于三角形，则此值默认为 3 边；对于长方形，则此值默认为 4 边；对于其他规则的多边形，
     *                Geometry 和指定的路径构成一个方案，系统会为该方案为虚拟一个端面边数，这个边数就是构成该长方形的所有点中除最后一个点之外，总的点数；
     *                2、边数为 0，返回的三维对象的端面无法确定，此时返回的三维对象要素在执行过该设置之后只进行单面建模；
     *                3、边数大于 1，一般常见于圆形，椭圆形等的端面边数要求通过此参数指定生成指定边数的多边形。
     * @param resultSetting 返回结果参数。
     * @return 三维放样分析结果。
     */
    GeometrySpatialAnalyst3DResult loft(Geometry sourceGeometry,
                                       GeoLine3D path,
                                       Boolean isNormalized,
                                       int endSides,
                                       GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 模型断面分析。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param geometries 用于断面查询的多边形对象数组。
     * @param setting 返回结果参数。
     * @return 模型断面分析结果。
     */
    SpatialAnalyst3DResult getSection(String datasetName,
                          QueryParameter queryParam,
                          Geometry3D[] geometries,
                          DatasetSpatialAnalyst3DResultSetting setting);

    /**
     * 将三维要素对象投影到指定平面，得到三维投影结果对象。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param geometry3D GeoPlane3D 平面。
     * @param setting 返回结果参数。
     * @return 投影分析结果。
     */
    SpatialAnalyst3DResult planeProjection(String datasetName,
                               QueryParameter queryParam,
                               Geometry3D geometry3D,
                               DatasetSpatialAnalyst3DResultSetting setting);


    /**
     * 根据传入的模型对象的点集，计算它的三维凸包。
     */
    GeometrySpatialAnalyst3DResult convexHull(GeoModel3D geometry,GeometrySpatialAnalystResultSetting setting);

    /**
     * 阴影体分析。
     */
    SpatialAnalyst3DResult shadowVolume(String datasetName,
                            QueryParameter queryParam,
                            ShadowVolumeParameter shadowVolumeParam,
                            DatasetSpatialAnalyst3DResultSetting setting);

    /**
     * 日照分析。
     */
    SpatialAnalyst3DResult sunlightAnalysis(String datasetName,
                            QueryParameter queryParam,
                            SunlightParameter sunlightParameter,
                            DatasetSpatialAnalyst3DResultSetting setting);

    /**
     * Builds a result from the features selected in datasetName by queryParam, together with the
     * datasets named in sourceDatasetNames. minimumBodyGeometry is a single two-dimensional
     * Geometry rather than a Geometry3D, so callers pass a planar shape here. The joined flag is a
     * primitive boolean, so it can never be null and callers must always choose a value. Like the
     * other dataset-based methods in this interface, it returns a SpatialAnalyst3DResult shaped by
     * a DatasetSpatialAnalyst3DResultSetting, not a geometry result.
     */
    SpatialAnalyst3DResult buildGeoBody(String datasetName,
                                        QueryParameter queryParam,
                                        Geometry minimumBodyGeometry,
                                        String[] sourceDatasetNames,
                                        boolean joined,
                                        DatasetSpatialAnalyst3DResultSetting setting);

    /**
     * Works on geometry supplied by the caller, not on a dataset. It takes a GeoLine3D line, a
     * single Point3D tabulationPoint and a searchRadius in the same units as those coordinates.
     * When onlyMaxValue is true, the caller asks for the maximum value only. The result is a
     * GeometrySpatialAnalyst3DResult, so its output is controlled by a
     * GeometrySpatialAnalystResultSetting rather than a dataset setting. Callers should pass a
     * non-negative searchRadius. The signature does not say what happens with zero or negative
     * values.
     */
    GeometrySpatialAnalyst3DResult getSkylineSectorBody(GeoLine3D line,
                                  Point3D tabulationPoint,
                                  double searchRadius,
                                  boolean onlyMaxValue,
                                  GeometrySpatialAnalystResultSetting setting);

    /**
     * tabulationPoints is a concrete ArrayList of Point3Ds, so each element is itself a point
     * collection. The separate tabulationPoint is one Point3D. Implementations must accept
     * ArrayList specifically, and callers cannot pass another List type without copying.
     * visibleHeight is a double in coordinate units. type picks a ViewShedType, and isValueWeight
     * switches weighting on or off. Like getSkylineSectorBody, this is geometry-based and returns
     * a GeometrySpatialAnalyst3DResult.
     */
    GeometrySpatialAnalyst3DResult getViewShedBody(ArrayList<Point3Ds> tabulationPoints,
                                       Point3D tabulationPoint,
                                       double visibleHeight,
                                       ViewShedType type,
                                       boolean isValueWeight,
                                       GeometrySpatialAnalystResultSetting setting);

    /**
     * 创建三维点缓冲。
     * @param geometry 需要创建缓冲的三维点。
     * @param bufferParam 三维缓冲区分析参数。
     * @param resultSetting 返回结果参数。
     * @return 三维缓冲区分析结果。
     */
    GeometrySpatialAnalyst3DResult buffer3D(Geometry3D geometry,
                                            BufferAnalyst3DParameter bufferParam,
                                            GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 创建三维空间对象缓冲。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param bufferParam 三维缓冲区分析参数。
     * @param resultSetting 返回结果参数。
     * @return 三维缓冲区分析结果。
     */
    SpatialAnalyst3DResult buffer3D(String datasetName,
                                    QueryParameter queryParam,
                                    BufferAnalyst3DParameter bufferParam,
                                    DatasetSpatialAnalyst3DResultSetting resultSetting);

    /**
     * 获取三维几何体的具体信息。
     * @param geometrys 三维对象数组。
     * @param isSplitType 是否需要拆分集合对象。
     * @param resultSetting 返回结果参数。
     * @return 三维几何体的具体信息。
     */
    GeometrySpatialAnalyst3DResult getGeometry3DInfo(Geometry3D[] geometrys,
                                                     boolean isSplitType,
                                                     GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 提取模型对象指定面或体的边界。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param borderType 模型对象边界的提取类型。
     * @param setting 返回结果参数。
     * @return 模型边框提取结果。
     */
    SpatialAnalyst3DResult extractBorder(String datasetName, QueryParameter queryParam, BorderType borderType, DatasetSpatialAnalyst3DResultSetting setting);

    /**
     * 使用平面剪切模型。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param clipGeometry 用户剪切模型的几何对象。
     * @param clipType 模型剪切类型。
     * @param constraint 模型剪切的约束类型。
     * @param setting 返回结果参数。
     * @return 平面剪切模型结果。
     */
    SpatialAnalyst3DResult modelClip(String datasetName, QueryParameter queryParam, Geometry[] clipGeometry, ClipType clipType, ConstraintType constraint, DatasetSpatialAnalyst3DResultSetting setting);

    /**
     * 提取矢量的三维信息。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param sampleFieldName 采样字段。
     * @param sampleFlagFieldName 采样指示符。
     * @param samplePrecision 采样精度。
     * @param setting 返回结果参数。
     * @return 矢量三维数据收集与构建结果。
     */
    SpatialAnalyst3DResult extractVector3D(String datasetName, QueryParameter queryParam, String sampleFieldName, String sampleFlagFieldName, double samplePrecision, DatasetSpatialAnalyst3DResultSetting setting);

    /**
     * 从二维对象生成三维矢量对象。
     * @param sourceGeometries 二维对象。
     * @param sampleFieldName 采样字段。
     * @param sampleFlagFieldName 采样指示符。
     * @param samplePrecision 采样精度。
     * @param setting 返回结果参数。
     * @return 矢量三维数据收集与构建结果。
     */
    GeometrySpatialAnalyst3DResult extractVector3D(Geometry[] sourceGeometries, String sampleFieldName, String sampleFlagFieldName, double samplePrecision, GeometrySpatialAnalystResultSetting setting);

    /**
     * 包络。
     * @param geometry3Ds 需要创建包络的三维几何体对象。
     * @param envelopHeight 需要创建的包络高度。
     * @param resultSetting 返回结果参数。
     * @return 包络分析结果。
     */
    GeometrySpatialAnalyst3DResult envelop(Geometry3D[] geometry3Ds, double envelopHeight, GeometrySpatialAnalystResultSetting resultSetting);

}

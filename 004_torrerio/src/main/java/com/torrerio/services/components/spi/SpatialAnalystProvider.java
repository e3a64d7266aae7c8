package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForPointsInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.RouteCalculateMeasureResult;
import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;

import java.util.List;

/**
 * 空间分析查询接口，包括{@link #geoRelation } 空间关联，缓冲分析，更新，叠加分析等。
 */
public interface SpatialAnalystProvider extends GeometrySpatialAnalyst {

    /**
     * 返回当前服务所有可用数据源名称
     * @return 数据源名称列表
     */
    List<String> getDatasourceNames();

    /**
     * 根据数据源名，获取发布的数据集名称列表
     * @param datasourceName 数据源别名。 
     * @return 数据集名称列表。 
     */
    List<String> getDatasetNames(String datasourceName);

    /**
     * 获取给定数据集的具体信息。
     * @param datasourceName 数据源别名。
     * @param datasetName 数据集名称。
     * @return 数据集信息。
     */
    DatasetInfo getDatasetInfo(String datasourceName, String datasetName);

    /**
     * 删除结果数据。
     * @param datasourceName 结果数据所在的数据源的名称
     * @param datasetName 结果数据所在的数据集的名称
     * @return 是否删除成功
     */
    boolean deleteDataset(String datasourceName, String datasetName);

    /**
     * 创建缓冲。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param bufferParam 缓冲区分析参数。
     * @param resultSetting 结果参数
     * @return 缓冲区分析结果。
     */

    DatasetSpatialAnalystResult buffer(String datasetName, QueryParameter queryParam,
                                       BufferAnalystParameter bufferParam,
                                       BufferResultSetting resultSetting);

    /**
     * 擦除分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param datasetName2 数据集2名称。
     * @param queryParam2 数据集2的查询参数。
     * @param resultSetting 结果参数。
     * @return 擦除分析结果。
     */

    DatasetSpatialAnalystResult erase(String datasetName, QueryParameter queryParam1,
                                      String datasetName2, QueryParameter queryParam2,
                                      DatasetOverlayResultSetting resultSetting);

    /**
     * 擦除分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param overlayGeometries 用于分析的叠加对象。
     * @param resultSetting 结果参数。
     * @return 擦除分析结果。
     */

    DatasetSpatialAnalystResult erase(String datasetName, QueryParameter queryParam1,
                                      Geometry[] overlayGeometries,
                                      DatasetOverlayResultSetting resultSetting);

    /**
     * 同一标识分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param datasetName2 数据集2名称。
     * @param queryParam2 数据集2的查询参数。
     * @param resultSetting 结果参数。
     * @return 同一标识分析结果。
     */
    DatasetSpatialAnalystResult identity(String datasetName, QueryParameter queryParam1,
                                         String datasetName2, QueryParameter queryParam2,
                                         DatasetOverlayResultSetting resultSetting);

    /**
     * 同一标识分析
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param overlayGeometries 用于分析的叠加对象。
     * @param resultSetting 结果参数。
     * @return 同一标识分析结果。
     */
    DatasetSpatialAnalystResult identity(String datasetName, QueryParameter queryParam1,
                                         Geometry[] overlayGeometries,
                                         DatasetOverlayResultSetting resultSetting);

    /**
     * 相交分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param datasetName2 数据集2名称。
     * @param queryParam2 数据集2的查询参数。
     * @param resultSetting 结果参数。
     * @return 相交分析结果。
     */

    DatasetSpatialAnalystResult intersect(String datasetName, QueryParameter queryParam1,
                                          String datasetName2, QueryParameter queryParam2,
                                          DatasetOverlayResultSetting resultSetting);

    /**
     * 相交分析。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param overlayGeometries 用于分析的叠加对象。
     * @param resultSetting 结果参数。
     * @return 相交分析结果。
     */

    DatasetSpatialAnalystResult intersect(String datasetName, QueryParameter queryParam,
                                          Geometry[] overlayGeometries,
                                          DatasetOverlayResultSetting resultSetting);

    /**
     * 合并分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param datasetName2 数据集2名称。
     * @param queryParam2 数据集2的查询参数。
     * @param resultSetting 结果参数。
     * @return 合并分析结果。
     */
    DatasetSpatialAnalystResult union(String datasetName, QueryParameter queryParam1,
                                      String datasetName2, QueryParameter queryParam2,
                                      DatasetOverlayResultSetting resultSetting);

    /**
     * 合并分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param overlayGeometries 用于分析的叠加对象。
     * @param resultSetting 结果参数。
     * @return 合并分析结果。
     */
    DatasetSpatialAnalystResult union(String datasetName, QueryParameter queryParam1,
                                      Geometry[] overlayGeometries,
                                      DatasetOverlayResultSetting resultSetting);

    /**
     * 合并分析。
     * @param geometry   输入对象。
     * @param geometry2  与之合并的对象。
     * @param setting    结果设置。
     * @return 合并分析结果。
     */
    GeometrySpatialAnalystResult union(Geometry geometry, Geometry geometry2,
                                      GeometrySpatialAnalystResultSetting setting);

    /**
     * 更新分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param datasetName2 数据集2名称。
     * @param queryParam2 数据集2的查询参数。
     * @param resultSetting 结果参数。
     * @return 更新分析结果。
     */
    DatasetSpatialAnalystResult update(String datasetName, QueryParameter queryParam1,
                                       String datasetName2, QueryParameter queryParam2,
                                       DatasetOverlayResultSetting resultSetting);

    /**
     * 更新分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param overlayGeometries 用于分析的叠加对象。
     * @param resultSetting 结果参数。
     * @return 更新分析结果。
     */
    DatasetSpatialAnalystResult update(String datasetName, QueryParameter queryParam1,
                                       Geometry[] overlayGeometries,
                                       DatasetOverlayResultSetting resultSetting);

    /**
     * 更新分析。
     * @param geometry   输入对象。
     * @param geometry2  用于更新的对象。
     * @param setting    结果设置。
     * @return 更新分析结果。
     */
    GeometrySpatialAnalystResult update(Geometry geometry, Geometry geometry2,
                                       GeometrySpatialAnalystResultSetting setting);

    /**
     * 裁剪分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param datasetName2 数据集2名称。
     * @param queryParam2 数据集2的查询参数。
     * @param resultSetting 结果参数。
     * @return 裁剪分析结果。
     */
    DatasetSpatialAnalystResult clip(String datasetName, QueryParameter queryParam1,
                                     String datasetName2, QueryParameter queryParam2,
                                     DatasetOverlayResultSetting resultSetting);

    /**
     * 裁剪分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param clipGeomtries 用于裁剪的对象，仅限岛屿多面对象。
     * @param resultSetting 结果参数。
     * @return 裁剪分析结果。
     */
    DatasetSpatialAnalystResult clip(String datasetName, QueryParameter queryParam1,
                                     Geometry[] clipGeomtries,
                                     DatasetOverlayResultSetting resultSetting);

    /**
     * 异或分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param datasetName2 数据集2名称。
     * @param queryParam2 数据集2的查询参数。
     * @param resultSetting 结果参数。
     * @return 异或分析结果。
     */
    DatasetSpatialAnalystResult xor(String datasetName, QueryParameter queryParam1,
                                    String datasetName2, QueryParameter queryParam2,
                                    DatasetOverlayResultSetting resultSetting);

    /**
     * 异或分析。
     * @param datasetName 数据集1名称。
     * @param queryParam1 数据集1的查询参数。
     * @param xorGeometries 用于异或分析的几何对象。
     * @param resultSetting 结果参数。
     * @return 异或分析结果。
     */
    DatasetSpatialAnalystResult xor(String datasetName, QueryParameter queryParam1,
                                    Geometry[] xorGeometries,
                                    DatasetOverlayResultSetting resultSetting);

    /**
     * 通过数据集和数据集查询参数创建泰森多边形。
     * @param parameter 邻近分析参数。
     * @return 邻近分析结果。
     */
    ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput parameter);

    /**
     * 通过给定的点创建泰森多边形。
     * @param parameter 邻近分析参数。
     * @return 邻近分析结果。
     */
    ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput parameter);

    /**
     * 计算对象间最小距离或创建最小距离连接线数据集。
     * @param parameter 求最小距离的参数。
     * @return 最小距离分析结果。
     */
    ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput parameter);

    /**
     * 计算对象间最小距离。
     * @param parameter 求最小距离的参数。
     * @return 最小距离分析结果。
     */
    ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput parameter);

    /**
     * 通过给定的数据集提取等值线。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数
     * @param zValueFieldName 提取等值线的z字段。
     * @param dInterval 等值距。
     * @param parameter 等值线提取的额外参数。
     * @param returnOption 结果返回选项。
     * @return 提取等值线结果。
     */
    DatasetSpatialAnalystResult extractIsoline(String datasetName, QueryParameter queryParam, String zValueFieldName,
                                               double dInterval, ExtractParameter parameter, DataReturnOption returnOption);

    /**
     * 通过给定的数据集提取等值线。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数。
     * @param zValueFieldName 提取等值线的z字段。
     * @param dInterval 等值距。
     * @param parameter 等值线提取的额外参数。
     * @param returnOption 结果返回选项。
     * @param scrInterpolateType 插值处理类型。
     * @return 提取等值线结果。
     */
    DatasetSpatialAnalystResult extractIsoline(String datasetName, QueryParameter queryParam, String zValueFieldName,
                                               double dInterval, ExtractParameter parameter, DataReturnOption returnOption, InterpolateType scrInterpolateType);

    /**
     * 提取等值线。
     * @param datasetName 数据集名称。
     * @param parameter 等值线提取的额外参数。
     * @param returnOption 结果返回选项。
     * @return 提取等值线结果。
     */
    DatasetSpatialAnalystResult extractIsoline(String datasetName, ExtractParameter parameter, DataReturnOption returnOption);

    /**
     * 提取等值线。
     * @param input 点数组。
     * @param values 点数组对应的属性值数组（值的顺序与点的顺序对应）。
     * @param dInterval 等值距。
     * @param parameter 等值线提取的额外参数。
     * @param returnOption 结果返回选项。
     * @return 提取等值线结果。
     */
    DatasetSpatialAnalystResult extractIsoline(Point2D[] input, double[] values, double dInterval, ExtractParameter parameter, DataReturnOption returnOption);

    /**
     * 提取等值线。
     * @param input 点数组。
     * @param values 点数组对应的属性值数组（值的顺序与点的顺序对应）。
     * @param dInterval 等值距。
     * @param parameter 等值线提取的额外参数。
     * @param returnOption 结果返回选项。
     * @param scrInterpolateType 插值处理类型。
     * @return 提取等值线结果。
     */
    DatasetSpatialAnalystResult extractIsoline(Point2D[] input, double[] values, double dInterval, ExtractParameter parameter, DataReturnOption returnOption,
                                   InterpolateType scrInterpolateType);

    /**
     * 通过给定的数据集提取等值区域。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数
     * @param zValueFieldName 提取等值区域的z字段。
     * @param dBaseValue 等值区域提取的基值。
     * @param parameter 等值区域提取的额外参数。
     * @param returnOption 结果返回选项。
     * @return 提取等值区域结果。
     */
    DatasetSpatialAnalystResult extractIsoregion(String datasetName, QueryParameter queryParam, String zValueFieldName,
                                                 double dBaseValue, ExtractParameter parameter, DataReturnOption returnOption);

    /**
     * 通过给定的数据集提取等值区域。
     * @param datasetName 数据集名称。
     * @param queryParam 查询参数
     * @param zValueFieldName 提取等值区域的z字段。
     * @param dBaseValue 等值区域提取的基值。
     * @param parameter 等值区域提取的额外参数。
     * @param returnOption 结果返回选项。
     * @param scrInterpolateType 插值处理类型。
     * @return 提取等值区域结果。
     */
    DatasetSpatialAnalystResult extractIsoregion(String datasetName, QueryParameter queryParam, String zValueFieldName,
                                                 double dBaseValue, ExtractParameter parameter, DataReturnOption returnOption, InterpolateType scrInterpolateType);

    /**
     * 提取等值区域。
     * @param datasetName 数据集名称。
     * @param parameter 等值区域提取的额外参数。
     * @param returnOption 结果返回选项。
     * @return 提取等值区域结果。
     */
    DatasetSpatialAnalystResult extractIsoregion(String datasetName, ExtractParameter parameter, DataReturnOption returnOption);

    /**
     * 提取等值区域。
     * @param input 点数组。 
     * @param values 点数组对应的属性值数组。
     * @param dBaseValue 等值区域提取的基值。
     * @param parameter 等值区域提取的额外参数。
     * @param returnOption 结果返回选项。
     * @return 提取等值区域结果。
     */
    DatasetSpatialAnalystResult extractIsoregion(Point2D[] input, double[] values, double dBaseValue,
                                                 ExtractParameter parameter, DataReturnOption returnOption);

    /**
     * 提取等值区域。
     * @param input 点数组。 
     * @param values 点数组对应的属性值数组。
     * @param dBaseValue 等值区域提取的基值。
     * @param parameter 等值区域提取的额外参数。
     * @param returnOption 结果返回选项。
     * @param scrInterpolateType 插值处理类型。
     * @return 提取等值区域结果。
     */
    DatasetSpatialAnalystResult extractIsoregion(Point2D[] input, double[] values, double dBaseValue, ExtractParameter parameter, DataReturnOption returnOption,
                                                 InterpolateType scrInterpolateType);

    /**
     * 插值分析。
     * @param interpolationParameter 空间插值查询参数
     * @return 插值分析结果。
     */
    InterpolationResult interpolate(InterpolationParameter interpolationParameter);

    /**
     * 生成空间数据。
     * @param parameter 生成空间数据参数
     * @param returnPara 数据返回选项
     * @return 结果数据集
     */
    DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter parameter, DataReturnOption returnPara);

    /**
     * 获取模型目标要素集合与模型要素集合中对象的关联信息。
     * @param param 查询参数
     * @return 关联查询结果。
     */
    GeoRelationResult<?>[] geoRelation(GeoRelationParameter param);

    /**
     * 计算坡向。
     * @param datasetName 数据集名称。
     * @param setting 坡位基础设置。
     * @param returnPara 结果返回选项。
     * @return 查询结果。
     */
    DatasetSpatialAnalystResult calculateAspect(String datasetName, TerrainAnalystSetting setting, DataReturnOption returnPara);

    /**
     * 计算曲率。
     * @param pDatasetName 数据集名称。
     * @param dInterval 等值距。
     * @param pCurvataureField 结果字段名称。
     * @param pCurvataureFieldNumeric 结果字段描述。
     * @param returnPara 结果返回选项。
     * @return 查询结果。
     */
    List<DatasetSpatialAnalystResult> calculateCurvature(String pDatasetName, double dInterval, String pCurvataureField, String pCurvataureFieldNumeric, DataReturnOption returnPara);

    /**
     * 计算坡度。
     * @param pDatasetName 数据集名称。
     * @param settings 坡度设置。
     * @param slopeType 坡度类型。
     * @param dBaseValue 基值。
     * @param returnPara 结果返回选项。
     * @return 查询结果。
     */
    DatasetSpatialAnalystResult calculateSlope(String pDatasetName, TerrainAnalystSetting settings, SlopeType slopeType, double dBaseValue, DataReturnOption returnPara);

    /**
     * 计算面面积。
     * @param datasetName 数据集名称。
     * @param pFactorGeometry 查询参数
     * @return 查询结果。
     */
    double computeSurfaceArea(String datasetName, Geometry pFactorGeometry);

    /**
     * 计算表面距量。
     * @param datasetName 数据集名称。
     * @param pFactorGeometry 查询参数
     * @return 查询结果。
     */
    double computeSurfaceDistance(String datasetName, Geometry pFactorGeometry);

    /**
     * 计算剖面。
     * @param datasetName 数据集名称。
     * @param pFactorGeometry 查询参数
     * @param dSpaceInterval 查询参数
     * @return 查询结果。
     */
    ProfileResult calculateProfile(String datasetName, Geometry pFactorGeometry, double dSpaceInterval);

    /**
     * 计算剖面。
     * @param pDatasetNameOfSurfaceModel 数据集名称。
     * @param pDatasetNameOfGeoLine 查询参数
     * @param dSpaceInterval 查询参数
     * @return 查询结果。
     */
    ProfileResult calculateProfile(String pDatasetNameOfSurfaceModel, String pDatasetNameOfGeoLine, double dSpaceInterval);

    /**
     * 计算垂直剖面图。
     * @param pointBeg 数据集名称。
     * @param pointEnd 查询参数
     * @param fieldNames 水准基准面
     * @param pDatasetNameResult 剖面图地物要素名称
     * @param bAboveSea 是否海拔
     * @return 查询结果。
     */
    DatasetSpatialAnalystResult calculatePlumbProfile(Point2D pointBeg, Point2D pointEnd, String[] fieldNames, String pDatasetNameResult, boolean bAboveSea);

    /**
     * 最小阻力路数值距离计算。
     * @param datasetName 数据集名称。
     * @param beginPoint 起点。
     * @param targetPoint 终点。
     * @param smoothMethod 光滑处理的方法（距离倒数或二次回归）。
     * @param smoothness 光滑处理度。
     * @param returnPara 结果返回选项。
     * @param dWeight1 起点的权重。
     * @param dWeight2 终点的权重。
     * @return 查询结果。
     */
    CostPathLineResult costPathLine(String datasetName, Point2D beginPoint, Point2D targetPoint, SmoothMethod smoothMethod, int smoothness, DataReturnOption returnPara,
                                    double dWeight1, double dWeight2);

    /**
     * 计算两个数据集的填挖方体积。
     * @param datasetNameOfFromSourceModel 填挖方模型对象数据集名称。
     * @param datasetNameOfToSourceModel 填挖方模型对象数据集名称。
     * @param datasetNameOfSourceArea 除区域数据集名称。
     * @param isEnableRound 是否圆整填挖方体积。
     * @param isCloseSideFace 是否计算封闭填挖方区域的侧面积。
     * @return 查询结果。
     */
    CutFillResult cutFill(String datasetNameOfFromSourceModel, String datasetNameOfToSourceModel,
                          String datasetNameOfSourceArea, boolean isEnableRound, boolean isCloseSideFace);

    /**
     * 计算三维对象与对象的填挖方体积。
     * @param datasetNameOfFromSourceModel 填挖方模型对象数据集名称。
     * @param toSourceModel 填挖方对象。
     * @param dHeight 拉伸高度。
     * @param datasetNameOfSourceArea 除区域数据集名称。
     * @param isEnableRound 是否圆整填挖方体积。
     * @param isCloseSideFace 是否计算封闭填挖方区域的侧面积。
     * @return 查询结果。
     */
    CutFillResult cutFill(String datasetNameOfFromSourceModel, Geometry toSourceModel,
                          double dHeight, String datasetNameOfSourceArea, boolean isEnableRound, boolean isCloseSideFace);

    /**
     * 计算三维对象与对象的填挖方体积。
     * @param datasetNameOfFromSourceModel 填挖方模型对象数据集名称。
     * @param toSourceModel 填挖方对象。
     * @param dHeight 拉伸高度。
     * @param isEnableRound 是否圆整填挖方体积。
     * @param datasetNameOfSourceArea 除区域数据集名称。
     * @param bCloseSideFace 是否计算封闭填挖方区域的侧面积。
     * @param bColumnMode 是否为栅格列模式。
     * @return 查询结果。
     */
    CutFillResult cutFill(String datasetNameOfFromSourceModel, Geometry toSourceModel, double dHeight,
                          boolean isEnableRound, String datasetNameOfSourceArea, boolean bCloseSideFace, boolean bColumnMode);

    /**
     * 计算三维对象与三维对象的填挖方体积。
     * @param datasetNameOfFromSourceModel 填挖方模型对象数据集名称。
     * @param toSourceModel 填挖方对象。
     * @param datasetNameOfSourceArea 除区域数据集名称。
     * @param isEnableRound 是否圆整填挖方体积。
     * @param isCloseSideFace 是否计算封闭填挖方区域的侧面积。
     * @return 查询结果。
     */
    CutFillResult cutFill(String datasetNameOfFromSourceModel, Geometry3D toSourceModel,
                          String datasetNameOfSourceArea, boolean isEnableRound, boolean isCloseSideFace);

    /**
     * 水淹面积分析。
     * @param datasetName 数据集名称。
     * @param pSourceArea 源对象。
     * @param dHeight 差距高度。
     * @return 查询结果。
     */
    GeometrySpatialAnalystResult flood(String datasetName, double dHeight, Geometry pSourceArea);

    /**
     * 按指定高度计算区域的填挖方体积。
     * @param datasetName 数据集名称。
     * @param dHeight 高度。
     * @param flag 计算选项。
     * @param pSourceArea 源对象。
     * @return 填挖方体积。
     */
    double cutFill(String datasetName, double dHeight, boolean flag, Geometry pSourceArea);

    /**
     * 计算山谷线。
     * @param datasetNameOfSurfaceModel 数据集名称。
     * @param pSouceArea 源多边形。
     * @param pDatasetNameResult 结果数据集名称。
     * @param slopeTolerance 精度。
     * @param bCreateByCell 是否基于单元格生成。
     * @return 查询结果。
     */
    DatasetSpatialAnalystResult extractValleyLine(String datasetNameOfSurfaceModel, Geometry pSouceArea, String pDatasetNameResult,
                                 String slopeTolerance, boolean bCreateByCell);

    /**
     * 计算山脊线。
     * @param datasetNameOfSurfaceModel 数据集名称。
     * @param pSouceArea 源多边形。
     * @param pDatasetNameResult 结果数据集名称。
     * @param slopeTolerance 精度。
     * @param bCreateByCell 是否基于单元格生成。
     * @return 查询结果。
     */

    DatasetSpatialAnalystResult extractRidgeLine(String datasetNameOfSurfaceModel, Geometry pSouceArea, String pDatasetNameResult,
                                 String slopeTolerance, boolean bCreateByCell);

    /**
     * 封闭填挖方区域的体积计算。
     * @param datasetNameOfFromSourceModel 填挖方模型对象数据集名称。
     * @param pSouceArea 填挖方对象。
     * @param bTransFlag 是否为截面体积计算。
     * @param bClipByGeoRegionFlag 是否裁减剖面图。
     * @param sExpression 表达式。
     * @param pDatasetNameResult 结果数据集名称。
     * @param bCreateByCell 是否基于单元格生成。
     * @return 查询结果。
     */
    DatasetSpatialAnalystResult executeMathAnalystExpression(String datasetNameOfFromSourceModel,
                                             Geometry pSouceArea, boolean bTransFlag, boolean bClipByGeoRegionFlag, String sExpression, String pDatasetNameResult, boolean bCreateByCell);

    /**
     * 根据线路和距离查找线路上的点。
     * @param route 查询参数
     * @param dMeasure 起点。
     * @param dOffset 偏移量。
     * @param bAbsoluteMeasure 是否绝对量算。
     * @return 查询结果。
     */
    GeometrySpatialAnalystResult locatePoint(Route route, double dMeasure, double dOffset, boolean bAbsoluteMeasure);

    /**
     * 根据线路和距离查找线路上的点。
     * @param datasourceName 数据集参数
     * @param datasetName 数据集参数
     * @param route 线路参数
     * @param dMeasure 起点。
     * @param dOffset 偏移量。
     * @param bAbsoluteMeasure 是否绝对量算。
     * @return 查询结果。
     */
    GeometrySpatialAnalystResult locatePoint(String datasourceName, String datasetName, String route, double dMeasure, double dOffset, boolean bAbsoluteMeasure);

    /**
     * 根据线路和距离查找线路上的点。
     * @param route 查询参数
     * @param dFromMeasure 起点。
     * @param dToMeasure 终点。
     * @return 查询结果。
     */
    GeometrySpatialAnalystResult locateLine(Route route, double dFromMeasure, double dToMeasure);

    /**
     * 根据线路和距离查找线路上的点。
     * @param datasourceName 数据集参数
     * @param datasetName 数据集参数
     * @param route 线路参数
     * @param dFromMeasure 起点。
     * @param dToMeasure 终点。
     * @return 查询结果。
     */
    GeometrySpatialAnalystResult locateLine(String datasourceName, String datasetName, String route, double dFromMeasure, double dToMeasure);

    /**
     * 计算点在线路上的距离值。
     * @param route 查询参数
     * @param point2D 查询点。
     * @param dTolerance 容差。
     * @param bAbsoluteMeasure 是否绝对量算。
     * @return 查询结果。
     */
    RouteCalculateMeasureResult calculateMeasureAtPoint(Route route, Point2D point2D, double dTolerance, boolean bAbsoluteMeasure);

    /**
     * 使用源数据集或点集进行核密度分析。
     * @param parameter 核密度分析参数。
     * @param popField 核密度分析的权重字段
     * @param datasetNameResult 结果数据集名称。
     * @param sourceDatasourceName 查询参数
     * @param sourceDatasetName 查询参数
     * @param returnResultdataset 是否获取结果数据集名称。
     * @return 查询结果。
     */
    DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput parameter,
                             String popField, String datasetNameResult,
                             String sourceDatasourceName, String sourceDatasetName,
                             boolean returnResultdataset);
}

package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoModel3D;
import com.torrerio.data.Geometry3D;
import com.torrerio.data.Model;
import com.torrerio.data.Point3D;
import com.torrerio.data.Recordset;
import com.torrerio.realspace.threeddesigner.BooleanOperator3D;
import com.torrerio.realspace.threeddesigner.ChamferStyle;
import com.torrerio.realspace.threeddesigner.ModelBuilder3D;
import com.torrerio.realspace.threeddesigner.SpatialQuery3D;
import com.torrerio.realspace.threeddesigner.TextureMapParameter;
import com.torrerio.services.components.commontypes.BooleanOperator3DMode;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetSpatialQuery3DResultSetting;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoRegion3D;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3DInfo;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point3Ds;
import com.torrerio.services.components.commontypes.PositionMode;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.components.commontypes.ViewShedType;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import org.apache.commons.lang.RandomStringUtils;

/**
 * 基于UGC引擎的空间分析服务.
 */
public class UGCSpatialAnalystProvider implements Disposable, ProviderContextAware, SpatialAnalyst3DProvider,
        SpatialAnalystProvider, WorkspaceRefreshable {
    private static ResourceManager resourceManager =
            new ResourceManager("com.torrerio.services.providers.SpatialAnalystProvider");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private SurfaceAnalyst surfaceAnalyst;
    private BufferAnalyst bufferAnalyst;
    private DatasetSpatialAnalystResultBuilder resultBuilder;
    private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
    private ReentrantLock lock = new ReentrantLock();

    public DatasetSpatialAnalystResult identity(String sourceDataset, QueryParameter sourceDatasetFilter,
                                                Geometry[] operateGeometries,
                                                DatasetOverlayResultSetting resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasetWithGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.IDENTITY);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public GeometrySpatialAnalystResult identity(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        refreshLock.requestArrive();
        try {
            return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.IDENTITY);
        }finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult intersect(String sourceDataset, QueryParameter sourceDatasetFilter,
                                                 String operateDataset, QueryParameter operateDatasetFilter,
                                                 DatasetOverlayResultSetting resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting, OverlayAnalystType.INTERSECT);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }


        }
    }

    @Override
    public DatasetSpatialAnalystResult intersect(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasetWithGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.INTERSECT);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }


        }
    }

    @Override
    public GeometrySpatialAnalystResult intersect(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        refreshLock.requestArrive();
        try {
            return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.INTERSECT);
        }finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult union(String sourceDataset,
                                             QueryParameter sourceDatasetFilter, String operateDataset,
                                             QueryParameter operateDatasetFilter,
                                             DatasetOverlayResultSetting resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting, OverlayAnalystType.UNION);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public DatasetSpatialAnalystResult union(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasetWithGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.UNION);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public GeometrySpatialAnalystResult union(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        refreshLock.requestArrive();
        try {
            return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.UNION);
        }finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult update(String sourceDataset, QueryParameter sourceDatasetFilter,
                                              String operateDataset, QueryParameter operateDatasetFilter,
                                              DatasetOverlayResultSetting resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting, OverlayAnalystType.UPDATE);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public DatasetSpatialAnalystResult update(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasetWithGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.UPDATE);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public GeometrySpatialAnalystResult update(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        refreshLock.requestArrive();
        try {
            return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.UPDATE);
        }finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult xor(String sourceDataset, QueryParameter sourceDatasetFilter,
                                           String operateDataset, QueryParameter operateDatasetFilter,
                                           DatasetOverlayResultSetting resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting, OverlayAnalystType.XOR);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public DatasetSpatialAnalystResult xor(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometries, DatasetOverlayResultSetting resultSetting) {
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasetWithGeometries(sourceDataset, sourceDatasetFilter, operateGeometries, resultSetting, OverlayAnalystType.XOR);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public GeometrySpatialAnalystResult xor(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        refreshLock.requestArrive();
        try {
            return overlayGeometries(sourceGeometry, operateGeometry, OverlayAnalystType.XOR);
        }finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult clip(String sourceDataset,
                                            QueryParameter sourceDatasetFilter, String operateDataset,
                                            QueryParameter operateDatasetFilter,
                                            DatasetOverlayResultSetting resultSetting) {
        checkLicense();
        refreshLock.requestArrive();
        lock.lock();
        try {
            return overlayDatasets(sourceDataset, sourceDatasetFilter, operateDataset, operateDatasetFilter,
                    resultSetting, OverlayAnalystType.CLIP);
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }
    /**
     * 查询三维模型的记录子集
     *
     * @param datasetName 数据集名称
     * @param parameter 查询参数
     * @return 查询到的记录子集，数据集不是模型数据集时返回 null
     */
    private Recordset queryModelRecordset(String datasetName, QueryParameter parameter) {
        DatasetVector dataset = getWorkspaceManager().getDatasetVector(datasetName);
        if (dataset.getType() != DatasetType.MODEL) {
            return null;
        }
        return dataset.query(QueryHelper.getQueryParameter(parameter, dataset));
    }
    /**
     * 获取两个三维数据集对象间的位置关系
     *
     * @param sourceDataset        数据集 1 名称
     * @param sourceDatasetFilter  数据集 1 过滤条件
     * @param operateDataset       数据集 2 名称
     * @param operateDatasetFilter 数据集 2 过滤条件
     * @param resultSetting 查询结果的设置
     * @return 两个三维数据集对象间的位置关系
     */
    @Override
    public SpatialQuery3DResult getRelativePosition3D(String sourceDataset,
                                                      QueryParameter sourceDatasetFilter,
                                                      String operateDataset,
                                                      QueryParameter operateDatasetFilter,
                                                      DatasetSpatialQuery3DResultSetting resultSetting) {
        checkLicense();
        SpatialQuery3DResult result = new SpatialQuery3DResult();
        result.succeed = false;
        Recordset sourceRecordset = queryModelRecordset(sourceDataset, sourceDatasetFilter);
        Geometry3D sourceModel = (Geometry3D) sourceRecordset.getGeometry();
        Recordset operateRecordset = queryModelRecordset(operateDataset, operateDatasetFilter);
        Geometry3D operateModel = (Geometry3D) operateRecordset.getGeometry();
        if (sourceModel == null || operateModel == null) {
            return result;
        }

        result.posMode = PositionMode.valueOf(SpatialQuery3D.getRelativePosition(sourceModel, operateModel).toString());

        result.message = result.posMode.toString();
        result.succeed = true;
        return result;
    }

    /**
     * 获取三维数据集对象与拉伸后的几何对象间的位置关系
     *
     * @param sourceDataset        三维数据集名称
     * @param sourceDatasetFilter  三维数据集过滤条件
     * @param operateGeometry      操作几何对象
     * @param bottomAltitude       底部高程
     * @param extendedHeight       拉伸高度
     * @param resultSetting 查询结果的设置
     * @return 两个三维对象间的位置关系
     */
    public SpatialQuery3DResult getRelativePosition3D(String sourceDataset,
                                                      QueryParameter sourceDatasetFilter,
                                                      Geometry operateGeometry,
                                                      double bottomAltitude,
                                                      double extendedHeight,
                                                      DatasetSpatialQuery3DResultSetting resultSetting) {
        checkLicense();
        //处理目标为数据集的三维模型
        Recordset sourceRecordset = queryModelRecordset(sourceDataset, sourceDatasetFilter);
        Geometry3D sourceModel = (Geometry3D) sourceRecordset.getGeometry();
        //转换操作几何对象
        com.torrerio.data.Geometry[] operateGeometries = disposeGeometries(new Geometry[]{operateGeometry});
        //拉伸构建三维模型
        boolean isRegionGeometry = isRegionGeometry(operateGeometry);
        GeoModel3D operateModel3D = (GeoModel3D) ModelBuilder3D.linearExtrude(operateGeometries[0], isRegionGeometry, extendedHeight, 0, 0, 0);
        //设置底部高程
        Point3D position = operateModel3D.getPosition();
        position.z = bottomAltitude;
        operateModel3D.setPosition(position);
        //结果初始化
        SpatialQuery3DResult result = new SpatialQuery3DResult();
        //获取位置关系
        result.posMode = PositionMode.valueOf(SpatialQuery3D.getRelativePosition(sourceModel, operateModel3D).toString());
        result.message = result.posMode.toString();
        result.succeed = true;
        return result;
    }

    /**
     * 将两个几何对象拉伸成三维模型并设置底部高程后，获取两者间的相对位置
     *
     * @param sourceGeometry      源几何对象
     * @param bottomAltitude         源模型底部高程
     * @param extendedHeightSource         源模型拉伸高度
     * @param operateGeometrySource        操作几何对象
     * @param bottomAltitudeOperate 操作模型底部高程
     * @param extendedHeightOperate 操作模型拉伸高度
     * @param resultSetting 查询结果的设置
     * @return 两个三维对象间的位置关系
     */

    public SpatialQuery3DResult getRelativePosition3D(Geometry sourceGeometry,
                                                      double bottomAltitude,
                                                      double extendedHeightSource, Geometry operateGeometrySource,
                                                      double bottomAltitudeOperate,
                                                      double extendedHeightOperate,
                                                      GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();

        com.torrerio.data.Geometry[] op = disposeGeometries(new Geometry[]{sourceGeometry, operateGeometrySource});

        GeoModel3D sourceGeoModel3D = (GeoModel3D) ModelBuilder3D.linearExtrude(op[0], isRegionGeometry(sourceGeometry), extendedHeightSource, 0, 0, 0);
        Point3D position = sourceGeoModel3D.getPosition();
        position.z = bottomAltitude;
        sourceGeoModel3D.setPosition(position);
        sourceGeoModel3D.getPosition();
        Geometry3D operateGeoModel = ModelBuilder3D.linearExtrude(op[1], isRegionGeometry(operateGeometrySource), extendedHeightOperate, 0, 0, 0);
        GeoModel3D operateGeoModel3D = (GeoModel3D) operateGeoModel;
        Point3D position2 = operateGeoModel.getPosition();
        position2.z = bottomAltitudeOperate;
        operateGeoModel3D.setPosition(position2);
        operateGeoModel.getPosition();

        Geometry3D geoModel3D = sourceGeoModel3D;
        //结果初始化
        SpatialQuery3DResult result = new SpatialQuery3DResult();

        result.posMode = PositionMode.valueOf(SpatialQuery3D.getRelativePosition(geoModel3D, operateGeoModel3D).toString());
        result.message = result.posMode.toString();
        result.succeed = true;
        return result;
    }

    /**
     * 三维布尔运算
     *
     * @param sourceGeometry 运算的源几何对象
     * @param operateGeometry 运算的操作几何对象
     * @param mode 三维布尔运算的操作方式
     * @param resultSetting 查询结果的设置
     * @return 三维运算之后的模型对象
     */
    @Override
    public GeometrySpatialAnalyst3DResult booleanOperator3D(com.torrerio.services.components.commontypes.Geometry3D sourceGeometry,
                                                            com.torrerio.services.components.commontypes.Geometry3D operateGeometry,
                                                            BooleanOperator3DMode mode,
                                                            GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        if (mode == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.booleanOperator3D.mode.null"));
        }
        refreshLock.requestArrive();
        lock.lock();

        Geometry3D sourceGeometryRef = null;
        Geometry3D operateGeometryRef = null;
        Geometry3D resultGeometryRef = null;

        // 初始化结果
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        String sourceFileName = RandomStringUtils.randomAlphanumeric(10) + ".s3m";
        String operateFileName = RandomStringUtils.randomAlphanumeric(10) + ".s3m";
        try {
            // 三维几何对象转换
            com.torrerio.data.Geometry[] op = disposeGeometries(new Geometry[]{sourceGeometry, operateGeometry});
            // 将返回类型转化为布尔运算要求的类型
            sourceGeometryRef = (Geometry3D) op[0];
            operateGeometryRef = (Geometry3D) op[1];
            // 如果源数据是geomodel3d类型的则需要获得其模型文件
            if (sourceGeometry.type.equals(GeometryType.GEOMODEL3D) && (Object) sourceGeometry instanceof com.torrerio.services.components.commontypes.GeoModel3D) {
                com.torrerio.services.components.commontypes.GeoModel3D sourcemodel = (com.torrerio.services.components.commontypes.GeoModel3D) (Object) sourceGeometry;
                // 模型地址不为空时，保存模型文件并从文件加载模型
                if ((sourcemodel.modelUrl != null) && (!sourcemodel.modelUrl.isEmpty())) {
                    saveModelFromUrl(sourcemodel.modelUrl, "./output/booleanOperator3D/", sourceFileName);
                    GeoModel3D sourceGeoModel3D = (GeoModel3D) sourceGeometryRef;
                    Model model = sourceGeoModel3D.getModel();
                    if (model.fromFile("./output/booleanOperator3D/" + sourceFileName) == true) {
                        sourceGeoModel3D.setModel(model);
                        sourceGeometryRef = sourceGeoModel3D;
                    }
                }
            }
            // 如果源数据是GeoRegion3D类型的，还需要拉伸
            if (sourceGeometry.type.equals(GeometryType.REGION3D) && (Object) sourceGeometry instanceof GeoRegion3D) {
                // 只在高度大于0时拉伸
                GeoRegion3D sourceRegion3D1 = (GeoRegion3D) (Object) sourceGeometry;
                if (sourceRegion3D1.position != null && sourceRegion3D1.position.z > 0) {
                    sourceGeometryRef = ModelBuilder3D.linearExtrude(sourceGeometryRef, true, sourceRegion3D1.position.z, 0, 1, 1);
                }

            }

            //如果操作数据是geomodel3d类型的则需要获得其模型文件
            if (operateGeometry.type.equals(GeometryType.GEOMODEL3D) && (Object) operateGeometry instanceof com.torrerio.services.components.commontypes.GeoModel3D) {
                com.torrerio.services.components.commontypes.GeoModel3D operateModel = (com.torrerio.services.components.commontypes.GeoModel3D) (Object) operateGeometry;
                // 模型地址不为空时，保存模型文件并从文件加载模型
                if ((operateModel.modelUrl != null) && (!operateModel.modelUrl.isEmpty())) {
                    saveModelFromUrl(operateModel.modelUrl, "./output/booleanOperator3D/", operateFileName);
                    GeoModel3D operateGeoModel3D = (GeoModel3D) operateGeometryRef;
                    Model model = operateGeoModel3D.getModel();
                    if (model.fromFile("./output/booleanOperator3D/" + operateFileName) == true) {
                        // 将文件中的模型赋给操作模型
                        operateGeoModel3D.setModel(model);
                        operateGeometryRef = operateGeoModel3D;
                    }
                }
            }
            // 如果操作数据是GeoRegion3D类型的，还需要拉伸
            if (operateGeometry.type.equals(GeometryType.REGION3D) && (Object) operateGeometry instanceof GeoRegion3D) {
                // 只在高度大于0时拉伸
                GeoRegion3D operateRegion3D = (GeoRegion3D) (Object) operateGeometry;
                if (operateRegion3D.position != null && operateRegion3D.position.z > 0) {
                    operateGeometryRef = ModelBuilder3D.linearExtrude(operateGeometryRef, true, operateRegion3D.position.z, 0, 1, 1);
                }
            }

            // 根据布尔运算操作类型进行相关运算
            switch (mode) {
                case INTERSECT:
                    resultGeometryRef = BooleanOperator3D.intersect(sourceGeometryRef, operateGeometryRef);
                    break;
                case ERASE:
                    resultGeometryRef = BooleanOperator3D.erase(sourceGeometryRef, operateGeometryRef);
                    break;
                case UNION:
                    resultGeometryRef = BooleanOperator3D.union(sourceGeometryRef, operateGeometryRef);
                    break;
                case UNKNOWN:
                    return result;
                default:
                    break;
            }

            sourceGeometryRef.dispose();
            operateGeometryRef.dispose();
            if (resultGeometryRef == null) {
                result.succeed = false;
                return result;
            }
            GeoModel3D resultGeomodel = (GeoModel3D) resultGeometryRef;
            result.geometry = CommontypesConversion.getGeometry(resultGeomodel);
            result.infos = new Geometry3DInfo[1];
            result.infos[0] = new Geometry3DInfo();

            result.infos[0].volume = ((GeoModel3D) resultGeometryRef).getVolume();
            result.infos[0].surfaceArea = resultGeomodel.getArea();
            resultGeomodel.dispose();
            result.succeed = true;
            return result;
        } finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }


        }
    }

    /**
     * 构建三维放样体
     *
     * @param loftRegion 三维放样基面几何对象
     * @param loftLine   三维放样路径几何对象
     * @param lonlat     是否为经纬度坐标
     * @param chamfer    倒角参数
     * @param resultSetting 结果设置
     * @return 放样结果对象
     */
    @Override
    public GeometrySpatialAnalyst3DResult loft(Geometry loftRegion, GeoLine3D loftLine, Boolean lonlat, int chamfer, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        //进行构建
        GeoModel3D geoModel3D = com.torrerio.services.providers.util.ModelBuilder3D.loft(loftRegion, loftLine, lonlat, chamfer, ChamferStyle.SOBC_CIRCLE_ARC, new TextureMapParameter());
        //结果集异常判断
        if (geoModel3D == null) {
            result.succeed = false;
            return result;
        }
        //结果处理
        //处理Geometry
        result.geometry = CommontypesConversion.getGeometry(geoModel3D);
        //处理属性信息
        result.infos = new Geometry3DInfo[1];
        result.infos[0] = new Geometry3DInfo();
        result.infos[0].volume = geoModel3D.getVolume();
        result.infos[0].surfaceArea = geoModel3D.getArea();
        //标识成功
        result.succeed = true;
        return result;
    }
    /**
     * 获取天际线扇体模型
     *
     * @param line3d        天际线
     * @param viewerPoint   观察点
     * @param height        高度
     * @param lonlat        是否为经纬度坐标
     * @param resultSetting       结果设置
     * @return 天际线扇体模型
     */
    @Override
    public GeometrySpatialAnalyst3DResult getSkylineSectorBody(GeoLine3D line3d, com.torrerio.services.components.commontypes.Point3D viewerPoint, double height, boolean lonlat, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        //进行构建
        GeoModel3D geoModel3D = com.torrerio.services.providers.util.ModelBuilder3D.skylineSectorBody(line3d, viewerPoint, height, lonlat);
        //结果集异常判断
        if (geoModel3D == null) {
            result.succeed = false;
            return result;
        }
        //结果处理
        //处理Geometry
        result.geometry = CommontypesConversion.getGeometry(geoModel3D);
        //处理属性信息
        result.infos = new Geometry3DInfo[1];
        result.infos[0] = new Geometry3DInfo();
        result.infos[0].volume = geoModel3D.getVolume();
        result.infos[0].surfaceArea = geoModel3D.getArea();
        //标识成功
        result.succeed = true;
        return result;
    }

    /**
     * 构建三维视域体
     *
     * @param point3DsList    点串列表
     * @param viewerPoint     观察者点
     * @param radius          视域的半径
     * @param type            可视域分析类型
     * @param lonlat          是否为经纬度坐标
     * @param resultSetting 查询结果的设置
     * @return 三维视域体对象
     */
    @Override
    public GeometrySpatialAnalyst3DResult getViewShedBody(ArrayList<Point3Ds> point3DsList, com.torrerio.services.components.commontypes.Point3D viewerPoint, double radius, ViewShedType type, boolean lonlat, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        //进行构建
        GeoModel3D geoModel3D = com.torrerio.services.providers.util.ModelBuilder3D.viewShedBody(point3DsList, viewerPoint, radius, type, lonlat);
        //结果集异常判断
        if (geoModel3D == null) {
            result.succeed = false;
            return result;
        }
        //结果处理
        //处理Geometry
        result.geometry = CommontypesConversion.getGeometry(geoModel3D);
        //处理属性信息
        result.infos = new Geometry3DInfo[1];
        result.infos[0] = new Geometry3DInfo();
        result.infos[0].volume = geoModel3D.getVolume();
        result.infos[0].surfaceArea = geoModel3D.getArea();
        //标识成功
        result.succeed = true;
        return result;
    }
}

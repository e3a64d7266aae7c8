package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoCircle3D;
import com.torrerio.data.GeoModel3D;
import com.torrerio.data.GeoSphere;
import com.torrerio.data.Geometry3D;
import com.torrerio.data.Model;
import com.torrerio.data.Plane;
import com.torrerio.data.Point3D;
import com.torrerio.data.Recordset;
import com.torrerio.realspace.Scene;
import com.torrerio.realspace.threeddesigner.ChamferStyle;
import com.torrerio.realspace.threeddesigner.JoinType;
import com.torrerio.realspace.threeddesigner.ModelBuilder3D;
import com.torrerio.realspace.threeddesigner.SpatialQuery3D;
import com.torrerio.realspace.threeddesigner.TextureMapParameter;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialQuery3DResultSetting;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoPoint3D;
import com.torrerio.services.components.commontypes.GeoRegion3D;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3DInfo;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PositionMode;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.slf4j.cal10n.LocLogger;

public class UGCSpatialAnalystProvider
        implements Disposable, ProviderContextAware, SpatialAnalyst3DProvider, SpatialAnalystProvider,
        WorkspaceRefreshable {
    private static ResourceManager resourceManager =
            new ResourceManager("com.torrerio.services.providers.SpatialAnalystProvider");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLogger logger =
            UGCSpatialAnalystProvider.loggerFactory.getLocLogger(UGCSpatialAnalystProvider.class);
    private BufferAnalyst bufferAnalyst;
    private LinearReferencing linearReferencing;
    private DatasetSpatialAnalystResultBuilder resultBuilder;
    private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
    private ReentrantLock lock = new ReentrantLock();

    @Override
    public GeometrySpatialAnalyst3DResult buffer3D(com.torrerio.services.components.commontypes.Geometry3D geometry,
            BufferAnalyst3DParameter param, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        if (geometry == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.geometry.null"));
        }
        if (param == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.null"));
        }
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        Geometry3D bufferGeometry = null;
        if (geometry.type.equals(GeometryType.GEOMODEL3D)) {
            GeoModel3D modelGeometry = (GeoModel3D) disposeGeometries(new Geometry[] { geometry })[0];
            bufferGeometry = com.torrerio.services.providers.util.ModelBuilder3D.modelOffsetting(modelGeometry,
                    param.lonlat, param.distance);
        } else {
            bufferGeometry = bufferGeometry(geometry, param);
        }

        if (bufferGeometry == null) {
            result.succeed = false;
            return result;
        }
        result.geometry = CommontypesConversion.getGeometry(bufferGeometry);
        result.succeed = true;
        return result;
    }

    @Override
    public GeometrySpatialAnalyst3DResult getGeometry3DInfo(
            com.torrerio.services.components.commontypes.Geometry3D[] geometries, boolean lonlat,
            GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        if (geometries == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.getGeometry3DInfo.geometries.null"));
        }
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        com.torrerio.data.Geometry[] geos = disposeGeometries(geometries);
        result.infos = new Geometry3DInfo[geos.length];
        for (int i = 0; i < geos.length; i++) {
            Geometry3DInfo info = new Geometry3DInfo();
            info.surfaceArea = -1;
            info.volume = -1;
            if (isVolumeMeasurable(geos[i])) {
                Geometry3D geo = (Geometry3D) geos[i];
                info.volume = geo.getVolume();
                if (geo.getType().equals(com.torrerio.data.GeometryType.GEOMODEL3D)) {
                    GeoModel3D geoModel3d = (GeoModel3D) geo;
                    info.surfaceArea = geoModel3d.getArea();
                } else {
                    GeoModel3D geoModel3d = geo.convertToGeoModel3D(lonlat);
                    info.surfaceArea = geoModel3d.getArea();
                }

            }
            result.infos[i] = info;
        }
        result.succeed = true;
        return result;
    }

    // Only 3D geometries other than points, lines and regions have a volume and surface area.
    private boolean isVolumeMeasurable(com.torrerio.data.Geometry geometry) {
        if (!(geometry instanceof Geometry3D)) {
            return false;
        }
        if (geometry.getType().equals(com.torrerio.data.GeometryType.GEOPOINT3D)
                || geometry.getType().equals(com.torrerio.data.GeometryType.GEOLINE3D)
                || geometry.getType().equals(com.torrerio.data.GeometryType.GEOREGION3D)) {
            return false;
        }
        return true;
    }

    private Geometry3D bufferGeometry(com.torrerio.services.components.commontypes.Geometry3D geometry,
            BufferAnalyst3DParameter parameter) {
        Geometry3D bufferGeometry = null;
        if (geometry.type.equals(GeometryType.POINT3D)) {
            GeoPoint3D point3d = (GeoPoint3D) (Object) geometry;
            if (parameter.resultType.equals("BODY")) {
                if (parameter.joinType.equals("ROUND")) {
                    GeoSphere geoSphere3D = new GeoSphere();
                    geoSphere3D.setPosition(new com.torrerio.data.Point3D(point3d.x, point3d.y,
                            point3d.z - parameter.distance));
                    geoSphere3D.setRadius(parameter.distance);
                    bufferGeometry = geoSphere3D;
                } else {
                    throw new IllegalArgumentException(
                            resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.joinType.unsupport"));
                }
            } else if (parameter.resultType.equals("REGION")) {
                if (parameter.joinType.equals("ROUND")) {
                    GeoCircle3D geoCircle3D = new GeoCircle3D();
                    geoCircle3D.setPosition(new com.torrerio.data.Point3D(point3d.x, point3d.y, point3d.z));
                    geoCircle3D.setRadius(parameter.distance);
                    bufferGeometry = geoCircle3D;
                } else {
                    throw new IllegalArgumentException(
                            resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.joinType.unsupport"));
                }
            } else {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.resultType.unsupport"));
            }

        } else if (geometry.type.equals(GeometryType.LINE3D)) {
            GeoLine3D line3d = (GeoLine3D) (Object) geometry;
            if (parameter.resultType.equals("REGION")) {
                bufferGeometry = com.torrerio.services.providers.util.ModelBuilder3D.lineOffsetting(line3d,
                        parameter.lonlat, parameter.distance);
            } else if (parameter.resultType.equals("BODY")) {
                ChamferStyle chamferStyle = ChamferStyle.SOBC_CIRCLE_ARC;
                TextureMapParameter textureMapParameter = new TextureMapParameter();
                if (parameter.joinType.equals("ROUND")) {
                    GeoCircle geoCircle = new GeoCircle();
                    geoCircle.center = new Point2D(0, 0);
                    geoCircle.radius = parameter.distance;
                    bufferGeometry = com.torrerio.services.providers.util.ModelBuilder3D.loft(geoCircle, line3d,
                            parameter.lonlat, 0, chamferStyle, textureMapParameter);
                } else {
                    throw new IllegalArgumentException(
                            resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.joinType.unsupport"));
                }
            } else {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.resultType.unsupport"));
            }
        } else if (geometry.type.equals(GeometryType.REGION3D)) {
            GeoRegion3D region3d = (GeoRegion3D) (Object) geometry;
            if (parameter.resultType.equals("REGION")) {
                JoinType joinType = null;
                if (parameter.joinType.equals("SQUARE")) {
                    joinType = JoinType.SQUARE;
                } else if (parameter.joinType.equals("ROUND")) {
                    joinType = JoinType.ROUND;
                } else if (parameter.joinType.equals("MITER")) {
                    joinType = JoinType.MITER;
                } else {
                    throw new IllegalArgumentException(
                            resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.joinType.illegal"));
                }
                bufferGeometry = com.torrerio.services.providers.util.ModelBuilder3D.regionOffsetting(region3d,
                        parameter.lonlat, parameter.distance, joinType);
            } else {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.resultType.unsupport"));
            }
        } else {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.buffer3D.param.geometry.type.unsupport"));
        }
        return bufferGeometry;
    }

    @Override
    public GeometrySpatialAnalyst3DResult convexHull(com.torrerio.services.components.commontypes.GeoModel3D geometry,
            GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        Geometry[] geometries = null;
        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        String localPath = "output/convexHull/";
        String tmpFileName = RandomStringUtils.randomAlphanumeric(10) + ".s3m";
        GeoModel3D originModel3d = ((GeoModel3D) disposeGeometries(new Geometry[] { geometry })[0]);
        if (geometry.modelUrl != null && !geometry.modelUrl.isEmpty()) {
            downloadFile(geometry.modelUrl, "./" + localPath, tmpFileName);
            Model model = originModel3d.getModel();
            if (model.fromFile("./" + localPath + tmpFileName)) {
                originModel3d.setModel(model);
            }
        }
        Model convexModel = com.torrerio.services.providers.util.ModelBuilder3D.convexHull(originModel3d.getModel());
        if (convexModel == null) {
            result.succeed = false;
            return result;
        }
        GeoModel3D g = new GeoModel3D();
        g.setModel(convexModel);
        g.setPosition(new com.torrerio.data.Point3D(geometry.position.x, geometry.position.y, geometry.position.z));
        g.setRotationX(geometry.rotationX);
        g.setRotationY(geometry.rotationY);
        g.setRotationZ(geometry.rotationZ);
        if (geometry.scaleX > 0) {
            g.setScaleX(geometry.scaleX);
        }
        if (geometry.scaleY > 0) {
            g.setScaleY(geometry.scaleY);
        }
        if (geometry.scaleZ > 0) {
            g.setScaleZ(geometry.scaleZ);
        }
        result.geometry = CommontypesConversion.getGeometry(g);
        result.infos = new Geometry3DInfo[1];
        result.infos[0] = new Geometry3DInfo();
        result.infos[0].volume = g.getVolume();
        result.infos[0].surfaceArea = g.getArea();
        result.succeed = true;
        return result;
    }

    private void downloadFile(String modelUrlString, String localPath, String tmpFileName) {
        try {
            URL modelUrl = new URL(modelUrlString);
            File pathFile = new File(localPath);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            FileUtils.copyURLToFile(modelUrl, new File(localPath + tmpFileName));
        } catch (Exception e) {
            throw new IllegalArgumentException("can not download file.");
        }
    }

    @Override
    public SpatialQuery3DResult spatialQuery3D(String operateDataset, QueryParameter operateDatasetFilter,
            Geometry sourceGeometry, double rectangleBottom, double rectangleHeight,
            com.torrerio.services.components.commontypes.PositionMode posMode,
            DatasetSpatialQuery3DResultSetting resultSetting) {
        checkLicense();
        DatasetVector dataset = getWorkspaceManager().getDatasetVector(operateDataset);
        Recordset recordset = dataset.query(QueryHelper.getQueryParameter(operateDatasetFilter, dataset));
        Geometry[] sources = new Geometry[] { sourceGeometry };
        com.torrerio.data.Geometry[] sourceRegions = disposeGeometries(sources);
        Geometry3D source = null;
        boolean lonlat = isWithinLonLatBounds(sourceGeometry);
        if (rectangleHeight == 0) {
            source = (Geometry3D) sourceRegions[0];
        } else {
            source = (GeoModel3D) ModelBuilder3D.linearExtrude(sourceRegions[0], lonlat, rectangleHeight, 0, 1, 1);
        }

        com.torrerio.data.Point3D p = source.getPosition();
        p.z = rectangleBottom;
        source.setPosition(p);
        SpatialQuery3DResult result = new SpatialQuery3DResult();
        com.torrerio.realspace.threeddesigner.PositionMode posModeEnum =
                com.torrerio.realspace.threeddesigner.PositionMode.UNKNOWN;
        if (posMode == com.torrerio.services.components.commontypes.PositionMode.IDENTICAL) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.IDENTICAL;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.DISJOINT) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.DISJOINT;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.INTERSECTS) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.INTERSECTS;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.WITHIN) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.WITHIN;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.CONTAINS) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.CONTAINS;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.INTERSECTSORCONTAINS) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.INTERSECTSORCANTAINS;
        }

        int[] ids = SpatialQuery3D.spatialQuery(source, recordset, posModeEnum);
        result.ids = ids;
        result.succeed = true;
        result.message = Arrays.toString(ids);
        result.posMode = posMode;
        return result;

    }

    // True when the position and all points lie within longitude/latitude ranges.
    private boolean isWithinLonLatBounds(Geometry sourceGeometry) {
        if (sourceGeometry instanceof com.torrerio.services.components.commontypes.Geometry3D) {
            com.torrerio.services.components.commontypes.Geometry3D g3d =
                    (com.torrerio.services.components.commontypes.Geometry3D) sourceGeometry;
            if (g3d.position != null
                    && (g3d.position.x > 180 || g3d.position.x < -180 || g3d.position.y > 90 || g3d.position.y < -90)) {
                return false;
            }

        }
        if (sourceGeometry.points != null && sourceGeometry.points.length > 0) {
            for (int i = 0; i < sourceGeometry.points.length; i++) {
                if (sourceGeometry.points[i].x > 180 || sourceGeometry.points[i].x < -180
                        || sourceGeometry.points[i].y > 90 || sourceGeometry.points[i].y < -90) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public SpatialQuery3DResult spatialQuery3D(String sourceDataset, QueryParameter sourceDatasetFilter,
            String operateDataset, QueryParameter operateDatasetFilter,
            com.torrerio.services.components.commontypes.PositionMode posMode,
            DatasetSpatialQuery3DResultSetting resultSetting) {
        checkLicense();
        Geometry3D source = (Geometry3D) queryRecordset(sourceDataset, sourceDatasetFilter).getGeometry();
        Recordset recordset = queryRecordset(operateDataset, operateDatasetFilter);
        SpatialQuery3DResult result = new SpatialQuery3DResult();
        com.torrerio.realspace.threeddesigner.PositionMode posModeEnum =
                com.torrerio.realspace.threeddesigner.PositionMode.UNKNOWN;
        if (posMode == com.torrerio.services.components.commontypes.PositionMode.IDENTICAL) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.IDENTICAL;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.DISJOINT) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.DISJOINT;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.INTERSECTS) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.INTERSECTS;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.WITHIN) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.WITHIN;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.CONTAINS) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.CONTAINS;
        } else if (posMode == com.torrerio.services.components.commontypes.PositionMode.INTERSECTSORCONTAINS) {
            posModeEnum = com.torrerio.realspace.threeddesigner.PositionMode.INTERSECTSORCANTAINS;
        }

        int[] ids = SpatialQuery3D.spatialQuery(source, recordset, posModeEnum);
        result.ids = ids;
        result.message = Arrays.toString(ids);
        result.succeed = true;
        result.posMode = posMode;
        return result;
    }

    @Override
    public SpatialAnalyst3DResult getSection(String sourceDataset, QueryParameter sourceDatasetFilter,
            com.torrerio.services.components.commontypes.Geometry3D[] geometries,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        if (geometries == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.getSection.plane.null"));
        }
        if (!((Object) geometries[0] instanceof GeoRegion3D)) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.getSection.plane.illegal"));
        }
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
            DatasetVector dataset = getWorkspaceManager().getDatasetVector(sourceDataset);
            Recordset recordset = dataset.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dataset));
            recordset.moveFirst();

            if (geometries.length == 1) {
                ArrayList<GeoModel3D> sources = new ArrayList<GeoModel3D>();
                List sectionGeometries = new ArrayList();
                GeoRegion3D plane3D = (GeoRegion3D) (Object) geometries[0];
                com.torrerio.data.Point3D[] tempPoint3D = new com.torrerio.data.Point3D[3];
                for (int i = 0; i < 3; i++) {
                    com.torrerio.services.components.commontypes.Point3D point3D =
                            (com.torrerio.services.components.commontypes.Point3D) (Object) plane3D.points[i];
                    tempPoint3D[i] = com.torrerio.realspace.Scene
                            .sphericalToPseudoCartesian(new com.torrerio.data.Point3D(point3D.x, point3D.y, point3D.z));
                }
                Plane plane = new Plane(tempPoint3D[0], tempPoint3D[1], tempPoint3D[2]);
                while (!recordset.isEOF()) {
                    GeoModel3D source = (GeoModel3D) recordset.getGeometry();
                    sources.add(source);
                    recordset.moveNext();
                }
                sectionGeometries.addAll(com.torrerio.services.providers.util.ModelBuilder3D.getSection(sources, plane));
                result.geometries = (Geometry[]) sectionGeometries.toArray(new Geometry[sectionGeometries.size()]);
                result.succeed = true;
            } else {
                ArrayList<Plane> planes = new ArrayList<Plane>();
                for (int j = 0; j < geometries.length; j++) {
                    GeoRegion3D plane3D = (GeoRegion3D) (Object) geometries[j];
                    com.torrerio.data.Point3D[] tempPoint3D = new com.torrerio.data.Point3D[3];
                    for (int i = 0; i < 3; i++) {
                        com.torrerio.services.components.commontypes.Point3D point3D =
                                (com.torrerio.services.components.commontypes.Point3D) (Object) plane3D.points[i];
                        tempPoint3D[i] = com.torrerio.realspace.Scene.sphericalToPseudoCartesian(
                                new com.torrerio.data.Point3D(point3D.x, point3D.y, point3D.z));
                    }
                    Plane plane = new Plane(tempPoint3D[0], tempPoint3D[1], tempPoint3D[2]);
                    planes.add(plane);
                }
                GeoModel3D source = null;
                List sectionGeometries = new ArrayList();
                while (!recordset.isEOF()) {
                    source = (GeoModel3D) recordset.getGeometry();
                    ArrayList temGeos = com.torrerio.services.providers.util.ModelBuilder3D.getSection(source, planes);
                    if (temGeos != null) {
                        sectionGeometries.addAll(temGeos);
                    }
                    recordset.moveNext();
                }
                result.geometries = (Geometry[]) sectionGeometries.toArray(new Geometry[sectionGeometries.size()]);

            }
            result.succeed = true;
            return result;

        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public SpatialAnalyst3DResult planeProjection(String sourceDataset, QueryParameter sourceDatasetFilter,
            com.torrerio.services.components.commontypes.Geometry3D geometry,
            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
        DatasetVector dataset = getWorkspaceManager().getDatasetVector(sourceDataset);
        Recordset recordset = dataset.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dataset));
        recordset.moveFirst();
        GeoModel3D modelGeometry = null;
        List<Geometry> modelGeometries = new ArrayList<Geometry>();
        while (!recordset.isEOF()) {
            modelGeometry = (GeoModel3D) recordset.getGeometry();
            GeoRegion3D temGeo = com.torrerio.services.providers.util.ModelBuilder3D.planeProjection(modelGeometry);
            if (temGeo != null) {
                modelGeometries.add(temGeo);
            }
            recordset.moveNext();
        }
        result.geometries = modelGeometries.toArray(new Geometry[modelGeometries.size()]);
        result.succeed = true;
        return result;
    }

}

package com.torrerio.services.providers;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoModel3D;
import com.torrerio.data.Geometry3D;
import com.torrerio.data.Point3D;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Recordset;
import com.torrerio.realspace.threeddesigner.CacheProcessor3D;
import com.torrerio.realspace.threeddesigner.ModelBuilder3D;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.ShadowVolumeParameter;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SunlightAnalysisPointResult;
import com.torrerio.services.components.commontypes.SunlightParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * iServer空间分析引擎提供者的UGC实现      
 */
public class UGCSpatialAnalystProvider implements Disposable, ProviderContextAware, SpatialAnalyst3DProvider,
        SpatialAnalystProvider, WorkspaceRefreshable {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.SpatialAnalystProvider");
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(UGCSpatialAnalystProvider.messageConveyor);
    private static LocLogger logger = UGCSpatialAnalystProvider.locLoggerFactory.getLocLogger(UGCSpatialAnalystProvider.class);
    private BufferAnalyst bufferAnalyst;
    private LinearReferencing linearReferencing;
    private DatasetSpatialAnalystResultBuilder resultBuilder;
    private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
    /**
     * Serializes the extractVector3D overloads on this instance. The other analyses do not take
     * it.
     */
    private ReentrantLock lock = new ReentrantLock();

    public SpatialAnalyst3DResult shadowVolume(String sourceDataset, QueryParameter sourceDatasetFilter,
                                               ShadowVolumeParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult shadowVolume3DResult = new SpatialAnalyst3DResult();
        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);

        Recordset rs = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        rs.moveFirst();
        List<Geometry> geometries = new ArrayList<Geometry>();

        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1. The year is taken from the parameter
        // here, unlike sunlightAnalysis, which uses the current year.
        cal.set(param.year, param.month - 1, param.day, param.hour, param.minute, param.second);

        String sTime;
        // Hours below 10 are left-padded to two digits, so a timeZone of 8 yields the ID
        // "GMT+:08:00".
        if (param.timeZone < 10) {
            sTime = "0" + param.timeZone;
        } else {
            sTime = String.valueOf(param.timeZone);
        }
        String strWKT = "GMT+:" + sTime + ":00";
        TimeZone tz = TimeZone.getDefault();
        tz.setID(strWKT);
        while (!rs.isEOF()) {

            // Every record is cast to GeoModel3D, so the source dataset must hold models. Records
            // whose shadow volume comes back null are dropped from the result.
            GeoModel3D shadowVolume = com.torrerio.services.providers.util.ModelBuilder3D.shadowVolume(
                    (GeoModel3D) rs.getGeometry(), param.shadowLightType, cal, tz, param.viewerPosition);
            if (shadowVolume != null) {
                com.torrerio.services.components.commontypes.GeoModel3D geoModel = (com.torrerio.services.components.commontypes.GeoModel3D) CommontypesConversion.getGeometry(shadowVolume);
                // The converted model is returned with no bounding box.
                geoModel.boundingBox = null;
                geometries.add(geoModel);
            }

            rs.moveNext();
        }
        shadowVolume3DResult.geometries = geometries.toArray(new Geometry[geometries.size()]);
        shadowVolume3DResult.succeed = true;
        return shadowVolume3DResult;
    }

    public SpatialAnalyst3DResult sunlightAnalysis(String sourceDataset, QueryParameter sourceDatasetFilter,
                                                   SunlightParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult sunlightAnalysis3DResult = new SpatialAnalyst3DResult();
        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);

        Recordset rs = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        ArrayList<DatasetVector> obstacleDatasets = new ArrayList<DatasetVector>();
        // param.queryDatasets must be non-null because its length is read directly. Each entry is
        // resolved by name, and whatever getDatasetVector returns is passed on unchecked.
        for (int i = 0; i < param.queryDatasets.length; i++) {
            DatasetVector obstacleDataset = (DatasetVector) workspaceManager.getDatasetVector(param.queryDatasets[i]);
            obstacleDatasets.add(obstacleDataset);
        }
        rs.moveFirst();
        List<Geometry> geometries = new ArrayList<Geometry>();
        List<SunlightAnalysisPointResult[]> sunlightAnalysisPointResults = new ArrayList<SunlightAnalysisPointResult[]>();

        // Only month, day and time come from the parameter. The year is the current one, and the
        // month is shifted because Calendar months are zero-based.
        Calendar startTime = Calendar.getInstance();
        startTime.set(startTime.get(Calendar.YEAR), param.startMonth - 1, param.startDay, param.startHour,
                param.startMinute, param.startSecond);

        Calendar endTime = Calendar.getInstance();
        endTime.set(endTime.get(Calendar.YEAR), param.endMonth - 1, param.endDay, param.endHour, param.endMinute,
                param.endSecond);

        String sTime;
        // Same two-digit padding as in shadowVolume. For example, 8 becomes "08".
        if (param.timeZone < 10) {
            sTime = "0" + param.timeZone;
        } else {
            sTime = String.valueOf(param.timeZone);
        }
        String strWKT = "GMT+:" + sTime + ":00";
        TimeZone tz = TimeZone.getDefault();
        tz.setID(strWKT);

        // For a point dataset, all records are analysed in one call. That produces a single result
        // array, and geometries is never assigned in this branch.
        if (dsv.getType().equals(DatasetType.POINT3D)) {
            com.torrerio.data.Point3Ds point3Ds = new com.torrerio.data.Point3Ds();
            while (!rs.isEOF()) {
                com.torrerio.data.GeoPoint3D geometry = (com.torrerio.data.GeoPoint3D) rs.getGeometry();
                com.torrerio.data.Point3D point3D = new com.torrerio.data.Point3D(geometry.getX(), geometry.getY(), geometry.getZ());
                point3Ds.add(point3D);
                rs.moveNext();
            }
            ArrayList<SunlightAnalysisPointResult> sunlightAnalysisPointResults1
                    = com.torrerio.services.providers.util.ModelBuilder3D.sunlightAnalysis(point3Ds, startTime, endTime, param.keys,
                    param.colors, param.timeInterval, param.segemetThreshold, obstacleDatasets, tz, param.isLonlat, param.distanceThreshold);
            sunlightAnalysisPointResults.add(sunlightAnalysisPointResults1.toArray(new SunlightAnalysisPointResult[sunlightAnalysisPointResults1.size()]));

        } else {
            while (!rs.isEOF()) {
                Geometry3D geometry = (com.torrerio.data.Geometry3D) rs.getGeometry();
                GeoModel3D resultGeom = new GeoModel3D();
                ArrayList<SunlightAnalysisPointResult> sunlightAnalysisPointResults1
                        = com.torrerio.services.providers.util.ModelBuilder3D.sunlightAnalysis(
                        geometry, resultGeom, startTime, endTime, param.keys, param.colors, param.timeInterval, param.segemetThreshold, obstacleDatasets, tz, param.isLonlat, param.distanceThreshold);

                // Records with no point results add neither a model nor a result array. This keeps
                // geometries[k] paired with sunlightpointresults[k].
                if (sunlightAnalysisPointResults1.size() != 0) {
                    com.torrerio.services.components.commontypes.GeoModel3D geoModel = (com.torrerio.services.components.commontypes.GeoModel3D) CommontypesConversion.getGeometry(resultGeom);
                    geoModel.boundingBox = null;
                    geometries.add(geoModel);
                    sunlightAnalysisPointResults.add(sunlightAnalysisPointResults1.toArray(new SunlightAnalysisPointResult[sunlightAnalysisPointResults1.size()]));
                }

                rs.moveNext();

            }
            sunlightAnalysis3DResult.geometries = geometries.toArray(new Geometry[geometries.size()]);
        }

        sunlightAnalysis3DResult.sunlightpointresults = sunlightAnalysisPointResults.toArray(new SunlightAnalysisPointResult[sunlightAnalysisPointResults.size()][]);
        sunlightAnalysis3DResult.succeed = true;
        return sunlightAnalysis3DResult;
    }


    public SpatialAnalyst3DResult buildGeoBody(String sourceDataset, QueryParameter sourceDatasetFilter,
                                               Geometry clipRegion, String[] queryDatasets, boolean isLonlat,
                                               DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult buildGeoBody3DResult = new SpatialAnalyst3DResult();

        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);

        Recordset rs = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        rs.moveFirst();
        ArrayList<com.torrerio.data.Point3Ds> point3dsList = new ArrayList<com.torrerio.data.Point3Ds>();
        com.torrerio.data.Point3Ds pt3dsFirst = new com.torrerio.data.Point3Ds();
        // Each source record is cast to GeoPoint3D, so the source dataset must be a point 3D
        // dataset. Its points always form the first entry of point3dsList, even when empty.
        while (!rs.isEOF()) {
            com.torrerio.data.GeoPoint3D point3D = (com.torrerio.data.GeoPoint3D) rs.getGeometry();
            Point3D centerPoint = new Point3D(point3D.getX(), point3D.getY(), point3D.getZ());
            pt3dsFirst.add(centerPoint);
            rs.moveNext();
        }

        point3dsList.add(pt3dsFirst);
        // queryDatasets may be null. Names that resolve to nothing or to a non-POINT3D dataset are
        // skipped without error, each adding no entry.
        if (queryDatasets != null) {
            for (int i = 0; i < queryDatasets.length; i++) {
                DatasetVector pointDataset = (DatasetVector) workspaceManager.getDatasetVector(queryDatasets[i]);
                if (pointDataset != null && pointDataset.getType().equals(DatasetType.POINT3D)) {
                    // Extra point datasets are queried with a default QueryParameter; the caller's
                    // sourceDatasetFilter applies only to the source dataset.
                    Recordset recordset = pointDataset.query(new com.torrerio.data.QueryParameter());
                    recordset.moveFirst();
                    com.torrerio.data.Point3Ds pt3ds = new com.torrerio.data.Point3Ds();
                    while (!recordset.isEOF()) {
                        com.torrerio.data.GeoPoint3D point3D = (com.torrerio.data.GeoPoint3D) recordset.getGeometry();
                        Point3D centerPoint = new Point3D(point3D.getX(), point3D.getY(), point3D.getZ());
                        pt3ds.add(centerPoint);
                        recordset.moveNext();
                    }
                    point3dsList.add(pt3ds);
                }
            }
        }

        ArrayList<com.torrerio.data.Geometry> geometryArrayList = new ArrayList<com.torrerio.data.Geometry>();
        boolean success = com.torrerio.services.providers.util.ModelBuilder3D.buildGeoBody(geometryArrayList, point3dsList, isLonlat, clipRegion);
        // On failure, geometries is left unset and only succeed=false is returned.
        if (success) {
            List<Geometry> geometries = new ArrayList<Geometry>();
            for (int j = 0; j < geometryArrayList.size(); j++) {
                Geometry geometry = CommontypesConversion.getGeometry(geometryArrayList.get(j));
                geometries.add(geometry);
            }
            buildGeoBody3DResult.succeed = true;
            buildGeoBody3DResult.geometries = geometries.toArray(new Geometry[geometries.size()]);
        } else {
            buildGeoBody3DResult.succeed = false;
        }
        return buildGeoBody3DResult;
    }

    public SpatialAnalyst3DResult buffer3D(String sourceDataset, QueryParameter sourceDatasetFilter,
                                           BufferAnalyst3DParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult buffer3DResult = new SpatialAnalyst3DResult();
        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);

        Recordset rs = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        rs.moveFirst();

        List<Geometry> geometries = new ArrayList<Geometry>();
        // The caller's lonlat value is overwritten from the dataset's projection. It is true only
        // for PCS_EARTH_LONGITUDE_LATITUDE, and the caller's param object is modified.
        param.lonlat = dsv.getPrjCoordSys().getType() == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;

        boolean isModel = rs.getDataset().getType().equals(DatasetType.MODEL);
        while (!rs.isEOF()) {
            Geometry3D region = (com.torrerio.data.Geometry3D) rs.getGeometry();
            Geometry3D buff = null;
            // Model datasets are offset directly on the engine geometry. Other 3D geometries are
            // first converted to commontypes and buffered through bufferGeometry3D.
            if (isModel) {
                buff = com.torrerio.services.providers.util.ModelBuilder3D.modelOffsetting((GeoModel3D) region, param.lonlat, param.distance);
            } else {
                com.torrerio.services.components.commontypes.Geometry3D region1 = (com.torrerio.services.components.commontypes.Geometry3D) CommontypesConversion.getGeometry(region);
                buff = bufferGeometry3D(region1, param);
            }
            // A null buffer skips that record, so the result can hold fewer geometries than
            // matched records.
            if (buff != null) {

                Geometry geometry = CommontypesConversion.getGeometry(buff);
                geometries.add(geometry);
            }
            rs.moveNext();
        }
        buffer3DResult.geometries = geometries.toArray(new Geometry[geometries.size()]);
        buffer3DResult.succeed = true;
        return buffer3DResult;
    }

    public SpatialAnalyst3DResult extractBorder(String sourceDataset, QueryParameter sourceDatasetFilter,
                                                BorderType borderType, DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
        SpatialAnalystWorkspaceManager workspaceManager = this.getWorkspaceManager();
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);
        // A null filter is replaced by an empty QueryParameter before it is handed to QueryHelper.
        if (sourceDatasetFilter == null) {
            sourceDatasetFilter = new QueryParameter();
        }
        Recordset recordset = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        recordset.moveFirst();

        List<Geometry> geometryList = new ArrayList<Geometry>();
        while (!recordset.isEOF()) {
            // geoList is a raw list added as is. toArray into Geometry[] throws
            // ArrayStoreException if any element is not a commontypes Geometry.
            ArrayList geoList = com.torrerio.services.providers.util.ModelBuilder3D.extractBorder((GeoModel3D) recordset.getGeometry(), borderType);
            if (geoList.size() != 0) {
                geometryList.addAll(geoList);
            }
            recordset.moveNext();
        }
        result.geometries = geometryList.toArray(new Geometry[geometryList.size()]);
        result.succeed = true;
        return result;
    }

    public SpatialAnalyst3DResult modelClip(String sourceDataset, QueryParameter sourceDatasetFilter,
                                            Geometry[] clipRegions, ClipType clipType, ConstraintType constraintType,
                                            DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
        SpatialAnalystWorkspaceManager workspaceManager = this.getWorkspaceManager();
        DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);
        if (sourceDatasetFilter == null) {
            sourceDatasetFilter = new QueryParameter();
        }
        Recordset recordset = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));
        recordset.moveFirst();

        List<Geometry> geometryList = new ArrayList<Geometry>();
        while (!recordset.isEOF()) {
            GeoModel3D geoModel3D = (com.torrerio.data.GeoModel3D) recordset.getGeometry();
            // Only models for which modelClip returns true are returned. The geometry converted
            // afterwards is the same object that was passed to modelClip.
            if (com.torrerio.services.providers.util.ModelBuilder3D.modelClip(geoModel3D, clipRegions, clipType, constraintType)) {
                geometryList.add(CommontypesConversion.getGeometry(geoModel3D));
            }
            recordset.moveNext();
        }
        result.geometries = geometryList.toArray(new Geometry[geometryList.size()]);
        result.succeed = true;
        return result;
    }

    public SpatialAnalyst3DResult extractVector3D(String sourceDataset, QueryParameter sourceDatasetFilter,
                                                  String sceneName, String layerName, double interpolationDistance,
                                                  DatasetSpatialAnalyst3DResultSetting resultSetting) {
        checkLicense();
        // requestArrive comes before the instance lock and is released after it. The nested
        // finally makes unlock run even if requestFinished throws. Both are released on every
        // exit, including the early failure return and the unsupported-type exception.
        refreshLock.requestArrive();
        lock.lock();
        try {
            SpatialAnalyst3DResult result = new SpatialAnalyst3DResult();
            SpatialAnalystWorkspaceManager workspaceManager = this.getWorkspaceManager();
            DatasetVector dsv = workspaceManager.getDatasetVector(sourceDataset);
            Recordset recordset = dsv.query(QueryHelper.getQueryParameter(sourceDatasetFilter, dsv));

            String extractSctFileName = extractVector3DFile(sceneName, layerName);
            // An empty file name from extractVector3DFile is reported as succeed=false. The query
            // above has already run at this point, but no records are read.
            if (extractSctFileName.isEmpty()) {
                result.succeed = false;
                result.message = "can not find layer";
                return result;
            }
            recordset.moveFirst();
            List<Geometry> geometryList = new ArrayList<Geometry>();
            ArrayList<com.torrerio.data.Geometry> geometrySourceList = new ArrayList<com.torrerio.data.Geometry>();
            while (!recordset.isEOF()) {
                geometrySourceList.add(recordset.getGeometry());
                recordset.moveNext();
            }

            List<com.torrerio.data.Geometry> geometryList1 = null;
            // The layer file suffix selects the matcher: "scp" uses geometryMatch and "sct" uses
            // geometryMatchTIN. Any other suffix is rejected with an exception rather than an
            // unsuccessful result.
            if (extractSctFileName.endsWith("scp")) {
                geometryList1 = CacheProcessor3D.geometryMatch(extractSctFileName, geometrySourceList, interpolationDistance);
            } else if (extractSctFileName.endsWith("sct")) {
                geometryList1 = CacheProcessor3D.geometryMatchTIN(extractSctFileName, geometrySourceList, interpolationDistance);
            } else {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.layerType.unsupport"));
            }
            // A null or empty match list still yields succeed=true with an empty geometries array.
            if (geometryList1 != null && geometryList1.size() > 0) {
                for (int i = 0; i < geometryList1.size(); i++) {
                    geometryList.add(CommontypesConversion.getGeometry(geometryList1.get(i)));
                }
            }
            result.geometries = geometryList.toArray(new Geometry[geometryList.size()]);
            result.succeed = true;
            return result;
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    public GeometrySpatialAnalyst3DResult extractVector3D(Geometry[] sourceGeometries, String sceneName, String layerName,
                                                          double interpolationDistance, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        // Same arrive/lock ordering as the dataset overload. The whole match runs while this
        // instance's lock is held, so extractVector3D calls on one provider never overlap.
        refreshLock.requestArrive();
        lock.lock();
        try {
            GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
            String extractSctFileName = extractVector3DFile(sceneName, layerName);
            if (extractSctFileName.isEmpty()) {
                result.succeed = false;
                result.message = "can not find layer";
                return result;
            }

            com.torrerio.data.Geometry[] geometries = disposeGeometries(sourceGeometries);
            ArrayList<com.torrerio.data.Geometry> sourceGeometryList = new ArrayList<com.torrerio.data.Geometry>(Arrays
                    .asList(geometries));
            // 按每组约2000个对象分组匹配
            List<List<com.torrerio.data.Geometry>> geometries1 = partition(sourceGeometryList, (sourceGeometryList.size() / 2000) + 1);
            // With size/2000+1 groups, 0 geometries give one empty group, 1999 give one group, and
            // 4500 give 3 groups of 1500. Matches are appended group by group, so output order
            // follows input order.
            ArrayList<com.torrerio.data.Geometry> geometryList = new ArrayList<com.torrerio.data.Geometry>();
            if (extractSctFileName.endsWith("scp")) {
                for (int i = 0; i < geometries1.size(); i++) {
                    ArrayList<com.torrerio.data.Geometry> geometrySourceList = new ArrayList<com.torrerio.data.Geometry>(geometries1.get(i));
                    ArrayList<com.torrerio.data.Geometry> geometryList1 = null;
                    geometryList1 = CacheProcessor3D.geometryMatch(extractSctFileName, geometrySourceList, interpolationDistance);
                    if (geometryList1 != null && geometryList1.size() > 0) {
                        geometryList.addAll(geometryList1);
                    }
                }
            } else if (extractSctFileName.endsWith("sct")) {
                for (int i = 0; i < geometries1.size(); i++) {
                    ArrayList<com.torrerio.data.Geometry> geometrySourceList = new ArrayList<com.torrerio.data.Geometry>(geometries1.get(i));
                    ArrayList<com.torrerio.data.Geometry> geometryList1 = null;
                    geometryList1 = CacheProcessor3D.geometryMatchTIN(extractSctFileName, geometrySourceList, interpolationDistance);
                    if (geometryList1 != null && geometryList1.size() > 0) {
                        geometryList.addAll(geometryList1);
                    }
                }
            } else {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.extractVector3D.layerType.unsupport"));
            }
            List<Geometry> geometryCTList = new ArrayList<Geometry>();
            if (geometryList.size() > 0) {
                for (int i = 0; i < geometryList.size(); i++) {
                    geometryCTList.add(CommontypesConversion.getGeometry(geometryList.get(i)));
                }
            }
            result.geometries = geometryCTList.toArray(new Geometry[geometryCTList.size()]);
            result.succeed = true;
            return result;
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Splits dataSet into exactly parNum consecutive sublists, and the first (size % parNum) of
     * them get one extra element. For example, 5 items in 2 parts gives [0,3) and [3,5). parNum
     * must be at least 1 or the modulo throws. If parNum exceeds the size, the tail parts are
     * empty. The parts are subList views of dataSet, so dataSet must not be structurally changed
     * while they are in use.
     */
    private <T> List<List<T>> partition(List<T> dataSet, int parNum) {
        List<List<T>> partitionRes = new ArrayList<List<T>>();
        int remainder = dataSet.size() % parNum;
        int number = dataSet.size() / parNum;
        int offset = 0;
        // offset counts how many earlier parts took an extra element, which shifts every later
        // start. With 7 items in 3 parts (number 2, remainder 1) this gives [0,3), [3,5), [5,7).
        for (int i = 0; i < parNum; i++) {
            List<T> value = null;
            if (remainder > 0) {
                value = dataSet.subList(i * number + offset, (i + 1) * number + offset + 1);
                remainder--;
                offset++;
            } else {
                value = dataSet.subList(i * number + offset, (i + 1) * number + offset);
            }
            partitionRes.add(value);
        }
        return partitionRes;
    }

    public GeometrySpatialAnalyst3DResult envelop(com.torrerio.services.components.commontypes.Geometry3D[] geo3D, double height, GeometrySpatialAnalystResultSetting resultSetting) {
        checkLicense();
        // A null array is rejected with a localized message before any conversion.
        if (geo3D == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.envelop.geometries.null"));
        }

        GeometrySpatialAnalyst3DResult result = new GeometrySpatialAnalyst3DResult();
        List<com.torrerio.services.components.commontypes.GeoModel3D> geometryList = new ArrayList<com.torrerio.services.components.commontypes.GeoModel3D>();

        // geoModels[i] is paired with geo3D[i], so the converted array must line up index for
        // index with the input.
        com.torrerio.data.Geometry[] geoModels = disposeGeometries(geo3D);
        for (int i = 0; i < geo3D.length; i++) {

            // Only REGION3D and GEOMODEL3D are accepted. Any other type throws mid-loop, and
            // envelopes already built for earlier elements are discarded.
            if (geo3D[i].type.equals(GeometryType.REGION3D)) {
                // 处理区域面
                ArrayList<com.torrerio.data.Geometry> envelopeGeometries = ModelBuilder3D.envelop((com.torrerio.data.GeoRegion3D) geoModels[i], height);

                for (int j = 0; j < envelopeGeometries.size(); j++) {
                    com.torrerio.services.components.commontypes.GeoModel3D geoModel3D
                            = (com.torrerio.services.components.commontypes.GeoModel3D) CommontypesConversion.getGeometry(envelopeGeometries.get(j));
                    geometryList.add(geoModel3D);
                }
            } else if (geo3D[i].type.equals(GeometryType.GEOMODEL3D)) {
                ArrayList<com.torrerio.data.Geometry> envelopeGeometries = ModelBuilder3D.envelop((GeoModel3D) geoModels[i], height);

                for (int j = 0; j < envelopeGeometries.size(); j++) {
                    com.torrerio.services.components.commontypes.GeoModel3D geoModel3D
                            = (com.torrerio.services.components.commontypes.GeoModel3D) CommontypesConversion.getGeometry(envelopeGeometries.get(j));
                    geometryList.add(geoModel3D);
                }
            } else {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.envelop.geometry3DType.unsupport"));
            }
        }
        result.geometries = geometryList.toArray(new Geometry[geometryList.size()]);
        result.succeed = true;
        return result;
    }
}

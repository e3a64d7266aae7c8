/*
 * Reprojects coordinates held in point lists, geometries, datasets, datasources and raster files
 * by checking the Java arguments and then handing native handles to CoordSysTranslatorNative.
 * Point-list methods copy X and Y into two parallel double arrays. The native side transforms
 * those arrays in place, and the code then writes every array entry back into the list as a new
 * Point2D. Geometry, datasource, dataset and file methods pass handles only, and the native code
 * changes the data it owns. Each method turns a null or zero-handle CoordSysTransParameter into a
 * fresh default one. Most methods reference the projection and parameter objects again after the
 * native call, which keeps those Java objects reachable while native code uses their handles.
 */
package com.torrerio.data;

/**
 * Stateless holder of static conversion entry points; the private constructor stops instances, so
 * every call goes through the static methods and no state is shared between calls.
 */
public final class CoordSysTranslator {
    private CoordSysTranslator() {
    }

    /**
     * Projects geographic coordinates into prjCoordSys in place on the given list and returns the
     * native success flag. Every point must lie within longitude -180..180 and latitude -90..90,
     * boundaries included. For example, (180, -90) passes but (180.5, 0) throws. A null list, an
     * empty list, or a prjCoordSys that is null or has a zero handle throws
     * IllegalArgumentException before any coordinate is read.
     */
    public static boolean forward(Point2Ds points, PrjCoordSys prjCoordSys) {
        if (points == null) {
            String message = InternalResource.loadString("points", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        int count = points.getCount();
        if (count < 1) {
            String message = InternalResource.loadString("points", "Point2DsIsEmpty",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // A zero handle means no native object is attached, so it is rejected the same way as
        // null.
        if ((prjCoordSys == null) || (prjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("prjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        // Parallel arrays indexed like the list: entry i of x_Coords and y_Coords is point i, and
        // the native call expects them to be of equal length.
        double[] x_Coords = new double[count];
        double[] y_Coords = new double[count];

        for (int i = 0; i < count; i++) {
            x_Coords[i] = points.getItem(i).getX();
            y_Coords[i] = points.getItem(i).getY();

            /*
             * 输入点须为经纬度坐标，检查其取值范围。
             */
            if (x_Coords[i] > 180 || x_Coords[i] < -180 || y_Coords[i] > 90 || y_Coords[i] < -90) {
                // Throwing here happens before the native call and before any write-back, so a bad
                // point anywhere in the list leaves every point in the list unchanged.
                String message = InternalResource.loadString("points", "InvalidLongitudeLatitudeCoord",
                        "data_resources");
                throw new IllegalArgumentException(message);
            }
        }

        // The native call overwrites the array contents with projected values and returns whether
        // the transform succeeded.
        boolean bOk = CoordSysTranslatorNative.jni_Forward(x_Coords, y_Coords, prjCoordSys.getHandle());

        // Write-back runs whatever bOk is, so on failure the list holds whatever the native call
        // left in the arrays. The caller must check the returned flag rather than the points.
        for (int i = 0; i < count; i++) {
            points.setItem(i, new Point2D(x_Coords[i], y_Coords[i]));
        }

        // Using prjCoordSys after the native call keeps the Java object reachable until here, so
        // its native handle is not released while jni_Forward still uses it.
        InternalHandleDisposable.makeSureNativeObjectLive(prjCoordSys);
        return bOk;
    }

    /**
     * Inverse of forward: turns projected coordinates in prjCoordSys back into geographic ones, in
     * place. Unlike forward there is no range check on the input, because projected values are not
     * limited to degree ranges. Null or empty input, and a null or zero-handle prjCoordSys, throw
     * just as in forward.
     */
    public static boolean inverse(Point2Ds points, PrjCoordSys prjCoordSys) {
        if (points == null) {
            String message = InternalResource.loadString("points", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        int count = points.getCount();
        if (count < 1) {
            String message = InternalResource.loadString("points", "Point2DsIsEmpty",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((prjCoordSys == null) || (prjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("prjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        double[] x_Coords = new double[count];
        double[] y_Coords = new double[count];
        for (int i = 0; i < count; i++) {
            x_Coords[i] = points.getItem(i).getX();
            y_Coords[i] = points.getItem(i).getY();
        }

        // The arrays are rewritten in place by the native call. The loop below copies them back
        // even when bOk is false.
        boolean bOk = CoordSysTranslatorNative.jni_Inverse(x_Coords, y_Coords, prjCoordSys.getHandle());

        for (int i = 0; i < count; i++) {
            points.setItem(i, new Point2D(x_Coords[i], y_Coords[i]));
        }

        InternalHandleDisposable.makeSureNativeObjectLive(prjCoordSys);
        return bOk;
    }

    /**
     * Converts the data of a whole datasource into desPrjCoordSys through the native side and
     * returns its success flag. Nothing on the Java side is modified or reloaded here.
     */
    public static boolean convert(Datasource srcDatasource, PrjCoordSys desPrjCoordSys,
            CoordSysTransParameter coordSysTransParameter, CoordSysTransMethod coordSysTransMethod) {
        if ((srcDatasource == null) || (srcDatasource.getHandle() == 0)) {
            String message = InternalResource.loadString("srcDatasource", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((desPrjCoordSys == null) || (desPrjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("desPrjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The parameter is defaulted before the method is checked. A call with a null method
        // therefore still builds a default parameter before it throws.
        if ((coordSysTransParameter == null) || (coordSysTransParameter.getHandle() == 0)) {
            coordSysTransParameter = new CoordSysTransParameter();
        }
        if (coordSysTransMethod == null) {
            String message = InternalResource.loadString("coordSysTransMethod", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // getUGCValue supplies the native code of the chosen transformation method, and the
        // handles of the other objects are passed as plain longs.
        boolean result = CoordSysTranslatorNative.jni_ConvertDataSource(srcDatasource.getHandle(),
                desPrjCoordSys.getHandle(), coordSysTransParameter.getHandle(), coordSysTransMethod.getUGCValue());
        // Keeps the destination projection and the possibly freshly created parameter reachable
        // until the native conversion has returned.
        InternalHandleDisposable.makeSureNativeObjectLive(desPrjCoordSys);
        InternalHandleDisposable.makeSureNativeObjectLive(coordSysTransParameter);
        return result;
    }

    /**
     * Converts a source datasource into the projection of a second datasource. The native side
     * takes the target projection from desDatasource's handle, so no PrjCoordSys argument is
     * needed.
     */
    public static boolean convert(Datasource srcDatasource, Datasource desDatasource,
            CoordSysTransParameter coordSysTransParameter, CoordSysTransMethod coordSysTransMethod) {
        if ((srcDatasource == null) || (srcDatasource.getHandle() == 0)) {
            String message = InternalResource.loadString("srcDatasource", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((desDatasource == null) || (desDatasource.getHandle() == 0)) {
            String message = InternalResource.loadString("desDatasource", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((coordSysTransParameter == null) || (coordSysTransParameter.getHandle() == 0)) {
            coordSysTransParameter = new CoordSysTransParameter();
        }
        if (coordSysTransMethod == null) {
            String message = InternalResource.loadString("coordSysTransMethod", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        boolean result = CoordSysTranslatorNative.jni_ConvertDataSource2(srcDatasource.getHandle(),
                desDatasource.getHandle(), coordSysTransParameter.getHandle(), coordSysTransMethod.getUGCValue());
        // Only the parameter object is kept alive here. Both datasources are referenced through
        // the handles passed above.
        InternalHandleDisposable.makeSureNativeObjectLive(coordSysTransParameter);
        return result;
    }

    /**
     * Reprojects one geometry in place from srcPrjCoordSys to desPrjCoordSys and returns the
     * native flag. Every argument except the parameter must be non-null with a non-zero handle,
     * and the method must be non-null.
     */
    public static boolean convert(Geometry geometry, PrjCoordSys srcPrjCoordSys, PrjCoordSys desPrjCoordSys,
            CoordSysTransParameter coordSysTransParameter, CoordSysTransMethod coordSysTransMethod) {
        if ((geometry == null) || (geometry.getHandle() == 0)) {
            String message = InternalResource.loadString("geometry", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((srcPrjCoordSys == null) || (srcPrjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("srcPrjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((desPrjCoordSys == null) || (desPrjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("desPrjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((coordSysTransParameter == null) || (coordSysTransParameter.getHandle() == 0)) {
            coordSysTransParameter = new CoordSysTransParameter();
        }
        if (coordSysTransMethod == null) {
            String message = InternalResource.loadString("coordSysTransMethod", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The native call rewrites the geometry's coordinates behind its handle. Any Java-side
        // cache of its parts goes stale at this point, which is why the type switch below follows
        // the call.
        boolean result = CoordSysTranslatorNative.jni_ConvertGeometry(geometry.getHandle(), srcPrjCoordSys.getHandle(),
                desPrjCoordSys.getHandle(), coordSysTransParameter.getHandle(), coordSysTransMethod.getUGCValue());

        // 转换后刷新多部分几何对象的子对象列表
        if (geometry.getType() == GeometryType.GEOREGION) {
            ((GeoRegion) (geometry)).refrashPartsList();
        } else if (geometry.getType() == GeometryType.GEOLINE) {
            ((GeoLine) (geometry)).refrashPartsList();
        } else if (geometry.getType() == GeometryType.GEOLINE3D) {
            ((GeoLine3D) (geometry)).refrashPartsList();
        } else if (geometry.getType() == GeometryType.GEOREGION3D) {
            ((GeoRegion3D) (geometry)).refrashPartsList();
        } else if (geometry.getType() == GeometryType.GEOLINEM) {
            ((GeoLineM) (geometry)).refrashPartsList();
        }

        // These three keep-alive calls follow the parts refresh, so the projections and parameter
        // stay reachable for the whole conversion.
        InternalHandleDisposable.makeSureNativeObjectLive(srcPrjCoordSys);
        InternalHandleDisposable.makeSureNativeObjectLive(desPrjCoordSys);
        InternalHandleDisposable.makeSureNativeObjectLive(coordSysTransParameter);

        return result;
    }

    /**
     * Transforms a point list between two arbitrary projections, in place. Unlike forward, no
     * coordinate range is checked, since the source may be projected or geographic.
     */
    public static boolean convert(Point2Ds points, PrjCoordSys srcPrjCoordSys, PrjCoordSys desPrjCoordSys,
            CoordSysTransParameter coordSysTransParameter, CoordSysTransMethod coordSysTransMethod) {
        if (points == null) {
            String message = InternalResource.loadString("points", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        int count = points.getCount();
        if (count < 1) {
            String message = InternalResource.loadString("points", "Point2DsIsEmpty",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((srcPrjCoordSys == null) || (srcPrjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("srcPrjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((desPrjCoordSys == null) || (desPrjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("targetPrjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // A caller may pass null to get default transformation parameters. One built here is used
        // for this call only.
        if ((coordSysTransParameter == null) || (coordSysTransParameter.getHandle() == 0)) {
            coordSysTransParameter = new CoordSysTransParameter();
        }
        if (coordSysTransMethod == null) {
            String message = InternalResource.loadString("coordSysTransMethod", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        double[] x_Coords = new double[count];
        double[] y_Coords = new double[count];
        for (int i = 0; i < count; i++) {
            x_Coords[i] = points.getItem(i).getX();
            y_Coords[i] = points.getItem(i).getY();
        }

        // Both projections and the method code go to the native side together with the arrays,
        // which it overwrites with coordinates in desPrjCoordSys.
        boolean bOk = CoordSysTranslatorNative.jni_ConvertPoints(x_Coords, y_Coords, srcPrjCoordSys.getHandle(),
                desPrjCoordSys.getHandle(), coordSysTransParameter.getHandle(), coordSysTransMethod.getUGCValue());

        // As in forward, each point is replaced by a new Point2D from the arrays even if bOk is
        // false.
        for (int i = 0; i < count; i++) {
            points.setItem(i, new Point2D(x_Coords[i], y_Coords[i]));
        }

        InternalHandleDisposable.makeSureNativeObjectLive(srcPrjCoordSys);
        InternalHandleDisposable.makeSureNativeObjectLive(desPrjCoordSys);
        InternalHandleDisposable.makeSureNativeObjectLive(coordSysTransParameter);

        return bOk;
    }

    /**
     * Reprojects a dataset in place to targetPrjCoordSys and returns the native success flag. The
     * dataset handle is read through InternalHandle.getHandle for the null-handle check.
     */
    public static boolean convert(Dataset dataset, PrjCoordSys targetPrjCoordSys,
            CoordSysTransParameter coordSysTransParameter, CoordSysTransMethod coordSysTransMethod) {
        if ((dataset == null) || (InternalHandle.getHandle(dataset) == 0)) {
            String message = InternalResource.loadString("dataset", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((targetPrjCoordSys == null) || (targetPrjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("targetPrjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((coordSysTransParameter == null) || (coordSysTransParameter.getHandle() == 0)) {
            coordSysTransParameter = new CoordSysTransParameter();
        }
        if (coordSysTransMethod == null) {
            String message = InternalResource.loadString("coordSysTransMethod", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // A per-call handle made from the dataset is stored in m_selfEventHandle and passed to the
        // native conversion. clearSelfEventHandle then runs once the conversion returns, so the
        // field is only set for the length of this call.
        dataset.m_selfEventHandle = DatasetNative.jni_NewSelfEventHandle(dataset);
        boolean result = CoordSysTranslatorNative.jni_ConvertDataset(dataset.getHandle(), targetPrjCoordSys.getHandle(),
                coordSysTransParameter.getHandle(), coordSysTransMethod.getUGCValue(), dataset.m_selfEventHandle);
        dataset.clearSelfEventHandle();
        // The dataset itself is not passed here. The two objects that are may be the only
        // references the native call is relying on.
        InternalHandleDisposable.makeSureNativeObjectLive(targetPrjCoordSys);
        InternalHandleDisposable.makeSureNativeObjectLive(coordSysTransParameter);

        return result;
    }

    /**
     * Same as the overload with a runnable, using null, so no runnable is set up and null reaches
     * the native call.
     */
    public static Dataset convert(Dataset sourceDataset, PrjCoordSys targetPrjCoordSys,
            Datasource targetDatasource, String targetDatasetName, CoordSysTransParameter coordSysTransParameter,
            CoordSysTransMethod coordSysTransMethod) {
        return convert(sourceDataset, targetPrjCoordSys, targetDatasource, targetDatasetName, coordSysTransParameter,
                coordSysTransMethod, null);
    }

    /**
     * Writes a reprojected copy of sourceDataset into targetDatasource under targetDatasetName and
     * returns the new Dataset, or null if the native side made none. The source dataset is left in
     * its own projection.
     */
    public static Dataset convert(Dataset sourceDataset, PrjCoordSys targetPrjCoordSys,
            Datasource targetDatasource, String targetDatasetName, CoordSysTransParameter coordSysTransParameter,
            CoordSysTransMethod coordSysTransMethod, CoordSysTransRunnable runnable) {
        if ((sourceDataset == null) || (InternalHandle.getHandle(sourceDataset) == 0)) {
            String message = InternalResource.loadString("sourceDataset", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((targetPrjCoordSys == null) || (targetPrjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("targetPrjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // A name that is only whitespace counts as empty. For example, "  " trims to length 0 and
        // is rejected.
        if ((targetDatasetName == null) || (targetDatasetName.trim().length() == 0)) {
            String message = InternalResource.loadString("targetDatasetName", "Global_StringIsNullOrEmpty",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The name must be free in the target datasource's dataset collection. This rejects, for
        // example, a name already used by another dataset there, before any native work starts.
        if (!targetDatasource.getDatasets().isAvailableDatasetName(targetDatasetName)) {
            String message = InternalResource.loadString("targetDatasetName", "Datasets_NameIsOccupied",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((coordSysTransParameter == null) || (coordSysTransParameter.getHandle() == 0)) {
            coordSysTransParameter = new CoordSysTransParameter();
        }
        if (coordSysTransMethod == null) {
            String message = InternalResource.loadString("coordSysTransMethod", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // The runnable receives the source dataset's projection and the final target, method and
        // parameter. The parameter may be the default created above, so the runnable sees the
        // exact values used by the native call it is then passed to.
        if (runnable != null) {
            runnable.setSourcePrj(sourceDataset.getPrjCoordSys());
            runnable.setTargetPrj(targetPrjCoordSys);
            runnable.setTransMethod(coordSysTransMethod);
            runnable.setTransParameter(coordSysTransParameter);
        }
        Dataset resultDataset = null;
        // Same event-handle bracket as in the in-place dataset conversion: created on the source
        // just before the native call and cleared right after it.
        sourceDataset.m_selfEventHandle = DatasetNative.jni_NewSelfEventHandle(sourceDataset);
        long newDatasetHandle = CoordSysTranslatorNative.jni_ConvertDataset2(sourceDataset.getHandle(),
                targetPrjCoordSys.getHandle(), targetDatasource.getHandle(), targetDatasetName,
                coordSysTransParameter.getHandle(), coordSysTransMethod.getUGCValue(),
                sourceDataset.m_selfEventHandle, runnable);
        sourceDataset.clearSelfEventHandle();
        // A zero handle means the native side made no dataset, and the method then returns null.
        // Otherwise the handle is wrapped with the source's type, since a reprojected copy keeps
        // its dataset type.
        if (newDatasetHandle != 0) {
            resultDataset = Dataset.createInstance(newDatasetHandle, sourceDataset.getType(), targetDatasource);
            // Registering the wrapper in the target's Datasets keeps the Java collection in step
            // with the dataset the native side just created.
            targetDatasource.getDatasets().add(resultDataset);
        }
        InternalHandleDisposable.makeSureNativeObjectLive(targetPrjCoordSys);
        InternalHandleDisposable.makeSureNativeObjectLive(coordSysTransParameter);

        return resultDataset;
    }

    /**
     * Reprojects a raster file from inputFile into outFile and returns the native success flag.
     * Projections are checked first, then both paths, whose trimmed length must be non-zero. The
     * resolution is passed to the native side unchecked, so zero or negative values are left to
     * that side.
     */
    public static boolean convert(String inputFile, String outFile, PrjCoordSys srcPrjCoordSys,
            PrjCoordSys targetPrjCoordSys, CoordSysTransParameter coordSysTransParameter,
            CoordSysTransMethod coordSysTransMethod, double resolution) {
        if ((targetPrjCoordSys == null) || (targetPrjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("targetPrjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((srcPrjCoordSys == null) || (srcPrjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("srcPrjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((inputFile == null) || (inputFile.trim().length() == 0)) {
            String message = InternalResource.loadString("inputFile", "Global_StringIsNullOrEmpty",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((outFile == null) || (outFile.trim().length() == 0)) {
            String message = InternalResource.loadString("outFile", "Global_StringIsNullOrEmpty",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((coordSysTransParameter == null) || (coordSysTransParameter.getHandle() == 0)) {
            coordSysTransParameter = new CoordSysTransParameter();
        }
        if (coordSysTransMethod == null) {
            String message = InternalResource.loadString("coordSysTransMethod", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // Only file paths and handles cross to the native side. No Java dataset or datasource is
        // created or updated from the output file.
        boolean succeed = CoordSysTranslatorNative.jni_ConvertCUDATif(inputFile, outFile, srcPrjCoordSys.getHandle(),
                targetPrjCoordSys.getHandle(), coordSysTransParameter.getHandle(), coordSysTransMethod.getUGCValue(),
                resolution);
        return succeed;
    }

    /**
     * Reprojects a model dataset in place and returns the native flag. bInstance is handed through
     * unchanged to jni_ConvertDatasetModel, which alone decides what it changes.
     */
    public static boolean convertDatasetModel(Dataset sourceDataset, PrjCoordSys targetPrjCoordSys,
            CoordSysTransParameter coordSysTransParameter, CoordSysTransMethod coordSysTransMethod,
            boolean bInstance) {
        if ((sourceDataset == null) || (InternalHandle.getHandle(sourceDataset) == 0)) {
            String message = InternalResource.loadString("sourceDataset", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((targetPrjCoordSys == null) || (targetPrjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("targetPrjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        // As in the other overloads, a missing parameter becomes a default one, while a missing
        // method throws.
        if ((coordSysTransParameter == null) || (coordSysTransParameter.getHandle() == 0)) {
            coordSysTransParameter = new CoordSysTransParameter();
        }
        if (coordSysTransMethod == null) {
            String message = InternalResource.loadString("coordSysTransMethod", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        boolean succeed = CoordSysTranslatorNative.jni_ConvertDatasetModel(sourceDataset.getHandle(),
                targetPrjCoordSys.getHandle(), coordSysTransParameter.getHandle(), coordSysTransMethod.getUGCValue(),
                bInstance);

        return succeed;

    }

    /**
     * Writes a reprojected copy of a model dataset into targetDatasource under targetDatasetName
     * and returns it, or null when the native handle is zero. Checks run in this order: the
     * source, the target projection, the parameter default, the method, and then name
     * availability.
     */
    public static Dataset convertDatasetModel(Dataset sourceDataset, PrjCoordSys targetPrjCoordSys,
            Datasource targetDatasource, String targetDatasetName, CoordSysTransParameter coordSysTransParameter,
            CoordSysTransMethod coordSysTransMethod, boolean bInstance) {
        if ((sourceDataset == null) || (InternalHandle.getHandle(sourceDataset) == 0)) {
            String message = InternalResource.loadString("sourceDataset", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((targetPrjCoordSys == null) || (targetPrjCoordSys.getHandle() == 0)) {
            String message = InternalResource.loadString("targetPrjCoordSys", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }
        if ((coordSysTransParameter == null) || (coordSysTransParameter.getHandle() == 0)) {
            coordSysTransParameter = new CoordSysTransParameter();
        }
        if (coordSysTransMethod == null) {
            String message = InternalResource.loadString("coordSysTransMethod", "Global_ArgumentNull",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        // The name is checked against the target's datasets only after the other arguments are
        // validated. An occupied name throws before any native work.
        if (!targetDatasource.getDatasets().isAvailableDatasetName(targetDatasetName)) {
            String message = InternalResource.loadString("targetDatasetName", "Datasets_NameIsOccupied",
                    "data_resources");
            throw new IllegalArgumentException(message);
        }

        long newDatasetHandle = 0;
        Dataset resultDataset = null;
        // bInstance is forwarded as is. The new handle is zero when the native side made no
        // dataset.
        newDatasetHandle = CoordSysTranslatorNative.jni_ConvertDatasetModel2(sourceDataset.getHandle(),
                targetPrjCoordSys.getHandle(), targetDatasource.getHandle(), targetDatasetName,
                coordSysTransParameter.getHandle(), coordSysTransMethod.getUGCValue(), bInstance);
        // The wrapper takes the source's dataset type and targetDatasource. Unlike the convert
        // overload, this method does not add it to targetDatasource.getDatasets() before returning
        // it.
        if (newDatasetHandle != 0) {
            resultDataset = Dataset.createInstance(newDatasetHandle, sourceDataset.getType(), targetDatasource);
        }
        return resultDataset;
    }

}

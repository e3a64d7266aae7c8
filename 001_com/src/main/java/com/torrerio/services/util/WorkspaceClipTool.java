/*
 * Copies a workspace into one or more target directories and clips its local datasource data to a
 * rectangle along the way. The array form first resolves and creates every target directory, then
 * gets the source workspace once from WorkspaceContainer under a private host key, and runs one
 * ClipWorkspaceTask per target on a fixed-size pool. The single-bounds form does the same work on
 * the calling thread. Each clip goes through clipWorkspaceInto, which creates a new workspace file
 * of the same type and version, rebuilds the datasources with copyDatasources and then adds the
 * maps. The shared workspace is released in a finally block with the same host key.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.analyst.spatialanalyst.RasterClip;
import com.torrerio.analyst.spatialanalyst.VectorClip;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.Datasources;
import com.torrerio.data.EngineType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Maps;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Workspace 裁剪
 */
public class WorkspaceClipTool {
    /**
     * The logger translates its messages through a conveyor bound to the JVM default locale.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(WorkspaceClipTool.class);

    /**
     *裁切参数
     */
    public static class WorkspaceClipParameter {
        public Rectangle2D bounds;
        public String directory;

        /**
         * Parameterized constructor
         * 
         * @param bounds 裁剪范围
         * @param directory 裁剪结果保存目录
         */
        public WorkspaceClipParameter(Rectangle2D bounds, String directory) {
            this.bounds = new Rectangle2D(bounds);
            this.directory = directory;
        }

        @Override
        public String toString() {
            // This field dump becomes the message of a ClipWorkspaceException, which identifies
            // the section that failed.
            return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        }
    }

    /**
     * 裁剪工作空间
     * @param file 工作空间文件
     * @param clipWorkspaceParentFile 裁剪结果保存地父目录
     * @param tag 标记
     * @param parameters 裁剪分幅及结果目录
     */
    public static void clipWorkspace(File file, File clipWorkspaceParentFile, String tag, WorkspaceClipParameter[] parameters) throws IOException {
        // verify arguments
        String canonicalPath = file.getCanonicalPath();
        int size = parameters.length;
        File[] destinations = new File[size];
        // Every destination is resolved and created before any thread starts, so a bad directory
        // fails the call before anything is clipped. Relative names are placed under
        // clipWorkspaceParentFile. A failed mkdirs throws FileNotFoundException, and a path that
        // exists but is not a directory throws IllegalArgumentException.
        for (int i = 0; i < size; i++) {
            WorkspaceClipParameter section = parameters[i];
            File directory = new File(section.directory);
            if (!directory.isAbsolute()) {
                directory = new File(clipWorkspaceParentFile, section.directory);
            }
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    throw new FileNotFoundException(directory.getAbsolutePath());
                }
            }
            if (!directory.isDirectory()) {
                throw new IllegalArgumentException(section.directory);
            }
            destinations[i] = directory;
        }
        // Uses at most one thread per processor and never more threads than sections. The queue
        // holds all size tasks, so submit never rejects one. With an empty parameters array, size
        // is 0 and building the queue throws IllegalArgumentException.
        int parallelism = Math.min(Runtime.getRuntime().availableProcessors(), size);
        String namingPattern = "clip_workspace_" + canonicalPath;
        NamedThreadFactory namedThreadFactory = new NamedThreadFactory(namingPattern);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(parallelism, parallelism, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(size),
                namedThreadFactory);
        // Idle threads, core threads included, exit after the one-minute keep-alive.
        executor.allowCoreThreadTimeOut(true);
        // load workspace as shared
        WorkspaceConnectionInfo connInfo = WorkspaceConnectionInfo.parse(canonicalPath);
        // A fresh object serves as the host key passed to both get and the remove in the finally
        // block.
        Object hostObject = new Object();
        Workspace workspace = WorkspaceContainer.get(connInfo, hostObject);
        // clip workspace
        try {
            Future<?>[] futures = new Future<?>[size];
            // Each task counts the latch down in a finally block, so await returns once every task
            // has ended, whether it succeeded or not.
            CountDownLatch latch = new CountDownLatch(size);
            for (int i = 0; i < size; i++) {
                futures[i] =
                        executor.submit(new ClipWorkspaceTask(workspace, parameters[i].bounds, destinations[i],
                                tag, latch));
            }
            latch.await();
            // Futures are checked in submission order, so when several sections fail only the
            // first is reported. Its ExecutionException, which carries the task's exception,
            // becomes the cause of a ClipWorkspaceException.
            for (int i = 0; i < futures.length; i++) {
                Future<?> future = futures[i];
                try {
                    future.get();
                } catch (ExecutionException e) {
                    throw new ClipWorkspaceException(parameters[i].toString(), e);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an unchecked
            // exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } finally {
            try {
                // shutdownNow interrupts any tasks still running; the nested finally releases the
                // workspace even if shutdown throws.
                executor.shutdownNow();
            } finally {
                WorkspaceContainer.remove(workspace, hostObject);
            }
        }
    }

    /**
     * Single-section form: clips straight into clipWorkspaceParentPath on the calling thread, so
     * an IOException reaches the caller unwrapped.
     */
    public static void clipWorkspace(String server, Rectangle2D bounds, String clipWorkspaceParentPath,
            String capturePrefix) throws IOException {
        File clipWorkspaceParentFile = new File(clipWorkspaceParentPath);

        // The directory is created when missing, and a failure to create it is reported as
        // IllegalArgumentException.
        if (!clipWorkspaceParentFile.exists()) {
            if (!clipWorkspaceParentFile.mkdirs()) {
                throw new IllegalArgumentException(
                        "WorkspaceClipTool.clipWorkspace: clipWorkspaceParentPath is invalid.");
            }
        }

        WorkspaceConnectionInfo connInfo = WorkspaceConnectionInfo.parse(server);
        Object hostObject = new Object();
        Workspace workspace = WorkspaceContainer.get(connInfo, hostObject);
        try {
            clipWorkspaceInto(workspace, clipWorkspaceParentFile, bounds);
        } finally {
            WorkspaceContainer.remove(workspace, hostObject);
        }
    }

    private static class ClipWorkspaceTask implements Runnable {
        private Workspace workspace;
        private Rectangle2D bounds;
        private File directory;
        private String tag;
        private CountDownLatch latch;

        public ClipWorkspaceTask(Workspace workspace, Rectangle2D bounds, File directory, String tag,
                CountDownLatch latch) {
            this.workspace = workspace;
            this.bounds = bounds;
            this.directory = directory;
            this.tag = tag;
            this.latch = latch;
        }

        @Override
        public void run() {
            try {
                // Runnable.run cannot throw IOException, so it is wrapped; the executor then
                // reports it through this task's Future.
                clipWorkspaceInto(workspace, this.directory, this.bounds);
            } catch (IOException e) {
                throw new WrapException(e);
            } finally {
                // Counting down in finally keeps clipWorkspace from waiting forever when a clip
                // throws.
                latch.countDown();
            }
        }
    }

    public static class ClipWorkspaceException extends RuntimeException {
        private static final long serialVersionUID = 2134697761903849246L;

        public ClipWorkspaceException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static class WrapException extends RuntimeException {
        private static final long serialVersionUID = 2267557696936664115L;

        public WrapException(Throwable cause) {
            super(cause);
        }
    }

    private static void clipWorkspaceInto(Workspace workspace, File clipWorkspaceTargetFile, Rectangle2D bounds)
            throws IOException {
        GeoRegion region = toGeoRegion(bounds);
        com.torrerio.data.WorkspaceConnectionInfo wsci = workspace.getConnectionInfo();
        File file = new File(wsci.getServer());
        // dirParent is the directory of the source workspace file; copyDatasources strips it from
        // datasource paths so that their layout below it is kept under the target.
        String dirParent = file.getParentFile().getCanonicalPath();

        Workspace clipWorkspace = new Workspace();

        String dir = clipWorkspaceTargetFile.getCanonicalPath();

        com.torrerio.data.WorkspaceConnectionInfo workspaceConnectionInfo =
                new com.torrerio.data.WorkspaceConnectionInfo();
        workspaceConnectionInfo.setType(wsci.getType());
        workspaceConnectionInfo.setVersion(wsci.getVersion());
        // The new workspace file takes the source file's name inside the target directory. For
        // example, /data/ws/main clipped into /out/t1 becomes /out/t1/main.
        workspaceConnectionInfo.setServer(dir + File.separator + file.getName());

        // create reports failure through its boolean result, which is turned into
        // IllegalStateException here.
        if (!clipWorkspace.create(workspaceConnectionInfo)) {
            throw new IllegalStateException("WorkspaceClipTool.clipWorkspace: create clipped Workspace failed.");
        }
        // 赋值必要的属性
        clipWorkspace.setCaption(workspace.getCaption());
        clipWorkspace.setDescription(workspace.getDescription());

        copyDatasources(workspace.getDatasources(), clipWorkspace.getDatasources(), dirParent, dir, region);
        copyMaps(workspace, clipWorkspace);
        clipWorkspace.save();
        clipWorkspace.close();
        clipWorkspace.dispose();
        workspaceConnectionInfo.dispose();
    }

    private static void copyDatasources(Datasources srcDatasources, Datasources dstDatasources, String dirParent,
            String dir, GeoRegion region) throws IOException {
        // Each source datasource is handled by engine type: a UDB datasource gets a new file
        // holding clipped data, and any other engine is opened again with the same connection.
        for (int j = 0; j < srcDatasources.getCount(); j++) {
            Datasource datasource = srcDatasources.get(j);
            DatasourceConnectionInfo datasourceConnectionInfo = datasource.getConnectionInfo();
            DatasourceConnectionInfo clipDatasourceConnectionInfo = new DatasourceConnectionInfo();

            if (EngineType.UDB.equals(datasourceConnectionInfo.getEngineType())) {
                // datasource
                File dsfile = new File(datasourceConnectionInfo.getServer());
                // Rebases the datasource path. With dirParent /data/ws, dir /out/t1 and a
                // datasource at /data/ws/sub/d.udb, the copy goes to /out/t1/sub/d.udb. A path
                // outside dirParent is appended whole, so /other/d.udb becomes
                // /out/t1/other/d.udb.
                String ds_in_cut_workspace = dir + dsfile.getCanonicalPath().replace(dirParent, "");
                File dsfile_in_cut_workspace = new File(ds_in_cut_workspace);
                // A file already at the target stops the whole clip, so each destination needs a
                // fresh directory; missing parent directories are created.
                if (dsfile_in_cut_workspace.exists()) {
                    throw new IllegalStateException("WorkspaceClipTool.clipWorkspace: datasource "
                            + dsfile_in_cut_workspace.getCanonicalPath() + " already exist.");
                } else {
                    File parent = new File(dsfile_in_cut_workspace.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }

                clipDatasourceConnectionInfo.setServer(ds_in_cut_workspace);
                // The server is set just above; copyConnectionInfo fills in the other fields and
                // leaves the server alone.
                copyConnectionInfo(clipDatasourceConnectionInfo, datasourceConnectionInfo);

                Datasource clipDatasource = dstDatasources.create(clipDatasourceConnectionInfo);

                // 赋值必要的属性
                clipDatasource.setCoordUnit(datasource.getCoordUnit());
                clipDatasource.setDescription(datasource.getDescription());
                clipDatasource.setDistanceUnit(datasource.getDistanceUnit());
                clipDatasource.setPrjCoordSys(datasource.getPrjCoordSys());

                Datasets datasets = datasource.getDatasets();
                int size = datasets.getCount();
                for (int i = 0; i < size; i++) {
                    Dataset dataset = datasets.get(i);
                    String datasetName = dataset.getName();

                    if (dataset instanceof DatasetVector) {
                        DatasetVector datasetVector = (DatasetVector) dataset;
                        DatasetType datasetType = datasetVector.getType();
                        // NETWORK and LINEM datasets are left out of the copy, with only a
                        // warning.
                        if (DatasetType.NETWORK.equals(datasetType)) {
                            logger.warn("NETWORK Dataset cannot be clipped.");
                        } else if (DatasetType.LINEM.equals(datasetType)) {
                            logger.warn("LINEM Dataset cannot be clipped.");
                        } else if (DatasetType.POINT.equals(datasetType) || DatasetType.LINE.equals(datasetType)
                                || DatasetType.REGION.equals(datasetType) || DatasetType.TEXT.equals(datasetType)
                                || DatasetType.CAD.equals(datasetType)) {
                            // Point, line, region, text and CAD datasets are clipped into the new
                            // datasource under their original names, and bounds are recomputed
                            // when a result comes back.
                            DatasetVector clippedDatasetVector = VectorClip.clipDatasetVector(datasetVector, region,
                                    true, false, clipDatasource, datasetName);
                            if (clippedDatasetVector != null) {
                                clippedDatasetVector.computeBounds();
                            }
                        } else {
                            // 其它矢量数据集直接复制
                            clipDatasource.copyDataset(dataset, dataset.getName(), dataset.getEncodeType());
                        }
                    } else if (dataset instanceof DatasetImage || dataset instanceof DatasetGrid) {
                        // Image and grid datasets are clipped in the same way; datasets of any
                        // other kind are neither clipped nor copied.
                        RasterClip.clip(dataset, region, true, false, clipDatasource, datasetName);
                    }
                }
            } else { // for non udb, only connection info are copied

                // The copy points to the same server as the source and is opened rather than
                // created, so both workspaces reference one store.
                clipDatasourceConnectionInfo.setServer(datasourceConnectionInfo.getServer());
                // 赋值必要的属性
                copyConnectionInfo(clipDatasourceConnectionInfo, datasourceConnectionInfo);

                dstDatasources.open(clipDatasourceConnectionInfo);
            }
        }
    }

    private static void copyMaps(Workspace fromWorkspace, Workspace toWorkspace) {
        Maps toMaps = toWorkspace.getMaps();
        Maps fromMaps = fromWorkspace.getMaps();
        for (int i = 0; i < fromMaps.getCount(); i++) {
            // Each map is added together with the XML that getMapXML returns for the same index.
            toMaps.add(fromMaps.get(i), fromMaps.getMapXML(i));
        }
    }

    /**
     * 拷贝数据源中的必要属性
     * @param toConnInfo 目标连接信息
     * @param fromConnInfo 源连接信息
     */
    private static void copyConnectionInfo(DatasourceConnectionInfo toConnInfo,
            DatasourceConnectionInfo fromConnInfo) {
        // Copies the engine type, alias, user, password, database, driver and read-only flag; the
        // caller sets the server beforehand.
        toConnInfo.setEngineType(fromConnInfo.getEngineType());
        toConnInfo.setAlias(fromConnInfo.getAlias());
        toConnInfo.setUser(fromConnInfo.getUser());
        toConnInfo.setPassword(fromConnInfo.getPassword());
        toConnInfo.setDatabase(fromConnInfo.getDatabase());
        toConnInfo.setDriver(fromConnInfo.getDriver());
        toConnInfo.setReadOnly(fromConnInfo.isReadOnly());
    }

    private static GeoRegion toGeoRegion(Rectangle2D rectangle2D) {
        // Builds a closed ring from the rectangle's corners: left-bottom, right-bottom, right-top,
        // left-top, and left-bottom again to close it.
        GeoRegion forClip = new GeoRegion();
        Point2Ds point2Ds = new Point2Ds();
        point2Ds.add(new Point2D(rectangle2D.leftBottom.x, rectangle2D.leftBottom.y));
        point2Ds.add(new Point2D(rectangle2D.rightTop.x, rectangle2D.leftBottom.y));
        point2Ds.add(new Point2D(rectangle2D.rightTop.x, rectangle2D.rightTop.y));
        point2Ds.add(new Point2D(rectangle2D.leftBottom.x, rectangle2D.rightTop.y));
        point2Ds.add(new Point2D(rectangle2D.leftBottom.x, rectangle2D.leftBottom.y));
        forClip.addPart(point2Ds);
        return forClip;
    }
}

/*
 * Keeps one CloudTileTaskVisitor per job ID in a lock-guarded map held by a singleton, and creates
 * each visitor over a per-job copy of a tile task table. On the first request for a job, get
 * copies a template .udb table and its .udd companion into the cloud task directory. It then
 * prunes that copy by cache bounds, requested levels and an optional boundary file, and only then
 * passes its path to CloudTileTaskVisitorFactory. An existing copy for the job is reused as it
 * stands, without pruning again. deleteByJobId undoes this by closing the visitor and removing the
 * job's files; the shared ReentrantLock serializes both paths, and because it is reentrant a
 * failure inside get can call deleteByJobId on the same thread.
 */
package com.torrerio.services.components.impl;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.Geometry;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.SpatialQueryMode;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.CloudTileTaskHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class CloudTileTaskVisitorContainer {

    /**
     * Directory for per-job table copies, resolved against Tool.getConfigPath();
     * deleteTaskFilesWithPrefix scans the same directory.
     */
    private static final String                  taskDir       = "config/cloudTasks";
    private static CloudTileTaskVisitorContainer Instance   = new CloudTileTaskVisitorContainer();
    private static final String                  engineTypeUdb = "udb";
    private ResourceManager resources = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private LocLogger  logger                           = LogUtil.getLocLogger(CloudTileTaskHelper.class, resources);
    private static final String                  auxFileExt    = "udd";
    /**
     * Template table paths, relative to the config path: the WGS84 one is used when the job's
     * coordinate system has EPSG code 4326, this one in every other case. The setters ignore blank
     * values, so these defaults then stay.
     */
    private String                               taskTable     = "config/CloudTaskTable.udb";
    private String                               wgs84TaskTable = "config/CloudTaskTable_WGS84.udb";
    /**
     * Job ID to visitor; entries are added by get and removed by deleteByJobId, both only while
     * holding lock.
     */
    private Map<String, CloudTileTaskVisitor>    visitors      = new HashMap<>();

    private Lock                                 lock          = new ReentrantLock();

    private CloudTileTaskVisitorContainer() {
    }

    public static CloudTileTaskVisitorContainer getInstance() {
        return Instance;
    }

    public void setTaskTable(String taskTable) {
        if (StringUtils.isNotBlank(taskTable)) {
            this.taskTable = taskTable;
        }
    }

    public void setWGS84TaskTable(String value) {
        if (StringUtils.isNotBlank(value)) {
            this.wgs84TaskTable = value;
        }
    }

    /**
     * Does nothing, not even file deletion, for a job with no registered visitor. Otherwise the
     * map entry is removed, the visitor closed and then its table files deleted, all under the
     * lock.
     */
    public void deleteByJobId(String jobId) {

        lock.lock();
        try {
            if (!visitors.containsKey(jobId)) {
                return;
            }

            CloudTileTaskVisitor visitor = visitors.get(jobId);
            visitors.remove(jobId);
            visitor.close();
            deleteTaskFilesWithPrefix(jobId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * jobConfig must be non-null, since its jobId is read first. The table is built and pruned
     * while the lock is held, so concurrent first requests for the same job produce one copy and
     * one visitor. The visitor is registered only after the factory returns, so a failure leaves
     * no map entry.
     */
    public CloudTileTaskVisitor get(JobBuildConfig jobConfig) {

        lock.lock();
        try {
            if (visitors.containsKey(jobConfig.jobId)) {
                return visitors.get(jobConfig.jobId);
            }

            CloudTileTaskVisitor visitor = CloudTileTaskVisitorFactory.get(generateJobTaskTable(jobConfig), jobConfig);
            visitors.put(jobConfig.jobId, visitor);
            return visitor;
        } finally {
            lock.unlock();
        }

    }

    /**
     * Returns the absolute path of config/cloudTasks/<jobId>.<ext> under the config path, creating
     * the directory if needed; if it cannot be created, an IllegalArgumentException is thrown.
     */
    private String generateJobTaskTable(final JobBuildConfig config) {
        File              dir        = new File(Tool.getConfigPath(), taskDir);
        boolean           boolSuccess = true;

        if (dir.exists() && dir.isDirectory()) {
            boolSuccess = true;
        } else {
            boolSuccess = dir.mkdirs();
        }

        if (boolSuccess) {
            File srcFile = null;
            // A null config or coordinate system falls back to the default template, the same as
            // any EPSG code other than 4326.
            if(config != null && config.prjCoordSys != null && config.prjCoordSys.epsgCode == 4326){
                srcFile = new File(Tool.getConfigPath(), wgs84TaskTable);
            }else{
                srcFile = new File(Tool.getConfigPath(), taskTable);
            }
            if (!srcFile.exists()) {
                throw new IllegalArgumentException(resources.getMessage("CloudTileTaskVisitorContainer.generateJobTaskTable.taskfileNotFound"));
            }
            // The copy takes the template's extension, e.g. CloudTaskTable.udb gives engineType
            // udb and, for job job1, fileName job1.udb.
            String               engineType   = getFileExtension(srcFile.getAbsolutePath());
            String jobId = null;
            if (config != null) {
                jobId = config.jobId;
            }

            String fileName  = String.format("%s.%s", jobId, engineType);
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (name.equals(fileName)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            };

            File targetFile = new File(dir, fileName);
            // An existing copy is returned without recopying or repruning, so a changed config for
            // a job already on disk has no effect until its files are deleted.
            if (dir.list(filter).length > 0) {
                return targetFile.getAbsolutePath();
            }

            boolSuccess = dir.list(filter).length > 0;
            if (boolSuccess) {
                return targetFile.getAbsolutePath();
            }

            // Index 0 holds the table and index 1 its companion file; index 1 is filled only for
            // the udb engine.
            File[]   srcFiles  = new File[2];
            srcFiles[0] = srcFile;
            srcFiles[1] = null;

            File[]         destFiles = new File[2];
            destFiles[0] = targetFile;
            destFiles[1] = null;

            // Only udb templates pass. The companion shares the base name with the udd extension,
            // e.g. CloudTaskTable.udb pairs with CloudTaskTable.udd and job1.udb with job1.udd.
            if (StringUtils.equalsIgnoreCase(engineType, engineTypeUdb)) {
                String auxFileFormat     = "";
                auxFileFormat  = auxFileExt;
                srcFiles[1] = new File(String.format("%s.%s", stripFileExtension(srcFile.getAbsolutePath()), auxFileFormat));
                destFiles[1] = new File(String.format("%s.%s", stripFileExtension(targetFile.getAbsolutePath()),
                        auxFileFormat));
            } else {
                throw new IllegalArgumentException("Only support udb engine type");
            }

            // An IOException from either copy is rethrown wrapped in a RuntimeException.
            try {
                FileUtils.copyFile(srcFiles[0], destFiles[0]);
                FileUtils.copyFile(srcFiles[1], destFiles[1]);
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }

            // Pruning runs only on a fresh copy; if it throws, the copy is deleted and the
            // exception propagates out of get, so no visitor is created.
            updateTaskTable(targetFile.getAbsolutePath(), config);
            return targetFile.getAbsolutePath();
        } else {
            throw new IllegalArgumentException(String.format("Failed to create directory:%s", dir.getAbsolutePath()));
        }
    }

    /**
     * Prunes the fresh table copy in a fixed order. It first drops tiles outside cacheBounds, then
     * tiles at unrequested levels, and only then applies vectorBounds to the remaining rows. Any
     * RuntimeException is logged at debug level, the job's task files are deleted once closed, and
     * the exception is rethrown.
     */
    private void updateTaskTable(String taskTablePath, JobBuildConfig config) {
        DatasourceConnectionInfo dsConInfo       = null;
        Workspace                ws           = new Workspace();
        Datasource               taskDataSource   = null;
        Dataset                  taskListDataset  = null;
        DatasetVector            tileListDataset = null;
        boolean                  failed          = false;

        try {
            dsConInfo = CloudTileTaskHelper.getConnection(taskTablePath);
            taskDataSource = ws.getDatasources().open(dsConInfo);
            // If the copy cannot be opened or has no tile list dataset, the method returns without
            // pruning, and the unpruned copy is kept and used.
            if (taskDataSource == null) {
                return;
            }
            taskListDataset = CloudTileTaskHelper.getTileListDataset(taskDataSource);
            if (taskListDataset == null) {
                return;
            }
            tileListDataset = (DatasetVector) taskListDataset;
            clearOutsideBounds(tileListDataset, config);
            clearUnusedScales(tileListDataset, config);
            applyVectorBounds(tileListDataset, config);
        } catch (RuntimeException e) {
            logger.debug(e.getMessage(), e);
            // The reentrant lock lets this run on the thread that already holds it in get; as the
            // job is not registered yet, it returns without effect, leaving file removal to the
            // finally block.
            deleteByJobId(config.jobId);
            failed = true;
            throw e;
        } finally {
            if (tileListDataset != null) {
                tileListDataset.close();
            }
            ws.close();
            ws.dispose();
            if (dsConInfo != null) {
                dsConInfo.dispose();
            }
            if (failed) {
                deleteTaskFilesWithPrefix(config.jobId);
            }
        }
    }

    /**
     * Keeps only those levels from 7 to 18 that some scale maps to, deleting rows of every other
     * level in that range by the L field. Scale levels below 7 count as 7, and rows at levels
     * outside 7 to 18 are never touched here. Example: scales at levels 5 and 10 keep 7 and 10 and
     * delete 8, 9 and 11 to 18.
     */
    private static void clearUnusedScales(DatasetVector tileListDataset, JobBuildConfig config) {
        List<Integer> restLevel = new ArrayList<Integer>();
        int min = 7, max = 18;
        for (int i = min; i <= max; i++) {
            restLevel.add(i);
        }

        ScaleBuildConfig[] scales = config.scaleConfigs;
        for (ScaleBuildConfig scale : scales) {
            Integer level = CloudTileTaskHelper.getLevel(scale.scaleDenominator);
            level = level <= min ? min : level;
            if (restLevel.contains(level))
            {
                // level is an Integer, so this removes by value; with an int it would remove by
                // index.
                restLevel.remove(level);
            }
        }

        // Each level is deleted in its own batch, querying attributes only.
        for (int delLayer : restLevel) {
            QueryParameter parameter = new QueryParameter();
            parameter.setAttributeFilter("L=" + delLayer);
            parameter.setHasGeometry(false);
            Recordset recordset = tileListDataset.query(parameter);
            Recordset.BatchEditor batch = recordset.getBatch();
            batch.begin();
            // A failed deleteAll throws, which updateTaskTable turns into deletion of the job's
            // files.
            if (recordset.deleteAll()) {
                batch.update();
            } else {
                throw new RuntimeException("Edit Task Table Failed!");
            }
            recordset.dispose();
        }

    }

    /**
     * DISJOINT selects tiles that share no point with cacheBounds, so tiles touching or crossing
     * the edge are kept.
     */
    private void clearOutsideBounds(DatasetVector tileListDataset, JobBuildConfig config) {
        QueryParameter queryParam = new QueryParameter();
        queryParam.setSpatialQueryMode(SpatialQueryMode.DISJOINT);
        queryParam.setSpatialQueryObject(CommontypesConversion.getUGORectangle2D(config.cacheBounds));
        Recordset recordset = tileListDataset.query(queryParam);
        try {
            Recordset.BatchEditor batch = recordset.getBatch();
            batch.begin();
            recordset.deleteAll();
            batch.update();
            recordset.dispose();
        } finally {
            closeRecordset(recordset);
        }
    }

    /**
     * Without a boundary file, all remaining tiles keep their status. Otherwise every remaining
     * row is first set to Status 9, then rows intersecting any geometry of the file's first
     * dataset are set back to 0, so only tiles meeting the boundary end at 0.
     */
    private void applyVectorBounds(DatasetVector tileListDataset, JobBuildConfig config) {
        String vecBounds = config.vectorBounds;
        if (StringUtils.isBlank(vecBounds)) {
            return;
        }

        File bounds = new File(vecBounds);
        // A missing path or a directory throws, which makes updateTaskTable discard the job's
        // table.
        if (!bounds.exists() || !bounds.isFile()) {
            throw new IllegalArgumentException(
                    resources.getMessage("CloudTileTaskVisitorContainer.fileNotExist", bounds.getAbsolutePath()));
        }

        Recordset recordset = tileListDataset.getRecordset(false, CursorType.DYNAMIC);
        try {
            Recordset.BatchEditor batch = recordset.getBatch();
            batch.begin();
            while (!recordset.isEOF()) {
                recordset.setFieldValue("Status", 9);

                recordset.moveNext();
            }
            batch.update();
        } finally {
            closeRecordset(recordset);
        }

        DatasourceConnectionInfo dsBoundsConInfo = null;
        Workspace                ws           = new Workspace();
        Datasource               dsBounds         = null;
        DatasetVector            dtBoundVector    = null;
        Dataset                  dtBounds         = null;

        try {

            dsBoundsConInfo = CloudTileTaskHelper.getConnection(vecBounds);
            dsBounds = ws.getDatasources().open(dsBoundsConInfo);
            // If the boundary source does not open, or its first dataset is missing or not vector,
            // the method returns after the marking pass, leaving every remaining tile at Status 9.
            if (dsBounds == null) {
                return;
            }

            // Only the first dataset of the boundary source is read.
            dtBounds = dsBounds.getDatasets().get(0);
            if (dtBounds == null) {
                return;
            }

            dtBounds.open();
            if (dtBounds instanceof DatasetVector) {
                dtBoundVector = (DatasetVector) dtBounds;
            } else {
                dtBounds.close();
                return;
            }

            // The recordset variable is reused for the boundary features; the tile recordset was
            // already closed in the finally block above.
            recordset = dtBoundVector.getRecordset(false, CursorType.STATIC);
            while (!recordset.isEOF()) {
                Geometry geometry = recordset.getGeometry();
                resetStatusInGeometry(tileListDataset, geometry);
                recordset.moveNext();
            }

            recordset.dispose();
        } finally {

            if (dtBoundVector != null) {
                dtBoundVector.close();
            }

            ws.dispose();

            if (dsBoundsConInfo != null) {
                dsBoundsConInfo.dispose();
            }
        }
    }

    /**
     * The Status<>0 filter skips tiles already reset by an earlier geometry, so overlapping
     * geometries do not rewrite them.
     */
    private static void resetStatusInGeometry(DatasetVector tileListDataset, Geometry geometry) {
        QueryParameter parameter = new QueryParameter();
        parameter.setSpatialQueryMode(SpatialQueryMode.INTERSECT);
        parameter.setAttributeFilter("Status<>0");
        parameter.setSpatialQueryObject(geometry);
        Recordset recordset = tileListDataset.query(parameter);
        try {
            Recordset.BatchEditor batch = recordset.getBatch();
            batch.begin();
            while (!recordset.isEOF()) {
                recordset.setFieldValue("Status", 0);
                recordset.moveNext();
            }

            batch.update();
            recordset.dispose();
        } finally {
            closeRecordset(recordset);
        }
    }

    /**
     * Returns the text after the last dot, e.g. /cfg/CloudTaskTable.udb gives udb; with no dot,
     * lastIndexOf gives -1 and the whole string is returned.
     */
    private static String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    /**
     * Requires a dot: with none, substring(0, -1) throws StringIndexOutOfBoundsException.
     * /cfg/job1.udb gives /cfg/job1.
     */
    private static String stripFileExtension(String fileName) {
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    /**
     * 删除该Job对应的任务表及辅助文件，若失败则记录在日志中
     *
     * @param jobId
     */
    private void deleteTaskFilesWithPrefix(final String jobId) {
        // Matches "<jobId>.<ext>", so both the .udb table and its .udd companion file are removed.
        File localFilePath = new File(Tool.getConfigPath(), taskDir);
        if (localFilePath.exists() && localFilePath.isDirectory()) {
            File[] fileList = localFilePath.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    // Requires a dot right after the job ID and no later dot, so for job1 it takes
                    // job1.udb and job1.udd but not job10.udb or job1.udb.bak.
                    if (name.startsWith(jobId + ".") && name.indexOf('.', jobId.length() + 1) < 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            if (ArrayUtils.isEmpty(fileList)) {
                return;
            } else {
                for (File file : fileList) {
                    // A file that cannot be deleted is logged, and the loop goes on with the rest.
                    if (!file.delete()) {
                        logger.warn(String.format("Failed to delete file %s!", file.getAbsolutePath()));
                    }
                }
            }
        } else {
            return;
        }

    }

    /**
     * Tolerates null; otherwise closes, then disposes.
     */
    private static void closeRecordset(Recordset recordSet) {
        if (recordSet != null) {
            recordSet.close();
            recordSet.dispose();
        }
    }
}

/*
 * Hands out tile-building tasks stored as rows of a tile-list dataset in a UDB file, and uses
 * WGS84 cell geometry or Mercator cell geometry depending on the coordinate system. The abstract
 * visitor opens the datasource lazily on first use, returns rows left at Status=1 to 0, and
 * detects the optional IP, StartTime and EndTime columns. getTileTask claims one row with
 * Status=0, marks it running, turns its X/Y cell into bounds, and then turns those bounds into one
 * tile matrix per configured level. updateTaskStatus maps a TileTask back to a cell and writes the
 * status, end time and worker address. Subclasses supply cell sizes, the origin and the region
 * counts. Every query and edit runs under one shared lock.
 */
package com.torrerio.services.components.impl;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.CloudTileTask;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.util.CloudTileTaskHelper;
import com.torrerio.services.util.TileMatrixUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

public class CloudTileTaskVisitorFactory {
    /**
     * WGS84 is chosen only when prjCoordSys is present and its EPSG code is 4326; a null
     * coordinate system or any other code falls through to Mercator.
     */
    public static CloudTileTaskVisitor get(String udbFile, JobBuildConfig buildConfig) {
        if (buildConfig.prjCoordSys != null && buildConfig.prjCoordSys.epsgCode == 4326) {
            return new WGS84(udbFile, buildConfig);
        } else {
            return new Mercator(udbFile, buildConfig);
        }
    }

    private abstract static class AbstractVisitor implements CloudTileTaskVisitor {
        /*通用常量*/
        private static final String ipFieldName = "IP";
        private static final String startTimeFieldName = "StartTime";
        private static final String endTimeFieldName = "EndTime";
        protected JobBuildConfig buildConfig;
        private String udbPath;
        /** 是否打开了udb */
        private volatile boolean opened = false;
        /**
         * Index-aligned with buildConfig.scaleConfigs: entry i is the level of scaleConfigs[i],
         * and getScaleConfig depends on that alignment; it stays empty until open2 runs.
         */
        private List<Integer> scaleLevels = new ArrayList<Integer>();

        private DatasourceConnectionInfo connectionInfo = null;
        private Workspace workspace = null;
        private Datasource datasource = null;
        private DatasetVector tileList = null;
        private boolean hasIpField = false;
        private boolean hasStartTimeField = false;
        private boolean hasEndTimeField = false;
        /**
         * One lock guards opening, closing and every recordset query and edit, so two callers
         * cannot both query and mark the same Status=0 row; it must be reentrant because
         * resetRunningTasks locks again while ensureOpened already holds it.
         */
        private Lock lock = new ReentrantLock();

        AbstractVisitor(String udbFile, JobBuildConfig buildConfig) {
            this.udbPath = udbFile;
            this.buildConfig = buildConfig;
        }

        protected abstract double getCloudTileWidth(int level);

        protected abstract double getCloudTileHeight(int level);

        protected abstract Point2D origin();

        protected abstract CloudTileTask toCloudTileTask(TileTask task);

        protected abstract int getRegionRowCount(int level);

        protected abstract int getRegionColCount(int level);

        /**
         * Returns null when the dataset could not be opened or no row has Status=0; the query, the
         * edit and the update all happen inside one lock hold, so the chosen row is marked before
         * any other thread queries.
         */
        private CloudTileTask claimTask() {
            ensureOpened();
            if (tileList == null) {
                return null;
            }
            Recordset recordset = null;
            lock.lock();
            try {
                QueryParameter queryParameter = new QueryParameter();
                // Lowest level first, and within a level the highest priority first; the field
                // values below are read from the record the cursor sits on right after the query,
                // with no explicit moveFirst.
                queryParameter.setOrderBy(new String[] {"L ASC", "priority DESC"});
                queryParameter.setAttributeFilter("Status=0");
                queryParameter.setCursorType(CursorType.DYNAMIC);
                queryParameter.setHasGeometry(false);
                recordset = tileList.query(queryParameter);
                if (recordset.getRecordCount() == 0) {
                    return null;
                }

                int lstart = (Integer) recordset.getFieldValue("Lstart");
                int lend = (Integer) recordset.getFieldValue("Lend");
                int x = (Integer) recordset.getFieldValue("X");
                int y = (Integer) recordset.getFieldValue("Y");
                int l = (Integer) recordset.getFieldValue("L");
                // Writing the new status makes later Status=0 queries skip this row; StartTime is
                // stamped only when that column exists.
                recordset.edit();
                recordset.setFieldValue("Status", CloudTileTaskVisitor.TaskState.RUNNING.value());
                if (hasStartTimeField) {
                    recordset.setDateTime(startTimeFieldName, new Date());
                }
                recordset.update();

                return toCloudTileTask(lstart, lend, l, x, y);
            } finally {
                // The lock is released before the recordset is closed and disposed, and the
                // finally block runs on every path, including the empty-result return.
                lock.unlock();
                if (recordset != null) {
                    recordset.close();
                    recordset.dispose();
                }
            }
        }

        /**
         * Bounds come from the origin and the cell size at the level: left = origin.x + x*width
         * and top = origin.y - y*height. For WGS84 at level 9 (a 90 by 90 cell), x=1 and y=0 give
         * the rectangle (origin.x+90, origin.y-90, origin.x+180, origin.y). The level only sizes
         * the cell and is not stored on the task.
         */
        protected CloudTileTask toCloudTileTask(int lStart, int lEnd, int level, int x, int y){
        	CloudTileTask cloudTileTask = new CloudTileTask();
            cloudTileTask.lstart = lStart;
            cloudTileTask.lend = lEnd;
            cloudTileTask.x = x;
            cloudTileTask.y = y;
            double width = getCloudTileWidth(level);
            double height = getCloudTileHeight(level);
            double left = origin().x + x * width;
            double top = origin().y - y * height;

            cloudTileTask.bounds = new Rectangle2D(left, top - height, left + width, top);
            
            return cloudTileTask;
        	
        }
        
        @Override
        public TileTask getTileTask() {
            // Returns null when nothing can be claimed; otherwise the cell is expanded into
            // per-level tile matrices using the levels cached by open2.
            CloudTileTask task = claimTask();            
            if (task != null) {
                return toTileTask(task, scaleLevels);
            } else {
                return null;
            }
        }

        @Override
        public void updateTaskStatus(TileTask task, CloudTileTaskVisitor.TaskState status, TileWorkerInfo workerInfo) {
            // The subclass rebuilds the cell X/Y and level from the TileTask, and updateTaskRecord
            // finds the row by those three values.
            CloudTileTask cloudTileTask = toCloudTileTask(task);
            updateTaskRecord(cloudTileTask, status, workerInfo);
        }

        private void updateTaskRecord(CloudTileTask cloudTileTask, TaskState status, TileWorkerInfo workerInfo) {
            ensureOpened();
            if (tileList == null) {
                return;
            }
            Recordset recordset = null;
            lock.lock();
            try {
                QueryParameter queryParameter = new QueryParameter();
                queryParameter.setHasGeometry(false);
                // Matches rows whose Lstart..Lend range contains the level and whose X and Y are
                // equal; only the first match is edited, and when nothing matches nothing is
                // written.
                queryParameter.setAttributeFilter(String
                        .format("%d>=Lstart and %d<=Lend and X=%d and Y=%d", cloudTileTask.level, cloudTileTask.level,
                                cloudTileTask.x, cloudTileTask.y));
                queryParameter.setCursorType(CursorType.DYNAMIC);
                recordset = tileList.query(queryParameter);

                if (recordset.getRecordCount() == 0) {
                    return;
                }
                recordset.moveFirst();

                recordset.edit();
                recordset.setInt32("Status", status.value());
                if (hasEndTimeField) {
                    recordset.setDateTime(endTimeFieldName, new Date(System.currentTimeMillis()));
                }
                if (hasIpField && workerInfo != null) {
                    // Stored as "ip:port", and only when the IP column exists and workerInfo is
                    // non-null.
                    String ip = String.format("%s:%d", workerInfo.ip, workerInfo.port);
                    recordset.setString(ipFieldName, ip);
                }
                recordset.update();
            } finally {
                lock.unlock();
                if (recordset != null) {
                    recordset.close();
                    recordset.dispose();
                }
            }
        }

        @Override
        public void close() {
            // Unlocked check, then a recheck under the lock, as in ensureOpened; because opened is
            // reset, a later call to any method that uses ensureOpened opens the file again.
            if (!opened) {
                return;
            }
            lock.lock();
            try {
                if (!opened) {
                    return;
                }
                if (tileList != null) {
                    tileList.close();
                    tileList = null;
                }
                if (workspace != null) {
                    workspace.close();
                    workspace.dispose();
                    workspace = null;
                }

                if (connectionInfo != null) {
                    connectionInfo.dispose();
                    connectionInfo = null;
                }
                opened = false;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public long getTileTotal(double scaleDeno) {
            ensureOpened();
            int level = getLevel(scaleDeno);
            long taskCount = countPendingTasks(level);
            int rowCount = getRegionRowCount(level);
            int colCount = getRegionColCount(level);
            return taskCount * rowCount * ((long) colCount);
        }

        protected int getLevel(double scaleDeno) {
            return CloudTileTaskHelper.getLevel(scaleDeno);
        }

        private void ensureOpened() {
            if (opened) {
                return;
            }
            lock.lock();

            try {
                if (opened) {
                    return;
                }
                // opened becomes true even when open2 returned early with no datasource or
                // dataset; tileList then stays null, and the callers return null, 0 or nothing
                // without trying to open again.
                open2();
                opened = true;
            } finally {
                lock.unlock();
            }
        }

        private void open2() {
            // The levels are filled before the datasource is opened, so the list matches
            // scaleConfigs even if opening fails.
            scaleLevels = new ArrayList<Integer>();
            for (ScaleBuildConfig sc : buildConfig.scaleConfigs) {
                scaleLevels.add(getLevel(sc.scaleDenominator));
            }

            connectionInfo = CloudTileTaskHelper.getConnection(udbPath);
            workspace = new Workspace();
            datasource = workspace.getDatasources().open(connectionInfo);
            if (datasource == null) {
                return;
            }
            Dataset dataset = CloudTileTaskHelper.getTileListDataset(datasource);
            if (dataset == null) {
                return;
            }
            tileList = (DatasetVector) dataset;
            // Rows left at Status=1 by an earlier run are put back to 0 so they can be claimed
            // again.
            resetRunningTasks();
            checkFieldNames();
        }

        private void checkFieldNames() {
            hasIpField = hasField(ipFieldName);
            hasStartTimeField = hasField(startTimeFieldName);
            hasEndTimeField = hasField(endTimeFieldName);
        }

        private boolean hasField(String name) {
            if (tileList == null) {
                return false;
            }
            FieldInfos fieldInfos = tileList.getFieldInfos();
            for (int ii = 0; ii < fieldInfos.getCount(); ii++) {
                if (StringUtils.equalsIgnoreCase(fieldInfos.get(ii).getName(), name)) {
                    return true;
                }
            }

            return false;
        }

        private void resetRunningTasks() {
            if (tileList == null) {
                return;
            }
            Recordset recordset = null;
            lock.lock();
            try {
                QueryParameter parameter = new QueryParameter();
                parameter.setAttributeFilter("Status=1");
                recordset = tileList.query(parameter);
                int count = recordset.getRecordCount();
                // Each record is visited by absolute position 0..count-1; the isEOF guard skips
                // edits once the cursor has run past the end.
                for (int ii = 0; ii < count; ii++) {
                    if (!recordset.isEOF()) {
                        recordset.moveTo(ii);
                        recordset.edit();
                        recordset.setFieldValue("Status", 0);
                        recordset.update();
                    }

                }
            } finally {
                lock.unlock();
                if (recordset != null) {
                    recordset.close();
                    recordset.dispose();
                }
            }
        }

        /**
         * For each level from lstart to lend that has a scale config, a matrix covering the cell
         * bounds is built with that scale's tile size, and its row and column counts are replaced
         * by the region counts. totalTileCount sums rows times columns. Levels that have no config
         * are skipped, so the arrays can be empty.
         */
        private TileTask toTileTask(CloudTileTask cloudTileTask, List<Integer> scaleLevels) {
            TileTask tileTask = new TileTask();
            List<ScaleBuildConfig> configs = new ArrayList<ScaleBuildConfig>();
            List<TileMatrix> matrixs = new ArrayList<TileMatrix>();
            for (int i = cloudTileTask.lstart; i <= cloudTileTask.lend; i++) {
                if (!scaleLevels.contains(i)) {
                    continue;
                }
                ScaleBuildConfig sc = getScaleConfig(i);
                TileMatrix tileMatrix = TileMatrixUtil
                        .getTileMatrix(origin(), sc.tileBoundsWidth.doubleValue(), sc.tileBoundsHeight.doubleValue(), cloudTileTask.bounds.getLeft(),
                                cloudTileTask.bounds.getBottom(), cloudTileTask.bounds.getRight(),
                                cloudTileTask.bounds.getTop());
                tileMatrix.columnCount = getRegionColCount(i);
                tileMatrix.rowCount = getRegionRowCount(i);
                configs.add(sc);
                matrixs.add(tileMatrix);
                tileTask.totalTileCount += tileMatrix.rowCount * tileMatrix.columnCount;
            }
            tileTask.scaleConfigs = configs.toArray(new ScaleBuildConfig[configs.size()]);
            tileTask.tileMatrixToBuilds = matrixs.toArray(new TileMatrix[matrixs.size()]);
            return tileTask;
        }

        protected double getResolution(int level) {
            // Resolution is the ground width of one tile divided by the tile size in pixels, so
            // resolution * tileSize equals tileBoundsWidth again.
            return getScaleConfig(level).tileBoundsWidth.doubleValue() / buildConfig.tileSize.intValue();
        }

        private ScaleBuildConfig getScaleConfig(int level) {
            // indexOf returns -1 for a level that is not configured, and then the array access
            // throws; toTileTask checks contains first.
            int index = scaleLevels.indexOf(level);
            return buildConfig.scaleConfigs[index];
        }

        private long countPendingTasks(int level) {
            if (tileList == null) {
                return 0L;
            }
            Recordset recordset = null;
            lock.lock();
            try {
                QueryParameter queryParameter = new QueryParameter();
                queryParameter.setHasGeometry(false);
                queryParameter.setAttributeFilter(
                        String.format("%d>=Lstart and %d<=Lend and Status<=2", level, level));
                queryParameter.setCursorType(CursorType.DYNAMIC);
                recordset = tileList.query(queryParameter);
                return recordset.getRecordCount();
            } finally {
                lock.unlock();
                if (recordset != null) {
                    recordset.close();
                    recordset.dispose();
                }
            }
        }
    }

    private static class Mercator extends AbstractVisitor {
        Mercator(String udbFile, JobBuildConfig buildConfig) {
            super(udbFile, buildConfig);
        }

        @Override
        protected double getCloudTileWidth(int level) {
            double equatorLength = 4.007501668557849E7;
            // Levels 0 to 7 share one cell of this width; each level above 7 halves it, so level 8
            // gives half and level 10 gives one eighth.
            if (level >= 0 && level <= 7) {
                return equatorLength;
            } else {
                return equatorLength / Math.pow(2, level - 7);
            }
        }

        @Override
        protected double getCloudTileHeight(int level) {
            return getCloudTileWidth(level);
        }

        @Override
        protected Point2D origin() {
            return CloudTileTaskHelper.Mercator.getOrigin();
        }

        @Override
        protected CloudTileTask toCloudTileTask(TileTask task) {
            return CloudTileTaskHelper.Mercator.transformToCloudTileTask(task, buildConfig.tileSize.intValue());
        }

        @Override
        protected int getRegionColCount(int level) {
            return getRegionRowCount(level);
        }

        @Override
        protected int getRegionRowCount(int level) {
            if (level < 0) {
                return 0;
            }
            double resolution = getResolution(level);

            // Since resolution * tileSize equals tileBoundsWidth, this is cell width divided by
            // tile width, rounded; a tile width that is one sixteenth of the cell gives 16.
            // Columns reuse the same count because cells are square.
            return (int) Math.round(getCloudTileWidth(level) / (resolution * buildConfig.tileSize.intValue()));
        }
    }

    private static class WGS84 extends AbstractVisitor {
        /**
         * Extent in degrees of the whole grid along longitude and latitude.
         */
        private static final double WORLD_WIDTH = 360;
        private static final double WORLD_HEIGHT = 180;

        WGS84(String udbFile, JobBuildConfig buildConfig) {
            super(udbFile, buildConfig);
        }

        @Override
        protected int getLevel(double scaleDeno) {
            return CloudTileTaskHelper.getLevel(scaleDeno);
        }

        @Override
        protected double getCloudTileWidth(int level) {
            // Width halves per level above 7, while the height stays 180 through level 8 and
            // halves after that: levels 7 and below use one 360 by 180 cell, level 8 a 180 by 180
            // cell, and level 9 a 90 by 90 cell.
            if (level <= 7) {
                return WORLD_WIDTH;
            } else {
                return WORLD_WIDTH / Math.pow(2, level - 7);
            }
        }

        @Override
        protected double getCloudTileHeight(int level) {
            if (level <= 7) {
                return WORLD_HEIGHT;
            } else if (level == 8) {
                return WORLD_HEIGHT;
            } else {
                return WORLD_HEIGHT / Math.pow(2, level - 8);
            }
        }

        @Override
        protected Point2D origin() {
            return CloudTileTaskHelper.WGS84.getOrigin();
        }

        @Override
        protected CloudTileTask toCloudTileTask(TileTask task) {
            // The level comes from the first scale config and the position from the first tile
            // matrix only; any further entries are ignored.
            int level = getLevel(task.scaleConfigs[0].scaleDenominator);
            TileMatrix tileMatrix = task.tileMatrixToBuilds[0];
            // Dividing by tileSize and multiplying back leaves tileBoundsWidth up to rounding, so
            // tileDegree is the extent of one tile in degrees.
            double tileDegree = task.scaleConfigs[0].tileBoundsWidth.doubleValue() / buildConfig.tileSize.intValue() * buildConfig.tileSize.intValue();
            double l = origin().x + tileMatrix.startingIndex.columnIndex * tileDegree;
            double t = origin().y - tileMatrix.startingIndex.rowIndex * tileDegree;

            // The centre of the matrix area is used so that the truncating casts below land inside
            // the owning cell rather than on its edge; at level 9, a centre 135 degrees east of
            // the origin gives x = 135/90 truncated = 1.
            Point2D center = new Rectangle2D(l, t - tileDegree * tileMatrix.rowCount, l + tileDegree * tileMatrix.columnCount, t).center();
            Point2D globalOrigin = origin();
            double tileWidth = getCloudTileWidth(level);
            double tileHeight = getCloudTileHeight(level);
            int x = (int) ((center.x - globalOrigin.x) / tileWidth);
            int y = (int) ((globalOrigin.y - center.y) / tileHeight);
            CloudTileTask cloudTileTask = new CloudTileTask();
            cloudTileTask.x = x;
            cloudTileTask.y = y;
            cloudTileTask.bounds = new Rectangle2D();
            cloudTileTask.bounds.setLeft(globalOrigin.x + x * tileWidth);
            cloudTileTask.bounds.setTop(globalOrigin.y -  y * tileHeight);

            cloudTileTask.bounds.setRight(cloudTileTask.bounds.getLeft() + tileWidth);
            cloudTileTask.bounds.setBottom(cloudTileTask.bounds.getTop() - tileHeight);
            cloudTileTask.level = level;
            // Every level at or below 7 is reported as 7, the level shared by the single coarse
            // cell.
            if (level <= 7) {
                cloudTileTask.level = 7;
            }
            return cloudTileTask;
        }

        @Override
        protected int getRegionRowCount(int level) {
            return countRegions(level, getCloudTileHeight(level));
        }

        @Override
        protected int getRegionColCount(int level) {
            return countRegions(level, getCloudTileWidth(level));
        }
        
        /**
         * Rows or columns equal the cell extent divided by the tile extent, rounded; at level 9 a
         * 90-degree cell with 22.5-degree tiles gives 4.
         */
        private int countRegions(int level, double rangeInDegree) {
            double resolution = getResolution(level);
            return (int) Math.round(rangeInDegree / (resolution * buildConfig.tileSize.intValue()));
        }

    }
}

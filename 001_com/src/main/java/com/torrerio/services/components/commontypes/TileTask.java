/*
 * Describes one tiling task inside a job: its scale configurations paired by index with the tile
 * matrices to build, its run state, and flags such as retile and deploy time. The copy constructor
 * and set() share doSet, which copies values and rebuilds the nested configs, matrices, state and
 * preprocessing info through their copy constructors. equals and hashCode cover all twelve public
 * fields. getBounds turns each matrix into a map-unit rectangle using the matching scale
 * configuration, shifting it by originalPoint when one is set.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 切图任务
 */
public class TileTask implements Serializable {


    private static final long serialVersionUID = -3928897251776164858L;
    public TaskType taskType;
    /*
     * 提交给master的作业id，用于master与worker之间切瓦片任务的识别，job包含多个切图任务
     */
    public String jobId;
    /*
     * 在同一个job中唯一标识一个切图任务
     */
    public String id;
    /*
     * 该切图任务需要生成的不同比例尺配置，每个ScaleBuildConfig唯一对应一个全局瓦片索引
     */
    public ScaleBuildConfig[] scaleConfigs;



    /*
     * 该切图任务需要生成的不同比例尺对应的瓦片索引信息
     */
    public TileMatrix[] tileMatrixToBuilds;
    /*
     * 该切图任务需要生成的瓦片数目
     */
    public long totalTileCount;
    /*
     * 任务状态信息
     */
    public TileTaskState state = new TileTaskState();
    /*
     * 提交此任务的master，用于worker的主备切换的master判断（保留字段）
     */
    @Deprecated
    public String masterAddress;
    /**
     * 任务下发的时间戳
     */
    public long deployTime;
    /**
     * 是否是重新切图
     */
    public boolean isRetile;
    /**
     * 重建后的数据存储信息
     */
    public DataPreProcessInfo dataPreProcessInfo;

    /**
     * 切图任务原点，如果这个原点不为空那么生成的瓦片切图索引信息为从这个点出发的索引坐标
     */
    public Point2D originalPoint;

    /**
     * Leaves state as the fresh TileTaskState from its initializer and every other field at its
     * default.
     */
    public TileTask() {
    }

    public TileTask(TileTask tileTask) {
        // The field initializer has already created a default state; doSet then replaces it, with
        // null if the source's state is null.
        this.doSet(tileTask);
    }

    private void doSet(TileTask tileTask) {
        // A null source throws IllegalArgumentException before any field changes.
        if (tileTask == null)
            throw new IllegalArgumentException();

        this.jobId = tileTask.jobId;
        this.id = tileTask.id;

        // When the source array is null this branch is skipped and the target keeps the array it
        // had: null on a fresh copy, but set() on a used instance leaves its earlier configs in
        // place. The same holds for tileMatrixToBuilds and dataPreProcessInfo below.
        if (tileTask.scaleConfigs != null) {
            this.scaleConfigs = new ScaleBuildConfig[tileTask.scaleConfigs.length];
            for (int i = 0; i < tileTask.scaleConfigs.length; i++) {
                this.scaleConfigs[i] = new ScaleBuildConfig(tileTask.scaleConfigs[i]);
            }
        }
        // A null source state makes this.state null as well instead of leaving the default.
        if (tileTask.state != null) {
            this.state = new TileTaskState(tileTask.state);
        } else {
            this.state = null;
        }
        if (tileTask.tileMatrixToBuilds != null) {
            this.tileMatrixToBuilds = new TileMatrix[tileTask.tileMatrixToBuilds.length];
            for (int i = 0; i < tileTask.tileMatrixToBuilds.length; i++) {
                this.tileMatrixToBuilds[i] = new TileMatrix(tileTask.tileMatrixToBuilds[i]);
            }
        }
        // Assigned by reference, so the copy and the source point at the same Point2D object.
        this.originalPoint = tileTask.originalPoint;

        this.totalTileCount = tileTask.totalTileCount;

        this.masterAddress = tileTask.masterAddress;

        this.deployTime = tileTask.deployTime;
        this.isRetile = tileTask.isRetile;

        this.taskType = tileTask.taskType;
        // 拷贝重建后的数据存储信息
        if (tileTask.dataPreProcessInfo != null)
            this.dataPreProcessInfo = new DataPreProcessInfo(tileTask.dataPreProcessInfo);
    }

    /**
     * Overwrites this task's fields from source along the same path as the copy constructor.
     */
    public void set(TileTask source) {
        doSet(source);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            return preEqual(obj) && equalTo(obj);
        }
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so the first operand is always true and super.equals is never
        // called.
        return TileTask.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        TileTask objToEqual = obj instanceof TileTask ? (TileTask) obj : null;
        if (objToEqual == null) {
            return false;
        }

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.jobId, objToEqual.jobId);
        builder.append(this.id, objToEqual.id);
        // EqualsBuilder compares these arrays element by element, so two tasks holding distinct
        // but equal config and matrix arrays are equal.
        builder.append(this.scaleConfigs, objToEqual.scaleConfigs);
        builder.append(this.tileMatrixToBuilds, objToEqual.tileMatrixToBuilds);
        builder.append(this.totalTileCount, objToEqual.totalTileCount);
        builder.append(this.state, objToEqual.state);
        builder.append(this.masterAddress, objToEqual.masterAddress);

        builder.append(this.deployTime, objToEqual.deployTime);
        builder.append(this.isRetile, objToEqual.isRetile);

        builder.append(this.taskType, objToEqual.taskType);

        builder.append(this.dataPreProcessInfo, objToEqual.dataPreProcessInfo);
        builder.append(this.originalPoint, objToEqual.originalPoint);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        int builder = 1312241619;
        // Both constants are odd, as HashCodeBuilder requires; the builder handles null fields and
        // hashes arrays element by element.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(builder, builder + 2);

        hashCodeBuilder.append(this.jobId);
        hashCodeBuilder.append(this.id);
        hashCodeBuilder.append(this.scaleConfigs);
        hashCodeBuilder.append(this.tileMatrixToBuilds);
        hashCodeBuilder.append(this.totalTileCount);
        hashCodeBuilder.append(this.state);
        hashCodeBuilder.append(this.masterAddress);

        hashCodeBuilder.append(this.deployTime);
        hashCodeBuilder.append(this.isRetile);

        hashCodeBuilder.append(this.taskType);

        hashCodeBuilder.append(this.dataPreProcessInfo);
        hashCodeBuilder.append(this.originalPoint);

        return hashCodeBuilder.toHashCode();
    }

    /**
     * 此时的瓦片矩形单位为地图单位
     */
    public Rectangle2D[] getBounds() {
        // Returns null, not an empty array, when there are no matrices to build.
        Rectangle2D[] rectangle2Ds = null;
        if (this.tileMatrixToBuilds != null) {
            int length = this.tileMatrixToBuilds.length;
            rectangle2Ds = new Rectangle2D[length];

            // 根据切图任务配置信息判断生成的矩形范围
            for (int i = 0; i < length; i++) {
                TileMatrix tileMatrix = this.tileMatrixToBuilds[i];
                TileIndex index = tileMatrix.startingIndex;
                // scaleConfigs is read at the same index, so it must be non-null and at least as
                // long as tileMatrixToBuilds or this throws.
                ScaleBuildConfig config = this.scaleConfigs[i];

                // Worked example: tile size 10 by 10, starting column 2 and row 3, 4 columns and 5
                // rows; before translation leftTop is (20, 80) and rightBottom (60, 30), so
                // leftTop has the larger y. BigDecimal multiplication keeps each product exact
                // until doubleValue.
                Point2D leftTop = translatePoint(new Point2D(
                        config.tileBoundsWidth.multiply(new BigDecimal(index.columnIndex)).doubleValue(),
                        config.tileBoundsHeight.multiply(new BigDecimal(tileMatrix.rowCount + index.rowIndex)).doubleValue()));
                Point2D rightBottom = translatePoint(new Point2D(
                        config.tileBoundsWidth.multiply(new BigDecimal(index.columnIndex + tileMatrix.columnCount)).doubleValue(),
                        config.tileBoundsHeight.multiply(new BigDecimal(index.rowIndex)).doubleValue()));

                rectangle2Ds[i] = new Rectangle2D(leftTop, rightBottom);

            }
        }

        return rectangle2Ds;
    }

    /**
     * 根据设置的原点信息动态变换坐标，原点在左上角
     */
    private Point2D translatePoint(Point2D point) {
        if (this.originalPoint != null) {
            // With origin (100, 200) the example points become (120, 120) and (160, 170): x is
            // shifted right of the origin and y is measured downward from it.
            return new Point2D(point.x + this.originalPoint.x, 0 - point.y + this.originalPoint.y);
        }

        // Without an origin the point is returned unchanged, with its y not flipped.
        return point;
    }
}

/*
 * Holds the tile-building progress for one scale and supports copying and value comparison. The
 * copy constructor rebuilds each nested object through that type's own copy constructor, so the
 * copy's Geometry, TileMatrix, WorkerBuildingInfo, list and array objects are new instances rather
 * than the source's. equals and hashCode cover the same nine fields, skipping a reference field
 * that is null, so instances can serve as hash keys while their fields stay unchanged.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 按切图比例尺显示瓦片创建任务进度。
 */
public class TileScaleInfo implements Serializable {

    private static final long serialVersionUID = 2668967850842103491L;

    //比例尺分母
    public double scaleDenominator;
    //总瓦片矩阵集合
    public List<TileMatrix> matrixes;
    //总瓦片数量
    public long total;
    //已完成瓦片数量
    public long completed;
    //已完成瓦片大小
    public long completedBytes;
    //总索引
    public TileMatrix totalMatrix;
    //已完成区域
    public Geometry completedRegion;
    //失败区域
    public Geometry failedRegion;
    //计算节点
    public WorkerBuildingInfo[] workerBuildingInfos;

    /**
     * Rejects a null source with IllegalArgumentException before any field is read.
     */
    public TileScaleInfo(TileScaleInfo scaleInfo) {
        super();
        if (scaleInfo == null) {
            throw new IllegalArgumentException();
        }
        scaleDenominator = scaleInfo.scaleDenominator;
        total = scaleInfo.total;
        completed = scaleInfo.completed;
        completedBytes = scaleInfo.completedBytes;

        if (scaleInfo.completedRegion != null) {
            completedRegion = new Geometry(scaleInfo.completedRegion);
        }
        if (scaleInfo.failedRegion != null) {
            failedRegion = new Geometry(scaleInfo.failedRegion);
        }
        // The array length is kept, and a null slot stays null at the same index, e.g. a source of
        // [a, null, b] becomes [copy of a, null, copy of b].
        if (scaleInfo.workerBuildingInfos != null) {
            workerBuildingInfos = new WorkerBuildingInfo[scaleInfo.workerBuildingInfos.length];
            for (int index = 0; index < workerBuildingInfos.length; index++) {
                if (scaleInfo.workerBuildingInfos[index] != null) {
                    workerBuildingInfos[index] = new WorkerBuildingInfo(scaleInfo.workerBuildingInfos[index]);
                }
            }
        }
        if (scaleInfo.totalMatrix != null) {
            totalMatrix = new TileMatrix(scaleInfo.totalMatrix);
        }
        // Unlike the array above, null entries are dropped here, so a source list [m1, null, m2]
        // yields a LinkedList of two copies and later positions shift down by one.
        if (scaleInfo.matrixes != null) {
            matrixes = new LinkedList<TileMatrix>();
            int len = scaleInfo.matrixes.size();
            for (int i = 0; i < len; i++) {
                TileMatrix matrix = scaleInfo.matrixes.get(i);
                if (matrix != null) {
                    matrixes.add(new TileMatrix(matrix));
                }
            }
        }
    }

    /**
     * Leaves every field at its default of zero or null.
     */
    public TileScaleInfo() {
        super();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else {
            result = preEqual(obj) && equalTo(obj);
        }
        return result;
    }

    private boolean preEqual(Object obj) {
        // TileScaleInfo extends Object directly, so the first operand is always true and
        // super.equals, an identity test, is never reached.
        return TileScaleInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    /**
     * Reference fields are compared when non-null on either side, so equality stays symmetric.
     */
    private boolean equalTo(Object objToEqual) {
        // instanceof is false both for null and for unrelated types, so both cases end in false
        // here.
        Object obj = objToEqual instanceof TileScaleInfo ? (TileScaleInfo) objToEqual : null;
        if (obj == null) {
            return false;
        }
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.completed, ((TileScaleInfo) obj).completed);
        builder.append(this.completedBytes, ((TileScaleInfo) obj).completedBytes);
        // EqualsBuilder compares doubles by their bit patterns, so two NaN denominators count as
        // equal while 0.0 and -0.0 do not.
        builder.append(this.scaleDenominator, ((TileScaleInfo) obj).scaleDenominator);
        builder.append(this.total, ((TileScaleInfo) obj).total);
        if (this.completedRegion != null || ((TileScaleInfo) obj).completedRegion != null) {
            builder.append(this.completedRegion, ((TileScaleInfo) obj).completedRegion);
        }
        if (this.failedRegion != null || ((TileScaleInfo) obj).failedRegion != null) {
            builder.append(this.failedRegion, ((TileScaleInfo) obj).failedRegion);
        }
        if (this.matrixes != null || ((TileScaleInfo) obj).matrixes != null) {
            // EqualsBuilder compares lists with List.equals and arrays element by element;
            // skipping when both sides are null gives the same outcome as appending two nulls.
            builder.append(this.matrixes, ((TileScaleInfo) obj).matrixes);
        }
        if (this.workerBuildingInfos != null || ((TileScaleInfo) obj).workerBuildingInfos != null) {
            builder.append(this.workerBuildingInfos, ((TileScaleInfo) obj).workerBuildingInfos);
        }
        if (this.totalMatrix != null || ((TileScaleInfo) obj).totalMatrix != null) {
            builder.append(this.totalMatrix, ((TileScaleInfo) obj).totalMatrix);
        }
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        int builder = 1312241659;
        // HashCodeBuilder needs an odd, non-zero seed and multiplier; the seed and seed + 2 are
        // both odd, and an even value for either would throw IllegalArgumentException.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(builder, builder + 2);
        hashCodeBuilder.append(this.completed);
        hashCodeBuilder.append(this.completedBytes);
        hashCodeBuilder.append(this.scaleDenominator);
        hashCodeBuilder.append(this.total);
        // A null field is left out rather than appended, and equal objects still get equal hashes
        // because equals treats a field that is null on both sides as matching.
        if (this.completedRegion != null) {
            hashCodeBuilder.append(this.completedRegion);
        }
        if (this.failedRegion != null) {
            hashCodeBuilder.append(this.failedRegion);
        }
        if (this.matrixes != null) {
            hashCodeBuilder.append(this.matrixes);
        }
        if (this.workerBuildingInfos != null) {
            hashCodeBuilder.append(this.workerBuildingInfos);
        }
        if (this.totalMatrix != null) {
            hashCodeBuilder.append(this.totalMatrix);
        }
        return hashCodeBuilder.toHashCode();
    }

}

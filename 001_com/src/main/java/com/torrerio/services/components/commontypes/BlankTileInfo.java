/*
 * Carries the blank-tile analysis state for one analysis: progress counters, the blank regions
 * found, a confirmation flag and the retile job id. The copy constructor makes an independent
 * region array. equals and hashCode use the same eight fields through commons-lang builders, so
 * equal instances hash alike.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BlankTileInfo {
    /**
     * 总的空洞区域数目，控制分析进度
     */
    public int totalBlankRegionCount;

    /**
     * 当前级别分析出来的空洞区域数目
     */
    public int currentScaleBlankRegionCount;

    /**
     * 标记重新切割缓存的数量(标志无效)
     */
    public int invalidCount;

    /**
     * 标记图标切片的数量(标志有效)
     */
    public int validCount;

    /**
     * 不做处理的数量
     */
    public int noneCount;

    /**
     * 空洞区域集合
     */
    public BlankRegion[] blankRegions;

    /**
     * 提交切图前，确定已全部处理标记
     */
    public boolean confirmed;

    /**
     * 重切缓存任务唯一标识
     */
    public String retileJobId;

    public BlankTileInfo() {

    }

    /**
     * Copy constructor; a null source throws IllegalArgumentException, while the counters, flag
     * and job id reference are taken over directly.
     */
    public BlankTileInfo(BlankTileInfo blankTileInfo) {
        if (blankTileInfo == null) {
            throw new IllegalArgumentException();
        }

        this.totalBlankRegionCount = blankTileInfo.totalBlankRegionCount;
        this.currentScaleBlankRegionCount = blankTileInfo.currentScaleBlankRegionCount;
        this.invalidCount = blankTileInfo.invalidCount;
        this.validCount = blankTileInfo.validCount;
        this.noneCount = blankTileInfo.noneCount;
        // A null region array stays null; otherwise a new array of the same length is built so the
        // copy never shares the source's array.
        if (blankTileInfo.blankRegions != null) {
            this.blankRegions = new BlankRegion[blankTileInfo.blankRegions.length];
            for (int i = 0; i < this.blankRegions.length; i++) {
                // Null slots stay null in the copy and each non-null region is duplicated through
                // BlankRegion's copy constructor.
                if (blankTileInfo.blankRegions[i] != null) {
                    this.blankRegions[i] = new BlankRegion(blankTileInfo.blankRegions[i]);
                }
            }
        }
        this.confirmed = blankTileInfo.confirmed;
        this.retileJobId = blankTileInfo.retileJobId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The identity shortcut comes first; otherwise both the superclass check and the field
        // comparison must pass.
        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The class declares no superclass, so this branch is taken and returns true, and Object's
        // identity-based equals is never reached.
        if (BlankTileInfo.class.getSuperclass().equals(Object.class)) {
            return true;
        }
        return super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        BlankTileInfo blankTileInfoToEqual = null;
        // instanceof also rejects null, so equals(null) returns false.
        if (!(objToEqual instanceof BlankTileInfo)) {
            return false;
        }
        blankTileInfoToEqual = (BlankTileInfo) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.totalBlankRegionCount, blankTileInfoToEqual.totalBlankRegionCount);
        equalsBuilder.append(this.currentScaleBlankRegionCount, blankTileInfoToEqual.currentScaleBlankRegionCount);
        equalsBuilder.append(this.invalidCount, blankTileInfoToEqual.invalidCount);
        equalsBuilder.append(this.validCount, blankTileInfoToEqual.validCount);
        equalsBuilder.append(this.noneCount, blankTileInfoToEqual.noneCount);
        // EqualsBuilder compares arrays element by element, so two distinct arrays holding equal
        // regions match.
        equalsBuilder.append(this.blankRegions, blankTileInfoToEqual.blankRegions);
        equalsBuilder.append(this.confirmed, blankTileInfoToEqual.confirmed);
        equalsBuilder.append(this.retileJobId, blankTileInfoToEqual.retileJobId);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // The builder needs odd seeds (initial value and multiplier); appending the array hashes
        // its elements, matching the element-wise comparison in equalTo.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(201315, 201317);
        hashCodeBuilder.append(this.totalBlankRegionCount);
        hashCodeBuilder.append(this.currentScaleBlankRegionCount);
        hashCodeBuilder.append(this.invalidCount);
        hashCodeBuilder.append(this.validCount);
        hashCodeBuilder.append(this.noneCount);
        hashCodeBuilder.append(this.blankRegions);
        hashCodeBuilder.append(this.confirmed);
        hashCodeBuilder.append(this.retileJobId);
        return hashCodeBuilder.toHashCode();
    }

}

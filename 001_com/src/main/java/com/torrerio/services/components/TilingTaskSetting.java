package com.torrerio.services.components;

import java.io.Serializable;
import java.util.Objects;

/**
 * 影像集合预切片任务设置：并行任务数（0 不切片）与切片的起止级别。
 */
public class TilingTaskSetting implements Serializable {
    private static final long serialVersionUID = 6015409633938474018L;
    /**
     * Stored unchecked. A value of 0 means no pre-tiling, as the class doc says, and negative
     * values are not rejected here.
     */
    private int parallelTaskCount;
    private int startLevel;
    private int endLevel;

    public int getParallelTaskCount() {
        return parallelTaskCount;
    }

    public void setParallelTaskCount(int parallelTaskCount) {
        this.parallelTaskCount = parallelTaskCount;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    public int getEndLevel() {
        return endLevel;
    }

    public void setEndLevel(int endLevel) {
        this.endLevel = endLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TilingTaskSetting that = (TilingTaskSetting) o;
        // Equality covers all three fields, and hashCode hashes the same three, so keep them in
        // step.
        return parallelTaskCount == that.parallelTaskCount && startLevel == that.startLevel && endLevel == that.endLevel;
    }

    @Override
    public int hashCode() {
        return Objects.hash(parallelTaskCount, startLevel, endLevel);
    }
}

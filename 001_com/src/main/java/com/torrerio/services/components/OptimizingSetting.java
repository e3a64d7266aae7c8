/*
 * Serializable value object describing optional optimisation steps for data: whether to build
 * pyramids, the ImagePyramidOptions to use when doing so, whether to compute statistics, and a
 * gpmodel path. Equality and hashing cover all four fields. For the options they rely on
 * ImagePyramidOptions' own value equality.
 */
package com.torrerio.services.components;

import java.io.Serializable;
import java.util.Objects;

/**
 * <p>
 * 名称：优化设置
 * </p>
 * <p>
 * 说明：对数据进行优化设置，主要包括创建金字塔和计算统计值
 * </p>
 *
 */
public class OptimizingSetting implements Serializable {

    /**
     * A fixed serial id keeps data serialized earlier readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 7471599474168900644L;
    private boolean createPyramid;
    /**
     * May be null. Nothing here ties it to createPyramid, so options can be present while
     * createPyramid is false, and createPyramid can be true with no options.
     */
    private ImagePyramidOptions pyramidOptions;
    /**
     * Stored as given, with no checking; null is allowed and counts as equal to another null path.
     */
    private String gpmodelPath;
    private boolean computeStats;

    /**
     * 获取是否创建金字塔
     * @return 创建则为true，否则为false
     */
    public boolean isCreatePyramid() {
        return createPyramid;
    }

    /**
     * 设置是否创建金字塔
     * @param createPyramid 创建则为true，否则为false
     */
    public void setCreatePyramid(boolean createPyramid) {
        this.createPyramid = createPyramid;
    }

    /**
     * 获取金字塔选项
     * @return 金字塔选项
     */
    public ImagePyramidOptions getPyramidOptions() {
        return pyramidOptions;
    }

    /**
     * 设置金字塔选项
     * @param pyramidOptions 金字塔选项
     */
    public void setPyramidOptions(ImagePyramidOptions pyramidOptions) {
        this.pyramidOptions = pyramidOptions;
    }

    /**
     * 获取是否计算统计值
     * @return 计算则为true，否则为false
     */
    public boolean isComputeStats() {
        return computeStats;
    }

    /**
     * 设置是否计算统计值
     * @param computeStats 计算则为true，否则为false
     */
    public void setComputeStats(boolean computeStats) {
        this.computeStats = computeStats;
    }

    public String getGpmodelPath() {
        return gpmodelPath;
    }

    public void setGpmodelPath(String gpmodelPath) {
        this.gpmodelPath = gpmodelPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OptimizingSetting that = (OptimizingSetting) o;
        // The primitive flags are compared first, so a mismatch there short-circuits before the
        // object comparisons run.
        return createPyramid == that.createPyramid &&
                computeStats == that.computeStats &&
                Objects.equals(pyramidOptions, that.pyramidOptions) &&
                Objects.equals(gpmodelPath, that.gpmodelPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping equal settings at equal hash
        // codes.
        return Objects.hash(createPyramid, pyramidOptions, gpmodelPath, computeStats);
    }
}

/*
 * Holds the settings used when image pyramids are rebuilt: a compression type, a resampling
 * method, whether pyramids that are already built are skipped, and a task count. All four are
 * plain mutable fields with no validation and no defaults beyond Java's own. Instances are
 * Serializable and compare by value over all four fields, which lets OptimizingSetting include
 * them in its own value equality.
 */
package com.torrerio.services.components;

import java.io.Serializable;
import java.util.Objects;

/**
 * <p>更新影像金字塔选项类,包括:更新金字塔时压缩方式,重采样方法,是否跳过金字塔已建完取值,优化线程数。</p>
 *
 */
public class ImagePyramidOptions implements Serializable {

    /**
     * A fixed serial id keeps data serialized earlier readable after compatible changes to the
     * class; changing it makes such data fail to deserialize.
     */
    private static final long serialVersionUID = -7748817056166329366L;

    /**
     * 金字塔文件压缩方式
     */
    public enum CompressionType {
        /**
         * 不压缩
         */
        NONE,
        /**
         * ZIP格式压缩
         */
        DEFLATE,
        /**
         * jpg格式压缩
         */
        JPEG,
        /**
         * 无损压缩
         */
        LZW
    }

    /**
     * <p>名称：重采样方式</p>
     * <p>说明：重采样方式有三次卷积(CONJOINT),最邻近法(NEAREST),双线性内插(AVERAGE),高斯卷积(GAUSS).</p>
     *
     */
    public enum ResamplingType {
        /**
         * 最邻近法
         */
        NEAREST,
        /**
         * 双线性内插
         */
        AVERAGE,
        /**
         * 高斯卷积
         */
        GAUSS,
        /**
         * 三次卷积
         */
        CONJOINT
    }

    /**
     * Both enum fields start as null and stay null until their setters are called, since no
     * default compression or resampling is chosen here.
     */
    private CompressionType pyramidCompression;
    private ResamplingType pyramidResamplingTech;
    /**
     * Starts false by Java default, which matches the documented default.
     */
    private boolean skipExistPyramid;
    /**
     * Starts at 0; the setter accepts any int, including zero or negative values, without
     * checking.
     */
    private int taskCount;

    /**
     * <p>获取金字塔文件压缩方式</p>
     *
     * @return 金字塔文件压缩方式
     */
    public CompressionType getPyramidCompression() {
        return pyramidCompression;
    }

    /**
     * <p>设置 金字塔文件压缩方式</p>
     *
     * @param pyramidCompression 该参数指定更新金字塔文件压缩类型
     */
    public void setPyramidCompression(CompressionType pyramidCompression) {
        this.pyramidCompression = pyramidCompression;
    }

    /**
     * <p>获取更新金字塔时影像重采样方式。</p>
     *
     * @return 影像重采样方式。
     */
    public ResamplingType getPyramidResamplingTech() {
        return pyramidResamplingTech;
    }

    /**
     * <p>设置更新金字塔时影像重采样方式。</p>
     *
     * @param pyramidResamplingTech 该参数指定更新金字塔影像重采样方式。
     */
    public void setPyramidResamplingTech(ResamplingType pyramidResamplingTech) {
        this.pyramidResamplingTech = pyramidResamplingTech;
    }

    /**
     * <p>获取 跳过已建金字塔的图层</p>
     *
     * <p>取值为true,表示跳过已经建过金字塔的图层 ;取值为false，则表示重建金字塔。以加快更新金字塔的速度。默认为false</p>
     *
     * @return 布尔值
     */
    public boolean isSkipExistPyramid() {
        return skipExistPyramid;
    }

    /**
     * <p>设置 跳过已建金字塔的图层</p>
     *
     * @param skipExistPyramid 该参数指定 是否跳过已建金字塔的图层。取值为true,表示跳过已经建过金字塔的图层 ;取值为false，则表示重建金字塔。以加快更新金字塔的速度。默认为false。
     */
    public void setSkipExistPyramid(boolean skipExistPyramid) {
        this.skipExistPyramid = skipExistPyramid;
    }

    /**
     * <p>获取 金字塔构建线程数 </p>
     *
     * @return 金字塔构建线程数
     */
    public int getTaskCount() {
        return taskCount;
    }

    /**
     * <p>设置 金字塔构建线程数 </p>
     *
     * @param taskCount 该参数设置 金字塔构建线程数
     */
    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes instead of using instanceof means an instance of a subclass never
        // equals a base instance, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        ImagePyramidOptions that = (ImagePyramidOptions) o;
        // The enum fields go through Objects.equals, so two options that both leave a setting null
        // still count as equal.
        return skipExistPyramid == that.skipExistPyramid &&
                taskCount == that.taskCount &&
                Objects.equals(pyramidCompression, that.pyramidCompression) &&
                Objects.equals(pyramidResamplingTech, that.pyramidResamplingTech);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal options always give equal hash
        // codes.
        return Objects.hash(pyramidCompression, pyramidResamplingTech, skipExistPyramid, taskCount);
    }
}

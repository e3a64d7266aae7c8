package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * DatasetGridInfo 类表示栅格数据集的信息。
 *
 */
public class DatasetGridInfo extends DatasetInfo {

    private static final long serialVersionUID = 8166228378456527819L;

    /**
     * 构造函数。
     */
    public DatasetGridInfo() {
    }

    /**
     * 通过指定的 DatasetGridInfo 对象,构造一个新的 DatasetGridInfo 对象。
     *
     * @param gridInfo DatasetGridInfo对象。
     */
    public DatasetGridInfo(DatasetGridInfo gridInfo) {
        // The super call runs first, so a null argument fails there with an
        // IllegalArgumentException instead of a NullPointerException on the next line.
        super(gridInfo);
        this.blockSize = gridInfo.blockSize;
        this.height = gridInfo.height;
        this.width = gridInfo.width;
        this.minValue = gridInfo.minValue;
        this.maxValue = gridInfo.maxValue;
        this.noValue = gridInfo.noValue;
        this.pixelFormat = gridInfo.pixelFormat;
    }

    /**
     * 栅格存储和计算应用的块尺寸；包含行数或列数,是基于一块一块分别处理数据的。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * Rest样例：blockSize =128<br/>
     * 最小值：[1]<br/>
     * 最大值：[2147483647]<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/Gridinfo<br/>
     * 属性：@blockSize<br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * 取值范围：[1-2147483647]<br/>
     * </p>
     */
    public int blockSize;

    /**
     * 栅格数据集的高度，即行数。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * Rest样例：height =128<br/>
     * 最小值：[0]<br/>
     * 最大值：[2147483647]<br/>
     * 缺省值：0<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/GridInfo<br/>
     * 属性：@height<br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * 取值范围：[0-2147483647]<br/>
     * </p>
     */
    public int height;

    /**
     * 栅格数据集的宽度，即列数。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * Rest样例：width =128<br/>
     * 最小值：[0]<br/>
     * 最大值：[2147483647]<br/>
     * 缺省值：0<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/GridInfo<br/>
     * 属性：@width<br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * 取值范围：[0-2147483647]<br/>
     * </p>
     */
    public int width;

    /**
     * 栅格数据集的值中的最小值。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * Rest样例：minValue =1<br/>
     * 最小值：[-Double.MAX_VALUE]<br/>
     * 最大值：[Double.MAX_VALUE]<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/GridInfo<br/>
     * 属性：@minValue<br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * 取值范围：[-Double.MAX_VALUE-Double.MAX_VALUE]<br/>
     * </p>
     */
    public double minValue;

    /**
     * 栅格数据集的值中的最大值。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * Rest样例：maxValue =999.999<br/>
     * 最小值：[-Double.MAX_VALUE]<br/>
     * 最大值：[Double.MAX_VALUE]<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/GridInfo<br/>
     * 属性：@maxValue<br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * 取值范围：[-Double.MAX_VALUE-Double.MAX_VALUE]<br/>
     * </p>
     */
    public double maxValue;

    /**
     * 标识栅格数据集为无值数据的数值。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * Rest样例：noValue =1.0<br/>
     * 最小值：[-Double.MAX_VALUE]<br/>
     * 最大值：[Double.MAX_VALUE]<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/GridInfo<br/>
     * 属性：@noValue<br/>
     * 类型：double<br/>
     * 必选：否<br/>
     * 取值范围：[-Double.MAX_VALUE - Double.MAX_VALUE]<br/>
     * </p>
     */
    public double noValue;

    /**
     * 栅格数据集的像素格式。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：PixelFormat<br/>
     * 必选：否<br/>
     * Rest样例：pixelformat =BIT1<br/>
     * 全部取值范围： {@link PixelFormat}<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/GridInfo<br/>
     * 属性：@pixelFormat<br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * 全部取值范围： BIT1|UBIT4|UBIT8|UBIT16|UBIT32|SINGLE|DOUBLE|BIT8|BIT16|BIT32<br/>
     * </p>
     */
    public PixelFormat pixelFormat;

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!(other instanceof DatasetGridInfo)) {
            return false;
        }

        DatasetGridInfo rhs = (DatasetGridInfo) other;
        // Doubles are compared by bit pattern: a NaN noValue equals a NaN noValue, and 0.0 differs
        // from -0.0.
        return new EqualsBuilder().appendSuper(super.equals(other))
                .append(blockSize, rhs.blockSize).append(height, rhs.height).append(width, rhs.width)
                .append(minValue, rhs.minValue).append(maxValue, rhs.maxValue).append(noValue, rhs.noValue)
                .append(pixelFormat, rhs.pixelFormat).isEquals();
    }

    /**
     * Both seeds are odd, as HashCodeBuilder requires. Includes super.hashCode() to match the
     * appendSuper in equals.
     */
    @Override
    public int hashCode() {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(265, 267)
                .append(super.hashCode())
                .append(blockSize).append(height).append(width)
                .append(minValue).append(maxValue).append(noValue)
                .append(pixelFormat).toHashCode();
    }

    @Override
    public DatasetInfo copy() {
        // Builds the copy field by field instead of through the copy constructor. Only the
        // DatasetInfo fields listed below and the grid fields are set.
        DatasetGridInfo copy = new DatasetGridInfo();
        copy.name = name;
        copy.type = this.type;
        copy.dataSourceName = dataSourceName;
        // Bounds and projection get fresh objects so edits to the copy do not reach this instance.
        // Null stays null.
        if (bounds != null) {
            copy.bounds = new Rectangle2D(bounds);
        }
        copy.description = description;
        copy.encodeType = encodeType;
        copy.isReadOnly = this.isReadOnly;
        if (prjCoordSys != null) {
            copy.prjCoordSys = new PrjCoordSys(prjCoordSys);
        }
        copy.tableName = tableName;
        copy.blockSize = blockSize;
        copy.height = height;
        copy.width = width;
        copy.minValue = minValue;
        copy.maxValue = maxValue;
        copy.noValue = noValue;
        copy.pixelFormat = pixelFormat;
        return copy;
    }
}

package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;

/**
 * DatasetImageInfo 类表示影像数据集的信息。
 *
 */
public class DatasetImageInfo extends DatasetInfo {

    private static final long serialVersionUID = 1L;

    /**
     * 构造函数。
     */
    public DatasetImageInfo() {
        // A default-built instance starts with an empty palette list. The copy constructor leaves
        // palette null when the source's palette is null.
        this.palette = new ArrayList<>();
    }

    /**
     * 通过指定的 DatasetImageInfo 对象,构造一个新的 DatasetImageInfo 对象。
     *
     * @param imageInfo DatasetImageInfo对象。
     */
   @SuppressWarnings("unchecked")
public DatasetImageInfo(DatasetImageInfo imageInfo) {
        // The super call runs first, so a null argument fails there with an
        // IllegalArgumentException.
        super(imageInfo);
        this.blockSize = imageInfo.blockSize;
        this.height = imageInfo.height;
        this.width = imageInfo.width;
        this.pixelFormat = imageInfo.pixelFormat;
        this.isMultiBand = imageInfo.isMultiBand;
        // Each Color is rebuilt, so the copy shares neither the list nor its elements with the
        // source.
        if (imageInfo.palette != null) {
            this.palette = new ArrayList<>();
            for (int i = 0; i < imageInfo.palette.size(); i++) {
                this.palette.add(new Color(imageInfo.palette.get(i)));
            }
        }
        // The array keeps the source length. A null slot stays null, so band positions line up
        // with the source.
        if (imageInfo.palettes != null) {
            this.palettes = new List[imageInfo.palettes.length];
            for (int i = 0; i < imageInfo.palettes.length; i++) {
                if (imageInfo.palettes[i] != null) {
                    this.palettes[i] = new ArrayList<>();
                    for (int j = 0; j < imageInfo.palettes[i].size(); j++) {
                        this.palettes[i].add(new Color(imageInfo.palettes[i].get(j)));
                    }
                }
            }
        }
        this.bandCount = imageInfo.bandCount;
        // ArrayUtils.clone returns null for a null array. The strings themselves are shared, which
        // is harmless because they are immutable.
        this.bandNames = ArrayUtils.clone(imageInfo.bandNames);
        this.colorSpace = imageInfo.colorSpace;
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
     * 影像数据集的高度，即行数。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * Rest样例：height =128<br/>
     * 最小值：[0]<br/>
     * 最大值：[2147483647]<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/ImageInfo<br/>
     * 属性：@height<br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * 取值范围：[0-2147483647]<br/>
     * </p>
     */
    public int height;

    /**
     * 影像数据集的宽度，即列数。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * Rest样例：width =128<br/>
     * 最小值：[0]<br/>
     * 最大值：[2147483647]<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/ImageInfo<br/>
     * 属性：@width<br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * 取值范围：[0-2147483647]<br/>
     * </p>
     */
    public int width;

    /**
     * 影像数据集的像素格式。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：PixelFormat<br/>
     * 必选：否<br/>
     * Rest样例：pixelformat =BIT1<br/>
     * 全部取值范围： {@link PixelFormat}<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/ImageInfo<br/>
     * 属性：@pixelFormat<br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * 全部取值范围： BIT1|UBIT4|UBIT8|UBIT16|UBIT32|SINGLE|DOUBLE|BIT8|BIT16|BIT32<br/>
     * </p>
     */
    public PixelFormat pixelFormat;

    /**
     * 影像数据集的调色板。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：List<Color><br/>
     * 必选：否<br/>
     * Rest样例：palette =red,blue<br/>
     * 全部取值范围： [0-255],[0-255],[0-255]<br/>
     * </p>
     * <p>
     * <b>XML属性</b><br/>
     * 节点：Dataset/ImageInfo<br/>
     * 属性： @palette<br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * </p>
     */
    @Deprecated
    public List<Color> palette;

    /**
     * 影像数据集的调色板数组。多波段时只取其中的三个波段的调色板。 注意：服务暂不支持此属性的修改，即暂不可用；但提供RestAPI给出下载功能。
     * 后续改为支持3个波段的颜色修改，其中0-第一个波段，1-第二个波段，2-第三波段。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：List<Color>[]<br/>
     * 必选：否<br/>
     * Rest样例：palettes =red,blue,green<br/>
     * 全部取值范围： [0-255],[0-255],[0-255]<br/>
     * </p>
     * <p>
     * <b>XML属性</b><br/>
     * 节点：Dataset/ImageInfo<br/>
     * 属性：@palettes<br/>
     * 类型：String<br/>
     * 必选：否<br/>
     * </p>
     */
    public List<Color>[] palettes;

    /**
     * 是否是多波段数据。 注意：已经废弃，使用bandCount代替。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：boolean<br/>
     * 必选：否<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/ImageInfo<br/>
     * 属性：@isMultiBand<br/>
     * 类型：boolean<br/>
     * 必选：否<br/>
     * 取值范围：[true， false]<br/>
     * </p>
     */
    @Deprecated
    public boolean isMultiBand;

    /**
     * 波段数。注意：由于原本的影像数据集实际上是存储波段信息，故bandCount，不能计算\修改，否则会没有数据，即bandCount的长度应该和波段值一致。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/ImageInfo<br/>
     * 属性：@bandCount<br/>
     * 类型：int<br/>
     * 必选：否<br/>
     * </p>
     */
    public int bandCount;

    /**
     * 波段名称数组。注意：由于原本的影像数据集实际上是存储波段信息，故bandNames，不能计算\修改，否则会没有数据，即bandNames的长度应该和波段值一致。
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：String[]<br/>
     * 必选：否<br/>
     * Rest样例：–<br/>
     * 全部取值范围：[0-255]<br/>
     * </p>
     * <p>
     * <b>XML属性</b><br/>
     * 节点：Dataset/ImageInfo<br/>
     * 属性：@bandNames<br/>
     * 类型：String[]<br/>
     * 必选：否<br/>
     * </p>
     */
    public String[] bandNames;

    /**
     * 色彩空间。注意：colorSpace属性只读，bandCount值发生变化后，修改延迟有效
     * <p>
     * <b>pojo属性</b><br/>
     * 类型：ColorSpaceType 枚举<br/>
     * 必选：否<br/>
     * Rest样例：colorSpace = GRAY<br/>
     * </p>
     * <p>
     * <b>xml属性</b><br/>
     * 节点：Dataset/ImageInfo<br/>
     * 属性：@colorSpace<br/>
     * 类型：ColorSpaceType 枚举<br/>
     * 必选：否<br/>
     * 默认取值：DEFAULT<br/>
     * </p>
     */
    public ColorSpaceType colorSpace;

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!(other instanceof DatasetImageInfo)) {
            return false;
        }

        DatasetImageInfo rhs = (DatasetImageInfo) other;
        // EqualsBuilder compares the palettes array slot by slot, and each slot through
        // List.equals. Null slots match only null slots.
        return new EqualsBuilder().appendSuper(super.equals(other))
                .append(blockSize, rhs.blockSize).append(height, rhs.height).append(width, rhs.width)
                .append(pixelFormat, rhs.pixelFormat).append(palette, rhs.palette)
                .append(isMultiBand, rhs.isMultiBand).append(palettes, rhs.palettes)
                .append(bandCount, rhs.bandCount).append(bandNames, rhs.bandNames)
                .append(colorSpace, rhs.colorSpace).isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. Covers the same fields as equals,
        // including super.hashCode().
        return new HashCodeBuilder(5, 7)
                .append(super.hashCode())
                .append(blockSize).append(height).append(width)
                .append(pixelFormat).append(palette)
                .append(isMultiBand).append(palettes).append(bandCount)
                .append(bandNames).append(colorSpace).toHashCode();
    }

    @Override
    public DatasetInfo copy() {
        // Delegates to the copy constructor, so every image field and palette is deep-copied.
        return new DatasetImageInfo(this);
    }
}

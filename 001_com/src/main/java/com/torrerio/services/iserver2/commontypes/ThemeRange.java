/*
 * Describes a range thematic map, in which features are styled by the ThemeRangeItem band that
 * their rangeExpression value falls into. The nested ThemeRangeParam carries the parameters for
 * generating default bands: range mode, layer name, range parameter and colour gradient. The outer
 * class holds the items, the expression and an optional parameter set. The copy constructor
 * duplicates the items, the memoryData map and the parameter object, so the copy shares none of
 * them with its source. equals and hashCode combine these with the inherited Theme state, and
 * isHavingValidItems applies the same gap-free band check as the label theme.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 分段专题图类。<br>
 * 分段专题图，根据表达式值或字段值分段设置不同风格的专题图。<br>
 * 
 */
class ThemeRange extends Theme {
    private static final long serialVersionUID = 1L;

    /**
     * Used only to fetch the messages of the IllegalArgumentException thrown when either copy
     * constructor receives null.
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    /**
	 * <p>
     * 分段专题图用户默认参数类。当 SuperMap iServer 用户请求分段专题图时，服务器对分段专题图需要的必要参数进行初始化，
     * 并将相关信息返回。EG.调用分段专题图服务的 MakeDefault 方法。
	 * <p>
     */
    public static class ThemeRangeParam implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 分段模式
         */
        public RangeMode rangeMode = null;

        /**
         * 图层数据集名称
         */
        public String layerName = null;

        /**
         * 分段参数对于分段方法，等距离分段值、平方根分段个数、指数/对数分段个数、标准差值
         */
        public double rangeParameter = -1d;

        /**
         * 色系，包括彩虹色系、红色系、蓝色系等
         */
        public ColorGradientType colorGradientType = null;

        /**
         * 构造函数
         */
        public ThemeRangeParam() {

        }

        /**
         * 拷贝构造函数
         * 
         * @param makeDefaultParam {@link ThemeRangeParam}
         * @throws IllegalArgumentException when makeDefaultParam is null
         */
        public ThemeRangeParam(ThemeRangeParam makeDefaultParam) {
            // Null is rejected first. The four fields are then assigned, so rangeMode and
            // colorGradientType refer to the same instances as in the source, while the string and
            // double are values.
            if (makeDefaultParam == null) {
                throw new IllegalArgumentException(
                        resource.getMessage(IServer2Resource.THEMERANGE_CLASS_THEMERANGEPARAM_CONSTRUCTOR_ARGUMENT_NULL));
            }
            this.rangeMode = makeDefaultParam.rangeMode;
            this.layerName = makeDefaultParam.layerName;
            this.rangeParameter = makeDefaultParam.rangeParameter;
            this.colorGradientType = makeDefaultParam.colorGradientType;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ThemeRangeParam)) {
                return false;
            }

            final ThemeRangeParam right = (ThemeRangeParam) obj;
            // rangeParameter is compared by bit pattern, so two objects that both keep the -1
            // default compare equal on it. Null mode or gradient equals null only.
            return new EqualsBuilder().append(this.layerName, right.layerName)
                    .append(this.rangeParameter, right.rangeParameter)
                    .append(this.rangeMode, right.rangeMode)
                    .append(this.colorGradientType, right.colorGradientType).isEquals();
        }

        @Override
        public int hashCode() {
            HashCodeBuilder br =
                    new HashCodeBuilder(2883, 2885).append(this.rangeParameter).append(this.layerName);
            if (this.rangeMode != null) {
                br.append(this.rangeMode.getName());
            }
            if (this.colorGradientType != null) {
                br.append(this.colorGradientType.getName());
            }

            return br.hashCode();
        }
    }

    /**
     * 分段专题图用户默认参数类，将其设置为 null.
     */
    public ThemeRangeParam makeDefaultParam = null;

    /**
     * 分段专题图的分段设置项。<br>
     * 每个项中都会可以设置其分段方式，对应的风格，标题等信息。<br>
     * 
     * 1.SuperMap iObjects Java 自动分段,该类需要由 makeDefault() 得到，由于需要检索数据源信息，makeDefault 函数效率稍低。
     * makeDefault 设置默认参数及风格，和数据源的极值、实体个数、ID 最小值最大值等信息，分段区间，不包含 ID 最小值。<br>
     * 例如：如果 ID 最小值为 1，分段值为{1，4，5，6，8，15}，那么各分段区间范围为{1,4]，[4,5]，[5,6]，[6,8]，[8,15]。<br>
     * makeDefault 由于需要检索数据源信息，因此第一个分段通常从 ID 为 1。<br>
     * ID 从 1 开始的数据源，在制作分段专题图时为了避免控制项太多，可以减少控制项递交内容。
     * 以上分段区间即为{(1,4]，(4,5]，(5,6]，(6,8]，(8,15]}<br>
     *
     * 2.自定义分段， 在制作专题图前根据自身的数据源的要素 ID 极值决定。
     * 一般分段的第一段从要素 ID 极值的第一个要素的 ID 开始。
     */
    public ThemeRangeItem[] items;

    /**
     * 分段表达式。<br>
     * 根据指定的字段或表达式分段；<br>
     * 例如“SmID/6”。分段时参考的字段或表达式，值可以为：<br>
     * <p>
     * 空值：根据实体的 SmID 来分段（默认）<br>
     * 字段名（支持给定多字段，中间以逗号分隔）：能够用来分段的字段<br>
     * 表达式：支持加(+)、减(-)、乘(*)、除(/)及各种数学函数，所有函数都采用双精度计算。
     * </p>
     */
    public String rangeExpression;

    /**
     * Only the type is set; items, rangeExpression and makeDefaultParam start null.
     */
    public ThemeRange() {
        this.themeType = ThemeType.RANGE;
    }

    /**
     * 拷贝构造函数
     * 
     * @param themeRange {@link ThemeRange}
     * @throws IllegalArgumentException when themeRange is null
     */
    public ThemeRange(ThemeRange themeRange) {
        // A null source is rejected before anything is copied.
        if (themeRange == null) {
            throw new IllegalArgumentException(
                    resource.getMessage(IServer2Resource.THEMERANGE_CONSTRUCTOR_ARGUMENT_NULL));
        }
        // The type is taken only from a RANGE source. This constructor does not call the
        // no-argument one, so otherwise themeType keeps the value it has after Theme's
        // construction.
        if (ThemeType.RANGE.equals(themeRange.themeType)) {
            this.themeType = themeRange.themeType;
        }
        // memoryData is rebuilt as a new HashMap with the same entries, so key changes on either
        // object do not show in the other. A null map stays null.
        if (themeRange.memoryData != null) {
            this.memoryData = new HashMap<String, String>();
            Set<String> s = themeRange.memoryData.keySet();
            Iterator<String> i = s.iterator();
            while (i.hasNext()) {
                String key = i.next();
                String value = themeRange.memoryData.get(key);
                this.memoryData.put(key, value);
            }
        }
        this.rangeExpression = themeRange.rangeExpression;
        // Items are copied one by one at the same indices; null slots stay null, which keeps
        // isHavingValidItems giving the same answer for the copy.
        if (themeRange.items != null) {
            this.items = new ThemeRangeItem[themeRange.items.length];
            for (int i = 0; i < themeRange.items.length; i++) {
                if (themeRange.items[i] != null) {
                    this.items[i] = new ThemeRangeItem(themeRange.items[i]);
                }
            }
        }
        // The parameter set goes through ThemeRangeParam's copy constructor, so changing its
        // fields on the copy leaves the source's unchanged.
        if (themeRange.makeDefaultParam != null) {
            this.makeDefaultParam = new ThemeRangeParam(themeRange.makeDefaultParam);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeRange)) {
            return false;
        }
        final ThemeRange right = (ThemeRange) obj;
        // Theme's equality is folded in first. The items array is compared element by element
        // through ThemeRangeItem.equals, and makeDefaultParam through ThemeRangeParam.equals, with
        // null equal only to null.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.rangeExpression, right.rangeExpression).append(this.items, right.items)
                .append(this.makeDefaultParam, right.makeDefaultParam).isEquals();
    }

    /**
     * <p>
     * 校验专题图分段项中是否均为有效值,即不能为 null, end值是否大于 start 值,每个分段的 end 值是否等于下一个分段的 start <br>
     * 如果上述条件均满足则为有效，否则无效。<br>
     * 
     * 分段的 end 值是否等于下一个分段的 start 值的比较中允许一定的浮点误差（1e-07）
     * <p>
     * 
     * @return boolean 当有效时返回 true，否则返回 false
     */
    public boolean isHavingValidItems() {
        boolean result = true;

        // A null or empty items array is invalid.
        if (this.items != null && this.items.length > 0) {
            if (this.items.length > 1) {
                // The previous band's upper bound. The 0.0 start value is never compared, because
                // the first item only sets it.
                double end = 0.0;
                for (int i = 0; i < this.items.length; i++) {
                    if (this.items[i] != null) {
                        // Each later band must start within 1e-07 of the previous end and have
                        // start below end. Bands [1,4],[4,5],[5,6],[6,8],[8,15] pass. [1,4],[5,6]
                        // fail on the gap between 4 and 5, and [1,4],[4,3] fail because 4 is not
                        // below 3.
                        if (i > 0) {
                            // 上一段的end值是否等于当前分段的start
                            if (Math.abs(this.items[i].start - end) < 1e-07) {
                                // start值不允许大于等于end
                                if (this.items[i].start < this.items[i].end) {
                                    end = this.items[i].end;
                                } else {
                                    // start值大于等于end
                                    result = false;
                                    break;
                                }
                            } else {
                                result = false;
                                break;
                            }
                        } else {
                            // start值不允许大于等于end
                            if (this.items[i].start < this.items[i].end) {
                                // The first band is checked only for start < end before its end
                                // becomes the reference.
                                end = this.items[i].end;
                            } else {
                                result = false;
                                break;
                            }
                        }
                    } else {
                        // A null item anywhere makes the set invalid.
                        result = false;
                        break;
                    }
                }
            } else {
                // 有且只有一个分段，判断是否start值是否大于等于end值，如果大于等于则无效
                if (this.items[0] != null) {
                    // A single band only needs end above start; [2,2] fails.
                    if (this.items[0].end <= this.items[0].start) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Odd seeds, as HashCodeBuilder requires. The Theme hash is mixed in first, then the
        // fields that equals compares, plus themeType.
        return new HashCodeBuilder(2881, 2883)
                .append(super.hashCode()).append(this.rangeExpression).append(this.items)
                .append(this.makeDefaultParam).append(this.themeType).toHashCode();
    }
}

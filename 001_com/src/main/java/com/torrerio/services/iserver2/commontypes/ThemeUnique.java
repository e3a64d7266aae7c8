/*
 * Describes a unique-value thematic map, in which each distinct value of uniqueExpression is
 * matched to a ThemeUniqueItem and its style, with a separate defaultStyle. The nested
 * ThemeUniqueParam carries the layer name and colour gradient for requesting default items. The
 * copy constructor duplicates the items, the memoryData map, the parameter object and the default
 * style. equals and hashCode combine these with the inherited Theme state. isHavingValidItems
 * accepts the items only when there is at least one, none is null, each has a non-null unique
 * value and no value appears twice.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 *
 * 唯一值专题图类。<br>
 * 唯一值专题图是根据表达式的值设置成不同风格的专题图。<br>
 * 
 */
class ThemeUnique extends Theme {
    private static final long serialVersionUID = 1L;

    /**
     * Used only to fetch the messages of the IllegalArgumentException thrown when either copy
     * constructor receives null.
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    /**
	 * <p>
     * 唯一值专题图用户默认参数类。当 SuperMap iServer 用户请求唯一值专题图时，服务器对唯一值专题图需要的必要参数进行初始化，
     * 并将相关信息返回。EG.调用唯一值专题图服务的 MakeDefault 方法。
	 * </p>
     */
    public static class ThemeUniqueParam implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 构造函数
         */
        public ThemeUniqueParam() {}

        /**
         * 拷贝构造函数
         * 
         * @param makeDefaultParam {@link ThemeUniqueParam}
         * @throws IllegalArgumentException when makeDefaultParam is null
         */
        public ThemeUniqueParam(ThemeUniqueParam makeDefaultParam) {
            // Null is rejected before either field is read.
            if (makeDefaultParam == null) {
                throw new IllegalArgumentException(
                        resource.getMessage(IServer2Resource.THEMEUNIQUE_CLASS_THEMEUNIQUEPARAM_CONSTRUCTOR_ARGUMENT_NULL));
            }
            this.layerName = makeDefaultParam.layerName;
            // A null gradient stays null. Otherwise the copy's gradient is obtained by passing the
            // source's value() to ColorGradientType.parse, unlike ThemeRangeParam's copy
            // constructor, which assigns the reference.
            this.colorGradientType = makeDefaultParam.colorGradientType == null ? null
                    : (ColorGradientType) ColorGradientType
                    .parse(ColorGradientType.class, makeDefaultParam.colorGradientType.value());
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ThemeUniqueParam)) {
                return false;
            }

            final ThemeUniqueParam right = (ThemeUniqueParam) obj;
            // Only layerName and colorGradientType are compared. Their default values are an empty
            // layer name and a null gradient.
            return new EqualsBuilder().append(this.layerName, right.layerName)
                    .append(this.colorGradientType, right.colorGradientType).isEquals();
        }

        @Override
        public int hashCode() {
            HashCodeBuilder hashCodeBuilder =
                    new HashCodeBuilder(2873, 2875).append(this.layerName);
            if (this.colorGradientType != null) {
                hashCodeBuilder.append(this.colorGradientType.getName());
            }
            return hashCodeBuilder.hashCode();
        }

        /**
         * 图层数据集名称
         */
        public String layerName = "";

        /**
         * 色系，包括彩虹色系、红色系、蓝色系等
         */
        public ColorGradientType colorGradientType = null;
    }

    /**
     * 唯一值专题图用户默认参数类。
     */
    public ThemeUniqueParam makeDefaultParam;

    /**
     * 唯一值专题图的子项设置。<br>
     * 每个项中都会可以设置其对应的风格，标题等信息。<br>
     */
    public ThemeUniqueItem[] items;

    /**
     * 制作唯一值专题图的字段表达式 <br>
     * 根据指定的字段或表达式分段；SmID/6 时，指定 SmID 是 Geometry 默认 ID。<br>
     * 值可以为：<br>
     * 空值：根据实体的 SmID 分段<br>
     * 字段名：根据字段名分段，支持多字段（用逗号分隔）,传入空值以字段查询 <br>
     * 表达式：传入表达式，如“SmID/6”。数据库查询：如“select sum(smuserid)from point2d group by
     * smuserid order by SMUSERID”
     *
     */
    public String uniqueExpression;

    /**
     * 默认风格 对唯一值字段或字段组合无对应的项时所采用的默认风格。
     */
    public Style defaultStyle;

    /**
     * Only the type is set; items, uniqueExpression, defaultStyle and makeDefaultParam start null.
     */
    public ThemeUnique() {
        this.themeType = ThemeType.UNIQUE;
    }

    /**
     * 拷贝构造函数
     * 
     * @param themeUnique {@link ThemeUnique}
     * @throws IllegalArgumentException when themeUnique is null
     */
    public ThemeUnique(ThemeUnique themeUnique) {
        // A null source is rejected before anything is copied.
        if (themeUnique == null) {
            throw new IllegalArgumentException(
                    resource.getMessage(IServer2Resource.THEMEUNIQUE_CONSTRUCTOR_ARGUMENT_NULL));
        }
        // Items are copied through ThemeUniqueItem's copy constructor at the same indices, and
        // null slots stay null, so validity is preserved in the copy.
        if (themeUnique.items != null) {
            this.items = new ThemeUniqueItem[themeUnique.items.length];
            for (int i = 0; i < themeUnique.items.length; i++) {
                if (themeUnique.items[i] != null) {
                    this.items[i] = new ThemeUniqueItem(themeUnique.items[i]);
                }
            }
        }
        // A fresh HashMap with the same entries, so key changes on the copy do not reach the
        // source. A null map stays null.
        if (themeUnique.memoryData != null) {
            this.memoryData = new HashMap<String, String>();
            Set<String> s = themeUnique.memoryData.keySet();
            Iterator<String> i = s.iterator();
            while (i.hasNext()) {
                String key = i.next();
                String value = themeUnique.memoryData.get(key);
                this.memoryData.put(key, value);
            }
        }
        // The parameter set is copied through its own copy constructor rather than shared.
        if (themeUnique.makeDefaultParam != null) {
            this.makeDefaultParam = new ThemeUniqueParam(themeUnique.makeDefaultParam);
        }
        this.uniqueExpression = themeUnique.uniqueExpression;
        // The type is taken only from a UNIQUE source. This constructor does not call the
        // no-argument one, so otherwise themeType keeps the value it has after Theme's
        // construction.
        if (ThemeType.UNIQUE.equals(themeUnique.themeType)) {
            this.themeType = themeUnique.themeType;
        }
        // defaultStyle is duplicated through the Style copy constructor, so restyling the copy
        // leaves the source alone.
        if (themeUnique.defaultStyle != null) {
            this.defaultStyle = new Style(themeUnique.defaultStyle);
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
        if (!(obj instanceof ThemeUnique)) {
            return false;
        }

        final ThemeUnique right = (ThemeUnique) obj;
        // Theme's equality is folded in first. The items array is compared element by element
        // through ThemeUniqueItem.equals, and makeDefaultParam through ThemeUniqueParam.equals.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.uniqueExpression, right.uniqueExpression)
                .append(this.defaultStyle, right.defaultStyle).append(this.items, right.items)
                .append(this.makeDefaultParam, right.makeDefaultParam).isEquals();
    }

    /**
     * <p>
     * 校验专题图分段项中是否均为有效值,即不能为 null, unique值是否相同，如果相同，则无效。<br>
     * 如果上述条件均满足则为有效，否则无效。<br>
     * 
     * <p>
     * 
     * @return boolean 当有效时返回 true，否则返回 false
     */
    public boolean isHavingValidItems() {
        // Starts as valid; each failing check sets false and ends the scan.
        boolean result = true;

        // A null or empty items array is invalid.
        if (this.items != null && this.items.length > 0) {
            int length = this.items.length;
            // Values already seen are kept in a list, and each new value is checked against all of
            // them, so the work grows with the square of the item count. Values "A","B","a" pass,
            // because String.equals is case-sensitive, while "A","B","A" fail on the third item.
            ArrayList<String> uniqueItems = new ArrayList<String>();
            ThemeUniqueItem themeUniqueItem;
            for (int i = 0; i < length; i++) {
                themeUniqueItem = this.items[i];
                // A null item at any position makes the set invalid.
                if (themeUniqueItem == null) {
                    result = false;
                    break;
                }
                if (themeUniqueItem.unique != null) {
                    for (int i2 = 0; i2 < uniqueItems.size(); i2++) {
                        // The list holds only Strings, so toString returns the stored value itself
                        // and the check is a plain exact string comparison.
                        if (themeUniqueItem.unique.equals(uniqueItems.get(i2).toString())) {
                            result = false;
                            break;
                        }
                    }
                    // A value is recorded only after it has matched none of the earlier ones. A
                    // match has already set result to false, so the outer loop stops as well.
                    if (result) {
                        uniqueItems.add(themeUniqueItem.unique);
                    } else {
                        break;
                    }

                } else {
                    // An item without a unique value cannot be told apart from the others and
                    // makes the set invalid.
                    result = false;
                    break;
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
        return new HashCodeBuilder(2871, 2873).append(super.hashCode())
                .append(this.uniqueExpression).append(this.defaultStyle).append(this.items)
                .append(this.makeDefaultParam).append(this.themeType).toHashCode();
    }
}

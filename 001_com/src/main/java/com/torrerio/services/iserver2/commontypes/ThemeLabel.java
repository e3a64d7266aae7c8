/*
 * Describes a label thematic map: which features get labels (rangeExpression), what text they show
 * (labelExpression), how the text is styled, either with one uniformStyle or per value band
 * through ThemeLabelItem entries, and how labels are placed, repeated, truncated and kept apart.
 * The no-argument constructor fills in the defaults. The copy constructor builds a copy whose
 * styles, items and memoryData map are new instances. equals and hashCode cover the label fields
 * together with the inherited Theme state. isHavingValidItems checks that the items form a
 * gap-free chain of bands whose bounds strictly increase.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 标签专题图对象<br>
 * 标签专题图，根据表达式值或字段值分段设置不同文本类型的标签图层 。
 */
class ThemeLabel extends Theme {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by all instances and used here only to look up the message text of the
     * IllegalArgumentException that the copy constructor throws for a null source.
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    /**
     * 数据集矢量对象转点时字段抽希符，默认精度
     */
    public int numericPrecision = 5;

    /**
     * 是否禁用标签碰撞（默认false）
     */
    public boolean offsetFixed = false;

    /**
     * 标签范围专题图项 <br>
     * 标签专题图项用于指定标签范围、专题图项是否可见、标题以及风格。如果仅有一项值，则图层只显示这一分段的标注风格。
     * 例如：可以设置大于 100 并且小于 1000 的美元的 random(10) 属性的红色标注样式。
     */
    public ThemeLabelItem[] items;

    /**
     * 标题背景风格 <br>
     * 带字幕背景的专题图的背景对象
     */
    public Style backStyle;

    /**
     * 标签背景形状<br>
     * 标注背景形状。包括无背景、矩形背景、圆角矩形背景、椭圆形背景、三角形背景等。
     */
    public LabelBackShape labelBackShape;

    /**
     * 超长标注文本的处理方式 <br>
     * 如果所制作的标注专题图的文本字符长度远长于其它要素（或很明显超出一定界限），那么这种文本就可能不在 专题图值的范围内。<br>
     *
     * 例如：当最大标注文本长度为 512 时，标注却长达 5120 个字符。<br>
     *
     * 超长标注的处理方式有舍去和截取两种，其中：舍去是指直接取消超长标注的制作；截取指标注文本只取规定长度内的字符。
     */
    public OverLengthLabelMode overLengthLabelMode;

    /**
     * 是否启用标签逐个显示的效果 <br>
     * 启用后，系统在显示对象的标签时，首先判断当前对象的标签是否发生压盖，如果不压盖则显示对象的标签，否则转至下一个对象，判断是否压盖，直到无压盖为止。<br>
     * 这样做的目的是尽量显示先来地图对象的标签，不损伤其外貌。 一般情况下地图上的对象是按照一个区域的编号顺序进行排列，这也正好满足了老的城市地理信息规范的规定。
     */
    public boolean isFlowEnabled;

    /**
     * 是否沿矢量对象绘制标签<br>
     * 是否沿矢量对象绘制标签。如果沿矢量对象绘制标签，则忽略标注文本风格的旋转角度。
     */
    public boolean isAlongLine;

    /**
     * 图层旋转角度是否固定。当 alongLine 为 false 时有效，即标签不沿矢量对象绘制。<br>
     * 默认情况下，地图上任一地图对象设置完标签文本风格的字体呈水平状态，<br>
     * 如果要制作倾斜风格的字体的地图，一种办法是在风格中将字体角度旋转一定的角度，另一种是使用该属性。<br>
     * 并且如果该字段为 true 的话，就会按照沿着矢量地物的方向制作标签，而忽略文本风格中字体角度的设置。<br>
     * 值为 true 将倾斜标注，或字体角度固定。<br>
     * 倾斜标注效果会使标注与实体的方向相适应，但无论实体方向如何，一个标注图层标注的旋转角度都是固定的；<br>
     * 至于另一个角度固定的效果是无论实体的方向如何，每一个实体标注自身的旋转角度都将改变，以适应实体的方向。由此可看出该属性两种效果的区别。
     */
    public boolean isAngleFixed;

    /**
     * 是否避免碰撞<br>
     * 是否避免标注文本互相压盖。<br>
     * 该字段值为 true 时，标注文本将会在可以承受碰撞容差的范围内相互让开，保持一定的距离，这样可以使本来发生碰撞的文本之间保持适当的距离，看起来效果更好。
     */
    public boolean isOverlapAvoided;

    /**
     * 是否标签重复(默认为 false)<br>
     * 在一条线上是否显示多个标注文本。指定沿着地物要素渲染文本的时参考系统为地图换算的实际距离还是图上距离。
     */
    public boolean isLabelRepeated;

    /**
     * 标签重复指定的间隔距离，开启标签重复时标签之间的文本之间的间隔<br>
     * 指定在线对象上标注文本重复的间隔距离。<br>
     * 该字段只有当 labelRepeat 字段为 true 时有效。
     */
    public double labelRepeatInterval;

    /**
     * 标注背景语义符号或标注背景矢量字体符号的 x 偏移量。<br>
     * 标签背景符号相对于标签文本的 x 轴偏移量。<br>
     * offsetX 是叠加在标注背景形状上的语义符号或矢量符号的偏移量。<br>
     * 如果标注背景形状为注记特殊图形样式，并同时设定了 offsetX 不为空，则程序不会在本字段上叠加符号。
     */
    public String offsetX;

    /**
     * 标注背景语义符号或标注背景矢量字体符号的 y 偏移量。<br>
     * 含义解释同 offsetX 字段。
     */
    public String offsetY;

    /**
     * 最大标注文本长度 <br>
     * 最大标注文本长度，默认为 256，一般状态下不需要修改该字段。
     */
    public int maxLabelLength;

    /**
     * 标签引导线风格。<br>
     * 包括引导线的颜色、方向、层叠方式、填充样式等。
     */
    public Style leaderLineStyle;

    /**
     * 是否绘制标签引导线 <br>
     * 标签引导线在数据量较大时在线段比较密集的区域，标签避让的效果很明显。
     */
    public boolean isLeaderLineDisplayed;

    /**
     * 标注范围表达式 <br>
     * 通过标注范围表达式来控制部分实体的标注是否需要被显示；<br>
     * 只有在给定该字段的情况下，标注才会被显示。<br>
     *
     * 例如：“Population > 5000 and GDP > 10000000 ” 满足这两个条件的居民点和城市将会被标注。
     */
    public String rangeExpression;

    /**
     * 标注文本表达式 <br>
     * 设置标签的文字表达式。<br>
     *
     * 例如：设置城市图层标签表达式为“[NAME]”; 设置国界层标签表达式为“<SmCOUNTRY>”。字段按照 SuperMap 表达式的语法书写时，应该用"[]"引起来，客户端按照表达式的语法传入表达式，例如：“[NAME]”,或“<SmCOUNTRY>”。
     *
     * 专题图名称表达式目前支持四则运算，组合表达式可通过中括号内部设置“[NAME]+[CODE]”。运算字段需都为数字字段。
     */
    public String labelExpression;

    /**
     * 所有标签的统一风格
     */
    public TextStyle uniformStyle;

    /**
     * Sets the LABEL type, no back shape, OMIT for over-long text and a 256-character maximum. The
     * copy constructor does not chain to this one, so a copy takes each of these values from its
     * source instead.
     */
    public ThemeLabel() {
        this.themeType = ThemeType.LABEL;
        // 初始化默认标签背景形状为无
        this.labelBackShape = LabelBackShape.NONE;
        // 默认超长标签时移除
        this.overLengthLabelMode = OverLengthLabelMode.OMIT;
        // 默认的最大标注文本长度为256
        this.maxLabelLength = 256;
    }

    /**
     * 拷贝构造函数
     * 
     * @param themeLabel 已有的标签专题图对象
     */
    public ThemeLabel(ThemeLabel themeLabel) {
        // A null source is rejected before any field is touched, with the message fetched by key
        // through resource.
        if (themeLabel == null) {
            throw new IllegalArgumentException(
                    resource.getMessage(IServer2Resource.THEMELABEL_CONSTRUCTOR_ARGUMENT_NULL));
        }
        // Nested styles are rebuilt through their copy constructors so that editing the copy's
        // backStyle, leaderLineStyle or uniformStyle leaves the source unchanged. A null style
        // stays null.
        if (themeLabel.backStyle != null) {
            this.backStyle = new Style(themeLabel.backStyle);
        }
        // memoryData gets a fresh HashMap filled entry by entry, so adding or removing keys on the
        // copy does not change the source's map. A null map stays null rather than becoming an
        // empty one.
        if (themeLabel.memoryData != null) {
            this.memoryData = new HashMap<String, String>();
            Set<String> s = themeLabel.memoryData.keySet();
            Iterator<String> i = s.iterator();
            while (i.hasNext()) {
                String key = i.next();
                String value = themeLabel.memoryData.get(key);
                this.memoryData.put(key, value);
            }
        }
        // The array is reallocated at the same length and each non-null item is copied through
        // ThemeLabelItem's copy constructor. Null slots stay null at the same index, so a copy of
        // an array with gaps fails isHavingValidItems just as its source does.
        if (themeLabel.items != null) {
            this.items = new ThemeLabelItem[themeLabel.items.length];
            for (int i = 0; i < themeLabel.items.length; i++) {
                if (themeLabel.items[i] != null) {
                    this.items[i] = new ThemeLabelItem(themeLabel.items[i]);
                }
            }
        }
        if (themeLabel.leaderLineStyle != null) {
            this.leaderLineStyle = new Style(themeLabel.leaderLineStyle);
        }
        if (themeLabel.uniformStyle != null) {
            this.uniformStyle = new TextStyle(themeLabel.uniformStyle);
        }

        // The remaining fields are assigned directly. Only the style objects, the items and the
        // map above are duplicated.
        this.isAlongLine = themeLabel.isAlongLine;
        this.isAngleFixed = themeLabel.isAngleFixed;
        this.isFlowEnabled = themeLabel.isFlowEnabled;
        this.isLabelRepeated = themeLabel.isLabelRepeated;
        this.isLeaderLineDisplayed = themeLabel.isLeaderLineDisplayed;
        this.isOverlapAvoided = themeLabel.isOverlapAvoided;
        this.labelExpression = themeLabel.labelExpression;
        this.labelRepeatInterval = themeLabel.labelRepeatInterval;
        this.offsetX = themeLabel.offsetX;
        this.offsetY = themeLabel.offsetY;
        this.maxLabelLength = themeLabel.maxLabelLength;
        this.rangeExpression = themeLabel.rangeExpression;
        this.labelBackShape = themeLabel.labelBackShape;
        this.overLengthLabelMode = themeLabel.overLengthLabelMode;
        // The type is taken only when the source really is a LABEL theme. Because this constructor
        // does not call the no-argument one, themeType otherwise keeps the value it has after
        // Theme's construction.
        if (ThemeType.LABEL.equals(themeLabel.themeType)) {
            this.themeType = themeLabel.themeType;
        }
        this.numericPrecision = themeLabel.numericPrecision;
        this.offsetFixed = themeLabel.offsetFixed;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeLabel)) {
            return false;
        }

        final ThemeLabel right = (ThemeLabel) obj;
        // appendSuper folds in Theme's own equality first, then each label field. EqualsBuilder
        // compares the items arrays element by element through ThemeLabelItem.equals, and compares
        // doubles such as labelRepeatInterval by bit pattern, so two NaN values count as equal
        // while 0.0 and -0.0 do not.
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(this.items, right.items)
                .append(this.backStyle, right.backStyle)
                .append(this.labelBackShape, right.labelBackShape)
                .append(this.overLengthLabelMode, right.overLengthLabelMode)
                .append(this.isFlowEnabled, right.isFlowEnabled)
                .append(this.isAlongLine, right.isAlongLine)
                .append(this.isAngleFixed, right.isAngleFixed)
                .append(this.isOverlapAvoided, right.isOverlapAvoided)
                .append(this.isLabelRepeated, right.isLabelRepeated)
                .append(this.labelRepeatInterval, right.labelRepeatInterval)
                .append(this.offsetX, right.offsetX).append(this.offsetY, right.offsetY)
                .append(this.maxLabelLength, right.maxLabelLength)
                .append(this.leaderLineStyle, right.leaderLineStyle)
                .append(this.isLeaderLineDisplayed, right.isLeaderLineDisplayed)
                .append(this.rangeExpression, right.rangeExpression)
                .append(this.labelExpression, right.labelExpression)
                .append(this.uniformStyle, right.uniformStyle)
                .append(this.numericPrecision, right.numericPrecision)
                .append(this.offsetFixed, right.offsetFixed).append(this.themeType, right.themeType)
                .isEquals();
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
        // Starts as valid; each failing check sets false and ends the scan at once.
        boolean result = true;

        // A null or zero-length items array is invalid, so a theme with no bands never passes.
        if (this.items != null && this.items.length > 0) {
            if (this.items.length > 1) {
                // Holds the previous band's upper bound. Its initial 0.0 is never compared,
                // because the first item (i == 0) only sets it.
                double end = 0.0;
                for (int i = 0; i < this.items.length; i++) {
                    if (this.items[i] != null) {
                        // From the second item on, each start must lie within 1e-07 of the
                        // previous end and must itself be below its own end. Bands [0,10],[10,25]
                        // pass. [0,10],[10.00000005,25] also pass, since the gap of 5e-8 is under
                        // the tolerance. [0,10],[12,25] fail on the gap, and [0,10],[10,10] fail
                        // because start is not below end.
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
                                // The first band has no predecessor, so only its own start < end
                                // is checked before its end becomes the reference for the next
                                // band.
                                end = this.items[i].end;
                            } else {
                                result = false;
                                break;
                            }
                        }
                    } else {
                        // A null entry at any position makes the whole set invalid, even if the
                        // bands around it would join up.
                        result = false;
                        break;
                    }
                }
            } else {
                // 有且只有一个分段，判断是否start值是否大于等于end值，如果大于等于则无效
                if (this.items[0] != null) {
                    // A lone band has no neighbour to join, so it only needs end above start:
                    // [3,5] passes, while [5,3] and [5,5] fail.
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
        // Both seeds are odd, as HashCodeBuilder requires. The inherited Theme hash is mixed in
        // first, so a difference in Theme state also changes this hash.
        HashCodeBuilder hashCodeBuilder =
                new HashCodeBuilder(2851, 2853).append(super.hashCode()) // super.hashCode()
                .append(this.items).append(this.offsetY).append(this.backStyle)
                .append(this.labelBackShape).append(this.isFlowEnabled).append(this.isAlongLine)
                .append(this.isAngleFixed).append(this.isOverlapAvoided)
                .append(this.isLabelRepeated).append(this.labelRepeatInterval)
                .append(this.offsetX).append(this.offsetY).append(this.maxLabelLength)
                .append(this.isLeaderLineDisplayed).append(this.rangeExpression)
                .append(this.labelExpression).append(this.numericPrecision)
                .append(this.offsetFixed).append(this.leaderLineStyle).append(this.uniformStyle)
                .append(this.themeType);
        // overLengthLabelMode contributes through its name, and only when set. Objects that are
        // equal under equals share the same mode and so still get the same hash.
        if (this.overLengthLabelMode != null) {
            hashCodeBuilder.append(this.overLengthLabelMode.getName());
        }
        return hashCodeBuilder.toHashCode();
    }
}

/*
 * Holds the parameters of a statistic-graph theme: an array of ThemeGraphItem entries, the graph
 * type, size and angle values, offsets, leader-line, axes and text settings, and an int array of
 * memory keys. The copy constructor builds new item, style, colour and text-style objects through
 * their copy constructors, copies the memory keys element by element and gives the copy its own
 * memoryData map. isHavingValidItems scans the items for one that has an expression or memory
 * values together with a uniform style. equals and hashCode use the same fields, and hashCode adds
 * the three enum fields through their names.
 */
package com.torrerio.services.components.commontypes;

import java.util.HashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>统计专题图参数类</p>
 * <p>
 * 该类提供设置统计专题图参数，如设置统计专题图表项、设置专题图表项风格值、设置统计专题图表类型、统计专题图与基准点的水平和垂直偏移等。
 * </p>
 *
 */
public class ThemeGraph extends Theme {
    /**
     * Java serialization checks this value against the stream; changing it makes streams written
     * earlier unreadable.
     */
    private static final long serialVersionUID = 2264718441393879692L;

    /**
     * 专题图表项列表
     */
    public ThemeGraphItem[] items;

    /**
     * 水平偏移
     */
    public String offsetX;

    /**
     * 垂直偏移
     */
    public String offsetY;

    /**
     * 柱状图表项的宽度
     */
    public double barWidth;

    /**
     * 扇形统计类的起始角度
     */
    public double startAngle;

    /**
     * 玫瑰图扇形的角度
     */
    public double roseAngle;

    /**
     * 流渲染标记
     */
    public boolean flowEnabled;

    /**
     * 前导线风格
     */
    public Style leaderLineStyle;

    /**
     * 是否显示前导线
     */
    public boolean leaderLineDisplayed;

    /**
     * 是否显示负值
     */
    public boolean negativeDisplayed;

    /**
     * 坐标轴颜色
     */
    public Color axesColor;

    /**
     * 坐标轴是否显示
     */
    public boolean axesDisplayed;

    /**
     * 坐标轴文本风格
     */
    public TextStyle axesTextStyle;

    /**
     * 坐标轴文字是否显示
     */
    public boolean axesTextDisplayed;

    /**
     * 坐标轴网格是否显示
     */
    public boolean axesGridDisplayed;


    /**
     * 是否避免统计图之间的压盖
     */
    public boolean overlapAvoided;

    /**
     * 图表文本风格
     */
    public TextStyle graphTextStyle;

    /**
     * 图表文本格式
     */
    public GraphTextFormat graphTextFormat;

    /**
     * 坐标轴文本显示模式
     */
    public GraphAxesTextDisplayMode graphAxesTextDisplayMode;

    /**
     * 图表文本是否显示
     */
    public boolean graphTextDisplayed;

    /**
     * 专题统计图中统计图的最小值
     */
    public double minGraphSize;

    /**
     * 专题统计图中统计图的最大值
     */
    public double maxGraphSize;

    /**
     * 统计图大小是否固定
     */
    public boolean graphSizeFixed;

    /**
     * 分级模式
     */
    public GraduatedMode graduatedMode;

    /**
     * 内存键数组
     */
    public int[] memoryKeys;

    /**
     * 偏移量是否固定
     */
    public boolean offsetFixed;

    /**
     * 统计图类型
     */
    public ThemeGraphType graphType;

    /**
     * <p>构造函数，构造统计专题图参数类对象</p>
     */
    public ThemeGraph() {
        // Only the type is set here; items starts null, so isHavingValidItems returns false until
        // items is filled.
        this.type = ThemeType.GRAPH;
    }

    /**
     * <p>复制构造函数</p>
     * @param themeGraph 被复制的用于构造对象的参数
     */
    public ThemeGraph(ThemeGraph themeGraph) {
        // Theme's copy constructor sets the inherited fields first; the subclass fields are then
        // copied one by one.
        super(themeGraph);

        // The type is copied only when the source type is GRAPH; otherwise this.type keeps what
        // the Theme copy constructor set.
        if (ThemeType.GRAPH.equals(themeGraph.type)) {
            this.type = themeGraph.type;
        }

        // The colour and both text styles get new objects through their copy constructors when
        // non-null, and null ones stay null.
        if (themeGraph.axesColor != null) {
            this.axesColor = new Color(themeGraph.axesColor);
        }

        this.axesDisplayed = themeGraph.axesDisplayed;
        this.axesGridDisplayed = themeGraph.axesGridDisplayed;
        this.axesTextDisplayed = themeGraph.axesTextDisplayed;

        if (themeGraph.axesTextStyle != null) {
            this.axesTextStyle = new TextStyle(themeGraph.axesTextStyle);
        }

        this.barWidth = themeGraph.barWidth;
        this.flowEnabled = themeGraph.flowEnabled;
        // graduatedMode, graphTextFormat and graphType have name() called on them in hashCode, so
        // they are enums and are shared by reference.
        this.graduatedMode = themeGraph.graduatedMode;
        this.graphAxesTextDisplayMode = themeGraph.graphAxesTextDisplayMode;
        this.graphSizeFixed = themeGraph.graphSizeFixed;
        this.graphTextDisplayed = themeGraph.graphTextDisplayed;
        this.graphTextFormat = themeGraph.graphTextFormat;

        if (themeGraph.graphTextStyle != null) {
            this.graphTextStyle = new TextStyle(themeGraph.graphTextStyle);
        }

        this.graphType = themeGraph.graphType;

        // The new array has the source's length. A null slot stays null and each non-null item is
        // rebuilt by the ThemeGraphItem copy constructor, so null gaps keep their positions, which
        // matters to isHavingValidItems.
        if (themeGraph.items != null) {
            this.items = new ThemeGraphItem[themeGraph.items.length];
            for (int i = 0; i < this.items.length; i++) {
                if (themeGraph.items[i] != null) {
                    this.items[i] = new ThemeGraphItem(themeGraph.items[i]);
                }
            }
        }

        this.leaderLineDisplayed = themeGraph.leaderLineDisplayed;

        // A non-null leader-line style is rebuilt through the Style copy constructor; a null one
        // stays null.
        if (themeGraph.leaderLineStyle != null) {
            this.leaderLineStyle = new Style(themeGraph.leaderLineStyle);
        }

        this.maxGraphSize = themeGraph.maxGraphSize;

        // memoryKeys holds ints, so copying each element gives a separate array of the same
        // length; a null array stays null.
        if (themeGraph.memoryKeys != null) {
            this.memoryKeys = new int[themeGraph.memoryKeys.length];
            for (int i = 0; i < this.memoryKeys.length; i++) {
                this.memoryKeys[i] = themeGraph.memoryKeys[i];
            }
        }

        this.minGraphSize = themeGraph.minGraphSize;
        this.negativeDisplayed = themeGraph.negativeDisplayed;
        this.offsetFixed = themeGraph.offsetFixed;
        this.offsetX = themeGraph.offsetX;
        this.offsetY = themeGraph.offsetY;
        this.overlapAvoided = themeGraph.overlapAvoided;
        this.roseAngle = themeGraph.roseAngle;
        this.startAngle = themeGraph.startAngle;

        // A null source map stays null; otherwise a new HashMap receives the entries, so later
        // puts on one map do not reach the other.
        if (themeGraph.memoryData == null) {
            this.memoryData = null;
        } else {
            this.memoryData = new HashMap<>();
            this.memoryData.putAll(themeGraph.memoryData);
        }
    }

    /**
     * 判断当前统计专题图专题项是否有效。
     *
     */
    public boolean isHavingValidItems() {
        // Returns true as soon as one item has a non-empty graphExpression or a non-empty
        // memoryDoubleValues array together with a non-null uniformStyle; a null or empty items
        // array gives false.
        boolean valid = false;

        if (this.items != null) {
            int length = this.items.length;
            for (int i = 0; i < length; i++) {
                ThemeGraphItem item = this.items[i];
                // The scan ends at the first null slot, so items after it are never checked: for
                // [valid, null] the result is true, but for [null, valid] it is false.
                if (item == null) {
                    break;
                }

                // Example: an item with an empty graphExpression, a one-element memoryDoubleValues
                // array and a uniform style passes; the same item with a null uniformStyle does
                // not.
                if (((item.graphExpression != null && item.graphExpression.length() > 0) || (item.memoryDoubleValues != null && item.memoryDoubleValues.length > 0)) &&
                        item.uniformStyle != null) {
                    valid = true;
                    break;
                }
            }
        }

        return valid;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // Because of instanceof, an instance of a subclass of ThemeGraph can compare equal when
        // all compared fields match.
        if (!(obj instanceof ThemeGraph)) {
            return false;
        }

        ThemeGraph other = (ThemeGraph) obj;
        // EqualsBuilder compares the items and memoryKeys arrays element by element, so separately
        // built arrays with equal contents match; doubles follow the doubleToLongBits rule.
        return new EqualsBuilder().appendSuper(super.equals(obj))
            .append(this.items, other.items)
            .append(this.offsetX, other.offsetX)
            .append(this.offsetY, other.offsetY)
            .append(this.graphType, other.graphType)
            .append(this.barWidth, other.barWidth)
            .append(this.startAngle, other.startAngle)
            .append(this.roseAngle, other.roseAngle)
            .append(this.flowEnabled, other.flowEnabled)
            .append(this.leaderLineStyle, other.leaderLineStyle)
            .append(this.leaderLineDisplayed, other.leaderLineDisplayed)
            .append(this.negativeDisplayed, other.negativeDisplayed)
            .append(this.axesColor, other.axesColor)
            .append(this.axesDisplayed, other.axesDisplayed)
            .append(this.axesTextStyle, other.axesTextStyle)
            .append(this.axesTextDisplayed, other.axesTextDisplayed)
            .append(this.axesGridDisplayed, other.axesGridDisplayed)
            .append(this.graphTextStyle, other.graphTextStyle)
            .append(this.graphTextFormat, other.graphTextFormat)
            .append(this.graphTextDisplayed, other.graphTextDisplayed)
            .append(this.minGraphSize, other.minGraphSize)
            .append(this.maxGraphSize, other.maxGraphSize)
            .append(this.graphSizeFixed, other.graphSizeFixed)
            .append(this.graduatedMode, other.graduatedMode)
            .append(this.memoryKeys, other.memoryKeys)
            .append(this.offsetFixed, other.offsetFixed)
            .append(this.overlapAvoided, other.overlapAvoided)
            .append(this.graphAxesTextDisplayMode, other.graphAxesTextDisplayMode)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // 215 and 217 are the odd constants HashCodeBuilder requires; arrays are hashed by their
        // elements, in line with the element-wise comparison in equals.
        HashCodeBuilder builder = new HashCodeBuilder(215, 217)
            .append(super.hashCode())
            .append(this.items)
            .append(this.offsetX)
            .append(this.offsetY)
            .append(this.barWidth)
            .append(this.startAngle)
            .append(this.roseAngle)
            .append(this.flowEnabled)
            .append(this.leaderLineStyle)
            .append(this.leaderLineDisplayed)
            .append(this.negativeDisplayed)
            .append(this.axesColor)
            .append(this.axesDisplayed)
            .append(this.axesTextStyle)
            .append(this.axesTextDisplayed)
            .append(this.axesGridDisplayed)
            .append(this.graphTextStyle)
            .append(this.graphTextDisplayed)
            .append(this.minGraphSize)
            .append(this.maxGraphSize)
            .append(this.graphSizeFixed)
            .append(this.memoryKeys)
            .append(this.offsetFixed)
            .append(this.overlapAvoided)
            .append(this.graphAxesTextDisplayMode);
        // The three enum fields go in through name() and only when non-null, so this part does not
        // rest on the identity-based Enum.hashCode and stays consistent with equals.
        if (this.graduatedMode != null) {
            builder.append(this.graduatedMode.name());
        }
        if (this.graphTextFormat != null) {
            builder.append(this.graphTextFormat.name());
        }
        if (this.graphType != null) {
            builder.append(this.graphType.name());
        }

        return builder.toHashCode();
    }

    @Override
    public Theme copy() {
        // Returns a new ThemeGraph built by the copy constructor, typed as Theme.
        return new ThemeGraph(this);
    }
}

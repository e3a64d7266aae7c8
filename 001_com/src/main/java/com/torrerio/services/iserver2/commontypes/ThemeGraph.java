/*
 * Holds the settings for a statistical graph theme. These are an array of ThemeGraphItem entries,
 * chart layout (graph type, bar width, start and rose angles, minimum and maximum size), axis and
 * text styling, leader-line and negative-value options, a graduated mode and memoryKeys. The
 * no-argument constructor tags the object with the GRAPH theme type. The copy constructor rebuilds
 * the nested Style, Color and TextStyle objects and the memoryData map, while the items array and
 * memoryKeys still point at the source's objects. isHavingValidItems reports whether at least one
 * item has a value expression plus either a usable range setting or a uniform style.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 统计专题图。
 */
class ThemeGraph extends Theme {

	private static final long serialVersionUID = 1L;
	/**
	 * Localized message lookup shared by all instances, used for the null-argument exception in
	 * the copy constructor.
	 */
	private static ResourceManager resource = new ResourceManager("resource/IServer2");
	/**
	 * 子项集合
	 */
	public ThemeGraphItem[] items;
	/**
	 * X 偏移量
	 */
	public String offsetX;
	/**
	 * Y 偏移量
	 */
	public String offsetY;
	/**
	 * 统计专题图种类
	 */
	public GraphType graphType;
	/**
	 * 统计图条形图条宽度
	 */
	public double barWidth;
	/**
	 * 统计图饼图初始角度
	 */
	public double startAngle;
	/**
	 * 统计图玫瑰图起始角度
	 */
	public double roseAngle;
	/**
	 * 是否启用了流向关系
	 */
	public boolean isFlowEnabled;
	/**
	 * 引导线风格
	 */
	public Style leaderLineStyle;
	/**
	 * 正负情况下是否显示指示线
	 */
	public boolean isLeaderLineDisplayed;
	/**
	 * 负情况下是否显示统计图
	 */
	public boolean isNegativeDisplayed;
	/**
	 * 坐标轴颜色
	 */
	public Color axesColor;
	/**
	 * 坐标系的坐标轴是否显示
	 */
	public boolean isAxesDisplayed;
	/**
	 * 坐标系的坐标值文本风格
	 */
	public TextStyle axesTextStyle;
	/**
	 * 是否显示坐标值
	 */
	public boolean isAxesTextDisplayed;
	/**
	 * 是否显示坐标网格
	 */
	public boolean isAxesGridDisplayed;
	/**
	 * 统计图文本显示风格
	 */
	public TextStyle graphTextStyle;
	/**
	 * 文本显示格式
	 */
	public GraphTextFormat graphTextFormat;
	/**
	 * 是否显示统计文本信息
	 */
	public boolean isGraphTextDisplayed;
	/**
	 * 统计图最小尺寸
	 */
	public double minGraphSize;
	/**
	 * 统计图最大尺寸
	 */
	public double maxGraphSize;
	/**
	 * 是否按固定尺寸统计
	 */
	public boolean isGraphSizeFixed;
	/**
	 * 统计专题图分级方式
	 */
	public GraduatedMode graduatedMode;
	/**
	 * memoryDoubleValues 的 key 值
	 */
	public int[] memoryKeys;
	
	/**
	 * <p>
	 * ThemeGraph 的构造方法。
	 * </p>
     */
	public ThemeGraph() {
		super();
		this.themeType = ThemeType.GRAPH;
	}

	/**
	 * <p>
	 * ThemeGraph 拷贝构造函数。
	 * </p>
	 * 
	 * @param themeGraph
	 * @throws IllegalArgumentException
     */
	public ThemeGraph(ThemeGraph themeGraph) {
		// super() rather than this() is called, so themeType is not preset here; the check at the
		// end copies it only when the source is of type GRAPH.
		super();
		if (themeGraph == null) {
			throw new IllegalArgumentException(resource.getMessage(IServer2Resource.THEMEGRAPH_CONSTRUCTOR_ARGUMENT_NULL));
		}

		// A new array is created, but System.arraycopy copies element references, so the copy and
		// the source share the same ThemeGraphItem objects. A null source array leaves items null.
		if (themeGraph.items != null) {
			int length = themeGraph.items.length;
			ThemeGraphItem[] items = new ThemeGraphItem[length];
			System.arraycopy(themeGraph.items, 0, items, 0, length);
			this.items = items;
		}

		this.offsetX = themeGraph.offsetX;
		this.offsetY = themeGraph.offsetY;
		this.graphType = themeGraph.graphType;
		this.barWidth = themeGraph.barWidth;
		this.startAngle = themeGraph.startAngle;
		this.roseAngle = themeGraph.roseAngle;
		this.isFlowEnabled = themeGraph.isFlowEnabled;
		this.isLeaderLineDisplayed = themeGraph.isLeaderLineDisplayed;
		this.isNegativeDisplayed = themeGraph.isNegativeDisplayed;
		this.isAxesDisplayed = themeGraph.isAxesDisplayed;
		this.isAxesTextDisplayed = themeGraph.isAxesTextDisplayed;
		this.isAxesGridDisplayed = themeGraph.isAxesGridDisplayed;
		this.graphTextFormat = themeGraph.graphTextFormat;
		this.isGraphTextDisplayed = themeGraph.isGraphTextDisplayed;
		this.minGraphSize = themeGraph.minGraphSize;
		this.maxGraphSize = themeGraph.maxGraphSize;
		this.graduatedMode = themeGraph.graduatedMode;
		this.isGraphSizeFixed = themeGraph.isGraphSizeFixed;
		// memoryKeys is assigned by reference, so both themes point at the same int array.
		this.memoryKeys=themeGraph.memoryKeys;
		
		if(themeGraph.leaderLineStyle != null){
			this.leaderLineStyle = new Style(themeGraph.leaderLineStyle);
		}
		// memoryData is rebuilt as a new HashMap holding the same String keys and values; a null
		// source map leaves this field as Theme's constructor set it.
		if (themeGraph.memoryData != null) {
			this.memoryData = new HashMap<String, String>();
			Iterator<String> iterator = themeGraph.memoryData.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = themeGraph.memoryData.get(key);
				this.memoryData.put(key, value);
			}
		}
		// 坐标轴风格的颜色
		if (themeGraph.axesColor != null) {
			this.axesColor = new Color(themeGraph.axesColor);
		}
		// 坐标轴风格的文本风格
		if (themeGraph.axesTextStyle != null) {
			this.axesTextStyle = new TextStyle(themeGraph.axesTextStyle);
		}
		//文本的风格
		if(themeGraph.graphTextStyle != null) {
			this.graphTextStyle = new TextStyle(themeGraph.graphTextStyle);			
		}
		// 专题图类型					
		if(ThemeType.GRAPH.equals(themeGraph.themeType)) {
			this.themeType = themeGraph.themeType;	
		}
	}
	
	/**
	 * 检查子项集合中是否存在有效子项。
	 * <p>
	 * 子项的值表达式不为 null 且不为空，并且其分段设置有效且分段表达式不为空，
	 * 或者没有分段设置但设置了单一风格时，该子项视为有效。
	 * <p>
	 * @return 
     * <ul>
     * <li>true:表示至少存在一个有效子项。</li>
     * <li>false:表示子项集合为 null，或者没有有效子项。</li>
     * </ul>
	 */
	public boolean isHavingValidItems() {
		// Becomes true at the first item that passes, and the loop then breaks. Null items and
		// items whose graphExpression is null or empty are skipped. A null items array returns
		// false.
		boolean returnValue=false;
		if (items != null) {
			int length = items.length;
			for (int i = 0; i < length; i++) {
				ThemeGraphItem tgi = items[i];
				if (tgi != null && tgi.graphExpression != null && tgi.graphExpression.length() > 0) {
					ThemeRange tti = tgi.rangeSetting;
					// When an item has a rangeSetting, only that path is tried. The range must
					// report valid items of its own and have a non-empty rangeExpression. A
					// failing rangeSetting does not fall back to uniformStyle. Example: expression
					// "a", a rangeSetting with an empty rangeExpression and a uniformStyle set
					// does not count.
					if (tti != null) {
						if (tti.isHavingValidItems()) {
							if (tti.rangeExpression != null
									&& tti.rangeExpression.length() > 0) {
								returnValue=true;
								break;
							}
						}
					} else if (tgi.uniformStyle != null) {
						// With no rangeSetting, a non-null uniformStyle is enough for the item to
						// count.
						returnValue=true;
						break;
					}
				}
			}
		}

		return returnValue;
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (!(obj instanceof ThemeGraph)) {
			return false;
		}
		ThemeGraph tg = (ThemeGraph) obj;
		// items and memoryKeys are arrays, which EqualsBuilder compares element by element. Two
		// item arrays match when they have the same length and ThemeGraphItem.equals holds at each
		// index. themeType is not compared directly here.
		return new org.apache.commons.lang.builder.EqualsBuilder()
		.appendSuper(super.equals(obj))
		.append(this.barWidth, tg.barWidth)
		.append(this.isAxesDisplayed, tg.isAxesDisplayed)
		.append(this.isAxesGridDisplayed, tg.isAxesGridDisplayed)
		.append(this.isAxesTextDisplayed, tg.isAxesTextDisplayed)
		.append(this.isFlowEnabled, tg.isFlowEnabled)
		.append(this.isGraphTextDisplayed, tg.isGraphTextDisplayed)
		.append(this.isLeaderLineDisplayed, tg.isLeaderLineDisplayed)
		.append(this.isNegativeDisplayed, tg.isNegativeDisplayed)
		.append(this.maxGraphSize, tg.maxGraphSize)
		.append(this.minGraphSize, tg.minGraphSize)
		.append(this.roseAngle, tg.roseAngle)
		.append(this.startAngle, tg.startAngle)
		.append(this.isGraphSizeFixed, tg.isGraphSizeFixed)
		.append(this.items, tg.items)
		.append(this.axesColor, tg.axesColor)
		.append(this.axesTextStyle, tg.axesTextStyle)
		.append(this.graduatedMode, tg.graduatedMode)
		.append(this.graphTextFormat, tg.graphTextFormat)
		.append(this.graphTextStyle, tg.graphTextStyle)
		.append(this.graphType, tg.graphType)
		.append(this.leaderLineStyle, tg.leaderLineStyle)
		.append(this.offsetX, tg.offsetX)
		.append(this.offsetY, tg.offsetY)
		.append(this.memoryKeys,tg.memoryKeys)
		.isEquals();
	}
	
	public int hashCode() {
		// 2841 and 2843 are this class's HashCodeBuilder seed and multiplier. Arrays are hashed
		// element by element, matching the array comparison in equals.
		org.apache.commons.lang.builder.HashCodeBuilder builder = new org.apache.commons.lang.builder.HashCodeBuilder(2841, 2843);
		builder.append(super.hashCode())
		.append(this.items)
		.append(this.graphTextStyle)
		.append(this.isNegativeDisplayed)
		.append(this.isAxesDisplayed)
		.append(this.isAxesTextDisplayed)
		.append(this.isAxesGridDisplayed)
		.append(this.isLeaderLineDisplayed)
		.append(this.isGraphTextDisplayed)
		.append(this.memoryKeys)
		.append(this.isFlowEnabled)
		.append(this.offsetX)
		.append(this.offsetY)
		.append(this.barWidth)
		.append(this.startAngle)
		.append(this.roseAngle)
		.append(this.leaderLineStyle)
		.append(this.maxGraphSize)
		.append(this.minGraphSize)
		.append(this.isGraphSizeFixed)
		.append(this.axesColor)
		.append(this.axesTextStyle)
		.append(this.themeType);
		// graduatedMode, graphTextFormat and graphType add their getName() text only when
		// non-null. Equal objects have them null or set together, so their hashes still agree.
		if(this.graduatedMode!=null){
			builder.append(this.graduatedMode.getName());
		}
		if(this.graphTextFormat!=null){
			builder.append(this.graphTextFormat.getName());
		}
		if(this.graphType!=null){
			builder.append(this.graphType.getName());
		}
		return builder.toHashCode();
	}	
}

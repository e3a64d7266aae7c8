/*
 * Holds the settings for a graduated-symbol theme. It adds these to Theme: an expression, X and Y
 * offsets, a graduated mode, a base value, and separate styles and display flags for positive,
 * zero and negative values and for the leader line. The no-argument constructor tags the object
 * with the GRADUATEDSYMBOL theme type. The copy constructor copies a source field by field, giving
 * the copy its own Style objects and its own memoryData map. equals and hashCode first take
 * Theme's own result and then add this class's fields through commons-lang builders.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 等级符号专题图
 */
class ThemeGraduatedSymbol extends Theme {

	private static final long serialVersionUID = 1L;
	/**
	 * Source of localized exception messages from the resource/IServer2 bundle, shared by every
	 * instance; here it is read only for the null-argument error.
	 */
	private static ResourceManager resource = new ResourceManager("resource/IServer2");
	/**
	 * 表达式
	 */
	public String expression;
	/**
	 * 分级方式
	 */
	public GraduatedMode graduatedMode;
	/**
	 * X偏移量 
	 */	
	public String offsetX;
	/**
	 * Y偏移量
	 */
	public String offsetY;
	/**
	 * 指示线样式
	 */
	public Style leaderLineStyle;
	/**
	 * 正负情况下是否显示指示线
	 */
	public boolean isLeaderLineDisplayed;
	/**
	 *  流向关系是否启用 
	 */
	public boolean isFlowEnabled;
	/**
	 * 负设定的样式设置
	 */
	public Style negativeStyle;
	/**
	 * 负情况下是否显示符号
	 */
	public boolean isNegativeDisplayed;
	/**
	 * 零设定的样式设置
	 */
	public Style zeroStyle;
	/**
	 * 零情况下是否显示符号
	 */
	public boolean isZeroDisplayed;
	/**
	 * 正设定的样式设置
	 */
	public Style positiveStyle;
	/**
	 * 底数
	 */
	public double baseValue;
	
	public ThemeGraduatedSymbol() {
		super();
		this.themeType = ThemeType.GRADUATEDSYMBOL;
	}

	/**
	 * 拷贝构造方法
	 * 
	 * @param themeGraduatedSymbol
	 * @throws IllegalArgumentException
	 */
	public ThemeGraduatedSymbol(ThemeGraduatedSymbol themeGraduatedSymbol) {
		// super() is called rather than this(), so themeType is not preset to GRADUATEDSYMBOL; it
		// is taken from the source at the end, and only when the source already has that type.
		super();
		if (themeGraduatedSymbol == null) {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.THEMEGRADUATEDSYMBOL_CONSTRUCTOR_ARGUMENT_NULL));
		}
		// Strings, primitives and graduatedMode are copied as plain values or references. The
		// Style fields below are rebuilt through Style's copy constructor, so the copy holds its
		// own style objects.
		this.expression = themeGraduatedSymbol.expression;
		this.graduatedMode = themeGraduatedSymbol.graduatedMode;
		this.offsetX = themeGraduatedSymbol.offsetX;
		this.offsetY = themeGraduatedSymbol.offsetY;
		this.isLeaderLineDisplayed = themeGraduatedSymbol.isLeaderLineDisplayed;
		this.isFlowEnabled = themeGraduatedSymbol.isFlowEnabled;
		this.isNegativeDisplayed = themeGraduatedSymbol.isNegativeDisplayed;
		this.isZeroDisplayed = themeGraduatedSymbol.isZeroDisplayed;
		this.baseValue = themeGraduatedSymbol.baseValue;
		if(themeGraduatedSymbol.leaderLineStyle != null){
			this.leaderLineStyle = new Style(themeGraduatedSymbol.leaderLineStyle);
		}
		// memoryData is rebuilt entry by entry into a new HashMap; keys and values are shared
		// String references. A null source map leaves this field as Theme's constructor set it.
		if (themeGraduatedSymbol.memoryData != null) {
			this.memoryData = new HashMap<String, String>();
			Iterator<String> iterator = themeGraduatedSymbol.memoryData.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = themeGraduatedSymbol.memoryData.get(key);
				this.memoryData.put(key, value);
			}
		}
		//负设定的样式设置
		if(themeGraduatedSymbol.negativeStyle != null){
			this.negativeStyle = new Style(themeGraduatedSymbol.negativeStyle);
		}
		
		//零设定的样式设置 
		if(themeGraduatedSymbol.zeroStyle != null){
			this.zeroStyle = new Style(themeGraduatedSymbol.zeroStyle);				
		}
		//正设定的样式设置
		if(themeGraduatedSymbol.positiveStyle != null) {
			this.positiveStyle = new Style(themeGraduatedSymbol.positiveStyle);
		}
		// 专题图类型
		if(ThemeType.GRADUATEDSYMBOL.equals(themeGraduatedSymbol.themeType)) {
			this.themeType = themeGraduatedSymbol.themeType;
		}
	}
	
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (!(obj instanceof ThemeGraduatedSymbol)) {
			return false;
		}
		ThemeGraduatedSymbol tgs = (ThemeGraduatedSymbol) obj;
		// EqualsBuilder skips the remaining comparisons once one fails, starting with
		// Theme.equals. The Style fields are compared through their own equals. themeType is not
		// compared directly here.
		return new org.apache.commons.lang.builder.EqualsBuilder()
		.appendSuper(super.equals(obj))
		.append(this.baseValue, tgs.baseValue)
		.append(this.isFlowEnabled, tgs.isFlowEnabled)
		.append(this.isLeaderLineDisplayed, tgs.isLeaderLineDisplayed)
		.append(this.isNegativeDisplayed, tgs.isNegativeDisplayed)
		.append(this.isZeroDisplayed, tgs.isZeroDisplayed)
		.append(this.expression, tgs.expression)
		.append(this.leaderLineStyle, tgs.leaderLineStyle)
		.append(this.negativeStyle, tgs.negativeStyle)
		.append(this.offsetX, tgs.offsetX)
		.append(this.offsetY, tgs.offsetY)
		.append(this.positiveStyle, tgs.positiveStyle)
		.append(this.graduatedMode, tgs.graduatedMode)
		.append(this.zeroStyle, tgs.zeroStyle)
		.isEquals();
	}
	
	public int hashCode() {
		// 2831 and 2833 are this class's HashCodeBuilder seed and multiplier; the other theme
		// classes use different pairs.
		org.apache.commons.lang.builder.HashCodeBuilder builder = new org.apache.commons.lang.builder.HashCodeBuilder(2831, 2833);
		builder.append(super.hashCode())
		.append(this.baseValue)
		.append(this.isFlowEnabled)
		.append(this.isNegativeDisplayed)
		.append(this.isLeaderLineDisplayed)
		.append(this.isZeroDisplayed)
		.append(this.expression)
		.append(this.negativeStyle)
		.append(this.positiveStyle)
		.append(this.offsetX)
		.append(this.offsetY)
		.append(this.zeroStyle)
		.append(this.leaderLineStyle)
		.append(this.themeType);
		// graduatedMode adds to the hash only when set. Two equal objects both have it null or
		// both have equal values, so they still get the same hash.
		if(this.graduatedMode!=null){
			builder.append(this.graduatedMode);
		}
		return builder.toHashCode();
	}	
}

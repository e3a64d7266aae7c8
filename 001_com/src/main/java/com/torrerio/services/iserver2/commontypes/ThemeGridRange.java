/*
 * Holds the settings for a grid range theme. These are an array of ThemeGridRangeItem value
 * intervals and an optional ThemeGridRangeParam for building a default theme from a range mode, a
 * range parameter, a colour gradient type and a layer name. The no-argument constructor tags the
 * theme as GRIDRANGE. The copy constructor copies each non-null item and the parameter object
 * through their own copy constructors and rebuilds memoryData. isHavingValidItems checks that the
 * intervals are present, non-null, ordered within themselves and joined from the third item on.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 栅格分段专题图
 */
class ThemeGridRange extends Theme {

	private static final long serialVersionUID = 1L;
	/**
	 * Also read by the nested static ThemeGridRangeParam class for its own null-argument message.
	 */
	private static ResourceManager resource = new ResourceManager("resource/IServer2");
	/**
	 * 构造函数。
	 */
	public ThemeGridRange() {
		super();
		this.themeType = ThemeType.GRIDRANGE;
	}

	/**
	 * 子项集合
	 */
	public ThemeGridRangeItem[] items;
	/**
	 * 快速创建专题图
	 */
	public ThemeGridRangeParam makeDefaultParam = null;

	/**
	 * 专题图设置参数类。
	 */
	public static class ThemeGridRangeParam implements java.io.Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * 构造函数。
		 */
		public ThemeGridRangeParam() {
			super();
		}
		
		/**
		 * 构造函数。
		 * @param themeGridRangeParam 参数
		 */
		public ThemeGridRangeParam(ThemeGridRangeParam themeGridRangeParam) {
			// All four fields are enums, a double or a String, so copying them directly leaves
			// nothing shared that the copy could alter in the source.
			super();
			if (themeGridRangeParam == null) {
				throw new IllegalArgumentException(resource.getMessage(IServer2Resource.THEMEGRIDRANGE_CLASS_THEMEGRIDRANGEPARAM_CONSTRUCTOR_ARGUMENT_NULL));
			}

			this.rangeMode = themeGridRangeParam.rangeMode;
			this.rangeParameter = themeGridRangeParam.rangeParameter;
			this.colorGradientType = themeGridRangeParam.colorGradientType;
			this.layerName = themeGridRangeParam.layerName;
		}
		
		/**
		 * 分段方式
		 */
		public RangeMode rangeMode = null;

		/**
		 * 分段参数
		 */
		public double rangeParameter = -1;

		/**
		 * 颜色渐变方式
		 */
		public ColorGradientType colorGradientType = null;

		/**
		 * 图层名称
		 */
		public String layerName = "";

		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			} else if (obj == this) {
				return true;
			} else if (!(obj instanceof ThemeGridRangeParam)) {
				return false;
			}
			ThemeGridRangeParam tgrp = (ThemeGridRangeParam) obj;
			return new org.apache.commons.lang.builder.EqualsBuilder()
			.append(this.rangeMode, tgrp.rangeMode)
			.append(this.rangeParameter, tgrp.rangeParameter)
			.append(this.colorGradientType, tgrp.colorGradientType)
			.append(this.layerName, tgrp.layerName)
			.isEquals();
		}
		
		public int hashCode() {
			org.apache.commons.lang.builder.HashCodeBuilder builder = new org.apache.commons.lang.builder.HashCodeBuilder(2863, 2865);
			// rangeMode and colorGradientType add their getName() text only when non-null,
			// matching equals, which treats two nulls as equal.
			builder.append(this.rangeParameter)
			.append(this.layerName);
			if(this.rangeMode!=null){
				builder.append(this.rangeMode.getName());
			}
			if(this.colorGradientType!=null){
				builder.append(this.colorGradientType.getName());
			}
			return builder.hashCode();
		}
	}
	
	/**
	 * 拷贝构造方法。
	 * 
	 * @param themeGridRange ThemeGridRange
	 * @throws IllegalArgumentException 参数为null时，抛出异常
	 */
	public ThemeGridRange(ThemeGridRange themeGridRange) {
		super();
		if (themeGridRange == null) {
			throw new IllegalArgumentException(resource.getMessage(IServer2Resource.THEMEGRIDRANGE_CONSTRUCTOR_ARGUMENT_NULL));
		}
		// A source with a null or non-GRIDRANGE themeType leaves themeType as Theme's constructor
		// set it, because super() is called rather than this().
		if(ThemeType.GRIDRANGE.equals(themeGridRange.themeType)) {
			this.themeType = themeGridRange.themeType;	
		}
		// The new array has the source's length. Null slots stay null, and each non-null item is
		// copied through ThemeGridRangeItem's copy constructor, so the copy's items are separate
		// objects.
		if(themeGridRange.items != null) {
			this.items = new ThemeGridRangeItem[themeGridRange.items.length];
			for(int i=0;i<themeGridRange.items.length;i++) {
				if(themeGridRange.items[i] != null) {
					this.items[i] = new ThemeGridRangeItem(themeGridRange.items[i]);
				}
			}
		}
		// memoryData is rebuilt into a new HashMap with the same String keys and values.
		if (themeGridRange.memoryData != null) {
			this.memoryData = new HashMap<String, String>();
			Iterator<String> iterator = themeGridRange.memoryData.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = themeGridRange.memoryData.get(key);
				this.memoryData.put(key, value);
			}
		}
		if(themeGridRange.makeDefaultParam != null) {
			this.makeDefaultParam = new ThemeGridRangeParam(themeGridRange.makeDefaultParam);
		}
	}
	
	/**
	 * 计算散列码。
	 * 
	 * @return 本主题的散列码
	 */
	public int hashCode() {
		// 2861 and 2863 are the seed and multiplier. HashCodeBuilder hashes the items array
		// element by element, matching EqualsBuilder's array comparison in equals.
		return new org.apache.commons.lang.builder.HashCodeBuilder(2861, 2863)
			.append(super.hashCode())
			.append(this.makeDefaultParam)
			.append(this.items)
			.append(this.themeType)
			.toHashCode();
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (!(obj instanceof ThemeGridRange)) {
			return false;
		}
		
		ThemeGridRange tgr = (ThemeGridRange) obj;
		return new org.apache.commons.lang.builder.EqualsBuilder()
			.appendSuper(super.equals(obj))
			.append(this.makeDefaultParam, tgr.makeDefaultParam)
			.append(this.items, tgr.items)
			.isEquals();
	}
	
	/**
	 * 检查子项集合是否有效：子项均不为 null，每项的起始值小于结束值，
	 * 且自第三项起每项的起始值与前一项的结束值相接。
	 * 
	 * @return 子项集合有效时返回 true
	 */
	public boolean isHavingValidItems() {
		boolean valid = false;
		// A null or empty array is invalid.
		if (items == null || items.length <= 0) {
			valid = false;
		} else {
			// With two or more items, a null item returns false at once and every item needs start
			// < end. count holds the previous item's end. The joining check against count begins
			// only at index 2, so items 0 and 1 need not touch. Example: [0,10],[20,30],[30,40]
			// passes because index 2 starts at 30, the end of index 1, while
			// [0,10],[10,20],[25,30] fails at index 2.
			if (items.length > 1) {//表明存在item2开始的整体有序性, 即是否是[n,n+1]顺序定义item
				double count=0d;
				for(int i=0; i<items.length; i++) {
					if(items[i] == null) {
						return false;
					} else {
						if (i > 1) {
							// A start joins the previous end when the two differ by less than
							// 1e-7, so sums such as 0.1+0.2 still match an end of 0.3.
							if (Math.abs(items[i].start - count) < 0.0000001) {
								count = items[i].end;
								if (items[i].start < items[i].end) {
									valid = true;
								} else {
									return false;
								}
							} else {
								return false;
							}							
						} else {
						 	count = items[i].end;
						 	if (items[i].start < items[i].end) {
						 		valid = true;
						 	} else {
						 		return false;
						 	}
						}
					}
				}
			} else {
				// A single item is valid when it is non-null and its end is strictly greater than
				// its start; [5,5] gives false.
				if (items[0] != null) {
					if (items[0].end > items[0].start) {
						valid = true;
					} else {
						valid = false;
					}
				} else {
					valid = false;
				}
			}
		}
		
		return valid;
		
	}
}

/*
 * Represents one interval of a grid range theme, running from start to end, with a caption, a
 * visible flag and a Color. The value constructors reject start >= end, so items built through
 * them meet the start < end rule that ThemeGridRange.isHavingValidItems checks. The no-argument
 * constructor leaves start and end at 0 and sets only visible to true. equals and hashCode both
 * use all five fields.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

/**
 * ThemeGridRangeItem
 */
class ThemeGridRangeItem implements java.io.Serializable {
  
	private static final long serialVersionUID = 1L;
	private static ResourceManager resource = new ResourceManager("resource/IServer2");

	/**
   * 构造函数。
   */
  public ThemeGridRangeItem() {
	  super();
	  // Only this constructor sets visible; items made with the value constructors start with
	  // visible false.
	  this.visible=true;
  }
	
	/**
	 * 构造函数。
	 * <p>
	 * @param start double
	 * <br>@param end double
	 * <br>@param color Color
	 * <br>@throws java.lang.IllegalArgumentException 如果给定参数非法，则抛出非法参数异常。
	 */
  public ThemeGridRangeItem(double start, double end, Color color) {
	  super();
	  // Example: start 10 and end 10 throws; start 0 and end 10 is accepted.
	  if(start >= end) {
		 throw new IllegalArgumentException(resource.getMessage(IServer2Resource.THEMEGRIDRANGEITEM_CONSTRUCTOR_ARGUMENT_ILLEGAL));
	  } else {
	  	this.start =  start;
	  	this.end = end;
	  }
	  
	  // The given Color is stored by reference, not copied; a null color leaves the field null.
	  if (color != null) {
	      this.color = color;
	  }	  
  }
	
	/**
	 * 构造函数,包括子项的标题
	 * <p>
	 * @param start double
	 * <br>@param end double
	 * <br>@param color Color
   * <br> @param caption String
	 * <br>@throws java.lang.IllegalArgumentException 如果给定参数非法，则抛出非法参数异常。
	 */
  public ThemeGridRangeItem(double start, double end, Color color, String caption) {
	  super();
	  if(start >= end) {
		 throw new IllegalArgumentException(resource.getMessage(IServer2Resource.THEMEGRIDRANGEITEM_CONSTRUCTOR_ARGUMENT_ILLEGAL));
	  } else {
	  	this.start =  start;
	  	this.end = end;
	  }
	  
	  // caption is stored as given and may be null.
	  this.caption = caption;
	  if (color != null) {
	      this.color = color;
	  }	  
  }

	/**
	 * 拷贝构造方法。
	 * 
	 * @param themeGridRangeItem ThemeGridRangeItem
	 * @throws java.lang.IllegalArgumentException 如果给定参数为 null，则抛出非法参数异常。
	 */
	public ThemeGridRangeItem(ThemeGridRangeItem themeGridRangeItem) {
		super();
		if (themeGridRangeItem == null) {
			throw new IllegalArgumentException(resource.getMessage(IServer2Resource.THEMEGRIDRANGEITEM_CONSTRUCTOR_ARGUMENT_NULL));
		}
		
		// The interval is not re-checked, so whatever start and end the source holds are carried
		// over.
		this.start = themeGridRangeItem.start;
		this.end = themeGridRangeItem.end;
		this.visible = themeGridRangeItem.visible;
		this.caption = themeGridRangeItem.caption;
		// The Color reference is shared with the source rather than rebuilt.
		if(themeGridRangeItem.color != null) {
			this.color = themeGridRangeItem.color;
		}
	}
	
	/**
	 * 起始值
	 */
	public double start;
  
	/**
	 * 结束值
	 */
	public double end;
	/**
	 * 该分段专题图子项是否可见 
	 */
	public boolean visible;
  /**
   * 子项标题
   */
  public String caption;
	/**
	 * 风格
	 */
	public Color color;

  public int hashCode(){
  	// 2867 and 2869 are the seed and multiplier; the fields hashed here are the same five that
  	// equals compares.
  	return new org.apache.commons.lang.builder.HashCodeBuilder(2867, 2869)
  		.append(this.start)
  		.append(this.end)
  		.append(this.caption)
  		.append(this.visible)
  		.append(this.color)
  		.toHashCode();
  }
  
  public boolean equals(Object obj){
  	if (obj == null) {
  		return false;
	  } else if (obj == this) {
		  return true;
	  } else if (!(obj instanceof ThemeGridRangeItem)) {
		  return false;
	  }
	  ThemeGridRangeItem tgri = (ThemeGridRangeItem) obj;
	  return new org.apache.commons.lang.builder.EqualsBuilder()
	  	.append(this.caption,tgri.caption)
	  	.append(this.color,tgri.color)
	  	.append(this.start,tgri.start)
	  	.append(this.end,tgri.end)
	  	.append(this.visible,tgri.visible)
  		.isEquals();
  }
}

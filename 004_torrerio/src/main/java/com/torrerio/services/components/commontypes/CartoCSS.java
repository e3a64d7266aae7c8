/*
 * Builds CartoCSS style text from pieces collected in insertion order. The pieces are a list of
 * filters and a list of style entries, where each entry is a key/separator/value pair, a raw
 * string or a nested VectorStyle; a separate set of symbol resources sits beside them. toString,
 * and toStyleString through it, writes every filter in square brackets and then the style entries
 * inside braces, ending each pair or raw string with a semicolon. Nested styles are written
 * through their own toString, so a CartoCSSLayer added as an inner style becomes a named block
 * inside this one. The two nested static classes hold only string constants for key names and
 * punctuation.
 */
package com.torrerio.services.components.commontypes;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 描述 CartoCSS 样式信息
 *
 */
public class CartoCSS implements VectorStyle, Serializable {
	
	private static final long serialVersionUID = 3693482653830258873L;
	
	/**
	 * 过滤器
	 */
	protected List<Pair> filters = Lists.newArrayList();
	/**
	 * 样式，存放成对样式和完整内部样式
	 */
	protected List<Object> styles = Lists.newArrayList();
	
	/**
	 * Symbol resources tied to the style. They are kept apart from filters and styles, so they
	 * never appear in the rendered text. Being a HashSet, it keeps only one of any equal
	 * ResourceParameter entries.
	 */
	private Set<ResourceParameter> symbolInfos = Sets.newHashSet();
	
	/**
	 * 添加过滤器
	 * @param key
	 * @param value
	 * @param split
	 */
	public void addFileter(String key,String value,String split){
		// The arguments come as key, value, split, but Pair takes key, split, value. So
		// addFileter("zoom", "5", ">") stores a filter that renders as [zoom>5].
		filters.add(new Pair(key, split, value));
	}
	
	/**
	 * 添加一成对构造
	 * @param key 
	 * @param value
	 * @param split
	 */
	public void addStyle(String key,String value,String split){
		// Uses the same reordering as addFileter: addStyle("line-width", "2", ":") renders as
		// line-width:2; inside the braces.
		styles.add(new Pair(key, split, value));
	}
	/**
	 * 添加一成对构造，以冒号分隔
	 * @param key 
	 * @param value
	 */
	public void addStyle(String key,String value){
		// Shorthand with a colon separator: addStyle("line-color", "#ff0000") becomes
		// line-color:#ff0000; in the output.
		styles.add(new Pair(key, ":", value));
	}
	
	public void addStyle(String style){
		// The string is written as given and then followed by a semicolon, so a string that
		// already ends in ; comes out with two.
		styles.add(style);
	}
	
	/**
	 * 添加一个完整的内部样式
	 * @param Style CartoCSS内部样式信息 
	 */
	public void addInnerStyle(VectorStyle Style){
		// The nested style's own toString output is inserted as is, with no semicolon added after
		// it.
		styles.add(Style);
	}

	@Override
	public String toStyleString(){
		return toString();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		// Filters come before the opening brace, each in its own brackets; with no filters and no
		// styles the result is just {}. Example: a filter zoom>5 and a pair line-color:#fff give
		// [zoom>5]{line-color:#fff;}.
		StringBuilder sb = new StringBuilder();
		//添加过滤器信息
		for(Pair filter:filters){
			sb.append(CartoCSSStr.LEFT_SQUARE_BRACKET);
			sb.append(pairToString(filter));
			sb.append(CartoCSSStr.RIGHT_SQUARE_BRACKET);
		}
		sb.append(CartoCSSStr.LEFT_BRACE);
		for(Object eachStyle:styles){
			// Any entry that is none of these three types, which can reach the list through
			// getStyles, is skipped and writes nothing.
			if(eachStyle instanceof VectorStyle){
				sb.append(((VectorStyle)eachStyle).toString());
			}else if(eachStyle instanceof Pair){
				sb.append(pairToString((Pair)eachStyle));
				sb.append(CartoCSSStr.FENHAO);
			}else if(eachStyle instanceof String){
				sb.append((String)eachStyle);
				sb.append(CartoCSSStr.FENHAO);
			}
		}
		sb.append(CartoCSSStr.RIGHT_BRACE);
		return sb.toString();
	}
	
	 /**
	  * Joins the three parts with no spacing or escaping; a null key, split or value is written as
	  * the text null.
	  */
	 static String pairToString(Pair style){
	        StringBuilder sb = new StringBuilder();
	        sb.append(style.key);
	        sb.append(style.split);
	        sb.append(style.value);
	        return sb.toString();
	    }
	 
	 @Override
	public VectorStyleType getVectorStyleType() {
			return VectorStyleType.cartoCSS;
	  }
	 
	/**
	 * cartocss key 与 value 之间的结构
	 */
	public class Pair implements Serializable{		
		private static final long serialVersionUID = -7656282649147859746L;
		public String key;
		 public String split;
		 public String value;
		 
		  /**
		   * Package-private, so pairs are made inside this package, normally through addFileter
		   * and addStyle. As a non-static inner class, each Pair holds a reference to the CartoCSS
		   * that created it, and Java serialization writes that object out along with the pair.
		   */
		  Pair(String key, String split, String value) {
		            this.key = key;
		            this.split = split;
		            this.value = value;
		        }
		 @Override
		public boolean equals(Object obj) {
			// Compares key, split and value with null-safe equality. Because it uses instanceof,
			// two pairs from different CartoCSS objects can still be equal.
			if (obj == null) {
				return false;
			}
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof Pair)) {
				return false;
			}
			Pair pair = (Pair) obj;
			EqualsBuilder equalsBuilder = new EqualsBuilder().append(this.key, pair.key).append(this.split, pair.split)
					.append(this.value, pair.value);
			return equalsBuilder.build();
		}
		@Override
		public int hashCode() {
			// Hashes the same three fields as equals, using HashCodeBuilder's default seeds.
			return new HashCodeBuilder().append(this.key).append(this.split).append(this.value).toHashCode();
		}
	}
	
	
	/**
	 * CartoCSS格式枚举所属类型
	 */
	 public static class CartoCSSStyleKeySet implements Serializable{
		private static final long serialVersionUID = 171116608123513023L;
		
		/**
		 * 线的颜色 {@code Color}.
		 */
		public static final String LINE_COLOR = "line-color";
		/**
		 * 线的宽度 {@code float} (px).
		 */
	    public static final String LINE_WIDTH= "line-width";
	    /**
	     *  线的透明度 {@code float} (px).
	     */
	    public static final String LINE_OPACITY = "line-opacity";
	    /**
	     * 线的填充文件
	     */
	    public static final String LINE_PATTERN_FILE="line-pattern-file";
	    /**
	     * 线的抗锯齿 float
	     */
	    public static final String LINE_GAMMA = "line-gamma";
	    /**
	     * 线的连接样式：miter, bevel, round
	     */
	    public static final String LINE_JOIN = "line-join";
	    /**
	     * 线的头样式：butt, round, square
	     */
	    public static final String LINE_CAP = "line-cap";
	    /**
	     * 线的偏移量
	     */
	    public static final String LINE_OFFSET = "line-offset";
	    /**
	     * 虚线设置 {@code float[*]}
	     */
	    public static final String LINE_DASHARRAY = "line-dasharray";
	    /**
	     * 填充的颜色 {@code Color}.
	     */
	    public static final String POLYGON_FILL = "polygon-fill";
	    /**
	     * 填充样式图片
	     */
	    public static final String POLYGON_PATTERN_FILE="polygon-pattern-file";
	    /**
	     * 填充颜色透明值
	     */
	    public static final String POLYGON_OPACITY = "polygon-opacity";
	    /**
	     * 填充样式模式下的填充颜色的透明值
	     */
	    public static final String POLYGON_PATTERN_OPACITY = "polygon-pattern-opacity";
	    /**
	     * 填充的抗锯齿效果
	     */
	    public static final String POLYGON_GAMMA = "polygon-gamma";
	    /**
	     * 样式模式下的填充的抗锯齿效果
	     */
	    public static final String POLYGON_PATTERN_GAMMA = "polygon-pattern-gamma";
	    /**
	     * 点样式文件
	     */
	     public static final String POINT_FILE  = "point-file";
	    /**
	     * 点透明度
	     */
	    public static final String POINT_OPACITY  = "point-opacity";
	    /**
	     * 是否覆盖点
	     */
	    public static final String POINT_ALLOW_OVERLAP  = "point-allow-overlap";
		/**
		 * 标签的字段名称 {@code String}.
		 */
		public static final String TEXT_NAME = "text-name";
		/**
		 * 标签的字体 {@code String}
		 */
		public static final String TEXT_FACE_NAME = "text-face-name";
		/**
		 * 标签的字号 {@code float} (px).
		 */
	    public static final String TEXT_SIZE = "text-size";
	    /**
	     * 标签的填充色
	     */
	    public static final String TEXT_FILL = "text-fill";
	    /**
	     * 文字透明度
	     */
	    public static final String TEXT_OPACITY = "text-opacity";
	    /**
	     * 光晕填充颜色 {@code Color}.
	     */
	    public static final String TEXT_HALO_FILL = "text-halo-fill";
	    /**
	     * 光晕半径大小 {@code float} (px).
	     */
	    public static final String TEXT_HALO_RADIUS = "text-halo-radius";
	    /**
	     * 是否开启光晕效果
	     */
	    public static final String TEXT_HALO = "text-halo";
	    /**
	     * 是否加粗字目
	     */
	    public static final String TEXT_BOLD = "text-bold";
	    /**
	     * 是否标签加下划线
	     */
	    public static final String TEXT_UNDERLINE = "text-underline";
	    /**
	     * 标签加中划线
	     */
	    public static final String TEXT_CROSSLINE = "text-crossline";
	    /**
	     * 是否将标签斜体
	     */
	    public static final String TEXT_ITALIC = "text-italic";
	    /**
	     * 标签角度
	     */
	    public static final String TEXT_ITALIC_ANGLE = "text-italic-angle";
	    /**
	     * 是否标签阴影，支持布尔字符串true和false
	     */
	    public static final String TEXT_SHADOW = "text-shadow";
	    /**
	     * 文字显示时的大小是否地图缩放改变而改变，true表示不变化
	     */
	    public static final String TEXT_SIZE_FIXED = "text-size-fixed";
	    /**
	     * 是否重叠标签，true表示允许重叠
	     */
	    public static final String TEXT_ALLOW_OVERLAP = "text-allow-overlap";
	   /**
	    *  文字标签放置形式-point, line, interior, vertex
	    */
	    public static final String TEXT_PLACEMENT_TYPE = "text-placement-type";
	    /**
	     * 标注点的过滤条件的布尔值
	     */
	     public static final String TEXT_PLACEMENTS =  "text-placements";
	     /**
	      * 点的个数字串
	      */
	     public static final String TEXT_PLACEMENT =  "text-placement";
	     /**
	      * 文字偏移
	      */
	     public static final String TEXT_DX =  "text-dx";
	     /**
	      * 文字偏移
	      */
	     public static final String TEXT_DY =  "text-dy";
	     /**
	      * 标签旋转角度
	      */
	     public static final String TEXT_ORIENTATION =  "text-orientation";
	     /**
	      * 标签垂直对齐方式-top, middle, bottom and auto
	      */
	     public static final String TEXT_VERTICAL_ALIGNMENT  =  "text-vertical-alignment";
	     /**
	      * 文字水平对齐动态值
	      */
	     public static final String TEXT_HORIZONTAL_ALIGNMENT =  "text-horizontal-alignment";
	     /**
	      * 文字换行宽度
	      */
	     public static final String TEXT_WRAP_WIDTH =  "text-wrap-width";
	     /**
	      * 文字换行值
	      */
	     public static final String TEXT_WRAP_BEFORE =  "text-wrap-before";
	     /**
	      * 文字标签的标点密度
	      */
	     public static final String TEXT_SPACING =  "text-spacing";
	     /**
	      * 标志宽度
	      */
	     public static final String MARKER_WIDTH =  "marker-width";
	     /**
	      * 标志高度
	      */
	     public static final String MARKER_HEIGHT =  "marker-height";
	     /**
	      * 标志填充颜色
	      */
	     public static final String MARKER_FILL =  "marker-fill";
	     /**
	      * 标志类型
	      */
	     public static final String MARKER_TYPE =  "marker-type";
	     /**
	      * marker范围内是否覆盖点
	      */
	     public static final String MARKER_ALLOW_OVERLAP =  "marker-allow-overlap";
	     /**
	      * shield是否允许重叠
	      */
	     public static final String SHIELD_ALLOW_OVERLAP = "shield-allow-overlap";

	}
	 
	/**
	 * cartocss格式标识字符串
	 */
	public static class CartoCSSStr implements Serializable{
		private static final long serialVersionUID = -7344006371126818788L;
		/**
		 * 井号
		 */
		public static final String JINGHAO = "#";
		/**
		 * 带转义的井号
		 */
		public static final String JINGHAO_WITH_ESCAPE = "\\\\#";
		/**
		 * 左中括号 [
		 */
		public static final String LEFT_SQUARE_BRACKET=  "[";
		 /**
			 * 右中括号 ]
			 */
		public static final String RIGHT_SQUARE_BRACKET = "]"; 
		/**
			 * 左小括号 (
			 */
		public static final String LEFT_BRACKET = "(";
		/**
		 * 右小括号  )
		 */
		public static final String RIGHT_BRACKET = ")";
		/**
		 * 左大括号 {
		 */
		public static final String	LEFT_BRACE = "{";
		/**
		 * 右大括号 }
		 */
		public static final String RIGHT_BRACE = "}";
		/**
		 * 分号
		 */
		public static final String FENHAO =";";
		/**
		 * 冒号 
		 */
		public static final String MAOHAO =":";
		/**
		 * 逗号
		 */
		public static final String DOUHAO =",";
		/**
		 * 点号
		 */
		public static final String DOTSTR = ".";
		/**
		 * URL
		 */
		public static final String URLSTR = "url";
		/**
		 * PNGSTR
		 */
		public static final String PNGSTR = "png";

		
	}
	 
	@Override
	public ResourceParameter[] getSymbols() {
		// Copies the set into a new array of matching size, in the set's iteration order, which a
		// HashSet does not fix.
		ResourceParameter[] symbols = new ResourceParameter[symbolInfos.size()];
		return symbolInfos.toArray(symbols);
	}

	/**
	 * Returns the live set, so anything added through it is also seen by getSymbols.
	 */
	public Set<ResourceParameter> getSymbolSet(){
		return symbolInfos;
	}
	
	/**
	 * Returns the live list. Entries added through it are rendered by toString, but only
	 * VectorStyle, Pair and String entries produce text.
	 */
	public List<Object> getStyles(){
		return styles;
	}
	
	public void addSymbol(ResourceParameter param){
		symbolInfos.add(param);
	}

	@Override
	public JSONObject toJsonObject() {
		return JSONObject.parseObject(toStyleString());
	}
}

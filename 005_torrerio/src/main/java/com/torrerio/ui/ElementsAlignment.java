/*
 * Enumerates eight alignment and distribution modes for a set of elements, with index equal to
 * ugcValue. The codes are not contiguous: 0 to 3, then 5, 6, 10 and 11, so a code cannot be used
 * as a position in the list.
 */
package com.torrerio.ui;

/**
 * <p>Summary: 定义元素集合的各种对齐方式，包含左对齐、右对齐、上对齐、下对齐、水平平均分布、垂直平均分布、水平居中和垂直居中 8 种。</p>
 */
public class ElementsAlignment extends com.torrerio.data.Enum {
	/**
	 * Protected, so subclasses may define modes beyond the eight here.
	 */
	protected ElementsAlignment(int index, int ugcValue) {
		super(index, ugcValue);
	}
	
	/** 左对齐 */
	public final static ElementsAlignment LEFTS       = new ElementsAlignment(0, 0);
	
	/** 右对齐 */
	public final static ElementsAlignment RIGHTS      = new ElementsAlignment(1, 1);
	
	/** 上对齐 */
	public final static ElementsAlignment TOPS        = new ElementsAlignment(2, 2);
	
	/** 下对齐 */
	public final static ElementsAlignment BOTTOMS     = new ElementsAlignment(3, 3);
	
	/** 水平平均分布 */
	public final static ElementsAlignment HORIZONTALMIDDLES  = new ElementsAlignment(5, 5);
	
	/** 垂直平均分布 */
	public final static ElementsAlignment VERTICALMIDDLES   = new ElementsAlignment(6, 6);
	
	/** 水平居中 */
	public final static ElementsAlignment CENTERHORIZONTAL   = new ElementsAlignment(10, 10);
	
	/** 垂直居中 */
	public final static ElementsAlignment CENTERVERTICAL      = new ElementsAlignment(11, 11);
}

/*
 * Extends TSPPath with the nodes visited by one traveler of a multi-traveler route and that
 * traveler's center, both of type T. The copy constructor makes new copies of Point2D and Integer
 * node arrays and centers. Values of any other type are shared by reference. hashCode and equals
 * combine the TSPPath result with the node array and the center.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MTSPPath<T> extends TSPPath {

	private static final long serialVersionUID = 3290437127590751510L;
	/**
	 * 多旅行商遍历路径对应的所有节点信息数组
	 **/
	public T[] nodesVisited;
	/**
	 * 多旅行商遍历路径对应的中心点信息
	 **/
	public T center;

	public MTSPPath() {
		super();
	}

	@SuppressWarnings("unchecked")
	public MTSPPath(MTSPPath<T> src) {
		super(src);
		if (src.nodesVisited != null) {
			// The check is on the runtime array type, not on T, so an Object[] that holds Point2D
			// values falls through to the shared-reference branch.
			if (src.nodesVisited instanceof Point2D[]) {
				this.nodesVisited = (T[]) new Point2D[src.nodesVisited.length];
				for (int i = 0; i < this.nodesVisited.length; i++) {
					// Slots that are null or hold some other type stay null in the new array.
					if (src.nodesVisited[i] instanceof Point2D) {
						this.nodesVisited[i] = (T) new Point2D((Point2D) src.nodesVisited[i]);
					}
				}
			} else if (src.nodesVisited instanceof Integer[]) {
				this.nodesVisited = (T[]) new Integer[src.nodesVisited.length];
				for (int i = 0; i < this.nodesVisited.length; i++) {
					if (src.nodesVisited[i] instanceof Integer) {
						// Rebuilding the Integer from its int value gives an equal value.
						this.nodesVisited[i] = (T) Integer.valueOf(((Integer) src.nodesVisited[i]).intValue());
					}
				}
			} else {
				this.nodesVisited = src.nodesVisited;
			}
		}
		if (src.center instanceof Point2D) {
			this.center = (T) new Point2D((Point2D) src.center);
		} else if (src.center instanceof Integer) {
			this.center = (T) Integer.valueOf(((Integer) src.center).intValue());
		} else {
			this.center = src.center;
		}
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1161, 1163);
		hashCodeBuilder.append(super.hashCode());
		hashCodeBuilder.append(this.nodesVisited);
		hashCodeBuilder.append(this.center);
		return hashCodeBuilder.toHashCode();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// The superclass is TSPPath, not Object, so the TSPPath comparison always runs before the
		// node array and the center are compared.
		return (MTSPPath.class.getSuperclass().equals(Object.class) ? obj != null : super.equals(obj))
				&& (obj instanceof MTSPPath) && equalTo((MTSPPath<T>) obj);
	}

	private boolean equalTo(MTSPPath<T> obj) {
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.nodesVisited, obj.nodesVisited);
		equalsBuilder.append(this.center, obj.center);
		return equalsBuilder.isEquals();
	}

}

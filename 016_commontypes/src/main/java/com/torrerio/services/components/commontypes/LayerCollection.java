package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * @brief 可视化地图图层信息的集合。
 * 实际数据存储于 List<Layer> 中。
 *             可通过 {@link #get(String)} 或者 {@link #indexOf(String)} 来获取对应的 Layer 对象。
 * @see com.torrerio.services.components.commontypes.Layer
 */
public class LayerCollection implements Serializable {
	private static final long serialVersionUID = 379359625771437531L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	public LayerCollection() {
	}

	/**
	 * This is a deep copy: each layer is copied with copy(). A null source throws
	 * IllegalArgumentException. A null entry in the source list would fail at layer.copy().
	 */
	public LayerCollection(LayerCollection layers) {
		super();
		if (layers != null) {
			for (int i = 0; i < layers.layers.size(); i++) {
				Layer layer = layers.layers.get(i);
				this.layers.add(layer.copy());
			}
		} else {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					LayerCollection.class.getName()));
		}
	}

	/**
	 * @brief 清空集合的内容。
	 */
	public void clear() {
		layers.clear();
	}

	/**
	 * @brief 根据图层名称获取在集合中的索引位置。
	 * @param name 集合中图层对象的名称
	 * @return 如果集合中存在该名称的图层对象，返回数据在集合中的索引(从 0 开始)，否则返回 -1
	 */
	public int indexOf(String name) {
		int iResult = -1;
		// Null or empty names never match, so the result is -1 for them.
		if (name != null && name.length() > 0) {
			for (int i = 0; i < this.layers.size(); i++) {
				Object obj = layers.get(i);
				if (obj != null && name.equals(((Layer) obj).name)) {
					iResult = i;
					break;
				}
			}
		}
		return iResult;
	}

	/**
	 * @brief 返回当前集合中图层的个数。
	 * @return 当前集合中图层个数。
	 */
	public int size() {
		return layers.size();
	}

	/**
	 * @brief 尾部添加图层。
	 * @param layer 图层对象。
	 * @return 成功添加返回 true，此时取得的图层对象可做后续修改，否则放回 false。
	 */
	public boolean add(Layer layer) {
		boolean bResult = false;
		if (layer != null) {
			// This overload appends without checking for duplicate names, unlike add(int, Layer)
			// and add(boolean, Layer).
			bResult = layers.add(layer);
		}
		return bResult;
	}

	/**
	 * @brief 添加图层到指定的索引位置，要求指定位置范围合理且名称在集合中不存在。
	 * @param index 图层在集合中的位置，从0开始计数，[0 - size()]。
	 * @param layer 图层对象。
	 * @return 成功添加返回 true，此时取得的图层对象可做后续修改，否则放回 false。
	 * @throws resource.getMessage("LayerCollection.rangeCheck.index.outbounds") 指定位置不在[0 - size()]范围内时。
	 */
	public boolean add(int index, Layer layer) {
		boolean bResult = false;
		if (layer != null) {
			// Here index == size() is allowed, which appends at the end. For example, with 3
			// layers, index 3 is accepted.
			rangeCheck(index, 0, layers.size());
			// When a layer with the same name already exists, nothing is added and the method
			// returns false.
			if (this.get(layer.name) == null) {
				layers.add(index, layer);
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * @brief 添加图层到头部或者尾部，要求名称在集合中不存在。
	 * @param isTop 为 true 时，添加到头部，否则添加到尾部
	 * @param layer 图层对象。
	 * @return 成功添加返回 true，此时取得的图层对象可做后续修改，否则放回 false。
	 */
	public boolean add(boolean isTop, Layer layer) {
		boolean bResult = false;
		if (layer != null) {
			int index = 0;
			if (!isTop) {
				index = layers.size();
			}
			if (this.get(layer.name) == null) {
				layers.add(index, layer);
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * @brief 获取索引位置的图层对象，可做后续的修改。
	 * @param index 图层在集合中的位置
	 * @return 正常情况下会返回图层对象，可做后续修改；否则会返回 null。
	 * @throws resource.getMessage("LayerCollection.rangeCheck.index.outbounds") 指定位置不在[0 - size()-1]范围内时。
	 */
	public Layer get(int index) {
		Layer layer = null;
		// The upper bound is size() - 1. On an empty collection that bound is -1, so every index
		// throws IndexOutOfBoundsException.
		rangeCheck(index, 0, layers.size() - 1);
		Object obj = layers.get(index);
		if (obj != null) {
			layer = (Layer) obj;
		}
		return layer;
	}

	/**
	 * @brief 根据图层名称获取集合中的图层对象，可对获取的图层对象做后续修改。
	 * @param name 图层名称
	 * @return 如果找到了图层，就会返回图层对象，可做后续修改；否则返回 null。
	 */
	public Layer get(String name) {
		Layer layer = null;
		if (name != null && name.length() > 0 && layers.size() > 0) {
			for (int i = 0; i < layers.size(); i++) {
				Object obj = layers.get(i);
				if (obj != null) {
					Layer layer_temp = (Layer) obj;
					if (name.equals(layer_temp.name)) {
						layer = layer_temp;
						break;
					}
				}
			}
		}
		return layer;
	}

	/**
	 * @brief 移除索引位置的图层对象。
	 * @param index 图层在集合中的位置，从0开始计数，[0 - size()-1]。
	 * @return 成功的移除了某个图层会返回该图层对象，否则返回 null。
	 * @throws resource.getMessage("LayerCollection.rangeCheck.index.outbounds") 指定位置不在[0 - size()-1]范围内时。
	 */
	public Layer remove(int index) {
		Layer layer = null;
		rangeCheck(index, 0, layers.size() - 1);
		Object obj = layers.remove(index);
		if (obj instanceof Layer) {
			layer = (Layer) obj;
		}
		return layer;
	}

	/**
	 * @brief 根据图层名称移除集合中的图层对象。
	 * @param name 图层名称
	 * @return 如果移除成功，就会返回 true，否则返回 false。
	 */
	public boolean remove(String name) {
		boolean bResult = false;
		if (name != null) {
			int count = layers.size();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					Object obj = layers.get(i);
					if (obj != null) {
						Layer layer_temp = (Layer) obj;
						if (name.equals(layer_temp.name)) {
							// Removal is by object, so it takes out the first element that
							// equals() matches. That may be a different element from the one whose
							// name matched.
							bResult = layers.remove(layer_temp);
							break;
						}
					}
				}
			}
		}
		return bResult;
	}

	/**
	 * @brief 将集合中某图层位置调整至指定位置。
	 * @param moveFrom 原位置索引，从0开始计数，[0 - size()-1]。
	 * @param moveTo 目标位置索引，从0开始计数，[0 - size()-1]。
	 * @return 调整成功返回 true。
	 * @throws resource.getMessage("LayerCollection.rangeCheck.index.outbounds") 指定位置不在[0 - size()-1]范围内时。
	 */
	public boolean move(int moveFrom, int moveTo) {
		boolean bResult = false;
		// On an empty collection the method returns false without range checks, so out-of-range
		// indices do not throw there.
		if (layers.size() > 0) {
			rangeCheck(moveFrom, 0, layers.size() - 1);
			rangeCheck(moveTo, 0, layers.size() - 1);
			if (moveFrom != moveTo) {
				Object temp = null;
				// moveTo is applied to the list after the removal. For example, moving from 0 to 2
				// in [A,B,C] gives [B,C,A].
				temp = layers.remove(moveFrom);
				layers.add(moveTo, (Layer) temp);
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * @brief 替换集合中某一位置的图层对象。
	 * @param index 图层在集合中的位置，从0开始计数，[0 - size()-1]。
	 * @param layer 图层对象。
	 * @return 若替换成功，返回被替换的图层对象，否则返回 null。
	 * @throws resource.getMessage("LayerCollection.rangeCheck.index.outbounds") 指定位置不在[0 - size()-1]范围内时。
	 * @throws resource.getMessage("LayerCollection.set.argument.layer.null") 图层对象为 null。
	 */
	public Layer set(int index, Layer layer) {
		Layer result = null;
		Object temp = null;
		if (layer != null) {
			rangeCheck(index, 0, layers.size() - 1);
			temp = layers.set(index, layer);
			if (temp != null) {
				result = (Layer) temp;
			}
		} else {
			// A null layer is rejected with IllegalArgumentException before the index is checked.
			throw new IllegalArgumentException(resource.getMessage("LayerCollection.set.argument.layer.null"));
		}
		return result;
	}

	/**
	 * @brief 获取图层对象数组。
	 * @return 当前可视化地图图层信息集合对象中图层信息数组。
	 */
	public java.util.List<Layer> getLayers() {
		// This returns the internal list itself, so changes made through it bypass the name and
		// range checks.
		return layers;
	}

	/**
	 * @brief 设置图层对象数组。
	 * @param layers 要设置的可视化地图图层信息集合。
	 */
	public void setLayers(java.util.List<Layer> layers) {
		this.layers = layers;
	}

	private List<Layer> layers = new ArrayList<Layer>();

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(51, 53);
		if (layers != null) {
			for (int i = 0; i < layers.size(); i++) {
				if (layers.get(i) != null) {
					hashCodeBuilder.append(layers.get(i));
				}
			}
		}
		// The result comes only from the list's own hashCode. The loop above has no effect on it.
		return new HashCodeBuilder(51, 53).append(layers).toHashCode();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// This uses instanceof, so a subclass instance can be equal to a LayerCollection.
		if (!(obj instanceof LayerCollection)) {
			return false;
		}
		LayerCollection rhs = (LayerCollection) obj;
		return new EqualsBuilder().append(layers, rhs.layers).isEquals();
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
	}

	/**
	 * @brief 检查索引位置的合法性。
	 * @param index 索引位置
	 * @param min 索引位置最小值
	 * @param max 索引位置最大值
	 */
	private void rangeCheck(int index, int min, int max) {
		// Both bounds are inclusive.
		if (index < min || index > max) {
			String message = resource.getMessage("LayerCollection.rangeCheck.index.outbounds",
					new String[] { Integer.toString(index), Integer.toString(min), Integer.toString(max) });
			throw new IndexOutOfBoundsException(message);
		}
	}

}

/*
 * Extends Layer into an ordered list of child layers, which may themselves be collections, so a
 * layer tree can be built. Adding rejects a layer whose non-empty name is already present, and
 * lookups by name return the first match. Index-based calls check bounds through rangeCheck and
 * throw IndexOutOfBoundsException. The copy constructor deep-copies the tree, and equals and
 * hashCode add the ordered child list to Layer's fields.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class LayerCollection extends Layer {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 资源管理对象
     */
    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    /**
     * 图层集合。
     */
    private List layers;

    /**
     * 图层集合构造函数。
     */
    public LayerCollection() {
        // The default collection gets its own setting tagged COLLECTION.
        super(new LayerSetting());
        this.getLayerSetting().layerSettingType = LayerSettingType.COLLECTION;
        this.layers = new ArrayList();
    }

    /**
     * The given setting is kept as passed, tag included, so a collection whose tag is not
     * COLLECTION can be built this way.
     */
    public LayerCollection(LayerSetting layerSetting) {
        super(layerSetting);
        this.layers = new ArrayList();
    }

    /**
     * 图层集合构造函数。
     *
     * @param layerCollection 表示要克隆的图层集合。
     */
    public LayerCollection(LayerCollection layerCollection) {
        // Layer's copy constructor runs first and rebuilds a COLLECTION setting as a plain
        // LayerSetting carrying the same tag.
        super(layerCollection);
        if (layerCollection == null) {
            throw new IllegalArgumentException(resource
                    .getMessage(IServer2Resource.LAYERCOLLECTION_CONSTRUCTOR_ARGUMENT_NULL));
        }

        // Children are copied one by one: nested collections recursively, other entries through
        // new Layer, so a child of any other Layer subclass comes back as a plain Layer. Null
        // entries are skipped, so the indexes after a null shift down by one in the copy.
        ArrayList subLayers = new ArrayList();
        for (int i = 0; i < layerCollection.getCount(); i++) {
            Layer layer = layerCollection.get(i);
            if (layer != null) {
                if (layer instanceof LayerCollection) {
                    subLayers.add(new LayerCollection((LayerCollection) layer));
                } else {
                    subLayers.add(new Layer(layer));
                }
            }
        }
        this.layers = subLayers;
    }

    /**
     * 添加一个图层到该集合的指定位置。
     *
     * @param index 指定集合的位置，添加图层到该位置。index 必须介于 0 和该集合的图层数目之间（包括这两个值）。
     * @param layer 要添加的图层。
     * @return true表示在集合中成功添加了图层；否则，为 false。
     */
    public boolean addLayer(int index, Layer layer) {
        // Duplicates are found through get(String), which ignores null and empty names. For
        // example, two layers both named "" can both be added, while a second "roads" returns
        // false and leaves the list unchanged.
        boolean result = false;
        //只有当设置的图层不为空的时候，才进行查找操作
        if (layer != null) {
            //检查下标是否越界
            rangeCheck(index, 0, layers.size());
            // The index may equal the current size, which appends. The bound check runs before the
            // duplicate test, so a bad index throws even when the name is a duplicate.
            Layer getLayer = get(layer.name);
            //此图层不是已有图层
            if (getLayer == null) {
                layers.add(index, layer);
                result = true;
            }
        }
        return result;
    }

    /**
     * 添加一个图层到该集合的头或者尾部。
     *
     * @param isFromHead 指示在图层集合的头部（true）或尾部（false）添加图层。
     * @param layer 要添加的图层。
     * @return 如果在集合中成功添加了图层，则为 true；否则，为 false。
     */
    public boolean addLayer(boolean isFromHead, Layer layer) {
        boolean result = false;
        //只有当图层不为空的时候，才进行查找操作
        if (layer != null) {
            // Head insertion uses index 0 and tail insertion uses the current size; neither can be
            // out of range, so no bound check is made here.
            int index = 0;
            //将图层加到尾部
            if (isFromHead == false) {
                index = layers.size();
            }
            //之前是否已包含同名的图层
            Layer getLayer = get(layer.name);
            if (getLayer == null) {
                layers.add(index, layer);
                result = true;
            }
        }
        return result;
    }

    /**
     * 添加一个图层到该集合尾部。
     *
     * @param layer 要添加的图层。
     * @return 如果在集合中成功添加了图层，则为 true；否则，为 false。
     */
    public boolean addLayer(Layer layer) {
        boolean result = false;
        //只有当图层不为空的时候，才进行查找操作
        if (layer != null) {
            //之前是否已包含同名的图层
            Layer getLayer = get(layer.name);
            //如果之前不包含同名图层，则将该图层添加到集合末尾
            if (getLayer == null) {
                // ArrayList.add always returns true, so the result is true exactly when no layer
                // with the same name was found.
                result = layers.add(layer);
            }
        }
        return result;
    }

    /**
     * 获取该集合指定位置的图层。
     *
     * @param index 要获取的图层的位置。
     * @return 集合中指定位置处的图层，如果指定位置没有图层则返回null。
     */
    public Layer get(int index) {
        // With an empty list the upper bound is -1, so every index throws.
        Layer layer = null;
        //检查下标是否越界
        rangeCheck(index, 0, ( layers.size() - 1 ));
        //进行取值
        Object object = layers.get(index);
        if (object != null) {
            layer = (Layer) object;
        }
        return layer;
    }

    /**
     * 获取图层名称与指定图层名称匹配的图层。
     *
     * @param layerName 要搜索的图层的名称。
     * @return 名称与指定图层名称匹配的第一个图层；如果找不到则为 null。
     */
    public Layer get(String layerName) {
        // Null or empty names return null without scanning. Otherwise the scan stops at the first
        // layer whose name equals layerName exactly, case included.
        Layer layer = null;
        //先判断参数是否合法，然后判断源集合是否有数据
        if ((layerName != null) && (layerName.length() > 0))
        {
            //集合中是否有数据
            if (layers.size() > 0)
            {
                //在集合中查找layerName
                for (int i = 0; i < layers.size(); i++) {
                    Object object = layers.get(i);
                    if (object != null) {
                        //找到
                        Layer curLayer = (Layer) object;
                        if (layerName.equals(( curLayer ).name)) {
                            layer = curLayer;
                            break;
                        }
                    }
                }
            }
        }
        return layer;
    }

    /**
     * getCount获取图层集合中图层的个数。
     *
     * @return 图层集合中图层的个数。
     */
    public int getCount() {
        return layers.size();
    }

    /**
     * 移除集合中指定位置的图层。
     *
     * @param index 表示要从集合中删除的图层的位置。
     * @return 被移除的图层；如果该位置不是图层，则为 null。
     */
    public Layer removeLayer(int index) {
        Layer layer = null;
        //检查下标是否越界
        rangeCheck(index, 0, ( layers.size() - 1 ));
        //移除图层
        Object object = layers.remove(index);
        if (object instanceof Layer) {
            layer = (Layer) object;
        }
        return layer;
    }

    /**
     * 从集合中移除一个图层。
     *
     * @param layerName 表示要从集合中删除的图层的名称。
     * @return 如果移除了该图层，则为 true；否则，为 false。
     */
    public boolean removeLayer(String layerName) {
        boolean result = false;

        // Only null is refused here; an empty string does match a layer named "", unlike
        // get(String) and indexOf.
        if (layerName != null) {
            //源集合中图层的个数
            int size = layers.size();
            int i = 0;

            // 如果源集合中有图层则进行查找
            if (size > 0) {
                while (i < size) {
                    Object object = layers.get(i);
                    if (object != null) {
                        if (layerName.equals(( (Layer) object ).name)) {
                            // 执行移除操作
                            result = layers.remove(object);
                            if (result == false) {
                                layers.remove(i);
                            }
                            // 因为移除了图层，所以图层的个数减1
                            if (layers.size() < size) {
                                result = true;
                            }
                            break;
                        }
                    }
                    i++;
                }//end while 
            }//end if
        }//end if
        return result;
    }

    /**
     * 移动集合中的一个图层。
     *
     * @param fromIndex 移动前图层在集合中的序号。
     * @param toIndex  移动后图层在集合中的序号。
     * @return 如果移动成功，则为 true；否则，为 false。
     */
    public boolean moveLayer(int fromIndex, int toIndex) {
        boolean result = false;
        //集合中有图层时才进行移动
        if (layers.size() > 0) {
            //判断序号是否越界
            rangeCheck(fromIndex, 0, layers.size() - 1);
            rangeCheck(toIndex, 0, layers.size() - 1);
            if (fromIndex != toIndex) {
                //不一致执行移动操作
                Object object = layers.remove(fromIndex);
                layers.add(toIndex, object);
                result = true;
            }
        }
        return result;
    }

    /**
     * 按照图层名称查找该图层的序数位置。
     *
     * @param layerName 要查找的图层名称
     * @return 如果集合中存在图层，则为图层的序数位置；否则，为 -1。
     */
    public int indexOf(String layerName) {
        // Returns -1 for null or empty names and for names not present, following the same rules
        // as get(String).
        int result = -1;
        //先判断参数是否合法，然后判断源集合是否有数据
        if ((layerName != null) && (layerName.length() > 0)) {
            //在集合中查找layerName
            for (int i = 0; i < layers.size(); i++) {
                Object object = layers.get(i);
                if (object != null) {
                    //找到
                    if (layerName.equals(( (Layer) object ).name)) {
                        result = i;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 将集合中指定位置的图层更新为指定的图层。
     *
     * @param index 指定要更新的图层的位置。
     * @param layer 要更新该位置图层。
     * @return 返回替换的图层。
     */
    public Layer setLayer(int index, Layer layer) {
        // Unlike the add methods, no name check is made, so the replacement may repeat a name
        // already in the list. The layer it replaces is returned.
        Layer result = null;

        // 参数为null, 抛出异常
        if (layer != null) {
            // 检查下标是否越界
            rangeCheck(index, 0, layers.size() - 1);

            // 替换掉位置index处的图层
            Object object = layers.set(index, layer);

            // 如果存在被替换掉的图层，则取出
            if (object != null) {
                result = (Layer) object;
            }
        } else {
            throw new IllegalArgumentException("layer is null");
        }
        return result;
    }

    /**
     * 比较两个复杂展示信息对象的内容是否完全相等。
     *
     * @param object 用于与之比较的 Object 对象。
     * @return 判断结果。
     */
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }

        // A plain Layer never equals a collection from this side. The child lists must match
        // element by element and in order, recursively for nested collections.
        if (!(object instanceof LayerCollection)) {
            return false;
        }

        LayerCollection otherItem = ( LayerCollection ) object;

        // 逐属性比较
        return new EqualsBuilder().appendSuper(super.equals(object)).append(layers, otherItem.layers).isEquals();
    }

    /**
     * 检查集合范围的函数。
     *
     * @param index 集合中的一个序数位置
     * @param minValue 集合范围的最小值
     * @param maxValue 集合范围的最大值
     * @exception IndexOutOfBoundsException 如果 index 序数位置不在指定范围内，则抛出此异常。
     */
    private void rangeCheck(int index, int minValue, int maxValue) {
        // Both bounds are inclusive, so callers pass size for insert positions and size - 1 for
        // existing ones.
        if ((index < minValue) || (index > maxValue)) {
            throw new IndexOutOfBoundsException("Index:" + index + " is out of the bounds between "
                    + minValue + " and " + maxValue);
        }
    }

    public int hashCode() {
        return new HashCodeBuilder(2803, 2805)
        .append(super.hashCode()).append(layers).toHashCode();
    }

    /**
     * 清除所有图层数据。
     */
    public void clearAllLayers() {
        // Removes only the children; the collection's own name, properties and setting stay.
        layers.clear();
    }
}

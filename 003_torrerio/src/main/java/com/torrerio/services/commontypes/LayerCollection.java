/*
 * A Layer that also holds an ordered list of child layers, any of which may itself be a
 * collection. The add methods skip null layers and layers whose name matches an existing child.
 * Index-based methods check their index with rangeCheck, which throws IndexOutOfBoundsException
 * outside the allowed range. equals and hashCode extend Layer's versions by also comparing
 * children position by position.
 */
package com.torrerio.services.commontypes;

import java.io.Serializable;
import java.util.ArrayList;

public class LayerCollection extends Layer implements Serializable
{

    /**
     * Gives the collection its own base LayerSetting marked COLLECTION, so getLayerSetting is
     * non-null from the start.
     */
    public LayerCollection()
    {
        super(new LayerSetting());
        getLayerSetting().layerSettingType = LayerSettingType.COLLECTION;
        layers = new ArrayList();
    }

    public LayerCollection(LayerSetting layerSetting)
    {
        super(layerSetting);
        layers = new ArrayList();
    }

    public LayerCollection(LayerCollection layerCollection2D)
    {
        super(layerCollection2D);
        if (layerCollection2D == null)
            throw new IllegalArgumentException("\u4E0D\u80FD\u7528\u7A7A\u5BF9\u8C61\u6784\u9020LayerCollection");
        // Nested collections are copied through this constructor recursively, and other children
        // through Layer's copy constructor. Null children are dropped, so the copy can hold fewer
        // entries than the source.
        ArrayList childrenNew = new ArrayList();
        int size = layerCollection2D.getCount();
        for (int i = 0; i < size; i++)
        {
            Layer oneLayer = layerCollection2D.get(i);
            if (oneLayer != null)
                if (oneLayer instanceof LayerCollection)
                    childrenNew.add(new LayerCollection((LayerCollection)oneLayer));
                else
                    childrenNew.add(new Layer(oneLayer));
        }

        layers = childrenNew;
    }

    /**
     * index may run from 0 to the current size inclusive, where size appends. rangeCheck runs
     * before the duplicate test, so a bad index throws even for a layer that would be refused. A
     * null layer returns false without any check.
     */
    public boolean addLayer(int index, Layer layer)
    {
        boolean result;
        result = false;
        if (layer != null)
        {
            rangeCheck(index, 0, layers.size());
            // get returns null for a null or empty name, so unnamed layers are never treated as
            // duplicates, and several may be added.
            if (get(layer.name) == null)
            {
                layers.add(index, layer);
                result = true;
            }
        }
        return result;
    }

    public boolean addLayer(boolean atHead, Layer layer)
    {
        boolean result;
        result = false;
        if (layer != null)
        {
            int index;
            if (atHead)
                index = 0;
            else
                index = layers.size();
            if (get(layer.name) == null)
            {
                layers.add(index, layer);
                result = true;
            }
        }
        return result;
    }

    public boolean addLayer(Layer layer)
    {
        boolean result;
        result = false;
        if (layer != null && get(layer.name) == null)
            result = layers.add(layer);
        return result;
    }

    /**
     * Valid indexes are 0 to size minus 1; on an empty list the bounds become 0 and -1, so every
     * index throws.
     */
    public Layer get(int index)
    {
        Layer retVal = null;
        rangeCheck(index, 0, layers.size() - 1);
        Object layerObject = layers.get(index);
        if (layerObject != null)
            retVal = (Layer)layerObject;
        return retVal;
    }

    /**
     * Returns the first child whose name equals layerName, or null for a null or empty name or
     * when nothing matches.
     */
    public Layer get(String layerName)
    {
        Layer retVal = null;
        if (layerName != null && layerName.length() > 0 && layers.size() > 0)
        {
            for (int layerIndex = 0; layerIndex < layers.size(); layerIndex++)
            {
                Object layerObject = layers.get(layerIndex);
                if (layerObject != null)
                {
                    Layer layer = (Layer)layerObject;
                    if (layerName.equals(layer.name))
                    {
                        retVal = layer;
                        break;
                    }
                }
            }

        }
        return retVal;
    }

    public int getCount()
    {
        return layers.size();
    }

    public Layer removeLayer(int index)
    {
        Layer retVal = null;
        rangeCheck(index, 0, layers.size() - 1);
        Object removeObj = layers.remove(index);
        if (removeObj instanceof Layer)
            retVal = (Layer)removeObj;
        return retVal;
    }

    /**
     * Removes only the first child with this name. If remove(Object) reports nothing removed, the
     * entry is removed by index instead, and a drop in list size marks success.
     */
    public boolean removeLayer(String layerName)
    {
        boolean retVal = false;
        if (layerName != null)
        {
            int listSize = layers.size();
            if (listSize > 0)
            {
                for (int layerIndex = 0; layerIndex < listSize; layerIndex++)
                {
                    Object layerObject = layers.get(layerIndex);
                    if (layerObject != null && layerName.equals(((Layer)layerObject).name))
                    {
                        retVal = layers.remove(layerObject);
                        if (!retVal)
                            layers.remove(layerIndex);
                        if (layers.size() < listSize)
                            retVal = true;
                        break;
                    }
                }

            }
        }
        return retVal;
    }

    /**
     * Both indexes must lie in 0 to size minus 1. The element is removed first and then inserted
     * into the shorter list, so it ends at destIndex: moving 0 to 2 in [A, B, C] gives [B, C, A].
     * An empty list or equal indexes return false without change.
     */
    public boolean moveLayer(int startIndex, int destIndex)
    {
        boolean result = false;
        if (layers.size() > 0)
        {
            rangeCheck(startIndex, 0, layers.size() - 1);
            rangeCheck(destIndex, 0, layers.size() - 1);
            if (startIndex != destIndex)
            {
                Object obj = layers.remove(startIndex);
                layers.add(destIndex, obj);
                result = true;
            }
        }
        return result;
    }

    public int indexOf(String layerName)
    {
        int layerIndex = -1;
        if (layerName != null && layerName.length() > 0)
        {
            for (int i = 0; i < layers.size(); i++)
            {
                Object obj = layers.get(i);
                if (obj != null && layerName.equals(((Layer)obj).name))
                    return i;
            }
        }

        return layerIndex;
    }

    /**
     * Replaces the child at index and returns the old one. Unlike the add methods it does not
     * check for a duplicate name, and a null layer throws IllegalArgumentException.
     */
    public Layer setLayer(int index, Layer layer)
    {
        Layer retVal = null;
        if (layer != null)
        {
            rangeCheck(index, 0, layers.size() - 1);
            Object setObj = layers.set(index, layer);
            if (setObj != null)
                retVal = (Layer)setObj;
        } else
        {
            throw new IllegalArgumentException("layer is null");
        }
        return retVal;
    }

    /**
     * True only when obj is a collection, Layer's field comparison matches, both hold the same
     * number of children, and each child equals the one at the same position. Nested collections
     * are compared with this method.
     */
    public boolean equals(Object obj)
    {
        boolean result = false;
        if (
                obj != null && obj instanceof LayerCollection)
        {

            result = super.equals(obj);
            if (result)
            {
                LayerCollection layerCollection2D = (LayerCollection)obj;
                int count = layerCollection2D.getCount();
                if (count == layers.size())
                {
                    result = true;
                    for (int i = 0; i < count; i++)
                    {
                        Layer layer = layerCollection2D.get(i);
                        if (layer instanceof LayerCollection)
                        {
                            // A plain Layer at the same position in this list makes the
                            // comparison return false.
                            if (!((LayerCollection)layer).equals(layers.get(i)))
                                return false;
                        } else
                        if (!layer.equals((Layer)layers.get(i)))
                            return false;
                    }
                } else
                {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Both bounds are inclusive: with startIndex 0 and endsIndex 2, indexes 0, 1 and 2 pass and 3
     * throws.
     */
    private void rangeCheck(int index, int startIndex, int endsIndex)
    {
        if (index < startIndex || index > endsIndex)
            throw new IndexOutOfBoundsException((new StringBuilder()).append("Index:").append(index).append(" is out of the bounds between ").append(startIndex).append(" and ").append(endsIndex).toString());
        else
            return;
    }

    /**
     * XORs Layer's hash with the hash of the children's hash codes joined by commas, so order
     * changes the text: child hashes 5 then 7 give "5,7,", not "7,5,".
     */
    public int hashCode()
    {
        int code = 0;
        code ^= super.hashCode();
        StringBuffer childrens = new StringBuffer("");
        int size = getCount();
        for (int i = 0; i < size; i++)
        {
            Layer layer = get(i);
            childrens.append(layer.hashCode()).append(",");
        }

        code ^= childrens.toString().hashCode();
        return code;
    }

    /**
     * Empties only the child list; the collection's own Layer properties and setting stay as they
     * were.
     */
    public void clearAllLayers() {
        layers.clear();
    }


    private ArrayList layers;
}

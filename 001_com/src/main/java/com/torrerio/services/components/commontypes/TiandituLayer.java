/*
 * A Layer whose default constructor sets its type to LayerType.CUSTOM, with a copy method that
 * builds a new instance of this class.
 */
package com.torrerio.services.components.commontypes;

/**
 * <p>天地图服务地图图层对象。</p>
 * <p>该图层对象定义了作为天地图服务地图子图层的属性对象，继承{@link Layer}类。</p>
 */
public class TiandituLayer extends Layer {

    private static final long serialVersionUID = 7051580527210234681L;

    /**
     * <p>构造函数，图层类型为 {@link LayerType#CUSTOM}。</p>
     */
    public TiandituLayer() {
        this.type = LayerType.CUSTOM;
    }

    /**
     * <p>复制一个{@link TiandituLayer}实例。</p> 
     * 
     * @param srcLayer 被复制的{@link Layer}实例。
     */
    public TiandituLayer(Layer srcLayer) {
        super(srcLayer);
    }

    @Override
    public Layer copy() {
        // Starts from the default constructor and then overwrites type with this layer's type;
        // bounds is assigned by reference, so the copy shares it.
        TiandituLayer result = new TiandituLayer();
        result.name = this.name;
        result.caption = this.caption;
        result.type = this.type;
        result.bounds = this.bounds;
        result.visible = this.visible;
        return result;
    }

}

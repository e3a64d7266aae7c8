package com.torrerio.mapping;

/**
 * <p>
 * 图层绘制事件所关联的事件状态参数。
 * </p>
 */
public class LayerDrawingEvent extends LayerEvent {

    private boolean m_cancel;
    private MapPainter m_painter = null;

    /**
     * <p>
     * 通过指定的引起事件的对象以及被绘制的图层构造图层绘制事件状态参数对象。
     * </p>
     *
     * @param source 引起事件的对象。
     * @param layer 被绘制的图层。
     * @param cancel 是否取消。
     */
    public LayerDrawingEvent(Object source, Layer layer, boolean cancel) {
        super(source, layer);
        // m_painter stays null when this constructor is used.
        m_cancel = cancel;
    }

    /**
     * <p>
     * 通过指定的引起事件的对象以及被绘制的图层构造图层绘制事件状态参数对象。
     * </p>
     *
     * @param source 引起事件的对象。
     * @param layer 被绘制的图层。
     * @param painter MapPainter 对象。
     * @param cancel 是否取消。
     */
    public LayerDrawingEvent(Object source, Layer layer, MapPainter painter, boolean cancel) {
        super(source, layer);
        m_cancel = cancel;
        m_painter = painter;
    }

    /**
     * <p>
     * 获取绘制Layer图层时是否取消事件。
     * </p>
     *
     * @return true取消，否则不取消。
     */
    public boolean getCancel() {
        return m_cancel;
    }

    /**
     * <p>
     * 设置是否取消绘制图层的事件。
     * </p>
     *
     * @param cancel true取消，否则不取消。
     */
    public void setCancel(boolean cancel) {
        // Handlers set this to true to ask that the layer not be drawn. The flag is read back
        // through getCancel.
        m_cancel = cancel;
    }

    /**
     * <p>获取当前的 MapPainter 对象。</p>
     *
     * @return MapPainter 对象。
     */
    public MapPainter getPainter() {
        return m_painter;
    }
}

/*
 * Carries the new visibility flag that ScreenLayer3D.setVisible passes to its listeners, set once
 * at construction and read back through isVisible.
 */
package com.torrerio.realspace;

import java.util.EventObject;

/**
 * ScreenLayer3D可见性改变事件
 */
public class ScreenLayer3DVisibleChangedEvent extends EventObject{

    private boolean m_isVisible;

    public ScreenLayer3DVisibleChangedEvent(Object eventSource, boolean isVisible){
        super(eventSource);

        m_isVisible=isVisible;
    }

    /**
     * 获取ScreenLayer3D图层是否可见
     *
     * @return ScreenLayer3D图层是否可见<br>
     */
    public boolean isVisible(){
        return m_isVisible;
    }
}

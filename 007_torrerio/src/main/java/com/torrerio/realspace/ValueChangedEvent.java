/*
 * Event carrying its source and a double value, fixed at construction and read back through
 * getValue.
 */
package com.torrerio.realspace;

import java.util.EventObject;

/**
 * <p>Title:数值变化事件</p>
 *
 * <p>Description: 携带变化后数值的事件类。</p>
 *
 */
public class ValueChangedEvent extends EventObject {

    private static final long serialVersionUID = 8792603633745025805L;

    private double m_value;

    /**
     * 构造数值变化事件。
     * @param source 事件源
     * @param value 变化后的数值
     */
    public ValueChangedEvent(Object source, double value) {
        super(source);
        m_value = value;
    }

    public double getValue() {
        return m_value;
    }

}

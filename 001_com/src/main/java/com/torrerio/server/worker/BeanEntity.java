/*
 * Pairs a named setting with its bean and a sequence, taking its name from the setting and storing
 * the sequence's clone() result, not the caller's instance.
 */
package com.torrerio.server.worker;

import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.config.Named;

/**
 * 切记不能保持子类的实例成员
 *
 */
public class BeanEntity<F extends Named, T> extends Named {

    private static final long serialVersionUID = 3371059984728415035L;
    public F setting;
    public T bean;
    public Sequence sequence;

    public BeanEntity(F setting, T bean, Sequence sequence) {
        this.name = setting.name;
        this.setting = setting;
        this.bean = bean;
        this.sequence = sequence.clone();
    }

}

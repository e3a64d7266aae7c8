/*
 * Returns a new EnumSet holding every DispatcherType constant, freshly built on each call.
 */
package com.torrerio.server.worker;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

public class TileWorkerFilterDispatchersGetter {

    // 获取所有的Dispatcher Types
    public static EnumSet<DispatcherType> get() {
        return EnumSet.allOf(DispatcherType.class);
    }
}

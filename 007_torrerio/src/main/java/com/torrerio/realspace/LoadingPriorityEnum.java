/*
 * Enumerates the two loading orders for oblique photogrammetry models and their attached data,
 * each with the same public and native value.
 */
package com.torrerio.realspace;

/**
 * 模型文件附加数据加载优先级枚举类，控制倾斜摄影数据的模型文件和附加数据的加载顺序
 * {@link LoadingPriorityEnum#ROOT_PRIORITY 优先加载模型文件}<br/>
 * {@link LoadingPriorityEnum#CHILD_PRIORITY 优先加载附加数据}
 * 
 *
 */
public class LoadingPriorityEnum extends com.torrerio.data.Enum{
    /**
     * Private, so ROOT_PRIORITY (0) and CHILD_PRIORITY (1) are the only instances.
     */
    private LoadingPriorityEnum(int value, int ugcValue) {
        super(value, ugcValue);
    }
    /** 优先加载模型文件 */
    public static final LoadingPriorityEnum ROOT_PRIORITY = new LoadingPriorityEnum(0, 0);
    /** 优先加载附加数据 */
    public static final LoadingPriorityEnum CHILD_PRIORITY = new LoadingPriorityEnum(1, 1);
}

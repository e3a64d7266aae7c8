package com.torrerio.services.precache.commontypes;

import java.io.Serializable;

/**
 * 预制缓存构建状态信息类。
 * <p>
 * 该类中包含了有关地图预制缓存构建状态的属性。
 * <ul>
 * <li><b>runState</b>：地图预制缓存任务执行状态。</li>
 * <li><b>elapsedTime</b>：地图预制缓存已使用时间，以毫秒为单位。</li>
 * <li><b>remainTime</b>：地图预制缓存预估时间，以毫秒为单位。</li>
 * <li><b>completeCount</b>：地图预制缓存已完成的切片数量。与 completed 字段属性相同。</li>
 * <li><b>totalCount</b>：地图预制缓存切片总数。</li>
 * <li><b>faildCount</b>：地图预制缓存切片失败数量。当构建地图缓存出现无权限、源服务无法访问、硬盘空间不足
 * 等情况导致缓存构建失败时, 此属性将不为 0。</li>
 * <li><b>completed</b>：与 completeCount 字段一致。</li>
 * <li><b>scaleInfos</b>：地图缓存各个比例尺级别对应缓存信息。</li>
 * </ul>
 */
public class TaskState implements Serializable {

    private static final long serialVersionUID = 898782729166253753L;

    /** 地图预制缓存任务执行状态 */
    public RunState runState;

    /** 地图预制缓存已使用时间，以毫秒为单位 */
    public long elapsedTime;

    /** 地图预制缓存已完成的切片数量 */
    public long completeCount;

    /** 已完成  */
    public long completed;

    /** 地图预制缓存切片总数 */
    public long totalCount;

    /** 地图预制缓存预估时间，以毫秒为单位*/
    public long remainTime;

    /** 地图预制缓存切片失败数量 */
    public long faildCount;

    /** 地图缓存各个比例尺级别对应缓存信息 */
    public ScaleInfo[] scaleInfos;

    /**
     * 创建预制缓存构建状态信息类。
     */
    public TaskState() {
        
    }
    
    /**
     * 通过指定 TaskState 对象， 初始化 TaskState 实例。
     * 
     * @param taskState 指定的 TaskState 对象。
     * @exception java.lang.IllegalArgumentException
     *                当 taskState 为 null 时抛出的异常。
     */
    public TaskState(TaskState taskState) {
        
        if(taskState == null){
            throw new IllegalArgumentException();
        }
        
        // Counters are copied as plain values. completeCount and completed are copied separately,
        // so the copy keeps any mismatch between them.
        this.runState = taskState.runState;
        this.elapsedTime = taskState.elapsedTime ;
        this.remainTime = taskState.remainTime;         
        this.completeCount = taskState.completeCount;
        this.totalCount = taskState.totalCount;
        this.completed = taskState.completed;
        this.faildCount = taskState.faildCount;
        
        if(taskState.scaleInfos != null){
            // Each ScaleInfo is copied, so progress updates on the copy do not reach the source.
            // Null entries stay null at the same index.
            this.scaleInfos = new ScaleInfo[taskState.scaleInfos.length];
            for (int i = 0; i < taskState.scaleInfos.length; i++) {
                if(taskState.scaleInfos[i] != null){
                    ScaleInfo scaleInfo = new ScaleInfo(taskState.scaleInfos[i]);
                    this.scaleInfos[i] = scaleInfo;
                }
            }
        }
    }
}

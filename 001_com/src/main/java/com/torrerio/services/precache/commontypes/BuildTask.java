package com.torrerio.services.precache.commontypes;

import java.io.Serializable;

/**
 * 预制缓存构建任务类，用于记录预制缓存的构建信息和状态信息。
 */
public class BuildTask implements Serializable{

    private static final long serialVersionUID = 4092678987131238420L;

    /** 任务唯一标识 */
    public String id;
 
    /** 地图构建配置信息 */
    public TaskInfo info;
    
    /** 任务状态信息 */
    public TaskState state;
    
    /**
     * 创建预制缓存构建任务类。
     */
    public BuildTask(){        
    }
    
    /**
     * 通过指定 BuildTask 对象， 初始化 BuildTask 实例。
     * 
     * @param buildTask 指定的 BuildTask 对象。
     * @exception java.lang.IllegalArgumentException
     *                当 buildTask 为 null 时抛出的异常。
     */
    public BuildTask(BuildTask buildTask) {
        
        // A null source is rejected rather than producing an empty task.
        if(buildTask == null){
            throw new IllegalArgumentException();
        }
        
        this.id = buildTask.id;
        
        // The info and state are deep-copied, so changing the copy's configuration or progress
        // leaves the source unchanged; a null info or state stays null.
        if(buildTask.info != null){
            this.info = new TaskInfo(buildTask.info);
        }
        
        if(buildTask.state != null){
            this.state = new TaskState(buildTask.state);
        }
    }
}

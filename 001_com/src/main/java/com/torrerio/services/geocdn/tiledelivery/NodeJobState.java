/*
 * Mutable progress record for one sub-job, and so for one target node: run state, start time,
 * traversal progress, total and completed tile counts, a message, tiles per second and elapsed
 * time.
 */
package com.torrerio.services.geocdn.tiledelivery;

/**
 * @Comments：各个子任务状态,一个子任务对应一个目标节点
 **/
public class NodeJobState {

    public NodeJobState() {
        
    }
    
    /* 
     * CH: NodeJobState对象的拷贝
     */
    public NodeJobState(NodeJobState o){
        this.runState = o.runState;
        this. startTime = o.startTime;
        // Copies the reference, so the copy and the source share the same TraverseProgress object.
        this.progress = o.progress;
        this.total = o.total;
        this.completed = o.completed;
        this.message = o.message;
        this.speedPerSecond = o.speedPerSecond;
        this.elapsedTime = o.elapsedTime;
    }

    /*
     * CH: 任务运行状态
     */
    public RunState runState;    
    
    /*
     * CH: 任务开始时间
     */
    public long startTime;       
    
    /*
     * CH: 切片遍历进度
     */
    public TraverseProgress progress; 	
    
    /*
     * CH: 总数
     */
    public long total;		
    
    /*
     * CH: 已完成数
     */
    public long completed;				
    
    /*
     * CH: 消息
     */
    public String message;	
    
    /*
     * CH:每秒推送的瓦片数量
     */
    public int speedPerSecond = 0;

    /*
     * CH：推送耗时
     */
    public long elapsedTime;
}

package com.torrerio.services.geocdn.tiledelivery;

/*
 * CH：运行状态
 */
public enum RunState {
    // CH：等待
    WAITTING,  
    // CH：运行中
    RUNNING,   
    // CH：停止
    STOPPED,   
    // CH：完成
    COMPLETED, 
    // CH：异常
    EXCEPTED   
}

package com.torrerio.services.components.commontypes;

/**
 * 瓦片任务的执行阶段
 */
public enum TaskExecutingStep {
    /**
     * 初始状态 <br>
     * 说明：此阶段用于进行虚拟数据集的创建，结果集保存目标版本号的计算，切片引擎的构造等。
     */
    STARTING,
    /**
     * 运行状态 <br>
     * 说明：执行切片阶段，此阶段会创建瓦片切片线程进行切片输出和进度统计。
     */
    RUNNING,
    /**
     * 执行失败状态 <br>
     * 说明：此阶段状态意味着切片在执行时出现异常，此异常导致的执行失败
     */
    FAILED,
    /**
     * 完成状态   <br>
     * 说明：表明在没有任何错误和异常的情况下完成所有瓦片切片
     */
    COMPLETED,
    /**
     * 报告执行失败的状态<br>
     * 说明：此阶段执行的工作是执行结果的保存，切片项目的添加，缓存信息增加或更新等操作。
     */
    REPORTING_FAILURE,
    /**
     * 报告执行完成的状态  <br>
     * 说明：此阶段执行的工作是执行结果的保存，切片项目的添加，缓存信息增加或更新等操作。
     */
    REPORTING_COMPLETENESS,
    /**
     * 报告失败的状态
     */
    REPORT_FAILED,
    /**
     * 启动失败的状态
     */
    STARTING_EXCEPTION,

    /**
     * 其他结束状态，例如中断任务。
     */
    CANCELED,
    /**
     * 切片任务已结束，不管是完成或者失败或者取消，都已经报告给REST了
     */
    REPORTED;
}

package com.torrerio.services.dataflow;

/**
 * 订阅端发来的过滤条件更新，以及更新后回发给订阅端的当前过滤条件和错误信息。
 */
public class DataFlowFilterUpdateInfo {

    /**
     * Used both ways: the filter the subscriber asks for and the filter now in force.
     */
    public FeatureFilterParam filterParam;

    public String errorMsg;
}

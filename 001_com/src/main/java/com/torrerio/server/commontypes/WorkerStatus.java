/*
 * Records a worker's state as one of four Status values, together with the Throwable from a failed
 * start. A new instance starts as UNDEFINED with no exception. clone copies the object through
 * Object.clone and then passes the result through ClassUtils.transform before returning it.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.util.ClassUtils;

import java.io.Serializable;

/**
 * 节点的状态
 * 
 */
public class WorkerStatus implements com.torrerio.services.util.Cloneable<WorkerStatus>,Serializable{

	private static final long serialVersionUID = -7114682885062371795L;

	public enum Status {
        /**
         * 正常
         */
        OK,
        /**
         * 配置不合法 
         */
        ILLEGAL_CONFIG,
        /**
         * 启动失败 
         */
        START_FAILED,
        /**
         * 未定义状态，一般为未启动等
         */
        UNDEFINED
    }

    /**
     * The status stays UNDEFINED until setStatus is called.
     */
    private Status    status         = Status.UNDEFINED;
    private Throwable startException ;

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setStartException(Throwable startException) {
        this.startException = startException;
    }

    public Throwable getStartException() {
        return startException;
    }

    @Override
    public WorkerStatus clone() {
        try {
            // super.clone copies field references, so before transform runs the clone shares
            // startException with the original.
            WorkerStatus clone = (WorkerStatus) super.clone();
            return (WorkerStatus) ClassUtils.transform(clone);
        } catch (CloneNotSupportedException e) {
            // A CloneNotSupportedException is rethrown unchecked, so callers of clone need no
            // checked exception handling.
            throw new IllegalStateException(e);
        }
    }

}

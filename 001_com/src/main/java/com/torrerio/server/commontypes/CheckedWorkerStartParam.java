/*
 * Extends a WorkerStartParam built from another one with a flag recording whether it was
 * validated, starting false.
 */
package com.torrerio.server.commontypes;

public class CheckedWorkerStartParam extends WorkerStartParam {
    public boolean isValidate = false;

    public CheckedWorkerStartParam(WorkerStartParam param) {
        super(param);
        isValidate = false;
    }
}

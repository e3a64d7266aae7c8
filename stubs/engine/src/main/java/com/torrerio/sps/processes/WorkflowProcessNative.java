package com.torrerio.sps.processes;

/**
 * Stand-in for the native engine's processing framework (workflow models run by the native
 * library): the bridge to the native library; every method is implemented there,
 * and without the library a call raises UnsatisfiedLinkError.
 */
class WorkflowProcessNative {
    private WorkflowProcessNative() {
    }

    public static native long jni_CreateProcess(String[] directories, String namespace, String name);

    public static native boolean jni_Execute(long handle, String[] inputNames, Object[] inputValues);

    public static native Object[] jni_GetOutputValues(long handle);
}

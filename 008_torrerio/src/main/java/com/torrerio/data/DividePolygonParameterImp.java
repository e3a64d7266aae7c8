/*
 * Builds a native divide-polygon parameter object, copies every setting of a
 * DividePolygonParameter into it, and passes enum settings as their value() integers. dispose
 * deletes that native object and resets the handle.
 */
package com.torrerio.data;

class DividePolygonParameterImp extends InternalHandleDisposable {
    public DividePolygonParameterImp(DividePolygonParameter dividePolygonParameter) {
        long handle = DividePolygonParameterImpNative.jni_New();
        this.setHandle(handle, true);
        DividePolygonParameterImpNative.jni_setAngle(handle, dividePolygonParameter.getAngle());
        DividePolygonParameterImpNative.jni_setDivideArea(handle, dividePolygonParameter.getDivideArea());
        DividePolygonParameterImpNative.jni_setDivideParts(handle, dividePolygonParameter.getDivideParts());
        DividePolygonParameterImpNative.jni_SetDivideType(handle, dividePolygonParameter.getDivideType().value());
        DividePolygonParameterImpNative.jni_setMergeRemainder(handle, dividePolygonParameter.isMergeRemainder());
        DividePolygonParameterImpNative.jni_setOrientation(handle, dividePolygonParameter.getOrientation().value());
        DividePolygonParameterImpNative.jni_setRemainderArea(handle, dividePolygonParameter.getRemainderArea());
        DividePolygonParameterImpNative.jni_setUnitArea(handle, dividePolygonParameter.getUnitArea().value());
    }

    @Override
    public void dispose() {
        // Throws instead of deleting when the handle is not marked as disposable.
        if (this.getIsDisposable() == false) {
            String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
            throw new UnsupportedOperationException(message);
        }
        if (this.getHandle() != 0) {
            DividePolygonParameterImpNative.jni_Delete(this.getHandle());
            // Zeroing the handle makes a second dispose skip jni_Delete.
            this.setHandle(0);
        }
    }
}

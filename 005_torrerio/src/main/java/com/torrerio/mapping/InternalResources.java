/*
 * Exposes Resources' createInstance, clearHandle and refreshHandle to this package through static
 * methods that pass their arguments straight to the Resources method of the same name.
 */
package com.torrerio.mapping;

import com.torrerio.data.Resources;
import com.torrerio.data.Workspace;

class InternalResources extends Resources {
    private InternalResources(){}
    
    public static final Resources createInstance(Workspace workspace, long handle){
        return Resources.createInstance(workspace, handle);
    }
    
    public static final void clearHandle(Resources instance){
        Resources.clearHandle(instance);
    }
    
    public static final void refreshHandle(Resources instance,long handle){
        Resources.refreshHandle(instance, handle);
    }
}

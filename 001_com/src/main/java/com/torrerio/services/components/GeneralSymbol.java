package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceParameter3D;
import com.torrerio.services.components.commontypes.ResourceResult;

/**
 * General symbol component: 2D and 3D symbol resources.
 */
public interface GeneralSymbol extends ComponentContextAware {

    String getSymbol2D(ResourceParameter resParameter);

    /**
     * Only the 3D lookup declares RealspaceException; the 2D lookup returns a plain string.
     */
    ResourceResult getSymbol3D(ResourceParameter3D resParameter3D) throws RealspaceException;
}

/*
 * Provides a MapImpl whose viewByBounds never returns: the call spins forever, yielding the
 * processor on each pass, while every other operation is inherited from MapImpl.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.MapContext;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;

class HangInViewByBoundsMapImpl extends MapImpl
{

    public HangInViewByBoundsMapImpl(MapContext context)
    {
        super(context);
    }

    @Override
    public MapImage viewByBounds(Rectangle2D bounds, MapParameter mapParam, ImageOutputOption imageOutputOption)
            throws MapException
    {
        // The loop has no exit: Thread.yield only hints to the scheduler and does not check for
        // interruption.
        while (true)
        {
            Thread.yield();
        }
    }

}

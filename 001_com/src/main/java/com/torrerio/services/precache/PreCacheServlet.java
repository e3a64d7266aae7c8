/*
 * Serves the pre-cache REST application and, on shutdown, disposes each PreCache component before
 * the parent servlet's own teardown.
 */
package com.torrerio.services.precache;

import com.torrerio.services.components.PreCache;
import com.torrerio.services.rest.JaxrsServletForJersey;

import java.util.List;

public class PreCacheServlet extends JaxrsServletForJersey {

    private static final long serialVersionUID = -423082296543189298L;

    @Override
    protected String getJaxrsApplicationName() {
        return PreCacheApplication.class.getCanonicalName();
    }
    
    @Override
    public void destroy() {
        // A null list and null entries are skipped; each remaining component is disposed once, and
        // only then does super.destroy() run.
        List<PreCache> preCaches = getInterfaceContext().getComponents(PreCache.class);
        if (preCaches != null) {
            for (PreCache preCache : preCaches) {
                if (preCache != null) {
                    preCache.dispose();
                }
            }
        }
        super.destroy();
    }
    
}

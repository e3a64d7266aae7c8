/*
 * REST-facing holder that copies the paths of a component MTSPPaths collection into a plain list
 * field for serialization.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.MTSPPath;

import java.util.ArrayList;
import java.util.List;

public class MTSPPaths {
    public List<MTSPPath> pathList;
    
    public MTSPPaths(){
        
    }
    
    public MTSPPaths(com.torrerio.services.components.commontypes.MTSPPaths paths){
        // An empty source leaves pathList null, not an empty list.
        if(paths.size() > 0){
            pathList = new ArrayList<MTSPPath>();
            int length = paths.size();
            for (int i = 0; i < length; i++) {
                MTSPPath path = (MTSPPath) paths.get(i);
                pathList.add(path);
            }
        }
    }
}

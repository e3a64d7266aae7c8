/*
 * A fixed enumeration of scene types. The private constructor limits it to these two constants,
 * each passing a pair of values to the data Enum base.
 */
package com.torrerio.realspace;

public class SceneType extends com.torrerio.data.Enum {
	
    private SceneType(int v, int vUgc) {
        super(v, vUgc);
    }
    
    public final static SceneType GLOBE = new SceneType(0, 0);
    public final static SceneType NONEARTHFLAT = new SceneType( 2, 2 );
}

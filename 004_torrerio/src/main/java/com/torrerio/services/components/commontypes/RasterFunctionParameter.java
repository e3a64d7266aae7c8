/*
 * Abstract base for raster function parameters; it holds only the function type, which the copy
 * constructor copies from the source.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 栅格函数参数的公共基类。
 * 
 */

public abstract class RasterFunctionParameter implements Serializable {

	/**
	 * 栅格函数类型。
	 */
	public RasterFunctionType type;

	public RasterFunctionParameter() { }
    
    public RasterFunctionParameter(RasterFunctionParameter rasterFunctionParameter) { 
        this.type=rasterFunctionParameter.type;
    }
}

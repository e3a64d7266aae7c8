/*
 * Declares exactly two constants, HSB and RGB, whose two constructor values are equal, (1,1) and
 * (2,2); the private constructor prevents any others.
 */
package com.torrerio.mapping;

public class ColorType extends com.torrerio.data.Enum{
    
    private ColorType(int openGisValue, int value) {
        super(openGisValue, value);
    }  
    
    public static final ColorType    HSB=new ColorType(1,1);
    
    public static final ColorType    RGB=new ColorType(2,2);
}

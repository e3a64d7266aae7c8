/*
 * Reuses SceneEncoder's parsing and DOM output, but takes the scene XML straight from a String
 * object instead of a scene info object.
 */
package com.torrerio.services.rest.encoders;

/**
 * 三维图层扩展XML对象输出XML。
 */
public class Layer3DExtendXMLEncoder extends SceneEncoder
{
    /**
     * 对象为编码后的xml字符串。
     * 
     * @param obj xml字符串。
     * @return XML字符串。
     */
    @Override
    protected String getSceneXML( Object obj )
    {
        // Null and non-String inputs are rejected with IllegalArgumentException, using localized
        // texts from the inherited message manager.
        if( obj==null )
            throw new IllegalArgumentException ( this.message.getMessage ( "param.null", "obj" ) );
        if( !( obj instanceof String ) )
            throw new IllegalArgumentException ( this.message.getMessage ( "SceneEncoder.toRepresentation.param.obj.notString" ) );
        return ( String )obj;
    }
}

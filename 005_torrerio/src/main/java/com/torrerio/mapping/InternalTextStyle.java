/*
 * Lets this package create, clear, change and refresh the native handle of a TextStyle through
 * static methods that forward their arguments unchanged to TextStyle's methods of the same names.
 */
package com.torrerio.mapping;

import com.torrerio.data.TextStyle;

class InternalTextStyle extends TextStyle {
    private InternalTextStyle(){
        
    }
    public static final TextStyle createInstance(long handle){
        return TextStyle.createInstance(handle);
    }   
    public static final void clearHandle(TextStyle instance){
        TextStyle.clearHandle(instance);
    }	
    
    
    public static final void changeHandle(TextStyle instance, long m_handle){
        TextStyle.changeHandle(instance, m_handle);
    }	
    public static final void refreshHandle(TextStyle instance, long m_handle){
        TextStyle.refreshHandle(instance, m_handle);
    }

    
}

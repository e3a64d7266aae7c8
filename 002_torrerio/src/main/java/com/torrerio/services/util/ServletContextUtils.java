/*
 * Reads a servlet context attribute, cast to the type the caller expects.
 */
package com.torrerio.services.util;

import javax.servlet.ServletContext;

public final class ServletContextUtils {
	private ServletContextUtils(){
		
	}
	@SuppressWarnings("unchecked")
	public static <T>T getAttribute(ServletContext context,String name){
		return (T)context.getAttribute(name);
	}
	
}

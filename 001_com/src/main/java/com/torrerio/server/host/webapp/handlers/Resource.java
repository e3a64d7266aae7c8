/*
 * Enumerates eight constants naming an invalid configuration and failures to find, link,
 * instantiate, construct or invoke handler classes.
 */
package com.torrerio.server.host.webapp.handlers;

public enum Resource {
    InvalidConfigException, 
    HandlerClassNotFoundException, 
    HandlerClassLinkageError, 
    HandlerClassInstantiationException, 
    HandlerClassNoListConstrutor, 
    HandlerClassNoPublicListConstructor, 
    HandlerClassNoPublicDefaultConstructor, 
    HandlerClassInvocationTargetException;
}

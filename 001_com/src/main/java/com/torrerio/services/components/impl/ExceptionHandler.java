/*
 * Contract that receives a Throwable so an implementation can handle it.
 */
package com.torrerio.services.components.impl;

interface ExceptionHandler {

    void handle(Throwable e);

}

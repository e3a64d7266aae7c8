/*
 * Package-private single-method contract, so only classes in this handlers package can implement
 * it.
 */
package com.torrerio.server.host.webapp.handlers;

/**
 * 获取converted对象的字符串形式
 */
interface ToStringAble {
    String toString(Object converted);
}

/*
 * Base for types that add permission pattern strings to a buffer, given call arguments.
 */
package com.torrerio.server.host.webapp.handlers;

import java.util.List;

abstract class PermissionPatternProvider {

    abstract void appendPatterns(List<String> buffer, Object[] args);

}

/*
 * Prefixes "OPERATION -" to messages looked up by key alone or by key with varargs. The
 * single-fill lookup and the MessageParameterObj lookup pass the superclass result through
 * unchanged.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.MessageConveyorException;
import ch.qos.cal10n.MessageParameterObj;

/**
 * 操作资源管理类
 * 扩展父类，加以区分由用户驱动的操作
 *
 */
public class OperationResourceManager extends ResourceManager {
    private static final String OPERATION_PREFIX = "OPERATION -";

	public OperationResourceManager(String resourcePath) {
		super(resourcePath);
	}

	@Override
	public String getMessage(String resourceKey) {
		return OPERATION_PREFIX + super.getMessage(resourceKey);
	}

	@Override
	public String getMessage(String resourceKey, String tofill) {
		return super.getMessage(resourceKey, tofill);
	}

	@Override
	public String getMessage(String resourceKey, Object... args) {
		return OPERATION_PREFIX + super.getMessage(resourceKey, args);
	}

	@Override
	public String getMessage(MessageParameterObj mpo) throws MessageConveyorException {
		return super.getMessage(mpo);
	}

	@Override
	public <E extends Enum<?>> String getMessage(E enumKey, Object... args) throws MessageConveyorException {
		// Looks up the constant's name through this class's varargs overload, so enum-keyed
		// messages also get the prefix.
		return getMessage(enumKey.name(), args);
	}

}

/*
 * Checks components against the @Interface annotation on an interface class: which declared
 * component types must be present, and whether several components of one type are allowed.
 * checkInterface validates the components held in an InterfaceContext and throws
 * InterfaceAssembleException on a mismatch. checkComponentMatch answers whether a single component
 * class fits an interface. Both accept anything when the interface class has no annotation. All
 * type matching goes through isImplementation, which compares class names.
 */
package com.torrerio.server.impl;

import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.Interface;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

/**
 * 接口组装验证类
 */
final class InterfaceAssembleValidator {

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");

	/**
	 * 验证{@link com.torrerio.services.InterfaceContext} 是否匹配给定接口
	 * @param interfaceContext
	 * 			接口上下文
	 * @param interfaceClz
	 * 			接口实现类
	 * @return 匹配时为true
	 * @throws com.torrerio.server.impl.InterfaceAssembleException 不匹配时抛出
	 */
	boolean checkInterface(InterfaceContext interfaceContext, Class interfaceClz) throws InterfaceAssembleException {
		if (interfaceContext == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(),"context"));
		}
		if (interfaceClz == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(),"interfaceClz"));
		}
		// With no annotation no constraint applies, and the context is accepted as it is.
		Interface itf = (Interface) interfaceClz.getAnnotation(Interface.class);
		if (itf == null) {
			return true;
		}
		return checkComponents(interfaceContext, itf.optional(), itf.multiple(), itf.componentTypes());
	}

	/**
	 * 验证{@code Component} 能否接受给定接口
	 * @param componentClz
	 * 			部件类实现类
	 * @param interfaceClz
	 * 			接口实现类
	 * @return 能接受时为true,否则为false
	 */
	boolean checkComponentMatch(Class componentClz, Class interfaceClz) {
		if (componentClz == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(),"componentClz"));
		}
		if (interfaceClz == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(Resource.IllegalArgument.name(),"interfaceClz"));
		}
		boolean result = false;
		Interface itf = (Interface) interfaceClz.getAnnotation(Interface.class);
		if (itf == null) {
			return true;
		} else {
			boolean optional = itf.optional();
			Class[] types = itf.componentTypes();
			// Optional interfaces accept a component matching any declared type.
			if (optional) {
				for (Class type : types) {
					if (isImplementation(type, componentClz)) {
						return true;
					}
				}
			} else {
				// A required interface accepts a class only when exactly one type is declared;
				// example: required types {A, B} give false even for an A.
				if (types.length == 1) {
					if (isImplementation(types[0], componentClz)) {
						result = true;
					}
				}
			}
		}
		return result;
	}


	private boolean checkComponents(InterfaceContext interfaceContext, boolean optional,
			 boolean multiple ,Class[] expectedClasses) throws InterfaceAssembleException {
		// Asking for Object fetches every component in the context, so all of them are checked.
		final List<Object> components = interfaceContext.getComponents(Object.class);
		if (components == null || components.size() == 0) {
			throw new InterfaceAssembleException(resourceManager.getMessage(Resource.InterfaceContextNoComponent.name()));
		}
		if (optional) {
			return checkComponentCounts(expectedClasses, components, multiple);
		} else {
			return checkRequiredComponents(expectedClasses, components, multiple);
		}

	}

	private int countMatchingComponents(Class expectedClass, List<Object> components) {
		int result = 0;
		for (final Object component : components) {
			// Null entries never count as a match.
			if (component == null) {
				continue;
			}
			if (isImplementation(expectedClass, component.getClass())) {
				result++;
			}
		}
		return result;
	}

	private boolean checkComponentCounts(Class[] expectedClasses, List<Object> components, boolean multiple)
			throws InterfaceAssembleException {
		boolean result = true;
		int total = 0;
		for (final Class expectedClass : expectedClasses) {
			final int matches = countMatchingComponents(expectedClass, components);
			// A component matching two declared types is counted once for each.
			total += matches;
			if (!multiple && matches > 1) {
				throw new InterfaceAssembleException(resourceManager.getMessage(Resource.InterfaceUnsupportMultipleComponent.name(),expectedClass.getName()));
			}
		}
		if (total == 0) {
			throw new InterfaceAssembleException(resourceManager.getMessage(Resource.InterfaceContextNoMatchedComponent.name(),(Object[]) expectedClasses));
		}
		// Every component must match some declared type; example: types {A, B} and components [a,
		// b, c] where c matches neither give total 2 against size 3, so this throws. Null
		// components count in size but never in total.
		if (total < components.size()) {
			throw new InterfaceAssembleException(resourceManager.getMessage(Resource.InterfaceContextContainsInvalidComponent.name(),(Object[]) expectedClasses));
		}
		return result;
	}

	private boolean checkRequiredComponents(Class[] expectedClasses, List<Object> components, boolean multiple)
			throws InterfaceAssembleException {
		boolean result = true;
		// Each declared type needs at least one match here; unlike the optional case, components
		// of other types are not rejected.
		for (final Class expectedClass : expectedClasses) {
			final int matches = countMatchingComponents(expectedClass, components);
			if (matches == 0) {
				throw new InterfaceAssembleException(resourceManager
						.getMessage(Resource.InterfaceContextNoMatchedComponent.name(), (Object[]) expectedClasses));
			}
			if (!multiple && matches > 1) {
				throw new InterfaceAssembleException(
						resourceManager.getMessage(Resource.InterfaceUnsupportMultipleComponent.name(),
								expectedClass.getName()));
			}
		}
		return result;
	}



	private boolean isImplementation(Class expected, Class actual) {
		boolean result = false;
		final String expectedName = expected.getName();
		if (expectedName.equals(actual.getName())) {
			result = true;
		} else {
			final Class[] interfaces = actual.getInterfaces();
			if (interfaces != null) {
				for (final Class i : interfaces) {
					if (i.getName().equals(expectedName)) {
						result = true;
						break;
					}
				}
			}
			final Class superClz = actual.getSuperclass();
			if (superClz != null) {
				final Class[] superClzInterfaces = superClz.getInterfaces();
				if (interfaces != null) {
					for (final Class i : superClzInterfaces) {
						if (i.getName().equals(expectedName)) {
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

}

/*
 * Checks whether the components in an InterfaceContext can be assembled into an interface marked
 * with @Interface, using the annotation's optional, multiple and componentTypes values. When
 * optional is set, validate uses a rule where the matches across all listed types must add up to
 * at least the number of components. Otherwise it uses a rule where every listed type must be
 * matched at least once. In both rules, multiple decides whether one type may be matched by more
 * than one component. Interfaces without the annotation always pass, and failures raise
 * InterfaceAssembleException with messages from a resource bundle.
 */
package com.torrerio.server.common;

import com.torrerio.server.commontypes.InterfaceAssembleException;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.Interface;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

/**
 * <p>
 * Description: 组件组装合法性验证类.
 *
 */
public final class InterfaceAssembleValidator {

    /**
     * Message bundle used for every IllegalArgumentException and InterfaceAssembleException thrown
     * here.
     */
    private static ResourceManager messages = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder"); //$NON-NLS-1$

    /**
     * 验证某个接口是否能被InterfaceContext中的各个组件组装. 如果没有标注@Interface，则通过验证。
     *
     * @return interfaceClz与ctx中的各个组件组装是合法
     */
    public boolean validate(InterfaceContext ctx, Class interfaceClz) throws InterfaceAssembleException {
        if (ctx == null) {
            throw new IllegalArgumentException(messages.getMessage(Resource.IllegalArgument.name(), "context")); //$NON-NLS-1$
        }
        if (interfaceClz == null) {
            throw new IllegalArgumentException(messages.getMessage(Resource.IllegalArgument.name(), "interfaceClz")); //$NON-NLS-1$
        }
        // With no @Interface annotation there are no constraints, so the context's components are
        // not even read.
        Interface annotation = (Interface) interfaceClz.getAnnotation(Interface.class);
        if (annotation == null) {
            return true;
        }

        return validateComponents(ctx, annotation.optional(), annotation.multiple(), annotation.componentTypes());
    }

    /**
     * component是否实现某一个接口，在验证该component是否能组装配置到某一个接口时使用。
     *
     * @param component 被判断的组件类
     * @param interfaceClass 被实现的接口
     * @return true如果component实现了interfaceClass接口
     */
    boolean matchesInterface(Class component, Class interfaceClass) {
        if (component == null) {
            throw new IllegalArgumentException(messages.getMessage(Resource.IllegalArgument.name(), "componentClz")); //$NON-NLS-1$
        }
        if (interfaceClass == null) {
            throw new IllegalArgumentException(messages.getMessage(Resource.IllegalArgument.name(), "interfaceClz")); //$NON-NLS-1$
        }

        // An optional interface accepts a component that implements any listed type. Otherwise a
        // match counts only when exactly one type is listed, so a non-optional interface listing
        // two types rejects every component here.
        boolean success = false;
        Interface annotation = (Interface) interfaceClass.getAnnotation(Interface.class);
        if (annotation == null) {
            return true;
        }
        boolean optional = annotation.optional();
        Class[] componentTypes = annotation.componentTypes();
        if (optional) {
            for (Class componentType : componentTypes) {
                if (implementsType(componentType, component)) {
                    return true;
                }
            }

        } else {
            if ((componentTypes.length == 1) && implementsType(componentTypes[0], component)) {
                return true;
            }
        }

        return success;
    }

    @SuppressWarnings("unchecked")
    private boolean validateComponents(InterfaceContext ctx, boolean optional, boolean multiple, Class[] componentTypes)
            throws InterfaceAssembleException {
        // All components are fetched as Object.class. A null or empty list fails before any type
        // check.
        List<Object> components = ctx.getComponents(Object.class);
        if ((components == null) || (components.size() == 0)) {
            throw new InterfaceAssembleException(messages.getMessage(Resource.InterfaceContextNoComponent.name()));
        }

        if (optional) {
            return validateMultipleComponents(componentTypes, components, multiple);
        } else {
            return validateSingleComponents(componentTypes, components, multiple);
        }
    }

    /**
     * Null entries are skipped. A component matching several types is counted once for each type
     * it is checked against.
     */
    private int countMatchingComponents(Class type, List<Object> components) {
        int result = 0;
        for (Object c : components) {
            if (c != null) {
                if (implementsType(type, c.getClass())) {
                    result++;
                }
            }
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    private boolean validateMultipleComponents(Class[] componentTypes, List<Object> components, boolean multiple)
            throws InterfaceAssembleException {
        boolean success = true;
        int count = 0;

        for (Class compType : componentTypes) {
            int componentCount = countMatchingComponents(compType, components);
            count += componentCount;
            // Without multiple, a type matched by two or more components fails at once.
            if (!multiple && (componentCount > 1)) {
                throw new InterfaceAssembleException(messages.getMessage(
                        Resource.InterfaceUnsupportMultipleComponent.name(), compType.getName()));
            }
        }

        // Example: components X, Y, Z and types A and B, where X implements A and Y implements B;
        // the total is 2, below 3, so the context is rejected as containing an unknown component.
        if (count == 0) {
            throw new InterfaceAssembleException(messages.getMessage(
                    Resource.InterfaceContextNoMatchedComponent.name(), (Object[]) componentTypes));
        } else if (count < components.size()) {
            // 包含未知组件
            throw new InterfaceAssembleException(messages.getMessage(
                    Resource.InterfaceContextContainsInvalidComponent.name(), (Object[]) componentTypes));
        }

        return success;
    }

    @SuppressWarnings("unchecked")
    private boolean validateSingleComponents(Class[] componentTypes, List<Object> components, boolean multiple)
            throws InterfaceAssembleException {
        boolean success = true;

        // Each listed type needs at least one matching component; components that match no type
        // are not checked by this rule.
        for (Class compType : componentTypes) {
            int componentCount = countMatchingComponents(compType, components);
            if (componentCount == 0) {
                throw new InterfaceAssembleException(messages.getMessage(
                        Resource.InterfaceContextNoMatchedComponent.name(), (Object[]) componentTypes));
            }

            if (!multiple && (componentCount > 1)) {
                throw new InterfaceAssembleException(messages.getMessage(
                        Resource.InterfaceUnsupportMultipleComponent.name(), compType.getName()));
            }
        }
        return success;
    }

    private boolean implementsType(Class interfacetype, Class componentType) {

        boolean typeMatch = false;

        // Comparison is by fully qualified name, not by Class identity. Only the component's own
        // interfaces and those declared directly on its superclass are checked, not
        // superinterfaces or higher ancestors.
        String interfaceTypeName = interfacetype.getName();
        if (interfaceTypeName.equals(componentType.getName())) {
            typeMatch = true;
        } else {
            Class[] intf = componentType.getInterfaces();
            if (intf != null) {
                for (Class c : intf) {
                    if (c.getName().equals(interfaceTypeName)) {
                        typeMatch = true;
                        break;
                    }
                }
            }

            Class superClz = componentType.getSuperclass();
            if (superClz != null) {
                Class[] superIntf = superClz.getInterfaces();
                if (intf != null) {
                    for (Class c : superIntf) {
                        if (c.getName().equals(interfaceTypeName)) {
                            return true;
                        }
                    }
                }
            }
        }

        return typeMatch;
    }
}

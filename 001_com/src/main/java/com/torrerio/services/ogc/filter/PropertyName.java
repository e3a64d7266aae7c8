package com.torrerio.services.ogc.filter;

import com.torrerio.services.util.ResourceManager;

/**
 * 该类表示一个 PropertyName。
 */
public class PropertyName extends Filter {

    private static final long serialVersionUID = 4347456645677945002L;
    private String propertyName;
    private String namespace;

    /**
     * 构造一个 PropertyName 实例。
     *
     * @param name 属性名。
     */
    public PropertyName( String name ) {

        // No null check here, unlike the namespace form, so name may be null and namespace stays
        // null.
        super("PropertyName", 0);
        this.propertyName = name;
    }

    /**
     * 构造一个 PropertyName 实例
     *
     * @param namespace 命名空间。
     * @param name      属性名。
     */
    public PropertyName( String namespace, String name ) {

        // Uses the parent's no-argument constructor, so no filter name or slot count is set by
        // this path.
        super();

        if (namespace == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "namespace"));
        }
        if (name == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "name"));
        }
        this.propertyName = name;
        this.namespace = namespace;
    }

    /**
     * 空构造函数。
     */

    public PropertyName() {

        super("PropertyName", 0);
    }

    @Override
    public FilterType getFilterType() {

        return FilterType.PropertyName;
    }

    /**
     * 返回属性名。
     *
     * @return 属性名。
     */
    @Override
    public String getName() {

        return propertyName;
    }

    /**
     * 返回命名空间。
     *
     * @return 命名空间。
     */
    public String getNamespace() {

        return namespace;
    }

    @Override
    public Filter copy() {

        // Goes through the namespace form only when a namespace is set; otherwise uses the name-only
        // form.
        if (namespace == null) {
            return new PropertyName(propertyName);
        }
        return new PropertyName(namespace, propertyName);
    }

}

/*
 * Represents the pattern-match comparison of a property against a literal, carrying its own
 * wildcard, single-character and escape markers. The five-argument constructor checks every
 * argument for null, the two-argument one keeps only a PropertyName and Literal pair, and copy
 * rebuilds the filter through the checked constructor.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.util.ResourceManager;

/**
 * 该类表示比较过滤器 PropertyIsLike。
 */
public class PropertyIsLike extends Filter {

    private static final long serialVersionUID = -5427062291250987590L;
    /**
     * Defaults are "*" for any run of characters, "?" for one character and "%" as escape; only
     * the five-argument constructor replaces them.
     */
    private String escapeChar = "%";
    private Literal literal;
    private PropertyName propertyName;
    private String singleChar = "?";
    private String wildCard = "*";
    private static final String NULL_PARMAETER = "CommonUtil.checkArgument.null";

    /**
     * 构造一个PropertyIsLike 实例
     *
     * @param wildCard     通配符
     * @param singleChar   通配单个字符
     * @param escapeChar   转义字符
     * @param propertyName 属性名
     * @param literal      属性值
     * @throws java.lang.IllegalArgumentException
     */
    public PropertyIsLike( String wildCard, String singleChar, String escapeChar, PropertyName propertyName, Literal literal ) throws IllegalArgumentException {

        // Checks run in the order wildCard, escapeChar, singleChar, propertyName, literal, and the
        // first null throws with a message naming that argument; no field is set until every check
        // passes.
        if (wildCard == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_PARMAETER, "wildCard"));
        }
        if (escapeChar == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_PARMAETER, "escapeChar"));
        }
        if (singleChar == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_PARMAETER, "singleChar"));
        }
        if (propertyName == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_PARMAETER, "propertyName"));
        }
        if (literal == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(NULL_PARMAETER, "literal"));
        }
        this.wildCard = wildCard;
        this.singleChar = singleChar;
        this.escapeChar = escapeChar;
        this.propertyName = propertyName;
        this.literal = literal;
    }

    /**
     * 构造一个PropertyIsLike 实例
     *
     * @param propertyName 属性名，仅接受 PropertyName
     * @param expression   属性值，仅接受 Literal
     */
    public PropertyIsLike( Filter propertyName, Filter expression ) {

        // Both types must match; swapped or other arguments leave propertyName and literal null,
        // so calling copy on such an instance throws IllegalArgumentException.
        if (propertyName instanceof PropertyName && expression instanceof Literal) {
            this.propertyName = (PropertyName) propertyName;
            this.literal = (Literal) expression;
        }
    }

    /**
     * 空构造函数
     */
    public PropertyIsLike() {
        // Of the three constructors, only this one passes the name and operand count to the
        // superclass explicitly.
        super("PropertyIsLike", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.PropertyIsLike;
    }

    /**
     * 返回转义字符
     *
     * @return 返回转义字符
     */
    public String getEscapeChar() {

        return escapeChar;
    }

    /**
     * 返回属性值
     *
     * @return 返回属性值
     */
    public Literal getliteral() {

        return literal;
    }

    /**
     * 返回属性名
     *
     * @return 返回属性名
     */
    public PropertyName getPropertyName() {

        return propertyName;
    }

    public String getSingleChar() {

        return singleChar;
    }

    public String getWildCard() {

        return wildCard;
    }

    @Override
    public Filter copy() {

        // The copy shares the same PropertyName and Literal objects rather than duplicating them.
        return new PropertyIsLike(wildCard, singleChar, escapeChar, propertyName, literal);
    }

}

/*
 * Rewrites an OGC filter tree so that negation is pushed down to its leaves, and sorts filters
 * into broad kinds. getAndOrFilter walks the tree: it copies each node through newEmptyCopy and
 * recurses into the sub-expressions. When it reaches a Not, it hands off to negateOperands, which
 * applies De Morgan's laws and calls back into getAndOrFilter for each Not it builds.
 * getFilterType stands apart and only maps a filter's type to a FilterCategory.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.OGCException;
import com.torrerio.services.ogc.filter.And;
import com.torrerio.services.ogc.filter.BinaryLogicOpFilter;
import com.torrerio.services.ogc.filter.Crosses;
import com.torrerio.services.ogc.filter.Disjoint;
import com.torrerio.services.ogc.filter.FeatureID;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.GeometryExpression;
import com.torrerio.services.ogc.filter.Intersects;
import com.torrerio.services.ogc.filter.Literal;
import com.torrerio.services.ogc.filter.Not;
import com.torrerio.services.ogc.filter.Or;
import com.torrerio.services.ogc.filter.PropertyIsNotEqualTo;
import com.torrerio.services.ogc.filter.PropertyName;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter操作的工具类
 * 
 * 
 */
public final class FilterTool {

    private FilterTool() {
        // 不允许实例化
    }

    /**
     * Filter的运算类别
     */
    public static enum FilterCategory {
        // 逻辑操作运算
        Logic,
        // 空间过滤运算
        Spatial,
        // 比较运算
        Comparison,
        // Id运算
        Id,
        // 其他运算
        Other;
    }

    /**
     * 只保留and、or、not、比较运算符。
     * <p>
     * 首先根据德摩根法则，将所有的not操作transfer到leaf(比较运算符)上去。
     * <p>
     * 对于Intersects操作符，用disjoint操作符替代；Disjoint用Intersects替代；其他空间操作符不支持取反。
     * 
     * @param orgFilter 原始Filter
     * @return 去除所有非基本操作的Filter对象
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static Filter getAndOrFilter(Filter orgFilter) throws InstantiationException, IllegalAccessException {
        // A Not node is replaced whole by its rewritten operands. Any other node keeps its own
        // type and has each sub-expression slot filled with the normalized child, so the recursion
        // ends at nodes with no sub-expressions.
        Filter filter = null;
        if (orgFilter instanceof Not) {
            // <not> operation
            filter = negateOperands((Not)orgFilter);
        } else {
            // other operation.
            filter = newEmptyCopy(orgFilter);
            // sub-expression
            for (int i = 0; i < orgFilter.getSubExpressionCount(); i++) {
                Filter subFilter = orgFilter.getSubExpression(i);
                // The recursive result can be null when the child is a Not whose operands all drop
                // out, and that null is then stored in the slot.
                filter.setSubExpression(i, FilterTool.getAndOrFilter(subFilter));
            }
        }
        return filter;
    }

    /*
     * if this is a not operation, then must transfer it to <and> or <or> or other operations.
     */
    private static Filter negateOperands(Not not) throws InstantiationException, IllegalAccessException {
        // Each operand of the Not is negated on its own, and the pieces are joined at the end. No
        // pieces give null, one piece is returned as is, and two or more go into an And. For
        // example, Not(Or(a, b)) gives And(norm(Not a), norm(Not b)), where norm is
        // getAndOrFilter, and Not(And(a, b)) gives an Or of the same two pieces.
        Filter filter;
        List<Filter> newOperands = new ArrayList<Filter>();
        List<Filter> operands = not.getOperands();
        for (Filter subFilter : operands) {
            switch (subFilter.getFilterType()) {
                // <not> operation
                case Not:
                    // Negating a Not yields its own operands, each normalized; several operands
                    // are combined with Or.
                    List<Filter> notNotOperands = new ArrayList<Filter>();
                    for (int i = 0; i < subFilter.getSubExpressionCount(); i++) {
                        notNotOperands.add(FilterTool.getAndOrFilter(subFilter.getSubExpression(i)));
                    }
                    // Fewer than two results are added directly rather than wrapped, so an Or is
                    // only built here with two or more operands.
                    if (notNotOperands.size() < 2) {
                        newOperands.addAll(notNotOperands);
                    } else {
                        // The Or constructor declares OGCException; callers see it wrapped in an
                        // IllegalArgumentException instead.
                        try {
                            newOperands.add(new Or(notNotOperands));
                        } catch (OGCException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                    break;
                // <and> operation
                case And:
                    List<Filter> notAndOperands = new ArrayList<Filter>();
                    for (int i = 0; i < subFilter.getSubExpressionCount(); i++) {
                        Filter tempFilter = subFilter.getSubExpression(i);
                        // Each child is wrapped in a new Not and normalized again, so And and Or
                        // nested under the negation are pushed down too. With comparisons a, b and
                        // c, Not(And(a, Or(b, c))) yields Or(Not a, And(Not b, Not c)).
                        notAndOperands.add(FilterTool.getAndOrFilter(new Not(tempFilter)));
                    }
                    // An And with a single sub-expression turns into just that child's negation,
                    // with no Or around it.
                    if (notAndOperands.size() < 2) {
                        // if the number of notAndOperands is smaller than 2
                        newOperands.addAll(notAndOperands);
                    } else {
                        try {
                            filter = new Or(notAndOperands);
                            newOperands.add(filter);
                        } catch (OGCException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                    break;
                // <or> operation
                case Or:
                    List<Filter> notOrOperands = new ArrayList<Filter>();
                    for (int i = 0; i < subFilter.getSubExpressionCount(); i++) {
                        Filter tempFilter = subFilter.getSubExpression(i);
                        notOrOperands.add(FilterTool.getAndOrFilter(new Not(tempFilter)));
                    }
                    // As with And, a single negated child is added bare, and two or more are
                    // joined with And instead of Or.
                    if (notOrOperands.size() < 2) {
                        newOperands.addAll(notOrOperands);
                    } else {
                        try {
                            filter = new And(notOrOperands);
                            newOperands.add(filter);
                        } catch (OGCException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                    break;
                // <disjoint>
                case Disjoint:
                    // Not disjoint is written as Intersects on the same property and geometry. The
                    // casts assume sub-expression 0 is a PropertyName and sub-expression 1 is a
                    // GeometryExpression.
                    filter = new Intersects((PropertyName)subFilter.getSubExpression(0),
                            (GeometryExpression)subFilter.getSubExpression(1));
                    newOperands.add(filter);
                    break;
                // <Beyond>
                case Beyond:
                    // A negated Beyond has no rewrite, so the whole conversion throws.
                    throw new UnsupportedOperationException();

                // <Intersects>
                case Intersects:
                    // Not intersects is written as Disjoint with the same operands.
                    filter = new Disjoint((PropertyName)subFilter.getSubExpression(0),
                            (GeometryExpression)subFilter.getSubExpression(1));
                    newOperands.add(filter);
                    break;

                // <DWithin>,<Contains>,<Touches>,<Crosses>,<Overlaps>,<Within>
                case DWithin:
                case Contains:
                case Touches:
                case Crosses:
                case Overlaps:
                case Within:
                    // Negating these has no rewrite here (the complement of Within and the like is
                    // not Disjoint), so the whole conversion fails.
                    throw new UnsupportedOperationException();

                // <FeatureID>
                case FeatureId:

                    // An operand that reports FeatureId but is not a FeatureID instance adds
                    // nothing; if it is the only operand, the method returns null.
                    if (subFilter instanceof FeatureID) {
                        // 获取FeatureID.
                        FeatureID oldFilter = (FeatureID)subFilter;
                        String featureIdValue = oldFilter.featureID;
                        // 不带上数据集名称信息。
                        int index = featureIdValue.lastIndexOf('.');
                        if (index != -1) {
                            featureIdValue = featureIdValue.substring(index + 1);
                        }

                        // 按SMID字段过滤
                        PropertyName propertyName = new PropertyName("SMID");
                        Literal literal = new Literal(featureIdValue);
                        Filter notEqualsFilter = new PropertyIsNotEqualTo(propertyName, literal);
                        newOperands.add(notEqualsFilter);

                    }
                    break;

                // other operations.
                default:
                    // Other types, comparisons among them, stay wrapped in Not with no further
                    // recursion into their children.
                    newOperands.add(new Not(subFilter));
                    break;
            }
        }

        // return only new operations.
        try {
            // The operand results are joined with And, because each operand of the Not was negated
            // separately. An empty list returns null to the caller.
            if (newOperands.size() <= 0) {
                return null;
            } else if (newOperands.size() < 2) {
                return newOperands.get(0);
            } else {
                return new And(newOperands);
            }
        } catch (OGCException e) {
            throw new IllegalArgumentException(e);
        }

    }

    /**
     * 根据filter的运算类型，创建新的运算操作符。
     * 
     * @param oldFilter 原有运算操作
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @return
     */
    private static Filter newEmptyCopy(Filter oldFilter) throws InstantiationException, IllegalAccessException {
        // Binary logic nodes and leaf nodes are duplicated with copy(). Any other node with
        // children is rebuilt from its no-argument constructor by reflection, which throws
        // InstantiationException or IllegalAccessException when no accessible one exists;
        // getAndOrFilter then fills in its children.
        if (oldFilter instanceof BinaryLogicOpFilter || oldFilter.getSubExpressionCount() == 0) {
            return oldFilter.copy();
        } else {
            return oldFilter.getClass().newInstance();
        }
    }

    /**
     * 获取指定的Filter类型。
     * 
     * @param filter 指定运算操作
     * @return
     */
    public static FilterCategory getFilterType(Filter filter) {
        // Not, Beyond and any unlisted type fall through to Other; Beyond is not in the Spatial
        // group here.
        FilterCategory category = FilterCategory.Other;
        switch (filter.getFilterType()) {
        // <and>,<or>
            case Or:
            case And:
                category = FilterCategory.Logic;
                break;
            // <contains>,<Crosses>,<Intersects>,<Overlaps>,<Touches>,<Within>,<Disjoint>,<DWithin>
            case Contains:
            case Crosses:
            case Intersects:
            case Overlaps:
            case Touches:
            case Within:
            case Disjoint:
            case DWithin:
                category = FilterCategory.Spatial;
                break;
            // <PropertyIsEqualTo>,<PropertyIsNotEqualTo>,<PropertyIsLessThan>,<PropertyIsGreaterThan>,
            // <PropertyIsLessThanOrEqualTo>,<PropertyIsGreaterThanOrEqualTo>,<PropertyIsLike>,<PropertyIsNull>,
            // <PropertyIsBetween>
            case PropertyIsBetween:

            case PropertyIsEqualTo:
            case PropertyIsGreaterThan:
            case PropertyIsGreaterThanOrEqualTo:
            case PropertyIsLessThan:
            case PropertyIsLessThanOrEqualTo:
            case PropertyIsLike:
            case PropertyIsNotEqualTo:
            case PropertyIsNull:
                category = FilterCategory.Comparison;
                break;
            // <featureId>
            case FeatureId:
                category = FilterCategory.Id;
                break;
            default:
                category = FilterCategory.Other;
                break;
        }
        return category;
    }
}

/*
 * Rewrites an OGC filter tree so that negations are pushed toward the leaves, using a post-order
 * recursion. getAndOrFilter copies each node and recurses into its children, and hands any Not
 * node to pushNotDown. pushNotDown applies De Morgan rules, cancels double negation, swaps
 * Intersects and Disjoint, and turns a negated feature id into an SMID inequality. pushNotDown
 * calls getAndOrFilter again on each branch it rebuilds, so the two methods recurse together until
 * no rule applies. getFilterType separately sorts filter kinds into coarse categories.
 */
package com.torrerio.services.wfs.impl;

import com.torrerio.services.ogc.filter.And;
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

final class FilterTool {
	/**
	 * The private constructor blocks instantiation; every member is static.
	 */
	private FilterTool() {
	}

	// 将Not表达式下推到较低的层，然后转换成AndOr表达式，类似于Filter树的后序遍历
	public static Filter getAndOrFilter(Filter filter) throws InstantiationException, IllegalAccessException {

		Filter finalFilter = null;
		// not表达式特殊处理，对not表达式做取反操作
		if (filter instanceof Not) {
			Not not = (Not) filter;
			finalFilter = pushNotDown(not);
		} // 其他表达式均先拷贝Filter，然后遍历其子表达式，处理方法同根节点
		else {
			// A node that is not a Not is rebuilt as a node of the same class, and slot i of the
			// copy is then filled with the rewritten child i, so the tree keeps its shape.
			finalFilter = copyWithoutSubExpressions(filter);

			for (int i = 0; i < filter.getSubExpressionCount(); i++) {
				// Each child is rewritten before it is stored, so a Not nested at any depth is
				// also pushed down.
				finalFilter.setSubExpression(i, getAndOrFilter(filter.getSubExpression(i)));
			}
		}
		return finalFilter;
	}

	// 将Not表达式下推到较低的层，其下推算法如下：
	// a. Not(And(a,b)) = Or(Not(a), Not(b))
	// b. Not(Or(a,b)) = And(Not(a),Not(b))
	// c. Not(Not(a)) = a
	// d. Not(a) = DisjointQuery , where a = IntersectionQuery ;
	// e. Not(a) = IntersectionQuery , where a = DisjointQuery ;
	// f. Not(a) = SMID不等于查询 , where a = FeatureId ;
	// g. DWithin、Beyond、Crosses、Contains、Touches、Overlaps、Within 不支持取反（其补集不是Disjoint），其他表达式保持原Not表达式
	private static Filter pushNotDown(Not notNode) throws IllegalArgumentException, InstantiationException,
			IllegalAccessException {

		Filter newFilter = null;
		// Only the first child of a Not is read, as the negated expression.
		Filter subFullFilter = notNode.getSubExpression(0);

		switch (subFullFilter.getFilterType()) {

		case And:
			// Only children 0 and 1 are used. For example Not(And(a, Or(b, c))) becomes Or(Not(a)
			// rewritten, And(Not(b), Not(c))), because each new Not is itself passed back through
			// getAndOrFilter.
			newFilter = new Or(getAndOrFilter(new Not(subFullFilter.getSubExpression(0))), getAndOrFilter(new Not(
					subFullFilter.getSubExpression(1))));
			break;
		case Or:
			newFilter = new And(getAndOrFilter(new Not(subFullFilter.getSubExpression(0))), getAndOrFilter(new Not(
					subFullFilter.getSubExpression(1))));
			break;
		case Not:
			// The inner expression still goes through getAndOrFilter, so its own subtree is
			// rewritten too.
			newFilter = getAndOrFilter(subFullFilter.getSubExpression(0));
			break;
		case Intersects:
			// The same property name and geometry operands are reused under the complementary
			// spatial operator, which needs child 0 to be a PropertyName and child 1 a
			// GeometryExpression.
			newFilter = new Disjoint((PropertyName) subFullFilter.getSubExpression(0),
					(GeometryExpression) subFullFilter.getSubExpression(1));
			break;
		case Disjoint:
			newFilter = new Intersects((PropertyName) subFullFilter.getSubExpression(0),
					(GeometryExpression) subFullFilter.getSubExpression(1));
			break;
		case FeatureId:
			if (subFullFilter instanceof FeatureID) {

				FeatureID id = (FeatureID) subFullFilter;
				// The id is cut after its last dot. For example "roads.12" gives p = 5 and smid
				// "12", while an id with no dot, such as "12", is used whole.
				int p = id.featureID.lastIndexOf('.');
				String smid = "";

				if (p != -1) {
					smid = id.featureID.substring(p + 1);
				} else {
					smid = id.featureID;
				}
				newFilter = new PropertyIsNotEqualTo(new PropertyName("SMID"), new Literal(smid));
				break;
			}
			// 不是FeatureID实例时按不支持处理
		case DWithin:
		case Beyond:
		case Crosses:
		case Contains:
		case Touches:
		case Overlaps:
		case Within:
			// A negated DWithin, Beyond, Crosses, Contains, Touches, Overlaps or Within throws
			// UnsupportedOperationException instead of being kept.
			throw new UnsupportedOperationException();
		default:
			// A Not over any other kind, for example a comparison, is returned as the same node,
			// and its subtree is not rewritten.
			newFilter = notNode;
		}
		return newFilter;
	}

	// 含子表达式的Filter创建同类型的空实例，叶子Filter直接拷贝
	private static Filter copyWithoutSubExpressions(Filter src) throws InstantiationException, IllegalAccessException {

		// Nodes with children are recreated through reflection with a no-argument constructor,
		// which is where InstantiationException and IllegalAccessException come from, and they
		// start with empty slots. Leaves are copied whole with copy().
		if (src.getSubExpressionCount() != 0) {
			return src.getClass().newInstance();
		} else {
			return src.copy();
		}
	}

	public enum FilterCategory {
		Logic, Spatial, Comparison, Id, Other
	}

	/**
	 * Kinds not listed here, such as Beyond, Not or any other type, fall to Other.
	 */
	public static FilterCategory getFilterType(Filter filter) {

		FilterCategory result = FilterCategory.Other;

		switch (filter.getFilterType()) {
		case And:
		case Or:
			result = FilterCategory.Logic;
			break;

		case DWithin:
		case Crosses:
		case Contains:
		case Intersects:
		case Touches:
		case Overlaps:
		case Within:
		case Disjoint:
			result = FilterCategory.Spatial;
			break;

		case PropertyIsBetween:
		case PropertyIsEqualTo:
		case PropertyIsNotEqualTo:
		case PropertyIsLessThan:
		case PropertyIsGreaterThan:
		case PropertyIsLessThanOrEqualTo:
		case PropertyIsGreaterThanOrEqualTo:
		case PropertyIsLike:
		case PropertyIsNull:
			result = FilterCategory.Comparison;
			break;
		case FeatureId:
			result = FilterCategory.Id;
			break;
		default:
			result = FilterCategory.Other;
		}
		return result;
	}
}

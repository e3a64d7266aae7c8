/*
 * Converts the WHERE clause of a SQL string into an Elasticsearch QueryBuilder. buildQueryBuilders
 * extracts the clause through SQLParserUtil. A top-level comparison goes to buildRelationalQuery.
 * Anything else goes to buildLogicalQuery, which turns AND/OR into bool must/should clauses and
 * recurses through buildNodeQuery. IN, BETWEEN and LIKE leaves are read from a parameter map that
 * SQLParserUtil builds, and a comparison becomes a term or range query in buildOperatorQuery.
 * nameList is passed unchanged at every level to the SQLParserUtil checks. Unsupported or
 * unrecognised parts come back as null rather than as an error.
 */
package com.torrerio.services.providers.es;

import com.akiban.sql.parser.AndNode;
import com.akiban.sql.parser.BetweenOperatorNode;
import com.akiban.sql.parser.BinaryComparisonOperatorNode;
import com.akiban.sql.parser.BinaryLogicalOperatorNode;
import com.akiban.sql.parser.BinaryRelationalOperatorNode;
import com.akiban.sql.parser.ConstantNode;
import com.akiban.sql.parser.InListOperatorNode;
import com.akiban.sql.parser.LikeEscapeOperatorNode;
import com.akiban.sql.parser.OrNode;
import com.akiban.sql.parser.ValueNode;
import com.torrerio.services.providers.util.SQLParserUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

public class SQLParserForEs {
  public QueryBuilder buildQueryBuilders(String sql, List<String> nameList) {
    ValueNode whereClause = SQLParserUtil.getWhereClause(sql);
    if (whereClause != null) {
      // A comparison node that is not a BinaryRelationalOperatorNode still takes the else branch,
      // where buildRelationalQuery returns null for it.
      if (!(whereClause instanceof BinaryRelationalOperatorNode) && !(whereClause instanceof BinaryComparisonOperatorNode)) {
        // 递归生成查询器
        return buildLogicalQuery(whereClause, nameList);
      } else {
        return buildRelationalQuery(whereClause, nameList);
      }
    }
    // Null when getWhereClause finds no WHERE clause.
    return null;
  }

  /**
   * 关系运算符
   *
   * @param whereClause
   * @param nameList
   * @return
   */
  private QueryBuilder buildRelationalQuery(ValueNode whereClause, List<String> nameList) {
    QueryBuilder queryBuilder = null;
    if (whereClause instanceof BinaryRelationalOperatorNode) {
      queryBuilder = buildComparisonQuery((BinaryRelationalOperatorNode) whereClause, nameList);
    }
    return queryBuilder;
  }


  /**
   * 逻辑运算符
   *
   * @param node
   * @param nameList
   * @return
   */
  private QueryBuilder buildLogicalQuery(ValueNode node, List<String> nameList) {
    if (node instanceof AndNode) {
      return buildAndQuery((AndNode) node, nameList);
    }
    if (node instanceof OrNode) {
      return buildOrQuery((OrNode) node, nameList);
    }
    // Anything that is neither AND nor OR is treated as a single IN, BETWEEN or LIKE condition.
    return buildParamsQuery(node, nameList);
  }

  /**
   * 参数
   *
   * @param node
   * @param nameList
   * @return
   */
  private QueryBuilder buildParamsQuery(ValueNode node, List<String> nameList) {
    QueryBuilder result = null;
    Map<String, Object> map = SQLParserUtil.checkAndBuildParamsByValueNode(node, nameList);
    if (map == null || map.isEmpty()) {
      return null;
    }
    // Missing keys default to "", so an unrecognised operator falls through to the default case.
    // List operands arrive as one comma-joined string in "value".
    String value = map.getOrDefault("value", "").toString();
    String col = map.getOrDefault("colnumName", "").toString();
    String clStr = map.getOrDefault("clStr", "").toString();
    switch (clStr) {
      case "betweenAnd":
        result = buildBetweenAndQuery(col, value);
        break;
      case "notBetween":
        result = buildNotBetweenQuery(col, value);
        break;
      case "notInList":
        result = buildNotInListQuery(col, value);
        break;
      case "like":
        result = buildLikeQuery(col, value);
        break;
      case "inList":
        result = buildInListQuery(col, value);
        break;
      // An unknown operator kind yields null.
      default:
        break;
    }
    return result;
  }

  /**
   * 对某个字段的NOT BETWEEN … AND …条件判断
   *
   * @param value
   * @param col
   * @return
   */
  private QueryBuilder buildNotBetweenQuery(String col, String value) {
    QueryBuilder queryBuilder = null;
    // Only the value is checked for blankness here; col is passed through as given.
    if (StringUtils.isNotBlank(value)) {
      queryBuilder = buildNotRangeQuery(col, StringUtils.split(value, ","));
    }
    return queryBuilder;
  }

  /**
   * 对某个字段的NOT IN 条件判断
   *
   * @param value
   * @param col
   * @return
   */
  private QueryBuilder buildNotInListQuery(String col, String value) {
    QueryBuilder queryBuilder = null;
    if (StringUtils.isNotEmpty(col) && StringUtils.isNotEmpty(value)) {
      queryBuilder = buildNotTermsQuery(col, StringUtils.split(value, ","));
    }
    return queryBuilder;
  }

  /**
   * 对某个字段LIKE对某个字段的LIKE判断
   *
   * @param value
   * @param col
   * @return
   */
  private QueryBuilder buildLikeQuery(String col, String value) {
    // The value is passed first to match buildPhraseQuery's parameter order.
    return buildPhraseQuery(value, col);
  }

  /**
   * 对某个字段BETWEEN … AND …条件判断
   *
   * @param value
   * @param col
   * @return
   */
  private QueryBuilder buildBetweenAndQuery(String col, String value) {
    QueryBuilder queryBuilder = null;
    if (StringUtils.isNotBlank(value)) {
      queryBuilder = buildRangeQuery(col, StringUtils.split(value, ","));
    }
    return queryBuilder;
  }

  /**
   * 对某个字段的IN 条件判断
   *
   * @param value
   * @param col
   * @return
   */
  private QueryBuilder buildInListQuery(String col, String value) {
    QueryBuilder queryBuilder = null;
    if (StringUtils.isNotBlank(value) && StringUtils.isNotBlank(col)) {
      // StringUtils.split drops empty tokens, so "a,,b" gives ["a","b"] and the terms query lists
      // two values.
      queryBuilder = buildTermsQuery(col, StringUtils.split(value, ","));
    }
    return queryBuilder;
  }


  /**
   * 对某个字段的NOT BETWEEN … AND … 条件判断
   *
   * @param col
   * @param values
   * @return
   */
  private QueryBuilder buildNotRangeQuery(String col, String[] values) {
    // Bounds are sorted, numerically when both parse as numbers, so the lower bound comes first
    // even if written reversed.
    sortBounds(values);
    // Needs at least two tokens after the split. With three tokens such as "9,1,5", sorting gives
    // ["1","5","9"] and only 1..5 is excluded.
    return QueryBuilders.boolQuery().mustNot(QueryBuilders.rangeQuery(col).gte(values[0]).lte(values[1]));
  }

  private static void sortBounds(String[] values) {
    // The sort happens in place. It is numeric only when both tokens parse after trimming,
    // otherwise it falls back to plain string order on the untrimmed text. For example, "20,3"
    // sorts numerically to ["3","20"], whereas string order would put "20" first.
    Arrays.sort(values, (a, b) -> {
      try {
        return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
      } catch (NumberFormatException e) {
        return a.compareTo(b);
      }
    });
  }


  /**
   * 对某个字段的NOT IN 条件判断
   *
   * @param col
   * @param values
   * @return
   */
  private QueryBuilder buildNotTermsQuery(String col, String[] values) {
    // Wrapped in a bool mustNot, so any document whose col matches one of the listed terms is
    // excluded.
    return QueryBuilders.boolQuery().mustNot(QueryBuilders.termsQuery(col, values));
  }

  /**
   * 对某个字段的IN 条件判断
   *
   * @param col
   * @param values
   * @return
   */
  private QueryBuilder buildTermsQuery(String col, String[] values) {
    return QueryBuilders.termsQuery(col, values);
  }

  /**
   * 对某个字段的 Like 条件判断
   *
   * @param value
   * @param col
   * @return
   */
  private QueryBuilder buildPhraseQuery(Object value, String col) {
    // A slop of 100 lets the phrase terms appear up to 100 position moves apart and still match,
    // so LIKE becomes a loose phrase match.
    return QueryBuilders.matchPhraseQuery(col, value).slop(100);
  }

  /**
   * 对某个字段的BETWEEN … AND ... 条件判断
   *
   * @param col
   * @param values
   * @return
   */
  private QueryBuilder buildRangeQuery(String col, String[] values) {
    // Same bound sort as the NOT BETWEEN case.
    sortBounds(values);
    // Both bounds are inclusive, as in the NOT BETWEEN case.
    return QueryBuilders.rangeQuery(col).gte(values[0]).lte(values[1]);
  }

  /**
   * 逻辑运算符AND
   *
   * @param node
   * @param nameList
   * @return
   */
  private QueryBuilder buildAndQuery(AndNode node, List<String> nameList) {
    ValueNode leftNode = node.getLeftOperand();
    ValueNode rightNode = node.getRightOperand();
    // Each side goes through buildNodeQuery, and a side it does not recognise comes back null and
    // is passed to must as is.
    QueryBuilder leftQuery = buildNodeQuery(leftNode, nameList);
    QueryBuilder rightQuery = buildNodeQuery(rightNode, nameList);
    return combineMust(leftQuery, rightQuery);
  }

  /**
   * 帮助方法.
   *
   * @param node
   * @return
   */
  private QueryBuilder buildNodeQuery(ValueNode node, List<String> nameList) {
    // Nested AND/OR are handled here directly, not through buildAndQuery or buildOrQuery. For
    // example, a = 1 AND (b = 2 OR c IN (3,4)) becomes must(term a) plus must(bool should(term b)
    // should(terms c)). Other logical node types throw.
    if (node instanceof BinaryRelationalOperatorNode) {
      return buildComparisonQuery((BinaryRelationalOperatorNode) node, nameList);
    } else if (node instanceof BinaryLogicalOperatorNode) {
      BinaryLogicalOperatorNode blon = (BinaryLogicalOperatorNode) node;
      QueryBuilder leftQuery = buildNodeQuery(blon.getLeftOperand(), nameList);
      QueryBuilder rightQuery = buildNodeQuery(blon.getRightOperand(), nameList);
      if (node instanceof AndNode) {
        return QueryBuilders.boolQuery().must(leftQuery).must(rightQuery);
      } else if (node instanceof OrNode) {
        return QueryBuilders.boolQuery().should(leftQuery).should(rightQuery);
      } else {
        throw new IllegalArgumentException("not support " + node.getClass().getName());
      }
    } else if (node instanceof InListOperatorNode) {
      // IN, BETWEEN and LIKE leaves go back through buildLogicalQuery, which reaches
      // buildParamsQuery because they are neither AND nor OR.
      return buildLogicalQuery(node, nameList);
    } else if (node instanceof BetweenOperatorNode) {
      return buildLogicalQuery(node, nameList);
    } else if (node instanceof LikeEscapeOperatorNode) {
      return buildLogicalQuery(node, nameList);
    } else {
      // Any other node type contributes null to the enclosing bool query.
      return null;
    }
  }

  /**
   * must use,相当于and
   *
   * @param leftBuilder
   * @param rightBuilder
   * @return
   */
  private QueryBuilder combineMust(QueryBuilder leftBuilder,
                                   QueryBuilder rightBuilder) {
    return QueryBuilders.boolQuery().must(leftBuilder).must(rightBuilder);
  }


  /**
   * 逻辑运算符Or
   *
   * @param node
   * @param nameList
   * @return
   */
  private QueryBuilder buildOrQuery(OrNode node, List<String> nameList) {
    ValueNode leftNode = node.getLeftOperand();
    ValueNode rightNode = node.getRightOperand();
    QueryBuilder leftQuery = buildNodeQuery(leftNode, nameList);
    QueryBuilder rightQuery = buildNodeQuery(rightNode, nameList);
    return combineShould(leftQuery, rightQuery);
  }


  /**
   * should use,相当于or
   *
   * @param leftBuilder
   * @param rightBuilder
   * @return
   */
  private QueryBuilder combineShould(QueryBuilder leftBuilder,
                                     QueryBuilder rightBuilder) {
    return QueryBuilders.boolQuery().should(leftBuilder).should(rightBuilder);
  }


  /**
   * 比较运算符
   *
   * @param root
   * @return
   */

  private QueryBuilder buildComparisonQuery(BinaryRelationalOperatorNode root, List<String> nameList) {
    Map<String, Object> map;
    ValueNode left = root.getLeftOperand();
    ValueNode right = root.getRightOperand();

    String operator = root.getOperator();
    String colnumName;
    Object value = null;
    // When both sides are constants, as in 1 = 1, checkValue decides the outcome. True matches
    // every document; false rejects the whole query with an exception.
    if (SQLParserUtil.isConstantNode(left) && SQLParserUtil.isConstantNode(right)) {
      boolean flag = SQLParserUtil.checkValue((ConstantNode) left, (ConstantNode) right, operator);
      if (flag) {
        return QueryBuilders.matchAllQuery();
      } else {
        throw new IllegalArgumentException("parameter illegal!");
      }
    }

    // The map supplies the column name and the value. A null or empty map means the comparison is
    // not accepted, and the result is null.
    map = SQLParserUtil.checkRelationAndComparison(left, right, operator, nameList);
    if (map == null || map.isEmpty()) {
      return null;
    } else {
      colnumName = map.get("colnumName").toString();
      value = map.get("value");
    }
    return buildOperatorQuery(colnumName, value, operator);
  }

  private QueryBuilder buildOperatorQuery(String col, Object value, String operator) {
    QueryBuilder queryBuilder = null;
    // For example, age >= 18 becomes rangeQuery("age").gte(18). "!<" is treated as >= and "!>" as
    // <=. Any other operator leaves the result null.
    switch (operator) {
      case "=":                                                                                                                         // equal
        queryBuilder = QueryBuilders.termQuery(col, value);
        break;
      case "!=":
      case "<>":                                                                                          // not
        queryBuilder = QueryBuilders.boolQuery().mustNot(QueryBuilders.termQuery(col, value));
        break;
      case ">":
        // 大于
        queryBuilder = QueryBuilders.rangeQuery(col).gt(value);
        break;
      case "<":
        // 小于
        queryBuilder = QueryBuilders.rangeQuery(col).lt(value);
        break;
      case ">=":
      case "!<":
        queryBuilder = QueryBuilders.rangeQuery(col).gte(value);
        break;
      case "<=":
      case "!>":
        queryBuilder = QueryBuilders.rangeQuery(col).lte(value);
        break;
      default:
        break;
    }
    return queryBuilder;
  }


}

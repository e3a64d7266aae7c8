/*
 * Checks a SQL filter condition against a list of allowed field names by appending it to a fixed
 * SELECT and parsing the statement with the Akiban SQL parser. checkFieldNameBySqlStatement is the
 * entry point: it skips some filters, takes the WHERE tree from getWhereClause and dispatches on
 * the type of the root node. Comparisons go through checkRelationAndComparison. AND/OR trees are
 * walked by checkRelationalNode, and BETWEEN, LIKE, IN and their NOT forms go to their own
 * parsers. Problems surface as IllegalArgumentException, and the parsers also return a map built
 * by buildParamMap.
 */
package com.torrerio.services.providers.util;

import com.akiban.sql.StandardException;
import com.akiban.sql.parser.AndNode;
import com.akiban.sql.parser.BetweenOperatorNode;
import com.akiban.sql.parser.BinaryArithmeticOperatorNode;
import com.akiban.sql.parser.BinaryComparisonOperatorNode;
import com.akiban.sql.parser.BinaryLogicalOperatorNode;
import com.akiban.sql.parser.BinaryRelationalOperatorNode;
import com.akiban.sql.parser.ColumnReference;
import com.akiban.sql.parser.ConstantNode;
import com.akiban.sql.parser.CursorNode;
import com.akiban.sql.parser.InListOperatorNode;
import com.akiban.sql.parser.LikeEscapeOperatorNode;
import com.akiban.sql.parser.NotNode;
import com.akiban.sql.parser.NumericConstantNode;
import com.akiban.sql.parser.OrNode;
import com.akiban.sql.parser.ResultSetNode;
import com.akiban.sql.parser.RowConstructorNode;
import com.akiban.sql.parser.SQLParser;
import com.akiban.sql.parser.SelectNode;
import com.akiban.sql.parser.ValueNode;
import com.akiban.sql.parser.ValueNodeList;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class SQLParserUtil {

    /**
     * The filter is appended after this prefix so that a bare condition such as "age > 3" parses
     * as a whole statement; the table name plays no part in the checks.
     */
    private static final String selectPrefix = "select * from db where ";

    /**
     * Keys of the map from buildParamMap: the matched field name, the value or joined values, and
     * a tag for the condition kind ("betweenAnd", "like", "inList", "notInList" or "notBetween").
     * Plain comparisons get no CLASS_STR entry.
     */
    public static final String COLNUM_NAME = "colnumName";
    public static final String VALUE       = "value";
    public static final String CLASS_STR   = "clStr";

    /**
     * Returns normally when the filter passes or is skipped. Throws IllegalArgumentException when
     * the text does not parse or names a column not found in fieldNames. The keyword test is a
     * substring match on the lowercased text, so any filter containing "after", "before" or
     * "during" anywhere, even inside a column name, is skipped.
     */
    public static void checkFieldNameBySqlStatement(String attributeFilter, List<String> fieldNames) {
        if(StringUtils.isEmpty(attributeFilter)) {
            return;
        }
        String attributeFilterLowerCase = attributeFilter.toLowerCase();
        //'during','after','before'
        if(attributeFilterLowerCase.contains("after") ||
                attributeFilterLowerCase.contains("before") ||
                attributeFilterLowerCase.contains("during")) {
            return;
        }
        // 含括号的条件不做校验
        if(attributeFilter.contains(")") && attributeFilter.contains("(")) {
            return;
        }
        ValueNode valueNode = getWhereClause(attributeFilter);
        if(valueNode != null) {
            if (valueNode instanceof BinaryRelationalOperatorNode || valueNode instanceof BinaryComparisonOperatorNode) {
                BinaryRelationalOperatorNode node = (BinaryRelationalOperatorNode) valueNode;
                ValueNode leftOperand = node.getLeftOperand();
                //如果=左边是数值计算 比如 id+1=2 这种类型
                if (leftOperand instanceof BinaryArithmeticOperatorNode) {
                    String tempOperator = ((BinaryArithmeticOperatorNode) leftOperand).getOperator();
                    ValueNode tempLeftOperand = ((BinaryArithmeticOperatorNode) leftOperand).getLeftOperand();
                    checkRelationAndComparison(tempLeftOperand, ((BinaryArithmeticOperatorNode) leftOperand).getRightOperand(), tempOperator, fieldNames);
                    checkRelationAndComparison(tempLeftOperand, node.getRightOperand(), node.getOperator(), fieldNames);
                } else {
                    checkRelationAndComparison(node.getLeftOperand(), node.getRightOperand(), node.getOperator(), fieldNames);
                }
            } else {
                // Every other root (AND, OR, BETWEEN, LIKE, IN, NOT) goes through
                // checkLogicalNode.
                checkLogicalNode(valueNode, fieldNames);
            }
        }
    }

    /**
     * Handles four operand shapes: column against constant on either side, two constants, and two
     * columns. Two constants are evaluated by checkValue and null is returned. When neither shape
     * matches, for example when one side is arithmetic, colnum stays null and checkColnumName
     * throws "fieldName null does not exists".
     */
    public static Map<String,Object> checkRelationAndComparison(ValueNode leftOperand, ValueNode rightOperand, String operator, List<String> fieldNames) {
        String       colnum = null;
        Object       value  = null;
        //列输入value的情况
        if (isColumn(leftOperand) && isConstantNode(rightOperand)) {
            colnum = ((ColumnReference) leftOperand).getColumnName();
            value = ((ConstantNode) rightOperand).getValue();
        }
        //右边是数值
        if (isConstantNode(leftOperand) && isConstantNode(rightOperand)) {
            boolean flag = checkValue((ConstantNode) leftOperand, (ConstantNode) rightOperand, operator);
            if (!flag) {
                throw new IllegalArgumentException("sql statement illegal!");
            } else {
                return null;
            }
        }
        //右边是列输入数值
        if (isColumn(rightOperand) && isConstantNode(leftOperand)) {
            colnum = ((ColumnReference) rightOperand).getColumnName();
            value = ((ConstantNode) leftOperand).getValue();
        }
        // 左右都是列的情况
        if (isColumn(rightOperand) && isColumn(leftOperand)) {
            colnum = ((ColumnReference) leftOperand).getColumnName();
            value = ((ColumnReference) rightOperand).getColumnName();
        }
        return buildParamMap(checkColnumName(colnum, fieldNames), value, null);
    }

    // 校验两个数值常量按运算符比较是否成立
    public static boolean checkValue(ConstantNode leftOperand, ConstantNode rightOperand, String operator) {
        Object left  = leftOperand.getValue();
        Object right = rightOperand.getValue();
        if (leftOperand instanceof NumericConstantNode && rightOperand instanceof NumericConstantNode) {
            // A side stays 0 unless its value is an Integer or a BigDecimal.
            double leftDouble  = 0;
            double rigthDouble = 0;
            try {
                if (left instanceof Integer || left instanceof BigDecimal) {
                    leftDouble = Double.parseDouble(left + "".trim());
                }
                if (right instanceof Integer || right instanceof BigDecimal) {
                    rigthDouble = Double.parseDouble(right + "".trim());
                }
            } catch (NumberFormatException ex) {
                return false;
            }
            switch (operator) {
                case "=":
                case ">=":
                case "<=":
                    if (leftDouble == rigthDouble) {
                        return true;
                    } else if (leftDouble > rigthDouble) {
                        return true;
                    } else if (leftDouble < rigthDouble) {
                        return true;
                    } else {
                        return false;
                    }
                // Example: for "5 > 5", the strict comparison fails and false is returned.
                case ">": {
                    if (leftDouble > rigthDouble) {
                        return true;
                    } else {
                        return false;
                    }
                }
                case "<":
                    if (leftDouble < rigthDouble) {
                        return true;
                    } else {
                        return false;
                    }
                // Both spellings of not-equal are handled; for "5 <> 5" the result is false.
                case "!=":
                case "<>":
                    if (leftDouble != rigthDouble) {
                        return true;
                    } else {
                        return false;
                    }
                default:
                    return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Matches case-insensitively and skips blank entries, then returns the spelling found in
     * fieldNames: "ID" checked against ["id"] returns "id". A null or unknown name throws. If
     * several entries differ only in case, findAny may return any of them.
     */
    public static String checkColnumName(String colnumName, List<String> fieldNames) {
        String                  colnum = null;
        Optional<String> tempColnum = fieldNames.stream().filter(StringUtils::isNotBlank)
                .filter(fieldName -> fieldName.equalsIgnoreCase(colnumName))
                .findAny();
        if (!tempColnum.isPresent()) {
            throw new IllegalArgumentException("fieldName " + colnumName + " does not exists");
        } else {
            colnum = tempColnum.get();
        }
        return colnum;
    }

    // 判断输入列的类型
    public static boolean isColumn(ValueNode node) {
        if (node instanceof ColumnReference) {
            return true;
        }
        return false;
    }

    // 判断输入value类型
    public static boolean isConstantNode(ValueNode node) {
        if (node instanceof ConstantNode) {
            return true;
        }
        return false;
    }

    /**
     * A parse failure is rethrown as IllegalArgumentException with the parser's exception as its
     * cause. The result set must be a SelectNode, or the filter is rejected.
     */
    public static ValueNode getWhereClause(String filter) {
        String      sql         = selectPrefix + filter;
        SQLParser   parser      = new SQLParser();
        ValueNode   whereClause = null;
        ResultSetNode result      = null;
        try {
            result = ((CursorNode) parser.parseStatement(sql)).getResultSetNode();
        } catch (StandardException e) {
            throw new IllegalArgumentException("sql statement illegal",e);
        }
        if (result instanceof SelectNode) {
            whereClause = ((SelectNode) result).getWhereClause();
        } else {
            throw new IllegalArgumentException("only support select sql");
        }
        return whereClause;
    }

    /**
     * For AND and OR, the operands are checked by checkRelationalNode.
     * checkAndBuildParamsByValueNode then runs on the same node in every case, but it acts only on
     * BETWEEN, LIKE, IN and NOT roots. Its map is discarded, so only the exceptions it throws
     * matter here.
     */
    private static void checkLogicalNode(ValueNode valueNode, List<String> fieldNames) {
        if (valueNode instanceof AndNode) {
            checkAndOperands((AndNode) valueNode,fieldNames);
        }
        if (valueNode instanceof OrNode) {
            checkOrOperands((OrNode) valueNode,fieldNames);
        }
        checkAndBuildParamsByValueNode(valueNode,fieldNames);
    }

    /**
     * Returns null for any other node, including NOT over anything other than IN or BETWEEN.
     */
    public static Map<String, Object> checkAndBuildParamsByValueNode(ValueNode valueNode, List<String> fieldNames) {
        if (valueNode instanceof BetweenOperatorNode) {
            return betweenNodeParser((BetweenOperatorNode) valueNode,fieldNames);
        }
        if (valueNode instanceof LikeEscapeOperatorNode) {
            return likeNodeParser((LikeEscapeOperatorNode) valueNode,fieldNames);
        }
        if (valueNode instanceof InListOperatorNode) {
            return inListParser((InListOperatorNode) valueNode,fieldNames);
        }
        if (valueNode instanceof NotNode) {
            ValueNode operand = ((NotNode) valueNode).getOperand();
            if (operand instanceof InListOperatorNode) {
                return notInListNodeParser((InListOperatorNode) operand,fieldNames);
            }
            if (operand instanceof BetweenOperatorNode) {
                return notBetweenNodeParser((BetweenOperatorNode) operand,fieldNames);
            }
        }
        return null;
    }

    /**
     * The tested expression may be a column or a constant, and a constant's text is then looked up
     * as a field name. For "age not between 1 and 9" the bounds are joined into "1,9," with the
     * tag "notBetween".
     */
    public static Map<String,Object> notBetweenNodeParser(BetweenOperatorNode betNode, List<String> fieldNames) {
        ValueNode leftOperand  = betNode.getLeftOperand();
        String colnum      = null;
        if (isColumn(leftOperand)) {
            colnum = ((ColumnReference) leftOperand).getColumnName();
        }
        if (isConstantNode(leftOperand)) {
            colnum = ((ConstantNode) leftOperand).getValue() + "";
        }
        ValueNodeList rightOperandList = betNode.getRightOperandList();
        return buildParamMap(checkColnumName(colnum, fieldNames), joinNodeValues(rightOperandList),"notBetween");
    }

    /**
     * The left row is joined into one string before lookup: a single column "name" gives "name",
     * and a right list 'a','b' gives "a,b,".
     */
    public static Map<String,Object> notInListNodeParser(InListOperatorNode inListNode, List<String> fieldNames2) {
        RowConstructorNode leftOperand  = inListNode.getLeftOperand();
        ValueNodeList      leftLists    = leftOperand.getNodeList();
        String             leftValue    = joinNodeValues(leftLists);
        RowConstructorNode rightOperandList = inListNode.getRightOperandList();
        ValueNodeList      rightLists       = rightOperandList.getNodeList();
        String             rightValue       = joinNodeValues(rightLists);
        return buildParamMap(checkColnumName(leftValue, fieldNames2), rightValue,"notInList");
    }

    /**
     * Works like notBetweenNodeParser but tags the map "betweenAnd".
     */
    public static Map<String,Object> betweenNodeParser(BetweenOperatorNode betweenNode, List<String> fieldNames) {
        ValueNode leftOperand  = betweenNode.getLeftOperand();
        String colnum      = null;
        if (isColumn(leftOperand)) {
            colnum = ((ColumnReference) leftOperand).getColumnName();
        }
        if (isConstantNode(leftOperand)) {
            colnum = ((ConstantNode) leftOperand).getValue() + "";
        }
        ValueNodeList rightOperandList = betweenNode.getRightOperandList();
        return buildParamMap(checkColnumName(colnum, fieldNames), joinNodeValues(rightOperandList),"betweenAnd");
    }

    /**
     * The receiver is the tested expression and the left operand is the pattern, which is cast to
     * ConstantNode and must therefore be a literal. "name like 'a%'" gives {colnumName: name,
     * value: a%, clStr: like}.
     */
    public static Map<String,Object> likeNodeParser(LikeEscapeOperatorNode likeOperatorNode, List<String> fieldNames) {
        ValueNode leftOperand  = likeOperatorNode.getLeftOperand();
        ValueNode receiver     = likeOperatorNode.getReceiver();
        ConstantNode      constantNode = (ConstantNode) leftOperand;
        String      colnum       = null;
        if (isColumn(receiver)) {
            colnum = ((ColumnReference) receiver).getColumnName();
        }
        if (isConstantNode(receiver)) {
            colnum = ((ConstantNode) receiver).getValue() + "";
        }
        return buildParamMap(checkColnumName(colnum,fieldNames), constantNode.getValue(),"like");
    }

    /**
     * The left row is joined into the name to check, so a row of two columns (a, b) becomes "ab",
     * and that string must match a field.
     */
    public static Map<String,Object> inListParser(InListOperatorNode inOperatorNode, List<String> fieldNames2) {
        RowConstructorNode leftOperand       = inOperatorNode.getLeftOperand();
        RowConstructorNode rightOperandList  = inOperatorNode.getRightOperandList();
        ValueNodeList      leftLists         = leftOperand.getNodeList();
        ValueNodeList      rightLists        = rightOperandList.getNodeList();
        String       colnum            = joinNodeValues(leftLists);
        String             connectionValue   = joinNodeValues(rightLists);
        return buildParamMap(checkColnumName(colnum, fieldNames2), connectionValue,"inList");
    }

    /**
     * Each constant is followed by a comma, column names are appended with no separator, and other
     * node types and null entries are skipped. Example: [1, 2] gives "1,2,", and [col] gives
     * "col". A null list returns null.
     */
    private static String joinNodeValues(ValueNodeList lists) {
        if (lists != null) {
            Iterator<ValueNode> iterator = lists.iterator();
            Object              value    = null;
            StringBuilder       builder  = new StringBuilder();
            while (iterator.hasNext()) {
                ValueNode node = iterator.next();
                if (node != null) {
                    if (node instanceof ConstantNode) {
                        value = ((ConstantNode) node).getValue();
                        builder.append(value).append(",");
                    }
                    if (node instanceof ColumnReference) {
                        value = ((ColumnReference) node).getColumnName();
                        builder = builder.append(value);
                    }
                }
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * CLASS_STR is left out when clStr is null or empty, as for plain comparisons.
     */
    private static Map<String, Object> buildParamMap(String colnum, Object value,String clStr) {
        Map<String, Object> maps = Maps.newHashMap();
        maps.put(COLNUM_NAME, colnum);
        maps.put(VALUE, value);
        if(StringUtils.isNotEmpty(clStr)) {
            maps.put(CLASS_STR, clStr);
        }
        return maps;
    }

    private static void checkOrOperands(OrNode orOperand, List<String> fieldNames) {
        checkRelationalNode(orOperand.getLeftOperand(), fieldNames);
        checkRelationalNode(orOperand.getRightOperand(), fieldNames);
    }

    private static void checkAndOperands(AndNode logicNode, List<String> fieldNames) {
        checkRelationalNode(logicNode.getLeftOperand(), fieldNames);
        checkRelationalNode(logicNode.getRightOperand(), fieldNames);
    }

    /**
     * Recurses through nested logical nodes. For "a=1 and b=2 or c=3" the tree is OR(AND(a=1,
     * b=2), c=3), and a, b and c are each checked. BETWEEN, LIKE and IN nested inside AND/OR are
     * not inspected here.
     */
    private static void checkRelationalNode(ValueNode valueNode, List<String> fieldNames) {
        if (valueNode instanceof BinaryRelationalOperatorNode) {
            BinaryRelationalOperatorNode relationNode = (BinaryRelationalOperatorNode) valueNode;
            checkRelationAndComparison(relationNode.getLeftOperand(), relationNode.getRightOperand(), relationNode.getOperator(), fieldNames);
        }
        if (valueNode instanceof BinaryLogicalOperatorNode) {
            BinaryLogicalOperatorNode logicNode = (BinaryLogicalOperatorNode) valueNode;
            checkRelationalNode(logicNode.getLeftOperand(), fieldNames);
            checkRelationalNode(logicNode.getRightOperand(), fieldNames);
        }

    }
}

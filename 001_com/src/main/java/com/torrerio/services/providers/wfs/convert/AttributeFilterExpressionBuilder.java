/*
 * Parses an infix attribute filter string, such as "POP >= 1000 AND NAME LIKE 'A%'", into a tree
 * of OGC Filter objects. The constructor records the known full field names as a case-insensitive
 * pattern, plus a map from each name to its local part. createPropertyExpression first calls
 * tokenize, which splits the text into OPERATOR, PROPERTY_NAME and VALUE elements. It then runs an
 * operator-precedence pass over an operator stack and an operand stack, and each time an operator
 * is popped, buildFilter replaces its operands with one Filter. Precedence comes from
 * ExpressionElement.getLevel and operator lookup from OperatorTool.
 */
package com.torrerio.services.providers.wfs.convert;

import com.torrerio.services.ogc.filter.Add;
import com.torrerio.services.ogc.filter.And;
import com.torrerio.services.ogc.filter.Div;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.Literal;
import com.torrerio.services.ogc.filter.Mul;
import com.torrerio.services.ogc.filter.Not;
import com.torrerio.services.ogc.filter.Or;
import com.torrerio.services.ogc.filter.PropertyIsBetween;
import com.torrerio.services.ogc.filter.PropertyIsEqualTo;
import com.torrerio.services.ogc.filter.PropertyIsGreaterThan;
import com.torrerio.services.ogc.filter.PropertyIsGreaterThanOrEqualTo;
import com.torrerio.services.ogc.filter.PropertyIsLessThan;
import com.torrerio.services.ogc.filter.PropertyIsLessThanOrEqualTo;
import com.torrerio.services.ogc.filter.PropertyIsLike;
import com.torrerio.services.ogc.filter.PropertyIsNotEqualTo;
import com.torrerio.services.ogc.filter.PropertyName;
import com.torrerio.services.ogc.filter.Sub;
import com.torrerio.services.protocols.wfs.commontypes.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

class AttributeFilterExpressionBuilder {

	/**
	 * Alternation of the full field names, each anchored at both ends, so a token matches only
	 * when it equals a whole name, ignoring case.
	 */
	private Pattern fieldNamePattern;

	/**
	 * Maps each full field name to the local part of its qualified property name; tokenize uses it
	 * to give PropertyName elements their local names.
	 */
	private Map<String, String> propertyLocalNames = new HashMap<String, String>();

	public AttributeFilterExpressionBuilder(Map<String, Property> fieldNameMap) {

		List<String> fieldNameList = new ArrayList<String>();
		for (Map.Entry<String, Property> e : fieldNameMap.entrySet()) {
			String fullName = e.getKey();
			// A null Property or a null name here throws NullPointerException.
			String localPart = e.getValue().name.getLocalPart();
			fieldNameList.add(fullName);
			propertyLocalNames.put(fullName, localPart);
		}
		String[] array = new String[fieldNameList.size()];
		fieldNameList.toArray(array);

		// An empty map makes createStringArrayPattern read strArray[0] of an empty array, which
		// throws ArrayIndexOutOfBoundsException.
		this.fieldNamePattern = createStringArrayPattern(array, Pattern.CASE_INSENSITIVE);
	}

	protected final Pattern createStringArrayPattern(String[] strArray, int flag) {
		StringBuffer patternStrBuf = new StringBuffer();
		// Builds one "^name$" alternative per entry, so {"POP", "NAME"} gives "^POP$|^NAME$".
		// Names enter the regex unquoted, so characters such as '.' keep their regex meaning.
		patternStrBuf.append('^').append(strArray[0]).append('$');
		for (int i = 1; i < strArray.length; i++) {
			patternStrBuf.append('|').append('^').append(strArray[i]).append('$');
		}
		return Pattern.compile(patternStrBuf.toString(), flag);
	}

	/**
	 * Returns the root Filter, or null when the text yields none. Operands go straight onto
	 * operandStack. An operator is pushed when it binds tighter than the stack top; otherwise
	 * operators that bind at least as tightly are popped and reduced first. This makes same-level
	 * operators group left to right, so "a - b - c" becomes (a - b) - c.
	 */
	public Filter createPropertyExpression(String expressionStr) throws InvalidExpressionException {

		List<ExpressionElement> elementList = tokenize(expressionStr);

		Stack<ExpressionElement> operatorStack = new Stack<ExpressionElement>();
		// The sentinel "(" pushed here and the ")" appended to the tokens wrap the whole input in
		// brackets, so the final ")" reduces every remaining operator.
		operatorStack.push(new ExpressionElement("(", ExpressionElement.ElementType.OPERATOR));
		elementList.add(new ExpressionElement(")", ExpressionElement.ElementType.OPERATOR));

		Stack<ExpressionElement> operandStack = new Stack<ExpressionElement>();

		ExpressionElement pairedBetween = null;

		// The size check counts the appended ")". Input whose first and third tokens are both
		// values, such as "1 = 2" (tokens 1, =, 2, )), returns null without building anything.
		if (elementList.size() > 3 && elementList.get(0).type.equals(ExpressionElement.ElementType.VALUE)
				&& elementList.get(2).type.equals(ExpressionElement.ElementType.VALUE)) {
			return null;
		} else {
			for (int i = 0; i < elementList.size(); i++) {
				ExpressionElement element = elementList.get(i);
				switch (element.type) {
				case PROPERTY_NAME:

					operandStack.push(element);
					break;
				case VALUE:
					operandStack.push(element);

					break;
				case OPERATOR:
					Operator currentOperator = toOperator(element);
					// BETWEEN takes its range as "x BETWEEN 1 AND 5". The first AND met while an
					// unpaired BETWEEN is on top is swallowed and that BETWEEN is remembered, so
					// x, 1 and 5 are stacked and the final ")" reduces them into
					// PropertyIsBetween(x, 1, 5). A later AND finds the paired BETWEEN and acts as
					// logical AND.
					if (currentOperator == Operator.AND && toOperator(operatorStack.peek()) == Operator.BETWEEN
							&& operatorStack.peek() != pairedBetween) {
						pairedBetween = operatorStack.peek();
						continue;
					}
					// Push when the top is "(" or binds more loosely. For example, AND (5) on top
					// of OR (4) is pushed, so "a OR b AND c" groups as a OR (b AND c).
					if (operatorStack.size() == 0 || operatorStack.peek().isLeftBracket()
							|| operatorStack.peek().getLevel() < element.getLevel()) {
						operatorStack.push(element);
					} else {
						// The loop stops at a "(" unless the incoming element is ")". A ")" has
						// level -100, so it reduces every operator down to its matching "(" and
						// then removes that bracket.
						while (operatorStack.peek().getLevel() >= element.getLevel()
								&& (!operatorStack.peek().isLeftBracket() || element.isRightBracket())) {
							boolean isLeftBracket = operatorStack.peek().isLeftBracket();
							boolean isRightBracket = element.isRightBracket();

							if (isLeftBracket && isRightBracket) {
								operatorStack.pop();
								break;
							} else {
								Filter expression = buildFilter(operatorStack.pop(), operandStack);
								operandStack.push(new ExpressionElement(expression));
							}
						}
						// A ")" is used up here and never pushed, while any other operator waits
						// on the stack for its right operand.
						if (!element.isRightBracket()) {
							operatorStack.push(element);
						}
					}
					break;
				default:
					break;
				}
			}
			// No operand remains when the input has no tokens.
			if (operandStack.size() == 0) {
				return null;
			} else {
				// Only the top operand is returned. A lone property or value, such as the input
				// "POP", has no Filter, so its expression field is null and null comes back.
				return operandStack.pop().expression;
			}
		}
	}

	/**
	 * Pops as many operands as the operator needs and combines them into the matching Filter; the
	 * caller pushes the result back as one EXPRESSION operand.
	 */
	private Filter buildFilter(ExpressionElement operatorElement, Stack<ExpressionElement> operandStack)
			throws InvalidExpressionException {

		Filter filter = null;
		Operator filterOperator = toOperator(operatorElement);
		int operandCount = getOperandCount(filterOperator);
		List<Filter> expressions = new ArrayList<>();

		// Too few operands raise InvalidExpressionException, as in "= 5", where only 5 is stacked
		// when = is reduced.
		if (operandStack.size() < operandCount) {
			throw new InvalidExpressionException();
		}
		

		for (int i = 0; i < operandCount; i++) {
			ExpressionElement operand = operandStack.pop();
			switch (operand.type) {
			case PROPERTY_NAME:
				// Operands are popped right to left and each is inserted at index 0, which
				// restores source order: for "x - 3", 3 and then x are popped, and the list ends
				// as [x, 3].
				expressions.add(0, new PropertyName(operand.strElement));
				break;
			case VALUE:
				expressions.add(0, new Literal(operand.strElement));
				break;
			case EXPRESSION:
				expressions.add(0, operand.expression);
				break;
			default:
				break;
			}
		}
		switch (filterOperator) {
		case ADD:
			filter = new Add(expressions.get(0), expressions.get(1));
			break;
		case AND:
			filter = new And(expressions.get(0), expressions.get(1));
			break;
		case BETWEEN:
			filter = new PropertyIsBetween(expressions.get(0), expressions.get(1), expressions.get(2));
			break;
		case DIV:
			filter = new Div(expressions.get(0), expressions.get(1));
			break;
		case EQUAL:
			filter = new PropertyIsEqualTo(expressions.get(0), expressions.get(1));
			break;
		case LIKE:
			filter = new PropertyIsLike(expressions.get(0), expressions.get(1));
			break;
		case MUL:
			filter = new Mul(expressions.get(0), expressions.get(1));
			break;
		case NOT:
			filter = new Not(expressions.get(0));
			break;
		case OR:
			filter = new Or(expressions.get(0), expressions.get(1));
			break;
		case SUB:
			filter = new Sub(expressions.get(0), expressions.get(1));
			break;
		case BIG:
			filter = new PropertyIsGreaterThan(expressions.get(0), expressions.get(1));
			break;
		case BIG_OR_EQUAL:
			filter = new PropertyIsGreaterThanOrEqualTo(expressions.get(0), expressions.get(1));
			break;
		case LESS:
			filter = new PropertyIsLessThan(expressions.get(0), expressions.get(1));
			break;
		case LESS_OR_EQUAL:
			filter = new PropertyIsLessThanOrEqualTo(expressions.get(0), expressions.get(1));
			break;
		case NOT_EQUAL:
			filter = new PropertyIsNotEqualTo(expressions.get(0), expressions.get(1));
			break;
		// Operators without a case leave filter null, which the ExpressionElement(Filter)
		// constructor then rejects with IllegalArgumentException.
		default:
			break;
		}
		return filter;
	}

	/**
	 * BETWEEN takes a property and two bounds, NOT takes one operand, and every other operator
	 * takes two.
	 */
	private int getOperandCount(Operator filterOperator) {
		int count = 0;
		switch (filterOperator) {
		case BETWEEN:
			count = 3;
			break;
		case NOT:
			count = 1;
			break;
		default:
			count = 2;
			break;
		}
		return count;
	}

	/**
	 * Resolves through OperatorTool, so both symbols and enum names in any case work; any other
	 * string throws IllegalArgumentException.
	 */
	private Operator toOperator(ExpressionElement operatorElement) {
		Operator filterOperator = null;
		filterOperator = OperatorTool.valueOf(operatorElement.strElement);
		return filterOperator;
	}

	/**
	 * Works in two passes. A character-level state machine cuts the text into strings, then a
	 * backward pass classifies each string and folds a leading + or - into the following number
	 * when it acts as a sign.
	 */
	private List<ExpressionElement> tokenize(String expressionStr) {
		List<ExpressionElement> tokenedExpression = new ArrayList<ExpressionElement>();

		// Space counts as an operator character here, so a space ends a word token just as a
		// symbol does.
		String operatorString = "<>+-*/%=() ";

		// The trailing space makes sure the last token is closed and recorded inside the loop.
		String ptrTemp = expressionStr + " ";

		int startIndex = 0;
		int endIndex = 0;

		// 0: between tokens, 1: in operator, 2: in word, 3: token complete, 4: in quoted literal
		int state = 0;

		List<String> tempList = new ArrayList<String>();

		for (int i = 0; i < ptrTemp.length(); i++) {
			char ptrTempChar = ptrTemp.charAt(i);
			switch (state) {
			case 0:
				if (Character.isWhitespace(ptrTempChar)) {
					continue;
				}
				startIndex = i;
				// Consecutive operator characters form one token, so ">=" and "<>" arrive whole.
				if (operatorString.indexOf(ptrTempChar) != -1) {
					state = 1;
					break;
				}
				if (ptrTempChar == '\'') {
					state = 4;
					// The opening quote is skipped here and the closing quote is left out by
					// endIndex, so 'A%' yields A%. Quotes cannot be escaped, and an unclosed quote
					// never reaches state 3, so its text is dropped.
					startIndex++;
					break;
				}
				state = 2;
				break;
			case 1:
				if (operatorString.indexOf(ptrTempChar) == -1 || Character.isWhitespace(ptrTempChar)) {
					endIndex = i;
					state = 3;
					if (Character.isWhitespace(ptrTempChar)) {
						break;
					}
					// Stepping back makes state 0 re-read the character that ended the token,
					// where it starts the next token.
					i--;
				}
				break;
			case 2:
				if (operatorString.indexOf(ptrTempChar) != -1) {
					endIndex = i;
					state = 3;
					if (Character.isWhitespace(ptrTempChar)) {
						break;
					}
					i--;
				}
				break;
			case 4:
				if (ptrTempChar == '\'') {
					endIndex = i;
					state = 3;
				}
				break;
			default:
				break;
			}
			if (state == 3) {
				state = 0;
				tempList.add(ptrTemp.substring(startIndex, endIndex));
			}
		}

		// Walks backwards, so a sign removed from tempList[i - 1] is already gone when that entry
		// is visited next; each element is inserted at index 0, so the output keeps source order.
		for (int i = tempList.size() - 1; i >= 0; i--) {
			String temp = tempList.get(i);
			// Entries emptied by sign removal are skipped.
			if (temp.length() == 0) {
				continue;
			}
			if (isNumber(temp)) {
				// Example "x = -5" gives the strings x, =, -, 5. At 5, the previous entry is "-"
				// and the one before it, "=", is an operator, so "-" is emptied and the value -5
				// is emitted. In "x - 5", x is not an operator, so - stays a subtraction.
				if (isNegativeSign(tempList, i)) {
					String thisTemp = tempList.get(i - 1);
					thisTemp = thisTemp.substring(0, thisTemp.length() - 1);
					tempList.set(i - 1, thisTemp);
					tokenedExpression.add(0, new ExpressionElement("-" + temp, ExpressionElement.ElementType.VALUE));
				} else if (isPositiveSign(tempList, i)) {
					String thisTemp = tempList.get(i - 1);
					thisTemp = thisTemp.substring(0, thisTemp.length() - 1);
					tempList.set(i - 1, thisTemp);
					tokenedExpression.add(0, new ExpressionElement(temp, ExpressionElement.ElementType.VALUE));
				} else {
					tokenedExpression.add(0, new ExpressionElement(temp, ExpressionElement.ElementType.VALUE));
				}
			} else if (matchesPropertyName(temp)) {
				tokenedExpression.add(0,
						new ExpressionElement(propertyLocalNames.get(temp.toUpperCase(Locale.ENGLISH)), ExpressionElement.ElementType.PROPERTY_NAME));
			} else if (isOperator(temp)) {
				if (temp.endsWith("(") && temp.length() != 1) {
					tokenedExpression.add(0,
							new ExpressionElement(temp.substring(0, temp.length() - 1), ExpressionElement.ElementType.OPERATOR));
					tokenedExpression.add(0, new ExpressionElement("(", ExpressionElement.ElementType.OPERATOR));
				} else if (temp.endsWith(")") && temp.length() != 1) {
					tokenedExpression
							.add(0, new ExpressionElement(")", ExpressionElement.ElementType.OPERATOR));
					tokenedExpression.add(0,
							new ExpressionElement(temp.substring(0, temp.length() - 1), ExpressionElement.ElementType.OPERATOR));
				} else {
					tokenedExpression.add(0, new ExpressionElement(temp, ExpressionElement.ElementType.OPERATOR));
				}
			} else {
				// Remaining strings, such as quoted text that is not a number, field name or
				// operator, become VALUE elements.
				tokenedExpression.add(0, new ExpressionElement(temp, ExpressionElement.ElementType.VALUE));
			}
		}
		return tokenedExpression;
	}

	/**
	 * Reports whether the string before currentIndex ends in a '+' that acts as a sign. At index
	 * 1, any trailing '+' counts; later, only a multi-character run such as ">+" in "x>+5" counts,
	 * while ")+" after a closing bracket is addition.
	 */
	private boolean isPositiveSign(List<String> list, int currentIndex) {
		if (currentIndex == 0) {
			return false;
		}
		String prevTemp = list.get(currentIndex - 1);
		if (currentIndex == 1) {
			if (prevTemp.endsWith("+")) {
				return true;
			}
		} else if (prevTemp.length() > 1) {
			if (prevTemp.endsWith("+") && prevTemp.endsWith(")+")) {
				return false;
			} else if (prevTemp.endsWith("+")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when OperatorTool resolves the string, either a symbol such as "<=" or an enum name in
	 * any case such as "and"; the IllegalArgumentException thrown for an unknown name is what
	 * yields false.
	 */
	private boolean isOperator(String strPtr) {
		boolean flag = true;
		try {
			OperatorTool.valueOf(strPtr);
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Same rule as isPositiveSign, applied to '-'. It also treats a standalone "-" as a sign when
	 * the string before it is an operator not ending in ")", such as the "=" in "x = - 5".
	 */
	private boolean isNegativeSign(List<String> list, int currentIndex) {
		if (currentIndex == 0) {
			return false;
		}
		String prevTemp = list.get(currentIndex - 1);
		if (currentIndex == 1) {
			if (prevTemp.endsWith("-")) {
				return true;
			}
		} else if (prevTemp.equals("-")) {
			String beforeTemp = list.get(currentIndex - 2);
			if (isOperator(beforeTemp) && !beforeTemp.endsWith(")")) {
				return true;
			}
		} else if (prevTemp.length() > 1) {
			if (prevTemp.endsWith("-") && prevTemp.endsWith(")-")) {
				return false;
			} else if (prevTemp.endsWith("-")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * find() with per-name anchors requires the whole token to equal one field name, ignoring
	 * case.
	 */
	private boolean matchesPropertyName(String strPtr) {
		return fieldNamePattern.matcher(strPtr).find();
	}

	/**
	 * Accepts an optional sign, digits with an optional fraction or a leading-dot fraction, and an
	 * optional lowercase-e exponent, so 12, 3.5, .5 and 2e10 all match.
	 */
	private boolean isNumber(String strPtr) {
		String regexStr = "^[+|-]?((\\d+(\\.\\d*)?)|(\\.\\d+))(e[+|-]?\\d+)?$";
		Pattern pattern = Pattern.compile(regexStr);
		return pattern.matcher(strPtr).find();
	}
}

/*
 * Holds one token or partial result for the filter-expression parser: an operator, a property
 * name, literal text, or a built Filter wrapped as an EXPRESSION operand. getLevel supplies the
 * precedence that decides when the parser pops its operator stack.
 */
package com.torrerio.services.providers.wfs.convert;

import com.torrerio.services.ogc.filter.Filter;

class ExpressionElement {

	public enum ElementType {
		OPERATOR, PROPERTY_NAME, VALUE, EXPRESSION
	}

	/**
	 * Operator symbol or name, property name, or literal text; left unset for EXPRESSION elements.
	 */
	public String strElement;
	public ElementType type;
	/**
	 * Set only by the Filter constructor, for EXPRESSION operands.
	 */
	public Filter expression;


	public ExpressionElement(String element, ElementType type) {
		this.strElement = element;
		this.type = type;
	}
	
	public boolean isLeftBracket() {
		// Also requires the OPERATOR type, so a value whose text is "(" is not a bracket.
		return "(".equals(strElement) && type == ElementType.OPERATOR;
	}
	
	public boolean isRightBracket() {
		return ")".equals(strElement) && type == ElementType.OPERATOR;
	}

	public ExpressionElement() {
	}
	
	public ExpressionElement(Filter expression) {
		if(expression == null) {
			throw new IllegalArgumentException();
		}
		this.expression = expression;
		this.type=ElementType.EXPRESSION;
	}
	
	/**
	 * Precedence, highest binding first: multiply/divide 8, add/subtract 7, comparisons 6, AND/NOT
	 * 5, OR 4. "(" is 100 so nothing pops it early, and ")" is -100 so it pops everything.
	 */
	public int getLevel() {
		// Only operators have a level; operands throw UnsupportedOperationException.
		if(!ElementType.OPERATOR.equals(this.type)) {
			throw new UnsupportedOperationException();
		}
		if(isLeftBracket()) {
			return 100;
		}
		if(isRightBracket()) {
			return -100;
		}
		int level=0;
		// Text that OperatorTool cannot resolve throws IllegalArgumentException; resolved
		// operators without a case get level 0.
		switch(OperatorTool.valueOf(strElement)) {
		case AND:
		case NOT:
			level= 5;
			break;
		case OR:
			level= 4;
			break;
		case BETWEEN:
		case LIKE:
		case EQUAL:
		case NOT_EQUAL:
		case BIG:
		case LESS:
		case BIG_OR_EQUAL:
		case LESS_OR_EQUAL:
			level= 6;
			break;
		case ADD:
		case SUB:
			level= 7;
			break;
		case DIV:
		case MUL:
			level= 8;
			break;
		default:
			break;
		}
		return level;
	}

}

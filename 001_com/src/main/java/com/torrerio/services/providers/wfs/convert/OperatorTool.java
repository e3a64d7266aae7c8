package com.torrerio.services.providers.wfs.convert;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class OperatorTool {
	/**
	 * Only symbols are listed; word operators fall through to the enum name lookup.
	 */
	private static final Map<String, Operator> operatorsBySymbol = new HashMap<String, Operator>();
	static {
		operatorsBySymbol.put(">", Operator.BIG);
		operatorsBySymbol.put("<", Operator.LESS);
		operatorsBySymbol.put("=", Operator.EQUAL);
		operatorsBySymbol.put(">=", Operator.BIG_OR_EQUAL);
		operatorsBySymbol.put("<=", Operator.LESS_OR_EQUAL);
		operatorsBySymbol.put("<>", Operator.NOT_EQUAL);
		operatorsBySymbol.put("+", Operator.ADD);
		operatorsBySymbol.put("-", Operator.SUB);
		operatorsBySymbol.put("*", Operator.MUL);
		operatorsBySymbol.put("/", Operator.DIV);
		operatorsBySymbol.put("(", Operator.LEFT_BRACKET);
		operatorsBySymbol.put(")", Operator.RIGHT_BRACKET);
	}
	/**
	 * Constructor.
	 */
	private OperatorTool() {
		super();
	}

	/**
	 * Returns the operator corresponding to the given symbol or name. Returns
	 * <code>null</code> for <code>null</code>; an unknown name throws
	 * IllegalArgumentException.
	 * 
	 * @param str
	 *            symbol or operator name.
	 */
	public static Operator valueOf(String str) {
		if(str==null) {
			return null;
		}
		// The upper-casing uses the English locale so that names such as "like" still match under
		// locales with other casing rules, for example Turkish dotless i.
		return operatorsBySymbol.containsKey(str) ? operatorsBySymbol.get(str) : Operator.valueOf(str.toUpperCase(Locale.ENGLISH));
	}
}

/*
 * Operator kinds the filter parser recognizes, including bracket markers; OperatorTool maps
 * symbols and names onto them.
 */
package com.torrerio.services.providers.wfs.convert;

enum Operator {

	LEFT_BRACKET, ADD, SUB, MUL, DIV, BETWEEN, LIKE, NOT_EQUAL, BIG, LESS, BIG_OR_EQUAL, LESS_OR_EQUAL, EQUAL, NOT, AND, OR, RIGHT_BRACKET;

}

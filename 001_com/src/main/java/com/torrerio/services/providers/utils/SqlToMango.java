/*
 * Converts a SQL WHERE condition into one field key and its MongoDB query JSON, parsing it with
 * QueryConverter and then rewriting the JSON text.
 */
package com.torrerio.services.providers.utils;

import com.github.vincentrussell.query.mongodb.sql.converter.ParseException;
import com.github.vincentrussell.query.mongodb.sql.converter.QueryConverter;

import java.util.HashMap;
import java.util.Map;

public class SqlToMango {
	public static Map<String, String> sqlToMango(String sql) throws ParseException {
		Map<String, String> result = new HashMap<>();
		// The condition is wrapped in a full select so QueryConverter can parse it; only the query
		// part is read below.
		QueryConverter queryConverter = new QueryConverter("select * from v where " + sql);
		// Removing all spaces gives the wrapper text searched for below one fixed form.
		String mango = queryConverter.getMongoQuery().getQuery().toJson().replaceAll(" ", "");
		// Each {"$numberLong":"n"} wrapper is replaced by the bare number, so
		// {"age":{"$gt":{"$numberLong":"5"}}} becomes {"age":{"$gt":5}}.
		while (mango.indexOf("{\"$numberLong\":\"") != -1) {
			int substringIndex = mango.indexOf("{\"$numberLong\":\"");
			int beginLong = mango.substring(substringIndex).indexOf("}");
			// Keeps everything up to the wrapper, including the colon, bracket or comma before it.
			String before = mango.substring(0, substringIndex);
			String after = mango.substring(substringIndex + beginLong + 1);
			// Keeping only digits and '-' reduces the wrapper to its number text.
			String newVal = mango.substring(substringIndex, substringIndex + beginLong + 1).replaceAll("[^\\d-]", "");
			mango = before + newVal + after;
		}
		// Drops the outer braces, then splits at the first colon: "age":{"$gt":5} gives the key
		// "age" with its quotes and the value {"$gt":5}. A query with no colon, such as {}, makes
		// index -1, and substring throws.
		mango = mango.substring(1, mango.length() - 1);
		int index = mango.indexOf(":");
		result.put(mango.substring(0, index), mango.substring(index + 1));
		return result;
	}
}

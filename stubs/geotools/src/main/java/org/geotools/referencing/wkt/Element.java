/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.wkt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One node of a WKT (version 1) text: its keyword and its arguments, each a quoted string
 * ({@link Quoted}), a number ({@link Double}), a bare word ({@link String}) or a child element.
 */
public class Element {
	public final String keyword;
	public final List<Object> args = new ArrayList<Object>();

	public Element(String keyword) {
		this.keyword = keyword;
	}

	/** A quoted WKT string, kept apart from bare words such as EAST. */
	public static final class Quoted {
		public final String text;

		public Quoted(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	public static Element parse(String wkt) throws java.text.ParseException {
		Parser parser = new Parser(wkt);
		Element element = parser.element();
		parser.skipSpaces();
		if (parser.pos < wkt.length()) {
			throw new java.text.ParseException("Unexpected text after the WKT element: " + wkt.substring(parser.pos), parser.pos);
		}
		return element;
	}

	/** The first quoted argument: the name of the object. */
	public String name() {
		for (Object arg : args) {
			if (arg instanceof Quoted) {
				return ((Quoted) arg).text;
			}
		}
		return null;
	}

	/** The n-th numeric argument. */
	public double number(int index) {
		int i = 0;
		for (Object arg : args) {
			if (arg instanceof Double && i++ == index) {
				return (Double) arg;
			}
		}
		return Double.NaN;
	}

	public Element child(String childKeyword) {
		for (Object arg : args) {
			if (arg instanceof Element && ((Element) arg).keyword.equalsIgnoreCase(childKeyword)) {
				return (Element) arg;
			}
		}
		return null;
	}

	public List<Element> children(String childKeyword) {
		List<Element> result = new ArrayList<Element>();
		for (Object arg : args) {
			if (arg instanceof Element && ((Element) arg).keyword.equalsIgnoreCase(childKeyword)) {
				result.add((Element) arg);
			}
		}
		return result;
	}

	/** The code of this element in the given authority (AUTHORITY["EPSG","4326"]), or null. */
	public String authorityCode(String authority) {
		Element element = child("AUTHORITY");
		if (element == null) {
			return null;
		}
		List<String> texts = new ArrayList<String>();
		for (Object arg : element.args) {
			texts.add(String.valueOf(arg));
		}
		if (texts.size() == 2 && texts.get(0).equalsIgnoreCase(authority)) {
			return texts.get(1).trim();
		}
		return null;
	}

	public String format() {
		StringBuilder builder = new StringBuilder();
		format(builder);
		return builder.toString();
	}

	private void format(StringBuilder builder) {
		builder.append(keyword).append("[");
		for (int i = 0; i < args.size(); i++) {
			if (i > 0) {
				builder.append(", ");
			}
			Object arg = args.get(i);
			if (arg instanceof Element) {
				((Element) arg).format(builder);
			} else if (arg instanceof Quoted) {
				builder.append("\"").append(((Quoted) arg).text).append("\"");
			} else if (arg instanceof Double) {
				double value = (Double) arg;
				builder.append(value == Math.rint(value) && Math.abs(value) < 1e15 ? String.format(Locale.ROOT, "%.1f", value) : Double.toString(value));
			} else {
				builder.append(arg);
			}
		}
		builder.append("]");
	}

	@Override
	public String toString() {
		return format();
	}

	private static final class Parser {
		private final String text;
		private int pos;

		Parser(String text) {
			this.text = text;
		}

		void skipSpaces() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		Element element() throws java.text.ParseException {
			skipSpaces();
			int start = pos;
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
				pos++;
			}
			if (start == pos) {
				throw new java.text.ParseException("A WKT keyword is expected", pos);
			}
			Element element = new Element(text.substring(start, pos).toUpperCase(Locale.ROOT));
			skipSpaces();
			char open = pos < text.length() ? text.charAt(pos) : ' ';
			if (open != '[' && open != '(') {
				throw new java.text.ParseException("\"[\" is expected after " + element.keyword, pos);
			}
			char close = open == '[' ? ']' : ')';
			pos++;
			while (true) {
				skipSpaces();
				if (pos >= text.length()) {
					throw new java.text.ParseException("The WKT element " + element.keyword + " is not closed", pos);
				}
				char c = text.charAt(pos);
				if (c == close) {
					pos++;
					return element;
				}
				if (c == ',') {
					pos++;
					continue;
				}
				if (c == '"') {
					int end = text.indexOf('"', pos + 1);
					if (end < 0) {
						throw new java.text.ParseException("Unclosed quote", pos);
					}
					element.args.add(new Quoted(text.substring(pos + 1, end)));
					pos = end + 1;
				} else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
					int begin = pos;
					while (pos < text.length() && "+-.0123456789eE".indexOf(text.charAt(pos)) >= 0) {
						pos++;
					}
					try {
						element.args.add(Double.valueOf(text.substring(begin, pos)));
					} catch (NumberFormatException e) {
						throw new java.text.ParseException("Not a number: " + text.substring(begin, pos), begin);
					}
				} else {
					int begin = pos;
					while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
						pos++;
					}
					skipSpaces();
					if (pos < text.length() && (text.charAt(pos) == '[' || text.charAt(pos) == '(')) {
						pos = begin;
						element.args.add(element());
					} else if (begin == pos) {
						throw new java.text.ParseException("Unexpected character " + c, pos);
					} else {
						element.args.add(text.substring(begin, pos).trim());
					}
				}
			}
		}
	}
}

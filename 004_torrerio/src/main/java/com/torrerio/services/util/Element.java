package com.torrerio.services.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One element of a WKT (well-known text) coordinate system, such as {@code PROJECTION["Mercator"]}:
 * its keyword and its items (quoted texts, numbers and nested elements) in order. Items are taken
 * out with the pull methods, so a caller reads an element's parts one after the other.
 */
class Element {

    /**
     * The keyword before the opening bracket; null for a root element made by {@link #Element(Element)}.
     */
    public final String keyword;

    /**
     * Quoted texts as String, numbers as Double and nested elements as Element, in the order
     * written; the pull methods remove items from here.
     */
    private final List<Object> items = new ArrayList<>();

    private final String text;

    /**
     * Index in text where the keyword starts; every ParseException raised by the pull methods
     * reports this index.
     */
    private final int offset;

    /**
     * A root element holding the given element as its only item.
     */
    Element(Element child) {
        // Shares the child's text and offset, so a missing-item error on the root still points
        // into the same WKT.
        this.keyword = null;
        this.text = child.text;
        this.offset = child.offset;
        this.items.add(child);
    }

    /**
     * Parses the element that starts at the position in the text; the position is moved past its
     * closing bracket.
     */
    Element(String text, ParsePosition position) throws ParseException {
        this.text = text;
        int i = skipBlanks(text, position.getIndex());
        this.offset = i;
        int start = i;
        // Keywords are letters, digits and underscores; any other character ends the keyword.
        while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
            i++;
        }
        if (i == start) {
            throw new ParseException("keyword expected in \"" + text + "\"", i);
        }
        this.keyword = text.substring(start, i);
        i = skipBlanks(text, i);
        // Both PROJECTION[...] and PROJECTION(...) are accepted; the closer must match the opener,
        // so [ ... ) is reported as an unclosed element.
        if (i >= text.length() || (text.charAt(i) != '[' && text.charAt(i) != '(')) {
            throw new ParseException("'[' expected after " + keyword, i);
        }
        char close = text.charAt(i) == '[' ? ']' : ')';
        i++;
        while (true) {
            i = skipBlanks(text, i);
            if (i >= text.length()) {
                throw new ParseException("'" + close + "' missing for " + keyword, i);
            }
            char c = text.charAt(i);
            if (c == close) {
                i++;
                break;
            }
            if (c == '"') {
                // There are no escapes: the text ends at the very next quote, and it may be empty.
                int end = text.indexOf('"', i + 1);
                if (end < 0) {
                    throw new ParseException("unclosed quote in " + keyword, i);
                }
                items.add(text.substring(i + 1, end));
                i = end + 1;
            } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                int end = i + 1;
                // Takes the longest run of digits, '.', 'e', 'E', '+' and '-'. For example,
                // "-1.5e+3," gives -1.5e+3, while a run like 1-2 fails Double.valueOf.
                while (end < text.length() && "0123456789.eE+-".indexOf(text.charAt(end)) >= 0) {
                    end++;
                }
                try {
                    items.add(Double.valueOf(text.substring(i, end)));
                } catch (NumberFormatException e) {
                    throw new ParseException("number expected in " + keyword + ": " + text.substring(i, end), i);
                }
                i = end;
            } else {
                // Any other character starts a nested element; if it is not a keyword, the nested
                // parse reports "keyword expected".
                ParsePosition inner = new ParsePosition(i);
                items.add(new Element(text, inner));
                i = inner.getIndex();
            }
            i = skipBlanks(text, i);
            // A comma after an item is skipped when present but is not required, so ["a" 1] parses
            // like ["a",1].
            if (i < text.length() && text.charAt(i) == ',') {
                i++;
            }
        }
        // Only a complete element moves the caller's position; on a ParseException the position
        // stays where it was.
        position.setIndex(i);
    }

    /**
     * The next item, left in place; null when none is left.
     */
    public Object peek() {
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Takes out the first nested element with the keyword (case ignored).
     *
     * @throws ParseException when there is none
     */
    public Element pullElement(String key) throws ParseException {
        Element element = pullOptionalElement(key);
        if (element == null) {
            // A root element has a null keyword, so the message names WKT instead.
            throw new ParseException(key + " missing in " + (keyword == null ? "WKT" : keyword), offset);
        }
        return element;
    }

    /**
     * Takes out the first nested element with the keyword (case ignored); null when there is none.
     */
    public Element pullOptionalElement(String key) {
        // Only the first match is removed, so a second call with the same key finds the next one.
        for (Iterator<Object> it = items.iterator(); it.hasNext();) {
            Object item = it.next();
            if (item instanceof Element && key.equalsIgnoreCase(((Element) item).keyword)) {
                it.remove();
                return (Element) item;
            }
        }
        return null;
    }

    /**
     * Takes out the first quoted text.
     *
     * @param name what the text is, for the message when there is none
     */
    public String pullString(String name) throws ParseException {
        // Numbers and nested elements before the text are passed over and left in place.
        for (Iterator<Object> it = items.iterator(); it.hasNext();) {
            Object item = it.next();
            if (item instanceof String) {
                it.remove();
                return (String) item;
            }
        }
        throw new ParseException(name + " missing in " + keyword, offset);
    }

    /**
     * Takes out the first number.
     *
     * @param name what the number is, for the message when there is none
     */
    public double pullDouble(String name) throws ParseException {
        for (Iterator<Object> it = items.iterator(); it.hasNext();) {
            Object item = it.next();
            if (item instanceof Double) {
                it.remove();
                return (Double) item;
            }
        }
        throw new ParseException(name + " missing in " + keyword, offset);
    }

    private static int skipBlanks(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }
}

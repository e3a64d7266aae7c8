package com.torrerio.services.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.LinkedList;
import java.util.Locale;

/**
 * An element of a WKT text, read by PrjCoordSysConversionTool: its keyword and its remaining
 * arguments (quoted strings, numbers, bare words and child elements), which the pull methods take
 * out in order.
 */
class Element {
    /** The keyword of the element (PROJCS, PARAMETER ...), or null for a root holding one element. */
    final String keyword;
    private final LinkedList<Object> list = new LinkedList<Object>();

    /** A root element holding the given element as its only argument. */
    Element(Element singleton) {
        this.keyword = null;
        list.add(singleton);
    }

    /** Parses the element starting at the position, and moves the position past it. */
    Element(String text, ParsePosition position) throws ParseException {
        int index = skipSpaces(text, position.getIndex());
        int start = index;
        while (index < text.length() && (Character.isLetterOrDigit(text.charAt(index)) || text.charAt(index) == '_')) {
            index++;
        }
        if (start == index) {
            throw new ParseException("A WKT keyword is expected", index);
        }
        keyword = text.substring(start, index);
        index = skipSpaces(text, index);
        if (index >= text.length() || (text.charAt(index) != '[' && text.charAt(index) != '(')) {
            throw new ParseException("\"[\" is expected after " + keyword, index);
        }
        char close = text.charAt(index) == '[' ? ']' : ')';
        index++;
        while (true) {
            index = skipSpaces(text, index);
            if (index >= text.length()) {
                throw new ParseException("The element " + keyword + " is not closed", index);
            }
            char c = text.charAt(index);
            if (c == close) {
                position.setIndex(index + 1);
                return;
            }
            if (c == ',') {
                index++;
            } else if (c == '"') {
                int end = text.indexOf('"', index + 1);
                if (end < 0) {
                    throw new ParseException("Unclosed quote", index);
                }
                list.add(text.substring(index + 1, end));
                index = end + 1;
            } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                int begin = index;
                while (index < text.length() && "+-.0123456789eE".indexOf(text.charAt(index)) >= 0) {
                    index++;
                }
                try {
                    list.add(Double.valueOf(text.substring(begin, index)));
                } catch (NumberFormatException e) {
                    throw new ParseException("Not a number: " + text.substring(begin, index), begin);
                }
            } else {
                int begin = index;
                while (index < text.length() && (Character.isLetterOrDigit(text.charAt(index)) || text.charAt(index) == '_')) {
                    index++;
                }
                int after = skipSpaces(text, index);
                if (after < text.length() && (text.charAt(after) == '[' || text.charAt(after) == '(')) {
                    ParsePosition child = new ParsePosition(begin);
                    list.add(new Element(text, child));
                    index = child.getIndex();
                } else if (begin == index) {
                    throw new ParseException("Unexpected character " + c, index);
                } else {
                    list.add(new BareWord(text.substring(begin, index)));
                }
            }
        }
    }

    private static int skipSpaces(String text, int index) {
        while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
            index++;
        }
        return index;
    }

    /** A word written without quotes, such as EAST. */
    private static final class BareWord {
        private final String word;

        BareWord(String word) {
            this.word = word;
        }

        @Override
        public String toString() {
            return word;
        }
    }

    /** The next argument, left in place; null when none is left. */
    Object peek() {
        return list.isEmpty() ? null : list.getFirst();
    }

    /** Takes out the first child element with the keyword. */
    Element pullElement(String key) throws ParseException {
        Element element = pullOptionalElement(key);
        if (element == null) {
            throw new ParseException("Missing " + key + " element in " + keyword, 0);
        }
        return element;
    }

    /** Takes out the first child element with the keyword; null when there is none. */
    Element pullOptionalElement(String key) {
        for (java.util.Iterator<Object> iterator = list.iterator(); iterator.hasNext();) {
            Object item = iterator.next();
            if (item instanceof Element && key.equalsIgnoreCase(((Element) item).keyword)) {
                iterator.remove();
                return (Element) item;
            }
        }
        return null;
    }

    /** Takes out the first quoted string; what names it in the error. */
    String pullString(String what) throws ParseException {
        for (java.util.Iterator<Object> iterator = list.iterator(); iterator.hasNext();) {
            Object item = iterator.next();
            if (item instanceof String) {
                iterator.remove();
                return (String) item;
            }
        }
        throw new ParseException("Missing " + what + " in " + keyword, 0);
    }

    /** Takes out the first number; what names it in the error. */
    double pullDouble(String what) throws ParseException {
        for (java.util.Iterator<Object> iterator = list.iterator(); iterator.hasNext();) {
            Object item = iterator.next();
            if (item instanceof Double) {
                iterator.remove();
                return (Double) item;
            }
        }
        throw new ParseException("Missing " + what + " in " + keyword, 0);
    }

    @Override
    public String toString() {
        return keyword == null ? String.valueOf(list) : keyword.toUpperCase(Locale.ROOT) + list;
    }
}

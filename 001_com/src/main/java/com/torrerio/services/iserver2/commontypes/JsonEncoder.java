/*
 * Turns an object graph into JSON text by recursive descent. write(Object) clears the shared
 * buffer, then encodeValue picks a writer by runtime type. Maps, arrays, collections, iterators
 * and public-field beans call back into encodeValue for each member, while strings, characters and
 * classes go through the escaping in writeString. A stack holds the objects on the current path,
 * so a value met again inside itself is written as null instead of recursing forever. Because the
 * buffer and the stack are instance state, one instance should run only one write at a time.
 */
package com.torrerio.services.iserver2.commontypes;

import ch.qos.cal10n.MessageConveyor;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

final class JsonEncoder {
    private LocLogger logger;

    private StringBuffer buffer;

    /**
     * Objects on the current encoding path, outermost first; each is pushed on entry to
     * encodeValue and popped on exit.
     */
    private Stack stack;

    public JsonEncoder() {
        MessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
        LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
        logger = loggerFactory.getLocLogger(getClass());

        buffer = new StringBuffer();
        stack = new Stack();
    }

    public String write(Object object) {
        // The buffer is reset before each call so that output from an earlier write does not leak
        // into this one.
        buffer.setLength(0);
        encodeValue(object);
        return buffer.toString();
    }

    public String write(long number) {
        return String.valueOf(number);
    }

    public String write(double number) {
        return String.valueOf(number);
    }

    public String write(char ch) {
        StringBuffer s = new StringBuffer();
        s.append("\"");
        s.append(ch);
        s.append("\"");
        return s.toString();
    }

    public String write(boolean bool) {
        return String.valueOf(bool);
    }

    private void encodeValue(Object object) {
        // Membership is tested with equals, not identity, so any value equal to an ancestor on the
        // current path is written as null, not only the same instance.
        if (object == null || isInStack(object)) {
            append2("null");
        } else {
            stack.push(object);
            // Order matters: Enum is checked first so enum-like objects become their integer
            // value(), and every specific type is matched before the final writeBean fallback.
            if (object instanceof Enum) {
                encodeValue(Integer.valueOf(( (Enum) object ).value()));
            } else if (object instanceof Collection) {
                writeIterator(( (Collection) object ).iterator());
            } else if (object instanceof Boolean) {
                writeBoolean(( ( (Boolean) object ).booleanValue() ));
            } else if (object instanceof java.lang.Class)
            {
                // A Class is written as the quoted text of its toString(), for example "class
                // java.lang.String".
                writeString(object);
            } else if (object instanceof Map) {
                writeMap(( (Map) object ));
            } else if (object instanceof Number) {
                append2(object);
            } else if (object instanceof String) {
                writeString(object);
            } else if (object.getClass().isArray()) {
                writeArray(object);
            } else if (object instanceof Character) {
                writeString(object);
            } else if (object instanceof Iterator) {
                writeIterator(( (Iterator) object ));
            } else {
                writeBean(object);
            }
            // The value is popped only after it is fully written, so siblings that are equal to
            // each other are each still encoded.
            stack.pop();
        }

    }

    private boolean isInStack(Object object) {
        boolean result = false;
        Iterator it = stack.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            if (object.equals(element)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void writeBean(Object object) {
        append2("{");
        boolean first = true;
        try {
            // Color is written through its getters as red, green and blue. Each component goes
            // through String.valueOf first, so it comes out as a quoted string such as
            // "red":"255".
            if (object.getClass() != Color.class) {
                // Only public fields are written, in the order Class.getFields returns them;
                // private state, such as a Layer's setting, is left out.
                Field[] fields = object.getClass().getFields();
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (first) {
                        first = false;
                    } else {
                        appendChar(',');
                    }
                    writeField(field.getName(), field.get(object));
                }
            } else {
                Color c = (Color) object;
                writeField("red", String.valueOf(c.getRed()));
                appendChar(',');
                writeField("green", String.valueOf(c.getGreen()));
                appendChar(',');
                writeField("blue", String.valueOf(c.getBlue()));
            }

        } catch (IllegalAccessException e) {
            // On an access failure the warning is logged and the closing brace is still written.
            // The braces stay balanced, but the object holds only the fields written before the
            // failure.
            logger.warn(e.getMessage());
        }
        append2("}");
    }

    private void writeMap(Map map) {
        append2("{");
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Keys go through encodeValue like values, so only keys such as Strings come out
            // quoted; a numeric key is written bare.
            encodeValue(key);
            append2(":");
            encodeValue(value);
            if (it.hasNext()) {
                appendChar(',');
            }
        }
        append2("}");
    }

    private void writeArray(Object object) {
        append2("[");
        int length = Array.getLength(object);
        for (int i = 0; i < length; i++) {
            Object value = Array.get(object, i);
            encodeValue(value);
            if (i < length - 1) {
                appendChar(',');
            }
        }
        append2("]");
    }

    private void writeField(String name, Object value) {
        appendChar('"');
        append2(name);
        append2("\":");
        if (value instanceof Enum) {
            encodeValue(Integer.valueOf(( (Enum) value ).value()));
        } else {
            encodeValue(value);
        }
    }

    /**
     * The iterator is consumed, so an Iterator passed to write cannot be walked again afterwards.
     */
    private void writeIterator(Iterator it) {
        append2("[");
        while (it.hasNext()) {
            Object value = it.next();
            encodeValue(value);
            if (it.hasNext()) {
                append2(",");
            }
        }
        append2("]");
    }

    private void writeString(Object object) {
        char b;
        appendChar('"');

        CharacterIterator it = new StringCharacterIterator(object.toString());
        for (b = it.first(); b != CharacterIterator.DONE; b = it.next()) {
            // Besides the usual JSON escapes, '/' is escaped as \/, and any other ISO control
            // character falls through to a backslash-u escape.
            if (b == '"') {
                append2("\\\"");
            } else if (b == '\\') {
                append2("\\\\");
            } else if (b == '/') {
                append2("\\/");
            } else if (b == '\b') {
                append2("\\b");
            } else if (b == '\f') {
                append2("\\f");
            } else if (b == '\n') {
                append2("\\n");
            } else if (b == '\r') {
                append2("\\r");
            } else if (b == '\t') {
                append2("\\t");
            } else if (Character.isISOControl(b)) {
                writeUnicodeEscape(b);
            } else {
                appendChar(b);
            }
        }
        appendChar('"');
    }

    private void appendChar(char c) {
        buffer.append(c);
    }

    private void writeBoolean(boolean value) {
        append2(value ? "true" : "false");
    }

    private void writeUnicodeEscape(char b) {
        append2("\\u");
        int temp = b;
        for (int i = 0; i < 4; i++) {
            // Each pass takes the top hex digit of the 16-bit value and then shifts left; the mask
            // keeps only bits 12 to 15 even as the int grows. For char 0x1F the four digits come
            // out as 0, 0, 1, F.
            int c = ( temp & 0xF000 ) >> 12;
            appendChar(HEX_DIGITS[c]);
            temp <<= 4;
        }
    }

    private void append2(Object object) {
        buffer.append(object);
    }

    private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}

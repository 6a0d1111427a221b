/*
 * Turns a method name and argument array into XML-RPC markup on the XmlWriter it wraps. writeCall
 * writes the envelope and one param per argument, and writeValue recurses through maps, arrays and
 * collections, so nested values become nested value elements. Scalars go through writeSimple,
 * which escapes only string content.
 */
package com.syledor.tools.net.xmlrpc;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serializes an XML-RPC methodCall. Java types map to XML-RPC types as follows: Integer, Short
 * and Byte to i4, Long to i4 when it fits and i8 otherwise, Float and Double to double, Boolean
 * to boolean, byte[] to base64, Date to dateTime.iso8601, Map to struct, arrays and collections
 * to array, null to nil, and anything else to string through toString().
 */
public class XmlRpcWriter {
    private final XmlWriter writer;

    public XmlRpcWriter(XmlWriter writer) {
        this.writer = writer;
    }

    public void writeCall(String method, Object[] params) throws IOException {
        writer.startDocument();
        writer.startTag("methodCall");
        writer.startTag("methodName");
        writer.text(method);
        writer.endTag("methodName");
        writer.startTag("params");
        // A null or empty params array still yields an empty params element, so a call with no
        // arguments stays well-formed.
        if (params != null) {
            for (Object param : params) {
                writer.startTag("param");
                writeValue(param);
                writer.endTag("param");
            }
        }
        writer.endTag("params");
        writer.endTag("methodCall");
    }

    public void writeValue(Object value) throws IOException {
        writer.startTag("value");
        // Null is tested first because every later branch either casts value or calls a method on
        // it.
        if (value == null) {
            writer.emptyTag("nil");
        } else if (value instanceof String) {
            writeSimple("string", (String) value, true);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            writeSimple("i4", value.toString(), false);
        } else if (value instanceof Long) {
            long l = (Long) value;
            // The range check keeps small longs as i4. For example, 5L gives <i4>5</i4>, while
            // 3000000000L exceeds Integer.MAX_VALUE (2147483647) and gives <i8>.
            writeSimple(l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? "i4" : "i8", value.toString(), false);
        } else if (value instanceof Double || value instanceof Float) {
            writeSimple("double", value.toString(), false);
        } else if (value instanceof Boolean) {
            // Booleans go out as 1 or 0, and XmlRpcParser reads "1" back as true.
            writeSimple("boolean", (Boolean) value ? "1" : "0", false);
        } else if (value instanceof byte[]) {
            writer.startTag("base64");
            writer.raw(Base64Coder.encode((byte[]) value));
            writer.endTag("base64");
        } else if (value instanceof Date) {
            // Written in UTC, the zone XmlRpcParser assumes for a value without one.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            writeSimple("dateTime.iso8601", format.format((Date) value), false);
        } else if (value instanceof Map) {
            writer.startTag("struct");
            // Keys go through String.valueOf, so a null key becomes the text "null". Members
            // follow the map's own iteration order.
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                writer.startTag("member");
                writer.startTag("name");
                writer.text(String.valueOf(entry.getKey()));
                writer.endTag("name");
                writeValue(entry.getValue());
                writer.endTag("member");
            }
            writer.endTag("struct");
        } else if (value instanceof Object[]) {
            writer.startTag("array");
            writer.startTag("data");
            for (Object item : (Object[]) value) {
                writeValue(item);
            }
            writer.endTag("data");
            writer.endTag("array");
        } else if (value instanceof Collection) {
            writer.startTag("array");
            writer.startTag("data");
            for (Object item : (Collection) value) {
                writeValue(item);
            }
            writer.endTag("data");
            writer.endTag("array");
        } else {
            writeSimple("string", value.toString(), true);
        }
        writer.endTag("value");
    }

    /**
     * Only string content is escaped. Numbers, booleans and formatted dates are written raw, since
     * their text holds no markup characters.
     */
    private void writeSimple(String type, String text, boolean escape) throws IOException {
        writer.startTag(type);
        if (escape) {
            writer.text(text);
        } else {
            writer.raw(text);
        }
        writer.endTag(type);
    }
}

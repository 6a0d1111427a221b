package com.syledor.tools.net.xmlrpc;

import android.util.Base64;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML-RPC methodResponse from a pull parser. Types map to Java as follows: i4, int and
 * i8 to Integer or Long, boolean to Boolean, double to Double, string and untyped values to
 * String, base64 to byte[], dateTime.iso8601 to Date, struct to HashMap, array to Object[], nil to
 * null. A fault is thrown as an XmlRpcParser.FaultException.
 */
public class XmlRpcParser {
    private final XmlPullParser parser;

    public XmlRpcParser(XmlPullParser parser) {
        this.parser = parser;
    }

    /**
     * Thrown for a fault reply; the message is the faultString.
     */
    public static class FaultException extends Exception {
        public final int faultCode;

        public FaultException(int faultCode, String faultString) {
            super(faultString);
            this.faultCode = faultCode;
        }
    }

    /**
     * Returns the first param's value, or null when the reply has no params.
     */
    public Object parseResponse() throws XmlPullParserException, IOException, FaultException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "methodResponse");
        parser.nextTag();
        String tag = parser.getName();
        if ("params".equals(tag)) {
            Object result = null;
            if (parser.nextTag() == XmlPullParser.START_TAG) {
                parser.require(XmlPullParser.START_TAG, null, "param");
                parser.nextTag();
                result = readValue();
            }
            return result;
        }
        if ("fault".equals(tag)) {
            parser.nextTag();
            Object fault = readValue();
            int code = 0;
            String message = "";
            if (fault instanceof HashMap) {
                Object c = ((HashMap) fault).get("faultCode");
                Object s = ((HashMap) fault).get("faultString");
                if (c instanceof Number) {
                    code = ((Number) c).intValue();
                }
                if (s instanceof byte[]) {
                    message = new String((byte[]) s, "UTF-8");
                } else if (s != null) {
                    message = s.toString();
                }
            }
            throw new FaultException(code, message);
        }
        throw new XmlPullParserException("unexpected element " + tag, parser, null);
    }

    /**
     * Reads one value element; the parser stands on its start tag and is left on its end tag.
     */
    private Object readValue() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "value");
        int event = parser.next();
        StringBuilder text = new StringBuilder();
        while (event == XmlPullParser.TEXT || event == XmlPullParser.IGNORABLE_WHITESPACE
                || event == XmlPullParser.COMMENT || event == XmlPullParser.ENTITY_REF
                || event == XmlPullParser.CDSECT) {
            if (event != XmlPullParser.COMMENT && parser.getText() != null) {
                text.append(parser.getText());
            }
            event = parser.next();
        }
        if (event == XmlPullParser.END_TAG) {
            // An untyped value is a string.
            return text.toString();
        }
        Object value = readTyped(parser.getName());
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "value");
        return value;
    }

    /**
     * The parser stands on the type's start tag and is left on its end tag.
     */
    private Object readTyped(String type) throws XmlPullParserException, IOException {
        if ("struct".equals(type)) {
            HashMap<String, Object> map = new HashMap<>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                parser.require(XmlPullParser.START_TAG, null, "member");
                String name = null;
                Object memberValue = null;
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if ("name".equals(parser.getName())) {
                        name = parser.nextText();
                    } else {
                        memberValue = readValue();
                    }
                }
                if (name != null) {
                    map.put(name, memberValue);
                }
            }
            return map;
        }
        if ("array".equals(type)) {
            ArrayList<Object> list = new ArrayList<>();
            if (parser.nextTag() == XmlPullParser.START_TAG) {
                parser.require(XmlPullParser.START_TAG, null, "data");
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    list.add(readValue());
                }
                parser.nextTag();
            }
            return list.toArray();
        }
        if ("nil".equals(type)) {
            if (parser.next() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
            return null;
        }
        String text = parser.nextText();
        return toSimpleValue(type, text);
    }

    /**
     * Converts the text of a scalar element of the given type.
     */
    public static Object toSimpleValue(String type, String text) throws XmlPullParserException {
        try {
            if ("i4".equals(type) || "int".equals(type)) {
                return Integer.valueOf(text.trim());
            }
            if ("i8".equals(type)) {
                return Long.valueOf(text.trim());
            }
            if ("boolean".equals(type)) {
                String b = text.trim();
                return "1".equals(b) || "true".equalsIgnoreCase(b);
            }
            if ("double".equals(type)) {
                return Double.valueOf(text.trim());
            }
            if ("base64".equals(type)) {
                return Base64.decode(text, Base64.DEFAULT);
            }
            if ("dateTime.iso8601".equals(type)) {
                return parseDate(text.trim());
            }
        } catch (ParseException | IllegalArgumentException e) {
            throw new XmlPullParserException("bad " + type + " value: " + text);
        }
        return text;
    }

    /**
     * Accepts the basic form 20240131T08:15:00 and the extended form 2024-01-31T08:15:00, each
     * with an optional zone (Z, +01:00 or +0100). A value without a zone is taken as UTC.
     */
    static Date parseDate(String text) throws ParseException {
        String s = text;
        int t = s.indexOf('T');
        if (t < 0) {
            throw new ParseException(text, 0);
        }
        String date = s.substring(0, t).replace("-", "");
        String rest = s.substring(t + 1);
        String zone = "+0000";
        if (rest.endsWith("Z")) {
            rest = rest.substring(0, rest.length() - 1);
        } else {
            int z = Math.max(rest.lastIndexOf('+'), rest.lastIndexOf('-'));
            if (z > 0) {
                zone = rest.substring(z).replace(":", "");
                rest = rest.substring(0, z);
            }
        }
        int dot = rest.indexOf('.');
        if (dot > 0) {
            rest = rest.substring(0, dot);
        }
        if (rest.indexOf(':') < 0 && rest.length() == 6) {
            rest = rest.substring(0, 2) + ":" + rest.substring(2, 4) + ":" + rest.substring(4);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date + "T" + rest + zone);
    }
}

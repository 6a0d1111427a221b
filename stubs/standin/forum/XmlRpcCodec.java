// Stand-in for the forum server: the server side of its XML-RPC wire format (reads a
// methodCall, writes a methodResponse or a fault).
package standin.forum;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Server-side XML-RPC codec. Values map as: i4/int to Integer, i8 to Long, boolean to Boolean,
 * string to String, double to Double, dateTime.iso8601 to Date, base64 to byte[], nil to null,
 * struct to HashMap and array to Object[]. Text the client reads as bytes is wrapped in {@link Bytes} when written.
 */
public final class XmlRpcCodec {

    /** A string that goes on the wire as base64. */
    public static final class Bytes {
        final String text;

        public Bytes(String text) {
            this.text = text == null ? "" : text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** A parsed methodCall. */
    public static final class Call {
        public final String method;
        public final Object[] params;

        Call(String method, Object[] params) {
            this.method = method;
            this.params = params;
        }
    }

    private XmlRpcCodec() {
    }

    public static Call parseCall(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element root = doc.getDocumentElement();
        String method = text(child(root, "methodName")).trim();
        List<Object> params = new ArrayList<>();
        Element ps = child(root, "params");
        if (ps != null) {
            for (Element p : children(ps, "param")) {
                params.add(readValue(child(p, "value")));
            }
        }
        return new Call(method, params.toArray());
    }

    private static Object readValue(Element value) {
        if (value == null) {
            return null;
        }
        List<Element> typed = children(value, null);
        if (typed.isEmpty()) {
            return text(value);
        }
        Element t = typed.get(0);
        String s = text(t);
        switch (t.getTagName()) {
            case "i4":
            case "int":
                return Integer.valueOf(s.trim());
            case "i8":
                return Long.valueOf(s.trim());
            case "boolean":
                return "1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim());
            case "double":
                return Double.valueOf(s.trim());
            case "nil":
                return null;
            case "base64":
                return Base64.getMimeDecoder().decode(s.trim());
            case "dateTime.iso8601":
                return parseDate(s.trim());
            case "struct":
                HashMap<String, Object> map = new HashMap<>();
                for (Element m : children(t, "member")) {
                    map.put(text(child(m, "name")), readValue(child(m, "value")));
                }
                return map;
            case "array":
                List<Object> list = new ArrayList<>();
                Element data = child(t, "data");
                if (data != null) {
                    for (Element v : children(data, "value")) {
                        list.add(readValue(v));
                    }
                }
                return list.toArray();
            default:
                return s;
        }
    }

    public static byte[] writeResponse(Object result) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse><params><param>");
        writeValue(sb, result);
        sb.append("</param></params></methodResponse>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] writeFault(int code, String message) {
        HashMap<String, Object> fault = new HashMap<>();
        fault.put("faultCode", code);
        fault.put("faultString", message);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse><fault>");
        writeValue(sb, fault);
        sb.append("</fault></methodResponse>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void writeValue(StringBuilder sb, Object v) {
        sb.append("<value>");
        if (v == null) {
            sb.append("<string></string>");
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            sb.append("<int>").append(v).append("</int>");
        } else if (v instanceof Long) {
            sb.append("<string>").append(v).append("</string>");
        } else if (v instanceof Boolean) {
            sb.append("<boolean>").append((Boolean) v ? "1" : "0").append("</boolean>");
        } else if (v instanceof Number) {
            sb.append("<double>").append(v).append("</double>");
        } else if (v instanceof Date) {
            sb.append("<dateTime.iso8601>").append(dateFormat().format((Date) v)).append("</dateTime.iso8601>");
        } else if (v instanceof Bytes) {
            sb.append("<base64>")
                    .append(Base64.getEncoder().encodeToString(((Bytes) v).text.getBytes(StandardCharsets.UTF_8)))
                    .append("</base64>");
        } else if (v instanceof byte[]) {
            sb.append("<base64>").append(Base64.getEncoder().encodeToString((byte[]) v)).append("</base64>");
        } else if (v instanceof Map) {
            sb.append("<struct>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append("<member><name>").append(escape(String.valueOf(e.getKey()))).append("</name>");
                writeValue(sb, e.getValue());
                sb.append("</member>");
            }
            sb.append("</struct>");
        } else if (v instanceof List || v instanceof Object[]) {
            List<?> list = v instanceof List ? (List<?>) v : java.util.Arrays.asList((Object[]) v);
            sb.append("<array><data>");
            for (Object o : list) {
                writeValue(sb, o);
            }
            sb.append("</data></array>");
        } else {
            sb.append("<string>").append(escape(v.toString())).append("</string>");
        }
        sb.append("</value>");
    }

    /** 20240131T08:15:00 with or without a zone (none means UTC); other text stays text. */
    private static Object parseDate(String s) {
        try {
            return new SimpleDateFormat("yyyyMMdd'T'HH:mm:ssXXX", Locale.US).parse(s);
        } catch (Exception e) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                return f.parse(s);
            } catch (Exception e2) {
                return s;
            }
        }
    }

    /** The mobiquo date form, e.g. 20240131T08:15:00+00:00. */
    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss'+00:00'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent();
    }
}

/*
 * Tests for the XML-RPC wire rules. parse runs XmlRpcParser over a pull parser, and response wraps
 * a single value in a methodResponse. The round-trip test writes a call with XmlRpcWriter, cuts
 * out the value and reads it back. The other tests feed hand-written answers covering date forms,
 * untyped values, a bad int, a fault, and a login response whose session cookie is stored on a
 * ForumStatus.
 */
package com.syledor.tools.net.xmlrpc;

import android.util.Xml;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tools.net.net.okhttp.AbstractXmlRpcCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The XML-RPC wire rules: what XmlRpcWriter sends reads back the same through XmlRpcParser
 * (strings with markup, base64 of every padding length, dates, i4/i8, nil, arrays, nested
 * structs), the date forms a forum may send, untyped values, bad values and faults, and the session
 * cookie a forum's answer sets.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlRpcCodecTest {

    private static Object parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // parseResponse returns the single param's value, or throws for a fault or a malformed
        // value.
        return new XmlRpcParser(parser).parseResponse();
    }

    private static String response(String value) {
        return "<?xml version=\"1.0\"?><methodResponse><params><param>" + value + "</param></params></methodResponse>";
    }

    @Test
    public void writtenValuesReadBackAsTheSameTypes() throws Exception {
        // Insertion order fixes the written member order; the reader returns a HashMap, so order
        // is not checked.
        Map<String, Object> inner = new LinkedHashMap<>();
        // Markup characters and a non-ASCII letter must be escaped and restored exactly.
        inner.put("name", "a < b & \"c\" > d ü");
        // A null member must come back as a key mapped to null, not be dropped.
        inner.put("none", null);
        Map<String, Object> struct = new LinkedHashMap<>();
        // Lengths 0 to 3 cover every Base64 padding case (length mod 3 of 0, 1 and 2), and the
        // last array adds bytes with the high bit set.
        struct.put("bytes", Arrays.asList(new byte[0], new byte[]{1}, new byte[]{1, 2}, new byte[]{1, 2, 3},
                new byte[]{(byte) 0xff, 0, (byte) 0x80, 127}));
        struct.put("when", new Date(1706688900000L));
        // A long that fits in an int is read back as the Integer 7 below.
        struct.put("small", 7L);
        // Above the int range, so it must come back as a Long.
        struct.put("big", 5000000000L);
        // A mixed array must come back as an Object[] of the same Boolean, Double and Integer
        // values.
        struct.put("flags", new Object[]{true, false, 2.5, -3});
        struct.put("inner", inner);

        StringWriter out = new StringWriter();
        XmlWriter xml = new XmlWriter(out);
        new XmlRpcWriter(xml).writeCall("any_method", new Object[]{struct});
        // Flushed before the text is taken, so the whole call is in the StringWriter.
        xml.flush();
        String call = out.toString();
        // Adding 7 skips the "<param>" tag itself, leaving just the value element written for the
        // struct.
        String value = call.substring(call.indexOf("<param>") + 7, call.lastIndexOf("</param>"));

        // Structs are read as HashMap and arrays as Object[].
        HashMap read = (HashMap) parse(response(value));
        Object[] bytes = (Object[]) read.get("bytes");
        assertEquals(5, bytes.length);
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(((java.util.List<byte[]>) struct.get("bytes")).get(i), (byte[]) bytes[i]);
        }
        assertEquals(new Date(1706688900000L), read.get("when"));
        // Integer 7, not Long 7, shows the int form was chosen.
        assertEquals(7, read.get("small"));
        assertEquals(5000000000L, read.get("big"));
        assertArrayEquals(new Object[]{true, false, 2.5, -3}, (Object[]) read.get("flags"));
        HashMap innerRead = (HashMap) read.get("inner");
        assertEquals("a < b & \"c\" > d ü", innerRead.get("name"));
        // containsKey separates a nil member from a missing one, which get alone cannot.
        assertEquals(true, innerRead.containsKey("none"));
        assertNull(innerRead.get("none"));
    }

    @Test
    public void datesUntypedValuesAndBadValues() throws Exception {
        // 2024-01-31 08:15:00 UTC in the basic, extended, offset and compact forms.
        Date utc = new Date(1706688900000L);
        // The basic form with no zone is read as UTC.
        assertEquals(utc, XmlRpcParser.toSimpleValue("dateTime.iso8601", "20240131T08:15:00"));
        assertEquals(utc, XmlRpcParser.toSimpleValue("dateTime.iso8601", "2024-01-31T08:15:00Z"));
        // A +01:00 offset means 09:15 local is 08:15 UTC.
        assertEquals(utc, XmlRpcParser.toSimpleValue("dateTime.iso8601", "2024-01-31T09:15:00+01:00"));
        // The compact form with -0500 gives 03:15 plus five hours, 08:15 UTC.
        assertEquals(utc, XmlRpcParser.toSimpleValue("dateTime.iso8601", "20240131T031500-0500"));

        // A value with no type element is read as a string.
        assertEquals("plain text", parse(response("<value>plain text</value>")));
        // Spaces around an int are ignored.
        assertEquals(42, parse(response("<value><int> 42 </int></value>")));
        // A boolean of 1 is read as true.
        assertEquals(true, parse(response("<value><boolean>1</boolean></value>")));
        // A response with no param is read as null, not an error.
        assertNull(parse("<methodResponse><params></params></methodResponse>"));
        try {
            // A non-numeric i4 must throw XmlPullParserException rather than yield a default.
            parse(response("<value><i4>forty</i4></value>"));
            fail("a bad i4 was read");
        } catch (XmlPullParserException expected) {
        }
    }

    @Test
    public void faultBecomesFaultExceptionWithCodeAndText() throws Exception {
        // The faultString here is sent as base64, and the exception message is its decoded text.
        String fault = "<methodResponse><fault><value><struct>"
                + "<member><name>faultCode</name><value><int>4</int></value></member>"
                + "<member><name>faultString</name><value><base64>Tm8gc3VjaCB0b3BpYw==</base64></value></member>"
                + "</struct></value></fault></methodResponse>";
        try {
            parse(fault);
            fail("a fault was read as a result");
        } catch (XmlRpcParser.FaultException e) {
            // The code is taken from the faultCode member.
            assertEquals(4, e.faultCode);
            assertEquals("No such topic", e.getMessage());
        }
    }

    /**
     * Checks that the session cookie from a login answer is stored with its value whole, including
     * the trailing '=', and without the path, expiry or HttpOnly attributes.
     */
    @Test
    public void sessionCookieIsKeptWholeWithoutItsAttributes() throws Exception {
        // A login answer whose session cookie value ends in '=' and comes with path and expiry.
        ForumStatus forum = new ForumStatus(RuntimeEnvironment.getApplication());
        // The response is built by hand so that no network is used; its body is a plain boolean
        // success.
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/mobiquo/mobiquo.php").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header("Set-Cookie", "mobiquo_sid=c2lkMQ==; path=/; expires=Wed, 21 Oct 2026 07:28:00 GMT; HttpOnly")
                .body(ResponseBody.create(MediaType.parse("text/xml"), response("<value><boolean>1</boolean></value>")))
                .build();
        // An anonymous callback with an empty onResponse is enough, because parseNetworkResponse
        // is called directly and it alone stores the cookie on the forum.
        new AbstractXmlRpcCallback("login", new Object[0], forum, null) {
            @Override
            public void onResponse(Object result) {
            }
        }.parseNetworkResponse(response);

        // the next call sends the session back as the forum set it, and nothing else
        assertEquals("mobiquo_sid=c2lkMQ==", forum.getCookie());
    }
}

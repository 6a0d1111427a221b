/*
 * Parses a hand-built get_online_users XML-RPC answer with UserListXmlHandler through a SAX
 * reader. The answer holds a member_count struct member and a list array of two user structs. The
 * test checks that both users are kept in order, with their name and numeric id read from the
 * string values.
 */
package com.syledor.tapatalkpro.xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import static org.junit.Assert.assertEquals;

/** A get_online_users answer read with the SAX handler. */
@RunWith(RobolectricTestRunner.class)
public class UserListXmlHandlerTest {

    /**
     * Each user is a struct whose user_name and user_id are both sent as string values.
     */
    private static String user(String name, int id) {
        return "<value><struct><member><name>user_name</name><value><string>" + name + "</string></value></member>"
                + "<member><name>user_id</name><value><string>" + id + "</string></value></member></struct></value>";
    }

    @Test
    public void everyUserInTheListIsKept() throws Exception {
        // member_count comes before the list, and the handler must still collect both users that
        // follow.
        String xml = "<methodResponse><params><param><value><struct>"
                + "<member><name>member_count</name><value><int>2</int></value></member>"
                + "<member><name>list</name><value><array><data>" + user("alice", 5) + user("bob", 6)
                + "</data></array></value></member></struct></value></param></params></methodResponse>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The reader is namespace aware.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        UserListXmlHandler handler = new UserListXmlHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        assertEquals(2, handler.getUsers().size());
        // Order is kept: the first struct's user_name becomes the first user's name.
        assertEquals("alice", handler.getUsers().get(0).getTapaUsername());
        // The id arrives as a string and is compared as the int 6, so the handler converts it.
        assertEquals(6, handler.getUsers().get(1).getFuid());
    }
}

package com.syledor.tools.net.xmlrpc;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML text to a Writer: tags as given and character data escaped. Nothing reaches the
 * underlying stream until flush.
 */
public class XmlWriter {
    private final Writer writer;

    public XmlWriter(Writer writer) {
        this.writer = writer;
    }

    public void startDocument() throws IOException {
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public void startTag(String name) throws IOException {
        writer.write('<');
        writer.write(name);
        writer.write('>');
    }

    public void endTag(String name) throws IOException {
        writer.write("</");
        writer.write(name);
        writer.write('>');
    }

    /**
     * Writes an element with no content, e.g. emptyTag("nil") gives {@code <nil/>}.
     */
    public void emptyTag(String name) throws IOException {
        writer.write('<');
        writer.write(name);
        writer.write("/>");
    }

    /**
     * Escapes the markup characters; control characters that XML 1.0 does not allow are dropped.
     */
    public void text(String text) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    writer.write("&lt;");
                    break;
                case '>':
                    writer.write("&gt;");
                    break;
                case '&':
                    writer.write("&amp;");
                    break;
                case '"':
                    writer.write("&quot;");
                    break;
                case '\r':
                    writer.write("&#13;");
                    break;
                default:
                    if (c >= 0x20 || c == '\t' || c == '\n') {
                        writer.write(c);
                    }
            }
        }
    }

    /**
     * Writes text that needs no escaping, such as numbers and base64.
     */
    public void raw(String text) throws IOException {
        writer.write(text);
    }

    public void raw(char[] text) throws IOException {
        writer.write(text);
    }

    public void flush() throws IOException {
        writer.flush();
    }
}

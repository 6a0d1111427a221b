/*
 * Rebuilds the XML-RPC value tree from SAX events and then reads it as a forum list or an error.
 * startElement opens a HashMap or ArrayList on the containers stack, and endElement turns each
 * typed element into a pending value. When a value element closes, that value goes into the
 * innermost open container, or becomes the top value when none is open. endDocument then reads the
 * top value, so results and the error fields are only complete once parsing has finished.
 */
package com.syledor.tapatalkpro.bean.parser;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tools.net.xmlrpc.XmlRpcParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a get_forum reply as SAX events. The forum tree becomes one flat list of Subforum in
 * results, each parent before its children. A fault, or a struct reply whose "result" is false,
 * fills errorMsg, errorCode and resultUrl instead and leaves results empty.
 */
public class XmlRpcResponseHandler extends DefaultHandler {
    public ArrayList<Subforum> results = new ArrayList<>();
    /**
     * The error fields are set only on failure; errorCode stays 0 when the code is missing or is
     * not a number.
     */
    public String errorMsg;
    public int errorCode;
    public String resultUrl;

    private final ForumStatus forumStatus;
    private final StringBuilder text = new StringBuilder();
    /** Open structs (HashMap) and arrays (ArrayList), innermost last. */
    private final Deque<Object> containers = new ArrayDeque<>();
    /** Member names waiting for their value, innermost struct's last. */
    private final Deque<String> memberNames = new ArrayDeque<>();
    /**
     * The converted value of the typed element that just closed inside the current value.
     * hasPending tells a real null (from nil) apart from having no typed child, in which case the
     * value's own text is used.
     */
    private Object pending;
    private boolean hasPending;
    /**
     * Set as soon as a fault element opens; endDocument then treats the top value as the fault
     * struct.
     */
    private boolean fault;
    /**
     * The first value that closes outside any container, which is the reply's single param or
     * fault value.
     */
    private Object topValue;

    public XmlRpcResponseHandler(ForumStatus forumStatus) {
        this.forumStatus = forumStatus;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = elementName(localName, qName);
        // Clearing here keeps whitespace between tags, such as the text before a struct, out of
        // the next value's text.
        text.setLength(0);
        if ("value".equals(name)) {
            // Resetting this lets an untyped value like <value>abc</value> fall back to its raw
            // text "abc".
            hasPending = false;
        } else if ("struct".equals(name)) {
            containers.addLast(new HashMap<String, Object>());
        } else if ("array".equals(name)) {
            containers.addLast(new ArrayList<Object>());
        } else if ("fault".equals(name)) {
            fault = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = elementName(localName, qName);
        switch (name) {
            case "name":
                // The name waits on a stack until deliver pops it. A nested struct's member names
                // sit above the outer name, so the outer name is still there when the inner struct
                // ends.
                memberNames.addLast(text.toString());
                break;
            case "struct":
                pending = containers.removeLast();
                hasPending = true;
                break;
            case "array":
                // Arrays are handed on as Object[], which is the type that endDocument and the
                // "child" check in addForums test for.
                pending = ((ArrayList) containers.removeLast()).toArray();
                hasPending = true;
                break;
            case "nil":
                pending = null;
                hasPending = true;
                break;
            case "value":
                Object value = hasPending ? pending : text.toString();
                hasPending = false;
                deliver(value);
                break;
            case "i4":
            case "int":
            case "i8":
            case "boolean":
            case "double":
            case "string":
            case "base64":
            case "dateTime.iso8601":
                try {
                    // A value the converter rejects stops the whole parse with a SAXException.
                    pending = XmlRpcParser.toSimpleValue(name, text.toString());
                } catch (Exception e) {
                    throw new SAXException(e);
                }
                hasPending = true;
                break;
            default:
                break;
        }
        // Clearing after each end keeps a closed element's text from joining its parent's text.
        text.setLength(0);
    }

    @Override
    public void endDocument() {
        // A fault that is not a struct leaves the error fields empty, but it still skips the forum
        // list.
        if (fault) {
            if (topValue instanceof HashMap) {
                HashMap map = (HashMap) topValue;
                errorMsg = toText(map.get("faultString"));
                errorCode = toInt(map.get("faultCode"), 0);
            }
            return;
        }
        if (topValue instanceof Object[]) {
            addForums((Object[]) topValue, null, 0);
        } else if (topValue instanceof HashMap) {
            HashMap map = (HashMap) topValue;
            errorMsg = toText(map.get("result_text"));
            errorCode = toInt(map.get("result_reason"), 0);
            resultUrl = toText(map.get("result_url"));
        }
    }

    /**
     * An unnamed member is stored under the key "".
     */
    private void deliver(Object value) {
        Object parent = containers.peekLast();
        if (parent instanceof HashMap) {
            ((HashMap<String, Object>) parent).put(memberNames.isEmpty() ? "" : memberNames.removeLast(), value);
        } else if (parent instanceof ArrayList) {
            ((ArrayList<Object>) parent).add(value);
        } else if (topValue == null) {
            // Only the first param counts.
            topValue = value;
        }
    }

    /**
     * Appends each forum struct and then, one level deeper, its "child" forums.
     */
    private void addForums(Object[] forums, Subforum parent, int level) {
        // Entries that are not structs are skipped without adding anything.
        for (Object item : forums) {
            if (!(item instanceof HashMap)) {
                continue;
            }
            HashMap map = (HashMap) item;
            Subforum forum = new Subforum();
            if (forumStatus != null) {
                forum.setTapatalkForumId(forumStatus.getForumId());
            }
            forum.setSubforumId(toText(map.get("forum_id")));
            forum.setName(toText(map.get("forum_name")));
            forum.setDescription(toText(map.get("description")));
            forum.setLogoUrl(toText(map.get("logo_url")));
            forum.setUrl(toText(map.get("url")));
            forum.setIsSubOnly(toBoolean(map.get("sub_only"), false));
            forum.setIsCategory(toBoolean(map.get("sub_only"), false));
            forum.setIsProtected(toBoolean(map.get("is_protected"), false));
            forum.setSubscribe(toBoolean(map.get("is_subscribed"), false));
            // can_subscribe is set only when the key exists, so the Subforum's own default is kept
            // otherwise; a present but null value counts as true.
            if (map.containsKey("can_subscribe")) {
                forum.setCanSubscribe(toBoolean(map.get("can_subscribe"), true));
            }
            if (map.containsKey("subscribe_mode")) {
                forum.setHasNotificationMode(true);
                forum.setNotificationMode(toInt(map.get("subscribe_mode"), 0));
            }
            forum.setLevel(level);
            if (parent != null) {
                forum.setParentForumId(parent.getSubforumId());
                forum.setParentForumName(parent.getName());
                // Direct children of a top-level forum take its id as their category id, and
                // deeper forums inherit their parent's category. For example, with A > B > C, both
                // B and C get A's id.
                forum.setCategoryForumId(level == 1 ? parent.getSubforumId() : parent.getCategoryForumId());
                forum.parentForum = parent;
                parent.childForumList.add(forum);
            } else {
                // Only top-level forums take parent_id from the reply.
                forum.setParentForumId(toText(map.get("parent_id")));
            }
            // A forum's new-post mark is added only when forumStatus does not already hold it.
            if (forumStatus != null && toBoolean(map.get("new_post"), false)
                    && !forumStatus.checkNewPost(forum.getSubforumId())) {
                forumStatus.addNewPostForForum(forum.getSubforumId());
            }
            // Adding the forum before recursing into its children gives depth-first order, with
            // each parent ahead of its subtree.
            results.add(forum);
            Object child = map.get("child");
            // An empty child array leaves hasChild unset.
            if (child instanceof Object[] && ((Object[]) child).length > 0) {
                forum.setHasChild(true);
                addForums((Object[]) child, forum, level + 1);
            }
        }
    }

    private static String elementName(String localName, String qName) {
        // The local name is empty when the parser is not namespace-aware, so qName is used
        // instead.
        return localName == null || localName.length() == 0 ? qName : localName;
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        // Base64 values arrive as byte[] and are decoded as UTF-8.
        if (value instanceof byte[]) {
            try {
                return new String((byte[]) value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return new String((byte[]) value);
            }
        }
        return value.toString();
    }

    /**
     * Non-zero numbers are true, and text is true only when it is "1" or "true" in any case, so
     * "yes" is false. Only null gives the default.
     */
    private static boolean toBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value != null) {
            String s = toText(value);
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        return defaultValue;
    }

    /**
     * Text is trimmed before parsing, so " 12 " gives 12, while null becomes "" and falls back to
     * the default. Doubles are truncated, so 3.9 gives 3.
     */
    private static int toInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(toText(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

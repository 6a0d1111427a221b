package base.chat.core.util;

import java.util.regex.Pattern;

/**
 * Forms of chat ids.
 */
public class ChatIds {

    /** A one-to-one room id "0-&lt;uid1&gt;-&lt;uid2&gt;"; groups 1 and 2 are the two user ids. */
    public static final Pattern IDREGEX = Pattern.compile("^0-(\\d+)-(\\d+)$");
}

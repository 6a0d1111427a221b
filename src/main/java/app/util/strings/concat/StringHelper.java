package app.util.strings.concat;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** The url with a parameter and its value appended. */
    public static String appendParam(String url, String param, String value) {
        return url + param + value;
    }

    /** A builder that starts with the text. */
    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }
}

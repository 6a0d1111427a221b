package app.util.text.builder;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    /** A builder that starts with the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** The builder's text with two more parts. */
    public static String joinBuilder(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}

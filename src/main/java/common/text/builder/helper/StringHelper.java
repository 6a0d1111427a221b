package common.text.builder.helper;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    public static String concatString(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatInt(String first, String second, int third) {
        return first + second + third;
    }

    /** A builder that starts with the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}

package text.build.concat.helper;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static String withInt(String text, int number) {
        return text + number;
    }

    public static String joinInt(String first, String second, int third) {
        return first + second + third;
    }

    /** A builder that starts with the text. */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}

package shared.text.builder.outline;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatInt(String first, String second, int third) {
        return first + second + third;
    }
}

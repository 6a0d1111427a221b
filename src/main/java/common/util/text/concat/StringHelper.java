package common.util.text.concat;

/**
 * Small text, list and request helpers of the app, as the classes importing this package call them.
 */
public class StringHelper {

    public static String concat(String first, String second, int third) {
        return first + second + third;
    }
}

package common.base.util.helper;

import java.util.HashMap;

/**
 * Builds small maps inline.
 */
public class MapHelper {

    /**
     * Takes keys and values in turn: mapOf("a", "1", "b", "2") gives {a=1, b=2}. A trailing key
     * without a value is ignored.
     */
    public static HashMap<String, String> mapOf(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}

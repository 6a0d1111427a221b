package chat.sdk.network.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A database path that ends with an entity's child entity: ".../&lt;parentId&gt;/&lt;collection&gt;/&lt;childId&gt;".
 * idAt(0) is the parent's id, idAt(1) the child's id.
 */
public class EntityPath {

    private final List<String> segments = new ArrayList<>();

    public EntityPath(String path) {
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                segments.add(s);
            }
        }
    }

    /** The id at index 0 (parent) or 1 (child), or null if the path is too short. */
    public String idAt(int index) {
        int pos = segments.size() - 1 - 2 * (1 - index);
        if (index < 0 || index > 1 || pos < 0) {
            return null;
        }
        return segments.get(pos);
    }
}

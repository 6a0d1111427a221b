// Stand-in for com.google.firebase.database.Query of the Firebase Realtime Database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A view of the children of one location: ordered by key, priority or a child value, cut by
 * startAt / endAt and limited from the first or last end. Queries are immutable; each call returns
 * a new one.
 */
public class Query {

    static final int ORDER_KEY = 0;
    static final int ORDER_PRIORITY = 1;
    static final int ORDER_CHILD = 2;

    final String url;
    final String path;
    int orderBy = ORDER_KEY;
    String orderChild;
    boolean constrained;
    Object start;
    Object end;
    int limitFirst;
    int limitLast;

    Query(String url, String path) {
        this.url = url;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(url, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.constrained = true;
        q.start = start;
        q.end = end;
        q.limitFirst = limitFirst;
        q.limitLast = limitLast;
        return q;
    }

    public DatabaseReference getRef() {
        return DatabaseReference.ofPath(path);
    }

    public Query orderByKey() {
        Query q = copy();
        // Calling an orderBy method again replaces the order here, whereas Firebase throws when a
        // query gets a second orderBy.
        q.orderBy = ORDER_KEY;
        return q;
    }

    public Query orderByPriority() {
        Query q = copy();
        q.orderBy = ORDER_PRIORITY;
        return q;
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = ORDER_CHILD;
        q.orderChild = child;
        return q;
    }

    public Query limitToFirst(int limit) {
        Query q = copy();
        // A limit of zero or less means no limit here, and limitToFirst and limitToLast can both
        // be set, with the first applied before the last, whereas Firebase throws for a
        // non-positive limit or for both limits on one query.
        q.limitFirst = limit;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limitLast = limit;
        return q;
    }

    public Query startAt(String value) {
        Query q = copy();
        // A second startAt or equalTo replaces the bound here, whereas Firebase throws.
        q.start = value;
        return q;
    }

    public Query startAt(double value) {
        Query q = copy();
        q.start = value;
        return q;
    }

    public Query endAt(String value) {
        Query q = copy();
        q.end = value;
        return q;
    }

    public Query endAt(double value) {
        Query q = copy();
        q.end = value;
        return q;
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.get().addListener(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.get().addListener(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.get().addListener(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // This removes the listener from every query it was added to, whereas Firebase removes it
        // from this location only.
        Repo.get().removeListener(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.get().removeListener(listener);
    }

    /** The children this query selects, in its order. */
    LinkedHashMap<String, Object> children(Repo repo) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        Object value = repo.getValue(path);
        if (!(value instanceof Map)) {
            return result;
        }
        final Map<?, ?> map = (Map<?, ?>) value;
        List<String> keys = new ArrayList<>();
        final Map<String, Object> orderValues = new LinkedHashMap<>();
        for (Object k : map.keySet()) {
            String key = String.valueOf(k);
            keys.add(key);
            orderValues.put(key, orderValue(repo, key, map.get(k)));
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = compareValues(orderValues.get(a), orderValues.get(b));
                return c != 0 ? c : compareKeys(a, b);
            }
        });
        List<String> selected = new ArrayList<>();
        for (String key : keys) {
            Object v = orderValues.get(key);
            if (start != null && compareValues(v, start) < 0) {
                continue;
            }
            if (end != null && compareValues(v, end) > 0) {
                continue;
            }
            selected.add(key);
        }
        if (limitFirst > 0 && selected.size() > limitFirst) {
            selected = selected.subList(0, limitFirst);
        }
        if (limitLast > 0 && selected.size() > limitLast) {
            selected = selected.subList(selected.size() - limitLast, selected.size());
        }
        for (String key : selected) {
            result.put(key, map.get(key));
        }
        return result;
    }

    /** The value a listener on this query sees: the whole node, or the selected children. */
    Object value(Repo repo, LinkedHashMap<String, Object> children) {
        if (!constrained) {
            return repo.getValue(path);
        }
        if (children.isEmpty()) {
            return null;
        }
        return new LinkedHashMap<>(children);
    }

    private Object orderValue(Repo repo, String key, Object child) {
        switch (orderBy) {
            case ORDER_PRIORITY:
                return repo.getPriority(path + "/" + key);
            case ORDER_CHILD:
                return child instanceof Map ? ((Map<?, ?>) child).get(orderChild) : null;
            default:
                return key;
        }
    }

    /** Firebase order: null, false, true, numbers, strings, objects. */
    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (ra == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) {
            return compareKeys((String) a, (String) b);
        }
        return 0;
    }

    /** Keys that are whole numbers sort first, by value; the rest sort as strings. */
    static int compareKeys(String a, String b) {
        // Any all-digit key of up to 18 characters counts as a number here, whereas Firebase
        // treats a key as a number only within the 32-bit integer range.
        Long la = asLong(a);
        Long lb = asLong(b);
        if (la != null && lb != null) {
            return la.compareTo(lb);
        }
        if (la != null) {
            return -1;
        }
        if (lb != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Long asLong(String s) {
        if (s.length() == 0 || s.length() > 18) {
            return null;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(Character.isDigit(c) || (i == 0 && c == '-' && s.length() > 1))) {
                return null;
            }
        }
        return Long.parseLong(s);
    }

    @Override
    public String toString() {
        return url;
    }
}

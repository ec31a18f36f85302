// Stand-in for Firebase Realtime Database (not served by Maven Central): a read of one location,
// optionally sorted by a child value and filtered with equalTo. The read happens when the listener
// runs, on the main thread, after the call that asked for it has returned.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    // Keys that are 32-bit integers come first, numerically; all other keys follow, as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asIndex(a);
        Integer ib = asIndex(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    final List<String> path;
    private final String orderBy;
    private final boolean filtered;
    private final Object equalValue;

    Query(List<String> path, String orderBy, boolean filtered, Object equalValue) {
        this.path = Collections.unmodifiableList(path);
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalValue = equalValue;
    }

    /**
     * Calling this on a query that already has an ordering simply replaces that ordering in this
     * stub, whereas Firebase throws IllegalArgumentException when a query is given a second
     * orderBy call.
     */
    public Query orderByChild(String childName) {
        return new Query(path, childName, filtered, equalValue);
    }

    // Without orderByChild, equalTo compares the children's keys.
    public Query equalTo(String value) {
        return new Query(path, orderBy, true, value);
    }

    public Query equalTo(double value) {
        return new Query(path, orderBy, true, value);
    }

    /**
     * Only onDataChange is ever called here, because the read comes from the in-memory tree and
     * cannot fail; Firebase calls onCancelled instead when a read is refused, for example by
     * security rules.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(takeSnapshot()));
    }

    DataSnapshot takeSnapshot() {
        Object node;
        synchronized (FirebaseDatabase.LOCK) {
            node = copy(nodeAt(FirebaseDatabase.tree, path));
        }
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (orderBy == null && !filtered) {
            return new DataSnapshot(key, node);
        }
        List<Map.Entry<String, Object>> rows = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> row : asMap(node).entrySet()) {
                if (!filtered || compareValues(sortValue(row), equalValue) == 0) {
                    rows.add(row);
                }
            }
        }
        if (orderBy != null) {
            rows.sort((a, b) -> {
                int c = compareValues(sortValue(a), sortValue(b));
                return c != 0 ? c : KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> row : rows) {
            ordered.put(row.getKey(), row.getValue());
        }
        return new DataSnapshot(key, ordered.isEmpty() ? null : ordered);
    }

    private Object sortValue(Map.Entry<String, Object> row) {
        return orderBy == null ? row.getKey() : nodeAt(row.getValue(), splitPath(orderBy));
    }

    // Order of values: missing, false, true, numbers (numerically), strings, then objects.
    static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = asMap(node).get(key);
        }
        return node;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> child : asMap(node).entrySet()) {
            copy.put(child.getKey(), copy(child.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    static List<String> splitPath(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    static Integer asIndex(String key) {
        try {
            int index = Integer.parseInt(key);
            return key.equals(String.valueOf(index)) ? index : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

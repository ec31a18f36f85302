// Stand-in for Firebase Realtime Database (not served by Maven Central): a location in the
// in-memory tree. Writes are applied at once; reads through listeners see them later.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    private static long lastPushTime;
    private static int pushCounter;

    DatabaseReference(List<String> path) {
        super(path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(splitPath(pathString));
        return new DatabaseReference(childPath);
    }

    // Keys are "-", 13 digits of milliseconds and a 6-digit counter, so they sort by creation.
    public DatabaseReference push() {
        String key;
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            if (now > lastPushTime) {
                lastPushTime = now;
                pushCounter = 0;
            } else {
                pushCounter++;
            }
            key = String.format(Locale.ROOT, "-%013d%06d", lastPushTime, pushCounter);
        }
        return child(key);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        Object stored = toStored(value);
        synchronized (FirebaseDatabase.LOCK) {
            FirebaseDatabase.tree = write(FirebaseDatabase.tree, 0, stored);
        }
        return Tasks.forResult(null);
    }

    // Returns the new node for path[depth..] below node; empty maps disappear, like in the
    // real database, where a node without children does not exist.
    private Object write(Object node, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        if (!(node instanceof Map)) {
            if (value == null) {
                return node;
            }
            node = new TreeMap<String, Object>(KEY_ORDER);
        }
        Map<String, Object> children = asMap(node);
        String key = path.get(depth);
        Object child = write(children.get(key), depth + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    // Turns a value into stored form: whole numbers become Long, Float and Double become Double,
    // lists become maps keyed "0", "1", ..., objects become maps of their public fields.
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Float) {
            return Double.valueOf(value.toString());
        }
        if (value instanceof Double) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Arrays are not supported, use a List");
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putStored(map, String.valueOf(i), list.get(i));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putStored(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            for (Field field : value.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    putStored(map, field.getName(), field.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("Cannot read field " + field.getName(), e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            map.put(key, stored);
        }
    }
}
